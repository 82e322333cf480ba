/*
 * Drives the script bridge objects of IJs the way a page script does: bitmaps, sprites, buttons,
 * anims, particles, fonts and checks are each kept under an integer id the caller picks, and later
 * calls refer to them by that id. Most tests check ownership: which dispose recycles which bitmap,
 * that shared bitmaps survive, and that an id serves again after dispose. The rest cover file
 * storage, HTTP reads from a local server and the touch state as JSON.
 */
package weldavan.js;

import static meltera.EngineHost.*;
import static org.junit.Assert.*;

import java.net.InetSocketAddress;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import android.webkit.WebView;

import meltera.rt.IInput;
import meltera.rt.IJs;
import meltera.rt.ISprite;
import meltera.rt.IVal;

/** The script bridge driven as a page script drives it: every object named by an id. */
@RunWith(RobolectricTestRunner.class)
public class ScriptBridgeTest {

	IJs js;

	@Before
	public void bridge() {
		start(540, 960);
		js = new IJs(new WebView(IVal.context));
	}

	@Test
	public void displayMakesDrawsMovesAndPresses() {
		js.jbitmap.createBitmap(1, 120, 60);
		js.jsprite.loadISprite(1, 1, -1);
		js.jsprite.drawText2(1, "Hello", 10, 10);
		// The slide of 10 frames lands exactly on (200, 300).
		js.jsprite.slideTo(1, 200, 300, 10);
		frames(10);
		ISprite s = js.jsprite.ispriteMap.get(1);
		assertEquals(200, s.x);
		assertEquals(300, s.y);

		js.jbitmap.createBitmap(2, 100, 50);
		js.jbitmap.createBitmap(3, 100, 50);
		// Button 1 is built from bitmaps 2 and 3; a press and release over it clicks.
		js.jbutton.initButton(1, 2, 3);
		js.jbutton.setX(1, 100);
		js.jbutton.setY(1, 500);
		down(150, 520);
		assertTrue(js.jbutton.update(1));
		up(150, 520);
		assertTrue(js.jbutton.isClick(1));
	}

	@Test
	public void buttonDisposeRecyclesItsOwnBitmaps() {
		js.jbitmap.createBitmap(2, 100, 50);
		js.jbitmap.createBitmap(3, 100, 50);
		js.jbutton.initButton(1, 2, 3);
		js.jbitmap.createBitmap(4, 100, 50);
		js.jbitmap.createBitmap(5, 100, 50);
		js.jbutton.initButton(2, 4, 5);
		// Disposing button 1 drops only its own bitmaps: id 2 is gone while button 2's bitmap 4 is
		// untouched.
		js.jbutton.dispose(1);
		assertNull(js.jbitmap.getBitmap(2));
		assertFalse(js.jbitmap.getBitmap(4).isRecycled());

		js.jbitmap.createBitmap(6, 100, 50);
		js.jbitmap.createBitmap(7, 100, 50);
		// With true, setBitmap drops button 2's old bitmap 4; its new bitmap 6 goes when the
		// button is disposed.
		js.jbutton.setBitmap(2, 6, 7, true);
		assertNull(js.jbitmap.getBitmap(4));
		js.jbutton.dispose(2);
		assertNull(js.jbitmap.getBitmap(6));
	}

	@Test
	public void spriteBitmapGetsAFreeId() {
		js.jbitmap.createBitmap(1, 120, 60);
		js.jbitmap.createBitmap(2, 100, 50);
		js.jsprite.loadISprite(1, 1, -1);
		// The first comma-separated field names the id under which the sprite's bitmap is now
		// registered with jbitmap.
		int bid = Integer.parseInt(js.jsprite.getBitmap(1).split(",")[0]);
		assertEquals(100, js.jbitmap.getBitmapWight(2));
		assertSame(js.jsprite.ispriteMap.get(1).getBitmap(), js.jbitmap.getBitmap(bid));
	}

	@Test
	public void animAndParticleIdsServeAgainAfterDispose() {
		js.jbitmap.createBitmap(1, 40, 40);
		js.jbitmap.createBitmap(2, 40, 40);
		// Bitmap 1 is added twice; after dispose, id 1 is rebuilt from bitmap 3 alone and shows
		// it, and the second dispose drops bitmap 3.
		js.janim.putBitmap(1, 1);
		js.janim.putBitmap(1, 2);
		js.janim.putBitmap(1, 1);
		js.janim.initAnim(1, 0, 0, -1);
		js.janim.dispose(1);
		js.jbitmap.createBitmap(3, 40, 40);
		js.janim.putBitmap(1, 3);
		js.janim.initAnim(1, 0, 0, -1);
		assertSame(js.jbitmap.getBitmap(3), js.janim.animMap.get(1).sanim.getBitmap());
		js.janim.dispose(1);
		assertNull(js.jbitmap.getBitmap(3));

		js.jbitmap.createBitmap(4, 20, 20);
		// Particle id 1 follows the same rule: rebuilt after dispose, and the second dispose drops
		// bitmap 5.
		js.jparticle.putBmpData(1, 4);
		js.jparticle.initIParticle(1, 3, 20, 1, -1);
		js.jparticle.dispose(1);
		js.jbitmap.createBitmap(5, 20, 20);
		js.jparticle.putBmpData(1, 5);
		js.jparticle.initIParticle(1, 3, 20, 1, -1);
		js.jparticle.dispose(1);
		assertNull(js.jbitmap.getBitmap(5));
	}

	@Test
	public void fontsKeepTheirDigitsWhenRemadeOrShared() {
		js.jbitmap.createBitmap(1, 12, 20);
		js.jbitmap.createBitmap(2, 12, 20);
		js.jFont.putBitmaps(1, 1);
		// Initialising font 1 twice, and sharing its bitmap with font 2, must leave bitmap 1 alive
		// through disposeMin(1).
		js.jFont.initFont2(1);
		js.jFont.initFont2(1);
		assertFalse(js.jbitmap.getBitmap(1).isRecycled());
		js.jFont.putBitmaps(2, 1);
		js.jFont.initFont2(2);
		js.jFont.disposeMin(1);
		assertFalse(js.jbitmap.getBitmap(1).isRecycled());
		js.jFont.dispose(2);
		// Font 2, rebuilt after dispose from bitmap 2, has that bitmap as digit 0.
		js.jFont.putBitmaps(2, 2);
		js.jFont.initFont2(2);
		assertSame(js.jbitmap.getBitmap(2), js.jFont.fonts.get(2).getNum(0));
	}

	@Test
	public void checkSpriteFetchedTwiceStaysWhole() {
		js.jbitmap.createBitmap(1, 60, 60);
		js.jbitmap.createBitmap(2, 60, 60);
		js.jcheck.createCheck(1, 1, 2, "", -1, false);
		// Fetching check 1's sprite into sprite id 5 twice leaves it on bitmap 2, still whole.
		js.jcheck.getSprSprite(1, 5);
		js.jcheck.getSprSprite(1, 5);
		assertSame(js.jbitmap.getBitmap(2), js.jsprite.ispriteMap.get(5).getBitmap());
		assertFalse(js.jbitmap.getBitmap(2).isRecycled());
	}

	@Test
	public void dataStoresFetchesAndMeasures() throws Exception {
		js.jfile.initIFile(1, "script");
		assertTrue(js.jfile.writerString(1, "name", "Mia"));
		js.jfile.writeInt(1, "level", 7);
		// A second handle on the file "script" reads what the first wrote.
		js.jfile.initIFile(2, "script");
		assertEquals("Mia", js.jfile.readString(2, "name"));
		assertEquals(7, js.jfile.readInt(2, "level"));

		// Port 0 takes any free port; the reply body {"ok":1} is 8 bytes, which getUrlFileLength
		// reports.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			byte[] body = "{\"ok\":1}".getBytes();
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/a";
			assertEquals(1, new JSONObject(js.jweb.getJsonObj(url)).getInt("ok"));
			assertEquals(8, js.jweb.getUrlFileLength(url));
		} finally {
			server.stop(0);
		}
		js.jbitmap.createBitmap(4, 64, 32);
		assertEquals(64, js.jbitmap.getBitmapWight(4));
	}

	@Test
	public void touchStateReadsAsJson() throws Exception {
		// 1080x1920 is exactly twice 540x960, so there are no bands and (540, 960) maps to (270,
		// 480).
		start(1080, 1920);
		down(540, 960);
		JSONObject touch = new JSONObject(IInput.reJson());
		assertTrue(touch.getBoolean("OnTouchDown"));
		assertEquals(270, touch.getInt("TouchGX"));
		assertEquals(480, touch.getInt("TouchGY"));
	}
}
