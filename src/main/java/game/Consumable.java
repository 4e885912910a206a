/*
 * Builds a consumable stack from the MonsterTable2.specials row whose first column equals the id.
 * Its price rank is 500000 plus tier, a stack holds up to 500, and each use spends one.
 */
package game;

// Item: 속성 추가.
public final class Consumable extends Item {
	public final Item copy() { return new Consumable(id,amount); }
	public Consumable(int itemId,int itemAmount) {
		id=itemId;
		amount=itemAmount;
		for(int k=0;k<MonsterTable2.specials.length;k++) if(MonsterTable2.specials[k][0]==itemId) {
			// 이름과 설명 문자열.
			nameText=MonsterTable2.specials[k][2];
			descText=MonsterTable2.specials[k][3];
			tier=MonsterTable2.specials[k][1];
			durability=MonsterTable2.specials[k][4];
			// 아이콘.
			iconId=MonsterTable2.specials[k][5];
			iconFrame=MonsterTable2.specials[k][6];
		}
		value=500000+tier;
		maxAmount=500;
		perUse=1;
		isSkill=false;
	}
}
