package game.data;

import meltera.rt.IFile;

/**
 * Local settings and progress, kept in the IFile store "save" under the field names
 * (teachIndex as teachIndex0..2, findPay as 0/1) plus "saved" = 1 once written. A new install
 * starts with music and sound on, no account and the tutorials not begun.
 */
public class DSave {
	IFile file = new IFile("save");
	/** 1 on, 0 off. */
	public int music = 1, sound = 1;
	/** Account key sent to login.php; "" before the first sign-in. */
	public String oneID = "";
	/** Id of the last server used. */
	public int server_index;
	/** A payment waits to be checked with pay.php. */
	public boolean findPay;
	/** Tutorial steps: [0] main (-1 done), [1] SMS speed hint, [2] equip hint. */
	public int[] teachIndex = new int[3];
	/** Main-menu features unlocked. */
	public int kq;
	public int battleSpeed, battleAuto;

	public DSave() {
		if (file.readInt("saved") == 0)
			return;
		music = file.readInt("music");
		sound = file.readInt("sound");
		oneID = file.readString("oneID");
		server_index = file.readInt("server_index");
		findPay = file.readInt("findPay") != 0;
		for (int i = 0; i < teachIndex.length; i++)
			teachIndex[i] = file.readInt("teachIndex" + i);
		kq = file.readInt("kq");
		battleSpeed = file.readInt("battleSpeed");
		battleAuto = file.readInt("battleAuto");
	}

	/**
	 * Writes every field to the store.
	 */
	public void Save() {
		file.writeInt("music", music);
		file.writeInt("sound", sound);
		file.writerString("oneID", oneID);
		file.writeInt("server_index", server_index);
		file.writeInt("findPay", findPay ? 1 : 0);
		for (int i = 0; i < teachIndex.length; i++)
			file.writeInt("teachIndex" + i, teachIndex[i]);
		file.writeInt("kq", kq);
		file.writeInt("battleSpeed", battleSpeed);
		file.writeInt("battleAuto", battleAuto);
		file.writeInt("saved", 1);
	}
}
