package meltera.root.shape;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import meltera.rt.IVal;
import meltera.rt.IViewport;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * <p>
 * 本类定义了通用图影类<IMesh>。<p>
 * 图影是具有主体显示效果的实在形象，如角色。
 * <p>图影可以通过坐标定义长方形绘制面板。
 *
 */
class IMesh
{
	/**位图对象。**/
	protected Bitmap mBitmap;
	/**所属视口。**/
	public IViewport viewport;
	/**顶点缓冲。**/
	protected FloatBuffer verticesBuffer=null;
	/**顶点序列缓冲。**/
	private ShortBuffer indicesBuffer=null;
	/**顶点序列数量。**/
	private int numOfIndices=-1;
	/**纯色 RGBA。**/
	protected float[] rgba={1.0f, 1.0f, 1.0f, 1.0f};
	/**渐变色缓冲。**/
	protected FloatBuffer colorBuffer = null; 
	/**纹理缓冲。**/
	protected FloatBuffer mTextureBuffer=null;

	/**Z值备份。**/
	private int tempZ=0;
	/**X坐标。**/
	public int x=0;
	/**Y坐标。**/
	public int y=0;
	/**Z值，用于叠加先后顺序。**/
	public int z=0;
	/**X偏移坐标，用于角色居中。**/
	public int yx=0;
	/**Y偏移坐标，用于角色居中。**/
	public int yy=0;
	/**旋转角度。**/
	public float angle=0;
	/**X轴的缩放比例。**/
	public float zoomX=1.0f;
	/**Y轴的缩放比例。**/
	public float zoomY=1.0f;
	/**X轴的缩放比例的备份。**/
	private float tempZoomX=1.0f;
	/**Y轴的缩放比例的备份。**/
	private float tempZoomY=1.0f;
	/**不透明度。透明0~1不透明。**/
	public float opacity=1.0f;
	/**是否翻转纹理。**/
	public boolean mirror=false;
	/**是否翻转纹理备份。**/
	private boolean tempMirror=false;
	/**是否需要初始化纹理。**/
	private boolean mShouldLoadTexture = false;
	/**<p>
	 * 是否显示。
	 */
	public boolean visible=true;
	
	/**
	 * <p>
	 * 返回 <IMesh>Z值备份。
	 * @return <int> Z值备份。
	 */
	public int getOldZ(){
		// tempZ holds z as of the last updateZ call.
		return this.tempZ;
	}
	/**
	 * <p>
	 * 更新 <IMesh>Z值备份。
	 */
	public void updateZ(){
		this.tempZ=this.z;
	}
	/**
	 * <p>
	 * 检测 <IMesh>Z值备份是否和给定值一致。
	 * @param z 图影Z值。
	 * @return <boolean> 是否一致。
	 */
	public boolean isNoZ(int z){
		return this.tempZ==z;
	}
	/**
	 * <p>
	 * 绘制 <IMesh>。
	 * @param gl GL上下文对象。
	 */
	public void draw(GL10 gl)
	{
		// Nothing is drawn when hidden or fully transparent, so the matrix push and pop stay
		// paired inside this block.
		if(visible&&opacity!=0) {
			gl.glPushMatrix();
			/*获取铺设位置*/
			int ovx=x, ovy=y;
			if(viewport!=null){
				ovx+=viewport.x+viewport.ox;
				ovy+=viewport.y+viewport.oy;
			}
			/*横屏时按屏幕宽高差下移*/
			if(IVal.SWidth>IVal.SHeight){
				// In landscape the y position is shifted down by (SWidth - SHeight) * SZoomF
				// pixels.
				ovy=(int)(ovy+(IVal.SWidth-IVal.SHeight)*IVal.SZoomF);
			}
			/*居中*/
			float[] fs=madeCenter(ovx, ovy);
			/*开始旋转*/
			gl.glTranslatef(fs[0], fs[1], 0);
			// Translating to the centre, rotating, then translating back makes the rotation pivot
			// on the sprite centre plus the yx/yy offset, not on the GL origin.
			gl.glRotatef(angle, 0, 0, 1);// Rotate model
			gl.glTranslatef(-fs[0], -fs[1], 0);
			/**更新缓存**/
			this.updateBuffer();
			/**绑定顶点集**/
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
			/**获取颜色数组**/
			if (null == mBitmap) {
				gl.glColor4f(rgba[0], rgba[1], rgba[2], rgba[3]);
			} else if (rgba[0] == 1.0f && rgba[1] == 1.0f && rgba[2] == 1.0f) {
				// With a bitmap and a white tint, RGB is scaled by opacity as well as alpha. For
				// example, opacity 0.5 gives (0.5, 0.5, 0.5, 0.5).
				gl.glColor4f(rgba[0] * opacity, rgba[1] * opacity, rgba[2] * opacity, opacity);
			} else {
				gl.glColor4f(rgba[0], rgba[1], rgba[2], opacity);
			}
			/**绑定颜色数组**/
		    if(colorBuffer!=null){
		    	gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
		    	gl.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		    }

			/**平滑渲染**/
		    gl.glShadeModel(GL10.GL_SMOOTH);
		    /**偏移坐标**/
		    gl.glTranslatef(toGLWidth(ovx), -toGLHeight(ovy), 0);
		    /**绘制元素**/
		    drawElements(gl);
		    /**禁用渲染**/
			gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
			if(colorBuffer!=null){
				gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
			}

			// This must match the condition in drawElements so the texture states are disabled
			// only when they were enabled there.
			if (IVal.TMap.get(mBitmap) != null && IVal.TMap.get(mBitmap) != -1 && mTextureBuffer != null) {
				gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
				gl.glDisable(GL10.GL_TEXTURE_2D);
			}

			gl.glDisable(GL10.GL_CULL_FACE);
			gl.glDisable(GL10.GL_DEPTH_TEST);
			gl.glDisable(GL10.GL_ALPHA_TEST);

			gl.glPopMatrix();
		}
	}

	private float[] madeCenter(int vx,int vy){
		/*调整锚点*/
		int mx=vx+yx;
		int my=vy+yy;
		float dsx=IVal.SceneDX*1.0f;
		float dsy=IVal.SceneDY*1.0f;
		float rvx=0;
		float rvy=0;
		// A colour-only mesh has no bitmap and turns about its anchor. Half-width uses integer
		// division, so a width of 101 gives 50.
		int hw=mBitmap==null?0:mBitmap.getWidth()/2;
		int hh=mBitmap==null?0:mBitmap.getHeight()/2;
		if(IVal.GWidth>IVal.GHeight) {
			float dsxy = 1.0f / ((IVal.SLong * 1.0f + dsy) / 2.0f) * IVal.SHeight / 2.0f - 1.0f;
			rvx = (hw + mx - (IVal.GWidth / 2.0f)) * IVal.XRATIO;
			rvy = -1 * ((hh + my - (IVal.GHeight / 2.0f)) * IVal.YRATIO) - dsxy;
		}else{
			float dsyx = 1.0f / ((IVal.SLong * 1.0f + dsx) / 2.0f) * IVal.SWidth / 2.0f - 1.0f;
			rvx = (hw + mx - (IVal.GWidth / 2.0f)) * IVal.XRATIO + dsyx;
			rvy = -1 * ((hh + my - (IVal.GHeight / 2.0f)) * IVal.YRATIO);
		}
		float[] fs=new float[2];
		fs[0]=rvx;
		fs[1]=rvy;
		return fs;
	}
	
	/**
	 * <p>
	 * 绘制 <IMesh> 纹理。
	 * @param gl GL上下文对象。
	 */
	protected void drawElements(GL10 gl)
	{
		// loadBitmap only sets the flag. The upload happens here, where a GL context is at hand.
		if (mShouldLoadTexture) {
			LoadGlTexture(gl);
			updateTextureCoordinates();
			mShouldLoadTexture = false;
		}
		if (IVal.TMap.get(mBitmap) != null && IVal.TMap.get(mBitmap) != -1 && mTextureBuffer != null) {
			// Enable the texture state
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			updateTextureCoordinates();
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, mTextureBuffer);
			// Point to our textures
			gl.glBindTexture(GL10.GL_TEXTURE_2D, IVal.TMap.get(mBitmap));
		}
		//通用方式绘制图形
		gl.glDrawElements(GL10.GL_TRIANGLES, numOfIndices, 
				GL10.GL_UNSIGNED_SHORT, indicesBuffer);
    }

	/**
	 * <p>
	 * 更新基础缓存。
	 */
	protected void updateBuffer(){
		// Vertices and indices are rebuilt only when zoomX or zoomY differs from the values used
		// for the last build.
		if(tempZoomX!=zoomX||tempZoomY!=zoomY) {
			tempZoomX=zoomX;
			tempZoomY=zoomY;
			//顶点序列
			//逆时针方向的用来表示正面
			/**标准模式:4顶点**/
			short indices[] = new short[]{0, 1, 2, 1, 3, 2};
			/**标准模式:四顶点**/
			float vertices[] = new float[]{
					toGLX(0 * 1), toGLY(mBitmap.getHeight() * zoomY), 0.0f,
					toGLX(mBitmap.getWidth() * zoomX), toGLY(mBitmap.getHeight() * zoomY), 0.0f,
					toGLX(0 * 1), toGLY(0 * 1), 0.0f,
					toGLX(mBitmap.getWidth() * zoomX), toGLY(0 * 1), 0.0f};
			/**数据转换**/
			this.setIndices(indices,0);
			this.setVertices(vertices,0);
		}
	}
	
	/**
	 * <p>
	 * 设定顶点信息缓存。
	 * @param vertices 顶点数组。
	 */
	protected void setVertices(float[] vertices,int scene)
	{
		// Direct native-order buffers let GL read the data. Each float is 4 bytes and each short
		// is 2. Position is reset to 0 so GL reads from the start.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length *4);
		vbb.order(ByteOrder.nativeOrder());
		verticesBuffer = vbb.asFloatBuffer();
		verticesBuffer.put(vertices);
		((Buffer) verticesBuffer).position(0);
	}

	/**
	 * <p>
	 * 设定顶点序列信息缓存。
	 * @param Indices 顶点序列数组。
	 */
	protected void setIndices(short[] Indices,int scene)
	{
		ByteBuffer vbb = ByteBuffer.allocateDirect(Indices.length *2);
		vbb.order(ByteOrder.nativeOrder());
		indicesBuffer = vbb.asShortBuffer();
		indicesBuffer.put(Indices);
		((Buffer) indicesBuffer).position(0);
		// numOfIndices stays -1 until the first call.
		numOfIndices=Indices.length;
	}

	/**
	 * <p>
	 * 设定纯色。
	 * @param r RED数值0~1。
	 * @param g	GREEN数值0~1。
	 * @param b	BLUE数值0~1。
	 * @param a	Alpha数值0~1。
	 */
	protected void setColor(float r,float g,float b,float a)
	{

		rgba[0] = r;  
		rgba[1] = g;
		rgba[2] = b;
		rgba[3] = a;		
	}
	
	/**
	 * <p>
	 * 设定渐变色。
	 * @param colors 渐变色组。
	 */
	protected void setColors(float colors[]){
		ByteBuffer vbb = ByteBuffer.allocateDirect(colors.length *4);
		vbb.order(ByteOrder.nativeOrder());
		colorBuffer = vbb.asFloatBuffer();
		colorBuffer.put(colors);
		((Buffer) colorBuffer).position(0);
	}
	/**
	 * <p>
	 * 更新纹理坐标。
	 */
	protected void updateTextureCoordinates() {
		// The buffer is rebuilt when it is still null or when mirror changed since the last build.
		if(tempMirror!=mirror || mTextureBuffer ==null) {
			tempMirror=mirror;
			float[] textureCoordinates;
			// Mirroring swaps the s coordinate of each left/right vertex pair. t=1 sits on the
			// bottom vertices, so the bitmap's top row lands at the top.
			if(mirror) {
				textureCoordinates = new float[]{
						1.0f, 1.0f,
						0.0f, 1.0f,
						1.0f, 0.0f,
						0.0f, 0.0f,
				};
			}else{
				textureCoordinates = new float[]{
						0.0f, 1.0f,
						1.0f, 1.0f,
						0.0f, 0.0f,
						1.0f, 0.0f,
				};
			}
			setTextureCoordinates(textureCoordinates);
		}
	}

	/**
	 * <p>
	 * 设定纹理的缓存。
	 * @param textureCoords 纹理坐标数组。
	 */
	protected void setTextureCoordinates(float[] textureCoords) {
		// float is 4 bytes, therefore we multiply the number if
		// vertices with 4.
		ByteBuffer vbb = ByteBuffer.allocateDirect(textureCoords.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		mTextureBuffer = vbb.asFloatBuffer();
		mTextureBuffer.put(textureCoords);
		((Buffer) mTextureBuffer).position(0);
	}


	/**
	 * <p>
	 * 加载纹理。
	 * @param mb 要加载的位图。
	 */
	public void loadBitmap(Bitmap mb) {
		mBitmap=mb;
		mShouldLoadTexture = true;
	}

	/**
	 * <p>
	 * 载入图片并且绑定纹理。
	 * @param gl GL上下文对象
	 */
	protected void LoadGlTexture(GL10 gl) {
		// Texture ids are shared per Bitmap through IVal.TMap, so an id is generated only once per
		// bitmap. The image is still uploaded again each time loading is flagged.
		if (IVal.TMap.get(mBitmap) == null) {
			//若还未声明纹理
			int[] textures = new int[1];
			// loading texture
			// ...generate texture-ID
			gl.glGenTextures(1, textures, 0);
			IVal.TMap.put(mBitmap, textures[0]);
		}
		// ...bind it to texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D,IVal.TMap.get(mBitmap));
		///...设置相关参数
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
		// ...and bind it to our array
		//...使用GLUtils类帮助添加bit纹理到绑定的2D纹理对象上
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, mBitmap, 0);

	}
	
	/**
	* <p>
	 * 获取拉伸比。
	 * @param r 弧度角度。
	 * @return <float> 拉伸比
	 */
	public float getRZoomY(float r){
		 if (IVal.GHeight>IVal.GWidth) {
			 // At r=0 in portrait this is GHeight divided by the bitmap height.
			 return (float)Math.sqrt(Math.pow(IVal.GHeight * Math.cos(r), 2) + Math.pow(IVal.GWidth * Math.sin(r), 2))/mBitmap.getHeight();
		}
		 return (float)Math.sqrt(Math.pow(IVal.GWidth * Math.cos(r), 2) + Math.pow(IVal.GHeight * Math.sin(r), 2))/mBitmap.getHeight();
	}

	/**
	 * <p>
	 *  获取场景缩放。
	 * @param zoomY 拉伸比0~1。
	 * @return <float> 0~1
	 */
	public float getSceneZoom(float zoomY){
		// This equals 1/zoomY, so 0.5 gives 2. A zoomY of 0 yields NaN.
		return (1.0f/(zoomY*zoomY))*zoomY;
	}

	/**
	 * <p>
	 * 返回由像素坐标转换为GL坐标,x坐标。
	 * @param x Grahpics坐标x。
	 * @return GL坐标x。
	 */
	public static float toGLX(float x){
		// Pixel 0 maps to -1 + GameDX/2 * XRATIO.
		return -1+toGLWidth(x);
	}

	/**
	 * <p>
	 * 返回由像素坐标转换为GL坐标,y坐标。
	 * @param y Grahpics坐标y。
	 * @return GL坐标y。
	 */
	public static float toGLY(float y){
		// Pixel y grows downward while GL y grows upward, hence 1 minus the height.
		return 1-toGLHeight(y);
	}

	/**
	 * <p>
	 * 返回由像素坐标(宽)转换为GL坐标(宽)。
	 * @param x Grahpics坐标x。
	 * @return GL坐标x。
	 */
	public static float toGLWidth(float x){
		return IVal.GameDX/2*IVal.XRATIO+IVal.XRATIO*x;
	}

	/**
	 * <p>
	 * 返回由像素坐标(高)转换为GL坐标(高)。
	 * @param y Grahpics坐标y。
	 * @return GL坐标y。
	 */
	public static float toGLHeight(float y){
		return IVal.GameDY/2*IVal.YRATIO+IVal.YRATIO*y;
	}

	/**
	 * <p>
	 * 返回由GL坐标转换为像素坐标,x坐标。
	 * @param x GL坐标x。
	 * @return Grahpics坐标x。
	 */
	public static float toScreenX(float x){
		return toScreenWidth(x-(-1));
	}

	/**
	 * <p>
	 * 返回由GL坐标转换为像素坐标,y坐标。
	 * @param y GL坐标y。
	 * @return Grahpics坐标y。
	 */
	public static float toScreenY(float y){
		return toScreenHeight(1-y);
	}

	/**
	 * <p>
	 * 返回由GL坐标(宽)转换为像素坐标(宽)。
	 * @param x GL坐标x。
	 * @return Grahpics坐标x。
	 */
	public static float toScreenWidth(float x){
		return IVal.GWidth*x/(2*IVal.XRATIO);
	}

	/**
	 * <p>
	 * 返回由GL坐标(高)转换为像素坐标(高)。
	 * @param y GL坐标y。
	 * @return Grahpics坐标y。
	 */
	public static float toScreenHeight(float y){
		return IVal.GHeight*y/2;
	}

}
