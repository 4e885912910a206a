package game;

import javax.microedition.lcdui.Graphics;

public final class IconMenuItem extends Button {
	private boolean hasIcon = false;
	
	private IconMenuItem (String text, int id) {
		super(text, 0, id);
	}
	
	public IconMenuItem(int name, int id, boolean hasIcon) {
		this(Draw.getText(name), id);
		this.hasIcon = hasIcon;
	}
	
	public final void update() {
		super.update();
		frame = Math.max(frame, hasIcon ? MenuManager.getIcon(actionParam).getHeight() : 0);
	}
	
	public final boolean onClick() {
		Draw.openUrl(MenuManager.getLink(actionParam));
		return true;
	}
	
	public final void paint(Graphics g) {
		super.drawFrame(g);
		
		if (hasIcon) {
			int textWidth = Draw.stringWidth(label, Draw.getFont(1));
			int iconWidth = MenuManager.getIcon(actionParam).getWidth();
			int width = textWidth + iconWidth + 4 > Screen2.clipWidth ? iconWidth : Screen2.clipWidth - textWidth + iconWidth >> 1;
			
			g.drawImage(MenuManager.getIcon(actionParam), Screen2.clipX + width, Screen2.clipY + (int)((frame >> 1) * 0.9), 10);
			
			Screen2.clipX += width + 4;
			Screen2.clipWidth -= width + 4;
		}
		
		drawLabel(g);
	}
	
	protected final void drawButton(Graphics g, int xPos, int yPos, int frame) {
		display.drawButton(g, label, hasIcon ? 6 : 3, xPos, yPos, frame, isActive());
	}
	
}
