package cedong.time.games.muse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Toast;

import cedong.time.if2d.game.IRun;

import cn.uc.gamesdk.UCGameSdk;
import cn.uc.gamesdk.param.SDKParams;

import meltera.rt.IAudio;
import meltera.rt.IBitmap;
import meltera.rt.IInput;
import meltera.rt.IRWFile;
import meltera.rt.IVal;

import game.data.DFileList;
import game.data.DSave;
import game.logic.LTeach;
import game.root.RF;
import game.root.RT;
import game.root.RV;
import game.scene.SNewGame;
import game.scene.SStart;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The host: a GLSurfaceView driven by IRun, touches handed to IInput on the frame thread, the
 * game's start-up state, and the system services the game calls (toasts, input dialogs, the
 * picture picker, browser and share intents). The Intent extra "muse.config" replaces
 * RV.ConfigUrl (a test or a local host); without it the given address stays.
 */
public class MainActivity extends Activity {
	/** Posts to the UI thread from any thread. */
	static final Handler ui = new Handler(Looper.getMainLooper());
	/** Request code of the picture picker. */
	static final int PICK = 1;
	/**
	 * Name dialog of SNewGame: prefilled with SNewGame.name; OK stores the text there and redraws
	 * SNewGame.SelectName.
	 */
	public static Handler SHOWNAME = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			final EditText edit = new EditText(RV.activity);
			edit.setText(SNewGame.name);
			new AlertDialog.Builder(RV.activity).setTitle("请输入名字").setView(edit)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							final String name = edit.getText().toString();
							IRun.post(new Runnable() {
								@Override
								public void run() {
									SNewGame.name = name;
									SNewGame.SelectName.drawTitle(RF.getSColor() + name, 10, 0);
								}
							});
						}
					}).setNegativeButton("取消", null).show();
		}
	};
	GLSurfaceView view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RV.activity = this;
		RV.res = getResources();
		IVal.context = getApplicationContext();
		String config = getIntent().getStringExtra("muse.config");
		if (config != null)
			RV.ConfigUrl = config;
		RV.time = System.currentTimeMillis() / 1000;
		File files = getFilesDir();
		RV.SDPath = files.getAbsolutePath() + "/";
		RV.IsSD = files.canWrite();
		RV.save = new DSave();
		IRWFile map = new IRWFile();
		try {
			map = new IRWFile(new FileInputStream(RV.SDPath + "fmap.b"));
		} catch (IOException e) {
			// No map yet: a new install has resource version 0.
		}
		RV.fileList = new DFileList(map);
		IAudio.Init();
		try {
			UCGameSdk.defaultSdk().initSdk(this, new SDKParams());
		} catch (Exception e) {
			e.printStackTrace();
		}
		IVal.xgMain = new IRun();
		view = new GLSurfaceView(this);
		view.setPreserveEGLContextOnPause(true);
		view.setRenderer(IVal.xgMain);
		setContentView(view);
		// Sprites are made on the frame thread, so the game's own state starts with the first frame.
		IRun.post(new Runnable() {
			@Override
			public void run() {
				RV.Mask = IBitmap.CBitmap(1, 1);
				RV.Point = RF.loadBitmap("point.png");
				RV.ItemBack = new Bitmap[6];
				for (int i = 0; i < RV.ItemBack.length; i++)
					RV.ItemBack[i] = RF.loadBitmap("bag/item_back_" + (i + 1) + ".png");
				RV.rTask = new RT();
				RV.teach = new LTeach();
				IRun.onFrame = new Runnable() {
					@Override
					public void run() {
						RV.rTask.update();
					}
				};
				IVal.scene = new SStart();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
		IAudio.Pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
		IAudio.Resume();
	}

	/** Queues the touch for the frame thread; coordinates are view px. */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		final int action = e.getActionMasked();
		final float x = e.getX(), y = e.getY();
		IRun.post(new Runnable() {
			@Override
			public void run() {
				IInput.TouchX = x;
				IInput.TouchY = y;
				if (action == MotionEvent.ACTION_DOWN) {
					IInput.TouchDX = x;
					IInput.TouchDY = y;
					IInput.OnTouchDown = true;
					IInput.OnTouchUp = false;
					IInput.OnTouchMove = false;
				} else if (action == MotionEvent.ACTION_MOVE) {
					IInput.OnTouchMove = true;
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					IInput.OnTouchDown = false;
					IInput.OnTouchMove = false;
					IInput.OnTouchUp = true;
				}
			}
		});
		return true;
	}

	/** A short toast, from any thread. */
	public static void ShowToast(final String msg) {
		ui.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(RV.activity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Ends a main event on the frame thread: releases the overlay and the touch lock, then runs
	 * the event's follow-up.
	 */
	public static void CallBack(final RT.Event e) {
		IRun.post(new Runnable() {
			@Override
			public void run() {
				RV.rTask.ClearMEvent();
				e.EEvent();
			}
		});
	}

	/** A text dialog; OK puts the text in RV.eNumber, which the caller polls. */
	public static void ShowNum(final String prompt) {
		ui.post(new Runnable() {
			@Override
			public void run() {
				final EditText edit = new EditText(RV.activity);
				new AlertDialog.Builder(RV.activity).setTitle(prompt).setView(edit)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								RV.eNumber = edit.getText().toString();
							}
						}).setNegativeButton("取消", null).show();
			}
		});
	}

	/** An information dialog (item name and description). */
	public static void ShowTips(final String title, final String msg) {
		ui.post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(RV.activity).setTitle(title).setMessage(msg)
						.setPositiveButton("确定", null).show();
			}
		});
	}

	/** Opens the gallery; onActivityResult puts the chosen file's path in RV.facePath. */
	public static void selectPic() {
		ui.post(new Runnable() {
			@Override
			public void run() {
				RV.activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != PICK || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		Uri uri = data.getData();
		String path = uri.getPath();
		if (!"file".equals(uri.getScheme())) {
			Cursor c = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
					null, null, null);
			if (c != null) {
				if (c.moveToFirst())
					path = c.getString(0);
				c.close();
			}
		}
		RV.facePath = path;
	}

	/** Opens the url in the browser. */
	public static void OpenUrl(String url) {
		RV.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** A newer version is required: its download page opens in the browser. */
	public static void UpdateGame(String url) {
		OpenUrl(url);
	}

	/**
	 * Shares text (HTML, e.g. an invite link) through the system chooser. image is unused: every
	 * caller passes null.
	 */
	public void shareMsg(String title, String text, String image) {
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT, title);
		i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
		startActivity(Intent.createChooser(i, title));
	}
}
