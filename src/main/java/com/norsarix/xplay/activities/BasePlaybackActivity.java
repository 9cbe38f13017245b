/*
 * Base screen for playback activities. It finds its controls at runtime among the root layout's
 * direct children and sorts them by action string into typed lists, then keeps them in step with
 * the PlayerService singleton. Input handlers queue player commands on a single-thread executor,
 * so the commands run in order off the UI thread; view changes are posted back with runOnUiThread.
 * A ticker thread started in onStart sends a message to the UI handler every UPDATE_INTERVAL to
 * refresh position, clock and progress views, except while mIsSkipUpdate is set. Track-level
 * fields and covers refresh on focus gain and through updatePlaybackControls, and update methods
 * reach only controls that InitControls has collected.
 */
package com.norsarix.xplay.activities;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App.Store;
import com.norsarix.xplay.core.IChangeListener;
import com.norsarix.xplay.core.IPlayerService;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.controls.IParameterModificator;
import com.norsarix.xplay.core.controls.IProgressControl;
import com.norsarix.xplay.core.controls.XplayButton;
import com.norsarix.xplay.core.controls.XplayImageView;
import com.norsarix.xplay.core.controls.XplayRepeatingButton;
import com.norsarix.xplay.core.controls.XplayRepeatingButton.RepeatListener;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.exceptions.XplayException;
import com.norsarix.xplay.core.utils.BitmapUtils;
import com.norsarix.xplay.core.utils.CoverUtils;
import com.norsarix.xplay.core.utils.PlayerUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public abstract class BasePlaybackActivity extends BaseInterfaceActivity {

	/**
	 * PRESS_TIME_DELAY is the minimum gap in milliseconds between two accepted prev/next taps.
	 * SKIP_SEEK_TIME is the minimum gap between live seeks while dragging.
	 * OFFSET_PERCENT_FOR_SEEK_EXECUTING is how many progress points a drag must move for its
	 * release to seek. FORCE_SEEK_SPEED_INTERVAL is the accumulated progressive seek after which
	 * steps grow to SEEK_PERCENTS_20.
	 */
	private static final int PRESS_TIME_DELAY = 200;
	private static final int SKIP_SEEK_TIME = 700;
	private static final int REPEAT_WAIT_INTERVAL = 1000;
	private static final int OFFSET_PERCENT_FOR_SEEK_EXECUTING = 10;
	private static final int FORCE_SEEK_SPEED_INTERVAL = 50000;
	private static final int SEEK_PERCENTS_20 = 20;
	private static final int SEEK_PERCENTS_10 = 10;
	private static final int SEEK_PERCENTS_5 = 5;
	private static final int UPDATE_INTERVAL = 500;
	private static final String KBPS = " kb/s";
	private static final String HZ = " hz";
	private static final int HUNDRED = 100;
	private static final int THOUSAND = 1000;
	private static final int START_FROM_BEGINNING_INTERVAL = 3000;

	/**
	 * Edge length passed to the bitmap decoder for covers. It is static, so the last screen to run
	 * updateAverageSize sets it for every instance.
	 */
	protected static int mAverageAlbumSize = 0;
	protected int mCurrentPosition = 0;

	protected RelativeLayout mRootView;

	/**
	 * Compared with SystemClock.elapsedRealtime to throttle live seeks. The prev, next and release
	 * handlers reset it to 0 so the next drag event may seek at once.
	 */
	protected long mLastSeekEventTime = 0;
	/**
	 * Wall-clock time of the last accepted prev/next skip. Both buttons share it, so a prev tap
	 * within 200 ms of a next skip is ignored as well.
	 */
	protected long mLastPressTime = 0;
	/**
	 * Progress value, on the 0 to 100 scale the seek math assumes, of the last seek or of the drag
	 * start. A release seeks only if it is far enough from this value.
	 */
	protected int mlastSeekPosition = 0;
	/**
	 * Cleared while a play/pause toggle or a live seek is in progress, so drag events queue no
	 * further seeks.
	 */
	protected boolean mIsAllowSeek = true;
	protected volatile boolean mIsUpdate = true;
	/**
	 * While true, ticker messages do not refresh the views, so a track change or a drag is not
	 * overwritten by stale position data.
	 */
	protected boolean mIsSkipUpdate = false;
	protected boolean mHasFocus = false;
	/**
	 * Running total of progressive seek lengths during one long press; calculateSeekAmount reads
	 * it to decide when steps get larger.
	 */
	protected int mTimeSeekDelta = 0;
	/**
	 * The screen updater thread started last by runScreenUpdater.
	 */
	protected volatile Thread mScreenUpdater;

	/**
	 * Static path of the cover last shown or requested. isSameCover compares with it to skip
	 * reloading the same file.
	 */
	public static String mPrevCoverPath = "";

	/**
	 * Single-permit gate shared by all playback screens. A cover load runs only if it can take the
	 * permit.
	 */
	public static Semaphore mSemaphore = new Semaphore(1);

	/**
	 * Each list holds the controls whose action string matched in findControlsDinamically. Update
	 * and bind methods cast the elements back to the type named in the Vector.
	 */
	protected List dynamicTitleTexts = new Vector<TextView>();
	protected List dynamicArtistTexts = new Vector<TextView>();
	protected List dynamicAlbumTexts = new Vector<TextView>();
	protected List dynamicStartTexts = new Vector<TextView>();
	protected List dynamicEndTexts = new Vector<TextView>();
	protected List dynamicBitrateTexts = new Vector<TextView>();
	protected List dynamicSamplerateTexts = new Vector<TextView>();
	protected List dynamicTrackNumbers = new Vector<TextView>();
	protected List dynamicTime = new Vector<TextView>();
	protected List dynamicDayOfWeek = new Vector<TextView>();
	protected List dynamicDate = new Vector<TextView>();

	protected List dynamicTrackProgressControls = new Vector<IProgressControl>();
	protected List dynamicVolumeProgressControls = new Vector<IProgressControl>();
	protected List dynamicRatingProgressControls = new Vector<IProgressControl>();

	protected List dynamicAlbumCovers = new Vector<XplayImageView>();

	protected List dynamicButtonGoToLists = new Vector<XplayButton>();
	protected List dynamicButtonGoToSettings = new Vector<XplayButton>();
	protected List dynamicButtonStartEffects = new Vector<XplayButton>();
	protected List dynamicPauseButtons = new Vector<XplayButton>();
	protected List dynamicStopButtons = new Vector<XplayButton>();
	protected List dynamicMenuButtons = new Vector<XplayButton>();
	protected List dynamicPrevButtons = new Vector<XplayButton>();
	protected List dynamicNextButtons = new Vector<XplayButton>();
	protected List dynamicShuffleButtons = new Vector<XplayButton>();
	protected List dynamicRepeatButtons = new Vector<XplayButton>();

	/**
	 * Runs player commands and seeks one at a time in submission order, so a skip queued after a
	 * seek cannot overtake it.
	 */
	protected ExecutorService mExecutorService = Executors
			.newSingleThreadExecutor();
	protected ExecutorService mCoversUpdater = Executors
			.newSingleThreadExecutor();

	private static BasePlaybackActivity mPlaybackActivity;

	/**
	 * Returns the screen stored by onResume, or null once that screen has been destroyed or before
	 * any has resumed.
	 */
	public static BasePlaybackActivity getInstance() {
		return mPlaybackActivity != null ? mPlaybackActivity : null;

	}

	@Override
	public void InitControls() {
		super.InitControls();
		// Runs after the base setup so the layout is in place when the root's children are
		// scanned.
		findControlsDinamically();
	}

	/**
	 * Routes each discovered control by its action string. A null action is skipped and an unknown
	 * action is ignored. A cast that does not match the view's class throws ClassCastException.
	 * Each bind call loops over its whole list, so controls added earlier for the same action get
	 * their listener set again. For progress_volume the range and value are set before the
	 * listener is attached.
	 */
	protected void findControlsDinamically() {

		Vector controls = findDynamicParameterModificatorControls();
		for (IParameterModificator item : (Vector<IParameterModificator>) controls) {
			if (item.getAction() == null) {
				continue;
			}

			if (item.getAction().equals("display_title")) {
				dynamicTitleTexts.add((TextView) item);
			} else if (item.getAction().equals("display_artist")) {
				dynamicArtistTexts.add((TextView) item);
			} else if (item.getAction().equals("display_album")) {
				dynamicAlbumTexts.add((TextView) item);
			} else if (item.getAction().equals("display_bitrate")) {
				dynamicBitrateTexts.add((TextView) item);
			} else if (item.getAction().equals("display_samplerate")) {
				dynamicSamplerateTexts.add((TextView) item);
			} else if (item.getAction().equals("display_time_start")) {
				dynamicStartTexts.add((TextView) item);
			} else if (item.getAction().equals("display_time_end")) {
				dynamicEndTexts.add((TextView) item);
			} else if (item.getAction().equals("display_time")) {
				dynamicTime.add((TextView) item);
			} else if (item.getAction().equals("display_date")) {
				dynamicDate.add((TextView) item);
			} else if (item.getAction().equals("display_day_of_week")) {
				dynamicDayOfWeek.add((TextView) item);
			} else if (item.getAction().equals("display_track_number")) {
				dynamicTrackNumbers.add((TextView) item);
			} else if (item.getAction().equals("progress_rating")) {
				dynamicRatingProgressControls.add((IProgressControl) item);
				bindEventsToRatingProgressControls();
			} else if (item.getAction().equals("progress_track")) {
				dynamicTrackProgressControls.add((IProgressControl) item);
				bindEventsToTrackProgressControl();
			} else if (item.getAction().equals("progress_volume")) {
				dynamicVolumeProgressControls.add((IProgressControl) item);
				updateVolumeControls();
				bindEventsToVolumeProgressControl();
			} else if (item.getAction().equals("change_repeat")) {
				dynamicRepeatButtons.add((XplayButton) item);
				bindEventsToRepeatButtons();
			} else if (item.getAction().equals("change_shuffle")) {
				dynamicShuffleButtons.add((XplayButton) item);
				bindEventsToShuffleButtons();
			} else if (item.getAction().equals("process_button_next")) {
				dynamicNextButtons.add((XplayRepeatingButton) item);
				bindEventsToButtonsNext();
			} else if (item.getAction()
					.equals("process_button_playpause")) {
				dynamicPauseButtons.add((XplayButton) item);
				bindEventsToButtonsPlayPause();
			} else if (item.getAction().equals("process_button_stop")) {
				dynamicStopButtons.add((XplayButton) item);
				bindEventsToButtonsStop();
			} else if (item.getAction().equals("process_button_menu")) {
				dynamicMenuButtons.add((XplayButton) item);
				bindEventsToMenuButtons();
			} else if (item.getAction().equals("process_button_prev")) {
				dynamicPrevButtons.add((XplayRepeatingButton) item);
				bindEventsToButtonsPrev();
			} else if (item.getAction()
					.equals("start_activity_settings")) {
				dynamicButtonGoToSettings.add((XplayButton) item);
				bindEventsToButtonStartSettingsActivity();
			} else if (item.getAction().equals(
					"start_activity_current_list")) {
				dynamicButtonGoToLists.add((XplayButton) item);
				bindEventsToButtonStartListActivity();
			} else if (item.getAction().equals("start_activity_effects")) {
				dynamicButtonStartEffects.add((XplayButton) item);
				bindEventsToButtonStartEffects();
			} else if (item.getAction().equals("current_cover")) {
				dynamicAlbumCovers.add((XplayImageView) item);
				bindEventsToAlbumCoverImageView();
			}

		}

	}

	/**
	 * Only releasing a rating bar saves a value; drag events are ignored.
	 */
	protected void bindEventsToRatingProgressControls() {
		for (IProgressControl control : (List<IProgressControl>) dynamicRatingProgressControls) {
			control.setChangeListener(new IChangeListener() {

				@Override
				public void onStopTrackingTouch(IProgressControl seekBar) {
					processRatingBarStopTrackingTouch(seekBar);
				}

				@Override
				public void onStartTrackingTouch(IProgressControl seekBar) {

				}

				@Override
				public void onProgressChanged(IProgressControl seekBar,
						int progress, boolean fromUser) {

				}
			});
		}
	}

	/**
	 * Wires start, move and release of every track bar to the seek handlers that cooperate through
	 * mlastSeekPosition, mIsSkipUpdate and mIsAllowSeek.
	 */
	protected void bindEventsToTrackProgressControl() {

		for (IProgressControl control : (List<IProgressControl>) dynamicTrackProgressControls) {
			control.setChangeListener(new IChangeListener() {

				@Override
				public void onStopTrackingTouch(IProgressControl seekBar) {
					processSeekBarStopTrackingTouch(seekBar);
				}

				@Override
				public void onStartTrackingTouch(IProgressControl seekBar) {
					processSeekBarStartTrackingTouch(seekBar);
				}

				@Override
				public void onProgressChanged(IProgressControl seekBar,
						int progress, boolean fromUser) {
					processTrackProgressChanged(fromUser, seekBar);
				}
			});
		}
	}

	protected void bindEventsToVolumeProgressControl() {
		Log.i(null, "bindEventsToVolumeProgressControl");
		for (IProgressControl control : (List<IProgressControl>) dynamicVolumeProgressControls) {
			control.setChangeListener(new IChangeListener() {

				@Override
				public void onStopTrackingTouch(IProgressControl seekBar) {

				}

				@Override
				public void onStartTrackingTouch(IProgressControl seekBar) {

				}

				@Override
				public void onProgressChanged(IProgressControl seekBar,
						int progress, boolean fromUser) {
					// Only changes flagged fromUser are written to STREAM_MUSIC. Flags 0 asks the
					// system not to show its own volume panel.
					if (fromUser) {
						Log.i(null, "changed");
						mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress,
								0);
					}
				}
			});
		}
	}

	/**
	 * Gives every volume bar the music stream's maximum as its range and the current stream volume
	 * as its value. showVolumeToast calls it again so the bars follow volume-key changes.
	 */
	protected void updateVolumeControls() {
		Log.i(null, "bindEventsToVolumeProgressControl");
		for (IProgressControl control : (List<IProgressControl>) dynamicVolumeProgressControls) {
			control.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
			control.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		}
	}

	/**
	 * Only direct children of R.id.rootViev are checked, so a control nested inside another layout
	 * is never found. The root must be a RelativeLayout, or the cast throws.
	 */
	private Vector findDynamicParameterModificatorControls() {
		mRootView = (RelativeLayout) findViewById(R.id.rootViev);
		Vector modificatorItems = new Vector();

		for (int idx = 0; idx < mRootView.getChildCount(); idx++) {
			View itemView = mRootView.getChildAt(idx);
			if (itemView instanceof IParameterModificator) {
				modificatorItems.add(itemView);
			}
		}
		return modificatorItems;
	}

	/**
	 * Skipped while the window lacks focus. onWindowFocusChanged does a full refresh when focus
	 * returns.
	 */
	public void updatePlaybackControls() {
		if (mHasFocus) {
			updateConstantForTrackControls();
		}
	}

	/**
	 * Reads the current track on the UI thread. If the service has no current track, no view is
	 * touched.
	 */
	protected void updateConstantForTrackControls() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				TrackItem currentTrack = PlayerService.getInstance()
						.getCurrentTrack();
				if (currentTrack != null) {
					updateConstantForTracksControlsWithoutCover(currentTrack);
					updateAlbumCoversAsync();
					updatePauseButtons();
				}
			}
		});
	}

	/**
	 * Refreshes every text, counter and rating view except covers, so the focus handler can pair
	 * it with a synchronous cover load instead of the async one.
	 */
	protected void updateConstantForTracksControlsWithoutCover(
			TrackItem currentTrack) {
		String title = currentTrack.getTitle();
		for (TextView titleTextView : (Vector<TextView>) dynamicTitleTexts) {
			titleTextView.setText(title);
			enableOrDisableScrollTrackInfo(titleTextView);
		}

		String artist = currentTrack.getArtist();
		for (TextView artistTextView : (Vector<TextView>) dynamicArtistTexts) {
			artistTextView.setText(artist);
			enableOrDisableScrollTrackInfo(artistTextView);
		}

		String album = currentTrack.getAlbum();
		for (TextView albumTextView : (Vector<TextView>) dynamicAlbumTexts) {
			albumTextView.setText(album);
			enableOrDisableScrollTrackInfo(albumTextView);
		}

		String bitrate = PlayerService.getInstance().getBitRate() + KBPS;
		for (TextView bitRateView : (Vector<TextView>) dynamicBitrateTexts) {
			bitRateView.setText(bitrate);
		}

		String samplerate = PlayerService.getInstance().getSampleRate() + HZ;
		for (TextView sampleRateView : (Vector<TextView>) dynamicSamplerateTexts) {
			sampleRateView.setText(samplerate);
		}

		// Shows the service's track number over the playback list size; for example, track 3 of 12
		// tracks reads "3/12".
		String trackNumber = PlayerService.getInstance()
				.getCurrentTrackNumber()
				+ "/"
				+ PlayerService.getInstance().getPlaybackList().size();

		for (TextView trackNumberTextView : (Vector<TextView>) dynamicTrackNumbers) {
			trackNumberTextView.setText(trackNumber);
		}

		// The rating bar shows the stored rating of the current track, the same value that
		// processRatingBarStopTrackingTouch writes back.
		for (IProgressControl progressControl : (Vector<IProgressControl>) dynamicRatingProgressControls) {
			progressControl.setProgress(currentTrack.getRating());
		}
	}

	protected void bindEventsToButtonsPlayPause() {
		for (XplayButton control : (List<XplayButton>) dynamicPauseButtons) {
			control.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					processPlayPauseClick();
				}
			});

			// Returning true marks the long press as handled, so a long press restarts or stops
			// the track and does not also toggle play/pause.
			control.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					processPlayPauseLongClick();
					return true;
				}
			});
		}
	}

	/**
	 * The stop button shares the long-click handler: it restarts the track if playing and stops it
	 * otherwise.
	 */
	protected void bindEventsToButtonsStop() {
		for (XplayButton control : (List<XplayButton>) dynamicStopButtons) {
			control.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					processPlayPauseLongClick();
				}
			});
		}
	}

	protected void bindEventsToMenuButtons() {
		for (XplayButton control : (List<XplayButton>) dynamicMenuButtons) {
			control.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShowOptionsDialog();
				}
			});
		}
	}

	protected void bindEventsToButtonsNext() {
		for (XplayRepeatingButton control : (List<XplayRepeatingButton>) dynamicNextButtons) {

			control.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					processNextPress();

				}
			});

			// While the button is held, onRepeat fires with a growing repeatCount and seeks
			// forward. A plain tap goes to onClick and skips a track.
			control.setRepeatListener(new RepeatListener() {

				@Override
				public void startTouchRepeat() {

				}

				@Override
				public void onRepeat(View v, long duration, int repeatCount) {
					processNextRepeatPress(repeatCount);
				}

				@Override
				public void endTouchRepeat() {

				}
			}, REPEAT_WAIT_INTERVAL);
		}
	}

	protected void bindEventsToShuffleButtons() {
		for (XplayButton control : (List<XplayButton>) dynamicShuffleButtons) {
			control.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					processShuffleButtonClick();
				}
			});
		}
	}

	protected void bindEventsToRepeatButtons() {
		for (XplayButton control : (List<XplayButton>) dynamicRepeatButtons) {
			control.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					processRepeatButtonClick();

				}
			});
		}

	}

	/**
	 * A tap opens the current playing list. A long press opens the main library.
	 */
	protected void bindEventsToButtonStartListActivity() {
		for (XplayButton item : (List<XplayButton>) dynamicButtonGoToLists) {
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startCurrentPlayingListActivity();
				}
			});
		}
		for (XplayButton item : (List<XplayButton>) dynamicButtonGoToLists) {
			item.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					startMainLibraryActivity();
					return false;
				}
			});
		}
	}

	protected void bindEventsToButtonStartSettingsActivity() {
		for (XplayButton item : (List<XplayButton>) dynamicButtonGoToSettings) {
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startSettingsActivity();
				}
			});
		}
	}

	protected void bindEventsToButtonStartEffects() {
		for (XplayButton item : (List<XplayButton>) dynamicButtonStartEffects) {
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startEffectsActivity();
					Log.i(null, "click_effects");
				}
			});
		}
	}

	protected void bindEventsToButtonsPrev() {
		for (XplayRepeatingButton control : (List<XplayRepeatingButton>) dynamicPrevButtons) {

			control.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					processPrevPress();

				}
			});

			control.setRepeatListener(new RepeatListener() {

				@Override
				public void startTouchRepeat() {

				}

				@Override
				public void onRepeat(View v, long duration, int repeatCount) {
					processPrevRepeatPress(repeatCount);
				}

				@Override
				public void endTouchRepeat() {

				}
			}, REPEAT_WAIT_INTERVAL);
		}
	}

	/**
	 * Skips work if the path equals the last one or is empty. isSameCover runs first and stores
	 * the new path, so an empty path shows default images only on the first of consecutive empty
	 * calls.
	 */
	public void updateAlbumCoversAsync() {
		String coverPath = CoverUtils.getCoverPath();

		if (isSameCover(coverPath) || isEmptyPath(coverPath)) {
			return;
		}

		loadCoverAsync(coverPath, new OnCoverLoaded() {

			@Override
			public void coverLoaded(Bitmap coverBitmap) {
				setCoverImages(coverBitmap);
			}
		});
	}

	/**
	 * Has a side effect: an empty path puts the default image on every cover view before returning
	 * true.
	 */
	public boolean isEmptyPath(String coverPath) {
		boolean res = (coverPath.length() == 0);
		if (res) {
			setCoverDefaultImages();
		}
		return res;
	}

	/**
	 * Has a side effect: always stores the path in mPrevCoverPath, so a later call with the same
	 * path returns true.
	 */
	public boolean isSameCover(String coverPath) {
		boolean res = coverPath.equals(mPrevCoverPath);
		mPrevCoverPath = coverPath;
		return res;
	}

	/**
	 * Decodes on the calling thread and does not consult mPrevCoverPath. It is used on focus gain,
	 * when the cover must be shown at once.
	 */
	public void updateAlbumCovers() {
		mPrevCoverPath = CoverUtils.getCoverPath();

		Bitmap coverBitmap = getCoverBitmap(mPrevCoverPath);

		setCoverImages(coverBitmap);

	}

	/**
	 * A null bitmap or one BitmapUtils reports as blank falls back to the default images. The
	 * method then releases mSemaphore.
	 */
	public void setCoverImages(Bitmap coverBitmap) {
		if (coverBitmap == null || BitmapUtils.isBlankImage(coverBitmap)) {
			setCoverDefaultImages();
		} else {
			setCoverBitmapImages(coverBitmap);
		}
		mSemaphore.release();
	}

	public void setCoverBitmapImages(Bitmap coverBitmap) {
		for (XplayImageView item : (List<XplayImageView>) dynamicAlbumCovers) {
			item.setImageBitmap(coverBitmap);
		}
	}

	public void setCoverDefaultImages() {
		Log.i(null, "default_images");
		for (XplayImageView item : (List<XplayImageView>) dynamicAlbumCovers) {
			item.setDefaultImage();
		}
	}

	/**
	 * Marks every play/pause button enabled when the service reports playback, so the button shows
	 * the playing state. Errors from the service are only printed.
	 */
	final void updatePauseButtons() {
		if (PlayerService.getInstance() != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						boolean isPlayback = PlayerService.getInstance()
								.IsPlayback();
						for (XplayButton control : (List<XplayButton>) dynamicPauseButtons) {
							control.setIsEnabled(isPlayback);
						}
					} catch (XplayException e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

	/**
	 * Refreshes the views that change with time or position: elapsed and end times, clock, date,
	 * weekday and track progress. The ticker and the player command handlers call it.
	 */
	protected void updateVariableForTrackControls() {
		updateStartTextControls();
		updateEndTextContorls();
		updateTimeControls();
		updateDateControls();
		updateDayOfWeekControls();
		updateTrackProgressControls();
	}

	protected void updateEndTextContorls() {
		if (PlayerService.getInstance() != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {

						IPlayerService service = PlayerService.getInstance();
						int duration = 0;
						// With the remaining-time setting, the end field shows duration minus
						// position. For example, 180000 minus 45000 gives 135000, which becomes
						// 135 before formatting.
						if (Store.getIsShowRemaningTime()) {
							duration = service.getDuration()
									- service.getPosition();
						} else {
							duration = service.getDuration();
						}
						String timeString = PlayerUtils
								.makeTimeString(duration / THOUSAND);
						for (TextView control : (Vector<TextView>) dynamicEndTexts) {
							control.setText(timeString);
						}

					} catch (XplayException e) {
					}
				}
			});

		}
	}

	protected void updateStartTextControls() {
		if (PlayerService.getInstance() != null) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						String timeString = PlayerUtils
								.makeTimeString(PlayerService.getInstance()
										.getPosition() / THOUSAND);
						for (TextView control : (Vector<TextView>) dynamicStartTexts) {
							control.setText(timeString);
						}
					} catch (XplayException e) {

					}

				}
			});
		}
	}

	/**
	 * Builds a new formatter on each call, using the default locale and time zone, and shows hours
	 * and minutes.
	 */
	protected void updateTimeControls() {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String timeString = new SimpleDateFormat("HH:mm")
						.format(new Date());
				for (TextView control : (Vector<TextView>) dynamicTime) {
					control.setText(timeString);
				}
			}
		});
	}

	protected void updateDateControls() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String dateString = new SimpleDateFormat("dd MMMM yyyy")
						.format(new Date());
				for (TextView control : (Vector<TextView>) dynamicDate) {
					control.setText(dateString);
				}
			}
		});
	}

	protected void updateDayOfWeekControls() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String day = new SimpleDateFormat("EEEE").format(new Date());
				for (TextView control : (Vector<TextView>) dynamicDayOfWeek) {
					control.setText(day);
				}
			}
		});
	}

	/**
	 * Skipped when no service exists. Otherwise the bars show the playback position as a
	 * percentage.
	 */
	protected void updateTrackProgressControls() {
		if (PlayerService.getInstance() != null) {
			updateTrackProgressControls(getSeekBarCalculatedPosition());

		}

	}

	protected void updateTrackProgressControls(final int progress) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (IProgressControl seekBar : (List<IProgressControl>) dynamicTrackProgressControls) {
					seekBar.setProgress(progress);
				}
			}
		});
	}

	private void setMaxTrackProgressControls() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					for (IProgressControl progressControl : (Vector<IProgressControl>) dynamicTrackProgressControls) {
						progressControl.setMax(PlayerService.getInstance()
								.getDuration() / THOUSAND);
					}
				} catch (XplayException e) {
					processException(e);
				}

			}
		});
	}

	/**
	 * Reads the shuffle flag from Store and mirrors it on every shuffle button.
	 */
	protected void updateShuffleState() {
		for (XplayButton control : (List<XplayButton>) dynamicShuffleButtons) {
			control.setIsEnabled(Store.getShuffleEnabled());
			Log.i(null, "Store.getShuffleEnabled()="
					+ Store.getShuffleEnabled());
		}
	}

	/**
	 * "Off" clears both repeat flags. "List" sets only the list flag. Any other mode sets only the
	 * track flag. The flag not named by a branch keeps its earlier value.
	 */
	protected void updateRepeatState() {
		for (XplayButton control : (List<XplayButton>) dynamicRepeatButtons) {
			if (Store.getRepeatMode().equals("Off")) {
				control.setIsRepeatListEnabledEnabled(false);
				control.setIsRepeatTrackEnabled(false);
			} else if (Store.getRepeatMode().equals("List")) {
				control.setIsRepeatListEnabledEnabled(true);
			} else {
				control.setIsRepeatTrackEnabled(true);
			}
		}
	}

	protected void bindEventsToAlbumCoverImageView() {
		// The lock screen gets no long-press cover search.
		if (this instanceof LockScreenActivity) {
			return;
		}

		for (ImageView control : (Vector<ImageView>) dynamicAlbumCovers) {
			control.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					startSearchCoverActivity();
					return false;
				}
			});
		}

	}

	@Override
	protected void onDeleteAccept(Item item) {
		ExecuteDelete(PlayerService.getInstance().getCurrentTrack());
	}

	@Override
	public void ExecuteDelete(Item item) {
		TrackItem track = (TrackItem) item;
		Vector<TrackItem> tracksList = new Vector<TrackItem>();
		tracksList.add(track);
		Repository.deleteTracksList(tracksList);
		// Passes true to restorePlaybackListAfterDeletion, whose code is in the base class, after
		// the current track has been removed from the repository.
		restorePlaybackListAfterDeletion(true);

	}

	@Override
	public void onCloseSelectPlaylistDialog(DialogInterface dlg, Item selItem) {

		// Adds only when the dialog recorded a selection other than NOTHING_SELECTED and an item
		// was passed. The playback list is refreshed afterwards.
		if (mSelectDialog.CurrentSelectedItemId != SelectDialog.NOTHING_SELECTED
				&& selItem != null) {
			ExecuteAddToPlayList(selItem, mSelectDialog.CurrentSelectedItemId);
			refreshPlayBackList();
		}
	}

	@Override
	public void ExecuteAddToPlayList(Item selItem, int playListId) {
		// selItem must be a TrackItem, or the cast throws; it is wrapped as a one-element list for
		// the repository.
		List<TrackItem> selectedChildrens = Arrays
				.asList((TrackItem) selItem);

		Repository.InsertTracksToPlayList(selectedChildrens, playListId);
	}

	/**
	 * Track numbers from the service start at 1. The last track is the one whose number equals the
	 * list size.
	 */
	final boolean isTrackInStartOfList() {
		return (PlayerService.getInstance().getCurrentTrackNumber() == 1);
	}

	final boolean isTrackInEndOfList() {
		return (PlayerService.getInstance().getCurrentTrackNumber() == PlayerService
				.getInstance().getPlaybackList().size());
	}

	/**
	 * Selecting a TextView lets marquee ellipsizing scroll, so the Store setting turns scrolling
	 * of long titles on or off.
	 */
	private void enableOrDisableScrollTrackInfo(final TextView view) {
		boolean res = Store.getIsScrollTrackInfo();
		view.setSelected(res);
		view.setSelectAllOnFocus(res);

	}

	/**
	 * Runs on the command executor. If playing, Stop then Start replays the track from its start;
	 * otherwise the track is only stopped. The bar is set to 0 before the full refresh.
	 */
	protected void processPlayPauseLongClick() {
		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					if (PlayerService.getInstance().IsPlayback()) {
						PlayerService.getInstance().Stop();
						PlayerService.getInstance().Start();
					} else {
						PlayerService.getInstance().Stop();
					}
					updateTrackProgressControls(0);
					updateVariableForTrackControls();
				} catch (XplayException e) {
					processException(e);
				}

			}
		});
	}

	/**
	 * The first repeat of a long press resets the progressive seek accumulator, so each new hold
	 * starts with small steps again; the same holds for next.
	 */
	protected void processPrevRepeatPress(int repeatCount) {
		if (repeatCount == 0) {
			mTimeSeekDelta = 0;
		}
		// Step example with linear 5 percent: duration 200000 gives a step of 10000, so position
		// 3000 targets -7000. Below zero, a previous track with duration 100000 starts at 100000
		// minus its own 5000 step, which is 95000. On the first track playback stops.
		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					int duration = PlayerService.getInstance().getDuration();
					int currentTime = PlayerService.getInstance().getPosition();
					int timeAfterSeek = calculateTargetPositionWhenPrevLongPressRepeat(
							duration, currentTime);
					if (timeAfterSeek < 0) {
						if (!isTrackInStartOfList()) {
							PlayerService.getInstance().Prev(false);
							int newDuration = PlayerService.getInstance()
									.getDuration();
							timeAfterSeek = calculateTargetPositionWhenPrevLongPressRepeat(
									newDuration, newDuration);
							PlayerService.getInstance().setPosition(
									timeAfterSeek);
							PlayerService.getInstance().Start();
						} else {
							PlayerService.getInstance().Stop();
						}
					} else {
						PlayerService.getInstance().setPosition(timeAfterSeek);

					}
					updateVariableForTrackControls();
				} catch (XplayException e) {
					processException(e);
				}

			}
		});
	}

	/**
	 * Mirrors the prev repeat: repeatCount 0 resets the progressive accumulator, then each repeat
	 * seeks forward one step.
	 */
	protected void processNextRepeatPress(int repeatCount) {
		if (repeatCount == 0) {
			mTimeSeekDelta = 0;
		}
		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					int duration = PlayerService.getInstance().getDuration();
					int currentTime = PlayerService.getInstance().getPosition();
					int timeAfterSeek = calculateTargetPositionWhenNextLongPressRepeat(
							duration, currentTime);
					// A target past the end skips to the next track. On the last track, playback
					// pauses and the position is parked at the duration.
					if (timeAfterSeek > duration) {
						if (!isTrackInEndOfList()) {
							PlayerService.getInstance().Next();
						} else {
							PlayerService.getInstance().Pause();
							PlayerService.getInstance().setPosition(duration);
						}
					} else {
						PlayerService.getInstance().setPosition(timeAfterSeek);
					}
					updateVariableForTrackControls();
				} catch (XplayException e) {
					processException(e);
				}

			}
		});
	}

	/**
	 * duration / HUNDRED is one percent of the track, so the step is a whole number of percent
	 * units. Integer division drops the remainder; a duration under 100 gives a step of 0.
	 */
	final int calculateTargetPositionWhenPrevLongPressRepeat(int duration,
			int currentTime) {
		return currentTime - calculateSeekAmount(duration / HUNDRED);
	}

	final int calculateTargetPositionWhenNextLongPressRepeat(int duration,
			int currentTime) {
		return currentTime + calculateSeekAmount(duration / HUNDRED);
	}

	/**
	 * The default step is 5 units; the linear types choose 5, 10 or 20, and an unknown type keeps
	 * 5. In progressive mode, with a 200000 duration each step is 10000. After five repeats the
	 * total reaches 50000, which is not above the limit, so the sixth step is still 10000. From
	 * the seventh repeat on, each step is 40000.
	 */
	private int calculateSeekAmount(int unitSize) {
		int seekLength = unitSize
				* SEEK_PERCENTS_5;

		if (Store.getTypeOfSeek().equals("seek_type_progressive")) {
			if (mTimeSeekDelta > FORCE_SEEK_SPEED_INTERVAL) {
				seekLength = unitSize * SEEK_PERCENTS_20;
			}
			mTimeSeekDelta += seekLength;
		} else if (Store.getTypeOfSeek().equals("seek_type_linear5")) {
			// keeps the default 5 percent step
		} else if (Store.getTypeOfSeek().equals("seek_type_linear10")) {
			seekLength = unitSize * SEEK_PERCENTS_10;
		} else if (Store.getTypeOfSeek().equals("seek_type_linear20")) {
			seekLength = unitSize * SEEK_PERCENTS_20;
		}

		return seekLength;
	}

	protected void processPlayPauseClick() {
		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				// Clearing mIsAllowSeek during the toggle keeps drag events from queuing seeks
				// until the button state has been refreshed.
				mIsAllowSeek = false;
				PlayerService.processPlayPauseChange();
				updatePauseButtons();
				mIsAllowSeek = true;
			}
		});
	}

	protected void processPrevPress() {
		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Taps within PRESS_TIME_DELAY of the last skip are dropped. With the
					// start-from-beginning setting and at least 3000 into the track, the tap
					// restarts the track; otherwise it goes to the previous one. Only the skip
					// path updates mLastPressTime.
					if ((System.currentTimeMillis() - mLastPressTime) >= PRESS_TIME_DELAY) {
						if (Store.getPreviousButtonAction().equals(
								"previous_action_start_from_beginning")
								&& PlayerService.getInstance().getPosition() >= START_FROM_BEGINNING_INTERVAL) {
							PlayerService.getInstance().Stop();
							PlayerService.getInstance().Start();

						} else {
							// The flag pauses ticker refreshes while the service changes track, so
							// the old position is not drawn over the new track.
							mIsSkipUpdate = true;
							mLastSeekEventTime = 0;
							PlayerService.getInstance().Prev();
							mLastPressTime = System.currentTimeMillis();
							mIsSkipUpdate = false;
						}
						updateTrackProgressControls(0);
						updateConstantForTrackControls();
						updateVariableForTrackControls();

					}
				} catch (XplayException e) {
					mIsSkipUpdate = false;
					processException(e);
				}
			}
		});
	}

	protected void processRepeatButtonClick() {
		PlayerService.processRepeatChange();
		updateRepeatState();
	}

	protected void processShuffleButtonClick() {
		Store.setShuffleEnabled(!Store.getShuffleEnabled());
		updateShuffleState();
		updateServicePlayList();
	}

	protected void processNextPress() {
		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Raises the priority of the executor's own thread, so this also affects
					// commands queued after the skip.
					Thread.currentThread().setPriority(
							Thread.MAX_PRIORITY);
					// Measures how long the skip and refresh take and logs the result.
					App.StartMeasure();
					if ((System.currentTimeMillis() - mLastPressTime) >= PRESS_TIME_DELAY) {
						mIsSkipUpdate = true;
						mLastSeekEventTime = 0;
						PlayerService.getInstance().Next();
						mLastPressTime = System.currentTimeMillis();
						mIsSkipUpdate = false;
						updateTrackProgressControls(0);
						updateConstantForTrackControls();
						updateVariableForTrackControls();
						Log.i(null, "NextMeasuredTime=" + App.StopMeasure());

					}
				} catch (XplayException e) {
					mIsSkipUpdate = false;
					processException(e);
				}
			}
		});
	}

	/**
	 * Returns the position as a percentage of the duration: 45000 of 180000 gives 25. A zero
	 * duration divides by 1 instead. If the service throws, the result is 1.
	 */
	protected int getSeekBarCalculatedPosition() {
		int persentPosition = 1;
		try {
			int duration = PlayerService.getInstance().getDuration();
			persentPosition = PlayerService.getInstance().getPosition()
					* HUNDRED / (duration == 0 ? 1 : duration);
		} catch (XplayException e) {
		}
		return persentPosition;
	}

	/**
	 * Decodes at roughly the average cover size. updateAverageSize must have run first, or the
	 * size is 0.
	 */
	final Bitmap getCoverBitmap(String coverPath) {
		return BitmapUtils.decodeSampledBitmapFromFile(coverPath,
				mAverageAlbumSize, mAverageAlbumSize);
	}

	/**
	 * Starts a new thread for every request; the semaphore, not a pool, limits the work.
	 */
	private void loadCoverAsync(String coverPath, OnCoverLoaded listener) {
		new Thread(new CoverLoadedRunnable(coverPath, listener)).start();

	}

	interface OnCoverLoaded {
		void coverLoaded(Bitmap coverBitmap);
	}

	/**
	 * Decodes off the UI thread and posts the callback to the UI thread. A run that cannot take
	 * the permit returns without decoding, so a request made while another load holds the permit
	 * is dropped rather than queued.
	 */
	class CoverLoadedRunnable implements Runnable {

		OnCoverLoaded mOnCoverLoaded;
		Bitmap mCurrentBitmap;
		private String mCoverPath = "";

		public CoverLoadedRunnable(String coverPath, OnCoverLoaded listener) {
			this.mCoverPath = coverPath;
			this.mOnCoverLoaded = listener;
		}

		@Override
		public void run() {
			Thread.currentThread().setPriority(
					Thread.MAX_PRIORITY);
			if (mSemaphore.tryAcquire()) {
				mCurrentBitmap = getCoverBitmap(mCoverPath);
				if (mOnCoverLoaded != null) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mOnCoverLoaded.coverLoaded(mCurrentBitmap);
						}
					});
				}
				// Released right after posting, so the UI callback may run after the permit is
				// free again.
				mSemaphore.release();

			}

		}

	}

	/**
	 * Marks the drag start: ticker refreshes stop so they cannot move the bar under the finger,
	 * and the start value becomes the reference for the release check.
	 */
	protected void processSeekBarStartTrackingTouch(
			final IProgressControl seekBar) {

		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				mIsSkipUpdate = true;
				mlastSeekPosition = seekBar.getProgress();
			}
		});

	}

	protected void processSeekBarStopTrackingTouch(final IProgressControl seekBar) {
		mExecutorService.execute(new Runnable() {

			@Override
			public void run() {
				try {
					int progress = seekBar.getProgress();
					// Seeks only if the bar moved more than 10 points: from 30, releasing at 38
					// does nothing, while releasing at 45 seeks to 45 percent of the duration. The
					// flags are restored in both cases.
					if (Math.abs(mlastSeekPosition - progress) > OFFSET_PERCENT_FOR_SEEK_EXECUTING) {
						int seek = seekBar.getProgress()
								* PlayerService.getInstance().getDuration()
								/ HUNDRED;
						PlayerService.getInstance().setPosition(seek);
					}
					mIsAllowSeek = true;
					mIsSkipUpdate = false;
					mLastSeekEventTime = 0;
				} catch (XplayException e) {
					processException(e);
				}
			}
		});

	}

	/**
	 * Writes the bar's value as the current track's rating and saves it through the repository.
	 * Nothing happens without a current track.
	 */
	protected void processRatingBarStopTrackingTouch(IProgressControl ratingBar) {
		TrackItem currentTrack = PlayerService.getInstance().getCurrentTrack();
		if (currentTrack != null) {
			currentTrack.setRating(ratingBar.getProgress());
			Repository.UpdateTracks(Arrays.asList(currentTrack));
		}
	}

	protected void processTrackProgressChanged(boolean fromUser,
			final IProgressControl seekBar) {
		if (fromUser) {
			updateRelatedProgressControls(seekBar.getProgress());
			// During a drag, every track bar follows the finger. A real seek is queued at most
			// once per SKIP_SEEK_TIME, and only while no toggle or other seek holds mIsAllowSeek.
			if ((SystemClock.elapsedRealtime() - mLastSeekEventTime) > SKIP_SEEK_TIME
					&& mIsAllowSeek) {
				mExecutorService.execute(new Runnable() {

					@Override
					public void run() {
						try {
							// Checked again on the executor, because state may have changed while
							// the task waited in the queue.
							if (mIsAllowSeek) {
								mIsAllowSeek = false;
								int seek = seekBar.getProgress()
										* PlayerService.getInstance()
												.getDuration() / HUNDRED;
								PlayerService.getInstance().setPosition(seek);
								updateStartTextControls();
								updateEndTextContorls();
								mLastSeekEventTime = SystemClock
										.elapsedRealtime();
								// Recording the seeked value means a release close to it will not
								// seek a second time.
								mlastSeekPosition = seekBar.getProgress();
								mIsAllowSeek = true;
							}
						} catch (XplayException e) {
						}

					}
				});
			}
		}

	}

	protected void updateRelatedProgressControls(final int progress) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				for (IProgressControl seekBar : (List<IProgressControl>) dynamicTrackProgressControls) {
					seekBar.setProgress(progress);
				}
			}
		});

	}

	/**
	 * Ticks every 500 ms and posts to the UI handler until onStop clears mIsUpdate. Each onStart
	 * starts a new thread; an old one ends at its next check of the flag or of mScreenUpdater.
	 */
	protected void runScreenUpdater() {
		mIsUpdate = true;
		mScreenUpdater = new Thread(new Runnable() {

			@Override
			public void run() {
				while (mIsUpdate && mScreenUpdater == Thread.currentThread()) {
					try {
						Thread.sleep(UPDATE_INTERVAL);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					Message msg = mUpdateScreenHandler.obtainMessage();
					mUpdateScreenHandler.sendMessage(msg);
				}

			}
		});
		mScreenUpdater.start();

	}

	/**
	 * Made with the no-argument Handler constructor, so messages run on the looper of the thread
	 * that builds the activity. The ticker's messages therefore refresh views from that thread.
	 */
	protected Handler mUpdateScreenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (!mIsSkipUpdate) {
				updateVariableForTrackControls();
			}
		}
	};

	@Override
	public void ShowSelectPlayListDialog(Item item) {
		super.ShowSelectPlayListDialog(PlayerService.getInstance()
				.getCurrentTrack());
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Resets the flags when the screen starts, so an interrupted drag or skip from earlier
		// cannot block seeks or ticker refreshes.
		mIsAllowSeek = true;
		mIsSkipUpdate = false;
		mIsUpdate = true;
		runScreenUpdater();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the flag ends the ticker loop at its next check; one more message may still be
		// sent after the sleep in progress.
		mIsUpdate = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The static instance points at the most recently resumed playback screen and is cleared
		// in that screen's onDestroy.
		mPlaybackActivity = this;
		// Re-reads shuffle and repeat from Store and play state from the service each time the
		// screen comes to the front.
		updateShuffleState();
		updateRepeatState();
		updatePauseButtons();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Saved so updatePlaybackControls can skip work while the window is in the background.
		mHasFocus = hasFocus;

		if (mHasFocus) {
			if (PlayerService.getInstance() == null) {
				return;
			}
			// Clearing the stored path means the next async update does not treat its path as
			// already shown.
			mPrevCoverPath = "";
			// Cover views are measured here, after layout; before layout getHeight and getWidth
			// return 0, which would make the decode size 0.
			updateAverageSize();
			TrackItem currentTrack = PlayerService.getInstance()
					.getCurrentTrack();
			if (currentTrack != null) {
				updateConstantForTracksControlsWithoutCover(currentTrack);
				updateAlbumCovers();
			}

			updateVariableForTrackControls();
		}
	}

	/**
	 * Averages each cover's smaller side. Views of 300x200 and 100x150 give (200 + 100) / 2 = 150.
	 * With no cover views, PlayerUtils.getAverageSize is used.
	 */
	protected void updateAverageSize() {
		int controlsCount = 0;
		int resultSize = PlayerUtils.getAverageSize();

		resultSize = 0;
		for (ImageView itemControl : (List<ImageView>) dynamicAlbumCovers) {
			resultSize += Math.min(itemControl.getHeight(),
					itemControl.getWidth());
			controlsCount++;
		}
		resultSize = (controlsCount == 0) ? PlayerUtils.getAverageSize()
				: resultSize / controlsCount;

		mAverageAlbumSize = resultSize;
	}

	@Override
	protected void showVolumeToast() {
		super.showVolumeToast();
		updateVolumeControls();
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference only if it still points at this screen, so a newer screen
		// that has since resumed keeps its entry.
		if (mPlaybackActivity == this)
			mPlaybackActivity = null;
		super.onDestroy();
	}

}
