package game;

// Item: 속성 추가.
public final class Unit extends Item {
	public int attack;
	public int defense;
	public int speed;
	public int minDamage;
	public int maxDamage;
	public int baseHp;
	public int currentHp;
	public int range;
	public int cooldown;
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
			// 타일을 지정함.
			spriteX=MonsterTable2.monsters[k][2];
			spriteY=MonsterTable2.monsters[k][3];
			tier=MonsterTable2.monsters[k][1];
			durability=MonsterTable2.monsters[k][4];
			// 아이콘.
			iconId=MonsterTable2.monsters[k][5];
			iconFrame=MonsterTable2.monsters[k][6];
			// 데이터.
			attack=MonsterTable2.monsters[k][7];
			speed=MonsterTable2.monsters[k][8];
			defense=MonsterTable2.monsters[k][9];
			minDamage=MonsterTable2.monsters[k][10];
			maxDamage=MonsterTable2.monsters[k][11];
			baseHp=MonsterTable2.monsters[k][12];
			range=MonsterTable2.monsters[k][13];
			cooldown=MonsterTable2.monsters[k][14];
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
		value=300000+tier/200+attack*150;
		if(durability==50) value=300000+tier/200+90000;
		maxAmount=1;
		perUse=0;
		consumable=false;
		if(durability==10) { maxAmount=50; perUse=1; }
		if(durability==50) { maxAmount=50; perUse=1; }
	}
	// 효율.
	public final int efficiency() { return (minDamage+maxDamage)/2*hits*1000/((hits-1)*baseHp+maxHp); }
}
