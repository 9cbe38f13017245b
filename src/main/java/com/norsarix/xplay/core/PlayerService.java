/*
 * Runs music playback as an Android service. It holds the playlist and the id of the current
 * track, passes transport and effect calls to an IAudioThread, and ties playback to system state.
 * A static instance is set by the no-argument constructor and cleared in onDestroy, and
 * getInstance asks App to start the service when no instance is stored. Start, pause, stop,
 * completion and track changes show or hide a foreground notification, take or release a partial
 * wake lock, report to Scrobbler and alert the state listener through a delayed Handler message.
 * Receivers and a call listener are registered in onCreate and removed in onDestroy, and widget
 * actions arrive through onStartCommand.
 */
package com.norsarix.xplay.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.XplayActivity;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.exceptions.XplayException;
import com.norsarix.xplay.core.exceptions.XplayFileNotFoundException;
import com.norsarix.xplay.core.exceptions.XplayOpenFileException;
import com.norsarix.xplay.core.receivers.HeadsetBluetoothReceiver;
import com.norsarix.xplay.core.receivers.MediaButtonsReceiver;
import com.norsarix.xplay.core.receivers.ScreenOfReceiver;
import com.norsarix.xplay.core.utils.BitmapUtils;
import com.norsarix.xplay.core.utils.CoverUtils;
import com.norsarix.xplay.core.utils.PlayerUtils;
import com.norsarix.xplay.widgets.XplayRemoteViews;

import java.io.File;
import java.util.Collections;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayerService extends Service implements IPlayerService {
	/** CONSTS **/
	public static final String TAG = "PLAYER_SERVICE";
	/**
	 * startForeground and the hide handler's cancel use the same id, so each update replaces the
	 * one playback notification.
	 */
	public static final int PLAYBACKSERVICE_NOTIFICATION_ID = 1;
	/**
	 * Comand action
	 */
	public static final String ACTION_CHANGE_REPEAT = "com.norsarix.core.repeatchange";
	public static final String ACTION_CHANGE_SHUFFLE = "com.norsarix.core.shufflechange";

	/**
	 * Widget intent actions that processWidgetCommands matches by exact string; each handled
	 * intent also schedules a listener update.
	 */
	public static final String ACTION_PLAY_NEXT = "com.norsarix.core.playnextaction";
	public static final String ACTION_PLAY_PREV = "com.norsarix.core.playprevaction";
	public static final String ACTION_PLAY_PAUSE = "com.norsarix.core.playpauseaction";
	public static final String META_CHANGED = "com.android.music.metachanged";

	/**
	 * Delay in milliseconds before a notification update runs and before onTrackChange is
	 * delivered; calls made within this window collapse into one.
	 */
	private static final int NOTIFICATION_LISTENERS_DELAY = 100;
	/**
	 * Delay before the hide message takes the service out of the foreground.
	 */
	private static final int POST_MESSAGE_DELAY = 100;
	
	/** VARIABLES **/
	private PowerManager.WakeLock mWakeLock;
	private AudioManager mAudioManager;
	/**
	 * Called from the completion wrapper installed by setOnCompletionListener, unless stop-at-end
	 * was armed.
	 */
	OnTrackServiceCompletionListener onTrackServiceCompletionListener;
	OnPlayerStateChangeListener mPlayerStateChangeListener;
	NotificationManager mNotificationManger;
	
	protected ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	/**
	 * Any message it receives ends foreground state and removes the notification. The Handler is
	 * bound to the looper of the thread that built the service.
	 */
	private Handler mNotificationStatusBarHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			stopForeground(true);
			mNotificationManger
					.cancel(PlayerService.PLAYBACKSERVICE_NOTIFICATION_ID);
			return false;
		}
	});
	/**
	 * Guards the listener message in notifyChangeListener and the index step in Next and Prev.
	 */
	private Object mLocker = new Object();
	/**
	 * Raw Vector; every lookup casts each element to TrackItem, so it must hold only TrackItem
	 * objects.
	 */
	private Vector mPlaybackList = new Vector();
	/**
	 * The current track is kept by TrackItem id, not index, so every lookup scans the list; an id
	 * missing from the list makes FindCurrentTrack return null and getCurrentTrackNumber return 0.
	 */
	private int mCurrentTrackId;
	/** RECEIVERS **/
	private ScreenOfReceiver mScreenOfReceiver = null;
	private HeadsetBluetoothReceiver mHeadsetBluetoothReceiver = null;
	private PhoneStateListener mPhoneStateListener = null;
	/**
	 * Marks a pause made by a ringing call, so that only those pauses are resumed when the line
	 * goes idle.
	 */
	boolean mIsPausedByIncomingCall = false;

	/** STATIC **/
	private static OnServiceCreatedListener mServiceCreatedListener;
	private IAudioThread mAudioThread;
	/**
	 * Delivers onTrackChange; because notifyChangeListener removes any pending message first, a
	 * burst of changes gives a single callback.
	 */
	private Handler mNotifyChangeStateListenersHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (mPlayerStateChangeListener != null) {
				mPlayerStateChangeListener.onTrackChange();
			}
			return false;
		}
	});
	/**
	 * Set by the no-argument constructor or setInstance and cleared in onDestroy.
	 */
	private static IPlayerService playerService;

	/**
	 * Returns the field as it is after asking App to start the service; it stays null unless that
	 * call ends with an instance stored.
	 */
	public static IPlayerService getInstance() {
		if (playerService == null) {
			App.startPlayerService();
		}
		return playerService;
	}
	public static void setInstance(IPlayerService a_playerService) {
		playerService = a_playerService;
	}
	/**
	 * Lets another IAudioThread be supplied; unlike the no-argument constructor, it does not store
	 * the static instance.
	 */
	public PlayerService(IAudioThread audioThreadInjection) {
		mAudioThread = audioThreadInjection;
	}

	/**
	 * Used when the system creates the service; stores this object as the static instance.
	 */
	public PlayerService() {
		this(new AudioThread());
		playerService = this;
	}
	/**
	 * When true, the next completion skips the completion listener, so playback does not move on;
	 * Stop, setCurrentTrack and that completion each clear it.
	 */
	boolean mIsStopPlaybackInEndOfTrack = false;

	@Override
	public void enableStopPlayBackInEndOfTrack() {
		mIsStopPlaybackInEndOfTrack = true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (mServiceCreatedListener != null) {
			mServiceCreatedListener.onServiceCreated();
		}

		// These managers must be fetched before registerMediaButtonsReceiver, which uses
		// mAudioManager.
		mNotificationManger = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		registerWakeLock();
		registerCallListener();
		registerScreenOfReceiver();
		registerMediaButtonsReceiver();
		registerHeadsetBluetoothReceiver();
	}

	/**
	 * Each intent with a non-empty action is dispatched; player exceptions are only logged.
	 * START_STICKY asks the system to recreate the service after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (action != null && action.length() > 0) {
				try {
					processWidgetCommands(action);
				} catch (XplayException e) {
					e.printStackTrace();
				}
			}
		}

		return START_STICKY;
	}

	private void showNotification() {
		// Drops a pending show and a pending hide, so only this call's update runs.
		mNotificationStatusBarHandler.removeCallbacksAndMessages(null);

		// we settle to a new call
		mNotificationStatusBarHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The update decodes a cover bitmap from a file, so it runs on a fresh thread
				// instead of the Handler's thread.
				Thread thread = new Thread(new Runnable() {
					public void run() {
						updateNotification();
					}
				});
				thread.start();
			}
		}, NOTIFICATION_LISTENERS_DELAY);
	}

	/**
	 * Builds the notification from the current track, with the title as text, "artist / album" as
	 * the second line (artist "A" and album "B" give "A / B") and the duration. It then calls
	 * startForeground, scrobbles START and recycles the cover. It does nothing when there is no
	 * current track.
	 */
	final void updateNotification() {
		TrackItem currentTrack = getCurrentTrack();
		if (currentTrack != null) {

			String text = currentTrack.getTitle();
			String more = currentTrack.getArtist() + " / "
					+ currentTrack.getAlbum();

			Intent startmain = new Intent(getApplicationContext(),
					XplayActivity.class);
			startmain.setAction(Intent.ACTION_MAIN);
			startmain.addCategory(Intent.CATEGORY_LAUNCHER);

			PendingIntent initiateMainActivity = PendingIntent.getActivity(
					getApplicationContext(), 0, startmain,
					PendingIntent.FLAG_UPDATE_CURRENT);

			Notification statusBarNotification = new Notification();
			statusBarNotification.icon = R.drawable.ic_launcher;
			// The ticker text is set only when the stored setting enables top-bar notifications.
			if (App.Store.getIsShowTopBarNotifications()) {
				statusBarNotification.tickerText = text;
			}

			XplayRemoteViews expandedView = new XplayRemoteViews(App
					.getInstance().getPackageName(),
					R.layout.view_notification);

			App.StartMeasure();
			String coverUri = CoverUtils.getCoverPath();
			Bitmap currentCover = null;
			// The cover is decoded at a size derived from 50 through PlayerUtils; an empty or
			// invalid path falls back to the default artwork.
			if (coverUri.length() > 0 && BitmapUtils.isValidBitmap(coverUri)) {
				currentCover = BitmapUtils.decodeSampledBitmapFromFile(
						coverUri, PlayerUtils.getMeasuredWidth(50),
						PlayerUtils.getMeasuredHeight(50));
				expandedView.setImageViewBitmap(R.id.notification_album_cover,
						currentCover);
			} else {
				expandedView.setImageViewResource(
						R.id.notification_album_cover,
						R.drawable.widget_default_albumart);
			}
			Log.i(null, "elapsed_notification_time=" + App.StopMeasure());

			expandedView.setTextViewText(R.id.views_trackName, text);
			expandedView.setTextViewText(R.id.views_trackAlbum, more);
			expandedView.setTextViewText(R.id.views_currentTime,
					PlayerUtils.makeTimeString(currentTrack.getDuration()));

			statusBarNotification.contentIntent = initiateMainActivity;
			statusBarNotification.contentView = expandedView;
			statusBarNotification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
			// Any exception from startForeground or the scrobble is swallowed, and the cover is
			// then not recycled.
			try {
				startForeground(PLAYBACKSERVICE_NOTIFICATION_ID,
						statusBarNotification);

				// do some scrobbler work
				Scrobbler.DoScrobble(getCurrentTrack(), this, Scrobbler.START, 0);
				if (currentCover != null) {
					currentCover.recycle();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Removes an earlier pending hide (what 0, the same as the new Message), so repeated pauses
	 * post one hide after POST_MESSAGE_DELAY.
	 */
	private void hideNotification() {
		mNotificationStatusBarHandler.removeMessages(0);
		mNotificationStatusBarHandler.sendMessageDelayed(
				new Message(), POST_MESSAGE_DELAY);
	}

	/**
	 * Dispatches on the exact action string; an unknown action changes nothing but still schedules
	 * a listener update.
	 */
	private void processWidgetCommands(String action)
			throws XplayFileNotFoundException, XplayOpenFileException {
		Log.i(null, "action=" + action);
		if (action.equals(PlayerService.ACTION_CHANGE_REPEAT)) {
			processRepeatChange();
		} else if (action.equals(PlayerService.ACTION_CHANGE_SHUFFLE)) {
			processShuffleChange();
		} else if (action.equals(PlayerService.ACTION_PLAY_NEXT)) {
			Next();
		} else if (action.equals(PlayerService.ACTION_PLAY_PREV)) {
			Prev();
		} else if (action.equals(PlayerService.ACTION_PLAY_PAUSE)) {
			processPlayPauseChange();
		}

		// Repeat and shuffle changes also reach onTrackChange, so listeners refresh for every
		// widget command.
		notifyChangeListener();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding; callers reach the service through getInstance.
		return null;
	}

	public static void setOnServiceCreatedListener(
			OnServiceCreatedListener a_serviceCreatedListener) {
		mServiceCreatedListener = a_serviceCreatedListener;
	}

	@Override
	public void Pause() {
		// With an empty playlist the call does nothing. Otherwise it hides the notification,
		// pauses audio, frees the CPU, scrobbles PAUSE and notifies.
		if (mPlaybackList.size() != 0) {
			hideNotification();
			mAudioThread.Pause();
			releaseWakeLock();
			Scrobbler.DoScrobble(getCurrentTrack(), this, Scrobbler.PAUSE, 0);
			notifyChangeListener();
		}
	}

	@Override
	public void Start() {
		Log.i(TAG, "START");
		if (mPlaybackList.size() != 0) {
			showNotification();
			// The wake lock is taken before audio starts; because it is not reference counted,
			// repeated Starts still need just one release.
			mWakeLock.acquire();
			mAudioThread.Start();
			notifyChangeListener();
		}
	}

	@Override
	public void Stop() {
		if (mPlaybackList.size() != 0) {
			hideNotification();
			mAudioThread.Stop();
			releaseWakeLock();
			// Stopping also disarms stop-at-end, so the next track ends normally.
			mIsStopPlaybackInEndOfTrack = false;
			Scrobbler.DoScrobble(getCurrentTrack(), this, Scrobbler.PAUSE, 0);
			notifyChangeListener();
		}
	}

	@Override
	public int getCurrentTrackNumber() {
		// Returns a 1-based position, or 0 when the id is absent; for ids [7, 3, 9] with current
		// id 3 the loop stops at i = 1 and returns 2.
		int currentTrackIndex = 0;
		for (int i = 0; i < mPlaybackList.size(); i++) {
			if (mCurrentTrackId == ((TrackItem) mPlaybackList.get(i)).getId()) {
				currentTrackIndex = (i + 1);
				break;
			}
		}
		return currentTrackIndex;
	}

	@Override
	public boolean IsPlayback() throws XplayFileNotFoundException {
		// The file check runs first, so a current track whose file is gone throws even while audio
		// plays; with an empty list there is no current track and the result is false.
		checkIsExistsCurrentTrack();
		if (mPlaybackList.size() == 0) {
			return false;
		} else {
			return mAudioThread.IsPlayback();
		}
	}

	@Override
	public void setEqBandLevel(int a_band, float a_level) {
		mAudioThread.setBandLevel(a_band, a_level);
	}

	@Override
	public float getEqBandLevel(int a_band) {
		return mAudioThread.getBandLevel(a_band);
	}

	@Override
	public void setPosition(int a_pos) {
		// Seeking is ignored while the playlist is empty.
		if (mPlaybackList.size() != 0) {
			mAudioThread.setPosition(a_pos);
		}
	}

	@Override
	public int getPosition() throws XplayFileNotFoundException {
		checkIsExistsCurrentTrack();
		if (mPlaybackList.size() == 0) {
			// With an empty playlist the position reads as 1.
			return 1;
		} else {
			return mAudioThread.getPosition();
		}
	}

	@Override
	public int getBufferSize() {
		return mAudioThread.getBufferSize();
	}

	@Override
	public void setBalance(float a_left, float a_right) {
		mAudioThread.setBalance(a_left, a_right);
	}

	@Override
	public void setBufferSize(int a_size) {
		mAudioThread.setBufferSize(a_size);
	}

	@Override
	public void setBassBoostLevel(float a_level) {
		mAudioThread.setBassBoostLevel(a_level);
	}

	@Override
	public void setTrebleBoostLevel(float trebleBoostLevel) {
		mAudioThread.setTrebleBoostLevel(trebleBoostLevel);
	}

	@Override
	public float getBassBoostLevel() {
		return mAudioThread.getBassBoostLevel();
	}

	@Override
	public float getBitRate() {
		return mAudioThread.getFileBitrate();
	}

	@Override
	public float getSampleRate() {
		return mAudioThread.getFileSampleRate();
	}

	@Override
	public float getTrebleBoostLevel() {
		return mAudioThread.getTrebleBoostLevel();
	}

	@Override
	public int getDuration() throws XplayFileNotFoundException {
		checkIsExistsCurrentTrack();
		if (mPlaybackList.size() == 0) {
			return 1; // non-zero so callers can divide by the duration
		} else {
			return mAudioThread.getDuration();
		}
	}

	@Override
	public boolean getEqEnabled() {
		return mAudioThread.getEqEnabled();
	}

	@Override
	public void setEqEnabled(boolean enabled) {
		mAudioThread.setEqEnabled(enabled);
	}

	@Override
	public void setOnCompletionListener(
			OnTrackServiceCompletionListener a_listener) {
		// Stores the listener and installs one wrapper on the audio thread; a later call replaces
		// both.
		onTrackServiceCompletionListener = a_listener;
		mAudioThread.setOnCompletionListener(new AudioThread.OnCompletionListener() {

			@Override
			public void onCompletion() {
				// The track has stopped; a next track's Start takes the wake lock again.
				releaseWakeLock();
				// Stop-at-end consumes the flag and skips the listener, so the caller does not
				// advance to another track.
				if (mIsStopPlaybackInEndOfTrack) {
					mIsStopPlaybackInEndOfTrack = false;
				} else {
					if (onTrackServiceCompletionListener != null) {
						onTrackServiceCompletionListener.onCompletion();
					}
				}
				Scrobbler.DoScrobble(getCurrentTrack(), PlayerService.this, Scrobbler.COMPLETE, 0);
				notifyChangeListener();
			}
		});
	}

	final void notifyChangeListener() {
		// Callers can be on the audio thread as well as the main thread; the lock keeps the
		// remove-then-send pair together so one message stays pending.
		synchronized (mLocker) {
			mNotifyChangeStateListenersHandler.removeMessages(0);
			mNotifyChangeStateListenersHandler.sendMessageDelayed(new Message(),
                    NOTIFICATION_LISTENERS_DELAY);
		}
	}

	@Override
	public void setOnPlayerStateChangeListener(
			OnPlayerStateChangeListener a_listener) {
		mPlayerStateChangeListener = a_listener;
	}

	@Override
	public Vector getPlaybackList() {
		// Returns the live Vector rather than a copy, so changes made by callers affect every id
		// lookup.
		return mPlaybackList;
	}

	@Override
	public void setPlayList(Vector a_PlaybackList) {
		// An empty list is ignored and the old one kept. When shuffle is on, the caller's Vector
		// is shuffled in place; mCurrentTrackId is unchanged, so the current track may move or be
		// absent.
		if (a_PlaybackList.size() != 0) {
			if (App.Store.getShuffleEnabled()) {
				Collections.shuffle(a_PlaybackList);
			}
			mPlaybackList = a_PlaybackList;
		}
	}

	@Override
	public TrackItem getCurrentTrack() {
		return FindCurrentTrack();
	}

	@Override
	public void setCurrentTrack(int trackId) throws XplayOpenFileException {
		// mCurrentTrackId changes even when no track has that id; a data source is only opened
		// when the id is found.
		if (mPlaybackList.size() != 0) {
			mCurrentTrackId = trackId;
			TrackItem currentTrackItem = FindCurrentTrack();
			if (currentTrackItem != null) {
				setCurrentTrack(currentTrackItem);
			}
		}
	}

	@Override
	public void setCurrentTrack(TrackItem a_TrackDTO)
			throws XplayOpenFileException {
		// The stored buffer setting is applied before setDataSource, so the new source opens with
		// it. The scrobble looks up the new id, and playback is not started here.
		setBufferSize();
		App.Store.setStoredId(a_TrackDTO.getId());
		mCurrentTrackId = a_TrackDTO.getId();
		mAudioThread.setDataSource(a_TrackDTO.getPath());
		Scrobbler.DoScrobble(getCurrentTrack(), this, Scrobbler.COMPLETE, 0);
		mIsStopPlaybackInEndOfTrack = false;

		GoogleCoverDownloader.pushDownloadWait(a_TrackDTO);

		notifyChangeListener();
	}

	@Override
	public void Next() throws XplayFileNotFoundException, XplayOpenFileException {
		// Continues playing only when something is playing now.
		boolean isPlaybackState = IsPlayback();
		Next(isPlaybackState);
	}

	@Override
	public void Next(boolean play) throws XplayFileNotFoundException,
            XplayOpenFileException {
		if (mPlaybackList.size() != 0) {
			// A playing state forces play to true, so Next(false) cannot stop playback.
			if (IsPlayback()) {
				play = true;
			}

			synchronized (mLocker) {
				for (int i = 0; i < mPlaybackList.size(); i++) {
                    if (mCurrentTrackId != ((TrackItem) mPlaybackList.get(i))
							.getId()) {
                        continue;
                    }

					int k = (i + 1);
					Log.i("PlayerService", "next=" + k);
					Log.i("PlayerService", "size=" + mPlaybackList.size());
					// Past the end the index wraps to the first track: with size 3 and current
					// index 2, k = 3 is not below 3, so firstElement is used. If the current id is
					// not found, nothing changes, but Start may still run.
					if (k < mPlaybackList.size()) {
						setCurrentTrack((TrackItem) mPlaybackList.get(k));
					} else {
						setCurrentTrack((TrackItem) mPlaybackList.firstElement());
					}
					break;
				}
			}

			if (play) {
				Start();
			}
		}
	}

	@Override
	public void Prev() throws XplayFileNotFoundException, XplayOpenFileException {
		boolean isPlaybackState = IsPlayback();
		Prev(isPlaybackState);
	}

	@Override
	public void Prev(boolean play) throws XplayFileNotFoundException,
            XplayOpenFileException {
		if (mPlaybackList.size() != 0) {
			if (IsPlayback()) {
				play = true;
			}

			synchronized (mLocker) {
				for (int i = 0; i < mPlaybackList.size(); i++) {
                    if (mCurrentTrackId != ((TrackItem) mPlaybackList.get(i))
							.getId()) {
                        continue;
                    }

					int k = (i - 1);
					// At index 0, k = -1 and the last track is chosen.
					if (k >= 0) {
						setCurrentTrack((TrackItem) mPlaybackList.get(k));
					} else {
						setCurrentTrack((TrackItem) mPlaybackList.lastElement());
					}

					break;
				}
			}

			if (play) {
				Start();
			}
		}
	}

	/**
	 * Linear search by id; with duplicate ids the first match wins, and an empty list or unknown
	 * id gives null.
	 */
	private TrackItem FindCurrentTrack() {
		TrackItem currentTrackDTO = null;
		for (int i = 0; i < mPlaybackList.size(); i++) {
			if (mCurrentTrackId == ((TrackItem) mPlaybackList.get(i)).getId()) {
				currentTrackDTO = (TrackItem) mPlaybackList.get(i);
				break;
			}
		}
		return currentTrackDTO;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static instance makes the next getInstance start the service again.
		playerService = null;
		releaseWakeLock();
		unregisterCallListener();
		unRegisterScreenOfReceiver();
		unregisterMediaButtonsReceiver();
		unregisterHeadsetBluetoothReceiver();
		releaseAudioThread();
	}

	private void releaseAudioThread() {
		if (mAudioThread != null) {
			mAudioThread.release();
		}
	}

	private void releaseWakeLock() {
		if (mWakeLock != null) {
			// The lock is not reference counted, so one release ends any number of acquires, and
			// Pause or Stop after a completion can release again.
			mWakeLock.release();
		}
	}

	private void registerScreenOfReceiver() {
		// Registered only for ACTION_SCREEN_OFF; what happens on screen-off is decided by
		// ScreenOfReceiver.
		this.mScreenOfReceiver = new ScreenOfReceiver();
		IntentFilter receiverFilter = new IntentFilter();
		receiverFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(this.mScreenOfReceiver, receiverFilter);
	}

	private void unRegisterScreenOfReceiver() {
		if (this.mScreenOfReceiver != null) {
			unregisterReceiver(this.mScreenOfReceiver);
			this.mScreenOfReceiver = null;
		}
	}

	private void registerHeadsetBluetoothReceiver() {
		// Listens for Bluetooth connect, disconnect and headset broadcasts; the response lives in
		// HeadsetBluetoothReceiver.
		mHeadsetBluetoothReceiver = new HeadsetBluetoothReceiver();
		IntentFilter bluetoothFilter = new IntentFilter();
		bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
		bluetoothFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
		bluetoothFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
		bluetoothFilter
				.addAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
		bluetoothFilter.addAction("android.bluetooth.headset.action.STATE_CHANGED");
		registerReceiver(mHeadsetBluetoothReceiver, bluetoothFilter);

	}

	private void unregisterHeadsetBluetoothReceiver() {
		if (mHeadsetBluetoothReceiver != null) {
			unregisterReceiver(mHeadsetBluetoothReceiver);
			mHeadsetBluetoothReceiver = null;
		}
	}

	/**
	 * A partial wake lock keeps the CPU running while the screen is off. It is made in onCreate
	 * and held from Start until Pause, Stop or the end of a track.
	 */
	private void registerWakeLock() {
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
				getClass().getName());
		mWakeLock.setReferenceCounted(false);
	}

	private void registerMediaButtonsReceiver() {
		// Media button presses are routed to the MediaButtonsReceiver component named by class,
		// and onDestroy removes the same component.
		mAudioManager.registerMediaButtonEventReceiver(new ComponentName(this,
				MediaButtonsReceiver.class));
	}

	private void unregisterMediaButtonsReceiver() {
		mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(
				this, MediaButtonsReceiver.class));
	}

	private void registerCallListener() {
		// pauses playback on an incoming call and resumes it when the call ends
		mPhoneStateListener = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				try {
					if (state == TelephonyManager.CALL_STATE_RINGING) {
						if (IsPlayback()) {
							Pause();
							mIsPausedByIncomingCall = true;
						}
					} else {
						// Playback resumes only at idle, when nothing is playing and the pause
						// came from ringing; an off-hook state leaves it paused. Player exceptions
						// are ignored.
						if (state == TelephonyManager.CALL_STATE_IDLE
								&& !IsPlayback() && mIsPausedByIncomingCall) {
							Start();
							mIsPausedByIncomingCall = false;
						}
					}
				} catch (XplayException e) {
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};

		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			telephonyManager.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

	private void unregisterCallListener() {
		// LISTEN_NONE stops all call-state callbacks for the listener made in
		// registerCallListener.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			telephonyManager.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * Flips only the stored flag; the list is reshuffled at the next setPlayList.
	 */
	public static void processShuffleChange() {
		App.Store.setShuffleEnabled(!App.Store.getShuffleEnabled());
	}

	/**
	 * Cycles Off, List, Track, then Off again; any other stored value becomes Off.
	 */
	public static void processRepeatChange() {

		if (App.Store.getRepeatMode().equals("Off")) {
			App.Store.setRepeatMode("List");
		} else if (App.Store.getRepeatMode().equals("List")) {
			App.Store.setRepeatMode("Track");
		} else {
			App.Store.setRepeatMode("Off");
		}
	}

	/**
	 * Works through the static instance, not this, so it can be called without a service
	 * reference.
	 */
	public static void processPlayPauseChange() {
		try {
			if (getInstance().IsPlayback()) {
				getInstance().Pause();
			} else {
				getInstance().Start();
			}
		} catch (XplayException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Throws only when a current track exists and its path is not on disk; with no current track
	 * nothing is checked.
	 */
	private void checkIsExistsCurrentTrack() throws XplayFileNotFoundException {
		TrackItem currentTrack = getCurrentTrack();
		if (currentTrack != null) {
			File f = new File(currentTrack.getPath());
			if (f.exists() == false) {
				throw new XplayFileNotFoundException("File not found",
						currentTrack);
			}
		}
	}

	/**
	 * Maps the stored option to an AudioThread buffer constant; any other value leaves the buffer
	 * size unchanged.
	 */
	private void setBufferSize() {
		if (App.Store.getBufferSize().equals("buffer_size_optimized")) {
			mAudioThread.setBufferSize(AudioThread.BUFFFER_SIZE_SMALL);
		} else if (App.Store.getBufferSize().equals("buffer_size_bug")) {
			mAudioThread.setBufferSize(AudioThread.BUFFFER_SIZE_BIG);
		} else if (App.Store.getBufferSize().equals("buffer_size_huge")) {
			mAudioThread.setBufferSize(AudioThread.BUFFFER_SIZE_HUGE);
		}
	}

	/**
	 * Called through the delayed message from notifyChangeListener, so changes within
	 * NOTIFICATION_LISTENERS_DELAY give one call.
	 */
	public interface OnPlayerStateChangeListener {
		/**
		 * This method called when a track has been changed
		 */
		public void onTrackChange();
	}

	/**
	 * Called at the start of onCreate, before system services and receivers are set up.
	 */
	public interface OnServiceCreatedListener {
		public void onServiceCreated();
	}

	public interface OnTrackServiceCompletionListener {
		public void onCompletion();
	}

}
