package game;

import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

// 아이템 기본 형식.
public abstract class Item // 아이템 기본 형식.
{
	// 공통
	public int amount;
	public int maxAmount;
	public int perUse;
	public int value;
	public int id;
	public int tier;
	public int nameText,descText;
	public boolean isSkill;
	public int durability=0;
	public int iconId,iconFrame;
	/**
	 * Durability below 50 counts as plain.
	 */
	public final boolean isPlainWeapon() { if(durability<50) return true; else return false; }
	public abstract Item copy(); // 클론 작성.
	// 저장.
	public final void save(DataOutputStream os) { try { os.writeInt(id); os.writeInt(amount); } catch(Throwable ex) { throw new RuntimeException(ex.toString()); } }
	// 유효한 아이콘 id가 나올 때까지 낮춘다.
	public static int snapToValid(int itemId) { if(itemId>0) while(!Gfx.hasFrame(itemId)&&itemId>0) itemId--; return itemId; }
	// 아이콘 그리기.
	public void drawIcon(Graphics g,int dx,int dy) {
		// Icons sit centered in a 40-pixel cell.
		Gfx.drawSprite(g,dx+20,dy+20,iconId,iconFrame,Graphics.HCENTER|Graphics.VCENTER);
		// 수량 표시.
		if(amount>1) Gfx.drawNumber(g,dx+20,dy+20*2-4,amount,Graphics.BOTTOM|Graphics.HCENTER);
	}
}
