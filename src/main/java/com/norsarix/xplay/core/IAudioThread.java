/*
 * Contract for an engine that plays one audio file. Callers set a data source, then drive start,
 * pause and stop, seek, and read position and duration. They can also query the file's sample rate
 * and bitrate, adjust balance, buffer size, equalizer bands and bass and treble boost, and
 * register a completion listener; release frees the engine.
 */
package com.norsarix.xplay.core;

import com.norsarix.xplay.core.exceptions.XplayOpenFileException;

public interface IAudioThread {
	void Start();
	void Pause();
	void Stop();

	boolean IsPlayback();
	
	void setDataSource(String path) 
		throws XplayOpenFileException;
	
	int getPosition();
	void setPosition(int pos);
	
	int getFileSampleRate();
	int getFileBitrate();
	int getDuration();
	
	public void setBalance(float left, float right);
	
	public void release();
	
	public int getBufferSize();
	/**
	 * Value is the AudioTrack buffer size in bytes.
	 */
	public void setBufferSize(int bytes);
	
	public String getDataSource();
	
	public boolean getEqEnabled();
	public void setEqEnabled(boolean enable);
	
	public float getBandLevel(int band);
	public void setBandLevel(int band, float level);
	
	public float getBassBoostLevel();
	public void setBassBoostLevel(float level);
	
	public float getTrebleBoostLevel();
	public void setTrebleBoostLevel(float level);
	
	void setOnCompletionListener(AudioThread.OnCompletionListener listener);
}
