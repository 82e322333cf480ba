/*
 * Shows a vertical menu of choice buttons and reports which one was clicked. SetuptChoice builds
 * one button per string, with player-name placeholders replaced, and slides the buttons up from
 * below the screen. Update then polls the buttons each frame; on the first click it stores that
 * button's position in index and closes the menu. IsFinish returns true again once a button is
 * clicked or CloseChoice runs.
 */
package game.story;

import android.graphics.Bitmap;

import meltera.rt.IButton;
import meltera.rt.IVal;

import game.root.RF;
import game.root.RV;

import java.util.ArrayList;
import java.util.List;

public class PChoice {
	public List<IButton> bList = new ArrayList<IButton>();
	public boolean isW = false;
	public int index = -1;
	private Bitmap normalBar;
	private Bitmap selectedBar;
	private int cSpace;
	private int wait;

	public PChoice() {
		normalBar = RF.loadBitmap("mission/story/choice_bar_0.png");
		selectedBar = RF.loadBitmap("mission/story/choice_bar_1.png");
		cSpace = normalBar.getHeight()/4;
	}

	public void SetuptChoice(String[] list) {
		if (list == null)
			return;
		if (list.length > 0) {
			// Input is ignored for 5 frames after the menu opens.
			wait = 5;
			// With 80-pixel bars cSpace is 20, so three choices take 3*80+2*20 = 280 pixels and
			// start at (860-280)/2 = 290; the second button then sits at 290+100 = 390.
			int height = normalBar.getHeight() * list.length + ((list.length) - 1) * cSpace;
			int startY = (860 - height) / 2;
			int y = 0;
			int index = 0;
			for (int i = 0; i < list.length; i++) {
				IButton s = new IButton(normalBar, selectedBar, " ", null, false);
				String choice = list[i];
				// Replaces a literal backslash followed by p.
				choice = choice.replace("\\p", RV.User.name);
				choice = choice.replace("\\P", RV.User.name);
				// The o placeholder uses the nickname, or the name when the nickname is empty.
				choice = choice.replace("\\o", RV.User.nickname.length()<=0?RV.User.name:RV.User.nickname);
				choice = choice.replace("\\O", RV.User.nickname.length()<=0?RV.User.name:RV.User.nickname);
				s.drawTitle(choice, RF.getUColor(), 18f);
				s.index = index;
				s.setX((IVal.GWidth - normalBar.getWidth()) / 2);
				y = startY + (normalBar.getHeight() + cSpace) * index;
				s.setY(IVal.GHeight + y);
				s.setZ(3000 + index * 10);
				// Each button starts one screen height below its target and slides up over 15, 17,
				// 19 and so on frames, so lower choices arrive later.
				s.setSlideTo((IVal.GWidth - normalBar.getWidth()) / 2, y, (i * 2 + 15));
				s.setVisible(true);
				bList.add(s);
				index++;
			}
			isW = true;
		}

	}

	public void CloseChoice() {
		isW = false;
		for (IButton b : bList) {
			b.setVisible(false);
			b.disposeMin();
		}
		bList.clear();
	}

	public void Dispose() {
		for (IButton b : bList)
			b.dispose();
		bList.clear();
		try {
			normalBar.recycle();
			selectedBar.recycle();
			normalBar = null;
			selectedBar = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void Update() {
		if (isW) {
			if (wait <= 0) {
				for (IButton b : bList) {
					if (b != null) {
						b.update();
						if (b.isClick()) {
							index = b.index;
							CloseChoice();
							break;
						}
					}
				}
			} else
				wait--;
		}
	}

	public boolean IsFinish() {
		return !isW;
	}

}
