package meltera.rt;

import static meltera.EngineHost.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

	@Test
	public void timedChannelsRunTogetherAndLandExactly() {
		ISprite s = sprite(10, 10);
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
		down(100, 100);
		move(100, 180);
		assertTrue(vp.updateMove());
		assertEquals(80, vp.oy);
		up(100, 180);
		for (int i = 0; i < 10; i++)
			vp.updateMove();
		assertEquals(0, vp.oy);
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
}
