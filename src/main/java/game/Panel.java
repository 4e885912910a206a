/*
 * Menu screen that pages sideways. After the base layout, it takes the previous and next page ids
 * from the first Location widget, opens them on keys 3 and 4, and draws arrow sprites for the ones
 * that exist. paint stacks widgets downward from the middle of the content area, offset by the
 * scroll position. It also stores the latest CenteredItem draw point in the shared lastX and
 * lastY.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class Panel extends MenuView {
    /**
     * -1 means there is no neighbour page in that direction.
     */
    private int prev=-1,next=-1;
    public static int lastX=0,lastY=0;
	// 첫 Location 항목에서 좌우 이동 대상을 가져온다.
	public final void layoutItems() {
		super.layoutItems();
		int k=0;
		Location hl=null;
		for(k=0;k<items.length;k++) if(items[k] instanceof Location) { hl=(Location)items[k]; break; }
		if(hl!=null) {
			prev=hl.prevPage;
			next=hl.nextPage;
		}
	}
	public final boolean handleKey(int keyCode, boolean isLocked, boolean noWrap) { switch(keyCode) {
		// Returning true skips the base key handling; with no neighbour, the key falls through to
		// it.
		case 3: if(next!=-1) { openScreen(next,param,false); HG.instance.flush(); return true; } break;
		case 4: if(prev!=-1) { openScreen(prev,param,false); HG.instance.flush(); return true; } break; }
		return super.handleKey(keyCode,isLocked,noWrap);
	}
	// 그리기.
	public final void paint(Graphics g) {
		int top=contentTop+contentHeightView/2-scrollPos;
		int height;
		int k=0;
		Widget item;
		for(k=0;k<itemCount;k++) {
			item=items[k];
			height=item.frame;
			// Widgets whose bottom edge is still above marginTop are skipped but still advance
			// top.
			if(top+height>marginTop) {
				clipX=contentLeft;
				clipY=top;
				textY=top+height/2;
				clipWidth=contentWidth;
				clipHeight=height;
				g.setClip(g.getClipX(),contentTop,g.getClipWidth(),contentHeightView);
				item.paint(g);
			}
            if(item instanceof CenteredItem) {
                lastX=((CenteredItem)item).drawX;
                lastY=((CenteredItem)item).drawY;
            }
			top+=height;
			// Icon and CenteredItem rows keep the loop running past the bottom edge, so
			// CenteredItem positions are still recorded.
			if(top>contentBottom&&!((item instanceof Icon)||(item instanceof CenteredItem))) break;
		}
		Gfx.resetClip(g);
		if(next!=-1) Gfx.drawSprite(g,contentLeft-2,Gfx.softKeyY,1,3,Graphics.VCENTER|Graphics.LEFT);
		if(prev!=-1) Gfx.drawSprite(g,Gfx.screenWidth-contentLeft+2,Gfx.softKeyY,1,4,Graphics.VCENTER|Graphics.RIGHT);
	}
	
}
