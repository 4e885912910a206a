/*
 * Builds a material stack from the matching MonsterTable2.waves row. Its price rank is 400000 plus
 * tier and each use spends one. Rows with durability 100 or 101 get a stack limit of 50.
 */
package game;

// Item: 속성 추가.
public final class Material extends Item {
	public final Item copy() { return new Material(id,amount); }
	public Material(int itemId,int itemAmount) {
		id=itemId;
		amount=itemAmount;
		for(int k=0;k<MonsterTable2.waves.length;k++) if(MonsterTable2.waves[k][0]==itemId) {
			// 이름과 설명 문자열.
			nameText=MonsterTable2.waves[k][2];
			descText=MonsterTable2.waves[k][3];
			tier=MonsterTable2.waves[k][1];
			durability=MonsterTable2.waves[k][4];
			// 아이콘.
			iconId=MonsterTable2.waves[k][5];
			iconFrame=MonsterTable2.waves[k][6];
		}
		iconId=snapToValid(iconId);
		value=400000+tier;
		perUse=1;
		isSkill=false;
		switch(durability) {
			case 101:
				maxAmount=50;
			case 100:
				maxAmount=50;
			break;
		}
	}
}
