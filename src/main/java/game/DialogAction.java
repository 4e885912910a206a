/*
 * A button in a dialog window's action bar. The constructor picks the sprite and number badge that
 * DialogStack.render draws. fire applies the button's effect to a ShopScreen or Squad target and
 * marks the owning Window closable.
 */
package game;

import unnamed.HG;

public final class DialogAction {
	public int iconType;
	public int iconFrame;
	public int badge;
	private Object target;
	private Window owner;
	private int kind;
	private int param;

	public DialogAction(Object target, Window owner, int kind, int param, int iconType, int iconFrame) {
		this.kind = kind;
		this.param = param;
		this.target = target;
		this.owner = owner;
		this.iconType = -1;
		this.iconFrame = -1;
		this.badge = -1;
		// Defaults by kind apply only when no icon type is passed. Kinds 3 and 4 pick frame 5 or 4
		// from the board layout and keep frame -1 for any other layout. Kind 5 gets no icon.
		if(iconType == -1) {
			switch(kind) {
			case 0:
				this.iconType = 1;
				this.iconFrame = 0;
				break;
			case 1:
				this.iconType = 1;
				this.iconFrame = 0;
				break;
			case 2:
				this.iconType = 1;
				this.iconFrame = 1;
				break;
			case 3:
			case 4:
				this.iconType = 1;
				if(HG.board.orders.layout == 0) {
					this.iconFrame = 5;
				}

				if(HG.board.orders.layout == 1) {
					this.iconFrame = 4;
				}
				break;
			case 5:
				break;
			case 6:
				this.iconType = 1;
				this.iconFrame = 0;
				break;
			case 7:
				this.iconType = 1;
				this.iconFrame = 0;
			}
		}

		if(param > 0) {
			this.badge = param;
		}

		// An explicit icon wins only when type and frame are both non-negative, so a type given
		// with a negative frame leaves no icon at all.
		if(iconType >= 0 && iconFrame >= 0) {
			this.iconType = iconType;
			this.iconFrame = iconFrame;
		}

		// A count of one shows only when there is no icon. Kind 6 with param 1 gets icon 1/0 and
		// no badge, while kind 5 with param 1 keeps badge 1.
		if(param == 1 && this.iconType != -1) {
			this.badge = -1;
		}

	}

	public final void fire() {
		if(this.target instanceof ShopScreen) {
			if(this.kind == 1) {
				((ShopScreen)this.target).confirm();
				this.owner.closable = true;
			}

			if(this.kind == 3) {
				((ShopScreen)this.target).unequip();
				this.owner.closable = true;
			}

			if(this.kind == 4) {
				((ShopScreen)this.target).showDiscard();
				this.owner.closable = true;
			}

			if(this.kind == 5) {
				((ShopScreen)this.target).sellStack(this.param);
				this.owner.closable = true;
			}

			if(this.kind == 6) {
				((ShopScreen)this.target).buy(false);
				this.owner.closable = true;
			}

			if(this.kind == 7) {
				((ShopScreen)this.target).buy(true);
				this.owner.closable = true;
			}

			if(this.kind == 2 || this.kind == 0) {
				if(this.target instanceof ShopScreen) {
					this.owner.closable = true;
				}

				if(this.target instanceof Squad) {
					this.owner.closable = true;
				}
			}
		}

		if(this.target instanceof Squad) {
			Squad squad = (Squad)this.target;
			boolean finished = false;
			if(this.kind == 0) {
				// Kind 0 walks the squad's children one by one. Each press spawns the next child
				// until the cursor reaches count - 1, and the press after that finishes.
				if(squad.cursor < squad.count - 1) {
					++squad.cursor;
					squad.spawnChild(squad.cursor);
				} else {
					finished = true;
				}
			} else {
				finished = true;
				int found = -1;

				// If several options share the id, the last match runs.
				for(int option = 0; option < squad.total; ++option) {
					if(squad.ids[option] == this.kind) {
						found = option;
					}
				}

				if(found >= 0) {
					squad.children[found].execute();
				}
			}

			if(finished) {
				if(!HG.shopOpen && !HG.subRingOpen) {
					HG.canPlace = true;
				}

				HG.inRangeView = false;
			}

			this.owner.closable = true;
		}

	}
}
