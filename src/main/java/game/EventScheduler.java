/*
 * Keeps the list of live scripted events, one for each QuestTable row whose first entry matches a
 * requested quest id. load rebuilds the list from a stream laid out as a count followed, per
 * entry, by a quest id, a saved base count and a triggered byte.
 */
package game;

import java.io.DataInputStream;
import java.util.Vector;

public final class EventScheduler{

	public Vector events;

	public EventScheduler(){
		events=new Vector();
	}

	public final void spawn(int id){
		// A base count of -1 stays unset until the event's first kill-count check records one.
		addEvents(id,-1);
	}

	private void addEvents(int id,int baseCount){
		for(int i=0;i<QuestTable.events.length;++i){
			if(QuestTable.events[i][0]==id){
				final ScriptedEvent event=new ScriptedEvent(QuestTable.events[i],baseCount);
				events.addElement(event);
			}
		}
	}

	public final void markTriggered(int id){
		for(int i=0;i<events.size();++i){
			final ScriptedEvent event;
			if((event=(ScriptedEvent)events.elementAt(i)).questId==id){
				event.triggered=true;
			}
		}
	}

	public final void load(DataInputStream stream){
		try{
			final int count=stream.readInt();
			for(int i=0;i<count;++i){
				final int nextInt=stream.readInt();
				addEvents(nextInt,stream.readInt());
				if(stream.readByte()==1){
					markTriggered(nextInt);
				}
			}
		}catch(Throwable t){throw new RuntimeException(t.toString());}
	}
}
