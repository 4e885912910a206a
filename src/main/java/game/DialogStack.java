/*
 * Builds and draws up to five stacked dialog windows. openSlot creates a window in a free slot and
 * makes it current. The add methods append rows (wrapped text, spacers, item icons) and action
 * buttons to the current window's Viewport, then resize it through updateSlotHeight. render draws
 * each window's frame, scrolls and clips its rows, and lays out its action bar. Format rows hold,
 * in order: anchor flags, width, height, a font index, then values passed on to Gfx.drawString.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class DialogStack {
	public Window[] slots;
	public int current;
	public int lastAdded;
	private int mode;
	public boolean dirty = false;
	/**
	 * Text formats indexed by the style argument of addText. Rows 1 and 3 stay all zero. Index 0
	 * uses Graphics anchor flags: 20 is LEFT|TOP and 17 is HCENTER|TOP.
	 */
	public static int[][] styles;
	private static int[] headerStyle;
	private static int[] iconStyle;
	private static int[][] barStyle;
	/**
	 * Zero-filled template for spacer rows; addBreak copies it before writing width and height.
	 */
	private static int[] scratch;

	public DialogStack() {
		this.slots = new Window[5];
		styles = new int[8][7];
		headerStyle = new int[6];
		iconStyle = new int[3];
		barStyle = new int[8][9];
		styles[0][0] = 20;
		styles[0][1] = 32;
		styles[0][2] = 0;
		styles[0][3] = 1;
		styles[0][4] = 0;
		styles[0][5] = 16777215;
		styles[0][6] = 8421631;
		styles[2][0] = 17;
		styles[2][1] = 32;
		styles[2][2] = 0;
		styles[2][3] = 1;
		styles[2][4] = 0;
		styles[2][5] = 16777215;
		styles[2][6] = 8421631;
		styles[4][0] = 20;
		styles[4][1] = 32;
		styles[4][2] = 0;
		styles[4][3] = 1;
		styles[4][4] = 0;
		styles[4][5] = 10526880;
		styles[4][6] = 8421631;
		styles[5][0] = 17;
		styles[5][1] = 32;
		styles[5][2] = 0;
		styles[5][3] = 1;
		styles[5][4] = 0;
		styles[5][5] = 10526880;
		styles[5][6] = 8421631;
		styles[6][0] = 20;
		styles[6][1] = 32;
		styles[6][2] = 0;
		styles[6][3] = 2;
		styles[6][4] = 0;
		styles[6][5] = 10526880;
		styles[6][6] = 8421631;
		styles[7][0] = 17;
		styles[7][1] = 32;
		styles[7][2] = 0;
		styles[7][3] = 2;
		styles[7][4] = 0;
		styles[7][5] = 16777215;
		styles[7][6] = 8421631;
		headerStyle[0] = 17;
		headerStyle[5] = 0;
		headerStyle[5] = 0;
		headerStyle[3] = 0;
		barStyle[0][0] = 20;
		barStyle[0][1] = 32;
		barStyle[0][2] = 0;
		barStyle[0][3] = 1;
		barStyle[0][4] = 0;
		barStyle[0][5] = 16777215;
		barStyle[0][6] = 8421631;
		barStyle[0][7] = 0;
		barStyle[0][8] = 4;
		barStyle[4][0] = 20;
		barStyle[4][1] = 32;
		barStyle[4][2] = 0;
		barStyle[4][3] = 1;
		barStyle[4][4] = 0;
		barStyle[4][5] = 10526880;
		barStyle[4][6] = 8421631;
		barStyle[5][0] = 17;
		barStyle[5][1] = 32;
		barStyle[5][2] = 0;
		barStyle[5][3] = 1;
		barStyle[5][4] = 0;
		barStyle[5][5] = 10526880;
		barStyle[5][6] = 8421631;
		scratch = new int[6];
	}

	/**
	 * In mode 0 the scan stops at the first empty slot. In mode 1 it runs on and keeps the last
	 * empty one. With no empty slot, current stays 0 and slot 0 is replaced. Mode 1 windows start
	 * off-screen to the right with a matching negative slideX.
	 */
	public final void openSlot(int mode) {
		this.current = 0;
		this.mode = mode;

		for(int slot = 0; slot < 5; ++slot) {
			if(this.slots[slot] == null) {
				this.current = slot;
				if(mode == 0) {
					slot = 5;
				}
			}
		}

		AdScreen.focusDefault();
		if(mode == 0) {
			this.slots[this.current] = new Window(0, Gfx.screenHeight, Gfx.screenWidth, this.mode);
		}

		if(mode == 1) {
			this.slots[this.current] = new Window(Gfx.screenWidth, (Gfx.screenHeight - 40 + HG.topBarHeight) / 2, Gfx.screenWidth, this.mode);
			this.slots[this.current].slideX = -Gfx.screenWidth;
		}
	}

	/**
	 * Pushes every other style-0 window up by the current window's height plus one. For example,
	 * areaY 60 and marginY 4 move them by 69.
	 */
	public final void shiftSlots() {
		if(this.mode == 0) {
			for(int slot = 0; slot < 5; ++slot) {
				if(this.slots[slot] != null && slot != this.current && this.slots[slot].style == 0) {
					this.slots[slot].slideY -= this.slots[this.current].content.areaY + 1 + 2 * this.slots[this.current].marginY;
				}
			}
		}

	}

	public final void render(Graphics g) {
		if(HG.shopOpen) {
			AdScreen.beginLayout(g);
		}

		for(int slot = 0; slot < 5; ++slot) {
			if(this.slots[slot] != null) {
				Window window = this.slots[slot];
				int x = window.x;
				int y = window.y;
				// Style 0 and 1 windows get either a Painter frame, when titleWidth is set, or an
				// optional filled rectangle with an outline inset by 2 pixels. Other styles draw
				// no border.
				switch(window.style) {
				case 0:
				case 1:
					if(window.titleWidth >= 0) {
						Painter.drawFrame(g, x, y, window.width, window.content.areaY + 2 * window.marginY, 0, window.titleWidth);
						break;
					}

					if(window.borderColor >= 0) {
						g.setColor(window.borderColor);
						g.fillRect(x, y, window.width, window.content.areaY + 2 * window.marginY);
					}

					g.setColor(window.fillColor);
					g.drawRect(x + 2, y + 2, window.width - 5, window.content.areaY - 5 + 2 * window.marginY);
					break;
				default:
					break;
				}

				Viewport view = window.content;
				int left = x + window.marginX;
				int top = y + window.marginY;
				// Nothing in the viewport is drawn or scrolled until it holds content, that is,
				// until columns and maxScroll are non-zero.
				if(view.columns != 0 && view.maxScroll != 0) {
					if(!HG.isFrozen()) {
						if(view.scrolling == 0) {
							if(view.columns > view.areaX) {
								if(view.frame > 0) {
									--view.frame;
								}
							}

							if(view.lastFrame > 0) {
								--view.lastFrame;
							}
						}

						// Eases offset toward scrollPos by half the remaining distance, at least 1
						// per frame. From 10 toward 0 the offset goes 5, 3, 2, 1, 0.
						if(view.scrolling == 1) {
							int step;
							if(view.scrollPos < view.offset) {
								step = (view.offset - view.scrollPos) / 2;
								if(step == 0) {
									step = 1;
								}

								view.offset -= step;
							}

							if(view.scrollPos > view.offset) {
								step = (view.scrollPos - view.offset) / 2;
								if(step == 0) {
									step = 1;
								}

								view.offset += step;
							}
						}

						view.cellSize = Gfx.approach(view.cellSize, view.columns - view.areaX);
						view.offset = Gfx.approach(view.offset, view.maxScroll - view.areaY);
						// Once the offset reaches either end, scrollPos is pinned there so the
						// easing cannot pull beyond the content.
						if(view.scrolling == 1) {
							if(view.offset <= 0) {
								view.scrollPos = 0;
							}

							if(view.offset >= view.maxScroll - view.areaY) {
								view.scrollPos = view.maxScroll - view.areaY;
							}
						}
					}

					int clipX = g.getClipX();
					int clipY = g.getClipY();
					int clipHeight = g.getClipHeight();
					int clipWidth = g.getClipWidth();
					int viewClipY = clipY;
					// A window partly above the screen uses its own top as the clip start, so rows
					// still line up with the negative position.
					if(top < 0) {
						viewClipY = top;
					}

					int areaLeft = Math.max(clipX, left);
					int areaTop = Math.max(viewClipY, top);
					int areaWidth = Math.min(clipX - left + clipWidth, view.areaX);
					int areaHeight = Math.min(viewClipY - top + clipHeight, view.areaY);
					if(areaWidth > 0 && areaHeight > 0) {
						g.setClip(areaLeft, areaTop, areaWidth, areaHeight);
						// Rows are laid out relative to the scroll offset. Rows wholly above the
						// view are skipped by adding their height, and drawing stops after the
						// first row that passes offset + areaY.
						int offset = view.offset;
						int bottom = offset + view.areaY;
						int rowY = -offset;
						int arrowWidth = Gfx.spriteWidth(view.speed);
						int arrowHeight = Gfx.imageHeight(view.speed);

						for(int row = 0; row < view.items.size(); ++row) {
							Object item = view.items.elementAt(row);
							int[] style = (int[])view.formats.elementAt(row);
							if(rowY + style[2] < 0) {
								rowY += style[2];
							} else {
								int drawY = rowY + areaTop;
								if(item instanceof String) {
									int drawX;
									int anchor;
									// When the content fits without scrolling, centred text uses
									// the true centre and right-aligned text the right edge.
									// Otherwise both move left to leave room for the scroll
									// arrows. Anchors 17, 24 and 20 are HCENTER, RIGHT and LEFT
									// with TOP.
									switch(style[0] & 13) {
									case 1:
										if(view.offset <= 0 && view.areaY >= view.maxScroll - view.offset) {
											drawX = areaLeft + areaWidth / 2;
										} else {
											drawX = areaLeft + areaWidth / 2 - arrowWidth / 2 + 1;
										}

										anchor = 17;
										break;
									case 8:
										if(view.offset <= 0 && view.areaY >= view.maxScroll - view.offset) {
											drawX = areaLeft + areaWidth;
										} else {
											drawX = areaLeft + areaWidth - arrowWidth;
										}

										anchor = 24;
										break;
									default:
										drawX = areaLeft;
										anchor = 20;
										break;
									}

									Gfx.drawString(g, drawX, drawY, (String)item, style[3], anchor, style[4], style[5], style[6]);
								}

								if(item instanceof Integer) {
									int drawX;
									int anchor;
									switch(style[0] & 13) {
									case 1:
										if(view.offset <= 0 && view.areaY >= view.maxScroll - view.offset) {
											drawX = areaLeft + areaWidth / 2;
										} else {
											drawX = areaLeft + areaWidth / 2 - arrowWidth / 2 + 1;
										}

										anchor = 17;
										break;
									case 8:
										if(view.offset <= 0 && view.areaY >= view.maxScroll - view.offset) {
											drawX = areaLeft + areaWidth;
										} else {
											drawX = areaLeft + areaWidth - arrowWidth;
										}

										anchor = 24;
										break;
									default:
										drawX = areaLeft;
										anchor = 20;
										break;
									}

									// upper 16 bits hold the icon type, lower 16 bits the frame
									int packed = ((Integer)item).intValue();
									Gfx.drawSprite(g, drawX, drawY, packed / 65536, packed & '\uffff', anchor);
								}

								if(item instanceof Item) {
									((Item)item).drawIcon(g, areaLeft + areaWidth / 2 - 20, drawY + 1);
								}

								if(item instanceof Inventory) {
									Inventory inventory = (Inventory)item;
									// Each icon takes 41 pixels, 9 of gap plus 32, and the row is
									// centred. Three icons start 123/2 = 61 pixels left of centre.
									int iconX = areaLeft + areaWidth / 2 - inventory.items.size() * (9 + 32) / 2;

									for(int index = 0; index < inventory.items.size(); ++index) {
										((Item)inventory.items.elementAt(index)).drawIcon(g, iconX, drawY + 1);
										iconX += 9 + 32;
									}
								}

								if(item instanceof TextBox) {
									((TextBox)item).draw(g, areaLeft, drawY);
								}

								if(item instanceof IconGrid) {
									((IconGrid)item).draw(g, areaLeft, drawY);
								}

								rowY += style[2];
								if(rowY > bottom) {
									break;
								}
							}
						}

						// Scroll arrows use view.speed as the sprite, frame 0 at the top and frame
						// 1 at the bottom, anchored LEFT|BOTTOM (36). They appear only when
						// content overflows and more lies above or below.
						if(view.speed != 0) {
							g.setClip(areaLeft, areaTop, Gfx.screenWidth, areaHeight);
							if(view.areaY < view.maxScroll) {
								if(view.offset > 0) {
									Gfx.drawSprite(g, areaLeft + view.rows, areaTop + arrowHeight, view.speed, 0, 36);
								}

								if(view.offset + areaHeight < view.maxScroll) {
									Gfx.drawSprite(g, areaLeft + view.rows, areaTop + areaHeight, view.speed, 1, 36);
								}
							}
						}

						// Restores the caller's clip so later windows and the action bar are not
						// cut by this viewport's area.
						g.setClip(clipX, clipY, clipWidth, clipHeight);
					}
				}

				if(window.children.size() > 0) {
					int barY = y + window.content.areaY + (window.marginY << 1);

					for(int index = 0; index < window.children.size(); ++index) {
						DialogAction action = (DialogAction)window.children.elementAt(index);
						// Button edges come from index * width / n, so slices always add up to the
						// full width. With width 100 and three buttons the slices are 33, 33 and
						// 34.
						int barX = index * window.width / window.children.size();
						int barWidth = (index + 1) * window.width / window.children.size() - barX;
						int frame = window.titleWidth;
						if(window.titleWidth >= 0) {
							// The chosen button in a visible window is highlighted by the next
							// frame or a fixed colour.
							if(window.choice == index && window.visible) {
								++frame;
							}

							Painter.drawFrame(g, x + barX, barY, barWidth, 40, 0, frame);
						} else {
							if(window.borderColor >= 0) {
								g.setColor(window.borderColor);
								if(window.choice == index && window.visible) {
									g.setColor(8875823);
								}

								g.fillRect(x + barX, barY, barWidth, 40);
							}

							g.setColor(window.fillColor);
							g.drawRect(x + barX + 2, barY + 2, barWidth - 5, 35);
						}

						if(action.iconType >= 0 && action.iconFrame >= 0) {
							// Icon and badge are both centred (anchor 3, HCENTER|VCENTER) in the
							// 40-pixel-high button.
							Gfx.drawSprite(g, x + barX + barWidth / 2, barY + 20, action.iconType, action.iconFrame, 3);
						}

						if(action.badge >= 0) {
							Gfx.drawNumber(g, x + barX + barWidth / 2, barY + 20, action.badge, 3);
						}
					}
				}
			}
		}
	}

	/**
	 * The visible height is the content height capped at the window height. slideY is then the
	 * full height above the start for style 0, or half of it for style 1. With areaY 60 and
	 * marginY 4 that gives -68 or -34.
	 */
	final void updateSlotHeight() {
		this.slots[this.current].content.areaY = Math.min(this.slots[this.current].content.maxScroll, this.slots[this.current].height);
		if(this.slots[this.current].style == 0) {
			this.slots[this.current].slideY = -(this.slots[this.current].content.areaY + 2 * this.slots[this.current].marginY);
		}

		if(this.slots[this.current].style == 1) {
			this.slots[this.current].slideY = -(this.slots[this.current].content.areaY + 2 * this.slots[this.current].marginY) / 2;
		}

	}

	public final void addTextDefault(String text, int style) {
		this.addText(text, style, 500);
	}

	public final void addText(String text, int style, int duration) {
		// Copies the style row so that setting width and height here leaves the shared table
		// unchanged. All wrapped lines of one call then share this one copy.
		int[] format = new int[styles[style].length];

		for(int index = 0; index < styles[style].length; ++index) {
			format[index] = styles[style][index];
		}

		Viewport content = this.slots[this.current].content;
		int lineHeight = Gfx.fontHeight(format[3]);
		int arrowWidth = Gfx.spriteWidth(content.speed);
		// Wrapping leaves room for the scroll-arrow sprite at the right edge.
		String[] lines = Gfx.wrapText(text, Gfx.getFont(format[3]), content.areaX - arrowWidth);
		int lineWidth;
		format[1] = lineWidth = content.areaX;
		format[2] = lineHeight;

		for(int index = 0; index < lines.length; ++index) {
			content.items.addElement(lines[index]);
			content.formats.addElement(format);
			content.maxScroll += lineHeight;
		}

		content.columns = Math.max(content.columns, lineWidth);
		this.slots[this.current].adjust(duration);
		this.updateSlotHeight();
	}

	public static void showStatus() {
		HG.queue.addTextDefault(Gfx.getString(474) + ": ", 2);
	}

	public final void addBreak() {
		// Spacer rows store a Byte whose value is also the row height, 8 pixels; render draws
		// nothing for them.
		int[] format = copyArray(scratch);
		Viewport content = this.slots[this.current].content;
		Byte spacer = new Byte((byte)8);
		byte height = spacer.byteValue();
		format[1] = 1;
		format[2] = height;
		content.items.addElement(new Byte(spacer.byteValue()));
		content.formats.addElement(format);
		content.columns = Math.max(content.columns, 1);
		content.maxScroll += height;
		this.updateSlotHeight();
	}

	public final void addIconRow(Inventory source) {
		int[] format = copyArray(iconStyle);
		// The row holds copies of the items, so later changes to the source inventory do not alter
		// what the dialog shows.
		Inventory row = new Inventory(source.autoRemove, source.removeOnExpire, source);

		for(int index = 0; index < source.items.size(); ++index) {
			row.addItem(((Item)source.items.elementAt(index)).copy());
		}

		Viewport content = this.slots[this.current].content;
		int rowWidth = 41 * row.items.size();
		format[1] = rowWidth;
		format[2] = 42;
		content.items.addElement(row);
		content.formats.addElement(format);
		content.columns = Math.max(content.columns, rowWidth);
		content.maxScroll += 42;
		// The duration grows with the row, 500 per icon.
		this.slots[this.current].adjust(row.items.size() * 500);
		this.updateSlotHeight();
	}

	public final void addIcon(Item item) {
		int[] format = copyArray(iconStyle);
		Item copy = item.copy();
		Viewport content = this.slots[this.current].content;
		format[1] = 40;
		format[2] = 42;
		content.items.addElement(copy);
		content.formats.addElement(format);
		content.columns = Math.max(content.columns, 40);
		content.maxScroll += 42;
		this.slots[this.current].adjust(500);
		this.updateSlotHeight();
	}

	/**
	 * Passing -1 for param and icon lets DialogAction choose the icon by kind. Both add-event
	 * methods set HG.awaitingChoice and record which slot got the newest button.
	 */
	public final void addEvent(Object target, int kind) {
		DialogAction action = new DialogAction(target, this.slots[this.current], kind, -1, -1, -1);
		this.slots[this.current].children.addElement(action);
		this.updateSlotHeight();
		HG.awaitingChoice = true;
		this.lastAdded = this.current;
	}

	/**
	 * Always creates a kind 5 button. With no icon, a positive param shows as its badge; for kind
	 * 5, fire passes param to ShopScreen.sellStack.
	 */
	public final void addEventAt(Object target, int param) {
		DialogAction action = new DialogAction(target, this.slots[this.current], 5, param, -1, -1);
		this.slots[this.current].children.addElement(action);
		this.updateSlotHeight();
		HG.awaitingChoice = true;
		this.lastAdded = this.current;
	}

	static int[] copyArray(int[] source) {
		int[] copy = new int[source.length];

		for(int index = 0; index < source.length; ++index) {
			copy[index] = source[index];
		}

		return copy;
	}
}
