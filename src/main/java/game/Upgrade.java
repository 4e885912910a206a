/*
 * Builds a learnable skill entry from the matching TowerTable.towers row, with a level cap, group,
 * learn price and three level costs from columns 10 to 12. It is flagged as a skill, so
 * Inventory.removeExpired moves it only under removeOnExpire. Its icon is drawn without an amount.
 */
package game;

import javax.microedition.lcdui.Graphics;

// Item: 속성 추가.
public final class Upgrade extends Item {
	public int levelCap;
	public int skillGroup;
	public int learnPrice;
	public int levelCosts[]=new int[3];
	public boolean unlocked;
	public final Item copy() { return new Upgrade(id); }
	/**
	 * durability picks which hero activeSlots entry changes; any other value leaves the hero
	 * untouched.
	 */
	public final void applyUnlock(Hero hero) { switch(durability) {
		case 11: hero.activeSlots[0]=true; break;
		case 12: hero.activeSlots[1]=false; break;
		case 21: hero.activeSlots[2]=true; break;
		case 22: hero.activeSlots[3]=true; break; } }
	public Upgrade(int itemId) {
		// 이름과 설명 문자열.
		for(int k=0;k<TowerTable.towers.length;k++) if(TowerTable.towers[k][0]==itemId) {
			nameText=TowerTable.towers[k][2];
			descText=TowerTable.towers[k][3];
			tier=TowerTable.towers[k][1];
			durability=TowerTable.towers[k][4];
			// 아이콘.
			iconId=TowerTable.towers[k][7];
			iconFrame=TowerTable.towers[k][8];
			levelCap=TowerTable.towers[k][6];
			skillGroup=TowerTable.towers[k][5];
			learnPrice=TowerTable.towers[k][9];
			for(int j=0;j<3;j++) levelCosts[j]=TowerTable.towers[k][10+j];
		}
		id=itemId;
		unlocked=true;
		amount=1;
		maxAmount=1;
		value=tier;
		isSkill=true;
	}
	public final void drawIcon(Graphics g,int dx,int dy) {
		Gfx.drawSprite(g,dx+20,dy+20,iconId,iconFrame,Graphics.HCENTER|Graphics.VCENTER);
	}
}
