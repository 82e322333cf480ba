/*
 * Tests the engine classes directly on EngineHost's 540x960 surface, playing frames and writing
 * touches to IInput as the host does. Sprites join IVal.xgMain's sprite box when they are built,
 * so each test gets a new surface from @Before first. The noting GL wraps the null GL: it records
 * the client states left on, the last texture coordinate buffer and the last scissor arguments,
 * then forwards each call, so tests can see what a draw asked of GL. Two tests restart at
 * 1080x2400 to check the letterbox mapping.
 */
package meltera.rt;

import static meltera.EngineHost.*;
import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;

import meltera.root.shape.IPlane;

/** The engine rules the game's screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest {

	@Before
	public void surface() {
		start(540, 960);
	}

	private static ISprite sprite(int w, int h) {
		return new ISprite(IBitmap.CBitmap(w, h));
	}

	/** Client states left on, the last texture coordinates and the last scissor box of the noting GL. */
	private final Set<Object> clientOn = new HashSet<Object>();
	private Buffer texCoords;
	private Object[] scissor;
	/**
	 * Each call is forwarded to the null GL, so return values stay false, 0 or null.
	 */
	private final GL10 noting = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (p, m, a) -> {
				if (m.getName().equals("glEnableClientState"))
					clientOn.add(a[0]);
				else if (m.getName().equals("glDisableClientState"))
					clientOn.remove(a[0]);
				else if (m.getName().equals("glTexCoordPointer"))
					texCoords = (Buffer) a[3];
				else if (m.getName().equals("glScissor"))
					scissor = a;
				return m.invoke(GL, a);
			});

	/** Ten 4x8 digit images. */
	private static Bitmap[] digits() {
		Bitmap[] d = new Bitmap[10];
		for (int i = 0; i < d.length; i++)
			d[i] = IBitmap.CBitmap(4, 8);
		return d;
	}

	@Test
	public void timedChannelsRunTogetherAndLandExactly() {
		ISprite s = sprite(10, 10);
		// Slide takes 4 frames, fade 2 and rotate 15. After 2 frames the fade is done and the
		// slide is partway; after 4 the slide lands exactly on (100, 50) while the rotation runs
		// on; after 15 the angle is exactly 180 and nothing is left animating.
		s.slideTo(100, 50, 4);
		s.fadeTo(0.5f, 2);
		s.rotate(0, 180f, 15);
		frames(2);
		assertEquals(0.5f, s.opacity, 0f);
		assertTrue(s.x > 0 && s.x < 100);
		frames(2);
		assertEquals(100, s.x);
		assertEquals(50, s.y);
		assertTrue(s.isAnim());
		frames(11);
		assertEquals(180f, s.angle, 0f);
		assertFalse(s.isAnim());
	}

	@Test
	public void actionQueueStartsEachStepFromWhereTheLastEndedAndLoops() {
		ISprite s = sprite(10, 10);
		// A move to (10, 0) in 2 frames, a wait of 2 and a move to (10, 20) in 2 frames, looping.
		// After 6 frames y is 20; x is then forced to 0, and the looped first move carries it back
		// to 10.
		s.addAction(IPlane.action.move, 10, 0, 2);
		s.addAction(IPlane.action.wait, 2f);
		s.addAction(IPlane.action.move, 10, 20, 2);
		s.actionLoop = true;
		frames(2);
		assertEquals(10, s.x);
		frames(2);
		assertEquals(0, s.y);
		frames(2);
		assertEquals(20, s.y);
		s.x = 0;
		frames(2);
		assertEquals(10, s.x);
		s.endAction();
		assertFalse(s.isAnim());
	}

	@Test
	public void spriteBoxDrawsByAscendingZAndFollowsMovesAndRemovals() {
		List<String> drawn = new ArrayList<String>();
		ISprite a = tracked("a", drawn), b = tracked("b", drawn), c = tracked("c", drawn);
		// Z 5, 1 and 3 draw as b, c, a; once b is raised to 9 and c is removed, the next frame
		// draws a, b.
		a.setZ(5);
		b.setZ(1);
		c.setZ(3);
		frames(1);
		assertEquals("[b, c, a]", drawn.toString());
		drawn.clear();
		b.setZ(9);
		IVal.xgMain.sb.Remove(c);
		frames(1);
		assertEquals("[a, b]", drawn.toString());
	}

	private static ISprite tracked(final String name, final List<String> drawn) {
		return new ISprite(IBitmap.CBitmap(4, 4)) {
			@Override
			public void update(GL10 gl) {
				drawn.add(name);
				super.update(gl);
			}
		};
	}

	@Test
	public void buttonIsHeldWhilePressedAndClicksOnlyOnReleaseOverIt() {
		IButton b = new IButton(IBitmap.CBitmap(100, 50), IBitmap.CBitmap(100, 50));
		b.setX(100);
		b.setY(100);
		// (150, 120) lies inside the 100x50 button at (100, 100). A press holds the button; a
		// click counts only when the release is also over it, so releasing at (400, 400) gives
		// none, and a disabled button ignores both.
		down(150, 120);
		assertTrue(b.update());
		assertFalse(b.isClick());
		up(150, 120);
		assertFalse(b.update());
		assertTrue(b.isClick());
		down(150, 120);
		up(400, 400);
		assertFalse(b.isClick());
		b.setEnable(false);
		down(150, 120);
		assertFalse(b.update());
		up(150, 120);
		assertFalse(b.isClick());
	}

	@Test
	public void viewportDragsItsContentAndSpringsBackInsideItsBounds() {
		IViewport vp = new IViewport(0, 0, 200, 200);
		vp.dir = IViewport.Dir.Vertical;
		vp.isAutoMove = true;
		new ISprite(IBitmap.CBitmap(200, 600), vp);
		// Dragging down 80 pulls the content to oy 80 above the top; after the release, 10 updates
		// spring it back to 0.
		down(100, 100);
		move(100, 180);
		assertTrue(vp.updateMove());
		assertEquals(80, vp.oy);
		up(100, 180);
		for (int i = 0; i < 10; i++)
			vp.updateMove();
		assertEquals(0, vp.oy);
		// Each drag moves up 180. The bottom bound is 200 - 600 = -400, and three drags overshoot
		// it before the spring returns oy to -400.
		for (int drag = 0; drag < 3; drag++) {
			down(100, 190);
			move(100, 10);
			vp.updateMove();
			up(100, 10);
			vp.updateMove();
		}
		assertTrue(vp.oy < -400);
		for (int i = 0; i < 10; i++)
			vp.updateMove();
		assertEquals(-400, vp.oy);
	}

	@Test
	public void touchMapsToGameCoordinatesThroughTheLetterbox() {
		// 1080 px wide scales the game by 2, so 960 becomes 1920 and leaves (2400 - 1920) / 2 =
		// 240 px above. Touch (540, 1200) maps to (540 / 2, (1200 - 240) / 2) = (270, 480). Both
		// sprites cover it: the viewport one sits at 200 + 50, 300 + 160.
		start(1080, 2400);
		ISprite s = sprite(40, 40);
		s.setXY(250, 460);
		ISprite inView = new ISprite(IBitmap.CBitmap(40, 40), new IViewport(200, 300, 200, 200));
		inView.setXY(50, 160);
		down(540, 1200);
		assertEquals(270, IInput.TouchXG());
		assertEquals(480, IInput.TouchYG());
		assertTrue(s.isSelected());
		assertTrue(inView.isSelected());
	}

	@Test
	public void fontRedrawsANewNumberWithCoordinatesForEachDigitAndSkipsAMissingDigit() {
		IFont f = new IFont(digits());
		f.drawNum(7);
		f.update(noting);
		f.drawNum(123);
		f.update(noting);
		// Three digits at 4 corners × 2 coordinates each give 24 floats.
		assertEquals(3 * 8, texCoords.capacity());
		Bitmap[] d = digits();
		// With digit 1 missing, drawing 10 on a sprite and on the font must still complete.
		d[1] = null;
		IFont gap = new IFont(d);
		ISprite s = sprite(40, 10);
		s.drawNum(gap, 10, 0, 0);
		gap.drawNum(10);
		gap.update(noting);
	}

	@Test
	public void scrollbarTakesTouchInGamePixelsKeepsItsRightFillOnMovesAndStopsForAnInstantValue() {
		start(1080, 2400);
		IScrollbar bar = new IScrollbar(IBitmap.CBitmap(200, 20), IBitmap.CBitmap(200, 20), 0, 100);
		bar.setX(100);
		bar.setY(100);
		// (400, 460) maps to game (200, 110), the middle of a 200-wide bar at x 100, so the value
		// is (200 - 100) / 200 × 100 = 50.
		down(400, 460);
		bar.updateValue();
		assertEquals(50, bar.value);
		bar.valueAnim(0, 100, 10);
		bar.update();
		// A 0-frame valueAnim sets 40 at once, stopping the 10-frame one that was running.
		bar.valueAnim(0, 40, 0);
		bar.update();
		assertEquals(40, bar.value);
		// dir 1 fills from the right: 30 of 100 on 200 px is 60 px, starting at 50 + 200 - 60 =
		// 190 once the bar moves to x 50; at zoom 2 the scissor x is 380.
		bar.dir = 1;
		bar.setValue(30, 100);
		bar.update();
		bar.setX(50);
		IVal.xgMain.onDrawFrame(noting);
		assertEquals(2 * (50 + 140), ((Integer) scissor[0]).intValue());
	}

	@Test
	public void disposingTheBoxAndEmptyingAViewportReachEverySprite() {
		ISprite a = sprite(4, 4), b = sprite(4, 4);
		// Dispose reaches every sprite in the box, dropping their bitmaps, and RemoveAll empties
		// the viewport.
		IVal.xgMain.sb.Dispose();
		assertNull(a.getBitmap());
		assertNull(b.getBitmap());
		IViewport vp = new IViewport(0, 0, 100, 100);
		new ISprite(IBitmap.CBitmap(4, 4), vp);
		new ISprite(IBitmap.CBitmap(4, 4), vp);
		vp.RemoveAll();
		assertEquals(0, vp.getSize());
	}

	@Test
	public void pixelHitTestReadsTheTouchedPixelOfAZoomedOrScrolledSprite() {
		// Only the left half (x < 50) is opaque. At zoom 2, touch (60, 50) reads pixel (30, 25);
		// unzoomed, x 60 would be transparent.
		Bitmap half = IBitmap.CBitmap(100, 100);
		for (int y = 0; y < 100; y++)
			for (int x = 0; x < 50; x++)
				half.setPixel(x, y, 0xff000000);
		ISprite zoomed = new ISprite(half);
		zoomed.zoomX = zoomed.zoomY = 2;
		down(60, 50);
		assertTrue(zoomed.isSelectedO());
		// In the viewport at (100, 100), touch (130, 150) reads local pixel (30, 50).
		ISprite inView = new ISprite(half, new IViewport(100, 100, 200, 200));
		down(130, 150);
		assertTrue(inView.isSelectedO());
	}

	@Test
	public void meshDrawTurnsItsColourArrayOffAndDrawsWithoutABitmap() {
		ISprite s = new ISprite(IBitmap.CBitmap(4, 4)) {
			{
				setColors(new float[16]);
			}
		};
		// Setting colours turns on the colour array; after the draw it must be off again, and an
		// IPlane with no bitmap must still draw.
		s.update(noting);
		assertFalse(clientOn.contains(GL10.GL_COLOR_ARRAY));
		new IPlane().draw(noting);
	}
}
