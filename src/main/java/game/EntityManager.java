/*
 * Runs the per-frame behaviour of the minions kept in the stage's buildings vector. updateAll
 * branches on each unit's state. A unit whose hp just dropped to zero starts dying. A flagged unit
 * plays out its fall. A living unit drains its timers, spots or picks targets among party slots,
 * Barracks links and other minions, then fires, chases or roams through updateRoute. A dead unit
 * waits for a party member to collect its items. Every removal takes the unit out of both
 * buildings and ordered and steps the loop index back. findNearestTarget is called on its own, to
 * pick the minion nearest a point and report an action code.
 */
package game;

import unnamed.HG;

public final class EntityManager {
   private TileMap2 map;
   private Formation party;   
   private Stage level;
   private SlotAllocator allocator;   
   /**
    * Index into level.buildings of the minion chosen by the last findNearestTarget call, or -1
    * when that call found none.
    */
   public int targetIndex;
   
   /**
    * Keeps the references it is given rather than copies, so changes made elsewhere to the stage's
    * vectors are seen by every later update.
    */
   public EntityManager(TileMap2 tm, Stage level, Formation s, SlotAllocator e) {
      this.map = tm;
      this.level = level;
      this.party = s;
      this.allocator = e;
   }
   
   /**
    * Removes every minion whose level field equals id from both vectors. After a removal the later
    * elements shift down, so i-- makes the next pass re-check the same index. With buildings
    * [A(3), B(3), C] and id 3, A goes at i=0, B moves to index 0 and is checked next.
    */
   public final void removeById(int id) {
      for (int i = 0; i < this.level.buildings.size(); i++) {
         Minion b = (Minion) this.level.buildings.elementAt(i);
         if (b.level == id) {
            this.level.buildings.removeElement(b);
            this.level.ordered.removeElement(b);
            i--;
         }
      }
   }
   
   /**
    * Unlike removeById this keeps the matching minions and only switches their active flag.
    */
   public final void setActiveById(int id, boolean active) {
      for (int i = 0; i < this.level.buildings.size(); i++) {
         Minion b = (Minion) this.level.buildings.elementAt(i);
         if (b.level == id) {
            b.active = active;
         }
      }
   }
   
   public final void updateAll() {
      for (int i = 0; i < this.level.buildings.size(); i++) {
         Minion b = (Minion) this.level.buildings.elementAt(i);
         Minion unit = b;
         // These two timers tick for every unit each frame, whatever branch it takes below.
         unit.shieldFlash -= HG.frameDelta;
         unit.cooldown -= HG.frameDelta;
         // Entered once per death, because dead is set true here and later frames go to the
         // flagged branch instead.
         if (unit.hp <= 0 && !unit.dead) {
            unit.frameIndex = unit.deathAnim;
            unit.tileCol = 0;
            unit.tileRow = 0;
            unit.animFrame = 0;
            unit.dead = true;
            // Setting active and flagged together routes the next frames through the flagged
            // branch while the death animation plays.
            unit.active = true;
            unit.flagged = true;
            HG.progress.releaseSlot(this.level, HG.mapIndex, unit, 1);

            HG.progress.releaseSlot(this.level, HG.mapIndex, unit, 4);
            HG.killCounts.countKill(unit.tableId);
            // The kill's reward is only added to the board's pendingReward here; it is not paid
            // out in this method.
            HG.board.pendingReward += unit.reward;
            // Tier 1 and tier 2 play different sounds; any other tier dies silently.
            if (unit.tier == 1) {
               Gfx.playSound(12);
            }

            if (unit.tier == 2) {
               Gfx.playSound(18);
            }
            
            // A unit with a deathWeaponId equips that item in slot 0 and fires it with itself as
            // both source and target (dist 1, action 6), and its timer is set to 200. Otherwise
            // the timer is 1000, or 2000 when the unit carries no items.
            if (unit.deathWeaponId >= 0) {
               unit.weaponIndex = 0;
               unit.weapons[0] = Inventory.createItem(unit.deathWeaponId, 1);
               ProjectileSystem.fireAttack(unit.posX, unit.posY, unit, unit, 1, 6);
               unit.time = 200;
            } else {
               unit.time = 1000;
               if (unit.stats.items.size() == 0) {
                  unit.time += 1000;
               }
            }

            // fallStart is never decremented in this method; the flagged branch below only checks
            // whether it has reached zero.
            unit.fallStart = unit.time;
         } else if (unit.flagged) {
            if (unit.lift != 0) {
               unit.update();
            } else {
               unit.updateFall();
               unit.triggerDeathEffect();
            }

            // When the fall ends, a unit with no items leaves both vectors at once. One that still
            // holds items calls die() and stays, so the dead branch can hand its items to a party
            // member.
            if (unit.fallStart <= 0) {
               unit.flagged = false;
               unit.fallStart = 0;
               if (unit.stats.items.size() == 0) {
                  this.level.buildings.removeElement(unit);
                  this.level.ordered.removeElement(unit);
                  i--;
               } else {
                  unit.die();
               }
            }
         } else if (!unit.dead) {
            // dps is a percentage that scales how fast the weapon timers below drain; 100 is full
            // rate.
            int dps = 100;
            unit.frameIndex = unit.walkAnim;
            unit.shieldTime -= HG.frameDelta;
            if (unit.shieldTime <= 0) {
               unit.shielded = false;
            }
            // isBlocked is set while following a route or wander path, so those units move at
            // baseLimit percent of their base speed.
            if (unit.isBlocked) {
               unit.moveSpeed = unit.rewardBonus * StageData.baseLimit / 100;
            } else {
               unit.moveSpeed = unit.rewardBonus;
            }
            // speed and weapon rate shrink as pendingXp grows; at 40000 the unit stops moving
            if (unit.pendingXp > 0 && unit.pendingXp < 40000) {
               // Example: pendingXp 20000 gives a factor of 20000/39999. So moveSpeed 100 becomes
               // 100*20000/39999 = 50, and dps becomes 2000000/39999 = 50.
               unit.moveSpeed = unit.moveSpeed * (39999 - (unit.pendingXp - 1)) / 39999;
               dps = (39999 - (unit.pendingXp - 1)) * 100 / 39999;
            }
            if (unit.pendingXp >= 40000) {
               unit.moveSpeed = 0;
            }
            // From 60000 up, the weapon drain is fixed at half rate and targeting switches to
            // other minions with action 6.
            if (unit.pendingXp >= 60000) {
               dps = 50;
            }
            // The value returned by update is passed to reorder, which keeps the ordered vector in
            // step with the unit's movement.
            this.level.reorder(unit, unit.update());
            if (unit.active) {
               // pendingXp drains each frame by frameDelta*2000*(100 + xpRate/1000)/10000. With
               // frameDelta 50 and xpRate 0 that is 1000 per frame. With xpRate 50000 it is 1500.
               unit.pendingXp -= HG.frameDelta * 2000 * (100 + unit.xpRate / 1000)
                     / 10000;
               // Clamped at zero, and the record of who hit the unit is cleared at the same time.
               if (unit.pendingXp < 0) {
                  unit.pendingXp = 0;
                  unit.lastHitBy = null;
               }
               // A unit that was hit and sits in the 40000–59999 band skips all targeting, firing
               // and routing this frame.
               if (unit.lastHitBy == null || unit.pendingXp < 40000
                     || unit.pendingXp >= 60000) {
                  unit.animator.update();
                  // isAlive is reused as a per-frame flag meaning this unit has spotted a party
                  // member. It is cleared here and set in the party loop.
                  unit.isAlive = false;
                  Creature nt = null;
                  // nt collects the best candidate target. dist starts at 0, so without a Unit
                  // weapon only the radius test or an existing target can select anything.
                  int radius = unit.aggroRadius;
                  int ra = 0;
                  int dist = 0;
                  int action = 17;
                  if (unit.target instanceof Minion) {
                     action = 19;
                  }
                  if (unit.pendingXp >= 60000) {
                     action = 6;
                  }
                  Unit weapon = null;
                  // The weapon's hpCap and currentHp work as a reload timer that drains at dps
                  // percent. Its reach sets both the firing range ra and the starting search
                  // distance. Example: reach 30 with tileSize 16 gives 48.
                  if (unit.weapons[unit.weaponIndex] instanceof Unit) {
                     Unit w = (Unit) unit.weapons[unit.weaponIndex];
                     weapon = w;
                     w.hpCap -= HG.frameDelta * dps / 100;
                     w.currentHp -= HG.frameDelta * dps / 100;
                     dist = ra = w.reach * HG.tileSize / 10;
                  }
                  if (unit.pendingXp < 60000) {
                     int attackFinal;
                     int ratio;
                     for (int t = 0; t < this.party.count; t++) {
                        // Clears last frame's spotter link so that only units seeing the slot this
                        // frame hold it.
                        if (this.party.slots[t].spotter == unit) {
                           this.party.slots[t].spotter = null;
                        }

                        attackFinal = PathFinder.distance(unit.posX, unit.posY,
                              this.party.slots[t].posX, this.party.slots[t].posY);
                        // A slot with activeSlots[5] on looks farther away by (125 + 15*value)
                        // percent. With value 2, a real distance of 40 counts as 62, so it is
                        // harder to spot or pick.
                        if (this.party.slots[t].activeSlots[5]) {
                           ratio = 125 + this.party.slots[t].slotValues[5] * 15;
                           attackFinal = attackFinal * ratio / 100;
                        }
                        // A slot with activeSlots[1] on is only spotted, never attacked, by the
                        // branch below.
                        if (this.party.slots[t].activeSlots[1]
                              && attackFinal < radius) {
                           this.party.slots[t].hasPendingAction = true;
                           this.party.slots[t].spotter = unit;
                           unit.isAlive = true;
                        }
                        if (!this.party.slots[t].activeSlots[1]
                              && ((unit.target == null && (attackFinal < dist || attackFinal < radius))
                                    || unit.target == this.party.slots[t])) {
                           boolean ok = false;
                           if (HG.pathMap.isClear(unit.posX, unit.posY, this.party.slots[t].posX,
                                 this.party.slots[t].posY, true)) {
                              ok = true;
                           }
                           // By operator precedence, the current target is kept even without a
                           // clear line, while a new candidate needs both a clear line and a
                           // distance below dist. Dead slots are not chosen; activateShield is
                           // called on them instead.
                           if (ok && attackFinal < dist || unit.target == this.party.slots[t]) {
                              if (!this.party.slots[t].dead) {
                                 nt = this.party.slots[t];
                                 dist = attackFinal;
                              } else {
                                 this.party.slots[t].activateShield();
                              }
                           }

                           // Any slot in clear sight within the aggro radius takes damage type 4
                           // for this frame, even when it is not the chosen target.
                           if (ok && attackFinal < radius) {
                              unit.animator.addDamage(this.party.slots[t], 4,
                                    HG.frameDelta);
                              unit.activateShield();
                           }
                        }
                     }

                     for (int k = 0; k < this.level.links.size(); k++) {
                        Link link = (Link) this.level.links.elementAt(k);
                        if (link != null && link instanceof Barracks) {
                           attackFinal = PathFinder.distance(unit.posX, unit.posY, link.posX,
                                 link.posY);
                           // This groups as (near && no target) || the link is the target, so a
                           // current Barracks target is always reconsidered, whatever its
                           // distance.
                           if ((attackFinal < dist || attackFinal < radius)
                                 && unit.target == null || unit.target == link) {
                              boolean ok = false;
                              if (HG.pathMap.isClear(unit.posX, unit.posY, link.posX, link.posY,
                                    true)) {
                                 ok = true;
                              }
                              if (ok && attackFinal < dist || unit.target == link) {
                                 nt = link;
                                 dist = attackFinal;
                              }

                              if (ok && attackFinal < radius) {
                                 unit.animator.addDamage(link, 4, HG.frameDelta);
                              }
                           }
                        }
                     }

                     // Renews hasPendingAction on every slot this unit spotted. It runs only after
                     // all slots are scanned, so spotter links set in the loop are all included.
                     if (unit.isAlive) {
                        for (int t = 0; t < this.party.count; t++) {
                           if (this.party.slots[t].spotter == unit) {
                              this.party.slots[t].hasPendingAction = true;
                           }
                        }
                     }
                  }

                  // Only minions strictly closer than the best distance so far can replace nt,
                  // because dist shrinks with each pick.
                  if (unit.target instanceof Minion || unit.pendingXp >= 60000) {
                     for (int k = 0; k < this.level.buildings.size(); k++) {
                        Minion target = (Minion) this.level.buildings.elementAt(k);
                        int gap;
                        if (target != null && target != unit) {
                           gap = PathFinder.distance(unit.posX, unit.posY, target.posX,
                                 target.posY);
                           if (gap < dist) {
                              boolean ok = false;
                              if (HG.pathMap.isClear(unit.posX, unit.posY, target.posX, target.posY,
                                    true)) {
                                 ok = true;
                              }

                              if (ok && gap < dist && !target.dead) {
                                 nt = target;
                                 dist = gap;
                              }
                           }
                        }
                     }
                  }

                  if (weapon != null) {
                     // The unit acts only once both weapon timers have run out; they are then
                     // clamped at zero.
                     if (weapon.currentHp <= 0 && weapon.hpCap <= 0) {
                        weapon.currentHp = 0;
                        weapon.hpCap = 0;
                        if (nt != null) {
                           // Within reach it fires, and a successful shot drops any path. Out of
                           // reach and with no path, it locks onto nt and paths toward it with
                           // state 2.
                           if (dist < ra) {
                              if (ProjectileSystem.fireAttack(unit.posX, unit.posY, unit, nt, dist,
                                    action)) {
                                 unit.clearPath();
                                 unit.isBlocked = false;
                              }
                           } else if (!unit.hasPath) {
                              unit.target = nt;
                              unit.state = 2;
                              unit.path = new Path();
                              unit.path = HG.pathMap.findPath(unit, nt.posX, nt.posY);
                              unit.updatePathState();
                           }
                        } else if (unit.moveSpeed > 0) {
                           this.updateRoute(unit);
                        }
                     }
                  }
               }
            }
         } else if (unit.dead) {
            if (unit.lift != 0) {
               unit.update();
            } else {
               unit.triggerDeathEffect();
            }
            if (unit.visible) {
               boolean playerNear = false;

               for (int t = 0; t < this.party.count; t++) {
                  // (tileSize<<1)/3 is two thirds of a tile on each axis; with tileSize 24 a
                  // living slot must be within 16 on both x and y. Setting t to count ends the
                  // loop at the first match.
                  if (!this.party.slots[t].dead && Math.abs(this.party.slots[t].posX - unit.posX) < (HG.tileSize << 1) / 3
                        && Math.abs(this.party.slots[t].posY - unit.posY) < (HG.tileSize << 1) / 3) {
                     playerNear = true;
                     t = this.party.count;
                  }
               }

               // Pickup shows the items in the queue, gives them to the party, releases slot kind
               // 2 through the allocator, and removes the unit. i-- keeps the next unit from being
               // skipped.
               if (playerNear) {
                  HG.queue.openSlot(0);
                  DialogStack.showStatus();
                  HG.queue.addIconRow(unit.stats);
                  HG.queue.shiftSlots();
                  this.party.addToQueues(unit.stats);
                  this.allocator.releaseSlot(this.level, HG.mapIndex, unit, 2);
                  this.level.buildings.removeElement(unit);
                  this.level.ordered.removeElement(unit);
                  Gfx.playSound(16);
                  i--;
               }
            }
         }
      }
   }
   
   /**
    * Chooses idle movement by zIndex: 1 follows a patrol route, 0 returns home, 2 wanders near
    * home, 3 chases board slot 0. Each runs only while the unit has no path.
    */
   private void updateRoute(Minion unit) {
      if (unit.zIndex == 1 && !unit.hasPath) {
         PathPlanner p = HG.routes;
         int px = unit.posX;
         int py = unit.posY;
         byte ld = unit.saveB;
         int ry = py;
         int rx = px;
         PathPlanner route = p;
         int index = -1;
         int rid = 0;
         int ret = 99999;

         // Searches the seven route slots, or only the one remembered in saveB when it is not -1,
         // for the nearest waypoint in clear sight. Waypoints 99999 or more away are ignored.
         for (int i = 0; i < 7; i++) {
            if (ld == -1 || ld == i) {
               if (route.paths[i] != null) {
                  for (int j = 0; j < route.paths[i].length; j++) {
                     int dist;
                     if (HG.pathMap.isClear(rx, ry, route.paths[i][j].x, route.paths[i][j].y, true)) {
                        dist = PathFinder.distance(rx, ry, route.paths[i][j].x, route.paths[i][j].y);
                        if (dist < ret) {
                           ret = dist;
                           index = i;
                           rid = j;
                        }
                     }
                  }
               }
            }
         }

         IntPair ret2;
         int z = (ret2 = new IntPair(index, rid)).second;
         if (ret2.first >= 0) {
            unit.path = new Path();
            if (unit.saveA == 0) {
               unit.saveA = 1;
            }

            // On a closed route a unit at the last waypoint going forward restarts at 0, and one
            // at 0 going backward restarts at the end. On an open route the direction flips on
            // each call, then is turned back inward at either end. Example: length 5, saveA 1
            // flips to -1, and if z is 0 it is reset to 1.
            if (HG.routes.closed[ret2.first]) {
               if (unit.saveA == 1 && z == HG.routes.paths[ret2.first].length - 1) {
                  z = 0;
               }

               if (unit.saveA == -1 && z == 0) {
                  z = HG.routes.paths[ret2.first].length - 1;
               }
            } else {
               unit.saveA = (byte) (-unit.saveA);
               if (unit.saveA == 1 && z == HG.routes.paths[ret2.first].length - 1) {
                  unit.saveA = -1;
               }

               if (unit.saveA == -1 && z == 0) {
                  unit.saveA = 1;
               }
            }

            // The path starts at the unit's own position, then runs through the waypoints from z
            // in the chosen direction.
            unit.path.addCoords(unit.posX, unit.posY);
            int k;
            if (unit.saveA == 1) {
               for (k = z; k < HG.routes.paths[ret2.first].length; k++) {
                  unit.path.addCoords(
                        HG.routes.paths[ret2.first][k].x, HG.routes.paths[ret2.first][k].y);
               }
            }

            if (unit.saveA == -1) {
               for (k = z; k >= 0; k--) {
                  unit.path.addCoords(
                        HG.routes.paths[ret2.first][k].x, HG.routes.paths[ret2.first][k].y);
               }
            }

            // Remembers the route so later searches stay on it, and marks the unit blocked so it
            // moves at the reduced speed.
            unit.saveB = (byte) ret2.first;
            unit.isBlocked = true;
            unit.updatePathState();
         } else {
            // No reachable waypoint: the direction is reset and the unit walks home at full speed.
            unit.saveA = 0;
            unit.isBlocked = false;
            unit.path = new Path();
            unit.path = HG.pathMap.findPath(unit, unit.homeX, unit.homeY);
            unit.updatePathState();
         }
      }

      // Returns home once the unit is more than half a tile from home on either axis.
      if (unit.zIndex == 0 && (unit.posX < unit.homeX - HG.tileSize / 2
            || unit.posY < unit.homeY - HG.tileSize / 2
            || unit.posX > unit.homeX + HG.tileSize / 2
            || unit.posY > unit.homeY + HG.tileSize / 2) && !unit.hasPath) {
         unit.path = new Path();
         unit.path = HG.pathMap.findPath(unit, unit.homeX, unit.homeY);
         unit.updatePathState();
      }

      if (unit.zIndex == 2 && !unit.hasPath) {
         // Picks a point offset by Gfx.random(10*tileSize) minus five tiles on each axis. It is
         // used only if inside the map, passable there and half a tile above, and in clear sight
         // of both the unit and its home.
         int px = unit.posX + Gfx.random(10 * HG.tileSize) - 5 * HG.tileSize;
         int py = unit.posY + Gfx.random(10 * HG.tileSize) - 5 * HG.tileSize;
         if (px > 0 && py > 0 && px < HG.gridMap.width * HG.tileSize
               && py < HG.gridMap.height * HG.tileSize) {
            // A unit standing on an impassable spot is first moved to a free one.
            if (!this.map.canPass(unit.posX, unit.posY, false, false)) {
               unit.moveToFree();
            }
            if (this.map.canPass(px, py, false, false)
                  && this.map.canPass(px, py - HG.tileSize / 2, false, false)
                  && HG.pathMap.isClear(unit.posX, unit.posY, px, py, true)
                  && HG.pathMap.isClear(unit.homeX, unit.homeY, px, py, true)) {
               unit.path = new Path();
               unit.path = HG.pathMap.findPath(unit, px, py);
               unit.updatePathState();
               if (unit.path != null) {
                  unit.isBlocked = true;
               }
            }
         }
      }

      if (unit.zIndex == 3 && !unit.hasPath) {
         if (HG.board.anyAlive) {
            // Chases slot 0 only when it is in the same pathMap region as the unit; with nobody
            // alive the unit heads home instead.
            if (HG.pathMap.regions[HG.board.slots[0].posX / HG.tileSize][HG.board.slots[0].posY
                  / HG.tileSize] == HG.pathMap.regions[unit.posX / HG.tileSize][unit.posY
                        / HG.tileSize]) {
               unit.path = new Path();
               unit.path = HG.pathMap.findPath(unit, HG.board.slots[0].posX,
                     HG.board.slots[0].posY);
               unit.updatePathState();
            }
         } else {
            unit.path = new Path();
            unit.path = HG.pathMap.findPath(unit, unit.homeX, unit.homeY);
            unit.updatePathState();
         }
      }

   }
   
   public final int findNearestTarget(int action, int px, int py, int group, boolean rows) {
      boolean ok = false;
      // Distances are compared squared: a minion is found only below 576, or below 1152 in rows
      // mode. Rows mode also needs dx² + 2/3·(dy-8)² below 576, with dy measured from posY minus
      // offsetX.
      int ret = 576;
      if (rows) {
         ret = 1152;
      }
      
      this.targetIndex = -1;

      for (int i = 0; i < this.level.buildings.size(); i++) {
         Minion unit = (Minion) level.buildings.elementAt(i);
         if (unit != null) {
            // Every minion loses enabled here, and only the chosen one gets it back below.
            unit.enabled = false;
            boolean ok2 = false;
            if (rows && (unit.posX - px) * (unit.posX - px) + ((unit.posY - unit.offsetX - py - 8) * (unit.posY - unit.offsetX - py - 8) << 1) / 3 < 576) {
               ok2 = true;
            }

            // With group 0 any minion qualifies; otherwise only active minions of that tier.
            if ((!rows || rows && ok2) && (unit.posX - px) * (unit.posX - px) + (unit.posY - unit.offsetX - py) * (unit.posY - unit.offsetX - py) < ret && (group == 0 || unit.tier == group && unit.active)) {
               ret = (unit.posX - px) * (unit.posX - px) + (unit.posY - unit.offsetX - py) * (unit.posY - unit.offsetX - py);
               this.targetIndex = i;
            }
         }
      }

      if (this.targetIndex >= 0) {
         Minion unit = (Minion) this.level.buildings.elementAt(this.targetIndex);
         unit.enabled = true;
         // Group 0 returns 3, or 0 when dead. Being inactive overrides both, giving 9 when health
         // remains and 1 otherwise. Groups 1 and 2 return 5 or 6 for a living minion. In every
         // other case, including when none is found, the given action is returned unchanged.
         switch (group) {
            case 0:
               action = 3;
               if (unit.dead) {
                  action = 0;
               }

               if (!unit.active) {
                  if (unit.health > 0) {
                     action = 9;
                  } else {
                     action = 1;
                  }
               }
               break;
            case 1:
               if (!unit.dead) {
                  action = 5;
               }
               break;
            case 2:
               if (!unit.dead) {
                  action = 6;
               }
         }
      }

      return action;
   }

}
