package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Blocking HTTP GET helpers for worker threads. Every failure (network, HTTP error status, parse)
 * gives null (or -1 for a length); nothing throws.
 */
public class IWeb {

	/** Default connect and read timeout, in ms. */
	private static final int TIMEOUT = 10000;

	/** The body bytes, or null on failure. */
	private static byte[] get(String url, int timeout) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
			c.disconnect();
			return out.toByteArray();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getUrl(String url) {
		return getUrl(url, TIMEOUT);
	}

	public static String getUrl(String url, int timeoutMs) {
		byte[] b = get(url, timeoutMs);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	public static JSONObject getJsonObj(String url) {
		try {
			return new JSONObject(getUrl(url));
		} catch (Exception e) {
			return null;
		}
	}

	public static JSONArray getJsonArray(String url) {
		try {
			return new JSONArray(getUrl(url));
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] downFile(String url) {
		return get(url, TIMEOUT);
	}

	/** The Content-Length the server announces, or -1. */
	public static int getUrlFileLength(String url) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setConnectTimeout(TIMEOUT);
			c.setReadTimeout(TIMEOUT);
			int n = c.getContentLength();
			c.disconnect();
			return n;
		} catch (Exception e) {
			return -1;
		}
	}

	public static Bitmap getBitmapFromURL(String url) {
		byte[] b = get(url, TIMEOUT);
		return b == null ? null : BitmapFactory.decodeByteArray(b, 0, b.length);
	}
}
