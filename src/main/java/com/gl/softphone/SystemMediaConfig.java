/*
 * Saves the device's audio mode, speakerphone state and ringer mode into KcUserConfig, and later
 * writes those saved values back to an AudioManager, so restoreMediaConfig applies whatever the
 * last initMediaConfig stored.
 */
package com.gl.softphone;

import android.content.Context;
import android.media.AudioManager;

import com.quadalor.KcApplication;
import com.quadalor.base.KcUserConfig;

public class SystemMediaConfig
{
	/**
	 * for media config
	 * @param am
	 */
	public static void initMediaConfig(AudioManager am){
		// A null argument falls back to the system audio service obtained from the application
		// context.
		if(am==null)
			am = (AudioManager) KcApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
		
		KcUserConfig.setData(KcApplication.getContext(),
				"jkey_media_mode", am.getMode());
		KcUserConfig.setData(KcApplication.getContext(),
				KcUserConfig.JKEY_MEDIA_SPEAKERON, am.isSpeakerphoneOn());
		KcUserConfig.setData(KcApplication.getContext(),
				KcUserConfig.JKEY_MEDIA_RINGERMODE, am.getRingerMode());
	}
	
	public static void restoreMediaConfig(AudioManager am)
	{
		if(am==null)			
			am = (AudioManager) KcApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		
		// The mode is read first but applied last, after ringer mode and speakerphone; a missing
		// speakerphone entry defaults to true.
		int mode = KcUserConfig.getDataInt(KcApplication.getContext(),
				"jkey_media_mode");
		
		am.setRingerMode(KcUserConfig.getDataInt(KcApplication.getContext(),
				KcUserConfig.JKEY_MEDIA_RINGERMODE));
		
		am.setSpeakerphoneOn(KcUserConfig.getDataBoolean(KcApplication.getContext(),
				KcUserConfig.JKEY_MEDIA_SPEAKERON, true));
		
		
		am.setMode(mode);
		
		System.out.println("RESTORE_SET_MODE:"+mode);
	}
}
