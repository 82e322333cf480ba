/*
 * Wraps a Bitmap as a drawable plane. When given a null bitmap, the constructors and setters
 * substitute a 100x100 red placeholder with a white failure message. The bitmap is then uploaded
 * with initTexture, and init registers the sprite with its viewport or the global sprite box at
 * its z. Drawing helpers paint straight onto mBitmap through a Canvas, and updateBitmap hands it
 * to loadBitmap again afterwards. update draws it each frame while the bitmap is live. The touch
 * tests map the shared IInput touch point into sprite space, and the text routines turn escape
 * codes into marker characters before drawing one character at a time.
 */
package meltera.rt;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;

import cedong.time.if2d.game.IRun;

import meltera.root.shape.IPlane;

import javax.microedition.khronos.opengles.GL10;

public class ISprite extends IPlane {
	
	public int width, height;

	public Paint paint;
	
	public Bitmap getBitmap(){
		return mBitmap;
	}
	
	public Object tag;
	
	public ISprite(Bitmap b){
		if(b == null){
			b = IBitmap.CBitmap(100, 100);
			Canvas g = new Canvas(b);
			Paint p = new Paint();
			p.setColor(Color.RED);
			g.drawRect(new Rect(0,0,100,100)	, p);
			p.setColor(Color.WHITE);
			g.drawText("位图加载失败", 10, 30, p);
		}
		initTexture(b);
		if(b != null && !b.isRecycled()){
			init(b.getWidth(), b.getHeight());
		}
	}
	
	public ISprite(Bitmap b, IViewport vp){
		if(b == null){
			b = IBitmap.CBitmap(100, 100);
			Canvas g = new Canvas(b);
			Paint p = new Paint();
			p.setColor(Color.RED);
			g.drawRect(new Rect(0,0,100,100)	, p);
			p.setColor(Color.WHITE);
			g.drawText("位图加载失败", 10, 30, p);
		}
		initTexture(b);
		// Set before init so that init and setZ register the sprite with this viewport rather than
		// the global box.
		viewport = vp;
		if(b != null && !b.isRecycled()){
			init(b.getWidth(), b.getHeight());
		}
	}
	
	public ISprite(int w, int h ,IColor c){
		Bitmap b = IBitmap.CBitmap(w, h);
		// With a null colour the bitmap is left exactly as CBitmap created it.
		if(c != null){
			Canvas g = new Canvas(b);
			Paint p = new Paint();
			p.setColor(c.CColor());
			g.drawRect(new Rect(0,0,w,h), p);
		}
		initTexture(b);
		if(b != null && !b.isRecycled()){
			init(b.getWidth(), b.getHeight());
		}
	}
	
	public ISprite setBitmap(Bitmap b){
		if(b == null){
			b = IBitmap.CBitmap(100, 100);
			Canvas g = new Canvas(b);
			Paint p = new Paint();
			p.setColor(Color.RED);
			g.drawRect(new Rect(0,0,100,100)	, p);
			p.setColor(Color.WHITE);
			g.drawText("位图加载失败", 10, 30, p);
		}
		mBitmap = b;
		loadBitmap(mBitmap);
		return this;
	}
	
	public ISprite  changelBitmap(Bitmap b){
		// Unlike setBitmap, this also refreshes width and height and calls initTexture before
		// loadBitmap, so a bitmap of a different size is picked up.
		mBitmap = b;
		if(mBitmap == null){
			mBitmap = IBitmap.CBitmap(100, 100);
			Canvas g = new Canvas(mBitmap);
			Paint p = new Paint();
			p.setColor(Color.RED);
			g.drawRect(new Rect(0,0,100,100), p);
			p.setColor(Color.WHITE);
			g.drawText("位图加载失败", 10, 30, p);
		}
		width = mBitmap.getWidth();
		height = mBitmap.getHeight();
		initTexture(mBitmap);
		loadBitmap(mBitmap);
		return this;
	}
	//在这里进行初始化工作
	private void init(int w, int h){
		paint = new Paint();
		// The typeface is loaded from assets only once and cached in IVal.fontType, so every
		// sprite's paint shares it.
		if(IVal.fontPath != null){
			if(IVal.fontType == null)IVal.fontType  = Typeface.createFromAsset(IVal.context.getAssets(), IVal.fontPath);
			paint.setTypeface(IVal.fontType);
		}
		paint.setAntiAlias(true);
		width = w;
		height = h;
		if(viewport!= null)viewport.add(this);
		else IVal.xgMain.sb.add(this);
		// Runs after registration with the inherited z so the container can place the sprite in
		// the list for that z.
		setZ(z);
	}
	/**
	 * 转明度
	 * @param t 明度（0~100）
	 * @return
	 */
	public ISprite setLeight(int t){
		// Brightness is clamped to 0..100 and written to the first three rgba entries only,
		// leaving rgba[3] unchanged.
		if(t < 0)t = 0;
		if(t > 100)t = 100;
		// Works out to t/100: for example, t = 50 gives (50*2)/200 = 0.5.
		float zf = (t * 2 )* 1f / 200;
		rgba[0] = zf;
		rgba[1] = zf;
		rgba[2] = zf;
		return this;
	}
	
	/**
	 * 该对象专用的zToZ、
	 * @param z
	 * @return
	 */
	public ISprite setZ(int z){
		// The z change must go to the same container the sprite was added to in init.
		if(viewport == null){
			IVal.xgMain.sb.set_zs(this, z);
		}else{
			viewport.Set_Z(this, z);
		}
		return this;
	}
	/**
	 * 设置该位图的位置坐标
	 * @param x
	 * @param y
	 */
	public void setXY(int x, int y){
		this.x = x;
		this.y = y;
	}
	/**
	 * 析构函数
	 */
	@Override
	public void dispose(){
		// The bitmap is released first and the sprite is then taken out of its container's z list.
		super.dispose();
		disposeBitmap();
		disposeMin();
	}
	/**
	 * 只销毁位图，最小化销毁
	 */
	public void disposeBitmap(){
		IBitmap.dispose(IRun.gl, mBitmap);
		mBitmap = null;
	}
	
	/**
	 * 从所在容器中移除
	 */
	public void disposeMin(){
		if(viewport == null){
			IVal.xgMain.sb.Remove(this);
		}else{
			viewport.Remove(this);
		}
	}
	/**
	 * 主循环
	 */
	@Override
	public void update(GL10 gl){
		super.update(gl);
		// Recycled or released bitmaps are skipped, so a sprite after disposeBitmap stays
		// registered but draws nothing.
		if(mBitmap != null && !mBitmap.isRecycled()){
			draw(gl);
		}
	}
	/**
	 * 清除位图内容
	 */
	public void clearBitmap(){
		if(mBitmap != null && !mBitmap.isRecycled()){
			Canvas c = new Canvas(mBitmap);
			c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
	}
	/**
	 * 刷新句柄（把属性，参数重新加载）
	 */
	public void updateBitmap(){
		loadBitmap(mBitmap);
	}
	/**
	 * 图片整个区域
	 * @return
	 */
	public Rect GetRect(){
		// The width and height are scaled by the zoom: x = 10, width = 50, zoomX = 2 gives right =
		// 110.
		return new Rect(x,y,(int)(x+width*zoomX),(int)(y+height*zoomY));
	}
	/**
	 * 把位图绘制到本位图的指定位置
	 * @param b
	 * @param x
	 * @param y
	 * @param d 绘制后是否回收b
	 */
	public void drawBitmap(Bitmap b, int x,int y, boolean d){
		if(mBitmap != null){
			Canvas c = new Canvas(mBitmap);
			c.drawBitmap(b, x, y, null);
			if(d)b.recycle();
		}
	}
	
	public void drawBitmapRect(Bitmap b, Rect r, boolean d){
		if(mBitmap != null){
			Canvas c = new Canvas(mBitmap);
			Matrix matrix = new Matrix();
			// Scale factors map b onto r; a 100-wide b into a 200-wide r gives 2.0. Scale is
			// applied before translate, so r.left and r.top stay in destination pixels.
			float scaleWidht = (float)r.width()/b.getWidth();
			float scaleHeight = (float) r.height()/b.getHeight();
			matrix.postScale(scaleWidht, scaleHeight);
			matrix.postTranslate(r.left, r.top);
			c.drawBitmap(b, matrix, paint);
			if(d)b.recycle();
		}
	}
	
	public void drawRect(Rect r, IColor color){
		if(mBitmap != null){
			Canvas c = new Canvas(mBitmap);
			paint.setColor(color.CColor());
			c.drawRect(r, paint);
		}
	}
	
	public void drawNum(IFont f ,int num , int x, int y){
		// Each decimal digit is looked up separately in the font.
		char[] c = String.valueOf(num).toCharArray();
		int dx = 0;
		for(int i = 0; i < c.length; i++){
			Bitmap b  = f.getNum(Integer.valueOf(String.valueOf(c[i])));
			if(b != null){
					Canvas g = new Canvas(mBitmap);
					Matrix m = new Matrix();
					// A pure translation matrix, with dx growing by each digit's width so digits
					// sit side by side: for 42 with 10-pixel digits, 4 lands at x and 2 at x+10.
					m.setValues(new float[]{1, 0, dx+x, 
							 0, 1, y,
							 0, 0, 1});
					g.drawBitmap(b, m, paint);
					dx += b.getWidth();
			}
		}
	}
	/**
	 * 以指定颜色和字号绘制文字
	 * @param s
	 * @param x
	 * @param y
	 * @param color
	 * @param Size
	 */
	public void drawText(String s, int x,int y, IColor color, float Size){
		paint.setColor(color.CColor());
		paint.setTextSize(Size);
		// The height of "|" is added so that y names the top of the text rather than its baseline.
		y += IFont.GetHeight("|", paint);
		if(mBitmap != null){
			Canvas g = new Canvas(mBitmap);
			g.drawText(s, x, y, paint);
		}
		// The shared paint is reset to the default size and colour so later calls are not
		// affected.
		paint.setTextSize(IVal.FONT_SIZE);
		paint.setColor(IVal.FONT_COLOR.CColor());
	}
	
	public void drawText(String s){
		drawText(s, 0, 0, 0, IVal.FONT_COLOR, false, 0);
	}
	
	public void drawText(String s, int x, int y){
		drawText(s, x, y, 0, IVal.FONT_COLOR, false, 0);
	}
	
	public void drawText(String s, int x,int y,boolean autoL, int size){
		drawText(s, x, y, 0, IVal.FONT_COLOR, autoL, size);
	}
	
	public void drawText(String s, int x,int y, int type, IColor wcolor){
		drawText(s, x, y, type, wcolor, false, 0);
	}
	
	public void drawText(String s, int x,int y, int type, IColor wcolor, boolean autoL, int size){
		// Escape codes become single marker characters: 200 means newline, 201 colour, 202 text
		// size, and 203 embedded bitmap. Each of the last three is followed by a bracketed
		// argument.
		String ac = TextAnalysis(s);
		int c_x = x, c_y = y;
		paint.setColor(IVal.FONT_COLOR.CColor());
		Canvas g = null;
		if(mBitmap != null)g = new Canvas(mBitmap);
		while(ac.length() > 0){
			String min = ac.substring(0, 1);
			// One character is consumed per pass, and marker branches also consume their bracketed
			// argument.
			ac = ac.substring(1, ac.length());
			char c = min.toCharArray()[0];
			IColor c1 = IVal.FONT_COLOR; 
			if(c == 200){
				// A newline moves down by the line height times IVal.Space and returns to the
				// starting x.
				c_y += (IFont.GetHeight(min, paint) * IVal.Space);
				c_x = x;
			}else if(c == 201){
				String[] temp = TextToTemp(ac , "[" , "]" , "\\[([0-9]+[，,][0-9]+[，,][0-9]+)]");
				c1 = new IColor(temp[0]);
				paint.setColor(c1.CColor());
				ac = temp[1];
			}else if(c == 202){
				String[] temp = TextToTemp(ac , "[" , "]" , "\\[([0-9]+)]");
				paint.setTextSize(Integer.parseInt(temp[0]));
				ac = temp[1];
			}else if(c == 203){
				String[] temp = TextToTemp(ac , "[" , "]" , "\\[([\\w/.]+)]");
				Bitmap b = IBitmap.ABitmap(temp[0]);
				g.drawBitmap(b,c_x, c_y, paint);
				b.recycle();
				c_x += b.getWidth();
				ac = temp[1];
			}else{
				if(g != null){
					// Characters are drawn with the baseline one "|" height below c_y, matching
					// the top-aligned convention above.
					int yy = c_y + IFont.GetHeight("|", paint);
					int colort = paint.getColor();
					// Type 1 draws a one-pixel shadow and type 2 an outline in wcolor, under the
					// glyph; the saved colour is then restored for the glyph itself.
					if(type == 1) DrawShadowText(g, min, wcolor, c_x, yy);
					else if(type == 2)DrawStrokeText(g, min, wcolor, c_x, yy);
					paint.setColor(colort);
					g.drawText(min,c_x, yy, paint);
					c_x += IFont.GetWidth(min, paint);
					// With autoL, a newline marker is pushed back onto the input once c_x reaches
					// size. Size is compared with the absolute c_x, not with the distance from x.
					if(c_x >= size && autoL){
						ac = CharToAScII(200) + ac;
					}
				}
			}
		}
	}
	
	public boolean isSelected(){
		return IsSelected(0, 0);
	}
	
	public boolean isSelectedO(){
		// The cheap rectangle test runs first, and only hits inside it sample the bitmap pixel, so
		// transparent areas do not count as touched.
		if(isSelected()){
			//图片的区域（k）
			int fx = (int)((IInput.TouchX - IVal.SceneDX) * IVal.SZoomF);
			int fy = (int)((IInput.TouchY - IVal.SceneDY) * IVal.SZoomF);
			if(viewport != null){
				fx -= viewport.x + viewport.ox;
				fy -= viewport.y + viewport.oy;
			}
			if(mBitmap != null){
				// The offset from the sprite's corner is divided by the zoom to reach the bitmap pixel.
				if(Color.alpha(mBitmap.getPixel((int)((fx - x) / zoomX), (int)((fy - y) / zoomY))) > 0)return true;
			}
		}
		return false;
	}
	/**
	 * 当屏幕点击到此位图则返回true
	 * 
	 * @param a
	 * @param b
	 * @return
	 */
	public boolean IsSelected(int a , int b){
		if(mBitmap == null || mBitmap.isRecycled())return false;
		int xx = 0 , yy = 0;
		if(viewport == null){
			xx = (int) (x * IVal.SZoom);
		}else{
			xx = (int) ((viewport.ox +viewport.x + x )* IVal.SZoom);
		}
		if(viewport == null){
			yy = (int) (y * IVal.SZoom);
		}else{
			yy = (int) ((viewport.oy + viewport.y + y )* IVal.SZoom);
		}
		// Inside a viewport, touches outside the viewport's scaled rectangle are rejected before
		// the sprite's own bounds are checked.
		if(viewport!= null && (IInput.TouchX - IVal.SceneDX > (int)((viewport.x + viewport.width) * IVal.SZoom) || IInput.TouchX - IVal.SceneDX < (int)(viewport.x * IVal.SZoom) || IInput.TouchY - IVal.SceneDY > (int)((viewport.y + viewport.height) * IVal.SZoom) || IInput.TouchY - IVal.SceneDY < (int)(viewport.y * IVal.SZoom))){
			return false;
		}else if(IInput.TouchX - IVal.SceneDX > xx && IInput.TouchX - IVal.SceneDX < xx + (width * IVal.SZoom) * this.zoomX && IInput.TouchY - IVal.SceneDY > yy && IInput.TouchY - IVal.SceneDY < yy + (height * IVal.SZoom) * this.zoomY){
			return true;
		}
		return false;
	}

	
	
		
	 /**
	  * Expects s to begin with bt: for "[255,0,0]abc", e = 9 and the contents are "255,0,0". The
	  * remainder is cut at 7+1+1 = 9, giving "abc".
	  */
	 private String[] TextToTemp(String s, String bt,String et,String rr){
		String s_r = null;
		int e = s.indexOf(et);
		s_r = s.substring(s.indexOf(bt) + 1 ,e);
		s = s.substring(s_r.length() + bt.length() + et.length() , s.length());
		s_r = s_r.replaceAll(rr, "$1");
		// Spaces are removed and full-width commas are normalised so IColor receives plain
		// comma-separated values.
		s_r = s_r.replaceAll(" ", "");
		s_r = s_r.replaceAll("，", ",");
		return new String[]{s_r, s};
	}
	
	private void DrawShadowText(Canvas g,String str ,IColor color, int contextX, int contextY){
		 int c = paint.getColor();
		 paint.setColor(color.CColor());
		 g.drawText(str, contextX+1, contextY+1, paint);
		 paint.setColor(c);
	}
	
	/**
	 * An outline is made by drawing the text at all eight one-pixel offsets around the point.
	 */
	private void DrawStrokeText(Canvas g ,String str, IColor color, int contextX, int contextY){
		int c = paint.getColor();
		paint.setColor(color.CColor());
		g.drawText(str, contextX+1, contextY+1, paint);
		g.drawText(str, contextX+1, contextY, paint);
		g.drawText(str, contextX+1,contextY-1, paint);
		g.drawText(str, contextX, contextY-1, paint);
		g.drawText(str, contextX-1, contextY-1, paint);
		g.drawText(str, contextX-1, contextY, paint);
		g.drawText(str, contextX-1, contextY+1, paint);
		g.drawText(str, contextX, contextY+1, paint);
		paint.setColor(c);
	}
	
	private String CharToAScII(int num){
		return String.valueOf((char)num);
	}
	
	private String TextAnalysis(String str){
		String s = new String(str);
		// Each replacement keeps the argument in brackets after the marker: for example,
		// \C[255,0,0] becomes char 201 followed by [255,0,0].
		s = s.replaceAll("\\\\[Nn]", CharToAScII(200));
		s= s.replaceAll("\\\\[Cc]\\[([0-9]+,[0-9]+,[0-9]+)]", CharToAScII(201) + "[$1]");
		s=s.replaceAll("\\\\[Ss]\\[([0-9]+)]", CharToAScII(202) + "[$1]");
		s=s.replaceAll("\\\\[Bb]\\[([\\w/.]+)]",CharToAScII(203) + "[$1]");
		return s;
	}
	
}
