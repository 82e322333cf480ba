/*
 * Shows the career-selection screen: a return button plus four career buttons, with a side sprite
 * listing the level each career needs. Pressing a button stores its index in choice and queues
 * event through RV.rTask. The event's SEvent records the unlock state and calls
 * LUser.MissionChoice. Its EEvent then either redraws after a fresh unlock or moves on to
 * SMisSelect.
 */
package game.scene;

import android.graphics.Bitmap;
import android.graphics.Paint;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IBitmap;
import meltera.rt.IButton;
import meltera.rt.IFont;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import weldavan.game.scene.SBase;

import game.data.DChoice;
import game.logic.LUser;
import game.root.RF;
import game.root.RT;
import game.root.RV;

public class SChoice extends SBase {
	public ISprite back;
	public ISprite draw;
	public IButton[] chaps;
	public IButton close;
	public Bitmap[] job;
	public int choice;

	/**
	 * wasLocked is captured before MissionChoice runs, so EEvent can tell a new unlock (0 before,
	 * 1 after) from picking a career that was already open.
	 */
	RT.Event event = new RT.Event() {
		boolean wasLocked;
		boolean missionOk;

		@Override
		public boolean SEvent() {
			wasLocked=RV.User.choiceData[SChoice.this.choice]==0;
			missionOk=LUser.MissionChoice(SChoice.this.choice);
			return false;
		}

		@Override
		public boolean EEvent() {
			if(missionOk){
				if(wasLocked&&RV.User.choiceData[SChoice.this.choice]==1){
					// Indexed by choice, where 0 is the return button and has no label.
					String[] str={"","演员故事线","设计师故事线","时尚编辑故事线","经纪人故事线"};
					String bs=str[SChoice.this.choice];
					MainActivity.ShowToast(bs+"已开启");
					updaetDraw();
					return false;
				}
				else{
					dispose();
					IVal.scene = new SMisSelect();
				}
			}
			return false;
		}
	};

	@Override
	public void Init() {
		back = new ISprite(RF.loadBitmap("mission/job_bg.jpg"));
		back.setZ(1);

		close = new IButton(RF.loadBitmap("mission/mission_back_0.png"),
				RF.loadBitmap("mission/mission_back_1.png"), "", null,
				false);
		close.setZ(3);
		close.setX(5);
		close.setY(20);

		// The text strip is 660 tall and is placed at y 275, so text drawn at i*203 sits 75 pixels
		// below the top of career button i+1, whose rows start at y 200 with 203 spacing.
		draw = new ISprite(IBitmap.CBitmap(176, 660));

		draw.setZ(10);
		draw.setXY(321, 275);

		chaps = new IButton[5]; 
		chaps[0] = new IButton(
				RF.loadBitmap("mission/return_0.png"),
				RF.loadBitmap("mission/return_1.png"));
		chaps[0].setZ(5);
		chaps[0].setX(430);
		chaps[0].setY(80);

		job = new Bitmap[] { RF.loadBitmap("mission/job_change_0.png"),
				RF.loadBitmap("mission/job_change_0.png") };

		for (int i = 1; i < chaps.length; i++) {
			chaps[i] = new IButton(job[0], job[1], " ",null,false);
			chaps[i].setY((i - 1) * 203 + 200);
			chaps[i].setX(310);
			chaps[i].setZ(i + 5);
		}
		
		updaetDraw();
	}
	/**
	 * Assumes RV.choice.list has at most four entries, matching the four career buttons and
	 * labels. The Paint size is set to match each \s[] size tag so the measured width centres the
	 * text; for example, a button 176 wide with text 100 wide gives x = 38.
	 */
	void updaetDraw(){
		String[] str={"转职为演员","转职为设计师","转职为时尚编辑","转职为经纪人"};
		Paint p = new Paint();
		draw.clearBitmap();
		for (int i = 0; i < RV.choice.list.size(); i++) {
			DChoice.choice c = RV.choice.get(i);
			
			// choiceData is indexed by career (0 is the main line), button i+1 shows career i+1.
			if(RV.User.choiceData[i + 1]==1){
				// An open career shows only its centred title.
				p.setTextSize(22);
				String bs = str[i];
				int wl = IFont.GetWidth(bs,
						p);
				chaps[i + 1].drawTitle(
						"\\s[22]" + bs,
						(chaps[i + 1].width() - wl) / 2,
						15);
			}
			else{
				// A locked career gets its title higher, at y 5, with its diamond cost (or free)
				// under it at y 38. After drawing, updateBitmap is needed to push the changes to
				// the button.
				p.setTextSize(22);
				String bs = str[i];
				int wl = IFont.GetWidth(bs,
						p);
				chaps[i + 1].getText().clearBitmap();
				chaps[i + 1].getText().drawText("\\s[22]" + bs,
						(chaps[i + 1].width() - wl) / 2,
						5);
				p.setTextSize(15);
				
				if(c.gem>0){
					bs=c.gem+"钻石开启";
				}
				else{
					bs="免费";
				}
				
				wl = IFont.GetWidth(bs,
						p);
				chaps[i + 1].getText().drawText("\\s[15]" + bs,
						(chaps[i + 1].width() - wl) / 2,
						38);
				chaps[i + 1].getText().updateBitmap();
			}
			
			p.setTextSize(15);
			String s;
			// A level of 9999 or more marks a storyline that is not yet available instead of a
			// real level requirement.
			if(c.lv>=9999){
				s="剧情施工中....";
			}
			else{
				s = "需要等级：" + c.lv;
			}
			
			int w = IFont.GetWidth(s, p);
			draw.drawText("\\s[15]" + s, (draw.width - w) / 2,
					i * 203);
		}
		draw.updateBitmap();
	}

	@Override
	public void update() {
		if (RF.updateTouch()) {
			return;
		}
		// Every clicked button in the frame resets choice and re-queues the same event, so the
		// last one wins. The return button gives choice 0.
		for (int i = 0; i < chaps.length; i++) {
			chaps[i].update();
			if (chaps[i].isClick()) {
				choice=i;
				RV.rTask.SetMainEvent(event);
			}
		}
		close.update();
		if (close.isClick()) {
			dispose();
			IVal.scene = new SMisSelect();
			return;
		}
	}

	@Override
	public void dispose() {
		back.dispose();
		draw.dispose();
		close.dispose();
		
		for (IButton i : chaps) {
			i.dispose();
		}
		// Cleared after disposal, so a later access to chaps fails instead of reusing disposed
		// buttons.
		chaps = null;
	}

}
