package game.data;

import java.util.ArrayList;
import java.util.List;

import meltera.rt.IRWFile;

/**
 * Mission tree: sheels hold chapters, chapters hold missions. Layout (IRWFile reads):
 * <pre>
 * int32 sheelCount, then per sheel:
 *   string name; int32 chapCount, then per chapter:
 *     string name; int32 index; int32 missionCount, then per mission:
 *       int32 id; string name; int32 type; int32 typeId; int32 times; int32 tl; string who; string item
 * </pre>
 * Loaded missions start unplayed: score 0 and timesNow = times, until the server's mission list
 * patches them (DActor.readMission).
 */
public class DMFrame {
	public List<Sheel> list = new ArrayList<Sheel>();

	public DMFrame() {
	}

	public DMFrame(IRWFile file) {
		int sheels = file.readInt32();
		for (int i = 0; i < sheels; i++) {
			Sheel s = new Sheel();
			s.name = file.readString();
			int chaps = file.readInt32();
			for (int j = 0; j < chaps; j++) {
				Chap c = new Chap();
				c.name = file.readString();
				c.index = file.readInt32();
				int datas = file.readInt32();
				for (int k = 0; k < datas; k++) {
					data d = new data();
					d.id = file.readInt32();
					d.name = file.readString();
					d.type = file.readInt32();
					d.typeId = file.readInt32();
					d.times = file.readInt32();
					d.timesNow = d.times;
					d.tl = file.readInt32();
					d.who = file.readString();
					d.item = file.readString();
					d.findex = c.index;
					c.list.add(d);
				}
				s.list.add(c);
			}
			list.add(s);
		}
		file.closeRead();
	}

	/**
	 * The chapter whose index equals the argument, over every sheel, or null.
	 */
	public Chap findChap(int index) {
		for (Sheel s : list)
			for (Chap c : s.list)
				if (c.index == index)
					return c;
		return null;
	}

	/**
	 * The mission whose id equals the argument, over the whole frame, or null.
	 */
	public data findData(int id) {
		for (Sheel s : list)
			for (Chap c : s.list)
				for (data d : c.list)
					if (d.id == id)
						return d;
		return null;
	}

	/** A group of chapters, shown as one tab. */
	public class Sheel {
		public String name;
		public List<Chap> list = new ArrayList<Chap>();
	}

	/** A chapter (or, in a date frame, a date place). */
	public class Chap {
		public String name;
		/** Chapter id: the server's cid and the column of RV.missionB (date place id in MDate). */
		public int index;
		/** The chapter gift was claimed. */
		public boolean isRew;
		public List<data> list = new ArrayList<data>();
	}

	/** One mission, greeting or date story. */
	public class data {
		public int id;
		/** Index of the owning chapter. */
		public int findex;
		public String name;
		/** 0 SMS, 1 story, 2 battle, 3 BBS. */
		public int type;
		/** Script id in RV.SMS, RV.Story (RV.date) or RV.Battle, by type. */
		public int typeId;
		public int score;
		public int timesNow;
		public int times;
		public int tl;
		public String who;
		/** Drops, "id:n,e&lt;id&gt;:n,d&lt;id&gt;:n"; "" for none. */
		public String item = "";
	}
}
