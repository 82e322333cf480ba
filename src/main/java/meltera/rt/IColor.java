package meltera.rt;

import android.graphics.Color;

/**
 * An RGBA colour, 0~255 per channel, handed to Paint through {@link #CColor()}.
 */
public class IColor {

	/** The colour as an Android ARGB int. */
	private final int color;

	public IColor(int r, int g, int b) {
		this(r, g, b, 255);
	}

	public IColor(int r, int g, int b, int a) {
		color = Color.argb(a, r, g, b);
	}

	/** Parses "r,g,b" (as written in \C[r,g,b]); alpha is 255. */
	public IColor(String rgb) {
		String[] s = rgb.split(",");
		color = Color.argb(255, Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]));
	}

	/** Returns the Android ARGB int for Paint.setColor. */
	public int CColor() {
		return color;
	}

	public static IColor Black() {
		return new IColor(0, 0, 0, 255);
	}

	public static IColor White() {
		return new IColor(255, 255, 255, 255);
	}

	public static IColor Transparent() {
		return new IColor(0, 0, 0, 0);
	}
}
