package meltera.rt;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Sequential binary reader, plus file and path helpers. This is the one place where the byte
 * layout of its reads is written; every data reader and the pack writer use exactly this:
 * <ul>
 * <li>{@code readInt32()}: 4 bytes, little-endian, signed.</li>
 * <li>{@code readBool()}: 1 byte, 0 = false, anything else true.</li>
 * <li>{@code readString()}: a length in 7-bit groups (low group first, high bit set on every byte
 * but the last, as .NET's BinaryWriter writes it), then that many bytes of UTF-8.</li>
 * <li>{@code readUstring()}: a {@code readInt32()} byte count, then that many bytes of UTF-8.</li>
 * <li>{@code readMs()}: one string in readString's form, naming an audio file.</li>
 * </ul>
 * Reads past the end give 0 / false / "" and never throw. A reader over a null stream reads empty.
 */
public class IRWFile {

	private DataInputStream in;

	/** An empty reader. */
	public IRWFile() {
	}

	/** A reader over the stream; null is allowed and reads empty. */
	public IRWFile(InputStream in) {
		if (in != null)
			this.in = new DataInputStream(new BufferedInputStream(in));
	}

	/**
	 * A reader over the bytes.
	 * @throws FileNotFoundException when data is null, i.e. the resource is missing
	 */
	public IRWFile(byte[] data) throws IOException {
		if (data == null)
			throw new FileNotFoundException("no data");
		in = new DataInputStream(new ByteArrayInputStream(data));
	}

	/** The next n bytes, or null past the end. */
	private byte[] bytes(int n) {
		if (in == null || n < 0)
			return null;
		try {
			byte[] b = new byte[n];
			in.readFully(b);
			return b;
		} catch (IOException e) {
			return null;
		}
	}

	private String text(int n) {
		byte[] b = bytes(n);
		return b == null ? "" : new String(b, StandardCharsets.UTF_8);
	}

	public int readInt32() {
		byte[] b = bytes(4);
		return b == null ? 0 : (b[0] & 255) | (b[1] & 255) << 8 | (b[2] & 255) << 16 | b[3] << 24;
	}

	public boolean readBool() {
		byte[] b = bytes(1);
		return b != null && b[0] != 0;
	}

	public String readString() {
		int len = 0, shift = 0;
		byte[] b;
		do {
			b = bytes(1);
			if (b == null)
				return "";
			len |= (b[0] & 127) << shift;
			shift += 7;
		} while ((b[0] & 128) != 0);
		return text(len);
	}

	public String readUstring() {
		return text(readInt32());
	}

	/** The name of an audio file, stored as readString. */
	public String readMs() {
		return readString();
	}

	public void closeRead() {
		try {
			if (in != null)
				in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Writes the bytes to path, creating its parent folders. Failures are only logged. */
	public static void writeFile(String path, byte[] data) {
		File f = new File(path).getAbsoluteFile();
		f.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(f);
			out.write(data);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Human-readable size, e.g. 512 gives "512B", 1536 gives "1.50KB", 3145728 gives "3.00MB". */
	public static String FileSize(int bytes) {
		if (bytes < 1024)
			return bytes + "B";
		if (bytes < 1024 * 1024)
			return String.format(Locale.US, "%.2fKB", bytes / 1024f);
		return String.format(Locale.US, "%.2fMB", bytes / 1048576f);
	}

	/** "a/b/c.png" gives "c.png". */
	public static String GetFileName(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The extension without the dot: "a/b/c.png" gives "png"; "" when the name has none. */
	public static String GetFileEnd(String path) {
		String name = GetFileName(path);
		int i = name.lastIndexOf('.');
		return i < 0 ? "" : name.substring(i + 1);
	}

	/** The folder part with its slash: "a/b/c.png" gives "a/b/", so GetFilePath + GetFileName is the path. */
	public static String GetFilePath(String path) {
		return path.substring(0, path.lastIndexOf('/') + 1);
	}
}
