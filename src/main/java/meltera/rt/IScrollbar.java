/*
 * Shows a value out of max as a bar: a background sprite and a fill sprite clipped by a viewport
 * whose size follows value/max. dir picks the fill direction: 0 grows from the left, 1 from the
 * right, 2 from the top and 3 from the bottom. update advances an optional frame-based value
 * animation and then resizes the viewport, but only when value or max has changed since the last
 * resize. updateValue sets value from a touch on the bar.
 */
package meltera.rt;

import android.graphics.Bitmap;

//滚动条
public class IScrollbar {
	/**
	 * Read by reDrawBar on each update, so assigning it directly takes effect on the next update.
	 */
	public int value;
	// 最大值
	private int max;
	// 滚动方向
	public int dir = 0;
	public Object tag;
	// 背景
	private ISprite back;
	// 滚动条
	private ISprite top;
	// 临时数据,判断变化
	private int tempValue;
	private int tempMax;
	// 临时渐变数据
	private float tmpValue = 0;
	private int endValue = 0;
	private float diffValue = 0;
	private int valueFrames = 0;
	// 视窗
	private IViewport viewport;
	// 图片集
	private Bitmap[] image;

	public IScrollbar(Bitmap bkImage, Bitmap topImage, int value, int max) {
		Init(bkImage, topImage, value, max);
	}
	
	public void Init(Bitmap bkImage, Bitmap topImage, int value, int max) {
		image = new Bitmap[2];
		image[0] = bkImage;
		image[1] = topImage;
		if (bkImage == null || topImage == null) {
			return;
		}
		// The viewport starts at the background's size, plus 5 pixels of height.
		viewport = new IViewport(0, 0, image[0].getWidth(), image[0].getHeight() + 5);
		back = new ISprite(image[0]);
		top = new ISprite(image[1], viewport);
		this.max = max;
		this.value = value;
		tempValue = -1;
		reDrawBar();
	}
	
	// 参数：起始，终点，frames渐变的次数
	public void valueAnim(int beginV, int endV, int frames) {
		if (frames <= 0) {
			value = endV;
			valueFrames = 0;
			return;
		}
		valueFrames = frames;
		endValue = endV;
		// Step per frame: going from 0 to 10 over 4 frames gives 2.5, so value reads 2, 5 and 7,
		// then exactly 10 on the last update.
		diffValue = (endV - beginV) * 1.0f / (frames * 1.0f);
		tmpValue = beginV;
		value = beginV;
	}

	// 从当前value渐变到endV
	public void valueAnimTo(int endV, int frames) {
		valueAnim(value, endV, frames);
	}

	private void updateValueAnim() {
		if (valueFrames > 0) {
			valueFrames--;
			if (valueFrames <= 0) {
				// The last frame snaps to endValue, so float truncation never leaves the bar
				// short.
				value = endValue;
			} else {
				tmpValue += diffValue;
				value = (int) tmpValue;
			}
		}
	}
	public void setX(int x) {
		back.x = x;
		viewport.x = x;
		// A right fill sits at an offset from x, so the fill is recomputed.
		tempValue = -1;
		reDrawBar();
	}
	public int getX() {
		return back.x;
	}
	
	public void setY(int y) {
		back.y = y;
		viewport.y = y;
		// A bottom fill sits at an offset from y, so the fill is recomputed.
		tempValue = -1;
		reDrawBar();
	}
	
	public int getY() {
		return back.y;
	}
	
	public void setZ(int z) {
		back.setZ(z);
		// Keeps the fill above the background and the viewport above both.
		top.setZ(z + 1);
		viewport.setZ(z + 2);
	}
	public void SetVisible(boolean visible) {
		back.visible = visible;
		top.visible = visible;
	}
	public int width() {
		return back.width;
	}
	public int height() {
		return back.height;
	}
	public void setOpactiy(int o) {
		back.opacity = o;
		top.opacity = o;
	}
	public void setFade(float o,int frame) {
		back.fadeTo(o, frame);
		top.fadeTo(o, frame);
	}	
	//释放
	public void dispose() {
		back.dispose();
		top.dispose();
		// The images are recycled after the sprites that draw them are disposed.
		if (image[0] != null && !image[0].isRecycled()) {
			image[0].recycle();
			image[0] = null;
		}
		if (image[1] != null && !image[1].isRecycled()) {
			image[1].recycle();
			image[1] = null;
		}
		viewport.dispose();
	}

	//判点击
	public boolean isClick() {
		if (!back.visible) {
			return false;
		}
		// A release on the background is consumed, so later isClick or OnTouchClick calls in the
		// same frame see no release.
		if (IInput.OnTouchUp && back.isSelected()) {	
			IInput.OnTouchUp = false;
			return true;
		}
		return false;
	}
	
	//更新
	public void update() {
		if (back.visible) {
			updateValueAnim();
			reDrawBar();
		}
	}

	// 根据设置变化滚动条长度
	public void reDrawBar() {

		if (tempValue != value || tempMax != max) {
			tempMax = max;
			tempValue = value;
			if (dir == 1) {
				// With dir 1, a 200-wide bar at value 25 of 100 fills 50, so the viewport starts
				// at back.x+150 and ox -150 keeps the image aligned with the background; here a
				// value above max is clamped.
				viewport.x = back.x + top.width
						- (int) (top.width * (Math.min(max,value) * 1.0f) / (max * 1.0f));
				viewport.ox = -(top.width - (int) (top.width * (Math.min(max,value) * 1.0f) / (max * 1.0f)));
				viewport.width = (int) (top.width * (Math.min(max,value) * 1.0f) / (max * 1.0f));
			} else if (dir == 2) {
				viewport.width = top.width;
				// Here value is used without clamping to max.
				viewport.height = (int) (top.height * (value * 1.0f) / (max * 1.0f));
			} else if (dir == 3) {
				viewport.width = top.width;
				// dir 3 mirrors dir 1 vertically: the viewport top moves down by the empty part,
				// and oy shifts the image back up.
				viewport.y = back.y + top.height
						- (int) (top.height * (Math.min(max,value) * 1.0f) / (max * 1.0f));
				viewport.oy = -(top.height - (int) (top.height * (Math.min(max,value) * 1.0f) / (max * 1.0f)));
				viewport.height = (int) (top.height * (Math.min(max,value) * 1.0f) / (max * 1.0f));
			} else {
				viewport.width = (int) (top.width * (value * 1.0f) / (max * 1.0f));
			}
		}
	}

	// 选择value
	public void updateValue() {
		// The touch is in screen pixels, so the letterbox is taken off it and the sprite bounds
		// are scaled by SZoom before comparing.
		if (IInput.TouchY - IVal.SceneDY > back.y * IVal.SZoom
				&& IInput.TouchY - IVal.SceneDY <= (back.y + back.height) * IVal.SZoom
				&& IInput.TouchX - IVal.SceneDX >= back.x * IVal.SZoom
				&& IInput.TouchX - IVal.SceneDX <= (back.x + back.width) * IVal.SZoom) {
			// The horizontal touch offset inside the bar, as a fraction of the bar width, times
			// max; a bar at x 100 that is 200 wide, with max 50, zoom 1 and a touch at x 200,
			// gives 25.
			value = (int) ((IInput.TouchX - IVal.SceneDX - back.x * IVal.SZoom) * max / (back.width * IVal.SZoom));
		}
	}

	public void setSlide(int x, int y, int frame) {
		back.slideTo(x, y, frame);
		if (viewport != null) {
			// The viewport slides to the same point, so the fill's clip area follows the
			// background.
			viewport.slideTo(x, y, frame);
		};
	}
	public void setValue(int value,int max) {
		// Nothing is redrawn here; reDrawBar picks up the change on the next update.
		this.value = value;
		this.max = max;
	}
}
