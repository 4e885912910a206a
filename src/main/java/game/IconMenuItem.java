/*
 * Menu button for one MenuManager entry. Its label comes from a string id and it may show an icon;
 * a click opens the entry's link through Gfx.
 */
package game;

import javax.microedition.lcdui.Graphics;

public final class IconMenuItem extends Button {
	private boolean hasIcon = false;
	
	private IconMenuItem (String text, int id) {
		super(text, 0, id);
	}
	
	public IconMenuItem(int name, int id, boolean hasIcon) {
		this(Gfx.getString(name), id);
		this.hasIcon = hasIcon;
	}
	
	public final void update() {
		super.update();
		// Makes frame at least as tall as the icon, so paint's vertical centring by frame fits it.
		frame = Math.max(frame, hasIcon ? MenuManager.getIcon(actionParam).getHeight() : 0);
	}
	
	public final boolean onClick() {
		Gfx.openUrl(MenuManager.getLink(actionParam));
		return true;
	}
	
	public final void paint(Graphics g) {
		super.drawFrame(g);
		
		if (hasIcon) {
			int textWidth = Gfx.stringWidth(label, Gfx.getFont(1));
			int iconWidth = MenuManager.getIcon(actionParam).getWidth();
			// If text, icon and a 4-pixel gap exceed the clip width, the icon sits at the left
			// edge. Otherwise text and icon are centred together: with clip 100, text 40 and icon
			// 16, width is (100 - 40 + 16) >> 1 = 38.
			int width = textWidth + iconWidth + 4 > MenuView.clipWidth ? iconWidth : MenuView.clipWidth - textWidth + iconWidth >> 1;
			
			// Anchor 10 is Graphics.VCENTER | Graphics.RIGHT, so clipX + width is the icon's right
			// edge.
			g.drawImage(MenuManager.getIcon(actionParam), MenuView.clipX + width, MenuView.clipY + (int)((frame >> 1) * 0.9), 10);
			
			// Shrinks the clip past the icon and a 4-pixel gap so drawLabel places the text after
			// it.
			MenuView.clipX += width + 4;
			MenuView.clipWidth -= width + 4;
		}
		
		drawLabel(g);
	}
	
	protected final void drawButton(Graphics g, int xPos, int yPos, int frame) {
		display.drawTextBox(g, label, hasIcon ? 6 : 3, xPos, yPos, frame, isActive());
	}
	
}
