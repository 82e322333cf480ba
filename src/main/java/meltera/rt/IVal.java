package meltera.rt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import cedong.time.if2d.game.IRun;

import weldavan.game.scene.SBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Engine-wide state: the current scene, the global sprite box owner, the texture ids and the
 * screen metrics. The host fills the metrics in IRun.onSurfaceChanged (game 540x960 drawn with one
 * uniform scale, centred).
 */
public class IVal {
	/** Current scene; updated once per frame. Assigned from worker threads too. */
	public static volatile SBase scene;
	/** Renderer owning the global sprite box; must exist before the first plane. */
	public static IRun xgMain;
	/** Texture id per bitmap; absent or -1 means no texture. */
	public static Map<Bitmap, Integer> TMap = new HashMap<Bitmap, Integer>();
	public static boolean DEBUG = false;
	/** Target frames per second. */
	public static int FPS = 60;
	/** Game design size. */
	public static int GWidth = 540, GHeight = 960;
	/** Surface size in px and the larger of the two. */
	public static int SWidth, SHeight, SLong;
	/** Screen px per game px, and game px per screen px. */
	public static float SZoom, SZoomF;
	/** Letterbox offsets in screen px. */
	public static int SceneDX, SceneDY;
	/** Letterbox margins in game px (SceneDX*SZoomF, SceneDY*SZoomF). */
	public static float GameDX, GameDY;
	/** GL units per game px (2*SZoom/SLong). */
	public static float XRATIO, YRATIO;
	/** Default text colour, size and line-height multiplier. */
	public static IColor FONT_COLOR = IColor.White();
	public static int FONT_SIZE = 20;
	public static float Space = 1.2f;
	public static Context context;
	/** Asset path of a TTF; null uses the default font. */
	public static String fontPath;
	/** Typeface loaded from fontPath, cached. */
	public static Typeface fontType;
}
