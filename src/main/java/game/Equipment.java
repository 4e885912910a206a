/*
 * Builds a single, unstackable equipment piece from the matching MonsterTable2.upgrades row,
 * including its HP and MP bonuses. It then lowers the icon id to the nearest one for which Gfx has
 * a frame.
 */
package game;

// Item: 속성 추가.
public final class Equipment extends Item {
	public int hpBonus;
	public int mpBonus;
	public final Item copy() { return new Equipment(id); }
	public Equipment(int itemId) {
		id=itemId;
		for(int k=0;k<MonsterTable2.upgrades.length;k++) if(MonsterTable2.upgrades[k][0]==itemId) {
			// 이름과 설명 문자열.
			nameText=MonsterTable2.upgrades[k][2];
			descText=MonsterTable2.upgrades[k][3];
			tier=MonsterTable2.upgrades[k][1];
			durability=MonsterTable2.upgrades[k][4];
			// 아이콘.
			iconId=MonsterTable2.upgrades[k][5];
			iconFrame=MonsterTable2.upgrades[k][6];
			hpBonus=MonsterTable2.upgrades[k][7];
			mpBonus=MonsterTable2.upgrades[k][8];
		}
		iconId=snapToValid(iconId);
		amount=1;
		maxAmount=1;
		perUse=0;
		isSkill=false;
		// The 200000 base places equipment between food and units in the value-ordered inventory.
		value=200000+tier;
	}
}
