package host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in: the resource pack maker of the config host stand-in, making what the game downloads
 * for its resource update (fmap.b and the packs update/update_&lt;key&gt;.r).
 * <p>
 * Every file under contentDir in a folder (icon/, dress/ ...) is packed under its relative path,
 * except text/, which holds the readable sources of the chapter data: text/&lt;rel&gt;.txt
 * becomes data/&lt;rel&gt;.mbf (data/&lt;rel&gt;.cdgame for DStory and GDate). A file's pack key is
 * the first folder of its path (data, icon, dress).
 * <p>
 * Byte layout (the reads of meltera.rt.IRWFile): fmap.b is int32 VERSION, int32 count, then per
 * file string path, string key, int32 offset, int32 length; a pack is its files' bytes one after
 * another.
 * <p>
 * Source format: one record per line, fields split by '|', the first field the record's tag;
 * blank lines and lines starting with '#' are skipped. A record belongs to the last record of the
 * level above it. The binary is, for each level, int32 count then the records, each one its fields
 * (i = int32, s = string) followed by its children:
 * <pre>
 * MFrame, MDate, MHiF1-4: sheel|name:s  chap|name:s|index:i
 *                         mission|id:i|name:s|type:i|typeId:i|times:i|tl:i|who:s|item:s
 * MSms, MHi:              map|id:i|who:s  event|type:i|wait:i|msg:s  if|msg:s|add:i|level:i
 * MBattle:                battle|id:i|who:s|sex:i|hp:i|watk:i|fatk:i|wdef:i|fdef:i|speed:i
 * DStory, GDate:          story|id:i, then any other line is a command of that story, written
 *                         as int32 field count and every field (its name first) as a string
 * </pre>
 */
public class Packs {
	public static final int VERSION = 1;

	/** Record tags and field types by level, per source name; "*" is the story command. */
	static final Map<String, String[]> LEVELS = new TreeMap<String, String[]>();
	static {
		String[] frame = { "sheel s", "chap si", "mission isiiiiss" };
		String[] sms = { "map is", "event iis", "if sii" };
		String[] story = { "story i", "* *" };
		for (String n : new String[] { "MFrame", "MDate", "MHiF1", "MHiF2", "MHiF3", "MHiF4" })
			LEVELS.put(n, frame);
		LEVELS.put("MSms", sms);
		LEVELS.put("MHi", sms);
		LEVELS.put("MBattle", new String[] { "battle isiiiiiii" });
		LEVELS.put("DStory", story);
		LEVELS.put("GDate", story);
	}

	/** Key "map" holds fmap.b, every other key the pack update/update_&lt;key&gt;.r. */
	public static LinkedHashMap<String, byte[]> build(File contentDir) {
		try {
			TreeMap<String, byte[]> files = new TreeMap<String, byte[]>();
			collect(contentDir, "", files);
			TreeMap<String, ByteArrayOutputStream> packs = new TreeMap<String, ByteArrayOutputStream>();
			Out map = new Out();
			map.int32(VERSION);
			map.int32(files.size());
			for (Map.Entry<String, byte[]> e : files.entrySet()) {
				String key = e.getKey().substring(0, e.getKey().indexOf('/'));
				packs.putIfAbsent(key, new ByteArrayOutputStream());
				map.string(e.getKey());
				map.string(key);
				map.int32(packs.get(key).size());
				map.int32(e.getValue().length);
				packs.get(key).write(e.getValue());
			}
			LinkedHashMap<String, byte[]> out = new LinkedHashMap<String, byte[]>();
			out.put("map", map.toByteArray());
			for (Map.Entry<String, ByteArrayOutputStream> e : packs.entrySet())
				out.put(e.getKey(), e.getValue().toByteArray());
			return out;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static void collect(File dir, String rel, TreeMap<String, byte[]> files) throws IOException {
		for (File f : dir.listFiles()) {
			String path = rel + f.getName();
			if (f.isDirectory())
				collect(f, path + "/", files);
			else if (path.startsWith("text/") && path.endsWith(".txt")) {
				String name = f.getName().substring(0, f.getName().length() - 4);
				String ext = name.equals("DStory") || name.equals("GDate") ? ".cdgame" : ".mbf";
				files.put("data/" + path.substring(5, path.length() - 4) + ext,
						table(LEVELS.get(name), Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)));
			} else if (!rel.isEmpty() && !path.startsWith("text/"))
				files.put(path, Files.readAllBytes(f.toPath()));
		}
	}

	/** One record: its fields already written, and its children. */
	static class Node {
		Out head = new Out();
		List<Node> kids = new ArrayList<Node>();
	}

	static byte[] table(String[] levels, List<String> lines) {
		Node root = new Node();
		Node[] open = new Node[levels.length];
		for (String line : lines) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			int level = 0;
			while (!levels[level].startsWith(f[0] + " ") && !levels[level].startsWith("*"))
				level++;
			String types = levels[level].substring(levels[level].indexOf(' ') + 1);
			Node n = new Node();
			if (types.equals("*")) {
				n.head.int32(f.length);
				for (String s : f)
					n.head.string(s);
			} else
				for (int i = 0; i < types.length(); i++) {
					if (types.charAt(i) == 'i')
						n.head.int32(Integer.parseInt(f[i + 1].trim()));
					else
						n.head.string(f[i + 1]);
				}
			(level == 0 ? root : open[level - 1]).kids.add(n);
			open[level] = n;
		}
		Out out = new Out();
		write(root, out, levels.length);
		return out.toByteArray();
	}

	/** The count of the node's children and each child; the deepest level has no count. */
	static void write(Node node, Out out, int depth) {
		out.int32(node.kids.size());
		for (Node k : node.kids) {
			out.write(k.head.toByteArray(), 0, k.head.size());
			if (depth > 1)
				write(k, out, depth - 1);
		}
	}

	/** Writes int32 and string as IRWFile reads them. */
	static class Out extends ByteArrayOutputStream {
		void int32(int v) {
			for (int i = 0; i < 4; i++)
				write(v >>> (8 * i));
		}

		void string(String s) {
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			int n = b.length;
			while (n >= 0x80) {
				write(n & 0x7f | 0x80);
				n >>>= 7;
			}
			write(n);
			write(b, 0, b.length);
		}
	}
}
