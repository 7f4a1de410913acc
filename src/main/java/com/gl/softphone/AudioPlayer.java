/*
 * Plays a looping local dial tone before the far end rings, and sets the call audio mode and
 * speakerphone. One shared instance owns the tone player. Start does nothing while a tone exists.
 * Stop releases the player and nulls it, so a later start builds a new one.
 */
package com.gl.softphone;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;

import com.quadalor.DfineAction;
import com.quadalor.KcApplication;

/**
 * 通话音频：对方振铃(180)前循环播放本地拨号音，接通后切换通话模式与扬声器
 */
public class AudioPlayer {
	private static AudioPlayer instance;
	private MediaPlayer ringBefore180Player;

	public static synchronized AudioPlayer getInstance() {
		if (instance == null) {
			instance = new AudioPlayer();
		}
		return instance;
	}

	private AudioManager audioManager() {
		return (AudioManager) KcApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
	}

	public synchronized void startRingBefore180Player() {
		if (ringBefore180Player != null) {
			return;
		}
		// MediaPlayer.create returns null if the tone cannot be loaded. The field then stays null
		// and nothing plays.
		ringBefore180Player = MediaPlayer.create(KcApplication.getContext(), DfineAction.ACTION_INCALL_DRWDIAL);
		if (ringBefore180Player != null) {
			ringBefore180Player.setLooping(true);
			ringBefore180Player.start();
		}
	}

	public synchronized void stopRingBefore180Player() {
		if (ringBefore180Player != null) {
			ringBefore180Player.stop();
			ringBefore180Player.release();
			ringBefore180Player = null;
		}
	}

	public void startAudioSetMode() {
		audioManager().setMode(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_IN_CALL);
	}

	public void setPlayoutSpeaker(boolean on, int reserved) {
		audioManager().setSpeakerphoneOn(on);
	}
}
