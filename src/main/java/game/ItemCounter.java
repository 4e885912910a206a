package game;

import java.util.Vector;

// 아이템 집계용 컨테이너.
public final class ItemCounter {
	public Vector entries=new Vector();
	// 집계.
	public final void countKill(int id) {
		IntPair pair=find(id);
		if(pair==null) {
			pair=new IntPair(id,1);
			entries.addElement(pair);
		}
		else pair.second++;
	}
	// 집계 결과 조회.
	public final int countOf(int id) {
		int result=0;
		IntPair pair=find(id);
		if(pair!=null) result=pair.second;
		return result;
	}
	// 같은 id의 항목을 찾는다(여럿이면 마지막 것).
	private IntPair find(int id) { 
		IntPair result=null;
		IntPair pair;
		for(int k=0;k<entries.size();k++) {
			pair=(IntPair)entries.elementAt(k);
			if(pair.first==id) {
				result=pair;
			}
		}
		return result;
	}
}
