package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.Random;

/**
 * Particle emitter: num sprites with images taken in turn from imgs. Each emitted particle moves
 * and fades out on its sprite's own IPlane channels, so a burst from play() runs without update().
 * Type 0 emits from a random point in rect and travels line px in dir; type 1 emits from the centre
 * (x,y) and spreads up to radii px. speed is the lifetime in frames.
 */
public class IParticle {

	/** Emitter centre (type 1), in game px. */
	public int x, y;
	/** Emission area (type 0). */
	public Rect rect;
	/** Spread radius (type 1). */
	public int radii;
	/** Travel distance (type 0). */
	public int line;
	/** Travel direction (type 0): 0 default (up), 1 left, 2 right, 3 up, 4 down. */
	public int dir;
	private ISprite[] sprites;
	private int speed;
	private int type;
	private Random random = new Random();

	public IParticle(Bitmap[] imgs, int num, int speed, int type, IViewport vp) {
		this.speed = speed;
		this.type = type;
		sprites = new ISprite[num];
		for (int i = 0; i < num; i++) {
			sprites[i] = new ISprite(imgs[i % imgs.length], vp);
			sprites[i].opacity = 0;
		}
	}

	public void setZ(int z) {
		for (ISprite s : sprites)
			s.setZ(z);
	}

	/** Continuous emission: re-emits every particle whose motion has ended, from the current place. */
	public void update() {
		for (ISprite s : sprites)
			if (!s.isAnim())
				emit(s, false);
	}

	/** One burst: every particle flies out from (x,y) to radii px while fading, over speed frames. */
	public void play() {
		for (ISprite s : sprites)
			emit(s, true);
	}

	private void emit(ISprite s, boolean burst) {
		// Continuous particles live between half and all of speed, so they drift out of step.
		int life = burst ? speed : speed / 2 + random.nextInt(speed / 2 + 1);
		int sx = x, sy = y, ex, ey;
		if (type == 0 && rect != null) {
			sx = rect.left + random.nextInt(Math.max(1, rect.width()));
			sy = rect.top + random.nextInt(Math.max(1, rect.height()));
			ex = sx + (dir == 1 ? -line : dir == 2 ? line : 0);
			ey = sy + (dir == 4 ? line : dir == 0 || dir == 3 ? -line : 0);
		} else {
			double a = random.nextDouble() * Math.PI * 2;
			int r = burst ? radii : random.nextInt(radii + 1);
			ex = x + (int) (Math.cos(a) * r);
			ey = y + (int) (Math.sin(a) * r);
		}
		s.x = sx - s.width / 2;
		s.y = sy - s.height / 2;
		s.opacity = 1;
		s.slideTo(ex - s.width / 2, ey - s.height / 2, life);
		s.fadeTo(0, life);
	}

	/** Disposes the particle sprites (and so recycles the images). */
	public void dispose() {
		for (ISprite s : sprites)
			s.dispose();
	}
}
