package cedong.time.if2d.game;

import android.opengl.GLSurfaceView;

import meltera.rt.IAudio;
import meltera.rt.IInput;
import meltera.rt.ISpriteBox;
import meltera.rt.IVal;

import java.util.concurrent.ConcurrentLinkedQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GLSurfaceView renderer that runs the engine: it sets the screen metrics and, every frame,
 * runs the posted work, updates the current scene, the host hook and the audio fades, then draws
 * the global sprite box. The host makes one instance, stores it in IVal.xgMain before any plane is
 * created, and sets it as the renderer.
 */
public class IRun implements GLSurfaceView.Renderer {

	/** GL object of the current frame; null before the first surface. */
	public static GL10 gl;
	/** Host work run each frame after the scene (e.g. the loading overlay), or null. */
	public static Runnable onFrame;
	/** Work posted from any thread, run on the GL thread at the start of the next frame. */
	private static final ConcurrentLinkedQueue<Runnable> posted = new ConcurrentLinkedQueue<Runnable>();

	/** Global top-level container, drawn in ascending z. */
	public ISpriteBox sb = new ISpriteBox();

	/** Queues r for the start of the next frame (callbacks, touch events, texture deletes). */
	public static void post(Runnable r) {
		posted.add(r);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		IRun.gl = gl;
		// Bitmaps upload premultiplied, and IMesh scales RGB by opacity, so blend with ONE.
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glClearColor(0, 0, 0, 1);
	}

	/**
	 * One uniform scale fits 540x960 into the surface, centred. The GL viewport is a square of the
	 * longer side anchored bottom-left, with identity matrices, as IMesh expects.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		IRun.gl = gl;
		IVal.SWidth = width;
		IVal.SHeight = height;
		IVal.SLong = Math.max(width, height);
		IVal.SZoom = Math.min(width / (float) IVal.GWidth, height / (float) IVal.GHeight);
		IVal.SZoomF = 1 / IVal.SZoom;
		IVal.SceneDX = (int) ((width - IVal.GWidth * IVal.SZoom) / 2);
		IVal.SceneDY = (int) ((height - IVal.GHeight * IVal.SZoom) / 2);
		IVal.GameDX = IVal.SceneDX * IVal.SZoomF;
		IVal.GameDY = IVal.SceneDY * IVal.SZoomF;
		IVal.XRATIO = IVal.YRATIO = 2 * IVal.SZoom / IVal.SLong;
		gl.glViewport(0, 0, IVal.SLong, IVal.SLong);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		IRun.gl = gl;
		// Posted work runs in order, but stops after a press or release so that each gets a
		// frame of its own; the rest waits for the next frame.
		boolean down = IInput.OnTouchDown;
		Runnable r;
		while ((r = posted.poll()) != null) {
			run(r);
			if (IInput.OnTouchDown != down)
				break;
		}
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// Re-read every frame: scenes assign their successor mid-update.
		run(() -> IVal.scene.update());
		if (onFrame != null)
			run(onFrame);
		IAudio.update();
		IVal.xgMain.sb.update(gl);
		// OnTouchUp is a one-frame pulse.
		IInput.OnTouchUp = false;
	}

	/** Runs r, swallowing its exception so the GL thread survives. */
	private static void run(Runnable r) {
		try {
			r.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
