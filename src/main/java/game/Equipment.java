package game;

// Item: 속성 추가.
public final class Equipment extends Item {
	public int slotA;
	public int slotB;
	public final Item copy() { return new Equipment(id); }
	public Equipment(int itemId) {
		id=itemId;
		for(int k=0;k<MonsterTable2.upgrades.length;k++) if(MonsterTable2.upgrades[k][0]==itemId) {
			// 타일을 지정함.
			spriteX=MonsterTable2.upgrades[k][2];
			spriteY=MonsterTable2.upgrades[k][3];
			tier=MonsterTable2.upgrades[k][1];
			durability=MonsterTable2.upgrades[k][4];
			// 아이콘.
			iconId=MonsterTable2.upgrades[k][5];
			iconFrame=MonsterTable2.upgrades[k][6];
			slotA=MonsterTable2.upgrades[k][7];
			slotB=MonsterTable2.upgrades[k][8];
		}
		iconId=snapToValid(iconId);
		amount=1;
		maxAmount=1;
		perUse=0;
		consumable=false;
		value=200000+tier;
	}
}
