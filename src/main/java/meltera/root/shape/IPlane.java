package meltera.root.shape;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Public base of every drawable plane (ISprite, IViewport, IFont). It adds frame-based animation to
 * IMesh: four independent timed channels (slide, fade, scale, rotate), a continuous spin, a tint
 * flash, a parabolic hop and a FIFO action queue. {@link #update(GL10)} advances all of them by one
 * frame and draws nothing; subclasses draw after calling it. Registration in a container is left to
 * the subclasses.
 */
public class IPlane extends IMesh {

	/** Action kinds for {@link #addAction(action, float...)}. */
	public enum action {
		fade, move, zoom, wait, rotate
	}

	/**
	 * One linear channel. start() returns the value to show now; each step() moves one frame and
	 * the last step lands exactly on the end value.
	 */
	private static class Tween {
		float value, delta, end;
		int left;

		float start(float from, float to, int frames) {
			end = to;
			if (frames <= 0) {
				left = 0;
				return to;
			}
			value = from;
			delta = (to - from) / frames;
			left = frames;
			return from;
		}

		float step() {
			if (--left <= 0) {
				left = 0;
				return end;
			}
			return value += delta;
		}
	}

	private final Tween tx = new Tween(), ty = new Tween(), tf = new Tween(), tzx = new Tween(),
			tzy = new Tween(), ta = new Tween(), cr = new Tween(), cg = new Tween(), cb = new Tween();

	/** When true, an exhausted action queue starts again from its first action. */
	public boolean actionLoop = false;
	private final List<action> actQueue = new ArrayList<action>();
	private final List<float[]> actArgs = new ArrayList<float[]>();
	/** Index of the next queued action. */
	private int actPos;
	/** Frames left for the action in progress. */
	private int actLeft;
	/** Kind of the action in progress, or null. */
	private action actNow;

	/** Degrees added to angle every frame; 0 means no spin. */
	private float spin;
	private boolean paused, animPaused;

	/** Parabola state: start point, run per hop, arc height, frames per hop, frame counter, total frames. */
	private int parX, parY, parH, parN, parK, parTotal;
	private float parDX;

	public IPlane() {
	}

	/**
	 * Sets the bitmap, flags its texture upload and builds the quad for its size times the zoom,
	 * in IMesh's vertex order.
	 */
	protected void initTexture(Bitmap b) {
		loadBitmap(b);
		float w = b.getWidth() * zoomX, h = b.getHeight() * zoomY;
		setVertices(new float[] {
				toGLX(0), toGLY(h), 0.0f,
				toGLX(w), toGLY(h), 0.0f,
				toGLX(0), toGLY(0), 0.0f,
				toGLX(w), toGLY(0), 0.0f }, 0);
		setIndices(new short[] { 0, 1, 2, 1, 3, 2 }, 0);
	}

	/**
	 * Builds the vertices of n side-by-side quads over a w x h area (scaled by the zoom); quad i
	 * uses vertices 4i..4i+3. Indices are left to the caller.
	 */
	protected void setMesh(int w, int h, int n) {
		float qw = w * zoomX / n, hh = h * zoomY;
		float[] v = new float[n * 12];
		for (int i = 0; i < n; i++) {
			float l = toGLX(qw * i), r = toGLX(qw * (i + 1));
			float[] q = { l, toGLY(hh), 0, r, toGLY(hh), 0, l, toGLY(0), 0, r, toGLY(0), 0 };
			System.arraycopy(q, 0, v, i * 12, 12);
		}
		setVertices(v, 0);
	}

	/**
	 * Advances every animation by one frame. Nothing moves while paused; pauseAnim freezes only
	 * the timed channels, the parabola and the action queue.
	 */
	public void update(GL10 gl) {
		if (paused)
			return;
		if (!animPaused) {
			if (actLeft <= 0 && actPos < actQueue.size()) {
				startAction(actQueue.get(actPos), actArgs.get(actPos));
				actPos++;
			}
			if (tx.left > 0)
				x = (int) tx.step();
			if (ty.left > 0)
				y = (int) ty.step();
			if (tf.left > 0)
				opacity = tf.step();
			if (tzx.left > 0)
				zoomX = tzx.step();
			if (tzy.left > 0)
				zoomY = tzy.step();
			if (ta.left > 0)
				angle = ta.step();
			updateParabola();
			if (actLeft > 0)
				actLeft--;
			// A finished pass restarts when looping, otherwise the queue is emptied.
			if (actLeft <= 0 && actPos > 0 && actPos >= actQueue.size()) {
				if (actionLoop)
					actPos = 0;
				else
					clearActions();
			}
		}
		angle += spin;
		if (cr.left > 0) {
			rgba[0] = cr.step();
			rgba[1] = cg.step();
			rgba[2] = cb.step();
		}
	}

	private void updateParabola() {
		if (parK >= parTotal)
			return;
		parK++;
		if (parK >= parTotal) {
			x = parX + (int) (parDX * parTotal / parN);
			y = parY;
			return;
		}
		float t = (float) parK / parN;
		float f = t - (int) t;
		x = parX + (int) (parDX * t);
		y = parY - (int) (4 * parH * f * (1 - f));
	}

	private void startAction(action a, float[] p) {
		int n = p.length;
		int f = (int) p[n - 1];
		actNow = a;
		actLeft = f;
		switch (a) {
		case fade:
			if (n >= 3)
				fade(p[0], p[1], f);
			else
				fadeTo(p[0], f);
			break;
		case rotate:
			if (n >= 3)
				rotate(p[0], p[1], f);
			else
				rotateTo(p[0], f);
			break;
		case zoom:
			if (n >= 5)
				scale(p[0], p[1], p[2], p[3], f);
			else
				scaleTo(p[0], p[1], f);
			break;
		case move:
			if (n >= 5)
				slide((int) p[0], (int) p[1], (int) p[2], (int) p[3], f);
			else
				slideTo((int) p[0], (int) p[1], f);
			break;
		default:
			break;
		}
	}

	private void clearActions() {
		actQueue.clear();
		actArgs.clear();
		actPos = 0;
		actLeft = 0;
		actNow = null;
	}

	/**
	 * Appends an action to the queue. The frame count is always the last value: wait[f];
	 * fade/rotate [to,f] or [from,to,f]; zoom/move [toX,toY,f] or [fromX,fromY,toX,toY,f]. A "to"
	 * form starts from the values current when the action starts.
	 */
	public void addAction(action a, float... args) {
		actQueue.add(a);
		actArgs.add(args);
	}

	/** Clears the queue and cancels the channel of the action in progress. */
	public void endAction() {
		if (actNow == action.move)
			tx.left = ty.left = 0;
		else if (actNow == action.fade)
			tf.left = 0;
		else if (actNow == action.zoom)
			tzx.left = tzy.left = 0;
		else if (actNow == action.rotate)
			ta.left = 0;
		clearActions();
	}

	/** True while a timed channel or the parabola runs, or the action queue has work. */
	public boolean isAnim() {
		return tx.left > 0 || ty.left > 0 || tf.left > 0 || tzx.left > 0 || tzy.left > 0 || ta.left > 0
				|| parK < parTotal || actLeft > 0 || actPos < actQueue.size();
	}

	public void slideTo(int x, int y, int frames) {
		this.x = (int) tx.start(this.x, x, frames);
		this.y = (int) ty.start(this.y, y, frames);
	}

	public void slide(int sx, int sy, int ex, int ey, int frames) {
		x = sx;
		y = sy;
		slideTo(ex, ey, frames);
	}

	public void fadeTo(float o, int frames) {
		opacity = tf.start(opacity, o, frames);
	}

	public void fade(float from, float o, int frames) {
		opacity = from;
		fadeTo(o, frames);
	}

	public void scaleTo(float zx, float zy, int frames) {
		zoomX = tzx.start(zoomX, zx, frames);
		zoomY = tzy.start(zoomY, zy, frames);
	}

	public void scale(float szx, float szy, float ezx, float ezy, int frames) {
		zoomX = szx;
		zoomY = szy;
		scaleTo(ezx, ezy, frames);
	}

	public void rotateTo(float a, int frames) {
		angle = ta.start(angle, a, frames);
	}

	public void rotate(float from, float a, int frames) {
		angle = from;
		rotateTo(a, frames);
	}

	/** Adds speed degrees to the angle every frame until stopRotate; negative spins the other way. */
	public void startRotate(float speed) {
		spin = speed;
	}

	public void stopRotate() {
		spin = 0;
	}

	/** Tint (0~1 each), keeping alpha. */
	public void setColor(float r, float g, float b) {
		rgba[0] = r;
		rgba[1] = g;
		rgba[2] = b;
	}

	/**
	 * Shows the tint (r,g,b) at once and returns to the previous tint over frames. Values above 1
	 * are read as 0~255.
	 */
	public void flash(float r, float g, float b, int frames) {
		float k = (r > 1 || g > 1 || b > 1) ? 255f : 1f;
		rgba[0] = cr.start(r / k, rgba[0], frames);
		rgba[1] = cg.start(g / k, rgba[1], frames);
		rgba[2] = cb.start(b / k, rgba[2], frames);
	}

	/**
	 * Parabolic hops from the current position: each hop lasts frames, rises height pixels at its
	 * middle and runs xRoat*height pixels sideways (to the left when left is true); cycle hops in
	 * a row.
	 */
	public void parabola(float xRoat, int height, int frames, boolean left, int cycle) {
		parX = x;
		parY = y;
		parH = height;
		parDX = (left ? -1 : 1) * xRoat * height;
		parN = frames;
		parK = 0;
		parTotal = frames * cycle;
	}

	/** Freezes all advancement of this plane until restart. */
	public void pause() {
		paused = true;
	}

	/** Freezes the timed channels, the parabola and the action queue until restart. */
	public void pauseAnim() {
		animPaused = true;
	}

	/** Resumes after pause or pauseAnim. */
	public void restart() {
		paused = false;
		animPaused = false;
	}

	public boolean isPause() {
		return paused || animPaused;
	}

	/** Cancels the timed channels, flash and parabola, keeping the current values. */
	public void stopAnim() {
		tx.left = ty.left = tf.left = tzx.left = tzy.left = ta.left = cr.left = 0;
		parTotal = parK;
	}

	/** Stops every animation and clears the queue; removal and bitmaps are left to subclasses. */
	public void dispose() {
		stopAnim();
		clearActions();
		spin = 0;
	}
}
