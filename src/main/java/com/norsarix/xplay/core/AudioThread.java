/*
 * Plays an audio file by driving a native decoding engine from the "player" library and sending
 * its PCM output to Android AudioTrack objects. setDataSource pauses, releases the old engine and
 * track pair, opens the new file natively and builds two identical tracks, which must happen
 * before Start does anything. Start arms a first-frame marker on the current track and runs the
 * native Process on a new thread, while playSound writes the decoded chunks. Pause fades or mutes,
 * marks the state stopped, joins that thread, flushes the track and switches to the other track of
 * the pair. Equalizer changes are only stored and flagged, and playSound applies them before its
 * next write.
 */
package com.norsarix.xplay.core;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norsarix.xplay.core.App.Store;
import com.norsarix.xplay.core.exceptions.XplayException;
import com.norsarix.xplay.core.exceptions.XplayOpenFileException;

import java.io.File;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Semaphore;

public class AudioThread implements IAudioThread
{
private final static String TAG="AudioThread";

/**
 * The list holds either no tracks or exactly this many, and mAudioTrackIndex picks the one in use.
 */
private static final int AUDIOTRACKS_COUNT=2; // Number of AudioTrack copies
/**
 * The buffer sizes are byte counts, passed as the AudioTrack buffer size in loadAudioTrack.
 */
public static final int BUFFFER_SIZE_BIG=256000;
public static final int BUFFFER_SIZE_HUGE = 385000;
public static final int BUFFFER_SIZE_SMALL=160000;
public static final int BUFFFER_SIZE_DEFAULT_WMA_FLAC=160000;
public static final int BUFFFER_SIZE_DEFAULT_TTA_MP4_APE_AAC_WV=192000;
private int mCurrentBufferSize = 0;
/**
 * Each fade runs FADE_STEPS_COUNT steps of this many milliseconds, so 10 × 20 gives about 200 ms.
 */
private static final int FADE_DELAY=20;
public static final int AFTER_PLAYBACK_COMPLETION_DELAY=1000;
private static final int FLUSH_DELAY=10;
public static final float MAX_BAND_VALUE=15f;
public static final float MIN_BAND_VALUE=-15f;
public static final int NUMBER_OF_BANDS=10;
public static final int BITS_IN_BYTE=8;
/**
 * Size in bytes of the array that each decoding thread hands to the native Process.
 */
private static final int MAX_AUDIO_FRAME_SIZE = 192000;

public final static int STATE_STOPPED=0;
public final static int STATE_PLAYS=1;

private int mBitrate;
private int mSampleRate;
public static final int UNIX_THREADPRIORITY_MIN=19;
public static final int UNIX_THREADPRIORITY_MAX=-20;
private static final int FADE_STEPS_COUNT=10;
/**
 * NATIVE_EQ_DISABLED and NATIVE_EQ_ENABLED are the ints exchanged with setNativeEqEnabled and
 * getNativeEqEnabled.
 */
private static final int NATIVE_EQ_DISABLED=-1;

private static final int NATIVE_EQ_ENABLED=1;




static{
	// A load failure is only printed, and any later native call then throws UnsatisfiedLinkError.
	try {
        System.loadLibrary( "player" );
	}
	catch (UnsatisfiedLinkError ule) {
		System.err.println( "Native code library failed to load.\n" + ule );
	}
}

private AudioTrack.OnPlaybackPositionUpdateListener
mOnPlaybackPositionUpdateListener = null;

/**
 * Guards the source swap in setDataSource and the duration and position queries against each
 * other.
 */
private Object mLocker=new Object();
List mAudioTracks=new Vector();
public int mAudioTrackIndex=0;

private String mFilePath="";

private boolean isEnableVolumeOnBuffered=false;

private Thread mProcessThread=null;

/**
 * A Handler built with only a callback uses the looper of the thread that runs the constructor, so
 * completion is reported on that thread.
 */
private Handler mStopHandler;
/**
 * This one permit lets only one setPosition run at a time.
 */
private Semaphore mSeekSemaphore=new Semaphore(1);

public AudioThread()
{	
	this(BUFFFER_SIZE_SMALL);
}

public AudioThread(int bufferSize)
{
	// Set here, so a track of either constructor is raised to volume when its marker is reached.
	mOnPlaybackPositionUpdateListener=new AudioTrack.OnPlaybackPositionUpdateListener()
	{
		@Override
		public void onPeriodicNotification(AudioTrack ApCurrentTrack)
		{
		}
		@Override
		public void onMarkerReached(AudioTrack ApCurrentTrack)
		{
			onBuffered();
			if (App.Store.getIsEnableFading())
			{
				fadeUp();
			}
			enableVolume();
		}
	};
	// A message from new Message() has what == 0, which is why removeMessages(0) elsewhere cancels
	// a pending completion.
	mStopHandler=new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg)
		{
			if (mAudioTracks.get(mAudioTrackIndex)!=null)
			{
				((AudioTrack)(mAudioTracks.get(mAudioTrackIndex))).pause();
				((AudioTrack)(mAudioTracks.get(mAudioTrackIndex))).flush();
			}
			setIsPlay(STATE_STOPPED);
			if (mOnCompletionListener!=null)
				mOnCompletionListener.onCompletion();
			return false;
		}

	});
	// The size is read in loadAudioTrack, so a new value takes effect on the next setDataSource.
	mCurrentBufferSize = bufferSize;
	Initffmpeg();
	
}

public boolean getEqEnabled()
{
	return getNativeEqEnabled()==NATIVE_EQ_ENABLED;
}

public void setEqEnabled(boolean isEnabled)
{
	// Only recorded here, and playSound passes it to the engine before its next write.
	mIsEqEnabled=isEnabled;
	mIsRequestEnableEq=true;
	
}

public boolean IsPlayback()
{
	synchronized (mLocker)
    {
		return getIsPlay()==STATE_PLAYS;
	}
}

public void setDataSource(String path) throws XplayOpenFileException
{


Log.i(null , "data_source="+path);
// Releasing first frees the seek permit, so a seek after a new source is never refused by an
// earlier one. The permits are drained first, so the count stays at one.
mSeekSemaphore.drainPermits();
mSeekSemaphore.release();
// Pausing first joins any running decoding thread before the engine is released beneath it.
Pause();

synchronized (mLocker)
{

	
	// InitAudioTrack opens the new path only when the track list is empty, so it relies on this
	// call having released the pair.
	ReleaseAudioTrack();
	mFilePath=path;

	InitAudioTrack();
	
	// The new engine gets the stored equalizer, bass and treble values on the first playSound.
	mIsRequestEqLevel=true;
}
//PLEASE DO NOT MOVE THIS CODE ELSEWHERE
	mBitrate=getBitRate()/1000;
//end PLEASE DO NOT MOVE THIS CODE ELSEWHERE
	//PLEASE DO NOT MOVE THIS CODE ELSEWHERE
	if(mBitrate==0) mBitrate=getFileBitrateFromFile()*BITS_IN_BYTE;	
	//end PLEASE DO NOT MOVE THIS CODE ELSEWHERE

	mSampleRate=getSampleRate();
}

public void setBalance(float left, float right)
{
	Store.setBalanceValueLeft(left);
	Store.setBalanceValueRight(right);
	if ((mAudioTrackIndex<mAudioTracks.size())&&(mAudioTracks.get(mAudioTrackIndex)!=null))
		((AudioTrack)(mAudioTracks.get(mAudioTrackIndex))).setStereoVolume(Store.getBalanceValueLeft(), Store.getBalanceValueRight());
}

public String getDataSource()
{
	return mFilePath;
}

public void Start()
{
	Log.i(null , "Audio_thread_Start");
	Log.i(null , "mFilePath="+mFilePath);
	Log.i(null , "getIsPlay()="+getIsPlay());
	// Playback starts only when a source is set and the state is stopped, so a repeated Start
	// while playing does nothing.
	if (	(mFilePath.length()!=0)
		&&	(getIsPlay()==STATE_STOPPED))
	{
		// With fading on, the track starts muted and the marker listener fades it up once the
		// first frame plays.
		if (Store.getIsEnableFading())
		{
			disableVolume();
		}
		else
		{
			enableVolume();
		}
		executeStart();
	}

}

public void Pause()
{
	if (mFilePath.length()!=0)
	{
		// With no tracks yet, it builds them and does not pause.
		if (mAudioTrackIndex>=mAudioTracks.size())
		{
			try
			{
				InitAudioTrack();
			} catch (XplayException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			if (mAudioTracks.get(mAudioTrackIndex)!=null)
			{
				if (Store.getIsEnableFading())
				{
					fadeDown();
				}
				else
				{
					disableVolume();
				}
				
				// The state is set to stopped before join, which waits for the thread started by
				// DoNativePlayBack to end.
				setIsPlay(STATE_STOPPED);

				try
				{
					if (mProcessThread!=null)
						mProcessThread.join();
				} catch (InterruptedException e1)
				{
					e1.printStackTrace();
				}
				// A completion the decoder reported before the pause is no longer due.
				mStopHandler.removeMessages(0);
				
				((AudioTrack)(mAudioTracks.get(mAudioTrackIndex))).pause();
				((AudioTrack)(mAudioTracks.get(mAudioTrackIndex))).flush();
				// switch to the other of the two tracks
				mAudioTrackIndex = (mAudioTrackIndex==0)?1:0;
				
				try
				{
					Thread.sleep(FLUSH_DELAY);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}

public int getDuration()
{
	synchronized (mLocker)
    {   
		return getNativeDuration();
	}
}


/**
 * Clamps the native position into 0 through the duration, so -5 returns 0.
 */
public int getPosition()
{
	synchronized (mLocker)
    {
		int position=getCurrentPosition();
		position = position < 0 ? 0 : position;
		position = position > getDuration() ? getDuration() : position;
		return position;
	}
}

private void StopCallBack(int ExtraCode)
{
 mStopHandler.removeCallbacks(null);
 
int stopCode=ExtraCode;

 // A .tta file gets a 3-second tolerance before its end, other files 2 seconds; within it the stop
 // is treated as a natural completion (stopCode becomes 1) whatever ExtraCode was.
 if (mFilePath.toLowerCase().endsWith(".tta") && (getPosition()/1000>=getDuration()/1000-3)) stopCode=1;
 
 // Both values are truncated to whole thousands, so a duration of 185400 and a position of 183100
 // give 183 >= 183 and count as complete.
 if (getPosition()/1000>=getDuration()/1000-2) stopCode=1;
 
 
 // Only a completion schedules the delayed message, and any other stop code sends nothing.
 if (stopCode==1)
 mStopHandler.sendMessageDelayed(new Message(),AFTER_PLAYBACK_COMPLETION_DELAY);
}

public int getFileBitrate()
{
	return mBitrate;
}

public int getFileSampleRate()
{
	return mSampleRate;
}

/**
 * Pauses first, so setPosition seeks directly and does not restart playback.
 */
public void Stop()
{
	if (mFilePath.length()!=0)
	{
		Pause();
		setPosition(0);
	}
}

public void setPosition(int msec)
{
	// tryAcquire does not wait, so a call made while another seek holds the permit is dropped.
	if (mSeekSemaphore.tryAcquire())
	{
		if (mFilePath.length()!=0)
		{
			// When playing, it pauses, seeks and starts again, which also moves playback to the
			// other track of the pair.
			if (getIsPlay()==STATE_PLAYS)
			{
				Pause();
				// The caller passes milliseconds; the engine's seekTo is given the value times
				// 1000, as a long.
				seekTo(msec*1000L);
				Start();
				mSeekSemaphore.release();
			}
			else
			{
				seekTo(msec*1000L);
				mSeekSemaphore.release();
			}
		}
	}
}

public void setOnCompletionListener(OnCompletionListener onCompletionListener)
{
	mOnCompletionListener=onCompletionListener;
}

OnCompletionListener mOnCompletionListener = null;

private OnBufferedListener mOnBufferedListener = null;

public interface OnCompletionListener
{
void onCompletion();
}
interface OnBufferedListener
{
void OnBuffered();
}

public int getBufferSize()
{
	return mCurrentBufferSize;
}

public void setBufferSize(int newBufferSize)
{
	this.mCurrentBufferSize = newBufferSize;
}

public void setBandLevel(int band, float level)
{

	storeEqLevel(band, level);
	mIsRequestEqLevel = true;
}

public void setBassBoostLevel(float level)
{
	storeBassBoostValue(level);
	mIsRequestEqLevel = true;
}

public float getBassBoostLevel()
{
	return getBassBoostValue();
}

public void setTrebleBoostLevel(float level)
{
	storeTrebleBoostValue(level);
	mIsRequestEqLevel = true;
}


public float getTrebleBoostLevel()
{
	return getTrebleBoostValue();
}

public float getBandLevel(int band){
	return getEqLevel(band);
}

/**
 * Stops playback first, then frees the native engine, then the AudioTracks.
 */
public void release()
{
	if (getIsPlay()==STATE_PLAYS)
	{
		Stop();
	}
	ReleaseEngine();
	UnloadAudioTrack();
}


private void ReleaseAudioTrack()
{
	// Releases only a full pair whose current track is not playing, and otherwise leaves both
	// engine and tracks in place.
	if	(
		(mAudioTracks.size()==AUDIOTRACKS_COUNT)
			&&
			(
				(((AudioTrack)(mAudioTracks.get(mAudioTrackIndex))).getPlayState()!=AudioTrack.PLAYSTATE_PLAYING)
			)
		)
	{
		ReleaseEngine();
		UnloadAudioTrack();

	}
}

private void InitAudioTrack() throws XplayOpenFileException
{
	if	(
		(mFilePath.length()>0)
		&&
		(mAudioTracks.size()==0)
		)
		{
			// A return value of 1 from InitEngine means the file could not be opened, and no
			// tracks are built.
			if (InitEngine(mFilePath)==1) throw new XplayOpenFileException("cannot open file");
			loadAudioTrack();
		}
}

/**
 * The flag is volatile because it is set by callers and read on the thread that runs playSound.
 */
private volatile boolean mIsRequestEqLevel=false;
private boolean mIsRequestEnableEq=false;
private boolean mIsRequestBalanceValue=false;
private boolean mIsEqEnabled=false;

//region Native functions

private native int InitEngine(String filepath);

private native int getSampleRate();

private native int getChannels();

private native int getBytesPerSample();

private native int getBitRate();

final native void setIsPlay(int is_play);

private native int getIsPlay();

private native void ReleaseEngine();

private native void Initffmpeg();

private native void seekTo(long usec);

private native int getNativeDuration();

private native int getCurrentPosition();

private native float getEqLevel(int band);

private native void setEqLevel(int band, float EqValue);

private native void setBassBoostValue(float bass);

private native void storeBassBoostValue(float bass);

private native void storeEqLevel(int band, float EqValue);


private native float getBassBoostValue();

private native void setTrebleBoostValue(float treble);

private native void storeTrebleBoostValue(float treble);

private native float getTrebleBoostValue();

private native void setNativeEqEnabled(int enabled);
private native int getNativeEqEnabled();

//endregion

private	void executeStart()
{
	// When no tracks exist, it only builds them and returns without playing.
	if (mAudioTrackIndex>=mAudioTracks.size())
	{
		try
		{
			InitAudioTrack();
		} catch (XplayException e)
		{
			e.printStackTrace();
		}
	}
	else
	{
		Log.i(null , "audio_thread_executeStart");
		mStopHandler.removeMessages(0);

		
		setIsPlay(STATE_PLAYS);

		((AudioTrack)(mAudioTracks.get(mAudioTrackIndex))).setNotificationMarkerPosition(1);

		((AudioTrack)(mAudioTracks.get(mAudioTrackIndex))).setPlaybackPositionUpdateListener
		(
				mOnPlaybackPositionUpdateListener
		);

		((AudioTrack)(mAudioTracks.get(mAudioTrackIndex))).play();

		App.StartMeasure();
		DoNativePlayBack();
	}
}

final native void onBuffered();

final native int Process(byte[] outputBuffer);
	

/**
 * Each start creates a new thread at maximum priority with a new frame buffer.
 */
private void DoNativePlayBack()
{
    mProcessThread=new Thread
    (
				new Runnable()
				{
    @Override
	public void run()
			{
				Process(new byte[MAX_AUDIO_FRAME_SIZE]);
			}
				}
    );
    mProcessThread.setPriority(Thread.MAX_PRIORITY);
    mProcessThread.start();

}

/**
 * Applies any pending equalizer or enable request, then writes Asize bytes only if AIsPlayFlag is
 * STATE_PLAYS and the current track is initialized.
 */
private void playSound(byte[] Abuffer, int Asize, int AIsPlayFlag)
{

	if (mIsRequestEqLevel)
	{		
		// Cleared before the values are read, so a request made meanwhile is applied next time.
		mIsRequestEqLevel=false;
		// Re-reads each stored band level and applies it, which is how storeEqLevel values reach
		// the active filter.
		for (int i = 0; i < NUMBER_OF_BANDS; i++) setEqLevel(i, getEqLevel(i));

		setBassBoostValue(getBassBoostValue());
		setTrebleBoostValue(getTrebleBoostLevel());	

	}

	if (mIsRequestEnableEq)
	{
		mIsRequestEnableEq=false;
		setNativeEqEnabled(mIsEqEnabled?NATIVE_EQ_ENABLED:NATIVE_EQ_DISABLED);
	}
	
	if ((AIsPlayFlag==STATE_PLAYS)&&(((AudioTrack)(mAudioTracks.get(mAudioTrackIndex))).getState()==AudioTrack.STATE_INITIALIZED))
	{
	
	((AudioTrack)(mAudioTracks.get(mAudioTrackIndex)))
		.write
				(
						Abuffer,
						0,
						Asize
				)
	;

	}
}

private void loadAudioTrack()
{
String FilePathLowCase=mFilePath.toLowerCase();
	// A non-big buffer for these extensions is raised, so 160000 with ".ape" becomes 192000 while
	// 256000 stays. The field is overwritten, so later files keep the larger size.
	if 
		(mCurrentBufferSize!=BUFFFER_SIZE_BIG && mCurrentBufferSize!=BUFFFER_SIZE_HUGE &&
		(
		(FilePathLowCase.endsWith(".tta") || FilePathLowCase.endsWith(".mp4") || FilePathLowCase.endsWith(".aac") || FilePathLowCase.endsWith(".ape") || FilePathLowCase.endsWith(".wv") ))
		)
		{
			mCurrentBufferSize=BUFFFER_SIZE_DEFAULT_TTA_MP4_APE_AAC_WV;
		}

	int sampleRate=getSampleRate();
	// A channel count of 2 gives stereo and any other count mono, and 2 bytes per sample gives
	// 16-bit PCM, otherwise 8-bit.
	int channelConfig=(getChannels()==2)?AudioFormat.CHANNEL_OUT_STEREO:AudioFormat.CHANNEL_OUT_MONO;
	int encoding=(getBytesPerSample()==2)?AudioFormat.ENCODING_PCM_16BIT:AudioFormat.ENCODING_PCM_8BIT;
		
	mAudioTracks.add
			(
					new AudioTrack
					(
							AudioManager.STREAM_MUSIC,
							sampleRate,
							channelConfig,
							encoding,
							mCurrentBufferSize,
							AudioTrack.MODE_STREAM
					)
			)
	;
	
	// The second track is identical to the first, so switching tracks in Pause keeps the same
	// format.
	mAudioTracks.add
	(
			new AudioTrack
					(
							AudioManager.STREAM_MUSIC,
							sampleRate,
							channelConfig,
							encoding,
							mCurrentBufferSize,
							AudioTrack.MODE_STREAM
					)
	)
;

}

private void UnloadAudioTrack()
{
	// Releases and clears only a full pair, so an empty list is left unchanged.
	if (mAudioTracks.size()==AUDIOTRACKS_COUNT)
	{
		((AudioTrack)(mAudioTracks.get(0))).release();
		((AudioTrack)(mAudioTracks.get(1))).release();
		
		mAudioTracks.clear();
	}
}

private int getFileBitrateFromFile()
{
	int divisor=1000;
	String filename=mFilePath;
	int bitrate;
	int duration=getDuration()/1000;
	// A duration under 1000 truncates to 0, so the divisor becomes 1 to avoid dividing by zero.
	if (duration==0) duration=1;
    divisor=duration;
	File file=new File(filename);
	bitrate=(int) (file.length()/1000/divisor);
	return bitrate;
}

private void disableVolume()
{
	if ((mAudioTrackIndex<mAudioTracks.size())&&(mAudioTracks.get(mAudioTrackIndex)!=null))
		((AudioTrack)(mAudioTracks.get(mAudioTrackIndex))).setStereoVolume(0f, 0f);
}

final void enableVolume()
{
	if ((mAudioTrackIndex<mAudioTracks.size())&&(mAudioTracks.get(mAudioTrackIndex)!=null ))
		((AudioTrack) (mAudioTracks.get(mAudioTrackIndex))).setStereoVolume(Store.getBalanceValueLeft(), Store.getBalanceValueRight());
}

final void fadeUp()
{
	if ((mAudioTrackIndex<mAudioTracks.size())&&(mAudioTracks.get(mAudioTrackIndex)!=null ))
	{
		float curr = 0f;
		for(int i = 0; i < FADE_STEPS_COUNT; i++) 
		{
            try
			{
				Thread.sleep(FADE_DELAY);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// The scale rises from 0.1 to 1.0 over the steps and multiplies the stored balance.
			curr += 0.1f;
			float left = curr * Store.getBalanceValueLeft();
			float right = curr * Store.getBalanceValueRight();
            ((AudioTrack)(mAudioTracks.get(mAudioTrackIndex))).setStereoVolume(left, right);
        }
		// Sets the exact stored balance, since the float sum of 0.1 steps may not land exactly on
		// 1.0.
		enableVolume();
	}
}

private void fadeDown()
{
	if ((mAudioTrackIndex<mAudioTracks.size())&&(mAudioTracks.get(mAudioTrackIndex)!=null ))
	{
		float curr = 1f;
		for(int i = 0; i < FADE_STEPS_COUNT; i++) 
		{
            try
			{
				Thread.sleep(FADE_DELAY);
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			// The scale falls from 0.9 to about 0 over the steps.
			curr -= 0.1f;
			float left = curr * Store.getBalanceValueLeft();
			float right = curr * Store.getBalanceValueRight();
            ((AudioTrack)(mAudioTracks.get(mAudioTrackIndex))).setStereoVolume(left, right);
        }
	}
}

}
