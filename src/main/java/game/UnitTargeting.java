/*
 * Selects and updates the stage's Link units. findTarget enables only the nearest unit of a
 * requested kind. Each frame, updateUnits starts a unit's death delay and later removes it. It
 * also lets a Barracks shoot the nearest hostile minion when its weapon countdowns expire. A
 * Tower2 blows up once any active minion comes within its trigger radius.
 */
package game;

import unnamed.HG;

public final class UnitTargeting{

	private Stage world;

	public int targetIndex;

	public UnitTargeting(Stage world){
		this.world=world;
	}

	/**
	 * Kind 10 accepts any link, 11 only a Barracks and 12 only a Tower2. Each matching unit is
	 * disabled first. A match is chosen only when its squared distance is under 576, and a chosen
	 * match returns 8; otherwise result passes through.
	 */
	public final int findTarget(int result, int x, int y, int kind, boolean flying){
		int dist=0;
		if(flying){
			y+=8;
		}
		targetIndex=-1;
		int bestDist=24*24;
		for(int idx=0;idx<world.links.size();idx++){
			Link unit;
			if((unit=(Link)world.links.elementAt(idx))!=null&& (
					kind==10
							|| (kind==11&&unit instanceof Barracks)
							|| (kind==12&&unit instanceof Tower2)
			)){
				unit.enabled=false;
				if(!flying){
					dist=(unit.posX-x)*(unit.posX-x)+(unit.posY-unit.offsetX-y)*(unit.posY-unit.offsetX-y);
				}
				if(flying){
					// For flying, vertical distance is weighted by two thirds: dx 12 and dy 15
					// give 144 + 150 = 294.
					dist=(unit.posX-x)*(unit.posX-x)+((unit.posY-unit.offsetX-y)*(unit.posY-unit.offsetX-y)<<1)/3;
				}
				if(dist<bestDist){
					bestDist=dist;
					targetIndex=idx;
				}
			}
		}
		if(targetIndex>=0){
			((Link)world.links.elementAt(targetIndex)).enabled=true;
			result=8;
		}
		return result;
	}

	public final void updateUnits(){
		int i;
		for(i=0;i<world.links.size();i++){
			Link unit;
			// A newly dead unit is held for 1000 before removal. A dying Tower2 fires at itself
			// with mask 6, so the blast hits both hostile and friendly minions.
			if(((unit=(Link)world.links.elementAt(i)).hp<=0)&&!unit.dead){
				unit.dead=true;
				unit.flagged=true;
				unit.fallStart=1000;
				unit.time=1000;
				if(unit instanceof Tower2){
					ProjectileSystem.fireAttack(unit.posX,unit.posY,unit,unit,1,6);
				}
				continue;
			}
			// Once the delay clears flagged, the dead unit is removed on a later frame through the
			// final branch.
			if(unit.flagged){
				unit.fallStart-=HG.frameDelta;
				if(unit.fallStart<=0){
					unit.flagged=false;
					unit.fallStart=0;
				}
				continue;
			}
			if(!unit.dead){
				world.reorder(unit,unit.update());
				if(unit.active){
					unit.cooldown-=HG.frameDelta;
					if(unit instanceof Barracks&&unit.weapons[unit.weaponIndex] instanceof Unit){
						final Unit weapon=(Unit)unit.weapons[unit.weaponIndex];
						final Unit sameWeapon=weapon;
						weapon.currentHp-=HG.frameDelta;
						sameWeapon.hpCap-=HG.frameDelta;
						// Each closer minion narrows range, so the last kept target is the nearest
						// hostile one within reach tenths of a tile.
						if(sameWeapon.currentHp<=0&&sameWeapon.hpCap<=0){
							sameWeapon.currentHp=0;
							sameWeapon.hpCap=0;
							int range=sameWeapon.reach*HG.tileSize/10;
							Minion target=null;
							for(int i2=0;i2<world.buildings.size();i2++){
								Minion minion;
								int dist;
								if(
										(minion=(Minion)world.buildings.elementAt(i2))!=null&&!minion.dead&&minion.active&&minion.hostile&&
												((dist=PathFinder.distance(unit.posX,unit.posY,minion.posX,minion.posY))<range)&&
												HG.pathMap.isClear(unit.posX,unit.posY,minion.posX,minion.posY,true)
								){
									target=minion;
									range=dist;
								}
							}
							if(target!=null){
								ProjectileSystem.fireAttack(unit.posX,unit.posY,unit,target,range,6);
							}
						}
					}
					if(unit instanceof Tower2){
						int i2;
						int hit=0;
						final Tower2 tower=(Tower2)unit;
						for(i2=0;i2<world.buildings.size();i2++){
							Minion minion;
							// Any active minion, hostile or not, within triggerRadius tenths of a
							// tile sets hp to -1. The next update then treats the tower as dead
							// and fires its blast.
							if((minion=(Minion)world.buildings.elementAt(i2))!=null&&!minion.dead&&minion.active&&PathFinder.distance(unit.posX,unit.posY,minion.posX,minion.posY)<tower.triggerRadius*HG.tileSize/10&&HG.pathMap.isClear(unit.posX,unit.posY,minion.posX,minion.posY,true)){
								hit=1;
							}
						}
						if(hit!=0){
							unit.hp=-1;
						}
					}
					continue;
				}
			}else if(unit.dead){
				world.links.removeElement(unit);
				world.ordered.removeElement(unit);
				--i;
			}
		}
	}
}
