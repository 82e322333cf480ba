package game.story;

import java.util.regex.Matcher;

import meltera.rt.IBitmap;
import meltera.rt.IColor;
import meltera.rt.IInput;
import meltera.rt.ISprite;
import meltera.rt.IVal;

import game.root.RF;
import game.root.RV;

/**
 * Story message window: the speaker's name and portrait and a typewriter text, one character per
 * frame (all at once when fast). Hidden until the first show.
 */
public class PMessage {
	/** The window background; SStory shows its buttons while it is visible. */
	public ISprite talkBack;
	ISprite face, name, text;
	String msg = "";
	int shown;
	/** Shows the whole text at once (the story speed toggle). */
	boolean fast;

	public PMessage() {
		talkBack = new ISprite(RF.loadBitmap("mission/story/talk_back.png"));
		talkBack.setXY(0, IVal.GHeight - talkBack.height);
		talkBack.setZ(8010);
		face = new ISprite(IBitmap.CBitmap(1, 1));
		face.setZ(8011);
		name = new ISprite(IBitmap.CBitmap(300, 40));
		name.setXY(30, talkBack.y + 12);
		name.setZ(8012);
		text = new ISprite(IBitmap.CBitmap(480, 160));
		text.setXY(30, talkBack.y + 55);
		text.setZ(8012);
		hide();
	}

	/**
	 * Shows a line. who is the speaker's name; an NPC name also shows its portrait above the
	 * window, while a name starting with a backslash (\p, the player) shows none.
	 */
	public void show(String who, String msg) {
		this.msg = names(msg);
		shown = 0;
		name.clearBitmap();
		name.drawText("\\s[22]" + names(who), 0, 0, 2, IColor.Black());
		name.updateBitmap();
		face.visible = who.length() > 0 && !who.startsWith("\\");
		if (face.visible) {
			face.disposeBitmap();
			face.changelBitmap(RF.getFace(who));
			face.zoomX = face.zoomY = RF.getFaceZoom(1);
			face.setXY(20, talkBack.y - 100);
		}
		draw();
		talkBack.visible = name.visible = text.visible = true;
	}

	/**
	 * True when the player taps after the whole text shows. A tap while it is still typing shows
	 * the rest.
	 */
	public boolean next() {
		if (!IInput.OnTouchClick())
			return false;
		if (shown < msg.length()) {
			shown = msg.length();
			draw();
			return false;
		}
		return true;
	}

	public void hide() {
		talkBack.visible = face.visible = name.visible = text.visible = false;
	}

	public void updateDraw() {
		if (text.visible && shown < msg.length()) {
			shown = fast ? msg.length() : shown + 1;
			draw();
		}
	}

	void draw() {
		text.clearBitmap();
		text.drawText("\\s[20]" + msg.substring(0, shown), 0, 0, 2, IColor.Black(), true, 470);
		text.updateBitmap();
	}

	/** Expands \p/\P (name) and \o/\O (nickname, or the name when it is empty) as PChoice does. */
	String names(String s) {
		String o = RV.User.nickname.length() <= 0 ? RV.User.name : RV.User.nickname;
		return s.replaceAll("\\\\[pP]", Matcher.quoteReplacement(RV.User.name)).replaceAll("\\\\[oO]", Matcher.quoteReplacement(o));
	}

	public void dispose() {
		talkBack.dispose();
		face.dispose();
		name.dispose();
		text.dispose();
	}
}
