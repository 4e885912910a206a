/*
 * Builds a food stack from the matching MonsterTable2.gates row, where column 7 sets how much one
 * use consumes. A stack holds up to 500, and the icon is snapped to an existing frame.
 */
package game;

// Item: 속성 추가.
public final class Food extends Item {
	public final Item copy() { return new Food(id,amount); }
	// 표(MonsterTable2)로부터 구성.
	public Food(int itemId,int itemAmount) {
		amount=itemAmount;
		maxAmount=500;
		isSkill=false;
		for(int k=0;k<MonsterTable2.gates.length;k++) if(MonsterTable2.gates[k][0]==itemId) {
			// 이름과 설명 문자열.
			nameText=MonsterTable2.gates[k][2];
			descText=MonsterTable2.gates[k][3];
			tier=MonsterTable2.gates[k][1];
			durability=MonsterTable2.gates[k][4];
			// 아이콘.
			iconId=MonsterTable2.gates[k][5];
			iconFrame=MonsterTable2.gates[k][6];
			perUse=MonsterTable2.gates[k][7];
		}
		iconId=snapToValid(iconId);
		id=itemId;
		value=100000+tier;
	}
}
