/*
 * Checks and completes a quest driven by a table row. Entries 0 to 4 hold the id, the title and
 * description text ids, a completion script and experience. From index 6 on, the row holds
 * opcodes, each followed by its operands. checkAndRun evaluates every condition. When all pass, or
 * the event is triggered, it gives experience and runs the matching scripts. It does this on every
 * call that returns true.
 */
package game;

import unnamed.HG;

public final class ScriptedEvent{

	public int questId;

	public int titleText;

	public int descText;

	public int baseCount;

	private int experience;

	private int doneScript;

	private int[] data;

	public boolean triggered;

	public ScriptedEvent(int[] src,int val){
		data=src;
		questId=src[0];
		titleText=src[1];
		descText=src[2];
		doneScript=src[3];
		experience=src[4];
		baseCount=val;
		triggered=false;
	}

	public final boolean checkAndRun(){
		// A failed condition clears ok, but the loop keeps running so that operands are still
		// consumed. Opcode 13 always fails.
		int ok=1;
		int pc=6;
		while(pc<data.length){
			final int opcode=data[pc++];
			switch(opcode){
				default:{
					// an unknown opcode ends the conditions
					pc=data.length;
					break;
				}
				case 0:{
					break;
				}
				case 1:{
					if(!HG.scoreBoard.hasFlag(data[pc++])){
						ok=0;
						break;
					}
					break;
				}
				case 2:{
					Food food=new Food(data[pc++],data[pc++]);
					if(!HG.board.primaryQueue.canCover(food)){
						ok=0;
						break;
					}
					break;
				}
				case 3:{
					Consumable consumable=new Consumable(data[pc++],data[pc++]);
					if(!HG.board.primaryQueue.canCover(consumable)){
						ok=0;
						break;
					}
					break;
				}
				case 4:{
					Equipment equipment=new Equipment(data[pc++]);
					if(!HG.board.primaryQueue.canCover(equipment)){
						ok=0;
						break;
					}
					break;
				}
				case 5:{
					Unit unit=new Unit(data[pc++],data[pc++]);
					if(!HG.board.primaryQueue.canCover(unit)){
						ok=0;
						break;
					}
					break;
				}
				case 6:{
					Material material=new Material(data[pc++],data[pc++]);
					if(!HG.board.primaryQueue.canCover(material)){
						ok=0;
						break;
					}
					break;
				}
				case 7:{
					if(HG.board.primaryQueue.gold<data[pc++]){
						ok=0;
						break;
					}
					break;
				}
				case 10:{
					Upgrade upgrade=new Upgrade(data[pc++]);
					if(!HG.board.secondaryQueue.canCover(upgrade)){
						ok=0;
						break;
					}
					break;
				}
				case 11:{
					if(!HG.progress.hasFlag(data[pc++],data[pc++],1)){
						ok=0;
						break;
					}
					break;
				}
				case 12:{
					// A fresh event records the current kill count as its baseline on the first
					// check. It then needs the operand's number of further kills: a baseline of 4
					// with operand 3 passes at 7.
					if(baseCount==-1){
						baseCount=HG.killCounts.countOf(data[pc]);
					}
					if(HG.killCounts.countOf(data[pc++])<baseCount+data[pc++]){
						ok=0;
						break;
					}
					break;
				}
				case 13:{
					ok=0;
					break;
				}
			}
		}
		if(ok!=0||triggered){
			if(experience>0){
				HG.board.awardExperience(experience,this);
			}
			if(doneScript!=-1){
				for(int i=0;i<ScriptTable.rows.length;++i){
					if(ScriptTable.rows[i][0]==doneScript){
						// Every script row with a matching id runs at the position of the hero in
						// board slot 0.
						new ScriptVm(ScriptTable.rows[i],1,HG.board.slots[0].posX,HG.board.slots[0].posY).execute();
					}
				}
			}
		}
		if(ok!=0||triggered){
			return true;
		}
		return false;
	}
}
