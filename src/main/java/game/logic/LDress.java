/*
 * Builds a layered dress-up figure: a base body sprite at (x, y, z) plus one sprite for each slot
 * of the dress array, in the order hair, jacket, skirt, shoes, bag, other. Each slot sprite is
 * placed at the base position plus its config offset and layered at z plus the config lv. Slots 0
 * to 3 fall back to dress ids 1 to 4 when their id has no config, while bag and other are skipped.
 * dispose releases the sprites, and RV.dressCof must be loaded first.
 */
package game.logic;

import meltera.rt.ISprite;
import meltera.rt.IViewport;

import game.data.DDressCof;
import game.root.RF;
import game.root.RV;

public class LDress {
	private ISprite base, hair, jacket, skirt, shose, bag, other;

	public LDress(int[] dress, int x, int y, int z, IViewport viewport) {
		base = new ISprite(RF.loadRBitmap("dress/base.png"), viewport);
		base.setZ(z);
		base.x = x;
		base.y = y;
		// The array index picks the slot, and entries past index 5 are ignored.
		for (int i = 0; i < dress.length; i++) {
			int id = dress[i];
			DDressCof dc = findDress(id);
			if (i == 0) {// 发
				if (dc == null)// 默认发型
					dc = findDress(1);
				hair = new ISprite(dc.getBitmap(false), viewport);
				setSp(hair, viewport, z, dc);
			} else if (i == 1) {// 衣服
				if (dc == null)
					dc = findDress(2);
				jacket = new ISprite(dc.getBitmap(false), viewport);
				setSp(jacket, viewport, z, dc);
			} else if (i == 2) {// 裙
				if (dc == null)
					dc = findDress(3);
				skirt = new ISprite(dc.getBitmap(false), viewport);
				setSp(skirt, viewport, z, dc);
			} else if (i == 3) {// 鞋
				if (dc == null)
					dc = findDress(4);
				shose = new ISprite(dc.getBitmap(false), viewport);
				setSp(shose, viewport, z, dc);
			} else if (i == 4) {// 包
				if (dc == null)
					continue;
				bag = new ISprite(dc.getBitmap(false), viewport);
				setSp(bag, viewport, z, dc);
			} else if (i == 5) {// 其它
				if (dc == null)
					continue;
				other = new ISprite(dc.getBitmap(false), viewport);
				setSp(other, viewport, z, dc);
			}
		}
	}

	/**
	 * Bag and other are the only sprites that may be unset, so they alone are null-checked.
	 */
	public void dispose() {
		base.dispose();
		hair.dispose();
		jacket.dispose();
		skirt.dispose();
		shose.dispose();
		if (bag != null)
			bag.dispose();
		if (other != null)
			other.dispose();
	}

	/**
	 * Needs base to be placed first; for example, base at (100, 200), offset (10, -5), lv 3 and z
	 * 10 put the sprite at (110, 195) on layer 13.
	 */
	private void setSp(ISprite sp, IViewport vp, int z, DDressCof dc) {
		sp.x = base.x + dc.x;
		sp.y = base.y + dc.y;
		sp.setZ(dc.lv + z);
	}

	/**
	 * Linear scan that returns the first config with a matching id, or null when none matches.
	 */
	public static DDressCof findDress(int id) {
		for (DDressCof dc : RV.dressCof) {
			if (dc.id == id)
				return dc;
		}
		return null;
	}

}
