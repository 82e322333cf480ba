/*
 * Writes bytes by hand in the layout IRWFile reads, then checks each typed read in order and the
 * empty values once the bytes run out. A null array stands for a missing resource.
 */
package meltera.rt;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Each read of IRWFile against the byte layout its Javadoc gives. */
public class IRWFileTest {

	@Test
	public void readsEachTypeThenEmptyValuesPastTheEnd() throws Exception {
		String longText = new String(new char[200]).replace('\0', '字');
		byte[] utf = longText.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Little-endian 32-bit: FE FF FF FF is -2.
		out.write(new byte[] { (byte) 0xFE, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF });
		out.write(1);
		// 200 three-byte characters make 600 bytes, written 7 bits at a time, low group first,
		// with the high bit marking a following byte: 0x80 | 0x58, then 600 >> 7 = 4.
		out.write(0x80 | (utf.length & 0x7F));
		out.write(utf.length >> 7);
		out.write(utf);
		// readUstring takes a 4-byte length; readMs takes a 1-byte length.
		out.write(new byte[] { 3, 0, 0, 0, 'a', 'b', 'c' });
		out.write(new byte[] { 5, 'v', '.', 'm', 'p', '3' });
		IRWFile f = new IRWFile(out.toByteArray());
		assertEquals(-2, f.readInt32());
		assertTrue(f.readBool());
		assertEquals(longText, f.readString());
		assertEquals("abc", f.readUstring());
		assertEquals("v.mp3", f.readMs());
		// Past the end, reads give 0, false and "" rather than throwing.
		assertEquals(0, f.readInt32());
		assertFalse(f.readBool());
		assertEquals("", f.readString());
		f.closeRead();
	}

	@Test(expected = FileNotFoundException.class)
	public void aMissingResourceIsAnIOException() throws Exception {
		new IRWFile((byte[]) null);
	}
}
