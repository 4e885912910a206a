/*
 * Interprets scripts stored as int arrays of negative opcodes, each followed by a fixed number of
 * operands. Each command acts on shared game state in HG, SaveState and ScriptTable: board, items,
 * flags, camera, countdowns and spawners. In a dry run no effects happen and execute only reports
 * what it saw, including the target map of a move. A jump swaps the code array for a ScriptTable
 * row, and a countdown builds a new ScriptVm that starts at index 1 of a row.
 */
package game;

import unnamed.HG;

public final class ScriptVm {
   /**
    * A jump replaces this array, so after execute it may point at a ScriptTable row instead of the
    * one passed in.
    */
   public int[] code;
   public int offset;
   /**
    * The origin is passed to addUnit and copied into countdown scripts.
    */
   public int originX;
   public int originY;
   /**
    * This field is set only in a dry run, from the map operand of a move command; the last move
    * seen wins.
    */
   public int targetMap;
   public boolean dryRun;

   public ScriptVm(int[] code, int offset, int originX, int originY) {
      this.code = code;
      this.offset = offset;
      this.originX = originX;
      this.originY = originY;
      this.dryRun = false;
   }

   /**
    * Queues a message: string 487 and a colon for an Upgrade, string 474 otherwise, then the
    * item's icon. openSlot comes first and shiftSlots last, wrapping the added entries.
    */
   private static void showFound(Item item) {
      HG.queue.openSlot(0);
      if (item instanceof Upgrade) {
         HG.queue.addTextDefault(new StringBuffer().append(Gfx.getString(487)).append(": ").toString(), 2);
      } else {
         HG.queue.addTextDefault(new StringBuffer().append(Gfx.getString(474)).append(": ").toString(), 2);
      }

      HG.queue.addIcon(item);
      HG.queue.shiftSlots();
   }

   // Runs the script from offset; a dry run only scans it. Result bit 1: a non-command value was
   // reached or the script ran past its end during a dry run; bit 2: a move command was seen.
   public final int execute() {
      // Each case moves pc past its opcode and its operands, for example 3 for -55, which takes a
      // map and a group.
      int pc = this.offset;
      int result = 0;

      while(pc < this.code.length) {
         // In a dry run any non-negative value stops the scan with bit 1. In a real run it falls
         // to the default case and stops without setting a bit.
         if (this.code[pc] >= 0 && this.dryRun) {
            result |= 1;
            pc = this.code.length;
            continue;
         }

         switch(this.code[pc]) {
         case -63:
            if (!this.dryRun) {
               HG.clearBoard();
            }

            ++pc;
            break;
         case -62:
            if (!this.dryRun) {
               HG.refresh();
            }

            ++pc;
            break;
         case -61:
            if (!this.dryRun) {
               HG.refresh();
               HG.showScreen(new MenuView(17));
            }

            ++pc;
            break;
         case -60:
            if (!this.dryRun) {
               SaveState.savedMask |= 128;
               SaveState.save();
               HG.refresh();
            }

            ++pc;
            break;
         case -56:
            if (!this.dryRun) {
               HG.scoreBoard.setFlag(HG.board.world.levelIndex);
            }

            ++pc;
            break;
         case -55:
            if (!this.dryRun) {
               // Sets unit flags 1 and 2 for the given map and group. On the current map it also
               // disengages matching soldiers and updates them at once, with every element of
               // units cast to Soldier.
               HG.progress.setUnitFlag(this.code[pc + 1], this.code[pc + 2], 1);
               HG.progress.setUnitFlag(this.code[pc + 1], this.code[pc + 2], 2);
               if (this.code[pc + 1] == HG.mapIndex) {
                  for(int i = 0; i < HG.objects.units.size(); ++i) {
                     Soldier soldier;
                     if ((soldier = (Soldier)HG.objects.units.elementAt(i)).groupId == this.code[pc + 2]) {
                        soldier.engaged = false;
                        soldier.update(HG.gridMap, HG.board, HG.objects, HG.pathMap, HG.progress, false);
                     }
                  }
               }
            }

            pc += 3;
            break;
         case -54:
            if (!this.dryRun) {
               HG.pendingUnit = this.code[pc + 1];
            }

            pc += 2;
            break;
         case -53:
            if (!this.dryRun) {
               HG.scoreBoard.clearFlag(this.code[pc + 1]);
            }

            pc += 2;
            break;
         case -52:
            if (!this.dryRun) {
               // Starts a camera tour from the current scroll to the tile's centre. For example,
               // tile (3,5) with tileSize 16 gives (56, 88).
               HG.cameraTour = new ItemList(1500, HG.scrollX, HG.scrollY, true);
               HG.cameraTour.add(new IntPair(this.code[pc + 1] * HG.tileSize + HG.tileSize / 2, this.code[pc + 2] * HG.tileSize + HG.tileSize / 2));
            }

            pc += 3;
            break;
         case -51:
            if (!this.dryRun) {
               HG.shops.markRange(this.code[pc + 1], this.code[pc + 2], this.code[pc + 3]);
            }

            pc += 4;
            break;
         case -50:
            if (!this.dryRun) {
               // Jumps to the ScriptTable row whose first element equals the operand. Setting pc
               // to -1 lets the shared pc += 2 land on index 1, skipping the row id. If no row
               // matches, or in a dry run, execution simply continues after the operand.
               for(int i = 0; i < ScriptTable.rows.length; ++i) {
                  if (ScriptTable.rows[i][0] == this.code[pc + 1]) {
                     this.code = ScriptTable.rows[i];
                     pc = -1;
                     i = ScriptTable.rows.length;
                  }
               }
            }

            pc += 2;
            break;
         case -49:
            if (!this.dryRun) {
               // Scatters 250 fading icons over a 3 × view area that starts half a view up and
               // left, each delayed 4 units more than the last. It then sets every board slot's hp
               // to -1000000.
               for(int i = 0; i < 250; ++i) {
                  int x = HG.scrollX - HG.viewWidth / 2 + Gfx.random(HG.viewWidth * 3);
                  int y = HG.scrollY - HG.viewHeight / 2 + Gfx.random(HG.viewHeight * 3);
                  HG.objects.addEffect(new FadingIcon(x, y, 0, i << 2));
               }

               for(int i = 0; i < HG.board.count; ++i) {
                  HG.board.slots[i].hp = -1000000;
               }
            }

            ++pc;
            break;
         case -48:
            if (!this.dryRun) {
               HG.countdownRunning = false;
            }

            ++pc;
            break;
         case -47:
            if (!this.dryRun) {
               // Arms a countdown of operand 1 × 1000 that runs the matching row from index 1 with
               // this origin. If several rows match, the last one wins; if none match, nothing is
               // armed.
               for(int i = 0; i < ScriptTable.rows.length; ++i) {
                  if (ScriptTable.rows[i][0] == this.code[pc + 2]) {
                     HG.countdownRunning = true;
                     HG.countdownLeft = this.code[pc + 1] * 1000;
                     HG.countdownScript = new ScriptVm(ScriptTable.rows[i], 1, this.originX, this.originY);
                  }
               }
            }

            pc += 3;
            break;
         case -46:
            if (!this.dryRun) {
               // Shows string 492 and sets the banner flag only when the board has both key and
               // goal; otherwise it shows string 493.
               if (HG.board.hasKey && HG.board.hasGoal) {
                  HG.queue.openSlot(0);
                  HG.queue.addTextDefault(Gfx.getString(492), 2);
                  HG.queue.shiftSlots();
                  HG.bannerShown = true;
               } else {
                  HG.queue.openSlot(0);
                  HG.queue.addTextDefault(Gfx.getString(493), 2);
                  HG.queue.shiftSlots();
               }
            }

            ++pc;
            break;
         case -45:
            if (!this.dryRun) {
               for(int i = 0; i < HG.objects.buildings.size(); ++i) {
                  Minion minion;
                  if ((minion = (Minion)HG.objects.buildings.elementAt(i)).level == this.code[pc + 1]) {
                     minion.hp = 0;
                  }
               }
            }

            pc += 2;
            break;
         case -44:
            if (!this.dryRun) {
               HG.scoreBoard.setFlag(this.code[pc + 1]);
            }

            pc += 2;
            break;
         case -43:
            if (!this.dryRun) {
               HG.pendingRequest = this.code[pc + 1];
            }

            pc += 2;
            break;
         case -42:
            // Bit 2 is set even in a dry run, which records the target map instead of moving. A
            // real run moves the formation on the current map, or stores the coordinates and runs
            // action 8195 for another map.
            result |= 2;
            if (!this.dryRun) {
               if (this.code[pc + 1] == HG.mapIndex) {
                  HG.board.moveFormation(this.code[pc + 2], this.code[pc + 3]);
               } else {
                  HG.pendingX = this.code[pc + 2];
                  HG.pendingY = this.code[pc + 3];
                  HG.runAction(8195, this.code[pc + 1]);
               }
            } else {
               this.targetMap = this.code[pc + 1];
            }

            pc += 4;
            break;
         case -41:
            if (!this.dryRun) {
               // Opcodes -41 and -40 clear or set flag 4 for a map and id, and toggle the matching
               // spawner only when that map is loaded.
               HG.progress.setFlag(this.code[pc + 1], this.code[pc + 2], 4, false);
               if (this.code[pc + 1] == HG.mapIndex) {
                  HG.spawner.setActiveById(this.code[pc + 2], false);
               }
            }

            pc += 3;
            break;
         case -40:
            if (!this.dryRun) {
               HG.progress.setFlag(this.code[pc + 1], this.code[pc + 2], 4, true);
               if (this.code[pc + 1] == HG.mapIndex) {
                  HG.spawner.setActiveById(this.code[pc + 2], true);
               }
            }

            pc += 3;
            break;
         case -39:
            if (!this.dryRun) {
               // This opcode sets flag 3 and removes the spawner on the current map.
               HG.progress.setFlag(this.code[pc + 1], this.code[pc + 2], 3, true);
               if (this.code[pc + 1] == HG.mapIndex) {
                  HG.spawner.removeById(this.code[pc + 2]);
               }
            }

            pc += 3;
            break;
         case -38:
            if (!this.dryRun) {
               HG.board.removeUnit(this.code[pc + 1]);
            }

            pc += 2;
            break;
         case -37:
            if (!this.dryRun) {
               HG.board.addUnit(this.code[pc + 1], this.originX, this.originY);
            }

            pc += 2;
            break;
         case -36:
            if (!this.dryRun) {
               // When nothing is selected, selection is cycled first so the orders apply to a
               // unit.
               if (HG.board.selectedIndex < 0) {
                  HG.board.cycleSelection();
               }

               HG.board.beginSecondaryOrders();
            }

            ++pc;
            break;
         case -35:
            if (!this.dryRun) {
               if (HG.board.selectedIndex < 0) {
                  HG.board.cycleSelection();
               }

               HG.board.beginOrder(this.code[pc + 1]);
            }

            pc += 2;
            break;
         case -34:
            if (!this.dryRun) {
               HG.progress.setUnitFlag(this.code[pc + 1], this.code[pc + 2], 1);
               if (this.code[pc + 1] == HG.mapIndex) {
                  for(int i = 0; i < HG.objects.units.size(); ++i) {
                     Soldier soldier;
                     if ((soldier = (Soldier)HG.objects.units.elementAt(i)).groupId == this.code[pc + 2]) {
                        soldier.engaged = false;
                     }
                  }
               }
            }

            pc += 3;
            break;
         case -33:
            if (!this.dryRun) {
               HG.lanes.removeFromLane(this.code[pc + 1], this.code[pc + 2]);
            }

            pc += 3;
            break;
         case -32:
            if (!this.dryRun) {
               HG.lanes.addToLane(this.code[pc + 1], this.code[pc + 2]);
            }

            pc += 3;
            break;
         case -31:
            if (!this.dryRun) {
               HG.quests.spawn(this.code[pc + 1]);
            }

            pc += 2;
            break;
         case -30:
            if (!this.dryRun) {
               HG.quests.markTriggered(this.code[pc + 1]);
            }

            pc += 2;
            break;
         case -26:
            if (!this.dryRun) {
               // Opcodes -26 to -20 add items silently, and -16 to -10 add the same kinds of items
               // and then call showFound. Upgrades go to the secondary queue and all other items
               // to the primary queue.
               Unit unit = new Unit(this.code[pc + 1], this.code[pc + 2]);
               HG.board.primaryQueue.addItem(unit);
            }

            pc += 3;
            break;
         case -25:
            if (!this.dryRun) {
               Material material = new Material(this.code[pc + 1], this.code[pc + 2]);
               HG.board.primaryQueue.addItem(material);
            }

            pc += 3;
            break;
         case -24:
            if (!this.dryRun) {
               Food food = new Food(this.code[pc + 1], this.code[pc + 2]);
               HG.board.primaryQueue.addItem(food);
            }

            pc += 3;
            break;
         case -23:
            if (!this.dryRun) {
               Upgrade upgrade = new Upgrade(this.code[pc + 1]);
               HG.board.secondaryQueue.addItem(upgrade);
            }

            pc += 2;
            break;
         case -22:
            if (!this.dryRun) {
               Equipment equipment = new Equipment(this.code[pc + 1]);
               HG.board.primaryQueue.addItem(equipment);
            }

            pc += 2;
            break;
         case -21:
            if (!this.dryRun) {
               Consumable consumable = new Consumable(this.code[pc + 1], this.code[pc + 2]);
               HG.board.primaryQueue.addItem(consumable);
            }

            pc += 3;
            break;
         case -20:
            if (!this.dryRun) {
               Coin coin = new Coin(this.code[pc + 1]);
               HG.board.primaryQueue.addItem(coin);
            }

            pc += 2;
            break;
         case -16:
            if (!this.dryRun) {
               Unit unit = new Unit(this.code[pc + 1], this.code[pc + 2]);
               HG.board.primaryQueue.addItem(unit);
               showFound(unit);
            }

            pc += 3;
            break;
         case -15:
            if (!this.dryRun) {
               Material material = new Material(this.code[pc + 1], this.code[pc + 2]);
               HG.board.primaryQueue.addItem(material);
               showFound(material);
            }

            pc += 3;
            break;
         case -14:
            if (!this.dryRun) {
               Food food = new Food(this.code[pc + 1], this.code[pc + 2]);
               HG.board.primaryQueue.addItem(food);
               showFound(food);
            }

            pc += 3;
            break;
         case -13:
            if (!this.dryRun) {
               Upgrade upgrade = new Upgrade(this.code[pc + 1]);
               HG.board.secondaryQueue.addItem(upgrade);
               showFound(upgrade);
            }

            pc += 2;
            break;
         case -12:
            if (!this.dryRun) {
               Equipment equipment = new Equipment(this.code[pc + 1]);
               HG.board.primaryQueue.addItem(equipment);
               showFound(equipment);
            }

            pc += 2;
            break;
         case -11:
            if (!this.dryRun) {
               Consumable consumable = new Consumable(this.code[pc + 1], this.code[pc + 2]);
               HG.board.primaryQueue.addItem(consumable);
               showFound(consumable);
            }

            pc += 3;
            break;
         case -10:
            if (!this.dryRun) {
               Coin coin = new Coin(this.code[pc + 1]);
               HG.board.primaryQueue.addItem(coin);
               showFound(coin);
            }

            pc += 2;
            break;
         // A no-op that only advances one slot.
         case -1:
            ++pc;
            break;
         default:
            // Any opcode not listed ends execution without setting a result bit.
            pc = this.code.length;
            break;
         }
      }

      // In a dry run, bit 1 is also set when a command's operand count steps pc beyond the array
      // end; ending exactly at the length does not count.
      if (pc > this.code.length && this.dryRun) {
         result |= 1;
      }

      return result;
   }
}
