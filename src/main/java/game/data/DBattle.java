package game.data;

import java.util.ArrayList;
import java.util.List;

import meltera.rt.IRWFile;

/**
 * Battle opponents of a chapter. Layout (IRWFile reads):
 * <pre>
 * int32 count, then per opponent:
 *   int32 id; string who; int32 sex; int32 hp; int32 watk; int32 fatk; int32 wdef; int32 fdef;
 *   int32 speed
 * </pre>
 */
public class DBattle {
	List<battleData> list = new ArrayList<battleData>();

	public DBattle() {
	}

	public DBattle(IRWFile file) {
		int count = file.readInt32();
		for (int i = 0; i < count; i++) {
			battleData b = new battleData();
			b.id = file.readInt32();
			b.who = file.readString();
			b.sex = file.readInt32();
			b.hp = file.readInt32();
			b.watk = file.readInt32();
			b.fatk = file.readInt32();
			b.wdef = file.readInt32();
			b.fdef = file.readInt32();
			b.speed = file.readInt32();
			list.add(b);
		}
		file.closeRead();
	}

	/**
	 * The opponent whose id equals typeId, or null.
	 */
	public battleData findBattle(int typeId) {
		for (battleData b : list)
			if (b.id == typeId)
				return b;
		return null;
	}

	/**
	 * One opponent. sex names its art, mission/pk/enemy_&lt;sex&gt;.png; players and generated
	 * opponents use 0.
	 */
	public class battleData {
		int id;
		public String who;
		public int sex;
		public int hp, watk, fatk, wdef, fdef, speed;

		battleData() {
		}

		/**
		 * An opponent generated from a level, with the monster stats SPVP shows for that level.
		 */
		public battleData(int lv, String name) {
			who = name;
			hp = 100 + lv * 162;
			watk = 2 + lv * 4;
			fatk = 24 + lv * 40;
			wdef = 48 + lv * 80;
			fdef = 2 + lv * 3;
			speed = 6 + lv * 6;
		}

		/** A real player, with the actor's final stats. */
		public battleData(DActor actor) {
			who = actor.name;
			hp = actor.getHp();
			watk = actor.getWAtk();
			fatk = actor.getFAtk();
			wdef = actor.getWDef();
			fdef = actor.getFDef();
			speed = actor.getSpeed();
		}

		/**
		 * Star power: the stats weighted as DPK.getAB weighs them.
		 */
		public int getPow() {
			return (int) (hp * 0.6f + watk * 2.4f + fatk * 1.8f + wdef * 0.7f + fdef * 5f + speed * 3f);
		}
	}
}
