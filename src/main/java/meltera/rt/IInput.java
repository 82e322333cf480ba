/*
 * Holds touch and button state in static fields that game code reads and clears, converts touch
 * points to game coordinates, and can dump the touch state as JSON.
 */
package meltera.rt;

import org.json.JSONException;
import org.json.JSONObject;

//触摸操作   User Operation Support
public class IInput {
	public static float TouchX = 0;
	public static float TouchY = 0;
	public static float TouchDX = 0;
	public static float TouchDY = 0;

	// 触摸按风格状态
	public static boolean OnTouchDown = false;
	public static boolean OnTouchUp = false;
	public static boolean OnTouchLong = false;
	public static boolean OnTouchMove = false;

	//Button
	public static boolean HomeButton = false;
	public static boolean BackButton = false;
	public static boolean MenuButton = false;
	
	// 恢复
	public static boolean OnTouchClick() {
		// The release flag is consumed, so only the first caller after a release gets true.
		if (OnTouchUp) {
			OnTouchUp = false;
			return true;
		}
		return false;
	}
	public static int TouchXG() {
		// Removes the scene offset and then scales by SZoomF; TouchX 110, SceneDX 10 and SZoomF
		// 0.5 give 50.
		return (int)((IInput.TouchX - IVal.SceneDX)*IVal.SZoomF);
	}
	
	public static int TouchYG() {
		return (int)((IInput.TouchY - IVal.SceneDY)*IVal.SZoomF);
	}

	public static String reJson() {
		JSONObject t = new JSONObject();
		try {
			IJs.makeJson(t, "OnTouchDown", OnTouchDown);
			IJs.makeJson(t, "OnTouchLong", OnTouchLong);
			IJs.makeJson(t, "OnTouchMove", OnTouchMove);
			IJs.makeJson(t, "OnTouchUp", OnTouchUp);
			IJs.makeJson(t, "TouchX", TouchX);
			IJs.makeJson(t, "TouchDX", TouchDX);
			IJs.makeJson(t, "TouchGX", TouchXG());
			IJs.makeJson(t, "TouchY", TouchY);
			IJs.makeJson(t, "TouchDY", TouchDY);
			IJs.makeJson(t, "TouchGY", TouchYG());
		} catch (JSONException e) {
			e.printStackTrace();
			// Any JSON failure yields null instead of a partial object.
			return null;
		}
		return t.toString();
	}
}
