package game.scene;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IWeb;

import weldavan.game.scene.SBase;

import game.root.RF;
import game.root.RT;
import game.root.RV;

import org.json.JSONObject;

/**
 * The first scene (MainActivity has readied the game state), and the one a failed first login
 * returns to. It shows a plain loading screen and fetches the client config,
 * RV.ConfigUrl + "cof/config.php" (GET, no parameters), on an RT event: one JSON object with the
 * "server" array (DServer) and the DServerCof keys. With it SLogin opens; without it a toast says
 * so and a tap tries again.
 */
public class SStart extends SBase {
	ISprite back, draw;
	JSONObject json;
	/** 0 the fetch is due, 1 it runs, 2 it failed and a tap retries. */
	int state;

	RT.Event load = new RT.Event() {
		@Override
		public boolean SEvent() {
			json = IWeb.getJsonObj(RV.ConfigUrl + "cof/config.php");
			return false;
		}

		@Override
		public boolean EEvent() {
			if (json != null) {
				dispose();
				IVal.scene = new SLogin(json);
			} else {
				MainActivity.ShowToast("连接服务器失败，请检查网络");
				drawText("点击屏幕重新连接");
				state = 2;
			}
			return false;
		}
	};

	@Override
	public void Init() {
		back = new ISprite(RF.loadBitmap("title/bg.jpg"));
		back.setZ(10);
		draw = new ISprite(IBitmap.CBitmap(IVal.GWidth, 40));
		draw.y = 800;
		draw.setZ(11);
		drawText("正在连接服务器…");
	}

	void drawText(String s) {
		draw.clearBitmap();
		draw.drawText("\\s[22]" + s, (IVal.GWidth - IFont.GetWidth(s, 22)) / 2, 5);
		draw.updateBitmap();
	}

	/**
	 * The fetch starts from the first frame, not from Init, because this scene is also built
	 * inside another event's EEvent.
	 */
	@Override
	public void update() {
		if (RF.updateTouch())
			return;
		if (state == 2 && IInput.OnTouchUp) {
			drawText("正在连接服务器…");
			state = 0;
		}
		if (state == 0) {
			state = 1;
			RV.rTask.SetMainEvent(load);
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		draw.dispose();
	}
}
