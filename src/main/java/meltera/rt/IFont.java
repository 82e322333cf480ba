/*
 * Draws a whole number as a row of digit images with OpenGL ES 1.0. The digit images come either
 * from one strip split into ten equal slices or from a ready array indexed by digit. drawNum picks
 * the images, sizes the mesh, builds one index buffer per digit and flags the textures for upload.
 * The next draw call uploads them into the shared IVal.TMap cache, sets the uv coordinates and
 * issues one glDrawElements per digit. Positions are in game pixels and are turned into GL units
 * with the screen ratios in IVal.
 */
package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLUtils;

import meltera.root.shape.IPlane;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

public class IFont extends IPlane{

	/**
	 * Source strip, kept only so disposeBitmap can recycle it; it stays null when the font is
	 * built from an array.
	 */
	Bitmap fontBitmap;
	/**
	 * Digit images indexed by digit value; getNum reads from here.
	 */
	Bitmap[] fonts;
	/**
	 * Images of the number last passed to drawNum, most significant digit first; these are the
	 * same bitmaps held in fonts and are not owned separately.
	 */
	Bitmap[] drawFont;
	/**
	 * Stays false until the first drawNum, so draw skips a font that has nothing to show yet.
	 */
	boolean isShow;
	
	int width = 0;
	int height = 0;
	
	/**
	 * One index buffer per drawn digit, with its index count in numOfIndices at the same position.
	 */
	private ShortBuffer[] indicesBuffer = null;
	private int[] numOfIndices = null;
	
	public IFont(Bitmap bitmap) {
		fontBitmap = bitmap;
		fonts = readNum(fontBitmap);
		IVal.xgMain.sb.add(this);
		isShow = false;
	}
	 public IFont(Bitmap[] bitmap) {
		fonts = bitmap;
		IVal.xgMain.sb.add(this);
		isShow = false;
	}
	public void setZ(int z) {
		IVal.xgMain.sb.set_zs(this, z);
	}
	/**
	 * Set by drawNum and cleared in drawElements, so textures and uv coordinates are rebuilt once
	 * per new number, inside a draw call that has the GL context.
	 */
	boolean mShouldLoadTexture;
	private void initBuff(int size) {
		indicesBuffer = new ShortBuffer[size];
		numOfIndices = new int[size];
	}
	
	//绘制数字
	public void drawNum(int num) {
		// Each character is parsed as one digit and used as an index into fonts, so num is
		// expected to be zero or positive; 407 gives digits 4, 0 and 7.
		char[] ca = String.valueOf(num).toCharArray();
		disposeDrawFont();
		drawFont = new Bitmap[ca.length];
		initBuff(ca.length);
		int w=0,h=0;
		for (int i = 0; i < ca.length; i++) {
			drawFont[i] = getNum(Integer.valueOf(String.valueOf(ca[i])));
			if (drawFont[i] != null) {
				w = drawFont[i].getWidth();
				h = drawFont[i].getHeight();
			}
		}
		// All digit images are assumed to share one size, taken from the last digit that has an
		// image; a digit with no image is left blank. Three
		// 12px-wide digits give width 36.
		width = drawFont.length * w;
		height = h;
		// Sizes the mesh for drawFont.length quads spanning width by height; the indices built
		// next assume four consecutive vertices per digit.
		setMesh(width, height, drawFont.length);
		initIndices();
		mShouldLoadTexture = true;
		isShow = true;
	}
	protected void updateBuffer() {
		
		
	}
	//读取数字图片 一张全部
	public static Bitmap[] readNum(Bitmap bitmap) {
		Bitmap bitmaps[];
		if (bitmap == null) {
			return null;
		}
		
		// Each slice is a tenth of the strip width, rounded down; a 125px strip gives 12px slices,
		// and its last 5 pixels are never used.
		int ww = bitmap.getWidth() / 10;
		int hh = bitmap.getHeight();

		bitmaps = new Bitmap[10];

		for (int i = 0; i < 10; i++) {
			Bitmap out = Bitmap.createBitmap(ww, hh, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(out);
			// The matrix shifts the strip left by ww*i, so slice i lands at the origin of the
			// ww-wide canvas; with 12px slices digit 3 is taken from x 36 to 47.
			Matrix matrix = new Matrix();

			// 源中截取
			matrix.setValues(new float[] { 1, 0, -ww * i, 0, 1, 0, 0, 0, 1 });
			canvas.drawBitmap(bitmap, matrix, null);
			
			bitmaps[i] = out;
		}
		return bitmaps;
	}
	private void initIndices() {

		for (int i = 0; i < drawFont.length; i++) {
			// Two triangles per digit over vertices 4i to 4i+3; digit 2 gets 8, 9, 10 and 9, 11,
			// 10.
			short[] indices = { (short) (4 * i + 0), (short) (4 * i + 1),
					(short) (4 * i + 2), (short) (4 * i + 1),
					(short) (4 * i + 3), (short) (4 * i + 2) };
			setIndices(indices, i);
		}

	}
	public void draw(GL10 gl) {
		if (!visible || opacity == 0f || !isShow) {
			return;
		}
			gl.glPushMatrix();
			int tempX = x;
			int tempY = y;
			if (viewport != null) {
				tempX += viewport.x + viewport.ox;
				tempY += viewport.y + viewport.oy;
			}

			// On a landscape screen the y position is pushed down by the width-height difference
			// scaled by SZoomF.
			if (IVal.SWidth > IVal.SHeight) {
				tempY = (int) (tempY + (IVal.SWidth -IVal.SHeight) * IVal.SZoomF);
			}

			int rX = tempX + yx;
			int rY = tempY + yy;
			// offsetX is a horizontal correction in GL units built from GameDX, SLong and SWidth;
			// it moves only the rotation pivot.
			float offsetX = (1.0f / ((IVal.GameDX * 1.0f +  IVal.SLong * 1.0f) / 2) 
					* IVal.SWidth / 2f - 1);
			float ratateX = ((rX + width / 2 - IVal.GWidth / 2f) 
					* IVal.XRATIO) + offsetX;
			float ratate = -(((rY + height / 2 - IVal.GHeight / 2f) * IVal.YRATIO));
			
			// Translating to the number's centre, rotating by angle about z and translating back
			// makes the whole row turn around its middle.
			gl.glTranslatef(ratateX, ratate,0);	
			
			gl.glRotatef(angle, 0, 0, 1);

			gl.glTranslatef(-ratateX, -ratate,0);
			
			updateBuffer();
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
			
			if (drawFont == null) {
				gl.glColor4f(rgba[0], rgba[1], rgba[2], rgba[3]);
			} else {
				// The colour is scaled by opacity and alpha is set to opacity, so fading dims all
				// four channels together.
				gl.glColor4f(rgba[0] * opacity, rgba[1] * opacity, rgba[2]
						* opacity, opacity);
			}

			if (colorBuffer != null) {
				gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
				gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
			}

			gl.glShadeModel(GL10.GL_SMOOTH);

			// Moves the mesh to its screen position after the rotation is set up.
			gl.glTranslatef(toGLWidth(tempX), -toGLHeight(tempY), 0);

			drawElements(gl);

			// Every state enabled for this draw, including the texture state enabled in
			// drawElements, is switched off before the matrix is popped, so the next drawable does
			// not inherit it.
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			if (colorBuffer != null) {
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			}
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			gl.glDisable(GL10.GL_TEXTURE_2D);
			gl.glDisable(GL10.GL_CULL_FACE);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glDisable(GL10.GL_ALPHA_TEST);
			gl.glPopMatrix();		
	}
	
	public void update(GL10 gl)
	{
		super.update(gl);
		draw(gl);
	}
	protected void setIndices(short[] indices, int digit) {
		// Two bytes per short in a direct buffer in native byte order, the layout glDrawElements
		// reads for GL_UNSIGNED_SHORT.
		ByteBuffer ibb = ByteBuffer.allocateDirect(indices.length * 2);
		ibb.order(ByteOrder.nativeOrder());
		indicesBuffer[digit] = ibb.asShortBuffer();
		indicesBuffer[digit].put(indices);
		((Buffer) indicesBuffer[digit]).position(0);
		// The rewind to position 0 after put lets GL read from the first index; indices from
		// initIndices give a count of 6.
		numOfIndices[digit] = indices.length;
	}

	protected void drawElements(GL10 gl) {

		// The upload waits for the first draw after drawNum because it needs the GL context passed
		// in here.
		if (mShouldLoadTexture) {
			LoadGlTexture(gl);
			updateTextureCoordinates();
			mShouldLoadTexture = false;
		}

		for (int i = 0; i < drawFont.length; i++) {

			// A digit is drawn only when IVal.TMap holds a texture id for it other than -1; all
			// digits share one uv buffer and differ only in the index buffer that selects their
			// quad.
			if (IVal.TMap.get(drawFont[i]) != null && IVal.TMap.get(drawFont[i]) != -1
					&& mTextureBuffer != null) {
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, IVal.TMap.get(drawFont[i]));
				gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices[i],
						GL10.GL_UNSIGNED_SHORT, indicesBuffer[i]);
			}
		}
	}

	protected void updateTextureCoordinates() {

		List<Float> fall = new ArrayList<Float>();

		for (int i = 0; i < drawFont.length; i++) {

			// Coordinates are rebuilt for each drawn number. Every digit gets the same four (u,v)
			// corners, matching its vertices 4i..4i+3.
			if (drawFont != null) {

				// Corners go in the order (0,1), (1,1), (0,0), (1,0), so three digits yield 24
				// floats.
				fall.add(0f);
				fall.add(1f);
				fall.add(1f);
				fall.add(1f);
				fall.add(0f);
				fall.add(0f);
				fall.add(1f);
				fall.add(0f);

			}
		}

		float[] allFloat = new float[fall.size()];

		for (int i = 0; i < allFloat.length; i++) {
			allFloat[i] = fall.get(i);
		}

		// 根据接到的坐标生成uv缓冲地址
		setTextureCoordinates(allFloat);

	}

	//创建纹理
	protected void LoadGlTexture(GL10 gl) {

		// Texture ids are cached in IVal.TMap per Bitmap, so a digit image reused across numbers
		// keeps one id, though its pixels are uploaded again for every new number.
		for (int i = 0; i < drawFont.length; i++) {
			if (drawFont[i] == null) {
				continue;
			}

			// A new id is generated only the first time this bitmap is seen.
			if (IVal.TMap.get(drawFont[i]) == null) {
				int[] textures = new int[1];
				gl.glGenTextures(1, textures, 0);
				IVal.TMap.put(drawFont[i], textures[0]);
			}
			
			//绑定纹理id
			gl.glBindTexture(GL10.GL_TEXTURE_2D, IVal.TMap.get(drawFont[i]));
	
			// 缩小的滤波器设成 GL_LINEAR
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
					GL10.GL_LINEAR);
			// 放大的滤波器也是
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
					GL10.GL_LINEAR);
	
			// 控制 S 轴是一张平贴图。超出范围的贴图坐标将被贴图的边缘颜色所取代
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_CLAMP_TO_EDGE);
			// 控制 T 轴是一张平贴图。超出范围的贴图坐标将被贴图的边缘颜色所取代
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE);
	
			// 绑定贴图到创建的纹理ID
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, drawFont[i], 0);
		}
	}
	/**
	 * num must be a valid index into fonts; the result is null when no images are loaded or that
	 * slot is empty.
	 */
	public Bitmap getNum(int num) {
		if (fonts == null) {
			return null;
		}
		if (fonts[num] == null) {
			return null;
		}
		return fonts[num];
	}
	
	/**
	 * Recycles the digit images, then drops the drawn digits and undoes the registration made in
	 * the constructor.
	 */
	public void dispose() {
		disposeBitmap();
		disposeMin();
	}
	public void disposeMin() {
		disposeDrawFont();
		IVal.xgMain.sb.Remove(this);
	}
	/**
	 * Recycling here also leaves every bitmap in drawFont unusable, since drawFont holds the same
	 * images.
	 */
	public void disposeBitmap() {
		if (fonts !=null) {
			for(int i=0;i<fonts.length;i++) {
				// A slot with no image is skipped.
				if (fonts[i] != null && !fonts[i].isRecycled()) {
					fonts[i].recycle();
				}
				fonts[i] = null;
			}
				
			fonts = null;
		}
		if (fontBitmap !=null) {
			if (!fontBitmap.isRecycled()) {
				fontBitmap.recycle();
			}
			fontBitmap = null;
		}
	}
	private void disposeDrawFont() {
		
		// Only the references are dropped; the bitmaps themselves are released through
		// disposeBitmap.
		if (drawFont != null) {
			for(int i=0;i<drawFont.length;i++) {
				drawFont[i] = null;
			}
			drawFont = null;
		}
	}

	/**
	 * Builds a fresh Paint at the given size, using IVal.fontType when it is set; the width is
	 * measureText truncated, so 57.8 becomes 57.
	 */
	public static int GetWidth(String text, int fontSize) {
		Paint pp = new Paint();
		pp.setTextSize(fontSize);

		if (IVal.fontType != null) {
			pp.setTypeface(IVal.fontType);
		}

		return GetWidth(text, pp);
	}

	public static int GetHeight(String text, int fontSize) {
		Paint pp = new Paint();
		pp.setTextSize(fontSize);

		if (IVal.fontType != null) {
			pp.setTypeface(IVal.fontType);
		}

		return GetHeight(text, pp);
	}

	/**
	 * The caller's Paint is given IVal.fontType as a side effect.
	 */
	public static int GetWidth(String text, Paint pp) {
		if (IVal.fontType != null) {
			pp.setTypeface(IVal.fontType);
		}

		return (int) pp.measureText(text);
	}

	/**
	 * The height is the paint's text size rather than measured glyph bounds; a size of 24 returns
	 * 24.
	 */
	public static int GetHeight(String text, Paint pp) {
		if (IVal.fontType != null) {
			pp.setTypeface(IVal.fontType);
		}

		return (int) pp.getTextSize();
	}

	
}
