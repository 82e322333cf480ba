/*
 * Builds the in-game mall scene: a row of tab checks along the top, a diamond counter, and one
 * scrollable content panel inside a shared viewport. The scene's update forwards each frame to
 * whichever FBase panel is active in doLogic. Clicking a tab disposes that panel and builds
 * another: the lucky draw, the general shop, the VIP-level shop, the VIP gift packs, or the dress
 * shop. Each panel sends its purchases through RV.rTask as an RT.Event. SEvent makes the LShop
 * call and stores the result in a field, and EEvent reads that field to refresh the UI and the
 * shared diamond display through updateMoney.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.ICheck;
import meltera.rt.IColor;
import meltera.rt.IFont;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;
import meltera.rt.IViewport;

import weldavan.game.scene.SBase;

import game.data.DDShop;
import game.data.DEquipCof;
import game.data.DGShop;
import game.data.DGemCof;
import game.data.DGet;
import game.data.DItem;
import game.data.DItemCof;
import game.data.DPShop;
import game.data.DVip;
import game.logic.LItem;
import game.logic.LShop;
import game.mini_other.MDressShow;
import game.mini_other.MGet;
import game.mini_other.MItmeNum;
import game.root.RF;
import game.root.RT;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class SShop extends SBase {
	@Override
	public void Init() {
		// 载入背景
		back = new ISprite(RF.loadBitmap("mall/mall_bg.jpg"));
		back.setZ(1);
		// 载入关闭按钮
		close = new IButton(RF.loadBitmap("mall/mall_back_0.png"),
				RF.loadBitmap("mall/mall_back_1.png"));
		close.setZ(2);
		close.setX(20);
		close.setY(20);
		// 载入加钻石图片
		pay = new IButton(RF.loadBitmap("mall/add_0.png"),
				RF.loadBitmap("mall/add_1.png"));
		pay.setZ(3);
		pay.setX(490);
		pay.setY(88);
		// One tab per entry in name, laid out left to right 100 pixels apart; only the first is
		// created checked, and setOtherCheck links them so they act as one group.
		checks = new ArrayList<ICheck>();
		String[] name;
		// The debug list has no lucky-bag tab, so its first tab is the mall centre; the initial
		// panel chosen below matches whichever tab is checked first.
		if (IVal.DEBUG) {
			name = new String[] { "mallcenter",// 商城
					"vipgift",// Vip礼包
					"vipmall",// VIP商城
					"dress" };
		} else {
			name = new String[] { "luckybag",// 抽卡
					"mallcenter",// 商城
					"vipgift",// Vip礼包
					"vipmall",// VIP商城
					"dress" };
		}
		for (int i = 0; i < name.length; i++) {
			ICheck check = new ICheck(RF.loadBitmap("mall/" + name[i]
					+ "_1.png"), RF.loadBitmap("mall/" + name[i]
					+ "_0.png"), "", null, i == 0);
			check.setZ(5 + i);
			check.setX(20 + i * 100);
			check.setY(142);
			check.setOtherCheck(checks);
			check.tag = IVal.DEBUG ? i + 1 : i;
			checks.add(check);
		}

		// A 325x30 blank bitmap that updateMoney redraws with the user's diamond count.
		money = new ISprite(IBitmap.CBitmap(325, 30));
		money.setZ(10);
		money.x = 390;
		money.y = 95;
		updateMoney();

		viewport = new IViewport(36, 196, 468, 724);
		viewport.setZ(3);

		if (IVal.DEBUG) {
			doLogic = new LGshop(viewport);
		}else{
			doLogic = new LCard(viewport);
		}
		doLogic.init();

		mGet = new MGet();
		index = 1;
	}

	/**
	 * Redraws the diamond counter from RV.User.gem; every panel calls it after a purchase so the
	 * header stays current.
	 */
	public void updateMoney() {
		money.clearBitmap();
		money.drawText(RF.getSColor() + "\\s[18]"
				+ RV.User.gem, 5, 0);
		money.updateBitmap();
	}

	@Override
	public void update() {
		// A true result from the touch handler or from an open MGet reward popup consumes the
		// frame, so neither the panel nor the buttons react underneath it.
		if (RF.updateTouch() || mGet.update()) {
			return;
		}
		if (doLogic != null) {
			doLogic.update();
		}
		pay.update();
		if (pay.isClick()) {
			// The scene's sprites are released before IVal.scene is replaced, and the method
			// returns at once so no disposed object is touched later in this frame.
			dispose();
			IVal.scene = new SPay();
			return;
		}
		close.update();
		if (close.isClick()) {
			dispose();
			IVal.scene = new SMain();
			return;
		}
		for (int i = 0; i < checks.size(); i++) {
			ICheck check = checks.get(i);
			// tag holds the panel's position in the full name array (debug leaves out the first).
			// The branches below choose the panel by it: 0 LCard, 1 LGshop, 2 LSshop, 3 LVshop,
			// 4 LDShop.
			int vindex = Integer.parseInt(check.tag.toString());
			check.update();
			// Switching panels disposes the old one, then resets viewport.oy to 0 so the new panel
			// starts scrolled to the top. The return stops the remaining tabs from being updated
			// this frame.
			if (check.mouseOn) {
				if (doLogic != null) {
					doLogic.dispose();
				}
				viewport.oy = 0;
				if (vindex == 0) {
					doLogic = new LCard(viewport);
					doLogic.init();
				} else if (vindex == 1) {
					doLogic = new LGshop(viewport);
					doLogic.init();
				} else if (vindex == 2) {
					doLogic = new LSshop(viewport);
					doLogic.init();
				} else if (vindex == 3) {
					doLogic = new LVshop(viewport);
					doLogic.init();
				} else if (vindex == 4) {
					doLogic = new LDShop(viewport);
					doLogic.init();
				}
				return;
			}
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		close.dispose();
		for (int i = 0; i < checks.size(); i++) {
			checks.get(i).dispose();
		}
		checks.clear();
		doLogic.dispose();
		viewport.dispose();
		money.dispose();
		pay.dispose();
	}

	MGet mGet;

	/**
	 * Lucky-draw panel with three draw buttons. Two of them (normal and diamond) switch between a
	 * free image and a paid image depending on per-user timers; the third is always a paid draw.
	 */
	class LCard extends FBase {
		ISprite back, draw;
		Bitmap[] bt;
		IButton gb1, // 普通抽取
				db1, // 钻石抽取
				db2;
		IViewport viewport;
		public LCard(IViewport viewport) {
			this.viewport = viewport;
		}

		@Override
		void init() {
			back = new ISprite(RF.loadBitmap("mall/luckybag_back.png"),
					viewport);
			back.x = 0;
			back.y = 70;
			back.setZ(0);

			bt = new Bitmap[] { RF.loadBitmap("mall/luckyfree_0.png"),// 普通抽取
					RF.loadBitmap("mall/luckyfree_0.png"),
					RF.loadBitmap("mall/lucky1_0.png"),
					RF.loadBitmap("mall/lucky1_1.png"),
					RF.loadBitmap("mall/lucky2_0.png"),
					RF.loadBitmap("mall/lucky2_1.png"),// 钻石抽取
			};
			// The normal draw is free when RV.time minus 600 has reached moneyCard[1] and
			// moneyCard[0] still has uses left. In that case b is false and the free images
			// bt[0]/bt[1] are used. Otherwise b is true and the paid images bt[2]/bt[3] are used.
			boolean b;
			long time = RV.time - 10 * 60;
			if (time >= RV.User.moneyCard[1]
					&& RV.User.moneyCard[0] > 0) {
				b = false;
			} else {
				b = true;
			}
			gb1 = new IButton(b ? bt[2] : bt[0], b ? bt[3] : bt[1], "",
					viewport, false);
			gb1.setX(0);
			gb1.setY(595);
			gb1.setZ(50);
			// The diamond draw is free once RV.time minus 86400 (24*60*60) is no longer below
			// gemCard. Otherwise the paid images bt[4]/bt[5] are used.
			time = RV.time - 24 * 60 * 60;
			if (time < RV.User.gemCard) {
				b = true;
			} else {
				b = false;
			}
			db1 = new IButton(b ? bt[4] : bt[0], b ? bt[5] : bt[1], "",
					viewport, false);
			db1.setX(160);
			db1.setY(595);
			db1.setZ(50);
			db2 = new IButton(RF.loadBitmap("mall/lucky3_0.png"),
					RF.loadBitmap("mall/lucky3_0.png"), "", viewport,
					false);
			db2.setX(320);
			db2.setY(595);
			db2.setZ(50);

			draw = new ISprite(IBitmap.CBitmap(500, 30),viewport);
			draw.x = 0;
			draw.y = 660;
			draw.setZ(55);
			draw.drawText("");
			draw.updateBitmap();
			// At tutorial step 17, a hint is queued that points just above and left of gb1, in
			// screen coordinates (viewport origin plus button offset).
			if (RF.isTeach(0, 17)) {
				RV.teach
						.addTask("李老师",
								"正好，赶上福袋商店免费抽取的时间，点击按钮看看我们能抽到什么？",
								viewport.x+gb1.getX()-10, viewport.y+gb1.getY()-10, 0.3f, .15f);
			}
		}

		/**
		 * Writes the countdown line under the buttons. For the normal draw: if no free uses
		 * remain, a "used up" notice; if the timer has elapsed, nothing; otherwise the remaining
		 * time. Example: RV.time 1000 and moneyCard[1] 700 give time 400, so t is 300 and is
		 * formatted by makerTimeAll. The diamond-draw countdown is drawn at x 175 whenever time is
		 * still at or below gemCard.
		 */
		public void updateDraw() {
			draw.clearBitmap();
			long time = RV.time - 10 * 60;
			if (RV.User.moneyCard[0] <= 0) {
				draw.drawText("\\s[14]今日免费次数已用完", 10, 0);
			} else if (time >= RV.User.moneyCard[1]) {
			} else {
				long t = RV.User.moneyCard[1] - time;
				String ts = RF.makerTimeAll((int) t) + " 后免费";
				draw.drawText("\\s[16]" + ts, 10, 0);
			}
			time = RV.time - 24 * 60 * 60;
			if (time <= RV.User.gemCard) {
				long t = RV.User.gemCard - time;
				String ts = RF.makerTimeAll((int) t) + " 后免费";
				draw.drawText("\\s[16]" + ts, 175, 0);
			}
			draw.updateBitmap();
		}

		@Override
		void dispose() {
			back.dispose();
			gb1.dispose();
			db1.dispose();
			db2.dispose();
			draw.dispose();
		}

		@Override
		void update() {
			// 小教程
			if (RF.isTeach(0, 19)) {
				RV.save.teachIndex[0] = 20;
				RV.teach.addTask("李老师", "这个包真不错~等会儿我们可以穿戴在身上了~");				
				RV.teach.addTask("李老师", "不过这个还不够好，再试试用钻石抽取吧，点击按钮试试？",
						viewport.x+db1.getX()-10, viewport.y+db1.getY()-10, 0.3f, .15f);
			}
			if (RF.isTeach(0, 22)) {
				RV.save.teachIndex[0] = 23;
				RV.teach.addTask("李老师", "这件比刚才那件厉害多了！赶快回去换上吧！点击按钮回到大地图~",close);
			}
			// Frame counter for the countdown. It starts at 0, so the first frame sets it to 60
			// and redraws. It then counts 59 down to 0 and wraps to 60 again, so updateDraw runs
			// once every 61 frames.
			if (time <= 0) {
				time = 60;
			} else {
				time--;
			}
			if (time == 60) {
				updateDraw();
			}
			gb1.update();
			if (gb1.isClick()) {
				// A free normal draw is type 5. Otherwise the draw costs gold and needs at least
				// 10000 RV.User.money, else it is type 1. The check uses a strict greater-than,
				// unlike the >= in init.
				long time = RV.time - 10 * 60;
				if (time > RV.User.moneyCard[1]
						&& RV.User.moneyCard[0] > 0) {
					type = 5;
				} else {
					if (RV.User.money < 10000) {
						MainActivity.ShowToast("金币不足");
						return;
					}
					type = 1;
				}
				RV.rTask.SetMainEvent(drawCard);
			}
			db1.update();
			if (db1.isClick()) {
				// A free diamond draw is type 6. Otherwise the draw needs at least 228 gems and is
				// type 3.
				long time = RV.time - 24 * 60 * 60;
				if (time > RV.User.gemCard) {
					type = 6;
				} else {
					if (RV.User.gem < 228) {
						MainActivity.ShowToast("钻石不足");
						return;
					}
					type = 3;
				}
				RV.rTask.SetMainEvent(drawCard);
			}
			db2.update();
			if (db2.isClick()) {
				// The third button always costs diamonds, with a 1824-gem minimum, and is type 4.
				if (RV.User.gem < 1824) {
					MainActivity.ShowToast("钻石不足");
					return;
				}
				type = 4;
				RV.rTask.SetMainEvent(drawCard);
			}
		}

		/**
		 * time is the redraw counter used by update; type is the draw kind read by drawCard when
		 * it runs.
		 */
		int time = 0;
		int type = 0;
		/**
		 * Shared event for every draw button. SEvent asks LShop.drawCard for a result using the
		 * current type, and EEvent shows it in the MGet popup only when that result is non-null.
		 */
		RT.Event drawCard = new RT.Event() {
			DGet get;

			@Override
			public boolean SEvent() {
				get = LShop.drawCard(type);
				return false;
			}

			@Override
			public boolean EEvent() {
				if (get != null) {
					mGet.init(get, "");
					// Tutorial steps 18 and 21 wait for a successful draw, and this line advances
					// them by one.
					if (RF.isTeach(0, 18) || RF.isTeach(0, 21))
						RV.save.teachIndex[0]++;
					// After a free draw, that button switches to its paid images so the user sees
					// the free use is gone.
					if (type == 5) {
						gb1.setBitmap(bt[2], bt[3], false);
					} else if (type == 6) {
						db1.setBitmap(bt[4], bt[5], false);
					}
					updateMoney();
					updateDraw();
				}
				return false;
			}
		};
	}

	/**
	 * Dress shop. A horizontal strip of category tabs sits over a three-column grid of dress cards
	 * and a detail area with a preview and a buy button. The detail area shows nowItem, the card
	 * last selected.
	 */
	class LDShop extends FBase {
		ISprite back;
		MDressShow mDressShow;
		ISprite mainBack;
		IButton show, buy;
		ISprite selectBack;
		List<ISprite> items;
		List<ICheck> checks;
		List<DDShop.dressItem> nowlist;
		IViewport viewport, checkV;

		public LDShop(IViewport viewport) {
			this.viewport = viewport;
			// The tab strip is its own 100-pixel-high viewport at the content viewport's origin.
			// It scrolls horizontally and moves itself, so a long list of categories can be
			// dragged.
			checkV = new IViewport(viewport.x, viewport.y, viewport.width, 100);
			checkV.dir = IViewport.Dir.Horizontal;
			checkV.isAutoMove = true;
			checkV.setZ(2);
		}

		@Override
		void init() {
			checks = new ArrayList<ICheck>();
			items = new ArrayList<ISprite>();
			int index = 0;
			// One tab per key of RV.dShops.map, each tagged with its key, placed 100 pixels apart.
			// The map must have at least one key, and its first list at least one item, because
			// init reads checks.get(0) and items.get(0).
			for (String key : RV.dShops.map.keySet()) {
				ICheck c = new ICheck(
						RF.loadBitmap("mall/dress_title_0.png"),
						RF.loadBitmap("mall/dress_title_1.png"), key,
						checkV, index == 0);
				c.setX(index * 100 + 0);
				c.setY(10);
				c.setZ(10);
				c.setOtherCheck(checks);
				c.tag = key;
				checks.add(c);
				index++;
			}
			back = new ISprite(RF.loadBitmap("mall/dress_back.png"),
					viewport);
			back.setZ(15);
			back.x = 0;
			back.y = 54;

			mainBack = new ISprite(IBitmap.CBitmap(viewport.width, 300),
					viewport);
			mainBack.setZ(30);
			mainBack.x = 0;
			mainBack.y = back.y + back.height + 30;
			buy = new IButton(
					RF.loadBitmap("mall/dress_pay_0.png"),
					RF.loadBitmap("mall/dress_pay_1.png"),
					" ", viewport, false);
			buy.setZ(31);
			buy.setX(viewport.width - buy.width() - 10);
			buy.setY(back.y + back.height + 150);
			buy.setEnable(true);
			buy.setEnableBitmap(IBitmap.toGrayscale(
					RF.loadBitmap("mall/dress_pay_0.png"), true));
			show = new IButton(RF.loadBitmap("mall/dress_look_0.png"),
					RF.loadBitmap("mall/dress_look_1.png"), "", viewport,
					false);
			show.setZ(31);
			show.setX(buy.getX() - show.width() - 10);
			show.setY(back.y + back.height + 150);
			// The grid must exist before updateSelect(0) runs, and selectBack must be created
			// first, since updateSelect moves it onto item 0.
			updateItem((String) checks.get(0).tag);
			selectBack = new ISprite(RF.loadBitmap("mall/dress_item_select.png"),viewport);
			selectBack.setZ(21);
			updateSelect(0);
			mDressShow = new MDressShow();
		}

		DDShop.dressItem nowItem;

		/**
		 * Moves the highlight frame onto grid card index, takes the dress from that card's tag as
		 * nowItem, and redraws the detail area.
		 */
		public void updateSelect(int index) {
			selectBack.x = items.get(index).x;
			selectBack.y = items.get(index).y;
			nowItem = (DDShop.dressItem) items.get(index).tag;
			updateMain();
		}

		/**
		 * Draws the selected dress preview into a 140x160 box, then its name and description to
		 * the right. It then sets the buy button by checking whether RV.User.showDres already
		 * holds an item with the same id.
		 */
		public void updateMain() {
			if (nowItem != null) {
				mainBack.clearBitmap();
				Bitmap bmp = nowItem.fDr().getBitmap(true);
				// Tall images are scaled to fit: by width to 140 when the image is at least as
				// wide as it is tall, else by height to 160. Example: a 200x300 image gives zoom
				// 160/300, so it is drawn 106x160 at x 17, y 0.
				if (bmp.getHeight()>180) {
					float zoom=0;
					if(bmp.getWidth()>=bmp.getHeight()){
						zoom=140.0f/(bmp.getWidth()*1.0f);
					}else{
						zoom=160.0f/(bmp.getHeight()*1.0f);
					}
					int nw = (int) (bmp.getWidth()*zoom),nh=(int) (bmp.getHeight()*zoom);
					int tempx=(140-nw)/2,tempy=(160-nh)/2;
					Rect r=new Rect(tempx,tempy,tempx+nw,tempy+nh);
					mainBack.drawBitmapRect(bmp,r, true);
				} else {
					int tempx = (140-bmp.getWidth())/2;
					int tempy = (160-bmp.getHeight())/2;
					mainBack.drawBitmap(bmp, tempx, tempy, true);
				}
				mainBack.drawText("\\s[22]\\c[255,255,255]"+nowItem.fDr().name,180, 10);
				mainBack.drawText("\\s[18]\\c[255,255,255]"+nowItem.fDr().msg,180, 40,true,480);		
				boolean have=false;
				for(int i=0;i<RV.User.showDres.size();i++){
					DItem item=RV.User.showDres.get(i);
					if(item.id==nowItem.itemID){
						have=true;
						break;
					}
				}
				buy.setEnable(!have);
				buy.getText().clearBitmap();
				if(have){
					int w=IFont.GetWidth("时装已购买",18);
					buy.getText().drawText("\\s[18]\\c[255,255,255]时装已购买",(buy.width()-w)/2, 20,1,IColor.Black());
				}else{
					// The extra 24 pixels leave room for the diamond icon drawn after the price,
					// so text and icon are centred together on the button.
					int w=IFont.GetWidth("购买"+nowItem.money+" ",18)+24;
					buy.getText().drawText("\\s[18]\\c[255,255,255]购买"+nowItem.money+" \\b[res/mission/diamond.png]",(buy.width()-w)/2, 20,1,IColor.Black());
				}
				buy.getText().updateBitmap();
				String[] strs=new String[]{"体能","颜值","才艺","造型","名气","活跃"};
				// addType counts from 1, so the values 1 to 6 choose the six stat labels in order.
				String str=strs[nowItem.fDr().addType-1]+" + "+nowItem.fDr().addP+"%";
				int w=IFont.GetWidth(str,18);
				mainBack.drawText("\\s[18]\\c[255,255,255]"+str,(140-w)/2, 160,2,IColor.Black());
				mainBack.updateBitmap();
			}
		}

		/**
		 * Rebuilds the grid for one category: it disposes the old card sprites, then makes a
		 * 144x204 card per dress in RV.dShops.map.get(key). nowlist keeps that list for the
		 * preview button.
		 */
		public void updateItem(String key) {
			if (items.size() > 0) {
				for (ISprite item : items) {
					item.dispose();
				}
				items.clear();
			}
			List<DDShop.dressItem> list = RV.dShops.map.get(key);
			nowlist=list;
			ISprite sp;
			for (int i = 0; i < list.size(); i++) {
				sp = new ISprite(IBitmap.CBitmap(144, 204), viewport);
				sp.drawBitmap(
						RF.loadBitmap("mall/dress_item_back.png"), 0, 0,
						true);
				Bitmap bmp = list.get(i).fDr().getBitmap(true);
				// Images larger than the card in either direction are scaled with the same 140/160
				// rule as the detail preview and centred on the card; smaller ones are centred
				// unscaled.
				if (bmp.getWidth()>sp.width || bmp.getHeight()>sp.height) {
					float zoom=0;
					if(bmp.getWidth()>=bmp.getHeight()){
						zoom=140.0f/(bmp.getWidth()*1.0f);
					}else{
						zoom=160.0f/(bmp.getHeight()*1.0f);
					}
					int nw = (int) (bmp.getWidth()*zoom),nh=(int) (bmp.getHeight()*zoom);
					int tempx=(sp.width-nw)/2,tempy=(sp.height-nh)/2;
					Rect r=new Rect(tempx,tempy,tempx+nw,tempy+nh);
					sp.drawBitmapRect(bmp,r, true);
				} else {
					int tempx = (sp.width-bmp.getWidth())/2;
					int tempy = (sp.height-bmp.getHeight())/2;
					sp.drawBitmap(bmp, tempx, tempy, true);
				}
				int w=IFont.GetWidth(list.get(i).fDr().name,18);
				sp.drawText("\\s[18]\\c[255,255,255]"+list.get(i).fDr().name, (sp.width-w)/2, 170,2,IColor.Black());
				sp.updateBitmap();
				// Three columns 150 pixels apart and rows 210 pixels apart. Example: card 4 is at
				// column 1, row 1, so x is back.x plus 165 and y is back.y plus 228.
				sp.x = back.x + 15 + i % 3 * 150;
				sp.y = back.y + 18 + (i / 3) * 210;
				sp.setZ(20);
				sp.tag = list.get(i);
				items.add(sp);
			}
		}

		@Override
		void update() {
			// While the dress preview is open, or the tab strip is being dragged, nothing else
			// reacts.
			if (mDressShow.update() || checkV.updateMove())
				return;
			for (ICheck c : checks) {
				c.update();
				if (c.mouseOn) {
					updateItem((String) c.tag);
					updateSelect(0);
				}
			}
			for (int i = 0; i < items.size(); i++) {
				ISprite item = items.get(i);
				// OnTouchUp is cleared once one card takes the tap, so no later card in the loop
				// also reacts to the same release.
				if (item.isSelected() && IInput.OnTouchUp) {
					IInput.OnTouchUp = false;
					updateSelect(i);
				}
			}
			show.update();
			if(show.isClick()){
				// Fills one of six slots per entry of the current category, in list order. Unused
				// slots stay 0 before the list is passed to the preview.
				int[] dress=new int[6];
				if(nowlist!=null){
					for(int i=0;i<nowlist.size();i++){
						dress[i]=nowlist.get(i).itemID;
					}
					mDressShow.init(dress);
				}
			}else{
				// The buy button is only updated on frames where the preview button was not
				// clicked.
				buy.update();
				if(buy.isClick()){
					RV.rTask.SetMainEvent(buyGo);
				}
			}
		}

		/**
		 * Buys nowItem through LShop.buyDress. On success it refreshes the diamonds and redraws
		 * the detail area, and that redraw rechecks ownership and shows the purchased label.
		 */
		RT.Event buyGo = new RT.Event() {
			boolean e = false;
			@Override
			public boolean SEvent() {
				e=LShop.buyDress(nowItem.id);
				return false;
			}
			@Override
			public boolean EEvent() {
				if(e){
					updateMoney();
					updateMain();
					MainActivity.ShowToast("已成功购买"+nowItem.fDr().name);
				}
				return false;
			}
		};
		@Override
		void dispose() {
			checkV.dispose();
			for (ICheck check : checks) {
				check.dispose();
			}
			checks.clear();
			if (items.size() > 0) {
				for (ISprite item : items) {
					item.dispose();
				}
				items.clear();
			}
			back.dispose();
			selectBack.dispose();
			mainBack.dispose();
			buy.dispose();
			show.dispose();
		}

	}

	/**
	 * General shop. Rows for RV.pShops come first, then rows for RV.gShops, all in one vertical
	 * list with 102 pixels per row. Gift packs are bought at once; goods open a quantity dialog
	 * before buying.
	 */
	class LGshop extends FBase {
		int endPos;
		ISprite[] list;
		IButton[] buttons;
		IViewport viewport;
		Bitmap[] back;
		Bitmap[] bt;
		DGShop shop;
		int index;

		public LGshop(IViewport viewport) {
			this.viewport = viewport;
		}

		@Override
		void init() {
			list = new ISprite[RV.pShops.size() + RV.gShops.size()];
			buttons = new IButton[RV.pShops.size()
					+ RV.gShops.size()];
			back = new Bitmap[] { RF.loadBitmap("mall/mall_bar.png"),
					RF.loadBitmap("mall/limit.png") };
			bt = new Bitmap[] { RF.loadBitmap("mall/buy_0.png"),
					RF.loadBitmap("mall/buy_1.png"),
					RF.loadBitmap("mall/alreadybuy_0.png"), };
			for (int i = 0; i < list.length; i++) {
				ISprite sp = new ISprite(IBitmap.CBitmap(back[0].getWidth(),
						back[0].getHeight()), viewport);
				IButton bu = new IButton(bt[0], bt[1], "", viewport, false);
				// Indices from pShops.size() onward belong to gShops, offset by that size.
				// Example: with 3 gift packs, row 5 shows gShops.get(2).
				if (i > RV.pShops.size() - 1) {
					DGShop gShop = RV.gShops.get(i
							- RV.pShops.size());
					updateItem(sp, gShop);
					bu.setY(i * 102 + 15);
					bu.tag = gShop;
				} else {
					// A gift pack counts as bought today when RV.User.goodItems holds a value of
					// at least 1 under "p" plus its row index. Its button then shows the
					// already-bought image for both states.
					if (RV.User.goodItems.get("p" + i) != null
							&& RV.User.goodItems.get("p" + i) >= 1) {
						bu.setBitmap(bt[2], bt[2], false);
					}
					sp.drawBitmap(back[0], 0, 0, false);
					DPShop pShop = RV.pShops.get(i);
					updateItem(sp, pShop);
					bu.setY(i * 102 + 13);
					bu.tag = pShop;
				}
				sp.x = 0;
				sp.y = i * 102 + 5;
				sp.setZ(i);
				list[i] = sp;
				bu.setX(360);
				bu.setZ(i + 2);
				buttons[i] = bu;
			}
			// Largest scroll offset the bar helpers may reach. Example: 10 rows give 1020 minus
			// the viewport's 724 height, so 296.
			endPos = list.length * 102 - viewport.height;
			mItmeNum = new MItmeNum();
		}

		/**
		 * Draws a gift-pack row. The entry is drawn as item type 0 and its config is read as a
		 * DItemCof. The original price is shown with a red line drawn across it, the current price
		 * sits below, and the limit overlay back[1] is drawn last so it lies on top.
		 */
		void updateItem(ISprite sp, DPShop pShop) {
			DItemCof cof = (DItemCof) LItem.drawFor(sp, pShop.eid, 0, 10, 11, 0);
			sp.drawText(RF.getSColor() + "\\s[20]"
					+ RF.getLC(cof.lv) + cof.name, 95, 12);
			String msg = new String(cof.msg);
			sp.drawText(RF.getSColor() + "\\s[14]" + msg, 95, 42, true,
					315);
			Paint p = new Paint();
			p.setTextSize(14);
			sp.drawText(RF.getSColor() + "\\s[13]原价:" + pShop.yprice
					+ "钻石", 370, 52);
			sp.drawBitmap(RF.loadBitmap("mall/redline.png"), 360, 59,
					true);
			sp.drawText(RF.getSColor() + "\\s[13]现价:" + pShop.price
					+ "钻石", 370, 70);
			sp.drawBitmap(back[1], 0, 0, false);
			sp.updateBitmap();
		}

		/**
		 * Draws a goods row. etype 0, 1 and 2 read the config as an item, an equipment or a gem.
		 * For any other etype, name and msg stay null. The price text is measured with a size-14
		 * Paint so it can be centred in the 100-pixel column starting at x 360.
		 */
		void updateItem(ISprite sp, DGShop gShop) {
			sp.clearBitmap();
			sp.drawBitmap(back[0], 0, 0, false);
			Object cof = LItem.drawFor(sp, gShop.eid, gShop.etype, 10,
					11, 0);
			String name = null, msg = null;
			if (gShop.etype == 0) {
				DItemCof ic = (DItemCof) cof;
				name = RF.getLC(ic.lv) + ic.name;
				msg = new String(ic.msg);
			} else if (gShop.etype == 1) {
				DEquipCof ic = (DEquipCof) cof;
				name = RF.getLC(ic.lv) + ic.name;
				msg = new String(ic.msg);
			} else if (gShop.etype == 2) {
				DGemCof gc = (DGemCof) cof;
				name = RF.getLC(gc.lv) + gc.name;
				msg = new String(gc.msg);
			}
			Paint p = new Paint();
			p.setTextSize(20);
			sp.drawText(RF.getSColor() + "\\s[20]" + name, 95, 12);
			sp.drawText(RF.getSColor() + "\\s[15]" + msg, 95, 42, true,
					315);
			p.setTextSize(14);
			// 钻石提示
			String str = "售价:" + gShop.price + "钻石";
			int w = IFont.GetWidth(str, p);
			sp.drawText(RF.getSColor() + "\\s[14]" + str, (100 - w) / 2
					+ 360, 62);
			sp.updateBitmap();
		}

		int buyId;

		@Override
		void update() {
			// The quantity dialog takes every frame while it is open. A positive num afterwards
			// means the user confirmed, so num is copied out and reset before the buy runs, which
			// stops a second purchase on the next frame.
			if (mItmeNum.update())
				return;
			if (mItmeNum.num > 0) {
				num = mItmeNum.num;
				mItmeNum.num = 0;
				RV.rTask.SetMainEvent(buyS);
				return;
			}
			if (RF.move_bar(viewport, endPos)
					|| RF.auto_bar(viewport, endPos)) {
				return;
			}
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].update();
				if (buttons[i].isClick()) {
					// Gift packs are bought once through buyP; a pack already bought today only
					// shows a toast. Goods open MItmeNum with the entry's type, id and unit price,
					// and buyS runs later when the quantity comes back.
					if (buttons[i].tag instanceof DPShop) {
						if (RV.User.goodItems.get("p" + i) != null
								&& RV.User.goodItems.get("p" + i) >= 1) {
							MainActivity.ShowToast("礼包今日已购买");
							return;
						}
						DPShop pShop = (DPShop) buttons[i].tag;
						buyId = pShop.id;
						RV.rTask.SetMainEvent(buyP);
					} else {
						DGShop gShop = (DGShop) buttons[i].tag;
						DItem di = new DItem();
						di.type = gShop.etype;
						di.id = gShop.eid;
						buyId = gShop.id;
						mItmeNum.init(di, 100, 1, gShop.price);
					}
					// index records the clicked row so buyP can later swap that row's button
					// image.
					this.index = i;
					break;
				}
			}
		}

		int num;
		MItmeNum mItmeNum;

		/**
		 * Buys one gift pack by passing 2 as the first argument to LShop.buyGoods; on success the
		 * row's button turns to the already-bought image.
		 */
		RT.Event buyP = new RT.Event() {
			boolean e;

			@Override
			public boolean SEvent() {
				e = LShop.buyGoods(2, buyId, 1);
				return false;
			}

			@Override
			public boolean EEvent() {
				if (e) {
					MainActivity.ShowToast("购买成功");
					buttons[index].setBitmap(bt[2], bt[2], false);
					updateMoney();
				}
				return false;
			}
		};
		/**
		 * Buys the chosen quantity of goods by passing 1 as the first argument to LShop.buyGoods.
		 */
		RT.Event buyS = new RT.Event() {
			boolean e;

			@Override
			public boolean SEvent() {
				e = LShop.buyGoods(1, buyId, num);
				return false;
			}

			@Override
			public boolean EEvent() {
				if (e) {
					MainActivity.ShowToast("购买成功");
					updateMoney();
				}
				return false;
			}
		};

		@Override
		void dispose() {
			bt[0].recycle();
			bt[1].recycle();
			bt[2].recycle();
			for (int i = 0; i < list.length; i++) {
				list[i].dispose();
				buttons[i].dispose();
			}
			back[0].recycle();
			back[1].recycle();
			back = null;
			buttons = null;
			list = null;
			bt = null;
		}

	}

	/**
	 * VIP-level shop built from RV.vShops with the same 102-pixel row layout as the goods rows.
	 * Buying needs vipLevel 8 or higher.
	 */
	class LSshop extends FBase {
		int endPos;
		ISprite[] list;
		IButton[] buttons;
		IViewport viewport;
		Bitmap[] back;
		Bitmap[] bt;
		DGShop shop;
		int index;

		public LSshop(IViewport viewport) {
			this.viewport = viewport;
		}

		@Override
		void init() {
			list = new ISprite[RV.vShops.size()];
			buttons = new IButton[RV.vShops.size()];
			back = new Bitmap[] { RF.loadBitmap("mall/mall_bar.png"),
					RF.loadBitmap("mall/limit.png") };
			bt = new Bitmap[] { RF.loadBitmap("mall/buy_0.png"),
					RF.loadBitmap("mall/buy_1.png") };
			for (int i = 0; i < list.length; i++) {
				ISprite sp = new ISprite(IBitmap.CBitmap(back[0].getWidth(),
						back[0].getHeight()), viewport);
				IButton bu = new IButton(bt[0], bt[1], "", viewport, false);
				DGShop gShop = RV.vShops.get(i);
				updateItem(sp, gShop);
				bu.setY(i * 102 + 10);
				bu.tag = gShop;
				sp.x = 0;
				sp.y = i * 102 + 5;
				sp.setZ(i);
				list[i] = sp;
				bu.setX(360);
				bu.setZ(i + 2);
				buttons[i] = bu;
			}
			endPos = list.length * 102 - viewport.height;
			mItmeNum = new MItmeNum();
		}

		void updateItem(ISprite sp, DGShop gShop) {
			sp.clearBitmap();
			sp.drawBitmap(back[0], 0, 0, false);
			Object cof = LItem.drawFor(sp, gShop.eid, gShop.etype, 10,
					11, 0);
			String name = null, msg = null;
			if (gShop.etype == 0) {
				DItemCof ic = (DItemCof) cof;
				name = RF.getLC(ic.lv) + ic.name;
				msg = new String(ic.msg);
			} else if (gShop.etype == 1) {
				DEquipCof ic = (DEquipCof) cof;
				name = RF.getLC(ic.lv) + ic.name;
				msg = new String(ic.msg);
			} else if (gShop.etype == 2) {
				DGemCof gc = (DGemCof) cof;
				name = RF.getLC(gc.lv) + gc.name;
				msg = new String(gc.msg);
			}
			Paint p = new Paint();
			p.setTextSize(20);
			sp.drawText(RF.getSColor() + "\\s[20]" + name, 95, 12);
			sp.drawText(RF.getSColor() + "\\s[15]" + msg, 95, 42, true,
					315);
			p.setTextSize(14);
			// 钻石提示
			String str = "售价:" + gShop.price + "钻石";
			int w = IFont.GetWidth(str, p);
			sp.drawText(RF.getSColor() + "\\s[14]" + str,
					(100 - w) / 2 + 360, 65);
			str = "贵宾8可购买";
			w = IFont.GetWidth(str, p);
			// The "VIP 8" requirement text uses the normal colour once vipLevel reaches 8; below
			// that it is drawn in red.
			String s = (RV.User.vipLevel >= 8) ? RF.getSColor() : "\\c[255,0,0]";
			sp.drawText(s + "\\s[14]" + str,
					(100 - w) / 2 + 360, 50);
			sp.updateBitmap();
		}

		@Override
		void update() {
			if (mItmeNum.update())
				return;
			if (mItmeNum.num > 0) {
				num = mItmeNum.num;
				mItmeNum.num = 0;
				RV.rTask.SetMainEvent(buy);
				return;
			}
			if (RF.move_bar(viewport, endPos)
					|| RF.auto_bar(viewport, endPos)) {
				return;
			}
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].update();
				if (buttons[i].isClick()) {
					// Below VIP 8 a click only shows a toast; the quantity dialog opens only at
					// level 8 or above.
					if (RV.User.vipLevel < 8) {
						MainActivity.ShowToast("贵宾等级达到8，即可开启贵宾商城");
						return;
					}
					DGShop gShop = (DGShop) buttons[i].tag;
					DItem di = new DItem();
					di.type = gShop.etype;
					di.id = gShop.eid;
					buyId = gShop.id;
					mItmeNum.init(di, 100, 1, gShop.price);
					break;
				}
			}
		}

		int buyId, num;
		MItmeNum mItmeNum;

		/**
		 * Buys the chosen quantity by passing 4 as the first argument to LShop.buyGoods.
		 */
		RT.Event buy = new RT.Event() {
			boolean e;

			@Override
			public boolean SEvent() {
				e = LShop.buyGoods(4, buyId, num);
				return false;
			}

			@Override
			public boolean EEvent() {
				if (e) {
					MainActivity.ShowToast("购买成功");
					updateMoney();
				}
				return false;
			}
		};

		@Override
		void dispose() {
			bt[0].recycle();
			bt[1].recycle();
			for (int i = 0; i < list.length; i++) {
				list[i].dispose();
				buttons[i].dispose();
			}
			back[0].recycle();
			back[1].recycle();
			back = null;
			buttons = null;
			list = null;
			bt = null;
		}
	}

	/**
	 * VIP gift-pack panel. Each RV.vips entry is a 122-pixel row showing its rewards and a price
	 * derived from its level. The row's button reflects whether RV.User.vipShop marks that index
	 * as bought.
	 */
	class LVshop extends FBase {
		int endPos;
		ISprite[] list;
		IButton[] buttons;
		IViewport viewport;
		Bitmap back;
		Bitmap[] bt;
		ISprite draw;

		public LVshop(IViewport viewport) {
			this.viewport = viewport;
		}

		@Override
		void init() {
			list = new ISprite[RV.vips.size()];
			draw = new ISprite(IBitmap.CBitmap(viewport.width, 30), viewport);
			draw.setZ(1);
			Paint p = new Paint();
			p.setTextSize(18);
			String s = "贵宾礼包中所有装备均附赠图纸";
			int w = IFont.GetWidth(s, p);
			draw.drawText("\\s[18]" + s, (draw.width - w) / 2, 0);
			draw.updateBitmap();
			// 初始化列表
			buttons = new IButton[RV.vips.size()];
			back = RF.loadBitmap("mall/mall_bar2.png");
			bt = new Bitmap[] { RF.loadBitmap("mall/buy_0.png"),
					RF.loadBitmap("mall/buy_1.png"),
					RF.loadBitmap("mall/alreadybuy_0.png"), };
			for (int i = 0; i < list.length; i++) {
				DGet get = RV.vips.get(i).shop;
				ISprite sp = new ISprite(IBitmap.CBitmap(470, 112), viewport);
				updateItem(sp, get, RV.vips.get(i).level);
				sp.updateBitmap();
				sp.x = 0;
				sp.y = i * 122 + 25;
				sp.setZ(i + 2);
				list[i] = sp;
				// vipShop[i] equal to 1 marks pack i as bought, so both button states use the
				// already-bought image.
				IButton bu = new IButton(
						(RV.User.vipShop[i] == 1) ? bt[2] : bt[0],
						(RV.User.vipShop[i] == 1) ? bt[2] : bt[1], "",
						viewport, false);
				bu.setX(360);
				bu.setY(i * 122 + 70);
				bu.setZ(i + 3);
				bu.tag = RV.vips.get(i);
				buttons[i] = bu;
			}
			endPos = list.length * 122 - viewport.height;
		}

		/**
		 * Draws a pack row: the VIP badge for lv, then each reward icon 85 pixels apart. Items of
		 * type 0 whose config code is 900 are skipped without advancing index, so the remaining
		 * icons stay packed.
		 */
		void updateItem(ISprite sp, DGet get, int lv) {
			sp.clearBitmap();
			sp.drawBitmap(back, 0, 0, false);
			sp.drawBitmap(RF.loadBitmap("vip/vip" + lv + ".png"), 385,
					12, true);
			int index = 0;
			DItemCof dic;
			DGet.item it;
			for (int i = 0; i < get.list.size(); i++) {
				it=get.list.get(i);
				if (it.type == 0) {
					dic=LItem.findItemCof(it.id);
					if(dic.code==900)continue;
				}
				LItem.drawFor(sp, it.id, it.type, index * 85 + 10, 20,
						it.num);
				index++;
			}
			Paint p = new Paint();
			p.setTextSize(14);
			// The price grows with level: 80 plus 70 per level, so a level 3 pack costs 290
			// diamonds. update computes the same formula when deciding whether the user can buy.
			int price = 80 + lv * 70;
			// 钻石提示
			String str = "售价:" + price + "钻石";
			int w = IFont.GetWidth(str, p);
			sp.drawText(RF.getSColor() + "\\s[14]" + str,
					(100 - w) / 2 + 360, 90);
			sp.updateBitmap();
		}

		@Override
		void update() {
			if (RF.move_bar(viewport, endPos)
					|| RF.auto_bar(viewport, endPos)) {
				return;
			}
			for (int i = 0; i < buttons.length; i++) {
				buttons[i].update();
				if (buttons[i].isClick()) {
					DVip vip = (DVip) buttons[i].tag;
					id = vip.id;
					int price = 80 + vip.level * 70;
					// The diamond balance is checked before the VIP level. index is recorded even
					// when a toast stops the purchase, so buy always swaps the button of the last
					// row clicked.
					if ((RV.User.gem < price)) {
						MainActivity.ShowToast("钻石不足");
					} else if (RV.User.vipLevel < vip.level) {
						MainActivity.ShowToast("充值至" + vip.level + "即可购买");
					} else {
						RV.rTask.SetMainEvent(buy);
					}
					index = i;
				}
			}
		}

		int id;
		int index;

		/**
		 * Buys one pack by passing 3 and the pack's id to LShop.buyGoods; on success that row's
		 * button switches to the already-bought image.
		 */
		RT.Event buy = new RT.Event() {
			boolean e;

			@Override
			public boolean SEvent() {
				e = LShop.buyGoods(3, id, 1);
				return false;
			}

			@Override
			public boolean EEvent() {
				if (e) {
					MainActivity.ShowToast("购买成功");
					updateMoney();
					buttons[index].setBitmap(bt[2], bt[2], false);
				}
				return false;
			}
		};

		@Override
		void dispose() {
			for (int i = 0; i < list.length; i++) {
				list[i].dispose();
				buttons[i].dispose();
			}
			bt[0].recycle();
			bt[1].recycle();
			bt[2].recycle();
			bt = null;
			back.recycle();
			back = null;
			buttons = null;
			list = null;
			draw.dispose();
		}
	}

	/**
	 * Contract for every panel: init builds its sprites inside the shared viewport, update runs
	 * once per frame from the scene, and dispose is called before the panel is replaced or the
	 * scene closes.
	 */
	abstract class FBase {
		abstract void init();

		abstract void dispose();

		abstract void update();
	}

	/* 类变量 */
	ISprite back;
	IButton close, pay;
	List<ICheck> checks;
	ISprite money;
	IViewport viewport;
	/**
	 * The active panel; it is created in Init and replaced on every tab change.
	 */
	FBase doLogic;
	int index;

}
