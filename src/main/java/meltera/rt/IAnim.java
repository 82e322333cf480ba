package meltera.rt;

import android.graphics.Bitmap;

import cedong.time.if2d.game.IRun;

/**
 * Frame animation on one sprite (sanim). Not self-updating: the owner calls update() every frame,
 * and every speed frames the next image is shown. At the end it wraps when isLoop is set, otherwise
 * it plays setPlaytimes passes (1 by default) and then finishes.
 */
public class IAnim {

	public ISprite sanim;
	public boolean isLoop;
	private Bitmap[] frames;
	private int index;
	private int speed = 1;
	private int count;
	private int playtimes = 1;
	private int left;
	private boolean playing;
	private boolean finished;

	public IAnim(Bitmap[] frames, int z) {
		this(frames, z, null);
	}

	public IAnim(Bitmap[] frames, int z, IViewport vp) {
		this.frames = frames;
		sanim = new ISprite(frames[0], vp);
		sanim.setZ(z);
	}

	public void setXY(int x, int y) {
		sanim.setXY(x, y);
	}

	/** Game frames per image. */
	public void setSpeed(int framesPerImage) {
		speed = framesPerImage;
	}

	/** Number of passes played when not looping. */
	public void setPlaytimes(int times) {
		playtimes = times;
	}

	/** Starts playing from the image shown now. */
	public void statr() {
		left = playtimes;
		playing = true;
		finished = false;
	}

	public void update() {
		if (!playing || ++count < speed)
			return;
		count = 0;
		if (index + 1 < frames.length)
			setIndex(index + 1);
		else if (isLoop || --left > 0)
			setIndex(0);
		else {
			playing = false;
			finished = true;
		}
	}

	/** Stops and rewinds to the first image. */
	public void stop() {
		playing = false;
		count = 0;
		setIndex(0);
	}

	public void pause() {
		playing = false;
	}

	public void setIndex(int i) {
		index = i;
		sanim.setBitmap(frames[i]);
	}

	/** True once a non-looping playback has ended. */
	public boolean isFinishd() {
		return finished;
	}

	/** Disposes the sprite and recycles the frames. */
	public void dispose() {
		sanim.dispose();
		for (Bitmap b : frames)
			IBitmap.dispose(IRun.gl, b);
	}

	/** Removes the sprite from its container and keeps the frames. */
	public void disposeMin() {
		sanim.disposeMin();
	}
}
