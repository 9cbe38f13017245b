/*
 * Contract for the player that steps through a playback list. It covers transport controls, Next
 * and Prev with or without a play flag, and selecting the current track by item or by id. It also
 * exposes position, duration and stream details, audio settings that mirror IAudioThread's
 * balance, buffer, equalizer and boost controls, and state-change and completion listeners.
 */
package com.norsarix.xplay.core;

import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.exceptions.XplayFileNotFoundException;
import com.norsarix.xplay.core.exceptions.XplayOpenFileException;

import java.util.Vector;

public interface IPlayerService {
	void Start();
	void Pause();
	void Stop();
	
	/**
	 * Both moves declare the open and file-not-found exceptions, so callers must handle a
	 * neighbouring track that cannot be loaded.
	 */
	void Next() 
        throws XplayOpenFileException, XplayFileNotFoundException;
	
	void Prev() 
        throws XplayOpenFileException, XplayFileNotFoundException;

	/**
	 * play starts playback after the move; a track that was playing keeps playing either way.
	 */
	void Next(boolean play) 
        throws XplayOpenFileException, XplayFileNotFoundException;

	void Prev(boolean play) 
        throws XplayOpenFileException, XplayFileNotFoundException;


	/**
	 * Unlike their IAudioThread counterparts, these queries declare XplayFileNotFoundException, so
	 * callers must handle it.
	 */
	boolean IsPlayback() throws XplayFileNotFoundException;

	void setCurrentTrack(TrackItem currentTrack) throws XplayOpenFileException;
	/**
	 * Selects a track of the current playback list by its id.
	 */
	void setCurrentTrack(int trackId) throws XplayOpenFileException;
	TrackItem getCurrentTrack();
	int getCurrentTrackNumber();

	int getPosition() throws XplayFileNotFoundException;
	void setPosition(int pos);
	
	int getDuration() throws XplayFileNotFoundException;
	
	float getBitRate();
	float getSampleRate();
	
	void setBalance(float left, float right);

	Vector getPlaybackList();

	void setPlayList(Vector playList);
	
	void setOnPlayerStateChangeListener(PlayerService.OnPlayerStateChangeListener listener);
	
	int getBufferSize();
	/**
	 * Value is in bytes and goes unchanged to IAudioThread.setBufferSize.
	 */
	void setBufferSize(int bytes);
	
	boolean getEqEnabled();
	void setEqEnabled(boolean enable);
	
	float getEqBandLevel(int band);
	void setEqBandLevel(int band, float level);
	
	float getBassBoostLevel();
	void setBassBoostLevel(float level);
	
	float getTrebleBoostLevel();
	void setTrebleBoostLevel(float level);

	void enableStopPlayBackInEndOfTrack();

	void setOnCompletionListener(PlayerService.OnTrackServiceCompletionListener listener);
}
