package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import cedong.time.if2d.game.IRun;

import java.io.FileOutputStream;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Bitmap helpers: creation, decoding from assets, files and bytes, grayscale copies, saving and
 * disposal together with the bitmap's texture.
 */
public class IBitmap {

	/** New blank mutable ARGB_8888 bitmap. */
	public static Bitmap CBitmap(int w, int h) {
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	/** Decodes an asset; null when it cannot be read. */
	public static Bitmap ABitmap(String path) {
		try (InputStream in = IVal.context.getAssets().open(path)) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			return null;
		}
	}

	/** Decodes a file by absolute path. */
	public static Bitmap SDBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap BBitmap(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** New grayscale copy of src; src is recycled when recycleSrc is true. */
	public static Bitmap toGrayscale(Bitmap src, boolean recycleSrc) {
		Bitmap b = CBitmap(src.getWidth(), src.getHeight());
		ColorMatrix cm = new ColorMatrix();
		cm.setSaturation(0);
		Paint p = new Paint();
		p.setColorFilter(new ColorMatrixColorFilter(cm));
		new Canvas(b).drawBitmap(src, 0, 0, p);
		if (recycleSrc)
			src.recycle();
		return b;
	}

	/** Writes b to path; a null b is skipped. */
	public static void saveBmp(String path, Bitmap b, Bitmap.CompressFormat fmt) {
		if (b == null)
			return;
		try (FileOutputStream out = new FileOutputStream(path)) {
			b.compress(fmt, 100, out);
		} catch (Exception e) {
		}
	}

	/**
	 * Drops the bitmap's texture id, deletes the texture on the GL thread at the next frame and
	 * recycles the bitmap. Null and repeated calls are harmless. gl may be null; the texture is
	 * deleted through IRun.gl when the frame runs.
	 */
	public static void dispose(GL10 gl, Bitmap b) {
		if (b == null)
			return;
		final Integer id = IVal.TMap.remove(b);
		if (id != null && id != -1)
			IRun.post(() -> {
				if (IRun.gl != null)
					IRun.gl.glDeleteTextures(1, new int[] { id }, 0);
			});
		b.recycle();
	}
}
