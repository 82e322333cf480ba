package game.data;

import java.util.ArrayList;
import java.util.List;

import meltera.rt.IRWFile;

/**
 * SMS/chat scripts for SSMS. Layout (IRWFile reads):
 * <pre>
 * int32 mapCount, then per script:
 *   int32 id; string who; int32 eventCount, then per event:
 *     int32 type; int32 wait; string msg; int32 ifCount, then per reply:
 *       string msg; int32 add; int32 level
 * </pre>
 */
public class DSMS {
	List<DMapInfo> list = new ArrayList<DMapInfo>();

	public DSMS(IRWFile file) {
		int maps = file.readInt32();
		for (int i = 0; i < maps; i++) {
			DMapInfo m = new DMapInfo();
			m.id = file.readInt32();
			m.who = file.readString();
			int events = file.readInt32();
			for (int j = 0; j < events; j++) {
				DEvent e = new DEvent();
				e.type = file.readInt32();
				e.wait = file.readInt32();
				e.msg = file.readString();
				int ifs = file.readInt32();
				for (int k = 0; k < ifs; k++) {
					DIf f = new DIf();
					f.msg = file.readString();
					f.add = file.readInt32();
					f.level = file.readInt32();
					e.dif.add(f);
				}
				m.list.add(e);
			}
			list.add(m);
		}
		file.closeRead();
	}

	/**
	 * The script whose id equals typeId, or null.
	 */
	public DMapInfo findMap(int typeId) {
		for (DMapInfo m : list)
			if (m.id == typeId)
				return m;
		return null;
	}

	/** One chat: the contact and its events in order. */
	public class DMapInfo {
		int id;
		public String who;
		public List<DEvent> list = new ArrayList<DEvent>();
	}

	/** Type 0 an incoming message after wait seconds; type 1 a choice of replies. */
	public class DEvent {
		public int type;
		public int wait;
		public String msg;
		public List<DIf> dif = new ArrayList<DIf>();
	}

	/** A reply: its text, the score it adds and the score badge level it shows. */
	public class DIf {
		public String msg;
		public int add;
		public int level;
	}
}
