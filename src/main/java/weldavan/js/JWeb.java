/*
 * Exposes static IWeb network helpers to callers. Downloaded bytes are kept in byteData by id,
 * JSON results are returned as their toString text, and bitmaps fetched from URLs go into the
 * shared jbitmap registry.
 */
package weldavan.js;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import meltera.rt.IJs;
import meltera.rt.IWeb;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class JWeb {

	HashMap<Integer, byte[]> byteData = new HashMap<>();
	IJs js;

	public JWeb(IJs useIjs) {
		this.js = useIjs;
	}

	public String getURL(String path) {
		return IWeb.getUrl(path);

	}

	public String getUrlWithOuttime(String pathString, int outTime) {
		return IWeb.getUrl(pathString, outTime);
	}

	// 网络文件
	public void downFile(String pathString, int id) {
		// A second download under the same id overwrites the earlier bytes.
		byteData.put(id, IWeb.downFile(pathString));
	}

	public int getUrlFileLength(String pathString) {
		return IWeb.getUrlFileLength(pathString);
	}

	public String getJsonObj(String pathString) {
		return IWeb.getJsonObj(pathString).toString();
	}

	public String getJsonArray(String pathString) {
		return IWeb.getJsonArray(pathString).toString();
	}

	public void getBitmapFromURL(String pathString, int bmpid) {
		Bitmap bmp = IWeb.getBitmapFromURL(pathString);
		// The new bitmap is fetched before the old one under bmpid is recycled and removed, so the
		// registry keeps one bitmap per id.
		if (js.jbitmap.map.get(bmpid) != null) {
			js.jbitmap.map.get(bmpid).recycle();
			js.jbitmap.map.remove(bmpid);
		}
		js.jbitmap.map.put(bmpid, bmp);
	}
}
