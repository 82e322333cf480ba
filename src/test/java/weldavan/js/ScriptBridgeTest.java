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
		js.jsprite.slideTo(1, 200, 300, 10);
		frames(10);
		ISprite s = js.jsprite.ispriteMap.get(1);
		assertEquals(200, s.x);
		assertEquals(300, s.y);

		js.jbitmap.createBitmap(2, 100, 50);
		js.jbitmap.createBitmap(3, 100, 50);
		js.jbutton.initButton(1, 2, 3);
		js.jbutton.setX(1, 100);
		js.jbutton.setY(1, 500);
		down(150, 520);
		assertTrue(js.jbutton.update(1));
		up(150, 520);
		assertTrue(js.jbutton.isClick(1));
	}

	@Test
	public void dataStoresFetchesAndMeasures() throws Exception {
		js.jfile.initIFile(1, "script");
		assertTrue(js.jfile.writerString(1, "name", "Mia"));
		js.jfile.writeInt(1, "level", 7);
		js.jfile.initIFile(2, "script");
		assertEquals("Mia", js.jfile.readString(2, "name"));
		assertEquals(7, js.jfile.readInt(2, "level"));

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
		start(1080, 1920);
		down(540, 960);
		JSONObject touch = new JSONObject(IInput.reJson());
		assertTrue(touch.getBoolean("OnTouchDown"));
		assertEquals(270, touch.getInt("TouchGX"));
		assertEquals(480, touch.getInt("TouchGY"));
	}
}
