package meltera.rt;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/**
 * Static audio channels: looping BGM and BGS, one-shot SE and voice, each a MediaPlayer on a file
 * from assets (e.g. "music/mainbgm.mp3"). Volumes are 0-100 and clamped. Fades count game frames
 * and are stepped by update(), which the host calls once per frame. A missing or unplayable file
 * leaves the channel silent and never stops the game.
 */
public class IAudio {

	private static MediaPlayer bgm, bgs, se, voice;
	private static String bgmName, bgsName;
	private static int bgmVol, bgsVol;
	/** Remaining and total frames of the running fades. */
	private static int bgmFade, bgmFadeAll, bgsFade, bgsFadeAll;

	/** Starts from silence: releases every player left from before. */
	public static void Init() {
		StopBGM();
		StopBGS();
		StopSE();
		StopVoice();
	}

	/** Steps the BGM and BGS fades; a finished fade stops its channel. */
	public static void update() {
		if (bgmFade > 0 && --bgmFade == 0)
			StopBGM();
		else if (bgmFade > 0)
			volume(bgm, bgmVol * bgmFade / bgmFadeAll);
		if (bgsFade > 0 && --bgsFade == 0)
			StopBGS();
		else if (bgsFade > 0)
			volume(bgs, bgsVol * bgsFade / bgsFadeAll);
	}

	private static int clamp(int v) {
		return Math.max(0, Math.min(100, v));
	}

	private static void volume(MediaPlayer p, int v) {
		if (p != null)
			p.setVolume(v / 100f, v / 100f);
	}

	/** A started player on the asset file, or null when it cannot be played. */
	private static MediaPlayer play(String file, int vol, boolean loop) {
		MediaPlayer p = new MediaPlayer();
		try {
			AssetFileDescriptor fd = IVal.context.getAssets().openFd(file);
			p.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			fd.close();
			p.setLooping(loop);
			p.prepare();
			volume(p, clamp(vol));
			p.start();
			return p;
		} catch (Exception e) {
			p.release();
			return null;
		}
	}

	private static void release(MediaPlayer p) {
		if (p != null)
			p.release();
	}

	/** Looping music; when file already plays only its volume changes (and a fade is cancelled). */
	public static void StartBGM(String file, int vol) {
		bgmFade = 0;
		if (bgm != null && file.equals(bgmName)) {
			SetBgmVolumeGame(vol);
			return;
		}
		StopBGM();
		bgmVol = clamp(vol);
		bgm = play(file, bgmVol, true);
		bgmName = bgm == null ? null : file;
	}

	public static void StopBGM() {
		release(bgm);
		bgm = null;
		bgmName = null;
		bgmFade = 0;
	}

	/** Fades the BGM out over the given frames, then stops it. */
	public static void BgmFade(int frames) {
		bgmFadeAll = bgmFade = Math.max(1, frames);
	}

	/** Volume of the current BGM; 0 mutes. */
	public static void SetBgmVolumeGame(int vol) {
		bgmVol = clamp(vol);
		volume(bgm, bgmVol);
	}

	/** Looping background sound, like the BGM. */
	public static void StartBGS(String file, int vol) {
		bgsFade = 0;
		if (bgs != null && file.equals(bgsName)) {
			SetBGSVolumeGame(vol);
			return;
		}
		StopBGS();
		bgsVol = clamp(vol);
		bgs = play(file, bgsVol, true);
		bgsName = bgs == null ? null : file;
	}

	public static void StopBGS() {
		release(bgs);
		bgs = null;
		bgsName = null;
		bgsFade = 0;
	}

	public static void BgsFade(int frames) {
		bgsFadeAll = bgsFade = Math.max(1, frames);
	}

	public static void SetBGSVolumeGame(int vol) {
		bgsVol = clamp(vol);
		volume(bgs, bgsVol);
	}

	/** One-shot sound effect; a new one replaces the one still playing. */
	public static void PalyerSE(String file, int vol) {
		StopSE();
		se = play(file, vol, false);
	}

	public static void StopSE() {
		release(se);
		se = null;
	}

	/** One-shot voice; a new one replaces the one still playing. */
	public static void PalyerVoice(String file, int vol) {
		StopVoice();
		voice = play(file, vol, false);
	}

	public static void StopVoice() {
		release(voice);
		voice = null;
	}

	/** Volume of the SE and voice playing now. */
	public static void SetSEVoiceGame(int vol) {
		volume(se, clamp(vol));
		volume(voice, clamp(vol));
	}

	/** Pauses every channel (the host calls it in onPause). */
	public static void Pause() {
		for (MediaPlayer p : new MediaPlayer[] { bgm, bgs, se, voice })
			if (p != null && p.isPlaying())
				p.pause();
	}

	/** Resumes the looping channels (the host calls it in onResume). */
	public static void Resume() {
		for (MediaPlayer p : new MediaPlayer[] { bgm, bgs })
			if (p != null)
				p.start();
	}
}
