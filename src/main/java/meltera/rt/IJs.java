package meltera.rt;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import weldavan.js.JAnim;
import weldavan.js.JAudio;
import weldavan.js.JBitmap;
import weldavan.js.JButton;
import weldavan.js.JCheck;
import weldavan.js.JFile;
import weldavan.js.JFont;
import weldavan.js.JParticle;
import weldavan.js.JRWFile;
import weldavan.js.JRect;
import weldavan.js.JScrollbar;
import weldavan.js.JSprite;
import weldavan.js.JViewPort;
import weldavan.js.JWeb;

/**
 * Script bridge hub. It holds the WebView and one of each weldavan.js wrapper; the wrappers reach
 * each other through these fields. Each wrapper is registered on the WebView with
 * addJavascriptInterface under its class name without the J, in lower case:
 * "bitmap" (JBitmap), "sprite" (JSprite), "viewport" (JViewPort), "font" (JFont), "anim" (JAnim),
 * "audio" (JAudio), "button" (JButton), "check" (JCheck), "file" (JFile), "particle" (JParticle),
 * "rect" (JRect), "rwfile" (JRWFile), "scrollbar" (JScrollbar), "web" (JWeb).
 */
@SuppressLint({ "JavascriptInterface", "AddJavascriptInterface" })
public class IJs {

	public WebView web;
	public JBitmap jbitmap;
	public JSprite jsprite;
	public JViewPort jViewPort;
	public JFont jFont;
	public JAnim janim;
	public JAudio jaudio;
	public JButton jbutton;
	public JCheck jcheck;
	public JFile jfile;
	public JParticle jparticle;
	public JRect jrect;
	public JRWFile jrwfile;
	public JScrollbar jscrollbar;
	public JWeb jweb;

	/** web is set first: JSprite, JButton and JViewPort read it in their constructors. */
	public IJs(WebView web) {
		this.web = web;
		jbitmap = new JBitmap(web);
		jsprite = new JSprite(this);
		jViewPort = new JViewPort(this);
		jFont = new JFont(this);
		janim = new JAnim(this);
		jaudio = new JAudio();
		jbutton = new JButton(this);
		jcheck = new JCheck(this);
		jfile = new JFile(this);
		jparticle = new JParticle(this);
		jrect = new JRect(this);
		jrwfile = new JRWFile(this);
		jscrollbar = new JScrollbar(this);
		jweb = new JWeb(this);
		web.addJavascriptInterface(jbitmap, "bitmap");
		web.addJavascriptInterface(jsprite, "sprite");
		web.addJavascriptInterface(jViewPort, "viewport");
		web.addJavascriptInterface(jFont, "font");
		web.addJavascriptInterface(janim, "anim");
		web.addJavascriptInterface(jaudio, "audio");
		web.addJavascriptInterface(jbutton, "button");
		web.addJavascriptInterface(jcheck, "check");
		web.addJavascriptInterface(jfile, "file");
		web.addJavascriptInterface(jparticle, "particle");
		web.addJavascriptInterface(jrect, "rect");
		web.addJavascriptInterface(jrwfile, "rwfile");
		web.addJavascriptInterface(jscrollbar, "scrollbar");
		web.addJavascriptInterface(jweb, "web");
	}

	/** o.put(key, v); v is a boxed boolean, int or float (see IInput.reJson). */
	public static void makeJson(JSONObject o, String key, Object v) throws JSONException {
		o.put(key, v);
	}
}
