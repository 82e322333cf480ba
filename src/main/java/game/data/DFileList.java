package game.data;

import game.root.RV;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;

import meltera.rt.IRWFile;

/**
 * Resource map read from fmap.b. Layout (IRWFile reads):
 * <pre>
 * int32 version
 * int32 count
 * count x { string path; string key; int32 offset; int32 length }
 * </pre>
 * The bytes of a file are the length bytes at offset in the pack RV.SDPath +
 * "update/update_&lt;key&gt;.r". An empty reader (no fmap.b yet) gives var 0 and no files.
 */
public class DFileList {
	/** Resource version, compared with the server's ver_res. */
	public int var;
	HashMap<String, String> keys = new HashMap<String, String>();
	HashMap<String, int[]> spans = new HashMap<String, int[]>();

	public DFileList(IRWFile file) {
		var = file.readInt32();
		int count = file.readInt32();
		for (int i = 0; i < count; i++) {
			String path = file.readString();
			keys.put(path, file.readString());
			spans.put(path, new int[] { file.readInt32(), file.readInt32() });
		}
		file.closeRead();
	}

	/**
	 * The bytes of one file, or null when the map does not list it or its pack cannot be read.
	 */
	public byte[] get(String path) {
		String key = keys.get(path);
		if (key == null)
			return null;
		int[] span = spans.get(path);
		try {
			RandomAccessFile pack = new RandomAccessFile(RV.SDPath + "update/update_" + key + ".r", "r");
			byte[] bytes = new byte[span[1]];
			pack.seek(span[0]);
			pack.readFully(bytes);
			pack.close();
			return bytes;
		} catch (IOException e) {
			return null;
		}
	}
}
