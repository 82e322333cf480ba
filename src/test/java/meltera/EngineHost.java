package meltera;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.RuntimeEnvironment;

import cedong.time.if2d.game.IRun;
import meltera.rt.IInput;
import meltera.rt.IVal;
import weldavan.game.scene.SBase;

/** Stands the engine up as the host activity does, on a GL10 that draws nothing, and plays frames and touches. */
public final class EngineHost {

	public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (p, m, a) -> m.getReturnType() == boolean.class ? false
					: m.getReturnType() == int.class ? 0 : null);

	/** A surface of w x h screen pixels, an empty scene and no touch. */
	public static void start(int w, int h) {
		IVal.context = RuntimeEnvironment.getApplication();
		IVal.xgMain = new IRun();
		IVal.xgMain.onSurfaceCreated(GL, null);
		IVal.xgMain.onSurfaceChanged(GL, w, h);
		IVal.scene = new SBase();
		IInput.OnTouchDown = IInput.OnTouchUp = IInput.OnTouchMove = false;
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++)
			IVal.xgMain.onDrawFrame(GL);
	}

	/** The host's writes for a press, a move and a release, in screen pixels. */
	public static void down(float x, float y) {
		IInput.TouchX = IInput.TouchDX = x;
		IInput.TouchY = IInput.TouchDY = y;
		IInput.OnTouchDown = true;
		IInput.OnTouchUp = IInput.OnTouchMove = false;
	}

	public static void move(float x, float y) {
		IInput.TouchX = x;
		IInput.TouchY = y;
		IInput.OnTouchMove = true;
	}

	public static void up(float x, float y) {
		IInput.TouchX = x;
		IInput.TouchY = y;
		IInput.OnTouchDown = IInput.OnTouchMove = false;
		IInput.OnTouchUp = true;
	}
}
