/*
 * Turns playback events into broadcast intents with fm.last.android action names, sent only while
 * App.Store reports scrobbling as enabled. PAUSE and COMPLETE send bare intents. RESUME sends the
 * meta-changed action with only a position, and START sends it with track details.
 */
package com.norsarix.xplay.core;

import android.content.Context;
import android.content.Intent;

import com.norsarix.xplay.core.dto.TrackItem;

public class Scrobbler {
	public static final int START = 0;
	public static final int RESUME = 1;
	public static final int PAUSE = 2;
	public static final int COMPLETE = 3;
  
    public static final String ACTION_META_CHANGED 		= "fm.last.android.metachanged";
    public static final String ACTION_PLAYBACK_PAUSED 	= "fm.last.android.playbackpaused";
    public static final String ACTION_PLAYBACK_COMPLETE = "fm.last.android.playbackcomplete";	
	
	public static void DoScrobble(TrackItem ti, Context context, int action, long duration) {		
		if(App.Store.getIsEnableLastFmScrobbling()) {
			DoLastFmScrobbler(ti, context, action, duration);
		}
	}

	
	/**
	 * An action value other than the four constants sends nothing.
	 */
	private static void DoLastFmScrobbler(TrackItem ti, Context v_context, int action, long duration) {
		Intent i = null;
	
		if(action == PAUSE) {
			i = new Intent(ACTION_PLAYBACK_PAUSED);
		    v_context.sendBroadcast(i);
	
			i = new Intent(ACTION_PLAYBACK_PAUSED);
			v_context.sendBroadcast(i);
			return;
		} else if(action == COMPLETE) {
			i = new Intent(ACTION_PLAYBACK_COMPLETE);
		    v_context.sendBroadcast(i);
		    return;
		} else if(action == RESUME) {
			i = new Intent(ACTION_META_CHANGED);
			i.putExtra("position", duration);
		    v_context.sendBroadcast(i);
		    return;
		} 
		

		if(action == START) {
			i = new Intent(ACTION_META_CHANGED);
			i.putExtra("track", ti.getTitle());
	
			// The artist extra is left out when the artist is empty.
			if(ti.getArtistValue().length() > 0) {
				i.putExtra("artist", ti.getArtistValue());
			}
			
			i.putExtra("album", ti.getAlbumValue());
			
			// Scaled by 1000 and cast to long, so a duration of 215 is sent as 215000.
			i.putExtra("duration", (long)(ti.getDuration() * 1000));
			v_context.sendBroadcast(i);		
		}
	}
}
