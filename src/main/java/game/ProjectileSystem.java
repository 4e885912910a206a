/*
 * Starts attacks and resolves the projectiles they create. fireAttack decides from the source's
 * current weapon whether it may attack, makes a hero pay ammo and mana, resets the weapon's
 * timers, then registers a Projectile and turns the source toward the target. updateProjectiles
 * advances each projectile of the stage every frame. It applies one impact when a projectile's
 * life runs out and removes the projectile once its height is spent.
 */
package game;

import unnamed.HG;

public final class ProjectileSystem{

	private Stage world;

	public ProjectileSystem(Stage world){
		this.world=world;
	}

	/**
	 * Returns true only when a projectile was registered. Material weapons always fire at no cost,
	 * and other weapons fire only as Unit weapons with enough mp.
	 */
	public static boolean fireAttack(int x,int y,Creature source,Sprite target,int distance,int targetMask){
		boolean fired=false;
		int attacked=0;
		int canFire=1;
		int manaCost=0;
		int damagePct=100;
		int attackTime=200;
		if(source.weapons[source.weaponIndex] instanceof Unit){
			final Unit weapon=(Unit)source.weapons[source.weaponIndex];
			int resource=-1;
			if(weapon.projectileKind==10||weapon.projectileKind==11||weapon.projectileKind==12||weapon.projectileKind==13){
				resource=0;
				manaCost=1;
			}
			if(weapon.projectileKind==10){
				attackTime=300;
			}
			if(weapon.projectileKind==12){
				attackTime=50;
			}
			if(weapon.projectileKind==11){
				attackTime=150;
			}
			if(source instanceof Hero){
				final Hero hero=(Hero)source;
				// ammo and the skill's mana are spent only when the weapon's mp cost can be paid too
				if(resource>=0&&weapon.mpCost<=source.mp){
					if(HG.board.currentTotal[resource]>=manaCost){
						HG.board.currentTotal[resource]-=manaCost;
						HG.board.primaryQueue.useAll(new Consumable(4000,manaCost));
						int bonusCost;
						// Slot 2 costs 2000 minus 250 per level in extra mp and lowers damagePct
						// by 15 plus 5 per level, so level 2 costs 1500 and leaves 75.
						if(hero.activeSlots[2]&&(bonusCost=2000+hero.slotValues[2]*-250)<=hero.mp-weapon.mpCost){
							hero.mp-=bonusCost;
							damagePct=100-(15+hero.slotValues[2]*5);
						}
						// Below a third of the maximum, the ammo count is checked against 30, 20,
						// 10 and 0 percent of the maximum. These are rounded down to tens, or to
						// fifties above 100. With a maximum of 150 the marks are 40, 30, 10 and 0.
						if(HG.board.currentTotal[resource]<HG.board.maxTotal[resource]/3){
							for(int step=3;step>=0;--step){
								int n2;
								if((n2=HG.board.maxTotal[resource]*step/10)>5&&n2<=30){
									n2-=n2%10;
								}
								if(n2>30&&n2<=100){
									n2-=n2%10;
								}
								if(n2>100){
									n2-=n2%50;
								}
								if(HG.board.currentTotal[resource]==n2){
									HG.queue.openSlot(0);
									if(step>0){
										HG.queue.addTextDefault(String.valueOf(Gfx.getString(462))+": "+n2,2);
									}else{
										HG.queue.addTextDefault(Gfx.getString(461),2);
									}
									HG.queue.shiftSlots();
									// Ends the loop so at most one warning is shown per shot.
									step=-1;
								}
							}
						}
					}else{
						// The empty message is shown only while outOfAmmoShown is false, and
						// showing it sets the flag.
						if(!HG.outOfAmmoShown){
							HG.queue.openSlot(0);
							HG.queue.addTextDefault(Gfx.getString(461),2);
							HG.queue.shiftSlots();
							HG.outOfAmmoShown=true;
						}
						canFire=0;
					}
				}
				if(canFire!=0){
					hero.setCombatStats(weapon.iconId,weapon.iconFrame,-1,-1,2);
				}
			}
			// Sources that are not heroes skip ammo but still pay mp. currentHp and hpCap act as
			// countdowns here: updateUnits lowers both each frame and lets a Barracks fire only
			// when both reach zero.
			if(canFire!=0&&weapon.mpCost<=source.mp){
				attacked=1;
				source.mp-=weapon.mpCost;
				weapon.currentHp=weapon.baseHp*damagePct/100;
				weapon.remainingHits--;
				if(weapon.remainingHits<=0){
					weapon.remainingHits=weapon.hits;
					weapon.hpCap=weapon.maxHp*damagePct/100;
				}
				switch(weapon.projectileKind){
					default:

						break;
					case 0:
						Gfx.playSound(7);
						break;
					case 10:
					case 11:
					case 13:
						Gfx.playSound(8);
						break;
					case 12:
						Gfx.playSound(9);
						break;
				}
			}
		}
		if(source.weapons[source.weaponIndex] instanceof Material){
			attacked=1;
		}
		if(attacked!=0){
			final Projectile projectile=new Projectile(x,y,source,target,distance,targetMask);
			HG.objects.register(projectile);
			source.attacking=true;
			// The attack lasts 300 for kind 10, 150 for kind 11, 50 for kind 12 and 200 for any
			// other weapon.
			source.attackDuration=attackTime;
			source.attackTimer=source.attackDuration;
			source.facingDx=target.posX-projectile.posX;
			source.facingDy=target.posY-projectile.posY;
			fired=true;
		}
		return fired;
	}

	public final void updateProjectiles(){
		for(int i=0;i<this.world.projectiles.size();++i){
			final Projectile projectile;
			final boolean alive=(projectile=(Projectile)this.world.projectiles.elementAt(i)).update();
			this.world.reorder(projectile,alive);
			if(projectile.life<=0){
				// impactDone makes the impact happen once. Later frames only wait for heightLeft
				// to reach zero before removal.
				if(!projectile.impactDone){
					projectile.impactDone=true;
					// A tracking projectile with no blast radius hits only its victim, and only
					// when hit is set and the victim is a living Creature. Otherwise arc is a
					// radius, and the victim itself is also checked against the mask.
					if(projectile.arc<=0&&projectile.tracking){
						Creature victim;
						if(projectile.victim!=null&&projectile.hit&&projectile.victim instanceof Creature&&
								(victim=(Creature)projectile.victim).hp>0){
							victim.onHit(projectile);
						}
					}else{
						// Minions are hit when alive and active, with a clear path. A hostile
						// minion needs mask bit 0x2 and a friendly one needs 0x4.
						for(int j=0;j<this.world.buildings.size();++j){
							Minion minion=(Minion)this.world.buildings.elementAt(j);
							if((PathFinder.distance(projectile.posX,projectile.posY,minion.posX,minion.posY)<projectile.arc
									||minion==projectile.victim)&&
									minion!=null&&minion.hp>0&&minion.active&&
									((minion.hostile&&(projectile.targetMask&0x2)>0)||(!minion.hostile&&(projectile.targetMask&0x4)>0))&&
									HG.pathMap.isClear(projectile.posX,projectile.posY,minion.posX,minion.posY,true)){
								minion.onHit(projectile);
							}
						}
						// Links are hit when a Tower2 matches mask bit 0x8 or a Barracks matches
						// bit 0x10.
						for(int j=0;j<this.world.links.size();++j){
							final Link unit=(Link)this.world.links.elementAt(j);
							if((PathFinder.distance(projectile.posX,projectile.posY,unit.posX,unit.posY)<projectile.arc
									||unit==projectile.victim)&&unit!=null&&unit.hp>0&&
									((unit instanceof Tower2&&(projectile.targetMask&0x8)>0)||
											(unit instanceof Barracks&&(projectile.targetMask&0x10)>0))&&
									HG.pathMap.isClear(projectile.posX,projectile.posY,unit.posX,unit.posY,true)){
								unit.onHit(projectile);
							}
						}
						// Heroes are hit only when mask bit 0x1 is set.
						for(int j=0;j<HG.board.count;++j){
							final Hero hero=HG.board.slots[j];
							if((PathFinder.distance(projectile.posX,projectile.posY,hero.posX,hero.posY)<projectile.arc
									||hero==projectile.victim)&&
									hero!=null&&hero.hp>0&&(projectile.targetMask&0x1)>0&&
									HG.pathMap.isClear(projectile.posX,projectile.posY,hero.posX,hero.posY,true)){
								hero.onHit(projectile);
							}
						}
						if(projectile.arc>=11*HG.tileSize/10){
							Gfx.playSound(10);
						}
						// Draws rings of fading icons at radii of 1 to k-1 half-tiles. With
						// tileSize 20 and arc 50, k is 4 and the rings sit at 10, 20 and 30. The
						// angle step is max(64-4j,8), so ring 1 places 512/60+1 = 9 icons. The
						// angle carries over between rings.
						if(projectile.arc>HG.tileSize/2){
							int k=projectile.arc/(HG.tileSize/2)-1;
							int angle=0;
							int j=1;
							while(j<k){
								int step=Math.max(64-(j<<2),8)*12/12;
								int l=0;
								while(l<=512/step){
									final int dx=Gfx.sin(angle+=step)*(j*HG.tileSize/2)/65536;
									final int dy=Gfx.cos(angle)*(j*HG.tileSize/2)/65536;
									if(HG.pathMap.isClear(projectile.posX,projectile.posY,projectile.posX+dx,projectile.posY+dy,true)){
										HG.objects.addEffect(new FadingIcon(projectile.posX+dx,projectile.posY+dy,0,j*100));
									}
									++l;
								}
								++j;
							}
						}
					}
				}else if(projectile.heightLeft<=0){
					this.world.projectiles.removeElement(projectile);
					this.world.ordered.removeElement(projectile);
					// Removal shifts the next projectile into index i.
					--i;
				}
			}
		}
	}
}
