package game;

// Item: 속성 추가.
public final class Coin extends Item {
	/**
	 * The copy keeps only the amount, because every coin shares id 9000.
	 */
	public final Item copy() { return new Coin(amount); }
	public Coin(int itemAmount) {
		// 이름과 설명 문자열.
		nameText=311;
		descText=312;
		amount=itemAmount;
		maxAmount=999;
		perUse=0;
		// 아이콘.
		iconId=288;
		iconFrame=0;
		id=9000;
		isSkill=false;
		// Coins get the highest value band, so addItem sorts them first.
		value=600000;
	}
}
