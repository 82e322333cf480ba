package meltera.rt;

import android.graphics.Bitmap;

import cedong.time.if2d.game.IRun;

import meltera.root.shape.IPlane;

/**
 * Button made of two sprites: the image sprite, showing the normal, pressed or disabled image, and
 * a title sprite of the same size one z above it. Both live in the given viewport, or in the global
 * box when it is null. Not self-updating: the owner calls update() and isClick() every frame.
 */
public class IButton {

	private ISprite sprite;
	private ISprite text;
	private Bitmap normal, pressed, enableBitmap;
	private boolean enable = true;
	private boolean visible = true;
	private boolean down;
	public Object tag;
	public int index;

	public IButton(Bitmap normal, Bitmap pressed) {
		this(normal, pressed, "", null, false);
	}

	/**
	 * With isNeedDraw the button keeps private mutable copies of its images, because the caller
	 * draws onto getSprite() and the images may be shared.
	 */
	public IButton(Bitmap normal, Bitmap pressed, String title, IViewport vp, boolean isNeedDraw) {
		if (isNeedDraw) {
			normal = copy(normal);
			pressed = copy(pressed);
		}
		this.normal = normal;
		this.pressed = pressed;
		sprite = new ISprite(normal, vp);
		text = new ISprite(IBitmap.CBitmap(sprite.width, sprite.height), vp);
		setZ(0);
		if (title != null && title.length() > 0)
			drawTitle(title);
	}

	private static Bitmap copy(Bitmap b) {
		return b == null ? null : b.copy(Bitmap.Config.ARGB_8888, true);
	}

	/**
	 * Shows the image that fits the state: disabled, pressed or normal.
	 */
	private void show() {
		Bitmap b = !enable && enableBitmap != null ? enableBitmap : down ? pressed : normal;
		if (b != null && sprite.getBitmap() != b)
			sprite.setBitmap(b);
	}

	/**
	 * Replaces the images and re-reads the size from the new normal image. dispose recycles the
	 * old ones; shared images must be passed with false.
	 */
	public void setBitmap(Bitmap normal, Bitmap pressed, boolean dispose) {
		if (dispose) {
			IBitmap.dispose(IRun.gl, this.normal);
			IBitmap.dispose(IRun.gl, this.pressed);
		}
		this.normal = normal;
		this.pressed = pressed;
		sprite.changelBitmap(normal);
		show();
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
		show();
	}

	public boolean getEnable() {
		return enable;
	}

	/** Image shown while the button is disabled. */
	public void setEnableBitmap(Bitmap b) {
		enableBitmap = b;
		show();
	}

	/** Swaps the normal and pressed images. */
	public void exchange() {
		Bitmap b = normal;
		normal = pressed;
		pressed = b;
		show();
	}

	/** Clears the title and draws s centred in the default colour and size. */
	public void drawTitle(String s) {
		drawTitle(s, IVal.FONT_COLOR, IVal.FONT_SIZE);
	}

	/** Clears the title and draws s (escapes allowed) with its top-left at x,y. */
	public void drawTitle(String s, int x, int y) {
		text.clearBitmap();
		text.drawText(s, x, y);
		text.updateBitmap();
	}

	/** Clears the title and draws s centred with the given colour and size. */
	public void drawTitle(String s, IColor c, float size) {
		text.clearBitmap();
		text.paint.setTextSize(size);
		text.drawText(s, (text.width - IFont.GetWidth(s, text.paint)) / 2, (text.height - (int) size) / 2, c, size);
		text.updateBitmap();
	}

	public ISprite getSprite() {
		return sprite;
	}

	/** The title sprite; its position is only changed by the setters, never re-synced per frame. */
	public ISprite getText() {
		return text;
	}

	public void setX(int x) {
		sprite.x = x;
		text.x = x;
	}

	public void setY(int y) {
		sprite.y = y;
		text.y = y;
	}

	public int getX() {
		return sprite.x;
	}

	public int getY() {
		return sprite.y;
	}

	public void setZ(int z) {
		sprite.setZ(z);
		text.setZ(z + 1);
	}

	public int width() {
		return sprite.width;
	}

	public int height() {
		return sprite.height;
	}

	/** Hidden buttons report no press and no click. */
	public void setVisible(boolean visible) {
		this.visible = visible;
		sprite.visible = visible;
		text.visible = visible;
	}

	public void setZoomX(float zoom) {
		sprite.zoomX = zoom;
		text.zoomX = zoom;
	}

	public void setZoomY(float zoom) {
		sprite.zoomY = zoom;
		text.zoomY = zoom;
	}

	/** Slides both sprites; the title keeps its offset from the image. */
	public void setSlideTo(int x, int y, int frames) {
		text.slideTo(text.x + x - sprite.x, text.y + y - sprite.y, frames);
		sprite.slideTo(x, y, frames);
	}

	public void setSlide(int sx, int sy, int ex, int ey, int frames) {
		sprite.slide(sx, sy, ex, ey, frames);
		text.slide(sx, sy, ex, ey, frames);
	}

	public void setScale(float szx, float szy, float ezx, float ezy, int frames) {
		sprite.scale(szx, szy, ezx, ezy, frames);
		text.scale(szx, szy, ezx, ezy, frames);
	}

	public void setScaleTo(float zx, float zy, int frames) {
		sprite.scaleTo(zx, zy, frames);
		text.scaleTo(zx, zy, frames);
	}

	public void setFade(float from, float to, int frames) {
		sprite.fade(from, to, frames);
		text.fade(from, to, frames);
	}

	public void setFadeTo(float o, int frames) {
		sprite.fadeTo(o, frames);
		text.fadeTo(o, frames);
	}

	public void setOpactiy(float o) {
		sprite.opacity = o;
		text.opacity = o;
	}

	/** Queues the action on both sprites (see IPlane.addAction). */
	public void setAction(IPlane.action a, float... args) {
		sprite.addAction(a, args);
		text.addAction(a, args);
	}

	public void setActLoop(boolean loop) {
		sprite.actionLoop = loop;
		text.actionLoop = loop;
	}

	public boolean getActLoop() {
		return sprite.actionLoop;
	}

	/**
	 * Returns true while the button is held: visible, enabled, touched down and hit. It also shows
	 * the matching image.
	 */
	public boolean update() {
		down = visible && enable && IInput.OnTouchDown && sprite.isSelected();
		show();
		return down;
	}

	/** The pressed state of the last update(). */
	public boolean isDown() {
		return down;
	}

	/** True when the touch point is over the image (hit test only). */
	public boolean isSelected() {
		return sprite.isSelected();
	}

	/**
	 * True once when released over the button; it consumes IInput.OnTouchUp, so stacked widgets
	 * do not fire twice.
	 */
	public boolean isClick() {
		if (visible && enable && IInput.OnTouchUp && sprite.isSelected()) {
			IInput.OnTouchUp = false;
			return true;
		}
		return false;
	}

	/** A click whose touch moved less than 10 screen px from where it went down. */
	public boolean isClickMove() {
		return Math.abs(IInput.TouchX - IInput.TouchDX) < 10 && Math.abs(IInput.TouchY - IInput.TouchDY) < 10 && isClick();
	}

	/** Disposes both sprites and recycles every image of the button. */
	public void dispose() {
		sprite.dispose();
		text.dispose();
		IBitmap.dispose(IRun.gl, normal);
		IBitmap.dispose(IRun.gl, pressed);
		IBitmap.dispose(IRun.gl, enableBitmap);
	}

	/** Removes the button from its container and keeps its (shared or cached) images. */
	public void disposeMin() {
		sprite.disposeMin();
		text.dispose();
	}
}
