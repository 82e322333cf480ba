package meltera.rt;

import android.graphics.Bitmap;

import cedong.time.if2d.game.IRun;

import java.util.List;

/**
 * Tab or radio check: an image sprite showing the selected or unselected image, and a title sprite
 * of the same size one z above it. Checks sharing one list (setOtherCheck) are mutually exclusive.
 * Not self-updating: the owner calls update() every frame and then reads mouseOn.
 */
public class ICheck {

	/** The state; may be written directly, the display follows on the next update(). */
	public boolean selected;
	/** True while the touch is held down on this check. */
	public boolean mouseOn;
	public ISprite sprBack;
	public Object tag;
	private ISprite title;
	private Bitmap selectedImg, unselectedImg;
	private List<ICheck> others;

	public ICheck(Bitmap selectedImg, Bitmap unselectedImg, String text, IViewport vp, boolean selected) {
		this.selectedImg = selectedImg;
		this.unselectedImg = unselectedImg;
		this.selected = selected;
		sprBack = new ISprite(selected ? selectedImg : unselectedImg, vp);
		title = new ISprite(IBitmap.CBitmap(sprBack.width, sprBack.height), vp);
		setZ(0);
		if (text != null && text.length() > 0) {
			title.paint.setTextSize(IVal.FONT_SIZE);
			drawTitle(text, (title.width - IFont.GetWidth(text, title.paint)) / 2, (title.height - IFont.GetHeight(text, title.paint)) / 2);
		}
	}

	/** Keeps the list itself (not a copy); it may contain this check too. */
	public void setOtherCheck(List<ICheck> group) {
		others = group;
	}

	/** Sets the state; selecting unselects every other check of the group. */
	public void setSelected(boolean selected) {
		this.selected = selected;
		if (selected && others != null) {
			for (ICheck c : others)
				if (c != this)
					c.setSelected(false);
		}
		show();
	}

	private void show() {
		Bitmap b = selected ? selectedImg : unselectedImg;
		if (b != null && sprBack.getBitmap() != b)
			sprBack.setBitmap(b);
	}

	/** Recomputes mouseOn only, without changing the selection. */
	public void updateMoveOn() {
		mouseOn = sprBack.visible && IInput.OnTouchDown && sprBack.isSelected();
	}

	/** Sets mouseOn; a press on the check selects it. Then shows the image of the state. */
	public void update() {
		updateMoveOn();
		if (mouseOn)
			setSelected(true);
		else
			show();
	}

	/** Same as IButton.isClick: true once on release over the check, consuming the release. */
	public boolean isClick() {
		if (sprBack.visible && IInput.OnTouchUp && sprBack.isSelected()) {
			IInput.OnTouchUp = false;
			return true;
		}
		return false;
	}

	/** Clears the title and draws s (escapes allowed) with its top-left at x,y. */
	public void drawTitle(String s, int x, int y) {
		title.clearBitmap();
		title.drawText(s, x, y);
		title.updateBitmap();
	}

	public void setX(int x) {
		sprBack.x = x;
		title.x = x;
	}

	public void setY(int y) {
		sprBack.y = y;
		title.y = y;
	}

	public void setZ(int z) {
		sprBack.setZ(z);
		title.setZ(z + 1);
	}

	public int getX() {
		return sprBack.x;
	}

	public int getY() {
		return sprBack.y;
	}

	public int getWidth() {
		return sprBack.width;
	}

	public int getHeight() {
		return sprBack.height;
	}

	public void setVisible(boolean visible) {
		sprBack.visible = visible;
		title.visible = visible;
	}

	public void setOpacity(float o) {
		sprBack.opacity = o;
		title.opacity = o;
	}

	/** Disposes the sprites and recycles both images. */
	public void dispose() {
		sprBack.dispose();
		title.dispose();
		IBitmap.dispose(IRun.gl, selectedImg);
		IBitmap.dispose(IRun.gl, unselectedImg);
	}
}
