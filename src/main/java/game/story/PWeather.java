package game.story;

import android.graphics.Bitmap;

import cedong.time.if2d.game.IRun;

import meltera.rt.IBitmap;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.root.RF;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Weather particles over the story pictures: type 0 none, 1 rain, any other type a slow fall
 * (snow). The sprites share mission/story/weather_&lt;type&gt;.png and wrap around the 540x960
 * area whose top-left is (ox, oy) in the viewport. update() after dispose() does nothing.
 */
public class PWeather {
	int type, max, ox, oy;
	IViewport viewport;
	List<ISprite> drops = new ArrayList<ISprite>();
	Bitmap bitmap;
	Random rand = new Random();

	public PWeather(int type, int max, int ox, int oy, IViewport viewport) {
		this.type = type;
		this.max = max;
		this.ox = ox;
		this.oy = oy;
		this.viewport = viewport;
	}

	/** Makes max sprites scattered over the area, none for type 0. */
	public void Init() {
		if (type == 0)
			return;
		bitmap = RF.loadBitmap("mission/story/weather_" + type + ".png");
		for (int i = 0; i < max; i++) {
			ISprite s = new ISprite(bitmap, viewport);
			// Above the picture slots (Z 0-49) of the same viewport.
			s.setZ(60);
			s.setXY(ox + rand.nextInt(IVal.GWidth), oy + rand.nextInt(IVal.GHeight));
			drops.add(s);
		}
	}

	public void SetWeatherType(int type) {
		dispose();
		this.type = type;
		Init();
	}

	public void update() {
		for (ISprite s : drops) {
			if (type == 1) {
				s.x -= 3;
				s.y += 24;
			} else {
				s.x += rand.nextInt(3) - 1;
				s.y += 3;
			}
			// A sprite that left the bottom comes back above the top at a new x.
			if (s.y > oy + IVal.GHeight)
				s.setXY(ox + rand.nextInt(IVal.GWidth), oy - s.height);
		}
	}

	public void dispose() {
		for (ISprite s : drops)
			s.disposeMin();
		drops.clear();
		IBitmap.dispose(IRun.gl, bitmap);
		bitmap = null;
	}
}
