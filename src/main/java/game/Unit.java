/*
 * Builds a unit from its MonsterTable2.monsters row, copying the combat stats, then derives the
 * rest: maxHp and hpCap are raised to at least baseHp, and current HP and remaining hits start
 * full. Most units are single, unstackable items, while rows with durability 10 or 50 stack to 50
 * and spend one per use.
 */
package game;

// Item: 속성 추가.
public final class Unit extends Item {
	public int reach;
	public int minHit;
	public int maxHit;
	public int minDamage;
	public int maxDamage;
	public int baseHp;
	public int currentHp;
	public int projectileKind;
	public int mpCost;
	public int hits;
	public int remainingHits;
	public int hpCap;
	public int maxHp;
	public int armor;
	public int luck;
	public final Item copy() { return new Unit(id,amount); }
	public Unit(int itemId,int itemAmount) {
		id=itemId;
		amount=itemAmount;
		for(int k=0;k<MonsterTable2.monsters.length;k++) if(MonsterTable2.monsters[k][0]==itemId) {
			// 이름과 설명 문자열.
			nameText=MonsterTable2.monsters[k][2];
			descText=MonsterTable2.monsters[k][3];
			tier=MonsterTable2.monsters[k][1];
			durability=MonsterTable2.monsters[k][4];
			// 아이콘.
			iconId=MonsterTable2.monsters[k][5];
			iconFrame=MonsterTable2.monsters[k][6];
			// 데이터.
			reach=MonsterTable2.monsters[k][7];
			maxHit=MonsterTable2.monsters[k][8];
			minHit=MonsterTable2.monsters[k][9];
			minDamage=MonsterTable2.monsters[k][10];
			maxDamage=MonsterTable2.monsters[k][11];
			baseHp=MonsterTable2.monsters[k][12];
			projectileKind=MonsterTable2.monsters[k][13];
			mpCost=MonsterTable2.monsters[k][14];
			hits=MonsterTable2.monsters[k][15];
			maxHp=MonsterTable2.monsters[k][16];
			armor=MonsterTable2.monsters[k][17];
			luck=MonsterTable2.monsters[k][18];
		}
		iconId=snapToValid(iconId);
		if(maxHp<baseHp) maxHp=baseHp;
		hpCap=maxHp;
		remainingHits=hits;
		currentHp=baseHp;
		// Value grows by 150 per point of reach; tier 4000 with reach 3 gives
		// 300000+20+450=300470. Durability 50 replaces the reach part with a flat 90000.
		value=300000+tier/200+reach*150;
		if(durability==50) value=300000+tier/200+90000;
		maxAmount=1;
		perUse=0;
		isSkill=false;
		if(durability==10) { maxAmount=50; perUse=1; }
		if(durability==50) { maxAmount=50; perUse=1; }
	}
	// 효율.
	public final int efficiency() { return (minDamage+maxDamage)/2*hits*1000/((hits-1)*baseHp+maxHp); }
}
