package game.mini_other;

import android.graphics.Bitmap;
import android.graphics.Paint;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import game.data.DServer;
import game.root.MBase;
import game.root.RF;
import game.root.RV;
import game.scene.SLogin;

import java.util.ArrayList;
import java.util.List;

/**
 * Server list of the login screen. A tap on a row hands the server to SLogin.updateB and closes.
 * The dark mask is SLogin's own zz, shown here and hidden again on close.
 */
public class MSelectServer extends MBase {
	SLogin login;
	ISprite back;
	IButton close;
	IViewport viewport;
	List<ISprite> bars;

	public void Init(List<DServer> servers, SLogin login) {
		this.login = login;
		// SLogin fades zz in right after this call, but created it invisible.
		login.zz.visible = true;
		back = new ISprite(IBitmap.CBitmap(470, 640));
		back.setZ(200);
		back.setXY((IVal.GWidth - back.width) / 2, (IVal.GHeight - back.height) / 2);
		back.drawBitmap(RF.loadBitmap("title/server_back.png"), 0, 0, true);
		Paint p = new Paint();
		p.setTextSize(24);
		back.drawText(RF.getSColor() + "\\s[24]服务器列表", (back.width - IFont.GetWidth("服务器列表", p)) / 2, 20);
		back.updateBitmap();

		close = new IButton(RF.loadBitmap("cancel_0.png"), RF.loadBitmap("cancel_1.png"));
		close.setZ(201);
		close.setX(back.x + back.width - close.width() - 10);
		close.setY(back.y + 10);

		viewport = new IViewport(back.x + 25, back.y + 75, 420, 545);
		viewport.setZ(202);
		viewport.dir = IViewport.Dir.Vertical;
		viewport.isAutoMove = true;
		// SLogin's labels for DServer.type; its own array is not visible from here.
		String[] status = { "\\c[150,150,150]维护", "\\c[255,0,0]火爆", "\\c[41,118,23]新服", "" };
		Bitmap[] bar = { RF.loadBitmap("title/server_bar_0.png"), RF.loadBitmap("title/server_bar_1.png") };
		bars = new ArrayList<ISprite>();
		for (int i = 0; i < servers.size(); i++) {
			DServer s = servers.get(i);
			ISprite b = new ISprite(IBitmap.CBitmap(420, 60), viewport);
			// The server of the last login is highlighted.
			b.drawBitmap(bar[s.id == RV.save.server_index ? 1 : 0], 0, 0, false);
			b.drawText(RF.getSColor() + "\\s[20]" + s.name, 20, 17);
			b.drawText("\\s[18]" + status[s.type], 340, 19);
			b.updateBitmap();
			b.y = i * 68;
			b.tag = s;
			bars.add(b);
		}
		bar[0].recycle();
		bar[1].recycle();
		rund = true;
	}

	@Override
	public boolean update() {
		if (!rund)
			return false;
		if (viewport.updateMove())
			return true;
		close.update();
		if (close.isClick()) {
			dispose();
			return true;
		}
		for (ISprite b : bars) {
			if (b.isSelected() && IInput.OnTouchUp) {
				login.updateB((DServer) b.tag);
				dispose();
				break;
			}
		}
		return true;
	}

	public void dispose() {
		login.zz.visible = false;
		back.dispose();
		close.dispose();
		for (ISprite b : bars)
			b.dispose();
		bars.clear();
		viewport.dispose();
		rund = false;
	}
}
