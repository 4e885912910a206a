/*
 * Keeps items in a Vector ordered from high to low value and merges stacks that share an id. It
 * tracks a gold total alongside the Coin stacks and draws the list as a one-row or one-column
 * strip of 40-pixel cells. createItem turns a table id into the matching Item subclass, and
 * addItem and remove keep the stack counts, gold and board totals in step. setBounds must run
 * before paint so the step direction, padding and span exist. layout must be rerun when the item
 * count changes, because the visible cell count is capped by it.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

// 물품/장비 수집, 표시.
public final class Inventory
{
	// 칸 크기와 화살표 위치 보정치.
	private static final int CELL_SIZE   = 40;
	/**
	 * Half of CELL_SIZE; centres the scroll arrows across a cell.
	 */
	private static final int HALF_CELL= 20;

	// 소유 리스트.
	public Vector items;
	public int offset=0; // 선택 틀의 위치.
	/**
	 * This is a pixel scroll, not an item index: paint shifts every cell by -scrollIndex along the
	 * strip axis.
	 */
	public int scrollIndex=0;

	public int visibleCount;
	public int selectedIndex=0;
	/**
	 * Number of whole 40-pixel cells that fit the view, capped by layout at the item count.
	 */
	public int pageCount;

	public int originX,originY;

	private int paddingX,paddingY;
	private int pageSpan;
	/**
	 * Pixel length of the visible strip, pageCount times 40; paint clips to it and uses it for the
	 * arrow tests.
	 */
	public int contentSize;

	/**
	 * Unit step per item: (1,0) for a wide view and (0,1) otherwise, set by setBounds.
	 */
	private int stepX,stepY;
	private int viewWidth,viewHeight;
	/**
	 * Running coin total, changed by addItem and remove whenever a Coin goes in or out, apart from
	 * the Coin stacks themselves.
	 */
	public int gold=0;

	// 다른 목록에서 옮겨 올 때의 동작 여부.
	public boolean removeOnExpire;
	public boolean autoRemove;

	/**
	 * Only tested with instanceof Formation, which gates the score-board achievements in addItem.
	 */
	private Object owner;

	public Inventory(boolean _autoRemove,boolean _removeOnExpire,Object _owner)
	{
	    items=new Vector();
	    gold=0;
	    removeOnExpire=_removeOnExpire;
	    autoRemove=_autoRemove;
	    owner=_owner;
	}
	/**
	 * Moves entries from the given inventory into this one: skill items only when removeOnExpire
	 * is set, other items only when autoRemove is set. A skill item this inventory already covers
	 * is dropped from the source without being added. Each removal is followed by i-- so the
	 * element that slid into slot i is still visited.
	 */
	public final void removeExpired(Inventory inventory)
	{
	    Item item;
	    for(int i=0;i<inventory.items.size();i++)
	    {
	        item=(Item)(inventory.items.elementAt(i));
	        if(item.isSkill&&removeOnExpire)
	        {
	            if(!canCover(item)) addItem(item);
			    inventory.items.removeElement(item);
		        i--;
	        }
	        if(!item.isSkill&&autoRemove)
	        {
	            addItem(item);
	            if(item instanceof Coin) inventory.gold-=item.amount;
			    inventory.items.removeElement(item);
		        i--;
	        }
	    }
	}
	// 표에서 id로 아이템을 찾아 만들어 반환.
	public static Item createItem(int itemId,int amount)
	{
		// Every table is checked in turn and a later match overwrites an earlier one, so the coin
		// and 4001–4500 ranges at the end win. For example, 9005 becomes Coin(5) and 4003 becomes
		// Consumable(4000,3). An id found nowhere returns null.
		Item item=null;
		for(int k=0;k<MonsterTable2.monsters.length;k++) if(itemId==MonsterTable2.monsters[k][0]) item=new Unit(itemId,amount);
		for(int k=0;k<MonsterTable2.waves.length;k++) if(itemId==MonsterTable2.waves[k][0]) item=new Material(itemId,amount);
		for(int k=0;k<MonsterTable2.specials.length;k++) if(itemId==MonsterTable2.specials[k][0]) item=new Consumable(itemId,amount);
		for(int k=0;k<MonsterTable2.gates.length;k++) if(itemId==MonsterTable2.gates[k][0]) item=new Food(itemId,amount);
		for(int k=0;k<MonsterTable2.upgrades.length;k++) if(itemId==MonsterTable2.upgrades[k][0]) item=new Equipment(itemId);
		for(int k=0;k<TowerTable.towers.length;k++) if(itemId==TowerTable.towers[k][0]) item=new Upgrade(itemId);
		if(itemId==9000) item=new Coin(amount);
		if(itemId>9000&&itemId<=9500) item=new Coin(itemId-9000);
		if(itemId>4000&&itemId<=4500) item=new Consumable(4000,itemId-4000);
		return item;
	}

	// 아이템 추가. 같은 id의 스택을 먼저 채우고, 남은 수량은 새 스택으로 넣는다.
	public final void addItem(Item item)
	{
		Item item2;
		// remain starts at the full incoming amount and shrinks as existing same-id stacks absorb
		// it; whatever is left becomes new stacks.
		int remain=item.amount;
		int index1=-1,index2=-1;
		// gold is raised by the whole incoming amount before any stacking happens.
		if(item instanceof Coin) gold+=remain;
		for(int i=0;i<items.size();i++)
		{
			item2=(Item)(items.elementAt(i));
			if(item2.id==item.id)
			{
				// A stack that is already full gets d of 0 but still sets index1, so any new
				// stacks are inserted after it.
				if(item2.amount<=item2.maxAmount)
				{
					int d=Math.min(item2.maxAmount-item2.amount,remain);
					item2.amount+=d;
					remain-=d;
					index1=i;
				}
				// Upgrade는 중복 생성하지 않는다.
				if(item instanceof Upgrade) remain=0;
			}
			// Records the first entry worth less than the incoming item, but only while no same-id
			// stack has been seen. Together with the per-category value bases, this keeps the list
			// sorted from high to low.
			if(item.value>item2.value&&index1<0&&index2<0) index2=i;
		}
		// 끼워 넣기. (같은 아이템이 있다면 마지막으로 채운 것의 뒤에, 아니면 가치가 더 낮은 첫 항목 앞에.)
		if(index1>=0) index2=index1+1;
		if(index2==-1) index2=items.size();
		// Example: 1200 food with maxAmount 500 and no existing stack yields new stacks of 500,
		// 500 and 200 in consecutive slots; 120 yields one stack of 120.
		while(remain>0)
		{
			// 제한당 스택 생성.
			int d=Math.min(item.maxAmount,remain);
			remain-=d;
			// 다시 만들어서 저장.
			if(item instanceof Equipment)
			{
				Equipment item3=new Equipment(item.id);
				items.insertElementAt(item3,index2);
			}
			if(item instanceof Unit)
			{
				Unit item3=new Unit(item.id,d);
				items.insertElementAt(item3,index2);
			}
			if(item instanceof Material)
			{
				Material item3=new Material(item.id,d);
				items.insertElementAt(item3,index2);
			}
			if(item instanceof Coin)
			{
				Coin item3=new Coin(d);
				items.insertElementAt(item3,index2);
			}
			if(item instanceof Food)
			{
				Food item3=new Food(item.id,d);
				items.insertElementAt(item3,index2);
			}
			if(item instanceof Consumable)
			{
				Consumable item3=new Consumable(item.id,d);
				items.insertElementAt(item3,index2);
			}
			if(item instanceof Upgrade)
			{
				Upgrade item3=new Upgrade(item.id);
				items.insertElementAt(item3,index2);
				int achievement;
				// Per-upgrade achievements are awarded only when the owner is a Formation and a
				// score board exists.
				if(HG.scoreBoard!=null&&owner instanceof Formation)
				{
				    achievement=-1;
					switch(item3.id)
					{
						case 10000: achievement=121; break;
						case 10002: achievement=122; break;
						case 10003: achievement=123; break;
						case 10011: achievement=124; break;
						case 10012: achievement=125; break;
						case 10013: achievement=126; break;
						case 10021: achievement=127; break;
						case 10022: achievement=128; break;
						case 10023: achievement=129; break;
						case 10031: achievement=130; break;
						case 10032: achievement=131; break;
						case 10033: achievement=132; break;
					}
					HG.scoreBoard.addId(achievement);
				}
			}
			// 다음 칸.
			index2++;
		}
		// 보드 갱신.
		if(HG.board!=null) HG.board.updateTotals();
		// These one-time achievements depend on the added item's durability, and hasFlag stops
		// each one from being added again. Only id 103 has its flag set here.
		if(owner instanceof Formation&&HG.scoreBoard!=null)
		{
            if(item instanceof Equipment)
            {
                if(!HG.scoreBoard.hasFlag(100)&&item.durability==0) HG.scoreBoard.addId(100);
                if(!HG.scoreBoard.hasFlag(101)&&item.durability==1) HG.scoreBoard.addId(101);
                if(!HG.scoreBoard.hasFlag(102)&&item.durability==2) HG.scoreBoard.addId(102);
            }
            if(item instanceof Unit)
            {
                if(!HG.scoreBoard.hasFlag(103)&&item.durability==0) { HG.scoreBoard.addId(103); HG.scoreBoard.setFlag(103); }
            }
            if(item instanceof Upgrade)
            {
                if(!HG.scoreBoard.hasFlag(106)) HG.scoreBoard.addId(106);
            }
            if(item instanceof Unit)
            {
                if(!HG.scoreBoard.hasFlag(120)&&item.durability==10) HG.scoreBoard.addId(120);
                if(!HG.scoreBoard.hasFlag(109)&&item.durability==50) HG.scoreBoard.addId(109);
            }
			if(item instanceof Material)
            {
                if(!HG.scoreBoard.hasFlag(108)&&item.durability==101) HG.scoreBoard.addId(108);
                if(!HG.scoreBoard.hasFlag(110)&&item.durability==100) HG.scoreBoard.addId(110);
            }
		}
	}
	// 같은 id의 아이템을 이미 그 수량 이상 가지고 있는가?
	public final boolean canCover(Item item)
	{
		Item item2;
		// Every same-id stack's amount is subtracted; for example, asking for 30 against stacks of
		// 20 and 15 ends at -5, so the result is true.
		int ok=item.amount; // 일단 전부.
		for(int i=items.size()-1;i>=0;i--)
		{
			item2=(Item)(items.elementAt(i));
			if(item2.id==item.id) ok-=item2.amount;
		}
		if(ok<=0) return true; else return false;
	}
	// 전부, 1회분, 혹은 1개를 빼고, 수량이 충분했는지 반환.
	public final boolean useAll(Item item) { return remove(item,item.amount); }
	/**
	 * When perUse is 0, as for Equipment, nothing is taken from non-empty stacks and the result is
	 * true.
	 */
	public final boolean useCapacity(Item item) { return remove(item,item.perUse); }
	public final boolean useOne(Item item) { return remove(item,1); }
	// 같은 id의 아이템을 수량만큼 뺀다. 모자라지 않았으면 true.
	final boolean remove(Item item,int amount)
	{
		Item item2;
		// gold drops by the requested amount before the stacks are checked, even when they turn
		// out to be short.
		if(item instanceof Coin) gold-=amount; // 비용.
		// Walking from the end means removeElementAt(i) never shifts unvisited entries, and the
		// last stacks are drawn down first.
		for(int i=items.size()-1;i>=0;i--)
		{
			item2=(Item)(items.elementAt(i));
			if(item2.id==item.id)
			{
				if(amount>=item2.amount)
				{
					amount-=item2.amount; // 일단 남은 수량을 빼자.
					item2.amount=0; // 다 써야 돼.
					items.removeElementAt(i);
				}
				else
				{
					item2.amount-=amount; // 일부만 씀.
					amount=0; // 다 썼음.
				}
			}
		}
		if(amount<=0) return true; else return false;
	}

	// 표시 위치와 크기를 지정.
	public final void setBounds(int _originX,int _originY,int _width,int _height)
	{
		viewWidth=_width;
		viewHeight=_height;
		originX=_originX;
		originY=_originY;
		paddingX=0;
		paddingY=0;
		// Wider-than-tall views lay items left to right; square or tall views lay them top to
		// bottom.
		if(viewWidth>viewHeight)
        {
		    stepX=1;
		    stepY=0;
        }
		else
        {
		    stepX=0;
		    stepY=1;
        }
		layout();
	}
	// 칸 수와 여백 계산.
	public final void layout()
	{
		if(viewWidth>viewHeight)
        {
		    // 가로 40 단위로 나누고 가운데 정렬.
		    pageCount=viewWidth/CELL_SIZE;
		    // Capping at the item count shrinks the strip for short lists, and the padding centres
		    // it. For example, width 200 with 3 items gives pageCount 3, span 120 and paddingX 40.
		    if(pageCount>items.size()) pageCount=items.size();
		    pageSpan=pageCount*CELL_SIZE;
		    contentSize=pageCount*CELL_SIZE;
		    paddingX=(viewWidth-pageSpan)/2;
        }
        else
        {
            pageCount=viewHeight/CELL_SIZE;
            if(pageCount>items.size()) pageCount=items.size();
            pageSpan=pageCount*CELL_SIZE;
			contentSize=pageCount*CELL_SIZE;
            paddingY=(viewHeight-pageSpan)/2;
        }
	}

	// 아이템 출력.
	public final void paint(Graphics g,boolean showScroll,int[] infoFlag)
	{
		AdScreen.beginLayout(g);
		int dx=0;
		int dy=0;
		int x=originX+paddingX;
		int y=originY+paddingY;
		if(viewWidth>viewHeight)
		{
			// The clip spans contentSize along the strip and the full view across it, so cells
			// scrolled past either end are hidden.
			g.clipRect(x,y,contentSize,viewHeight);
			dx=-scrollIndex;
		}
		else
		{
			g.clipRect(x,y,viewWidth,contentSize);
			dy=-scrollIndex;
		}
		Item item;
		for(int i=0;i<items.size();i++)
		{
			item=(Item)(items.elementAt(i));
			// 리스트용 프레임.
			if(infoFlag!=null)
			{
				// Flag value 2 wins over 1, and with neither set, frame 0 is drawn; infoFlag needs
				// at least one entry per item.
				if((infoFlag[i]&2)>0)
				{
					Gfx.drawSprite(g,x+dx,y+dy,275,1,20);
				}
				else
				{
					if((infoFlag[i]&1)>0)
					{
						Gfx.drawSprite(g,x+dx,y+dy,275,2,20);
					}
					else
					{
						Gfx.drawSprite(g,x+dx,y+dy,275,0,20);
					}
				}
			}
			// 아이콘 출력.
			item.drawIcon(g,x+dx,y+dy);
			// Only one of stepX and stepY is 1, so each item moves one cell along the strip while
			// the other coordinate stays on the row or column.
			y+=stepY*CELL_SIZE;
			x+=stepX*CELL_SIZE;
		}
		// 스크롤과 화살표.
		if(showScroll)
		{
			int k=4*Gfx.sin((HG.totalTime/2)%512)/65536; // -4.0~+4.0 길이.
			if(viewWidth>viewHeight)
			{
				if(dx<0) Gfx.drawSprite(g,originX+paddingX+Gfx.spriteWidth(301)+k,y+HALF_CELL,301,0,Graphics.VCENTER|Graphics.HCENTER);
				// The left arrow shows once the list is scrolled. The right one shows while
				// content remains past the window: for example, 6 items, contentSize 120 and
				// scroll 0 gives -120 > -240.
				if(dx-contentSize>-items.size()*CELL_SIZE) Gfx.drawSprite(g,originX+paddingX+contentSize-Gfx.spriteWidth(301)-k,y+HALF_CELL,301,1,Graphics.VCENTER|Graphics.HCENTER);
				// offset places the selection frame along the strip; it is drawn after the icons
				// so it sits on top.
				Gfx.drawSprite(g,originX+paddingX+offset,y,275,4,20);
			}
			else
			{
				if(dy<0) Gfx.drawSprite(g,x+HALF_CELL,originY+paddingY+k+Gfx.spriteWidth(302),302,0,Graphics.VCENTER|Graphics.HCENTER);
				if(dy-contentSize>-items.size()*CELL_SIZE) Gfx.drawSprite(g,x+HALF_CELL,originY+paddingY-Gfx.spriteWidth(302)+contentSize-k,302,1,Graphics.VCENTER|Graphics.HCENTER);
				// 선택한 항목 프레임(가장 위에).
				Gfx.drawSprite(g,x,originY+paddingY+offset,275,4,20);
			}
		}
		// Restores the clip that was narrowed for the strip.
		Gfx.resetClip(g);
	}
}
