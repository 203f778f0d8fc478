package com.vellatro.mijinkopuzzle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class RingModeChangeEventReceiver extends BroadcastReceiver 
{
	/**Called when the BroadcastReceiver is receiving an Intent broadcast.*/
	@Override
	public void onReceive( Context context, Intent intent )
	{
		if ( intent.getAction().equals( "android.media.RINGER_MODE_CHANGED" ) )
		{
			AudioManager audioManager = (AudioManager) context.getSystemService( Context.AUDIO_SERVICE );
			// Silent and vibrate modes mute music; normal mode, or a missing extra (-1), unmutes it.
			int ringerMode = intent.getIntExtra( AudioManager.EXTRA_RINGER_MODE, -1 );
			boolean isMute = ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE;
			audioManager.setStreamMute( AudioManager.STREAM_MUSIC, isMute );
		}
	}	
}
