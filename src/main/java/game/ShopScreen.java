/*
 * Runs the equipment and shop screen for the selected unit of a Formation. The screen has five
 * equipment areas, each with an item row and an upgrade row, an Inventory list along the bottom or
 * right edge, and a unit bar at the top; when editing is off it also shows a 4 by 3 shop grid
 * whose last cell holds a buy-back item. navigate moves an area/slot cursor, computeCursor turns
 * that cursor into a pixel target, and update eases toward it each frame while also scrolling the
 * inventory. select acts on the cursor cell. Pressing a new cell calls setFocus, which marks the
 * valid drop targets in slotFlags and listFlags. Pressing a flagged cell or the focused cell again
 * moves items, or opens a dialog on HG.queue that registers event codes with this screen. confirm,
 * unequip, sellStack and buy are public entry points that work on the targetArea, targetIndex and
 * held values that select leaves behind.
 */
package game;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public final class ShopScreen 
{
  /**
   * Inventory list shown in the strip. Its item positions index listFlags, and its selectedIndex
   * is what select uses for area 5.
   */
  private Inventory grid;
  private Formation formation;
  /**
   * Pixel position the cursor should reach, written by computeCursor; curX and curY below move
   * toward it a fraction at a time in update.
   */
  private int targetX;
  private int targetY;
  private int curX;
  private int curY;
  /**
   * Cursor cell saved before moving to the unit bar or into the list. Moving down from area 6 or
   * calling restoreCursor puts the cursor back here.
   */
  private int prevArea;
  private int prevSlot;
  /**
   * Cursor area code: 0 to 4 are equipment areas, 5 the inventory list, 6 the unit bar and 7 the
   * shop grid.
   */
  public int area;
  /**
   * Row within an equipment area (0 item, 1 upgrade) or the cell index within the shop grid.
   */
  private int slot;
  /**
   * Focused cell chosen by setFocus; phase 6 with subIndex 0 is the unfocused state that reset
   * restores.
   */
  private int phase;
  private int subIndex;
  /**
   * Item belonging to the focused cell: the inventory item, the equipped item or upgrade, or the
   * shop stock or buy-back item; null when the cell is empty.
   */
  public Item held;
  private SlotGroup shop;
  /**
   * Cell captured by the last select call. It can differ from the cursor by the time confirm or
   * unequip runs, because those act on this pair.
   */
  private int targetArea;
  private int targetIndex;
  private boolean canEdit;
  private boolean showGrid;
  /**
   * Shop grid size in cells. lastSlot is the index of the final cell, 11 for 4 by 3, which is
   * reserved for the buy-back item.
   */
  private int gridCols;
  private int gridRows;
  private int lastSlot;
  /**
   * Top-left corner of the shop grid, chosen so the grid is centred on centerX and centerY.
   */
  private int gridX;
  private int gridY;
  private int centerX;
  private int centerY;
  /**
   * Vertical position of the scrolling strip, kept in thousandths of a pixel; paint divides it by
   * 1000.
   */
  private int shake;
  /**
   * 0 puts the inventory strip along the bottom edge, 1 puts it down the right edge; chosen once
   * in the constructor.
   */
  public int layout;
  /**
   * Pixel offset pairs from the panel centre for areas 0 to 4. For example, area 2 reads entries 4
   * and 5, giving (60, -48).
   */
  private static int[] slotOffsets = { -60, -48, -60, 48, 60, -48, 0, 0, 60, 48 };
  /**
   * Six connector lines, four values each (x1, y1, x2, y2), given relative to the panel centre.
   */
  private static int[] lineCoords = { -41, -80, -2, -80, 60, -9, 60, 2, 26, 2, 60, 2, -60, 10, -60, 2, -60, 2, -26, 2, 22, 70, 42, 70 };
  /**
   * Maps an equipment area to its upgrade index. Areas 1 and 2 both map to 2, so they share one
   * upgrade.
   */
  private static int[] slotIndexMap = { 0, 2, 2, 1, 3 };
  // bit 1: valid drop target, bit 2: current selection
  private int[][] slotFlags;
  /**
   * One flag word per inventory item, using the same bits as slotFlags. It is sized from
   * grid.items, so it is reallocated whenever the item count may have changed.
   */
  private int[] listFlags;

  public ShopScreen( Inventory grid, Formation formation, boolean canEdit )
  {
    this.grid = grid;
    this.formation = formation;
    this.canEdit = canEdit;

    // Height left below the top bar, used to decide whether the panel and a 40 px strip fit
    // stacked vertically.
    int gap = Gfx.screenHeight - HG.topBarHeight;

    if( !canEdit )
      showGrid = true;

    area = 5;
    // Falls back to 188 px when frame 272 is unavailable, otherwise uses the panel image's real
    // height.
    int panelHeight = 188;
    if( Gfx.hasFrame( 272 ) )
      panelHeight = Gfx.imageHeight( 272 );

    // A stacked layout needs the panel plus the 40 px strip plus 8 px of margin. For example, with
    // a 320 px screen and a 20 px top bar the gap is 300, which exceeds 188 + 48, so layout 0 is
    // used.
    if( gap > panelHeight + 40 + 8 )
    {
      layout = 0;
      grid.setBounds( 0, Gfx.screenHeight - 40, Gfx.screenWidth - Gfx.spriteWidth( 2 ), 40 );
      centerX = Gfx.screenWidth / 2;
      // Centres the panel between the top bar and the bottom strip. With the numbers above,
      // centerY = (320 - 20 - 40) / 2 + 20 = 150.
      centerY = ( Gfx.screenHeight - HG.topBarHeight - 40 ) / 2 + HG.topBarHeight;
    }
    else
    {
      layout = 1;
      // The right-hand strip is 40 px wide and stops short of the bottom by the width of sprite 2,
      // as the bottom strip does on the right in layout 0.
      grid.setBounds( Gfx.screenWidth - 40, HG.topBarHeight, 40, Gfx.screenHeight - HG.topBarHeight - Gfx.spriteWidth( 2 ) );
      centerX = ( Gfx.screenWidth - 40 ) / 2;
      centerY = ( Gfx.screenHeight - HG.topBarHeight ) / 2 + HG.topBarHeight;
    }

    // Starts unfocused, with the cursor in the inventory list (area 5 set above).
    phase = 6;
    subIndex = 0;

    slotFlags = new int[5][2];
    // Sized to the current inventory so that indices from grid.items can be flagged without a
    // bounds error.
    listFlags = new int[grid.items.size()];

    computeCursor();

    // Snaps the drawn cursor to its first target so that it does not glide in from (0, 0).
    curX = targetX;
    curY = targetY;

    if( showGrid )
    {
      gridCols = 4;
      gridRows = 3;
      // The last cell (index 11) is kept for the buy-back item rather than shop stock.
      lastSlot = gridCols * gridRows - 1;
      // Moving down from the unit bar before any other move lands on shop cell 10.
      prevArea = 7;
      prevSlot = 10;
      gridX = centerX - gridCols * 40 / 2;
      gridY = centerY - gridRows * 40 / 2;
    }

    if( canEdit )
    {
      // When editing, the saved cell is area 3, row 1 instead; this assignment runs after the grid
      // block.
      prevArea = 3;
      prevSlot = 1;

      // Sets score flag 115 only once, and only when the primary queue holds more than one item.
      if( canEdit && !HG.scoreBoard.hasFlag( 115 ) && formation.primaryQueue.items.size() > 1 )
        HG.scoreBoard.setFlag( 115 );
    }
  }

  public final void openShop( int groupId )
  {
    // Scans every group and keeps the last one whose id matches. If none matches, shop keeps its
    // previous value before rebuild is called.
    for( int idx = 0; idx < HG.shops.groups.size(); idx++ )
    {
      SlotGroup group;
      if( ( group = (SlotGroup)HG.shops.groups.elementAt( idx ) ).groupId == groupId )
        shop = group;
    }
    shop.rebuild();
  }

  public final void unequip()
  {
    // Only acts when an equipped item row was focused; inventory focus and upgrade rows are
    // ignored.
    if( phase == 5 || subIndex != 0 )
      return;

    // When the first weapon area is locked by activeSlots[6], its upgrade is cleared first via
    // storeGear(null).
    if( phase == 1 && formation.slots[formation.selectedIndex].activeSlots[6] )
      storeGear( null, targetArea );

    Item item;
    if( ( item = itemAt( targetArea ) ) != null )
    {
      // The removed item goes back into the inventory before its slot is cleared, and reset then
      // resizes listFlags to the new count.
      grid.addItem( item );
      grid.layout();
      storeItem( null, targetArea );
      reset();
    }
  }

  public final void confirm()
  {
    boolean canDo;
    Item item1;
    Item item2;

    // Confirming the focused cell itself is the upgrade purchase. The cost is the entry of
    // levelCosts at the current level of the matching upgrade index, and it is paid from the
    // unit's experience. For example, at level 1 with costs {10, 30, 40}, 30 is spent and the
    // level becomes 2.
    if( phase == targetArea && subIndex == targetIndex )
    {
      if( held instanceof Upgrade )
      {
        Upgrade upgrade = (Upgrade)held;
        int slotIdx = slotIndexMap[phase];
        int cost = upgrade.levelCosts[formation.slots[formation.selectedIndex].levelCaps[slotIdx]];
        formation.slots[formation.selectedIndex].experience -= cost;
        formation.slots[formation.selectedIndex].levelCaps[slotIdx]++;
        formation.slots[formation.selectedIndex].recalcStats();
        Gfx.playSound( 23 );
      }
    }
    else
    {
      // Any other target must carry bit 1, which setFocus set for valid drop targets of the
      // focused item.
      if( isFlagged( targetArea, targetIndex ) )
      {
        if( targetArea == 5 )
        {
          if( !( item1 = (Item)grid.items.elementAt( targetIndex ) ).isSkill )
          {
            // An item dropped onto the first weapon area is refused with message 498 while
            // activeSlots[6] is set.
            if( phase == 1 && formation.slots[formation.selectedIndex].activeSlots[6] )
            {
              HG.queue.openSlot( 1 );
              HG.queue.addTextDefault( Gfx.getString( 498 ), 2 );
              HG.queue.addEvent( this, 0 );
              HG.queue.shiftSlots();
            }
            else if( held != null )
            {
              // Swaps the items: one unit of the list item is split off and stored in the focused
              // area, and the previously equipped item returns to the inventory.
              item2 = item1.copy();
              grid.remove( item1, 1 );
              item2.amount = 1;
              storeItem( item2, phase );
              grid.addItem( held );
              grid.layout();
              reset();
            }
          }

          if( item1.isSkill )
          {
            canDo = true;
            // A skill with durability 23 needs area 1 to hold a Unit that passes isPlainWeapon and
            // does not have durability 10; otherwise message 499 is shown.
            if( item1.durability == 23 )
            {
              Item equipped;
              if( ( equipped = itemAt( 1 ) ) instanceof Unit )
              {
                Unit unit = (Unit)equipped;
                if( !unit.isPlainWeapon() || unit.durability == 10 )
                  canDo = false;
              }
              else
                canDo = false;
            }

            if( canDo )
            {
              item2 = item1.copy();
              // returnItem may first move the second weapon back to the primary queue, then the
              // upgrade is stored and its learnPrice is taken in coins.
              returnItem( item2 );
              storeGear( item2, phase );
              Upgrade upgrade = (Upgrade)item2;
              formation.primaryQueue.useAll( new Coin( upgrade.learnPrice ) );
            }
            else
            {
              HG.queue.openSlot( 1 );
              HG.queue.addTextDefault( Gfx.getString( 499 ), 2 );
              HG.queue.addEvent( this, 0 );
              HG.queue.shiftSlots();
            }
            reset();
          }

        }
        else
        {
          // The target is an equipment area, so the focused item is the list item being dragged
          // in, and targetIndex picks the item row (0) or the upgrade row (1).
          if( targetIndex == 0 )
          {
            item1 = itemAt( targetArea );
            if( targetArea == 1 && formation.slots[formation.selectedIndex].activeSlots[6] )
            {
              HG.queue.openSlot( 1 );
              HG.queue.addTextDefault( Gfx.getString( 498 ), 2 );
              HG.queue.addEvent( this, 0 );
              HG.queue.shiftSlots();
            }
            else if( item1 != null )
            {
              // One unit of the held list item replaces the equipped item, and the replaced item
              // is added back to the inventory.
              item2 = this.held.copy();
              grid.remove( this.held, 1 );
              item2.amount = 1;
              storeItem( item2, targetArea );
              grid.addItem( item1 );
              grid.layout();
              reset();
            }
          }

          if( targetIndex == 1 )
          {
            canDo = true;
            if( this.held.durability == 23 )
            {
              Item equipped;
              if( ( equipped = itemAt( 1 ) ) instanceof Unit )
              {
                Unit unit = (Unit)equipped;
                if( !unit.isPlainWeapon() || unit.durability == 10 )
                  canDo = false;
              }
              else
                canDo = false;
            }

            if( canDo )
            {
              item2 = this.held.copy();
              returnItem( item2 );
              storeGear( item2, targetArea );
              Upgrade upgrade = (Upgrade)item2;
              formation.primaryQueue.useAll( new Coin( upgrade.learnPrice ) );
            }
            else
            {
              HG.queue.openSlot( 1 );
              HG.queue.addTextDefault( Gfx.getString( 499 ), 2 );
              HG.queue.addEvent( this, 0 );
              HG.queue.shiftSlots();
            }
            reset();
          }
        }
      }
      Gfx.playSound( 22 );
    }
  }

  public final void sellStack( int amount )
  {
    // Sale price is half the buy rate: tier * 50 * amount / 10000, with integer division. For
    // example, tier 400 and amount 3 give 6, and any result below 1 truncates to 0.
    int price = held.tier * 50 * amount / 10000;
    Item stack;
    ( stack = held.copy() ).amount = amount;
    // The sold stack becomes the buy-back item, replacing any earlier one, and rebuild refreshes
    // the shop.
    shop.buyBack = stack;
    grid.useAll( stack );
    grid.addItem( new Coin( price ) );
    grid.layout();
    shop.rebuild();
    Gfx.playSound( 24 );
    reset();
  }

  public final void buy( boolean buyBack )
  {
    Item stack;
    int price;
    // The buy-back item costs the same as it sold for; new stock costs double. For example, tier
    // 400, amount 1 gives 2 for buy-back and 4 for new stock.
    if( buyBack )
      price = held.tier * 50 * held.amount / 10000;
    else
      price = held.tier * 100 * held.amount / 10000;

    stack = held.copy();

    grid.addItem( stack );
    // Coins are taken from grid, while select compares the price with formation.primaryQueue.gold.
    grid.useAll( new Coin( price ) );
    grid.layout();

    // Buying a stock cell sets bit 2 on its entry in shop.slotIndices; buying from the last cell
    // empties the buy-back instead.
    if( subIndex != lastSlot )
    {
      int intValue = ( (Integer)shop.slotIndices.elementAt( subIndex ) ).intValue();
      shop.setBit( intValue, 2 );
    }
    else
      shop.buyBack = null;

    shop.rebuild();
    Gfx.playSound( 24 );
    reset();
  }

  public final void select()
  {
    Item item1;
    Item item2;

    // Captures the cursor cell. For the list and the unit bar, the index comes from the inventory
    // selection and the selected unit rather than the cursor row.
    targetArea = area;
    targetIndex = slot;

    if( targetArea == 5 )
      targetIndex = grid.selectedIndex;
    // Returns with no sound when the list is empty, since there is no item to index.
    if( targetArea == 5 && grid.items.size() == 0 )
      return;
    if( targetArea == 6 )
      targetIndex = formation.selectedIndex;

    // A second press on the focused cell opens an information or action dialog instead of moving
    // anything.
    if( phase == targetArea && subIndex == targetIndex )
    {
      if( phase == 6 )
      {
        HG.queue.openSlot( 1 );
        HG.queue.addTextDefault( Gfx.getString( formation.slots[subIndex].nameId ), 7 );
        // Message 466 is shown with the selected unit's experience, while the name comes from the
        // unit at subIndex.
        HG.queue.addTextDefault( Gfx.getString( 466 ) + ": " + formation.slots[formation.selectedIndex].experience, 5 );
        HG.queue.addEvent( this, 0 );
        HG.queue.shiftSlots();
      }
      else if( held != null )
      {
        if( canEdit )
        {
          HG.queue.openSlot( 1 );
          drawStats( this.held, null );

          // Upgrades in an equipment area below level 3 show the next level's cost. Event codes 1
          // and 2 are offered only when the experience covers that cost; otherwise only code 0 is
          // offered.
          if( held instanceof Upgrade && phase != 5 )
          {
            Upgrade upgrade = (Upgrade)this.held;
            if( formation.slots[formation.selectedIndex].levelCaps[upgrade.skillGroup] < 3 )
            {
              int price = upgrade.levelCosts[formation.slots[formation.selectedIndex].levelCaps[upgrade.skillGroup]];
              int gold = formation.slots[formation.selectedIndex].experience;
              if( formation.slots[formation.selectedIndex].levelCaps[upgrade.skillGroup] < 3 )
                HG.queue.addTextDefault( Gfx.getString( 496 ) + ": " + price, 5 );
              else
                HG.queue.addTextDefault( Gfx.getString( 495 ), 5 );
              HG.queue.addTextDefault( Gfx.getString( 466 ) + ": " + gold, 5 );
              if( gold >= price && formation.slots[formation.selectedIndex].levelCaps[upgrade.skillGroup] < 3 )
              {
                HG.queue.addBreak();
                HG.queue.addTextDefault( Gfx.getString( 497 ), 5 );
                HG.queue.addEvent( this, 1 );
                HG.queue.addEvent( this, 2 );
              }
              else
                HG.queue.addEvent( this, 0 );
            }
            else
            {
              HG.queue.addEvent( this, 0 );
            }
          }
          else
          {
            HG.queue.addEvent( this, 0 );
            // Equipped non-upgrade items also get code 3, or code 4 when the first weapon area is
            // locked, and only while grid.autoRemove is set.
            if( phase != 5 && grid.autoRemove )
            {
              if( phase == 1 && formation.slots[formation.selectedIndex].activeSlots[6] )
                HG.queue.addEvent( this, 4 );
              else
                HG.queue.addEvent( this, 3 );
            }
          }
          HG.queue.shiftSlots();
        }

        if( showGrid )
        {
          HG.queue.openSlot( 1 );
          drawStats( this.held, null );
          if( phase == 5 )
          {
            // Food, Coin and zero-tier items cannot be sold, so message 475 is shown with event
            // code 0 only.
            if( !( held instanceof Food ) && !( held instanceof Coin ) && held.tier != 0 )
            {
              int price = this.held.tier * 50 * this.held.amount / 10000;
              HG.queue.addBreak();
              if( held.amount == 1 )
              {
                HG.queue.addTextDefault( Gfx.getString( 477 ) + ": " + price, 7 );
                HG.queue.addBreak();
                HG.queue.addTextDefault( Gfx.getString( 481 ), 5 );
                DialogStack stack = HG.queue;
                DialogStack stack1 = stack;
                // A single item adds a DialogAction straight into the current dialog slot, resizes
                // the slot and sets HG.awaitingChoice.
                DialogAction action = new DialogAction( this, stack1.slots[stack1.current], 5, 1, 1, 0 );
                stack1.slots[stack1.current].children.addElement( action );
                stack1.updateSlotHeight();
                HG.awaitingChoice = true;
                HG.queue.addEvent( this, 2 );
              }
              else
              {
                int step = 1;
                int bonusPrice;
                // The per-unit price is shown only when it is not 0 after truncation. For example,
                // tier 150 gives 150 * 50 / 10000 = 0, so the line is skipped.
                if( ( bonusPrice = this.held.tier * 50 / 10000 ) > 0 )
                  HG.queue.addTextDefault( Gfx.getString( 479 ) + ": " + bonusPrice, 7 );
                HG.queue.addTextDefault( Gfx.getString( 478 ) + ": " + price, 7 );
                HG.queue.addBreak();
                // The amount step grows with the stack: 1 below 20, 5 from 20, 10 from 50 and 50
                // from 200. The step and the full amount are passed to addEventAt.
                if( this.held.amount >= 20 && this.held.amount < 50 )
                  step = 5;
                if( this.held.amount >= 50 && this.held.amount < 200 )
                  step = 10;
                if( this.held.amount >= 200 )
                  step = 50;
                HG.queue.addTextDefault( Gfx.getString( 473 ), 5 );
                HG.queue.addEventAt( this, step );
                HG.queue.addEventAt( this, this.held.amount );
                HG.queue.addEvent( this, 2 );
              }
            }
            else
            {
              HG.queue.addBreak();
              HG.queue.addTextDefault( Gfx.getString( 475 ), 7 );
              HG.queue.addEvent( this, 0 );
            }
          }

          if( phase == 7 )
          {
            HG.queue.addBreak();
            // The buy-back cell is priced at the sale rate, other cells at the full rate. Only an
            // affordable price against the primary queue's gold adds event 7 or 6, respectively.
            if( subIndex == lastSlot )
            {
              int price = this.held.tier * 50 * this.held.amount / 10000;
              HG.queue.addTextDefault( Gfx.getString( 476 ) + ": " + price, 7 );
              HG.queue.addTextDefault( Gfx.getString( 465 ) + ": " + grid.gold, 7 );
              HG.queue.addBreak();
              if( price <= formation.primaryQueue.gold )
              {
                HG.queue.addTextDefault( Gfx.getString( 480 ), 5 );
                HG.queue.addEvent( this, 7 );
              }
              else
                HG.queue.addTextDefault( Gfx.getString( 471 ), 7 );
            }
            else
            {
              int price = this.held.tier * 100 * this.held.amount / 10000;
              HG.queue.addTextDefault( Gfx.getString( 476 ) + ": " + price, 7 );
              HG.queue.addTextDefault( Gfx.getString( 465 ) + ": " + grid.gold, 7 );
              HG.queue.addBreak();
              if( price <= formation.primaryQueue.gold )
              {
                HG.queue.addTextDefault( Gfx.getString( 472 ), 5 );
                HG.queue.addEvent( this, 6 );
              }
              else
                HG.queue.addTextDefault( Gfx.getString( 471 ), 7 );
            }

            HG.queue.addEvent( this, 2 );
          }
          HG.queue.shiftSlots();
        }

      }
      else if( phase < 5 )
      {
        // With nothing in the focused area, a help text is chosen from the area and row. Areas 1
        // and 2 share text 538 for the upgrade row.
        int text = -1;
        if( phase == 0 && subIndex == 0 )
          text = 540;
        if( phase == 0 && subIndex == 1 )
          text = 541;
        if( phase == 3 && subIndex == 0 )
          text = 535;
        if( phase == 3 && subIndex == 1 )
          text = 536;
        if( phase == 1 && subIndex == 0 )
          text = 539;
        if( ( phase == 1 || phase == 2 ) && subIndex == 1 )
          text = 538;
        if( phase == 2 && subIndex == 0 )
          text = 537;
        if( phase == 4 && subIndex == 0 )
          text = 542;
        if( phase == 4 && subIndex == 1 )
          text = 543;

        if( text >= 0 )
        {
          HG.queue.openSlot( 1 );
          HG.queue.addTextDefault( Gfx.getString( text ), 5 );
          HG.queue.addEvent( this, 0 );
          HG.queue.shiftSlots();
        }
      }
    }
    else if( isFlagged( targetArea, targetIndex ) || targetArea == 7 && targetIndex < shop.stock.items.size() )
    {
      if( targetArea == 5 )
      {
        if( !( item1 = (Item)grid.items.elementAt( targetIndex ) ).isSkill )
        {
          // An empty focused area is filled directly with one unit of the list item; an occupied
          // one opens a comparison of equipped against candidate.
          if( held == null )
          {
            item2 = item1.copy();
            grid.useOne( item1 );
            grid.layout();
            item2.amount = 1;
            storeItem( item2, phase );
            reset();
          }
          else
          {
            showCompare( held, item1 );
          }
        }

        // Skills are not stored as items but offered through showUpgrade.
        if( item1.isSkill )
          showUpgrade( (Upgrade)item1 );
      }
      else if( targetArea == 7 )
      {
        held = (Item)shop.stock.items.elementAt( targetIndex );
        setFocus( targetArea, targetIndex );
      }
      else
      {
        if( targetIndex == 0 )
        {
          // Dropping the held list item into an empty item row equips one unit immediately.
          if( ( item1 = itemAt( targetArea ) ) == null )
          {
            item2 = held.copy();
            grid.useOne( held );
            grid.layout();
            item2.amount = 1;
            storeItem( item2, targetArea );
            reset();
          }
          else
          {
            showCompare( item1, held );
          }
        }

        if( targetIndex == 1 )
          showUpgrade( (Upgrade)held );
      }
    }
    else
    {
      // An unflagged cell simply becomes the new focus.
      setFocus( targetArea, targetIndex );
    }

    Gfx.playSound( 22 );
  }

  public final void reset()
  {
    slotFlags = new int[5][2];
    // Reallocating instead of clearing keeps listFlags sized to the inventory after items were
    // added or removed.
    listFlags = new int[grid.items.size()];
    phase = 6;
    subIndex = 0;
    held = null;
  }

  private void setFocus( int nextPhase, int nextSub )
  {
    // The item row of area 2 cannot be focused unless activeSlots[4] is set; in that case the call
    // changes nothing.
    if( nextPhase != 2 || formation.slots[formation.selectedIndex].activeSlots[4] || nextSub == 1 )
    {
      slotFlags = new int[5][2];
      listFlags = new int[grid.items.size()];

      phase = nextPhase;
      subIndex = nextSub;

      if( nextPhase == 5 )
      {
        held = (Item)grid.items.elementAt( nextSub );

        if( held instanceof Equipment )
        {
          // For Equipment, the durability value picks its single valid area: 0 for area 0, 1 for
          // area 3, 2 for area 4.
          switch( held.durability )
          {
            case 0:
              markFlag( 0, 0, 1 );
              break;

            case 1:
              markFlag( 3, 0, 1 );
              break;

            case 2:
              markFlag( 4, 0, 1 );
          }
        }

        // Materials and Units can go in area 1, and also in area 2 when that area is enabled.
        if( held instanceof Material || held instanceof Unit )
        {
          markFlag( 1, 0, 1 );
          if( formation.slots[formation.selectedIndex].activeSlots[4] )
            markFlag( 2, 0, 1 );
        }

        if( held instanceof Upgrade )
        {
          // An upgrade's skillGroup picks the matching upgrade rows. Group 2 flags both areas 1
          // and 2, which share one upgrade index.
          switch( ( (Upgrade)held ).skillGroup )
          {
            case 0:
              markFlag( 0, 1, 1 );
              break;

            case 1:
              markFlag( 3, 1, 1 );
              break;

            case 2:
              markFlag( 2, 1, 1 );
              markFlag( 1, 1, 1 );
              break;

            case 3:
              markFlag( 4, 1, 1 );
          }
        }
      }
      else if( nextPhase != 6 )
      {
        if( nextPhase == 7 )
        {
          held = null;
          // Cell lastSlot shows the buy-back item; any other cell beyond the stock leaves held
          // null.
          if( subIndex == lastSlot )
            held = shop.buyBack;
          if( subIndex < shop.stock.items.size() )
            held = (Item)shop.stock.items.elementAt( subIndex );
        }
        else
        {
          int idx;
          if( nextSub == 0 )
          {
            // Focusing an item row marks every inventory item that could replace it, using the
            // same type rules as the list-focus case above.
            held = itemAt( nextPhase );
            for( idx = 0; idx < listFlags.length; idx++ )
            {
              Item item = (Item)grid.items.elementAt( idx );
              boolean flag = false;
              if( nextPhase == 3 && item instanceof Equipment && item.durability == 1 )
                flag = true;
              if( nextPhase == 0 && item instanceof Equipment && item.durability == 0 )
                flag = true;
              if( nextPhase == 4 && item instanceof Equipment && item.durability == 2 )
                flag = true;
              if( nextPhase == 1 && ( item instanceof Material || item instanceof Unit ) )
                flag = true;
              if( formation.slots[formation.selectedIndex].activeSlots[4] && nextPhase == 2 && ( item instanceof Material || item instanceof Unit ) )
                flag = true;
              if( flag )
                markFlag( 5, idx, 1 );
            }
          }

          if( nextSub == 1 )
          {
            // phase already equals nextPhase here, so this reads the upgrade index of the area
            // being focused.
            idx = slotIndexMap[this.phase];
            held = formation.slots[formation.selectedIndex].upgrades[idx];
            for( int idx1 = 0; idx1 < listFlags.length; idx1++ )
            {
              Item item;
              if( ( item = (Item)grid.items.elementAt( idx1 ) ) instanceof Upgrade )
              {
                Upgrade upgrade = (Upgrade)item;
                boolean flag = false;
                if( nextPhase == 3 && upgrade.skillGroup == 1 )
                  flag = true;
                if( nextPhase == 0 && upgrade.skillGroup == 0 )
                  flag = true;
                if( nextPhase == 4 && upgrade.skillGroup == 3 )
                  flag = true;
                if( ( nextPhase == 1 || nextPhase == 2 ) && upgrade.skillGroup == 2 )
                  flag = true;
                if( flag )
                  markFlag( 5, idx1, 1 );
              }
            }
          }
        }
      }

      // Bit 2 marks the focus itself; paint draws it with its own frame.
      markFlag( phase, subIndex, 2 );
    }
  }

  /**
   * Maps an area code to the selected unit's storage; areas 1 and 2 are the two weapon entries,
   * and any other code returns null.
   */
  private Item itemAt( int index )
  {
    Item item = null;
    switch( index )
    {
      case 0:
        item = formation.slots[formation.selectedIndex].equipment[0];
        break;

      case 1:
        item = formation.slots[formation.selectedIndex].weapons[0];
        break;

      case 2:
        item = formation.slots[formation.selectedIndex].weapons[1];
        break;

      case 3:
        item = formation.slots[formation.selectedIndex].equipment[1];
        break;

      case 4:
        item = formation.slots[formation.selectedIndex].equipment[2];
    }

    return item;
  }

  /**
   * Passing null clears the area. Areas 0, 3 and 4 cast to Equipment, so only Equipment or null
   * may be stored there.
   */
  private void storeItem( Item item, int slotId )
  {
    switch( slotId )
    {
      case 0:
        formation.slots[formation.selectedIndex].equipment[0] = (Equipment)item;
        break;

      case 1:
        formation.slots[formation.selectedIndex].weapons[0] = item;
        // Changing a weapon clears the unit's pending target.
        formation.slots[formation.selectedIndex].pendingTarget = null;
        break;

      case 2:
        formation.slots[formation.selectedIndex].weapons[1] = item;
        formation.slots[formation.selectedIndex].pendingTarget = null;
        break;

      case 3:
        formation.slots[formation.selectedIndex].equipment[1] = (Equipment)item;
        break;

      case 4:
        formation.slots[formation.selectedIndex].equipment[2] = (Equipment)item;
    }

    // Stats are recalculated after every change, and setAction(4) runs only when something was
    // equipped.
    formation.slots[formation.selectedIndex].recalcStats();

    if( item != null )
      formation.slots[formation.selectedIndex].setAction( 4, null, false );
  }

  private void storeGear( Item item, int slotId )
  {
    Upgrade upgrade = (Upgrade)item;
    // Because areas 1 and 2 share upgrade index 2, storing through either area replaces the same
    // upgrade.
    formation.slots[formation.selectedIndex].upgrades[slotIndexMap[slotId]] = upgrade;
    formation.slots[formation.selectedIndex].recalcStats();
    if( upgrade != null )
    {
      formation.slots[formation.selectedIndex].setAction( 4, null, false );
      upgrade.applyUnlock( formation.slots[formation.selectedIndex] );
      HG.scoreBoard.addId( 106 );
    }
  }

  private void returnItem( Item item )
  {
    Upgrade upgrade;
    // Upgrades with durability 1 or 2 displace the second weapon: a copy goes to
    // HG.board.primaryQueue and the entry is cleared.
    if( ( ( upgrade = (Upgrade)item ).durability == 1 || upgrade.durability == 2 ) && formation.slots[formation.selectedIndex].weapons[1] != null )
    {
      Item item2 = formation.slots[formation.selectedIndex].weapons[1].copy();
      HG.board.primaryQueue.addItem( item2 );
      formation.slots[formation.selectedIndex].weapons[1] = null;
    }
  }

  /**
   * Bits are ORed in, so focus (2) and valid target (1) can both be set on one cell. The unit bar
   * and shop grid have no storage, so their flags are dropped.
   */
  private void markFlag( int areaId, int index, int flag )
  {
    if( areaId == 5 )
      listFlags[index] |= flag;
    else if( areaId == 6 )
      ;
    else if( areaId == 7 )
      ;
    else
      slotFlags[areaId][index] |= flag;
  }

  /**
   * Tests only bit 1. Areas 6 and 7 always report false.
   */
  private boolean isFlagged( int areaId, int index )
  {
    boolean flagged = false;
    if( areaId == 5 )
    {
      if( ( listFlags[index] & 1 ) > 0 )
        flagged = true;
    }
    else if( areaId == 6 || areaId == 7 )
      ;
    else if( ( slotFlags[areaId][index] & 1 ) > 0 )
      flagged = true;

    return flagged;
  }

  /**
   * The stats of second are listed with deltas against first. Callers pass the equipped item
   * first, so a positive delta means the candidate is higher.
   */
  private void showCompare( Item first, Item second )
  {
    HG.queue.openSlot( 1 );
    drawStats( second, first );
    HG.queue.addBreak();
    HG.queue.addTextDefault( Gfx.getString( 482 ), 7 );
    HG.queue.addEvent( this, 1 );
    HG.queue.addEvent( this, 2 );
    HG.queue.shiftSlots();
  }

  private void showUpgrade( Upgrade upgrade )
  {
    HG.queue.openSlot( 1 );
    drawStats( upgrade, null );
    HG.queue.addTextDefault( Gfx.getString( 488 ) + ": " + upgrade.learnPrice, 5 );
    HG.queue.addTextDefault( Gfx.getString( 465 ) + ": " + formation.primaryQueue.gold, 5 );
    // When the learnPrice exceeds the primary queue's gold, message 486 and code 0 replace the
    // codes 1 and 2 offered otherwise.
    if( upgrade.learnPrice > formation.primaryQueue.gold )
    {
      HG.queue.addBreak();
      HG.queue.addTextDefault( Gfx.getString( 486 ), 5 );
      HG.queue.addEvent( this, 0 );
    }
    else
    {
      HG.queue.addTextDefault( Gfx.getString( 489 ), 5 );
      HG.queue.addEvent( this, 1 );
      HG.queue.addEvent( this, 2 );
    }
    HG.queue.shiftSlots();
  }

  public final void showDiscard()
  {
    HG.queue.openSlot( 1 );
    HG.queue.addBreak();
    HG.queue.addTextDefault( Gfx.getString( 500 ), 7 );
    HG.queue.addEvent( this, 3 );
    HG.queue.addEvent( this, 2 );
    HG.queue.shiftSlots();
  }

  private static void drawStats( Item item, Item other )
  {
    HG.queue.addTextDefault( Gfx.getString( item.nameText ), 7 );
    // Food ids 2014 and 2015 add IconGrid 0 or 1 to the current dialog's viewport. The viewport's
    // column and scroll height advance by the grid's height before adjust is called.
    if( item instanceof Food && ( item.id == 2014 || item.id == 2015 ) )
    {
      DialogStack stack = HG.queue;
      int index = item.id - 2014;
      DialogStack stack1 = stack;
      int[] ints = DialogStack.copyArray( DialogStack.styles[7] );
      Viewport viewport = stack1.slots[stack1.current].content;
      int[] ints1 = ints;
      int index1 = index;
      Viewport viewport1 = viewport;
      IconGrid iconGrid;
      int gridHeight = ( iconGrid = new IconGrid( index1, viewport1.areaX - Gfx.spriteWidth( viewport1.speed ) ) ).height;
      ints1[1] = viewport1.columns;
      ints1[2] = gridHeight;
      viewport1.items.addElement( iconGrid );
      viewport1.formats.addElement( ints1 );
      viewport1.columns = viewport1.areaX;
      viewport1.maxScroll += gridHeight;
      stack1.slots[stack1.current].adjust( 2000 );
    }

    HG.queue.addTextDefault( Gfx.getString( item.descText ), 5 );
    if( item instanceof Unit )
    {
      Unit unit = (Unit)item;
      int dmgDelta = 0;
      // Averages truncate, so damage 3 to 6 shows as 4.
      int avgDamage = ( unit.minDamage + unit.maxDamage ) / 2;
      // Units with durability 50 show a single percentage line from the average damage, and its
      // delta stays 0 in every case.
      if( unit.durability != 50 )
      {
        int effDelta = 0;
        int atkDelta = 0;
        int defSpdDelta = 0;
        int eff = unit.efficiency();
        int atk = unit.reach;
        int defSpd = ( unit.minHit + unit.maxHit ) / 2;
        // Deltas are computed only against another Unit that is not of durability 50; otherwise
        // each line shows no suffix.
        if( other instanceof Unit && other.durability != 50 )
        {
          Unit other1 = (Unit)other;
          dmgDelta = avgDamage - ( other1.minDamage + other1.maxDamage ) / 2;
          effDelta = eff - other1.efficiency();
          atkDelta = atk - other1.reach;
          defSpdDelta = defSpd - ( other1.minHit + other1.maxHit ) / 2;
        }

        HG.queue.addBreak();
        drawDelta( Gfx.getString( 274 ) + ": ", avgDamage, dmgDelta );
        drawDelta( Gfx.getString( 275 ) + ": ", eff, effDelta );
        drawDelta( Gfx.getString( 278 ) + ": ", atk, atkDelta );
        drawDelta( Gfx.getString( 277 ) + "(%): ", defSpd, defSpdDelta );
      }

      if( unit.durability == 50 )
      {
        HG.queue.addBreak();
        drawDelta( Gfx.getString( 276 ) + "(%): ", avgDamage, dmgDelta );
      }
    }

    if( item instanceof Equipment )
    {
      Equipment equipment = (Equipment)item;
      int slotADelta = 0;
      int slotBDelta = 0;
      int slotA = equipment.hpBonus;
      int slotB = equipment.mpBonus;
      // Equipment shows hpBonus and mpBonus, with deltas only against other Equipment.
      if( other instanceof Equipment )
      {
        Equipment other2 = (Equipment)other;
        slotADelta = slotA - other2.hpBonus;
        slotBDelta = slotB - other2.mpBonus;
      }

      HG.queue.addBreak();
      drawDelta( Gfx.getString( 273 ) + ": ", slotA, slotADelta );
      drawDelta( Gfx.getString( 272 ) + ": ", slotB, slotBDelta );
    }

  }

  private static void drawDelta( String label, int value, int delta )
  {
    // A zero delta adds nothing. For example, label "X: ", value 12 and delta -3 give "X: 12
    // (-3)", and delta 2 gives "X: 12 (+2)".
    String text = label + value;
    if( delta < 0 )
      text = text + " (" + delta + ")";
    if( delta > 0 )
      text = text + " (+" + delta + ")";
    HG.queue.addTextDefault( text, 5 );
  }

  public final void update()
  {
    // Two easing percentages derived from the frame time: a faster one for the cursor and a slower
    // one for list scrolling.
    int rate = HG.easeStep( ( HG.frameDelta << 1 ) / 3 );
    Inventory inv = grid;
    int rate2 = HG.easeStep( HG.frameDelta / 2 );
    // Inventory positions are in pixels with 40 px per item: visibleCount is the target,
    // scrollIndex + offset the current position, and offset the highlight's position inside the
    // view.
    if( inv.scrollIndex + inv.pageCount * 40 > inv.items.size() * 40 )
      inv.scrollIndex = inv.items.size() * 40 - inv.pageCount * 40;
    if( inv.visibleCount < 0 )
      inv.visibleCount = 0;
    // Clamps the target to the range from the first item (0) to the last item ((n - 1) * 40).
    if( inv.visibleCount > ( inv.items.size() - 1 ) * 40 )
      inv.visibleCount = ( inv.items.size() - 1 ) * 40;
    if( inv.offset + inv.scrollIndex < inv.visibleCount )
    {
      int step;
      // Moving forward covers rate2 percent of the gap, at least 1 px. offset is capped at
      // contentSize / 2 - 20, so the highlight stays centred while scrollIndex takes the excess,
      // up to the end of the content.
      if( ( step = ( inv.visibleCount - ( inv.offset + inv.scrollIndex ) ) * rate2 / 100 ) == 0 )
        step = 1;
      inv.offset += step;
      if( inv.offset > inv.contentSize / 2 - 20 )
      {
        inv.scrollIndex += inv.offset - ( inv.contentSize / 2 - 20 );
        inv.offset = inv.contentSize / 2 - 20;
      }
      if( inv.scrollIndex > inv.items.size() * 40 - inv.contentSize )
      {
        inv.offset += inv.scrollIndex - ( inv.items.size() * 40 - inv.contentSize );
        inv.scrollIndex = inv.items.size() * 40 - inv.contentSize;
      }
    }

    if( inv.offset + inv.scrollIndex > inv.visibleCount )
    {
      int step;
      // Moving back mirrors this, with a minimum step of -1. offset cannot drop below the centre
      // while scrollIndex is above 0, and once scrollIndex would go negative the rest moves the
      // highlight instead.
      if( ( step = ( inv.visibleCount - ( inv.offset + inv.scrollIndex ) ) * rate2 / 100 ) == 0 )
        step = -1;
      inv.offset += step;
      if( inv.offset < inv.contentSize / 2 - 20 )
      {
        inv.scrollIndex += inv.offset - ( inv.contentSize / 2 - 20 );
        inv.offset = inv.contentSize / 2 - 20;
      }
      if( inv.scrollIndex < 0 )
      {
        inv.offset += inv.scrollIndex;
        inv.scrollIndex = 0;
      }
    }
    // Rounds the pixel position to the nearest item. For example, 95 gives (95 + 20) / 40 = 2.
    inv.selectedIndex = ( inv.scrollIndex + inv.offset + 20 ) / 40;

    int dx = ( targetX - curX ) * rate / 100;
    // When the percentage step truncates to 0 but the gap is not 0, the cursor moves 1 px by the
    // gap's sign. For example, a gap of 2 at rate 30 gives 0, so it moves 1.
    if( targetX - curX != 0 && dx == 0 )
      dx = ( targetX - curX ) / Math.abs( targetX - curX );
    curX += dx;

    int dy = ( targetY - curY ) * rate / 100;
    if( targetY - curY != 0 && dy == 0 )
      dy = ( targetY - curY ) / Math.abs( targetY - curY );

    curY += dy;

    // Moves the strip up by 100 units, or 0.1 px, per unit of frameDelta. Once it passes half a
    // screen above the top, it restarts 1.5 screens down.
    shake -= HG.frameDelta * 200000 / 2 / 1000;

    if( shake < -Gfx.screenHeight * 1000 / 2 )
      shake = Gfx.screenHeight * 3 * 1000 / 2;

    // Clears the selected unit's levelUpReady flag every frame while this editing screen runs.
    if( formation.selectedIndex >= 0 && canEdit )
      formation.slots[formation.selectedIndex].levelUpReady = false;
  }

  private void computeCursor()
  {
    if( area >= 0 && area <= 4 )
    {
      targetX = centerX;
      targetY = centerY;
      // Row 0 sits 20 px above the area's offset and row 1 20 px below. For example, area 4, row 1
      // is (centerX + 60, centerY + 68).
      targetX += slotOffsets[area << 1];
      targetY += slotOffsets[( area << 1 ) + 1];
      if( slot == 0 )
        targetY -= 20;
      if( slot == 1 )
        targetY += 20;
    }

    if( area == 6 )
    {
      // The unit bar and list targets sit at screen edges, outside the region where paint draws
      // the cursor sprite.
      targetX = Gfx.screenWidth / 2;
      targetY = 0;
    }

    if( area == 5 )
    {
      if( layout == 0 )
      {
        targetX = Gfx.screenWidth / 2;
        targetY = Gfx.screenHeight;
      }
      if( layout == 1 )
      {
        targetX = Gfx.screenWidth;
        targetY = Gfx.screenHeight / 2;
      }

    }

    if( area == 7 )
    {
      // Targets the centre of a 40 px shop cell. For example, slot 6 is column 2, row 1, giving
      // (gridX + 100, gridY + 60).
      targetX = gridX + ( slot % gridCols * 40 + 20 );
      targetY = gridY + ( slot / gridCols * 40 + 20 );
    }
  }

  public final void navigate( int key )
  {
    // Key codes 0 to 3 move up, down, left and right. Each branch sets HG.cooldown and updates
    // area and slot, and computeCursor then refreshes the target.
    switch( key )
    {
      case 0:
        HG.cooldown = 300;
        if( area == 5 )
        {
          // In the list, the key along the strip's length scrolls by one item (40 px); the key
          // leading off the strip returns through restoreCursor.
          if( layout == 1 )
            grid.visibleCount -= 40;
          if( layout == 0 )
            restoreCursor();
        }
        else if( area == 6 )
          ;
        else
        {
          // Inside an equipment area, up first moves from the upgrade row to the item row. The
          // break only leaves the switch, so computeCursor still runs.
          if( slot == 1 && canEdit )
          {
            slot = 0;
            break;
          }
          prevSlot = slot;
          prevArea = area;
          if( canEdit )
          {
            // From an item row, the move goes to the upgrade row of the area above (0 from 1, 2
            // from 4), or to the unit bar from areas 0, 2 and 3.
            slot = 1 - slot;
            switch( area )
            {
              case 0:
              case 2:
              case 3:
                area = 6;
                break;

              case 1:
                area = 0;
                break;

              case 4:
                area = 2;
            }
          }
          if( showGrid )
            stepCursor( 0, -1 );
        }
        break;

      case 1:
        HG.cooldown = 300;
        if( area == 6 )
        {
          // Down from the unit bar returns to the cell saved when it was entered.
          area = prevArea;
          slot = prevSlot;
        }
        else if( area == 5 )
        {
          if( layout == 1 )
            grid.visibleCount += 40;
        }
        else
        {
          if( slot == 0 && canEdit )
          {
            slot = 1;
            break;
          }
          prevSlot = slot;
          prevArea = area;
          if( canEdit )
          {
            slot = 1 - slot;
            switch( area )
            {
              case 0:
                area = 1;
                break;

              case 1:
              case 3:
              case 4:
                // The lower areas lead into the bottom strip in layout 0. In layout 1, slot is
                // forced back to 1, so the cursor stays on the upgrade row.
                if( layout == 0 )
                  area = 5;
                if( layout == 1 )
                  slot = 1;
                break;

              case 2:
                area = 4;
            }
          }
          if( showGrid )
            stepCursor( 0, 1 );
        }
        break;

      case 2:
        if( area == 5 )
        {
          if( layout == 0 )
            grid.visibleCount -= 40;
          if( layout == 1 )
            restoreCursor();
          HG.cooldown = 300;
        }
        else if( area == 6 )
        {
          // Left and right on the unit bar switch units, clamped to the first and last, and drop
          // any focus since it belonged to the previous unit.
          formation.selectedIndex = Math.max( formation.selectedIndex - 1, 0 );
          formation.selectUnit( formation.selectedIndex );
          reset();
          HG.cooldown = 300;
        }
        else
        {
          HG.cooldown = 300;
          prevSlot = slot;
          prevArea = area;
          if( canEdit )
          {
            // Horizontal moves cross between columns: area 3 sits between areas 0 and 1 on the
            // left and areas 2 and 4 on the right, with the row adjusted so the cursor lands on
            // the nearest cell.
            if( area == 2 )
            {
              if( slot == 0 )
                area = 0;
              else if( slot == 1 )
              {
                area = 3;
                slot = 0;
              }
            }
            else if( area == 4 )
            {
              if( slot == 0 )
              {
                area = 3;
                slot = 1;
              }
              else if( slot == 1 )
                area = 1;
            }
            else if( area == 3 )
            {
              if( slot == 0 )
                area = 0;
              else if( slot == 1 )
                area = 1;
              slot = 1 - slot;
            }
          }
          if( showGrid )
            stepCursor( -1, 0 );
        }
        break;

      case 3:
        if( area == 5 )
        {
          if( layout == 0 )
            grid.visibleCount += 40;
          HG.cooldown = 300;
        }
        else if( area == 6 )
        {
          formation.selectedIndex = Math.min( formation.selectedIndex + 1, formation.count - 1 );
          formation.selectUnit( formation.selectedIndex );
          reset();
          HG.cooldown = 300;
        }
        else
        {
          HG.cooldown = 300;
          prevSlot = slot;
          prevArea = area;
          if( canEdit )
          {
            if( area == 0 )
            {
              if( slot == 0 )
                area = 2;
              else if( slot == 1 )
              {
                area = 3;
                slot = 0;
              }
            }
            else if( area == 1 )
            {
              if( slot == 0 )
              {
                area = 3;
                slot = 1;
              }
              else if( slot == 1 )
                area = 4;
            }
            else if( area == 3 )
            {
              if( slot == 0 )
                area = 2;
              else if( slot == 1 )
                area = 4;
              slot = 1 - slot;
            }
            else if( area == 4 || area == 2 )
            {
              // In layout 1, right from the right-hand areas enters the strip on the right edge.
              if( layout == 1 )
                area = 5;
              HG.cooldown = 300;
            }
          }
          if( !canEdit )
            stepCursor( 1, 0 );
        }
    }

    computeCursor();
  }

  private void stepCursor( int dx, int dy )
  {
    boolean ok = true;
    // Splits the cell index into column and row. For example, slot 6 with 4 columns is column 2,
    // row 1, and dx = 1 gives slot 7.
    int col0 = slot % gridCols;
    int row0 = slot / gridCols;
    int nx = col0 + dx;
    int ny;
    // Moving above the first row goes to the unit bar without changing slot; a move past the left
    // edge is dropped.
    if( ( ny = row0 + dy ) < 0 )
    {
      area = 6;
      ok = false;
    }
    if( nx < 0 )
    {
      nx = 0;
      ok = false;
    }
    // The edge that faces the inventory strip leads into it (down in layout 0, right in layout 1);
    // the other edge blocks the move.
    if( layout == 0 )
    {
      if( nx >= gridCols )
      {
        nx = gridCols - 1;
        ok = false;
      }
      if( ny >= gridRows )
      {
        area = 5;
        ok = false;
      }
    }
    if( layout == 1 )
    {
      if( nx >= gridCols )
      {
        area = 5;
        ok = false;
      }
      if( ny >= gridRows )
      {
        ny = gridRows - 1;
        ok = false;
      }
    }
    if( ok )
    {
      area = 7;
      slot = nx + ny * gridCols;
    }
  }

  private void restoreCursor()
  {
    boolean restore = true;
    // When leaving the list while holding an item in edit mode, the cursor jumps to the first
    // flagged drop target, scanning areas 0 to 4 and rows 0 to 1. Setting ar and sl to their
    // limits ends both loops.
    if( held != null && canEdit )
    {
      for( int ar = 0; ar < 5; ar++ )
        for( int sl = 0; sl < 2; sl++ )
          if( ( slotFlags[ar][sl] & 1 ) > 0 )
          {
            restore = false;
            area = ar;
            slot = sl;
            ar = 5;
            sl = 2;
          }
    }

    if( restore )
    {
      area = prevArea;
      slot = prevSlot;
    }
  }

  public final void paint( Graphics graphics )
  {
    AdScreen.beginLayout( graphics );
    // Nothing except the cursor is drawn while no unit is selected.
    if( formation.selectedIndex >= 0 )
    {
      int index = 0;
      Object placeholder = null;
      for( int col = 0; col < Gfx.screenWidth; col += Gfx.spriteWidth( 271 ) )
        Gfx.drawSprite( graphics, col, Gfx.screenHeight, 271, 0, 36 );

      // Tiles the background upward from just above the bottom band until it passes the top of the
      // screen.
      for( int row = Gfx.screenHeight - Gfx.imageHeight( 271 ) - Gfx.imageHeight( 270 ); row >= 0; row -= Gfx.imageHeight( 270 ) )
        for( int col = 0; col < Gfx.screenWidth; col += Gfx.spriteWidth( 270 ) )
          Gfx.drawSprite( graphics, col, row, 270, 0, 20 );

      if( canEdit )
        Gfx.drawSprite( graphics, centerX, centerY, 272, 0, 3 );

      // Draws the scrolling strip at the current shake height.
      for( int col = 0; col < Gfx.screenWidth; col += Gfx.spriteWidth( 276 ) )
        Gfx.drawSprite( graphics, col, shake / 1000, 276, 0, 6 );

      grid.paint( graphics, area == 5, listFlags );
      if( canEdit )
      {
        graphics.setColor( 14074458 );
        // Each line uses four consecutive entries as x1, y1, x2, y2 around the panel centre.
        for( int ln = 0; ln < lineCoords.length / 4; ln++ )
          graphics.drawLine( centerX + ( lineCoords[ln << 2] << 2 ) / 4, centerY + ( lineCoords[( ln << 2 ) + 1] << 2 ) / 4, centerX + ( lineCoords[( ln << 2 ) + 2] << 2 ) / 4, centerY + ( lineCoords[( ln << 2 ) + 3] << 2 ) / 4 );

        for( int idx = 0; idx < 5; idx++ )
        {
          // Each area's two 40 px cells are centred on its offset, row 0 above row 1. For area 3,
          // the row 0 cell spans centerY - 40 to centerY, matching computeCursor's target of
          // centerY - 20.
          int offX = -20 + slotOffsets[idx << 1];
          int offY = -20 + slotOffsets[( idx << 1 ) + 1];
          int upgradeSlot = slotIndexMap[idx];
          Upgrade upgrade = formation.slots[formation.selectedIndex].upgrades[upgradeSlot];
          Item equip = itemAt( idx );
          // Focus uses frame 1. Valid targets blink between frames 0 and 2 every 500 units of
          // totalTime. The disabled item row of area 2 uses the dim frame.
          for( int side = 0; side < 2; side++ )
            if( ( slotFlags[idx][side] & 2 ) > 0 )
              Gfx.drawSprite( graphics, centerX + offX, centerY + offY - 20 + side * 40, 275, 1, 20 );
            else if( ( slotFlags[idx][side] & 1 ) > 0 )
              Gfx.drawSprite( graphics, centerX + offX, centerY + offY - 20 + side * 40, 275, 0 + ( HG.totalTime % 1000 / 500 << 1 ), 20 );
            else if( idx == 2 && !formation.slots[formation.selectedIndex].activeSlots[4] && side != 1 )
              drawSlot( graphics, centerX + offX, centerY + offY - 20 + side * 40, false );
            else
              drawSlot( graphics, centerX + offX, centerY + offY - 20 + side * 40, true );

          Gfx.drawSprite( graphics, centerX + offX + 40 - 1, centerY + offY + 20, 277, 0, 6 );
          if( equip != null && ( idx != 2 || formation.slots[formation.selectedIndex].activeSlots[4] ) )
            equip.drawIcon( graphics, centerX + offX, centerY + offY - 20 );

          if( upgrade != null )
          {
            upgrade.drawIcon( graphics, centerX + offX, centerY + offY + 20 );
            int barX = centerX + offX - 12;
            int barY = centerY + offY + 60 - 12;
            int remaining = formation.slots[formation.selectedIndex].experience;
            // The three level pips are drawn bottom to top. Levels below the cap are lit; higher
            // levels blink if the remaining experience covers them, cumulatively. For example,
            // experience 50, cap 1 and costs {10, 30, 40} light pip 0, blink pip 1 (leaving 20)
            // and leave pip 2 dark.
            for( int level = 0; level < 3; level++ )
            {
              Gfx.drawSprite( graphics, barX + 1, barY + 1, 273, 0, 20 );
              if( formation.slots[formation.selectedIndex].levelCaps[upgradeSlot] > level )
                Gfx.drawSprite( graphics, barX + 1, barY + 1, 273, 1, 20 );
              else if( remaining >= upgrade.levelCosts[level] )
              {
                if( HG.gameTime % 1000 < 500 )
                  Gfx.drawSprite( graphics, barX + 1, barY + 1, 273, 1, 20 );
                remaining -= upgrade.levelCosts[level];
              }
              barY -= 12;
            }
          }
        }
      }

      if( showGrid )
      {
        Item equip;
        int price;
        int cellIdx = 0;
        for( int row = 0; row < gridRows; row++ )
          for( int col = 0; col < gridCols; col++ )
          {
            if( shop != null )
            {
              // Cells past the stock stay empty frames, except the last cell, which shows the
              // buy-back item when there is one.
              if( cellIdx >= shop.stock.items.size() && cellIdx != lastSlot )
              {
                Gfx.drawSprite( graphics, gridX + col * 40, gridY + row * 40, 275, 0, 20 );
              }
              else
              {
                equip = null;
                price = 0;
                if( cellIdx != lastSlot )
                {
                  equip = (Item)shop.stock.items.elementAt( cellIdx );
                  price = equip.tier * 100 * equip.amount / 10000;
                }
                if( cellIdx == lastSlot && shop.buyBack != null )
                {
                  equip = shop.buyBack;
                  price = equip.tier * 50 * equip.amount / 10000;
                }
                if( equip != null && subIndex == cellIdx && phase == 7 )
                  Gfx.drawSprite( graphics, gridX + col * 40, gridY + row * 40, 275, 1, 20 );
                else
                  Gfx.drawSprite( graphics, gridX + col * 40, gridY + row * 40, 275, 0, 20 );

                if( equip != null )
                {
                  equip.drawIcon( graphics, gridX + col * 40, gridY + row * 40 );
                  // Frame 3 marks an item priced above the primary queue's gold. Otherwise frame 5
                  // marks stock cells whose slotFlags entry is true, and always the buy-back cell.
                  if( price > HG.board.primaryQueue.gold )
                    Gfx.drawSprite( graphics, gridX + col * 40, gridY + row * 40, 275, 3, 20 );
                  else
                  {
                    if( cellIdx != lastSlot && ( (Boolean)shop.slotFlags.elementAt( cellIdx ) ).booleanValue() )
                      Gfx.drawSprite( graphics, gridX + col * 40, gridY + row * 40, 275, 5, 20 );
                    if( cellIdx == lastSlot )
                      Gfx.drawSprite( graphics, gridX + col * 40, gridY + row * 40, 275, 5, 20 );
                  }
                }
              }
            }
            cellIdx++;
          }

      }
    }

    // The cursor sprite is drawn only between the top bar and the inventory strip, so it is hidden
    // while the target is the list or the unit bar.
    if( curY > HG.topBarHeight && curY < grid.originY && layout == 0 || curY > HG.topBarHeight && curX < grid.originX && layout == 1 )
      Gfx.drawSprite( graphics, curX, curY, 275, 4, 3 );
  }

  private static void drawSlot( Graphics graphics, int x, int y, boolean enabled )
  {
    // Frame 0 is a normal slot, frame 3 a disabled one.
    int frame = 3;
    if( enabled )
      frame = 0;

    Gfx.drawSprite( graphics, x, y, 275, frame, 20 );
  }
}
