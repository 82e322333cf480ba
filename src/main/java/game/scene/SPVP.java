/*
 * Shows the PVP ranking screen with the daily challenge count, rule and shop overlays, and one row
 * per ranked opponent with a detail button and a fight button. The constructor arguments reach
 * Bulid, where o[0] becomes type. When type is 0, the first update queues readList to fetch the
 * list. Any other type reuses the cached RV.pks at once. Overlays and the message box take input
 * ahead of the screen's own buttons. Rows exist only after drawItem, so the row handling and row
 * disposal are skipped while lists is null.
 */
package game.scene;

import android.graphics.Bitmap;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DActor;
import game.data.DBattle;
import game.data.DPK;
import game.logic.LPvp;
import game.mini_other.MMessageBox;
import game.mini_other.MPvpRule;
import game.mini_other.MScoreShop;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.List;

public class SPVP extends SBase {
	public int type = 0;		
	public SPVP(Object ...o) {
		super(o);
	}

	@Override
	public void Bulid(Object... o) {
		super.Bulid(o);
		// The first constructor argument must be an Integer, or this cast fails.
		type = (Integer) o[0];
	}
	
	ISprite back;
	IButton close;
	ISprite drawBase;
	IButton gz;
	IButton shop;
	IButton add;
	
	MPvpRule mPvpRule;
	MScoreShop mpvpShop;
	ISprite[] lists;//背景
	IButton[] look;
	IButton[] pks;
	
	MMessageBox messageBox;
	@Override
	public void Init() {
		IAudio.StartBGM("music/mainbgm.mp3", RV.save.music * 80);
		back = new ISprite(RF.loadBitmap("fight/fight_bg.jpg"));
		back.setZ(1);
		
		close = new IButton(RF.loadBitmap("fight/fight_backbutton_0.png"), 
				RF.loadBitmap("fight/fight_backbutton_1.png"));
		close.setZ(2);
		close.setX(20);
		close.setY(20);
		
		drawBase = new ISprite(IBitmap.CBitmap(160, 30));
		drawBase.x = 300;
		drawBase.y = 120;
		drawBase.setZ(3);
		updateDraw();
		
		gz = new IButton(RF.loadBitmap("fight/rulesbutton_0.png"), 
				RF.loadBitmap("fight/rulesbutton_1.png"));
		gz.setZ(5);
		gz.setX(30);
		gz.setY(110);
		
		shop = new IButton(RF.loadBitmap("fight/storebutton_0.png"), 
				RF.loadBitmap("fight/storebutton_1.png"));
		shop.setZ(5);
		shop.setX(140);
		shop.setY(110);
		
		add = new IButton(RF.loadBitmap("fight/add_0.png"), RF.loadBitmap("fight/add_1.png"));
		add.setZ(5);
		add.setX(470);
		add.setY(117);
		
		if(type == 0)
			read = true;
		else {
			pk = RV.pks;
			drawItem();
		}
		
		messageBox = new MMessageBox();
		mPvpRule = new MPvpRule();
		mpvpShop = new MScoreShop();
	}
	
	public void updateDraw() {
		drawBase.clearBitmap();
		// The daily limit of 5 is fixed in the text. Only pkTimes comes from the user data.
		drawBase.drawText(RF.getSColor() + "\\s[18]今日挑战次数：" + RV.User.pkTimes + " / 5", 0, 0);
		drawBase.updateBitmap();
	}

	boolean read;
	List<DPK> pk;
	int mc;//名次
	
	@Override
	public void update() {
		if(RF.updateTouch())
			return;
		if(messageBox.update()) 
			return;
		if(mPvpRule.update())
			return;
		if(mpvpShop.update())
			return;
		// A confirmed purchase queues addtz, and the frame then goes on without returning.
		if(messageBox.status == 1) {
			messageBox.status = -1;
			RV.rTask.SetMainEvent(addtz);
		}
		
		// The flag is cleared right after queuing, so the list is requested only once per scene.
		if(read) {
			RV.rTask.SetMainEvent(readList);
			read = false;
		}
		
		close.update();
		if(close.isClick()) {
			dispose();
			IVal.scene = new SMain();
			return;
		}
	
		add.update();
		if(add.isClick()) {
			// No return follows here, so the other buttons are still checked in the same frame.
			messageBox.init("是否花费50钻石购买一次挑战次数？");
		}
		
		gz.update();
		if(gz.isClick()) {
			// mc holds the player's own rank, which drawItem records from the type-2 row, and it
			// stays 0 until then.
			mPvpRule.init(mc);
			return;
		}
		
		shop.update();
		if(shop.isClick()) {
			mpvpShop.init(0);
			return;
		}
		
		if(lists == null)
			return;
		
		for (int i = 0; i < lists.length; i++) {
			look[i].update();
			if(look[i].isClick()) {
				DPK pk = (DPK) look[i].tag;
				DActor actor;
				// A type-1 entry has no stored actor, so one is built from its level alone. For
				// example, lv 5 gives a first stat of 100+5*162 = 910 and a second of 2+5*4 = 22.
				// Both bonus arrays are left at zero.
				if(pk.type == 1) {
					actor = new DActor();
					actor.ability = pk.getAB();
					actor.name = pk.name;
					actor.level = pk.lv;
					actor.title = 1;
					actor.pow = new int[] {
							100 + pk.lv * 162,	2 + pk.lv * 4, 24 + pk.lv * 40,
							48 + pk.lv * 80, 2 + pk.lv * 3, 6 + pk.lv * 6,
							10 + pk.lv * 10, 10 + pk.lv * 10};
					actor.powAdd = new int[8];
					actor.powPercent = new int[8];
				} else
					actor = pk.actor;
				dispose();
				IVal.scene = new SEquip(1, actor);
				return;
			}
			pks[i].update();
			
			if(pks[i].isClick()) {
				if(RV.User.pkTimes <= 0) {
					MainActivity.ShowToast("挑战次数不足");
					return;
				}
				DPK pk = (DPK) pks[i].tag;
				DBattle.battleData bt = null;
				// A type-1 opponent fights by level and name, while a type-0 opponent fights with
				// its stored actor. Any other type leaves bt null, but type-2 rows have their
				// buttons hidden.
				if(pk.type == 1) {
					bt = new DBattle().new battleData(pk.lv, pk.name);
				} else if(pk.type == 0) {
					bt = new DBattle().new battleData(pk.actor);
				}
				
				dispose();
				// Battle mode 2 is given the opponent's rank as its last argument.
				IVal.scene = new SBattle(2, bt, pk.mc);
				return;
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		drawBase.dispose();
		gz.dispose();
		shop.dispose();
		add.dispose();
		
		// Rows are created only by drawItem, so before the list arrives there is nothing more to
		// dispose.
		if(lists == null)
			return;
		for (int i = 0; i < lists.length; i++) {
			lists[i].dispose();
			look[i].dispose();
			pks[i].dispose();
		}
	}
	
	public void drawItem() {
		lists = new ISprite[pk.size()];
		look = new IButton[lists.length];
		pks = new IButton[lists.length];
		
		// The four button images are loaded once and shared by every row.
		Bitmap[] bitmaps = new Bitmap[] {
				RF.loadBitmap("fight/detailbutton_0.png"),
				RF.loadBitmap("fight/detailbutton_1.png"),
				RF.loadBitmap("fight/fightbutton_0.png"),
				RF.loadBitmap("fight/fightbutton_1.png"),
		};
		
		IFont font = new IFont(RF.loadBitmap("fight/number.png"));
		for (int i = 0; i < lists.length; i++) {
			DPK data = pk.get(i);
			
			lists[i] = new ISprite(IBitmap.CBitmap(482, 92));
			
			// A type-2 entry is the player's own row. It gets a different bar, sets mc and hides
			// both of its buttons.
			if(data.type == 2) {
				lists[i].drawBitmap(RF.loadBitmap("fight/bar_myself.png"), 0, 0, true);
				mc = data.mc;
			} else
				lists[i].drawBitmap(RF.loadBitmap("fight/bar_others.png"), 0, 0, true);
			
			lists[i].drawText(RF.getSColor() + "\\s[20]" + data.name, 80, 37);
			lists[i].drawNum(font, data.mc, 15, 37);
			lists[i].updateBitmap();
			
			lists[i].setZ(10 + i);
			lists[i].x = 30;
			// Rows are 102 pixels apart starting at y 185, and each row's buttons sit 20 pixels
			// lower than its bar.
			lists[i].y = 185 + i * 102;
			
			look[i] = new IButton(bitmaps[0], bitmaps[1]);
			look[i].setZ(20 + i);
			look[i].setX(290);
			look[i].setY(205 + i * 102);
			
			pks[i] = new IButton(bitmaps[2], bitmaps[3]);
			pks[i].setZ(20 + i);
			pks[i].setX(400);
			pks[i].setY(205 + i * 102);
			
			if(data.type == 2) {
				look[i].setVisible(false);
				pks[i].setVisible(false);
			}
			look[i].tag = data;
			pks[i].tag = data;
		}
	}
	
	RT.Event readList = 
			new RT.Event() {
				@Override
				public boolean SEvent() {
					// The fetched list goes straight into the scene's pk field, and EEvent checks
					// it for null to tell whether the fetch worked.
					SPVP.this.pk = LPvp.getList();
					return false;
				}
				
				@Override
				public boolean EEvent() {
					if(SPVP.this.pk != null) {
						// A successful fetch is cached in RV.pks, which a later SPVP built with a
						// non-zero type reads instead of fetching again.
						RV.pks = SPVP.this.pk;
						drawItem();
					} else {
						MainActivity.ShowToast("获取列表失败_(:з」∠)_");
					}
					return false;
				}
			};
				
				RT.Event addtz = 
						new RT.Event() {
							boolean added;
							@Override
							public boolean SEvent() {
								added = LPvp.getAdd();
								return false;
							}
							
							@Override
							public boolean EEvent() {
								if(added) {
									// The count text is redrawn only on success. The failure path
									// shows nothing here.
									updateDraw();
								}
								return false;
							}
						};

}
