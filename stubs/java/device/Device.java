package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cedong.time.games.muse.MainActivity;

import meltera.rt.IInput;
import meltera.rt.IVal;

import game.root.RV;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import host.Server;

/**
 * Stand-in for the phone (screen, GL, touch), for tests and script runs under Robolectric. It
 * starts MainActivity against the stand-in hosts, draws 60 frames a second on a GL10 that draws
 * nothing, on a 1080x1920 surface, and plays script lines given in game coordinates (540x960):
 * <pre>
 * tap X Y               press, hold 3 frames, release
 * drag X1 Y1 X2 Y2      press, move over 10 frames, release
 * wait N                N frames
 * type TEXT             answer the open input dialog with TEXT and OK
 * pick FILE             answer the picture choice with FILE (path from the working folder)
 * back                  the back key: closes the open dialog, else goes to the activity
 * # ...                 a comment; blank lines are skipped too
 * </pre>
 * Before a tap or a drag it waits (up to 10 s) while a main event holds the input, as a player
 * waits for the loading overlay. It prints, and keeps in {@link #lines()}, what a player would
 * notice: "scene: X", "toast: T", "dialog: TITLE | MESSAGE" (an input field shows as [text]),
 * "answer: T", "intent: ACTION DATA EXTRAS", "picked: F", "finished" (the activity closed); each
 * script line is echoed first as "&gt; line".
 */
public class Device {
	/** Surface size in screen px. */
	public static final int W = 1080, H = 1920;
	static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (p, m, a) -> m.getReturnType() == boolean.class ? false
					: m.getReturnType() == int.class ? 0 : null);

	public MainActivity activity;
	final List<String> lines = new ArrayList<String>();
	String scene = "";
	int toasts, dialogs;
	boolean finished;
	long next;

	/**
	 * Starts the hosts and the activity (the config host through the Intent extra "muse.config")
	 * and draws the first frame. Call it inside a Robolectric test.
	 */
	public static Device start() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		endEarlierStart();
		IInput.OnTouchDown = IInput.OnTouchUp = IInput.OnTouchMove = false;
		Device d = new Device();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
				.putExtra("muse.config", Server.start());
		d.activity = Robolectric.buildActivity(MainActivity.class, i).setup().get();
		d.toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
		d.dialogs = ShadowDialog.getShownDialogs().size();
		IVal.xgMain.onSurfaceCreated(GL, null);
		IVal.xgMain.onSurfaceChanged(GL, W, H);
		d.frame();
		return d;
	}

	/**
	 * A new start in the same JVM stands for a new process: the endless loops of an earlier
	 * start's RT (clock, payment check) end, or each would tick RV.time again.
	 */
	@SuppressWarnings("removal")
	static void endEarlierStart() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			for (StackTraceElement e : t.getValue())
				if (e.getClassName().startsWith("game.root.RT$")) {
					t.getKey().stop();
					break;
				}
	}

	/** Plays every line of the script file. */
	public void play(File script) throws Exception {
		for (String l : new String(Files.readAllBytes(script.toPath()), StandardCharsets.UTF_8)
				.split("\n"))
			run(l);
	}

	/** Plays one script line; an unknown or impossible command throws. */
	public void run(String line) throws Exception {
		line = line.trim();
		if (line.isEmpty() || line.startsWith("#"))
			return;
		say("> " + line);
		String[] w = line.split("\\s+", 2);
		String arg = w.length > 1 ? w[1] : "";
		String[] n = arg.split("\\s+");
		switch (w[0]) {
		case "tap":
			settle();
			float x = Float.parseFloat(n[0]), y = Float.parseFloat(n[1]);
			touch(MotionEvent.ACTION_DOWN, x, y);
			frames(3);
			touch(MotionEvent.ACTION_UP, x, y);
			frames(1);
			break;
		case "drag":
			settle();
			float x1 = Float.parseFloat(n[0]), y1 = Float.parseFloat(n[1]);
			float x2 = Float.parseFloat(n[2]), y2 = Float.parseFloat(n[3]);
			touch(MotionEvent.ACTION_DOWN, x1, y1);
			frames(3);
			for (int i = 1; i <= 10; i++) {
				touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
				frames(1);
			}
			touch(MotionEvent.ACTION_UP, x2, y2);
			frames(1);
			break;
		case "wait":
			frames(Integer.parseInt(n[0]));
			break;
		case "type":
			type(arg);
			break;
		case "pick":
			pick(arg);
			break;
		case "back":
			back();
			break;
		default:
			throw new IllegalArgumentException("unknown script line: " + line);
		}
	}

	/** Everything printed so far, one event a line. */
	public List<String> lines() {
		return lines;
	}

	/** Everything printed so far as one text. */
	public String log() {
		return String.join("\n", lines);
	}

	/** Simple class name of the current scene ("" before the first). */
	public String scene() {
		return IVal.scene == null ? "" : IVal.scene.getClass().getSimpleName();
	}

	/** Draws n frames. */
	public void frames(int n) throws InterruptedException {
		for (int i = 0; i < n; i++)
			frame();
	}

	/** One frame at 60 per second, then the UI thread's work, then what changed on screen. */
	void frame() throws InterruptedException {
		long now = System.nanoTime();
		if (next > now)
			Thread.sleep((next - now) / 1000000);
		next = Math.max(now, next) + 1000000000L / 60;
		IVal.xgMain.onDrawFrame(GL);
		shadowOf(Looper.getMainLooper()).idle();
		observe();
	}

	/** Frames while a main event holds the input, at most 10 s. */
	void settle() throws InterruptedException {
		for (int i = 0; i < 600 && RV.NoThouch; i++)
			frame();
	}

	void observe() {
		String s = scene();
		if (!s.equals(scene))
			say("scene: " + (scene = s));
		List<Toast> ts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toasts < ts.size(); toasts++)
			say("toast: " + ReflectionHelpers.getField(Shadow.extract(ts.get(toasts)), "text"));
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		for (; dialogs < ds.size(); dialogs++) {
			Dialog d = ds.get(dialogs);
			String t = "dialog: " + ((ShadowDialog) Shadow.extract(d)).getTitle();
			if (d instanceof AlertDialog) {
				ShadowAlertDialog a = Shadow.extract(d);
				if (a.getMessage() != null && a.getMessage().length() > 0)
					t += " | " + a.getMessage();
			}
			EditText e = edit(d.getWindow().getDecorView());
			if (e != null)
				t += " [" + e.getText() + "]";
			say(t);
		}
		// Robolectric hands the started intents back newest first.
		List<String> is = new ArrayList<String>();
		for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null;)
			is.add(0, "intent: " + describe(i));
		for (String i : is)
			say(i);
		if (activity.isFinishing() && !finished)
			say("finished");
		finished = activity.isFinishing();
	}

	static String describe(Intent i) {
		String s = i.getAction() + (i.getData() != null ? " " + i.getData() : "");
		if (i.getExtras() != null)
			for (String k : i.getExtras().keySet()) {
				Object v = i.getExtras().get(k);
				s += " " + k + "=" + (v instanceof Intent ? "{" + describe((Intent) v) + "}" : v);
			}
		return s;
	}

	/** A press, move or release at game point (x, y), handed to the activity as the screen does. */
	void touch(int action, float x, float y) {
		float sx = x * IVal.SZoom + IVal.SceneDX;
		float sy = y * IVal.SZoom + IVal.SceneDY;
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, sx, sy, 0);
		activity.dispatchTouchEvent(e);
		e.recycle();
	}

	void type(String text) throws InterruptedException {
		Dialog d = open(true);
		if (d == null)
			throw new IllegalStateException("no input dialog is open");
		edit(d.getWindow().getDecorView()).setText(text);
		say("answer: " + text);
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		frame();
	}

	void pick(String file) throws InterruptedException {
		ShadowActivity sa = shadowOf(activity);
		ShadowActivity.IntentForResult r;
		do
			r = sa.getNextStartedActivityForResult();
		while (r != null && r.requestCode < 0);
		if (r == null)
			throw new IllegalStateException("no picture choice is open");
		sa.receiveResult(r.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File(file).getAbsoluteFile())));
		say("picked: " + file);
		frame();
	}

	void back() throws InterruptedException {
		Dialog d = open(false);
		if (d != null)
			d.onBackPressed();
		else
			activity.onBackPressed();
		frame();
	}

	/** The newest dialog still showing (with an input field when input is true), or null. */
	static Dialog open(boolean input) {
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		for (int i = ds.size() - 1; i >= 0; i--) {
			Dialog d = ds.get(i);
			if (d.isShowing() && (!input || edit(d.getWindow().getDecorView()) != null))
				return d;
		}
		return null;
	}

	static EditText edit(View v) {
		if (v instanceof EditText)
			return (EditText) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				EditText e = edit(((ViewGroup) v).getChildAt(i));
				if (e != null)
					return e;
			}
		return null;
	}

	void say(String s) {
		s = s.replace("\n", "\\n");
		System.out.println(s);
		lines.add(s);
	}
}
