/*
 * Shows the player's profile screen and handles its edits: name, nickname, avatar, settings and
 * code entry. Init builds two off-screen sprites (the info panel and the six-stat grid), the exp
 * bar and the buttons, then paints them through updateDraw, which is called again after any change
 * succeeds. Each frame, update lets the open dialogs consume input first, then handles one button
 * click, then polls the shared RV.eNumber and RV.facePath values that MainActivity input fills in.
 * Rename and avatar work run as RT.Event objects on RV.rTask, and their end handlers refresh the
 * screen or set the flags that the next frame reads.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IScrollbar;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.logic.LUser;
import game.mini_main.MSet;
import game.mini_other.MCode;
import game.mini_other.MMessageBox;
import game.root.RF;
import game.root.RT;
import game.root.RV;

public class SSelf extends SBase {
	ISprite back, draw, draw2;
	IButton close, face, name, nick,code;
	IButton set;
	IScrollbar bar;

	/**
	 * Set to -1 in Init; nothing else here reads it.
	 */
	int sTitle;
	int endPos;
	boolean cfaced;
	int type = 0; // 0=名称，1=昵称
	String newName;
	MMessageBox messageBox;
	MSet mSet;
	MCode mCode;

	public void Init() {
		sTitle = -1;
		cfaced = false;
		back = new ISprite(RF.loadBitmap("self/self_back.png"));

		draw = new ISprite(IBitmap.CBitmap(315, 160));
		draw.x = 50;
		draw.y = 188;
		draw.setZ(50);

		draw2 = new ISprite(IBitmap.CBitmap(440, 170));
		draw2.x = 50;
		draw2.y = 390;
		draw2.setZ(51);
		bar = new IScrollbar(RF.loadBitmap("self/exp_0.png"),
				RF.loadBitmap("self/exp_1.png"), RV.User.expNow,
				RV.User.expMax);
		bar.setZ(5);
		bar.setX(draw.x + 8);
		bar.setY(draw.y + 127);
		updateDraw();

		close = new IButton(RF.loadBitmap("self/back_0.png"),
				RF.loadBitmap("self/back_1.png"));
		close.setZ(2);
		close.setX(20);
		close.setY(20);

		face = new IButton(RF.loadBitmap("self/face_0.png"),
				RF.loadBitmap("self/face_1.png"));
		face.setZ(3);
		// The face, name and nick buttons form a column just right of the info panel, 55 pixels
		// apart.
		face.setX(draw.x + draw.width + 35);
		face.setY(draw.y);

		name = new IButton(RF.loadBitmap("self/name_0.png"),
				RF.loadBitmap("self/name_1.png"));
		name.setZ(3);
		name.setX(draw.x + draw.width + 35);
		name.setY(draw.y + 55);

		nick = new IButton(RF.loadBitmap("self/nice_0.png"),
				RF.loadBitmap("self/nice_1.png"));
		nick.setZ(3);
		nick.setX(draw.x + draw.width + 35);
		nick.setY(draw.y + 110);

		set = new IButton(RF.loadBitmap("self/set_0.png"),
				RF.loadBitmap("self/set_1.png"));
		set.setZ(3);
		set.setX(120);
		set.setY(610);
		
		code = new IButton(RF.loadBitmap("self/code_0.png"),
				RF.loadBitmap("self/code_1.png"));
		code.setZ(3);
		code.setX(320);
		code.setY(610);

		// Clears input left over from earlier screens; update acts on any non-empty value, so a
		// stale one would open a rename prompt or start an avatar upload at once.
		RV.eNumber = "";
		RV.facePath = "";

		messageBox = new MMessageBox();
		mSet = new MSet();
		mCode = new MCode();
	}

	public void updateDraw() {
		draw.clearBitmap();
		draw2.clearBitmap();
		// Every redraw clears both sprites and repaints all text and icons from the current
		// RV.User, so any field changed on the server shows up after a single call.
		draw.drawBitmap(RF.userFace(1), 11, 8, true);
		draw.drawBitmap(RF.loadBitmap("vip/vip"
				+ RV.User.vipLevel + ".png"), 116, 12, true);
		draw.drawText("\\c[255,174,0]\\s[18]" + RV.User.name, 118, 40);
		String nick;
		if (RV.User.nickname.length() > 0)
			nick = RV.User.nickname;
		else
			nick = "未设置昵称";
		draw.drawText("\\s[16]昵称：" + nick, 118, 65);
		draw.drawText("\\s[16]等级：" + RV.User.level, 118, 85);
		Paint paint = new Paint();
		paint.setTextSize(14);
		int w = IFont.GetWidth(RV.User.expNow + " / "
				+ RV.User.expMax, paint);
		// Centres the exp text over the bar in panel-local coordinates: bar.getX() minus draw.x is
		// 8, so a 300-wide bar and a 60-wide string put the text at 8 + 120 = 128.
		draw.drawText("\\s[14]" + RV.User.expNow + " / "
				+ RV.User.expMax, bar.getX() + (bar.width() - w)
				/ 2 - draw.x, 125, 2, IColor.Black());

		String ps[] = new String[] { "体能", "颜值", "才艺", "造型", "名气", "活跃" };
		// Lays out the stats as 3 rows of 2: for i = 3 the column is 3 % 2 = 1 and the row is 3 /
		// 2 = 1, which puts the text at x 260, y 90.
		for (int i = 0; i < 6; i++)
			draw2.drawText(RF.getSColor() + "\\s[18]" + ps[i] + "："
					+ RV.User.madeEndPow(i), i % 2 * 200 + 60,
					i / 2 * 30 + 60);
		w = IFont.GetWidth("星实力：" + RV.User.ability, 20);
		draw2.drawText(RF.getSColor() + "\\s[20]星实力："
				+ RV.User.ability, (IVal.GWidth - w) / 2 - draw.x, 10);
		draw2.updateBitmap();
		draw.updateBitmap();
	}

	public void update() {
		// Open dialogs take the frame in this order, and no button below reacts while any of them
		// returns true.
		if (RF.updateTouch())
			return;
		if (messageBox.update())
			return;
		if (mSet.update())
			return;
		if (mCode.update())
			return;
		close.update();
		if (close.isClick()) {
			dispose();
			IVal.scene = new SMain();
			return;
		}
		set.update();
		if (set.isClick()) {
			mSet.init();
			return;
		}
		face.update();
		if (face.isClick()) {
			// Players below VIP level 4 only see a toast; otherwise the system picker is opened,
			// and its result arrives later through RV.facePath.
			if (RV.User.vipLevel<4)
				MainActivity.ShowToast("贵宾4开启更换自定义头像功能");
			else 
				MainActivity.selectPic();
			return;
		}
		name.update();
		if (name.isClick()) {
			type = 0;
			MainActivity.ShowNum("请输入新的名称");
			return;
		}
		nick.update();
		if (nick.isClick()) {
			type = 1;
			MainActivity.ShowNum("新输入昵称");
			return;
		}
		code.update();
		if(code.isClick()){
			mCode.init();
			return;
		}

		// Text typed through ShowNum arrives here. It is copied into newName and cleared, so the
		// confirm box opens once, and type still records which button asked for it.
		if (!RV.eNumber.equals("")) {
			if (type == 0)
				messageBox.init("是否花费300钻石将名称修改为\\n\\n"
						+ RV.eNumber);
			else
				messageBox.init("是否花费300钻石将昵称设置为\\n\\n"
						+ RV.eNumber);
			messageBox.mark = 1;
			newName = RV.eNumber;
			RV.eNumber = "";
		}
		// With face below 100, cface runs first and on success sets cfaced, so this branch runs
		// again next frame; the path is kept for that pass (cface clears it on failure).
		if (!RV.facePath.equals("") || cfaced) {
			if (RV.User.face >= 100) {
				uploadfile();
				updateDraw();
				RV.facePath = "";
			} else
				RV.rTask.SetMainEvent(cface);
			// Cleared after each pass, so the second pass after a successful cface runs only once.
			cfaced = false;
		}
		// Status 1 with mark 1 means the rename was confirmed. The 300-gem check happens here,
		// before the event runs, and status is reset whether or not the event starts.
		if (messageBox.status == 1) {
			if (messageBox.mark == 1) {
				if (RV.User.gem >= 300)
					RV.rTask.SetMainEvent(cname);
				else
					MainActivity.ShowToast("钻石不足");
			}
			messageBox.status = 0;
		}
	}

	public void dispose() {
		draw.dispose();
		draw2.dispose();
		back.dispose();
		bar.dispose();
		face.dispose();
		name.dispose();
		close.dispose();
		nick.dispose();
		set.dispose();
		code.dispose();
	}

	/**
	 * SEvent stores LUser.cName's result for the chosen type; EEvent then shows a toast and
	 * repaints, but only on success.
	 */
	RT.Event cname = new RT.Event() {
		boolean success;

		public boolean SEvent() {
			success = LUser.cName(newName, type);
			return false;
		}

		public boolean EEvent() {
			if (success) {
				MainActivity.ShowToast("修改成功");
				updateDraw();
			}
			return false;
		}
	};

	/**
	 * SEvent stores LUser.cFace's result; EEvent either sets cfaced for the next update pass or
	 * drops the chosen path.
	 */
	RT.Event cface = new RT.Event() {
		boolean success;

		public boolean SEvent() {
			success = LUser.cFace();
			return false;
		}

		public boolean EEvent() {
			if (success) {
				cfaced = true;
			} else
				RV.facePath = "";
			return false;
		}
	};

	/**
	 * Type 1 makes a 100x100 avatar and any other type makes a 72x72 one. The image is scaled so
	 * its shorter side fills the square and centred on the longer side: a 200x100 image at w 100
	 * gets zoom 1.0 and dx -50. If decoding fails, a toast is shown and null is returned.
	 */
	public Bitmap MakerNewFace(int type) {
		int w, h;
		if (type == 1) {
			w = 100;
			h = 100;
		} else {
			w = 72;
			h = 72;
		}
		Bitmap drawface = IBitmap.CBitmap(w, h);
		Bitmap bmp = BitmapFactory.decodeFile(RV.facePath);
		if (bmp == null) {
			MainActivity.ShowToast("图片错误，换一张试试看:>");
			drawface = null;
		} else {
			Canvas canvas = new Canvas(drawface);

			Matrix matrix = new Matrix();
			float zoom;
			int dx = 0;
			int dy = 0;
			if (bmp.getWidth() > bmp.getHeight()) {
				zoom = ((float) w / bmp.getHeight()) * 1.0F;// 缩放比例
				dx = (int) ((w - bmp.getWidth() * zoom) / 2.0F);
			} else {
				zoom = ((float) w / bmp.getWidth()) * 1.0F;// 缩放比例
				dy = (int) ((w - bmp.getHeight() * zoom) / 2.0F);
			}
			matrix.postScale(zoom, zoom);
			matrix.postTranslate(dx, dy);
			canvas.drawBitmap(bmp, matrix, null);
			bmp.recycle();
		}
		return drawface;
	}

	/**
	 * Writes both avatar sizes under RV.SDPath. It returns false, with a toast, only when that
	 * path is null.
	 */
	public boolean uploadfile() {
		boolean ok = true;
		if (RV.SDPath != null) {
			IBitmap.saveBmp((RV.SDPath + "myself_100.png"),
					MakerNewFace(1), Bitmap.CompressFormat.PNG);
			IBitmap.saveBmp((RV.SDPath + "myself_72.png"),
					MakerNewFace(2), Bitmap.CompressFormat.PNG);
		} else {
			MainActivity.ShowToast("SD卡不存在，无法文件储存本地并上传");
			ok = false;
		}
		return ok;
	}
}
