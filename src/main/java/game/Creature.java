/*
 * Runs one creature in the game world: each frame it moves in fixed-point steps, follows a path
 * towards a target, regenerates health, falls when dead, and picks an animation frame. update()
 * drives movement and animation and calls checkTarget() at each step to decide whether to stop,
 * attack or start an action. Actions go through setAction(), which waits actionDelay before
 * finishAction() takes effect; a zero delay finishes at once. onHit() turns projectiles into
 * damage, experience or healing. save()/load() store position, path and hit points in a fixed
 * order, with subclass hooks at the end, and paint() layers the sprites by facing.
 */
package game;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

import unnamed.HG;

public class Creature extends Sprite
{
  /**
   * Drawing order of the four paint layers, one row per facing from direction(); a facing of 3
   * draws the body (layer 1) last, so it covers the others.
   */
  private static int[][] layerOrder =
  {{0,1,2,3},
   {0,1,2,3},
   {0,1,2,3},
   {0,2,3,1}};
    
  /**
   * Weapon overlay offsets, indexed by [weapon armor][weapon luck][facing*2 + 0 for x, 1 for y].
   */
  private static int[][][] frameTable =
  {{{12, 4, -20, 4, -4, 0,  20, -12},
    {12, 4, -20, 4, -4, 0,  20, -12},
    {12, 4, -20, 4, -4, 0,  20, -12},
    {24, 16, -8, 16, 4,  16, 16,  0}},
    
   {{20, 16, -16, 16, 0,  8,  16, -8},
    {20, 16, -16, 16, 0,  8,  16, -8},
    {20, 16, -16, 16, 0,  8,  16, -8},
    {24, 16, 0,  16, 12, 24, 12,  24},
    {24, 16, 0,  16, 12, 24, 12,  24}},
          
   {{24, 16, -8, 16, 4,  16, 16,  0}}};

  /**
   * Per-step walking bob for the weapon overlay, indexed by [facing][tileCol*2 + axis], so only
   * tileCol 0..3 fits the eight entries.
   */
  private static int[][] stepOffsetsA =
  {{-2,0,0,0,2,0,0,0},
   {2,0,0,0,-2,0,0,0},
   {0,-2,0,0,0,2,0,0},
   {0,2,0,0,0,-2,0,0}};
    
  /**
   * Per-step offsets for the effectFrame layer while not attacking, indexed the same way as
   * stepOffsetsA.
   */
  private static int[][] stepOffsetsB = 
  {{0,0,-1,0,0,0,-1,0},
   {0,0,1,0,0,0,1,0},
   {0,0,0,-1,0,0,0,-1},
   {0,0,0,-1,0,0,0,-1}};
    
  /**
   * Offsets for the effectFrame layer while attacking, chosen by the weapon's armor value (2 when
   * the weapon is not a Unit) and indexed by facing*2 + axis.
   */
  private static int[][] idleOffsets =
  {{1,0,-1,0,0,1,0,-1},
   {0,0,0,0,0,0,0,0},
   {0,0,0,0,0,0,0,0}};

  public int deathAnim;
  public int idleAnim;
  public int restAnim;
  public int walkAnim;
  public int meleeAnim;
  public int rangedAnim;
  public int effectFrame;
  public int state;
  public Object target;
  public Creature pendingTarget;
  public Sprite targetPosition;
  public Creature lastHitBy;
  public int pendingXp;
  public int xpRate;
  public int tableId;
  public int rewardBonus;
  public int scoreValue;
  public int moveSpeed;
    
  // movement/navigation
  private int velX;
  private int velY;
  public int velZ;
  public int facingDx;
  public int facingDy;
  /**
   * Position in thousandths of a unit (posX*1000 + pathX), taken at the start of update() before
   * this frame's movement.
   */
  public int goalX;
  public int goalY;
  public int jitterAmp;
  public boolean hasPath;
  public boolean attacking;
  public boolean flagged;
  /**
   * Counts down by frameDelta while attacking; paired with attackDuration it gives how far through
   * the attack animation the creature is.
   */
  public int attackTimer;
  public int attackDuration;
  /**
   * Subtracted from time to measure how long a fall has lasted; updateFall() lowers it by
   * frameDelta each call, so the elapsed value grows.
   */
  public int fallStart;
  public int time;
  public Path path;
  public boolean active;
  public boolean dead;
  public boolean visible;
  public boolean enabled = true;
  public boolean shielded;
  public int shieldTime;
  public boolean hasTarget;
  
  // combat state
  public int baseMaxHp;
  /**
   * Hit points are kept in thousandths: recalcStats() adds equipment bonuses times 1000, and
   * onHit() scales damage up to the same units.
   */
  public int hp;
  public int maxHp;
  public int baseMaxMp;
  public int mp;
  public int maxMp;
  public Inventory stats;
  public Equipment[] equipment;
  public Item[] weapons;
  public int weaponIndex;
  public int shieldFlash;
  public int cooldown;
  public int healRate;
  public int healTime;
  public int actionType;
  public boolean actionPending;
  public Object actionTarget;
  public int actionDelay;
  public int actionTotal;
  public int deathEffect;

  /**
   * The result is true when the creature moved towards smaller y this frame, because goalY holds
   * the old position and prevGoalY the new one.
   */
  public boolean update() {
    goalX = posX * 1000 + pathX;
    goalY = posY * 1000 + pathY;
    int prevGoalX = goalX;
    int prevGoalY = goalY;
    
    if (dead)
    {
      // gravity applies
      velZ -= 20 * HG.scale;
      if (velZ < -2000 * HG.scale)
        velZ = -2000 * HG.scale;
      if (lift < 0)
      {
        velZ = 0;
        lift = 0;
      }
    } else
      if (healTime > 0)
      {
        // regenerate hp
        healTime -= HG.frameDelta;
        // Healing is paced by time: with healRate 5000 and frameDelta 50, hp grows by 250. While
        // hp is below maxHp, cooldown is held at 200.
        hp += (HG.frameDelta * healRate) / 1000;
        if (hp > maxHp)
          hp = maxHp;
        else
          cooldown = 200;
      }
    
    // update character state
    int dx = velX * HG.frameDelta / 100;
    int dy = velY * HG.frameDelta / 100;
    int dz = velZ * HG.frameDelta / 100;
    if ((dx != 0) || (dy != 0) || (dz != 0))
    {
      pathX += dx;
      pathY += dy;
      pathStep += dz;
      prevGoalX += dx;
      prevGoalY += dy;
      attacking = false;
      // Whole units carry out of the thousandths into posX/posY/lift, and the remainders stay in
      // pathX/pathY/pathStep. Any movement also ends an attack.
      posX += pathX / 1000;
      posY += pathY / 1000;
      lift += pathStep / 1000;
      pathX %= 1000;
      pathY %= 1000;
      pathStep %= 1000;
    }
    
    // check if creature is at destination
    boolean flagged2 = false;
    if (hasPath)
    {
      if (path != null)
      {
        IntPair current = path.current();
        boolean b1 = false, b2 = false;
        dx = current.first - posX;
        dy = current.second - posY;
        // b1/b2 flag that the creature has reached or passed the waypoint on an axis, judged by
        // the sign of its velocity. With moveSpeed 0 they stay false and only an exact match (dx
        // or dy == 0) counts.
        if (moveSpeed > 0)
        {
          if ((posX >= current.first) && (velX > 0))
            b1 = true;
          if ((posX <= current.first) && (velX < 0))
            b1 = true;
          if ((posY >= current.second) && (velY > 0))
            b2 = true;
          if ((posY <= current.second) && (velY < 0))
            b2 = true;
        }
        
        // follow path
        flagged2 = checkTarget();
        if (flagged2)
        {
          // At the waypoint the creature snaps onto it exactly, so overshoot never builds up, then
          // moves on to the next point or marks the path finished at the last index.
          if ((b1 || (dx == 0)) && (b2 || (dy == 0)))
          {
            posX = current.first;
            posY = current.second;
            if (path.index == path.lastIndex)
              path.finished = true;
            else
              if (path.index < path.lastIndex)
                path.index++;
            if (path.isDone())
            {
              // reached endpoint of path
              flagged2 = false;
              // At the end of the path, state 3 starts action 1 on the target. State 2 with a live
              // Minion as pendingTarget plans a new path to it, so the chase goes on after the
              // Minion has moved.
              if (state == 3)
              {
                setAction(1, target, false);
                state = 0;
              }
              if ((state == 2) && (pendingTarget != null) && (pendingTarget instanceof Minion))
              {
                Minion m = (Minion)pendingTarget;
                if (!m.dead)
                {
                  path = new Path();
                  path = HG.pathMap.findPath(this, pendingTarget.posX, pendingTarget.posY);
                  if (path.points.size() > 1)
                  {
                    state = 2;
                    target = m;
                    pendingTarget = m;
                    checkTarget();
                    updatePathState();
                    flagged2 = true;
                  }
                }
              }
            } else
            {
              current = path.current();
              dx = current.first - posX;
              dy = current.second - posY;
            }
          }
          
          int dirX = dx, dirY = dy;
          if ((dirX == 0) && (dirY == 0))
          {
            velX = 0;
            velY = 0;
          } else
          {
            // The larger axis gets the full speed and the other a proportional share: moveSpeed 3,
            // dx 10, dy 5 gives speed 300, velX = 3000*scale/(scaleDivisor*1000) and velY half of
            // that, with integer truncation.
            int speed = moveSpeed * 1000;
            if (Math.abs(dirX) > Math.abs(dirY))
              speed /= Math.abs(dirX);
            else
              speed /= Math.abs(dirY);
            // store velocity
            velX = dirX * speed * HG.scale / (HG.scaleDivisor * 1000);
            velY = dirY * speed * HG.scale / (HG.scaleDivisor * 1000);
          }
        }
      }
      if (!flagged2)
        clearPath();
    }
    
    // set animation frame
    tileCol = 0;
    if (attacking)
    {
      frameIndex = idleAnim;
      Item weapon = weapons[weaponIndex];
      if (weapon instanceof Unit)
      {
        Unit u = (Unit)weapon;
        // The weapon's armor value picks the attack sheet: 1 gives meleeAnim, 0 gives rangedAnim,
        // and anything else, or a weapon that is not a Unit, keeps idleAnim.
        switch (u.armor)
        {
          case 1: frameIndex = meleeAnim; break;
          case 0: frameIndex = rangedAnim; break;
        }
      }
      attackTimer -= HG.frameDelta;
      // attack animation
      tileCol = 0;
      if (jitterAmp > 0)
      {
        // The angle cycles through 0..511 every 2048 time units; the sine value is multiplied by 4
        // and shifted down by 16 bits, then added to jitterAmp as the lift.
        int jitterAngle = (HG.totalTime % 2048) / 4;
        int jitterOffset = (Gfx.sin(jitterAngle) << 2) / 0x10000;
        lift = jitterAmp + jitterOffset;
      }
      tileRow = direction(facingDx, facingDy);
      // If the attack ran out on its very first frame (the timer was at full duration before this
      // frame's subtraction), the timer is set to 1 so at least one attack frame is shown.
      // Example: duration 40, frameDelta 50 gives -10 + 50 = 40.
      if (((attackTimer + HG.frameDelta) == attackDuration) &&
           (attackTimer <= 0))
        attackTimer = 1;
      if (attackTimer <= 0)
      {
        attacking = false;
        frameIndex = idleAnim;
      } else
        tileCol = (attackDuration - attackTimer) * Gfx.imageInfo(frameIndex, 2) / attackDuration;
    } else
      if ((prevGoalX != goalX) || (prevGoalY != goalY))
      {
        // walking animation
        frameIndex = walkAnim;
        // spawnDelay adds up the larger axis distance (in thousandths) times 10, so each 10 whole
        // units walked moves on one frame, and it wraps after a full cycle of columns.
        spawnDelay += Math.max(Math.abs(prevGoalX - goalX), Math.abs(prevGoalY - goalY)) * 10;
        spawnDelay %= (100 * Gfx.imageInfo(frameIndex, 2) * 1000);
        tileCol = spawnDelay / 100000;
        // The facing comes from the movement delta (new minus old), not from the path target.
        tileRow = direction(prevGoalX - goalX, prevGoalY - goalY);
      } else
      {
        // resting animation
        frameIndex = idleAnim;
        if (idleAnim == restAnim)
          tileCol = 0;
        else
        {
          // The rest cycle has nFrames slots of 512 time units each: slot 0 shows idle frame 0,
          // and slots 1..n show restAnim frames 0..n-1. A three-frame restAnim repeats every 2048.
          int nFrames = 1 + Gfx.imageInfo(restAnim, 2);
          tileCol = (HG.totalTime % (nFrames << 9)) / 512;
          if (tileCol > 0)
          {
            frameIndex = restAnim;
            tileCol--;
          }
        }
        spawnDelay = 0;
      }
    if (!dead && (jitterAmp > 0))
    {
      frameIndex = walkAnim;
      tileCol = (HG.totalTime % (Gfx.imageInfo(frameIndex, 2) << 9)) / 512;
      int jitterAngle = (HG.totalTime % 2048) / 4;
      int jitterOffset = (Gfx.sin(jitterAngle) << 2) / 0x10000;
      lift = jitterAmp + jitterOffset;
    }
    // The frame code is packed here so that paint() can use animFrame straight away.
    animFrame = frameIndex(tileCol, tileRow, frameIndex);
    return (goalY > prevGoalY);
  }
  
  /**
   * Returns true while the creature should keep following its path, and false when the target has
   * gone or is within reach with a clear line, in which case the path is also marked finished. The
   * required distance and the action taken depend on state and on the target's runtime type.
   */
  public final boolean checkTarget()
  {
    boolean flagged = true;
    boolean highlightTarget = false;
    int range = 0;
    int d1 = 0;

    // A null target resets the state to 0, so none of the state-specific branches below run.
    if (target == null)
    {
      state = 0;
      pendingTarget = null;
    }
    
    if (target instanceof Creature)
    {
      Creature opponent = (Creature)target;
      if (opponent.dead)
      {
        // opponent is dead
        target = null;
        pendingTarget = null;
        state = 0;
        flagged = false;
      }
      if ((state == 2) || (state == 5) ||
           (state == 4) || (state == 6) ||
           (state == 8) || (state == 9))
      {
        // State 2 picks a usable weapon first; if there is none, it falls back to state 1, which
        // only closes in to a fixed range.
        if (state == 2)
        {
          // load the first functional weapon we have
          selectWeapon();
          if (!hasTarget)
            state = 1;
        }
        if ((state == 5) || (state == 4))
          weaponIndex = 1;
        if ((state == 2) ||
             (state == 5) ||
             (state == 4) ||
             (state == 6))
        {
          if (state == 6)
            selectWeaponOfType();
          // Weapon states use the weapon's reach as the range, and may fire only when both
          // currentHp and hpCap are at or below zero.
          Unit u = (Unit)weapons[weaponIndex];
          if (u != null)
          {
            highlightTarget = (u.currentHp <= 0) &&
                              (u.hpCap <= 0);
            range = (u.reach * HG.scale / 10);
            d1 = PathFinder.distance(opponent.posX, opponent.posY, posX, posY);
          } else
            highlightTarget = false;
        }
        if (state == 8)
        {
          // Fixed ranges: state 8 uses half of HG.scale, state 9 a full HG.scale, state 1 twice
          // and state 10 four times HG.scale.
          range = 5 * HG.scale / 10;
          d1 = PathFinder.distance(opponent.posX, opponent.posY, posX, posY);
          highlightTarget = true;
          pendingTarget = null;
        }
        if (state == 9)
        {
          range = 10 * HG.scale / 10;
          d1 = PathFinder.distance(opponent.posX, opponent.posY, posX, posY);
          highlightTarget = true;
        }
        // Range alone is not enough; HG.pathMap.isClear must also report a clear line between the
        // two positions.
        if ((d1 < range) && 
             HG.pathMap.isClear(opponent.posX, opponent.posY, posX, posY, true))
        {
          flagged = false;
          if (path != null)
            path.finished = true;
          if (highlightTarget)
          {
            if ((state == 2) ||
                 (state == 5) ||
                 (state == 4) ||
                 (state == 6))
            {
              // stop and shoot projectiles at opponent
              int t = 127;
              if (state == 2)
                t -= 25;
              if (!ProjectileSystem.fireAttack(posX, posY, this, opponent, d1, t))
                state = 1;
              else
                if (weapons[weaponIndex] != null)
                {
                  Unit weapon = (Unit)weapons[weaponIndex];
                  weapon.remainingHits = weapon.hits;
                  weapon.hpCap = 0;
                }
            }
            if (state == 8)
              setAction(3, target, false);
            if (state == 9)
            {
              flagged = false;
              if (path != null)
                path.finished = true;
              setAction(5, target, false);
            }
          }
        }
      }
      if (state == 1)
      {
        range = 20 * HG.scale / 10;
        if ((PathFinder.distance(opponent.posX, opponent.posY, posX, posY) < range) &&
             HG.pathMap.isClear(opponent.posX, opponent.posY, posX, posY, true)) 
        {
          flagged = false;
          if (path != null)
            path.finished = true;
        }
        pendingTarget = null;
      }
    }
    if (target instanceof Soldier)
    {
      Soldier soldier = (Soldier)target;
      if (state == 10)
      {
        range = 40 * HG.scale / 10;
        if ((PathFinder.distance(soldier.posX, soldier.posY, posX, posY) < range) &&
             HG.pathMap.isClear(soldier.posX, soldier.posY, posX, posY, true)) 
        {
          flagged = false;
          if (path != null)
            path.finished = true;
          setAction(1, target, false);
        }
        pendingTarget = null;
      }
    }
    if (target instanceof IntPair)
    {
      IntPair position = (IntPair)target;
      if (state == 7)
      {
        range = 5 * HG.scale / 10;
        if ((PathFinder.distance(position.first, position.second, posX, posY) < range) &&
             HG.pathMap.isClear(position.first, position.second, posX, posY, true))
        {
          flagged = false;
          if (path != null)
            path.finished = true;
          // targetPosition is reused as a Sprite that carries the point's coordinates, so
          // setAction(2) can face and act on a plain coordinate pair; it must already exist before
          // state 7 reaches this point.
          targetPosition.posX = position.first;
          targetPosition.posY = position.second;
          setAction(2, targetPosition, false);
        }
        pendingTarget = null;
      }
    }
    return flagged;
  }
  
  /**
   * Keeps hp and mp at the same whole percentage while the maximums change. Example: hp 30000 of
   * 60000 is 50%; base 50000 plus an equipment hpBonus of 20 gives maxHp 70000 and hp 25000 +
   * 10000 = 35000.
   */
  public final void recalcStats()
  {
    int origHpPct = 100;
    int origMpPct = 100;
    if (maxHp > 0)
      origHpPct = (hp * 100) / maxHp;
    if (maxMp > 0)
      origMpPct = (mp * 100) / maxMp;
    maxHp = baseMaxHp;
    maxMp = baseMaxMp;
    hp = baseMaxHp * origHpPct / 100;
    mp = baseMaxMp * origMpPct / 100;
    // calculate additional stats granted by equipment
    for (int equip_i = 0; equip_i < 3; equip_i++)
      if (equipment[equip_i] != null)
      {
        // update health
        hp += ((equipment[equip_i].hpBonus * 1000) * origHpPct / 100);
        maxHp += (equipment[equip_i].hpBonus * 1000);
        // update magic
        mp += ((equipment[equip_i].mpBonus * 1000) * origMpPct / 100);
        maxMp += (equipment[equip_i].mpBonus * 1000);
      }
    if (hp > maxHp)
      hp = maxHp;
    if (mp > maxMp)
      mp = maxMp;
    // Truncation can round a living creature's hp down to 0, so it is raised to 1 to keep it from
    // looking dead.
    if (!dead &&
         (hp == 0))
      hp = 1;
  }
  
  public final void activateShield()
  {
    // Only the timer is set here; nothing in this class counts shieldTime down.
    shieldTime = 4000;
    shielded = true;
  }
  
  /**
   * Maps a delta to a facing row: 0 for +x, 1 for -x, 2 for +y, 3 for -y. When both axes are equal
   * the vertical axis wins, and a zero delta gives 0.
   */
  public static int direction(int deltaX, int deltaY)
  {
    int result = 0;
    if (Math.abs(deltaX) > Math.abs(deltaY))
    {
      if (deltaX > 0)
        result = 0;
      if (deltaX < 0)
        result = 1;
    } else
    {
      if (deltaY > 0)
        result = 2;
      if (deltaY < 0)
        result = 3;
    }
    return result;      
  }
  
  public static int frameIndex(int tileCol, int tileRow, int index)
  {
    // Packs the column into the low 4 bits and the row above them, each clamped to the sheet's
    // column count (info 2) and row count (info 3). Column 5, row 2 on a 4-column sheet gives 3 +
    // 32 = 35.
    return (Math.min(tileCol, Gfx.imageInfo(index, 2) - 1)) +
           (Math.min(tileRow, Gfx.imageInfo(index, 3) - 1) << 4);  
  }
  
  public final int getRange()
  {
    // Returns 0 when the creature has no weapons array or the current weapon is not a Unit;
    // otherwise reach*scale/10, the same range that checkTarget() uses.
    int result = 0;
    if (weapons != null)
    {
      Item weapon = weapons[weaponIndex];
      if (weapon instanceof Unit)
        result = ((Unit)weapon).reach * HG.scale / 10;
    }
    return result;
  }

  /**
   * Style 2 projectiles, and style 1 projectiles hitting a Barracks, heal. Other style 1 hits
   * grant experience in place of damage. Everything else deals damage in thousandths.
   */
  public final void onHit(Projectile projectile)
  {
    if (!active)
      return;
    int damage = projectile.damage;
    if (projectile.shooter instanceof Minion) {
      Minion target = (Minion)projectile.shooter;
      // Minion damage grows by 10% per level: damageFactor 1000, damage 5 and level 2 give
      // 1000*5*120/100 = 6000.
      damage = HG.damageFactor * damage * (100 + 10 * target.level) / 100;
    } else
      if ((projectile.shooter instanceof Link) ||
          (projectile.shooter instanceof Hero)) {
        damage = (2000 - HG.damageFactor) * damage;
      } else
        damage *= 1000;
    if ((projectile.style != 2) &&
        ((projectile.style != 1) || !(projectile.victim instanceof Barracks))) {
      if (projectile.style == 1)
      {
        int xpLimit = 0;
        int victimXpRate = projectile.shooter.xpRate;
        if (projectile.shooter instanceof Hero) {
          Hero h = (Hero)projectile.shooter;
          xpLimit = 40000 + (h.upgrades[0].levelCap + h.levelCaps[0]) * 20000;
        }
        if (projectile.shooter instanceof Minion)
          xpLimit = 59999;
        // The experience gain comes from Gfx.curve on xpLimit minus the shooter's xpRate. A Hero's
        // limit grows by 20000 per cap level, a Minion uses 59999, and any other shooter uses 0.
        int xpGain = Gfx.curve(xpLimit - victimXpRate);
        if (xpGain > pendingXp)
          pendingXp = xpGain;
        // pendingXp is first raised to at least the curve value, then grows by a per-frame amount
        // scaled by this creature's own xpRate.
        pendingXp += (HG.frameDelta * 1500) * (100 + (xpRate / 1000)) / 10000;
        lastHitBy = projectile.shooter;
        damage = 0;
      }
      if (projectile.victim instanceof Hero) {
        // apply effects of shield
        Hero hero = (Hero)projectile.victim;
        if (hero.activeSlots[0]) {
          if (damage > 0)
            hero.activateShield();
          // A Hero with slot 0 active pays mp to absorb a quarter of the damage plus a bonus:
          // damage 10000 with slot value 2 costs 4000 mp and leaves 7500. Without enough mp the
          // full damage goes through, but the flash still shows.
          int mpCost = (damage * 40 + (hero.slotValues[0] * 5)) / 100;
          if (hero.mp > mpCost) {
            hero.mp -= mpCost;
            damage -= ((damage * 25 + (hero.slotValues[0] * 10)) / 100);
          }
          hero.shieldFlash = 200;
        }
      }
      if (projectile.victim instanceof Minion) {
        Minion enemy = (Minion)projectile.victim;
        // Damage against a Minion is recorded with a source category: 1 for Minion shooters, 2 for
        // Link and 0 for Hero.
        if (projectile.shooter instanceof Minion)
          enemy.animator.addDamage(projectile.shooter, 1, damage);
        if (projectile.shooter instanceof Link)
          enemy.animator.addDamage(projectile.shooter, 2, damage);
        if (projectile.shooter instanceof Hero)
          enemy.animator.addDamage(projectile.shooter, 0, damage);
        if (damage > 0)
          enemy.activateShield();
      }
      hp -= damage;
      if (damage > 0)
      {
        cooldown = 200;
        // A hit on a pending action of type 1 or 3 or higher pulls actionTotal halfway towards
        // actionDelay.
        if ((actionType > 0) &&
             actionPending &&
             (actionType != 2))
          actionTotal = (actionTotal + actionDelay) / 2;
        int d2 = 1;
        int d1 = Math.abs(projectile.victim.posX - projectile.shooter.posX);
        // The debris goes one unit below the creature, or one above when the victim is further
        // below the shooter in y than it is apart in x.
        if ((projectile.victim.posY - projectile.shooter.posY) > d1)
          d2 = -1;
        HG.objects.addEffect(new Debris(posX, posY + d2, this, 0, 0));
      }
      return;
    } else
    if (projectile.victim instanceof Creature) {
      Creature enemy = (Creature)projectile.victim;
      if (!enemy.dead)
      {
        HG.objects.addEffect(new RisingIcon(enemy.posX, enemy.posY + 1, enemy, 0));
        HG.objects.addEffect(new RisingIcon(enemy.posX - 12, enemy.posY + 1, enemy, 200));
        HG.objects.addEffect(new RisingIcon(enemy.posX + 12, enemy.posY + 1, enemy, 200));
        // Sets up a one-second heal on this creature with a total of about damage percent of the
        // victim's maxHp: damage 20 and maxHp 50000 give a healRate of 10000, spread over 1000
        // time units.
        healTime = 1000;
        healRate = (projectile.damage * enemy.maxHp) / 100;
        Gfx.playSound(11);
        // Each building that is alive, active and already has animator entries records the heal as
        // category 1 damage from the shooter.
        for (int buildIndex = 0; buildIndex < HG.objects.buildings.size(); buildIndex++) {
          Minion building = (Minion)HG.objects.buildings.elementAt(buildIndex);
          if (!building.dead &&
              building.active &&
              (building.animator.entries.size() > 0))
            building.animator.addDamage(projectile.shooter, 1, projectile.damage * 1000);
        }
      }
    }
  }
  
  // clear current path information
  public final void clearPath()
  {
    // Zeroing velocity here matters: without it update() would keep moving the creature after its
    // path is gone.
    hasPath = false;
    path = null;
    velX = 0;
    velY = 0;
  }
  
  /**
   * Checks slots from the current index onwards, wrapping modulo 2, and takes the first non-null
   * plain weapon; setting j to 2 ends the loop. hasTarget tells checkTarget() whether one was
   * found.
   */
  public final void selectWeapon()
  {
    int found = -1;
    int r = weaponIndex;
    for (int j = 0; j <= 2; j++)
    {
      int new_i = (r + j) % 2;
      if ((weapons[new_i] != null) &&
          weapons[new_i].isPlainWeapon())
      {
        found = new_i;
        j = 2;
      }
    }
    if (found >= 0)
    {
      weaponIndex = found;
      hasTarget = true;
    } else
      hasTarget = false;
  }
  
  public final void selectWeaponOfType()
  {
    // When both slots match, the later one wins, because the loop does not stop at the first
    // match.
    for (int j_i = 0; j_i < 2; j_i++)
      if ((weapons[j_i] != null) &&
           (weapons[j_i].durability == 50))
        weaponIndex = j_i;
  }
  
  /**
   * Only a path with at least one point turns hasPath on; an empty path is dropped, and hasPath
   * keeps whatever value it had.
   */
  public void updatePathState()
  {
    if (path != null)
      if (path.points.size() > 0)
      {
        hasPath = true;
        return;
      } else
        path = null;
  }
  
  /**
   * Faces the creature towards a Sprite target, works out a delay for the action type, and
   * finishes at once when the delay is zero or immediate is true; otherwise finishAction() is left
   * for later code once the delay runs out.
   */
  public final void setAction(int actionType, Object actionTarget, boolean immediate)
  {
    this.actionType = actionType;
    this.actionTarget = actionTarget;
    actionPending = true;
    tileCol = 0;
    if (actionTarget instanceof Sprite)
    {
      Sprite spriteTarget = (Sprite)actionTarget;
      tileRow = direction(spriteTarget.posX - posX, spriteTarget.posY - posY);
    }
    animFrame = frameIndex(tileCol, tileRow, frameIndex);
    if (this instanceof Hero)
    {
      Hero hero = (Hero)this;
      // Starting any action switches off the Hero's slot 1.
      hero.activeSlots[1] = false;
    }
    switch (actionType)
    {
      case 1:
             if (actionTarget instanceof Soldier)
             {
               Soldier soldier = (Soldier)actionTarget;
               if (soldier.engaged)
               {
                 // An engaged soldier takes 1000, or 2500 when its target's id is in the primary
                 // queue. Otherwise it takes 0, raised by holdsLoot (1000), showsTargets (2000) or
                 // isGate (500), with later checks overriding earlier ones.
                 actionDelay = 1000;
                 if (soldier.target != null)
                   for (int i = 0; i < HG.board.primaryQueue.items.size(); i++)
                     if (((Item)HG.board.primaryQueue.items.elementAt(i)).id == soldier.target.id)
                       actionDelay = 2500;
               } else
               {
                 actionDelay = 0;
                 if (soldier.holdsLoot)
                 {
                   actionDelay = 1000;
                   Gfx.playSound(21);
                 }
                 if (soldier.showsTargets)
                   actionDelay = 2000;
                 if (soldier.isGate)
                   actionDelay = 500;
               }
             } break;
      case 2:
             if (actionTarget instanceof Barracks)
               actionDelay = 4000;
             if (actionTarget instanceof Tower2)
               actionDelay = 2000;
             break;
      case 3:
             if (actionTarget instanceof Barracks)
               actionDelay = 3000;
             if (actionTarget instanceof Tower2)
               actionDelay = 3000;
             break;
      case 4:
             if (HG.board.allIdle)
               actionDelay = 1500;
             else
               actionDelay = 3000;
             // Type 4 only sets a delay and leaves actionPending off.
             actionPending = false;
             break;
      case 5:
             if (actionTarget instanceof Minion)
             {
               // Type 5 runs at once and clears the action type: it begins the board event for the
               // minion when the board is idle, and otherwise posts message 467.
               this.actionType = 0;
               actionDelay = 0;
               Minion minion = (Minion)actionTarget;
               if (HG.board.allIdle)
                 HG.board.beginEvent(minion.kind, minion.posX, minion.posY);
               else
               {
                 HG.queue.openSlot(0);
                 HG.queue.addTextDefault(Gfx.getString(467), 2);
                 HG.queue.shiftSlots();
               }
             } break;
      default: break;
    }
    if ((this instanceof Hero) &&
         ((Hero)this).activeSlots[4])
    {
      Hero hero = (Hero)this;
      // A Hero with slot 4 active speeds actions up: slot value 2 gives 60%, so 2500 becomes 1500.
      int speedup = 80 - (hero.slotValues[4] * 10);
      actionDelay = (actionDelay * speedup) / 100;
    }
    if (immediate)
      actionDelay = 0;
    actionTotal = actionDelay;
    if (actionDelay == 0)
      finishAction();
  }
  
  public final void finishAction()
  {
    // The action type is cleared afterwards unless a branch sets cancelled to false.
    boolean cancelled = true;
    switch (actionType)
    {
      case 1:
              if (actionTarget instanceof Soldier)
              {
                Soldier s = (Soldier)actionTarget;
                boolean b = s.engaged;
                s.update(HG.gridMap, HG.board, HG.objects, HG.pathMap, HG.progress, true);
                // If the update moved the soldier out of the engaged state, the action starts
                // again with immediate set, which enters finishAction() once more straight away.
                if (b && !s.engaged)
                {
                  setAction(1, s, true);
                  cancelled = false;
                }
                if (s.isGate)
                  if (!HG.scoreBoard.hasFlag(113))
                    HG.scoreBoard.addId(113);
              }
              break;
      case 2:
              if (actionTarget != null)
              {
                // Type 2 assumes a non-null target is a Link. It registers the Link, then takes
                // one matching Material from the primary queue or, failing that, removes the first
                // matching carried weapon.
                Link l = (Link)actionTarget;
                HG.objects.register(l);
                Material material = new Material(l.tableId, 1);
                if (!HG.board.primaryQueue.remove(material, 1))
                  // not in storage, so take it from the carried weapons
                  for (int w_i = 0; w_i < 2; w_i++)
                    if ((weapons[w_i] != null) &&
                        (weapons[w_i].id == material.id))
                    {
                          weapons[w_i] = null;
                          w_i = 2;
                    }
                HG.queue.openSlot(0);
                HG.queue.addTextDefault(Gfx.getString(490), 2);
                HG.queue.shiftSlots();
                Gfx.playSound(25);
              }
              break;
      case 3:
              boolean b = false;
              if (actionTarget instanceof Link)
              {
                Link l = (Link)actionTarget;
                Material m = new Material(l.tableId, 1);
                // Only the Link's owner can put the item into a slot: slot 0 when it is empty, or
                // slot 1 when the Hero has slot 4 active. Otherwise the Material goes to the
                // primary queue. This assumes the owner is a Hero.
                if (l.owner == this)
                  for (int t_i = 0; t_i < 2; t_i++)
                    if (l.owner.weapons[t_i] == null)
                    {
                      Hero h = (Hero)l.owner;
                      if ((t_i == 0) ||
                          ((t_i == 1) && h.activeSlots[4]))
                      {
                        l.owner.weapons[t_i] = m;
                        b = true;
                        t_i = 2;
                      }
                    }
                if (!b)
                  HG.board.primaryQueue.addItem(m);
                HG.objects.links.removeElement(l);
                HG.objects.ordered.removeElement(l);
                HG.queue.openSlot(0);
                HG.queue.addTextDefault(Gfx.getString(464), 2);
                HG.queue.shiftSlots();
                Gfx.playSound(16);
              }
              break;
      default: break;
    }
    if (cancelled)
      actionType = 0;
  }
  
  public final void updateFall()
  {
    // Runs once, on the frame where the elapsed fall time passes 700. With fallStart 0, time 720
    // and frameDelta 40, 720 > 700 and 680 <= 700.
    if ((time - fallStart > 700) &&
        ((time - fallStart - HG.frameDelta) <= 700))
    {
      startFalling();
      if (effectFrame > 0)
      {
        boolean b = false;
        // The creature is pushed down 4 units at a time, and reordered each time, until
        // HG.gridMap.canPass allows the spot above it; the loop only ends once that check passes.
        while (!b)
          if (HG.gridMap.canPass(posX, posY - offsetX - 28, false, false))
            b = true;
          else
          {
            posY += 4;
            HG.objects.reorder(this, false);
          }
      }
    }
    fallStart -= HG.frameDelta;
  }
  
  public final void startFalling()
  {
    // pathIndex is set to -HG.scale and the creature is reordered with true; stopFalling() puts
    // both back.
    pathIndex = -HG.scale;
    HG.objects.reorder(this, true);
  }
  
  public final void stopFalling()
  {
    pathIndex = 0;
    HG.objects.reorder(this, false);
  }
  
  /**
   * Spawns the death effect once: deathEffect is cleared afterwards, so later calls do nothing.
   */
  public final void triggerDeathEffect() {
    if (deathEffect <= 0)
      return;
    switch (deathEffect) {
      case 1:
      case 2:
              HG.objects.addEffect(new ParticleBurst(posX, posY + 1));
              for (int icon = 0; icon < 5; icon++)
                HG.objects.addEffect(new FadingIcon(posX, posY, icon * (HG.scale / 2), 200 + (icon * 200)));
              break;
      case 3:
              for (int debrisIndex = 0; debrisIndex < 12; debrisIndex++) {
                // Twelve debris pieces alternate between one unit below and one unit above the
                // creature, with values rising from 50 to 325 in steps of 25.
                HG.objects.addEffect(new Debris(posX, posY + 1 - (debrisIndex % 2 << 1), this, debrisIndex * 25 + 50, debrisIndex +  2));                                                                
              }
              break;
      default:
              break;
    }
    deathEffect = 0;
    
  }

  /**
   * Write order: posX, posY, lift, velX, velY, a hasPath byte, a path-present byte, then the path
   * (index, lastIndex, finished byte, lastIndex+1 coordinate pairs), hp and mp, then saveExtra().
   * load() must read the fields in the same order.
   */
  public final void save(DataOutputStream stream) {
    try {
      stream.writeInt(posX);
      stream.writeInt(posY);
      stream.writeInt(lift);
      stream.writeInt(velX);
      stream.writeInt(velY);
      if (hasPath) {
        stream.writeByte(1);
      } else {
        stream.writeByte(0);
      }

      if (path != null) {
        stream.writeByte(1);
        DataOutputStream out = stream;
        Path p = path;
        try {
          out.writeInt(p.index);
          out.writeInt(p.lastIndex);
          if (p.finished) {
            out.writeByte(1);
          } else {
            out.writeByte(0);
          }
          for (int i = 0; i <= p.lastIndex; i++) {
            IntPair coords = (IntPair)p.points.elementAt(i);
            out.writeInt(coords.first);
            out.writeInt(coords.second);
          }
        }
        catch (Throwable ignored) {
          // Any stream error is rethrown unchecked with only its message text, so the original
          // exception type is lost.
          throw new RuntimeException(ignored.toString());
        }
      } else {
        stream.writeByte(0);
      }

      stream.writeInt(hp);
      stream.writeInt(mp);

      saveExtra(stream);
    } catch (Throwable e) {
      throw new RuntimeException(e.toString());
    }
  }

  public final void load(DataInputStream stream) {
    try {
      posX = stream.readInt();
      posY = stream.readInt();
      lift = stream.readInt();
      velX = stream.readInt();
      velY = stream.readInt();
      if (stream.readByte() == 1) {
        hasPath = true;
      } else {
        hasPath = false;
      }
      if (stream.readByte() == 1) {
        path = new Path();
        DataInputStream in = stream;
        Path p = path;
        try {
          p.index = in.readInt();
          // The stored value is lastIndex, so the loop uses <= to read lastIndex+1 points, the
          // same count that save() wrote.
          int bufferSize = in.readInt();
          if (in.readByte() == 1)
            p.finished = true;
          else {
            p.finished = false;
          }
          for (int i = 0; i <= bufferSize; i++) {
            int x = in.readInt();
            int y = in.readInt();
            p.addCoords(x, y);
          }
        }
        catch (Throwable ignored) {
          throw new RuntimeException(ignored.toString());
        }
      } else {
        path = null;
      }

      hp = stream.readInt();
      mp = stream.readInt();

      loadExtra(stream);
    } catch (Throwable e) {
      throw new RuntimeException(e.toString());
    }
  }

  /**
   * Empty hook; subclasses write their own fields here, after the common ones, and must read them
   * back in loadExtra() in the same order.
   */
  public void saveExtra(DataOutputStream stream) {
  }

  public void loadExtra(DataInputStream stream) {
  }
  
  public void paint(Graphics g, int deltaX, int deltaY, int height) {
    int variation = 0;
    int viewWidth = 0;
    int typeID = 0;
    // paintBase() is drawn first and the layers go on top of it. Layer 0 is a fixed sprite (a
    // different one for Barracks), layer 1 the body, layer 2 the weapon overlay and layer 3 the
    // effectFrame sprite.
    paintBase(g, deltaX, deltaY, height);
    if (!dead) {
      for (int idx = 0; idx < 4; idx++)
        switch (layerOrder[tileRow][idx]) {
        case 1:
          Gfx.drawSprite(g, posX - deltaX, posY - deltaY - lift + height + offsetX, frameIndex, animFrame, 33);
          break;
        case 3:
          int dx;
          int dy;
          // While attacking, the effectFrame layer uses idleOffsets for the weapon's armor value;
          // otherwise it bobs with the walk column through stepOffsetsB.
          if (attacking) {
            Item weapon = weapons[weaponIndex];
            int weaponType = 2;
            if ((weapon instanceof Unit)) {
              Unit u = (Unit)weapon;
              weaponType = u.armor;
            }
            dx = idleOffsets[weaponType][(tileRow << 1)];
            dy = idleOffsets[weaponType][((tileRow << 1) + 1)];
          } else {
            dx = stepOffsetsB[tileRow][(tileCol << 1)];
            dy = stepOffsetsB[tileRow][((tileCol << 1) + 1)];
          }
          Gfx.drawSprite(g,
                      posX - deltaX + 8 - (Gfx.spriteWidth(frameIndex) / 2) + ((dx << 2) / 4),
                      (posY - deltaY - lift + height + offsetX - 8 - Gfx.imageHeight(frameIndex)) + ((dy << 2) / 4),
                      effectFrame, tileRow << 4, 20);
          break;
        case 2:
          int iconIndex = -1;
          Item weapon = weapons[weaponIndex];
          if ((weapon instanceof Unit)) {
            Unit u = (Unit)weapon;
            // The overlay sprite is a base chosen by armor (0, 1 or 2) plus three times the
            // weapon's luck. A negative luck hides the overlay, and an inactive creature, or a
            // weapon that is not a Unit, falls back to sprite 176 with table entry [2][0].
            switch (u.armor) {
            case 0:
              iconIndex = 149;
              break;
            case 1:
              iconIndex = 161;
              break;
            case 2:
              iconIndex = 176;
            }

            variation = u.armor;
            viewWidth = u.luck;
            if (viewWidth < 0) {
              typeID = -1;
            } else {
              typeID = iconIndex + viewWidth * 3;
              if ((!active) && (typeID >= 0)) {
                variation = 2;
                viewWidth = 0;
                typeID = 176;
              }
            }
          } else {
            variation = 2;
            viewWidth = 0;
            typeID = 176;
          }
          if (typeID >= 0) {
            int skinTone = 0;
            int archetype = 0;
            // Facing 1 uses the sheet's second row; facings 2 and 3 move to the next one or two
            // sprite ids.
            switch (tileRow) {
            case 1:
              archetype++;
              break;
            case 2:
              typeID++;
              break;
            case 3:
              typeID += 2;
            }

            dx = (frameTable[variation][viewWidth][(tileRow << 1)] << 2) / 4;
            dy = (frameTable[variation][viewWidth][((tileRow << 1) + 1)] << 2) / 4;
            // The walking bob is added only while the creature is unshielded, not hovering, and
            // showing neither its idle nor its rest frames.
            if ((!shielded) && (jitterAmp == 0) && (frameIndex != idleAnim) && (frameIndex != restAnim)) {
              dx += (stepOffsetsA[tileRow][(tileCol << 1)] << 2) / 4;
              dy += (stepOffsetsA[tileRow][((tileCol << 1) + 1)] << 2) / 4;
            }
            if (attacking) {
              // While attacking, the overlay runs from column 1 up to its last column in
              // proportion to elapsed attack time, clamped to the sheet width below.
              skinTone = 1 + (attackDuration - attackTimer) * (Gfx.imageInfo(typeID, 2) - 1) / attackDuration;
            }
            int frame = Math.min(Gfx.imageInfo(typeID, 2) - 1, skinTone) + (archetype << 4);
            Gfx.drawSprite(g,
                        posX - deltaX - (Gfx.spriteWidth(frameIndex) / 2) + dx,
                        (posY - deltaY - lift + height + offsetX - Gfx.imageHeight(frameIndex)) + dy,
                        typeID, frame, 20);
          }

          break;
        case 0:
          typeID = 99;
          if ((this instanceof Barracks)) {
            typeID = 100;
          }
          Gfx.drawSprite(g,
                      posX - deltaX,
                      posY - deltaY + height + offsetX, typeID, 0, 33);
        }

    }

    if (dead) {
      int seaWidth = 0;
      // Elapsed fall time picks the phase: 0 up to 200, 1 up to 700, then 2, clamped to the death
      // sheet's column count. The first sprite rises by 4 units per phase.
      int wavePhase = time - fallStart;
      if ((wavePhase > 200) && (wavePhase <= 700)) {
        seaWidth = 1;
      }

      if (wavePhase > 700) {
        seaWidth = 2;
      }

      int phase = Math.min(seaWidth, Gfx.imageInfo(deathAnim, 2) - 1);
      Gfx.drawSprite(g,
                  posX - deltaX,
                  posY - deltaY - lift + height + offsetX - ((phase << 1 << 2) / 2), 99, 0, 33);

      Gfx.drawSprite(g,
                  posX - deltaX,
                  posY - deltaY - lift + height + offsetX, deathAnim, phase, 33);

      // The effectFrame+1 sprite shifts with the phase (8 units up at phase 0, level at phase 1);
      // from phase 2 on it uses frame 1 and sits 12 units lower.
      if (effectFrame > 0)
        if (phase < 2) {
          Gfx.drawSprite(g, posX - deltaX + 8 - (Gfx.spriteWidth(frameIndex) / 2),
                      posY - deltaY - lift + height + offsetX - Gfx.imageHeight(frameIndex) + (((phase - 1) << 2 << 2) / 2),
                      effectFrame + 1, 0, 20);
        } else {
          Gfx.drawSprite(g, posX - deltaX + 8 - (Gfx.spriteWidth(frameIndex) / 2),
                  posY - deltaY - lift + height + offsetX - Gfx.imageHeight(frameIndex) + 12, effectFrame + 1, 1, 20);
        }
    }
  }
}
