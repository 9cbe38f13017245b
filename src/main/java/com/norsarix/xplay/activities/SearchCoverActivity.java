/*
 * Lets the user choose a new cover image for the track the player service is currently playing,
 * and saves the choice as a JPEG cover file for that track. onCreate reads the track, then
 * InitControls wires the views and shows the track's embedded cover at once (updateList).
 * updateListAsync then runs a web image search on a background thread and swaps the full list into
 * the pager on the UI thread. Select, Default and Choose from file all end in saveCoverFromBitmap,
 * which deletes the existing covers before writing the new one. The static IsAllowDownload flag is
 * true from onStart until onDestroy.
 */
package com.norsarix.xplay.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.adapters.AdapterPagerCovers;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.GoogleCoverDownloader;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.controls.XplayImageView;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.utils.CoverUtils;
import com.norsarix.xplay.core.utils.PlayerUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchCoverActivity extends BaseLibraryActivity {
	/**
	 * Passed to startActivityForResult in startAlbumSelection and checked again in
	 * onActivityResult to recognise the picker's answer.
	 */
	private static final int PICK_REQUEST_CODE = 0;
	private static final String ALL_MIME_TYPE = "*/*";
	private static final String IMAGE_MIME_TYPE = "image/*";
	private static final String CONTENT_PREFIX = "content:";
	/**
	 * Indices of the text flipper's children, used with setDisplayedChild, so they must follow the
	 * child order in the layout.
	 */
	private static final int FLIPPER_TEXT_INDEX_EMPTY = 0;
	private static final int FLIPPER_TEXT_INDEX_SEARCH = 1;
	private static final int FLIPPER_TEXT_INDEX_DOWNLOADING = 2;

	/**
	 * Milliseconds, given to postDelayed in disableTopLoadingAnimation before the flipper switches
	 * to the empty text.
	 */
	private static final int FLIPPER_SHOW_EMPTY_MESSAGE_DELAY = 500;

	/**
	 * Read once in onCreate and used by every list build and save; getCoverItemFromTrackItem
	 * allows it to be null.
	 */
	public TrackItem currentTrackItem;
	AdapterPagerCovers adapterPagerCovers;
	/**
	 * Used while only the embedded cover is shown: it reports each page's load result and does
	 * nothing when all pages have loaded.
	 */
	private AdapterPagerCovers.OnLoadListener mDefaultOnLoadListener;
	/**
	 * Installed once the search results arrive: it also scrolls to the first result on the very
	 * first download and stops the top spinner when everything has loaded.
	 */
	AdapterPagerCovers.OnLoadListener mOnLoadListener;
	public ViewPager CurrentViewPager;
	Button mSelectButton;

	/**
	 * Items behind the pager; a pager position indexes this list directly in
	 * saveSelectedAlbumCover.
	 */
	Vector mDownloadItems;

	public static boolean IsAllowDownload = false;
	private Button mSelectFromFile;
	private Button mDefaultCoverButton;

	private XplayImageView mTopLoadingIcon;
	protected XplayImageView mCenterLoadingIcon;

	private TextView mDefaultDownloadInfo;
	ViewFlipper mTextFlipper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_cover);
		// Must run before InitControls, because InitControls calls updateList, which reads this
		// field.
		currentTrackItem = PlayerService.getInstance().getCurrentTrack();

		InitControls();

		saveCurrentOrientation();

	}

	@Override
	public void InitControls() {
		super.InitControls();

		CurrentViewPager = (ViewPager) findViewById(R.id.select_cover_pager);
		// Keeps up to 10 pages on each side of the current one alive, so loaded covers are not
		// dropped while swiping.
		CurrentViewPager.setOffscreenPageLimit(10);

		mSelectButton = (Button) findViewById(R.id.select_cover_select_button);
		mSelectButton.setText(getString(R.string.select));

		mDefaultCoverButton = (Button) findViewById(R.id.select_cover_default_button);
		mDefaultCoverButton.setText(getString(R.string.default_cover));

		mSelectFromFile = (Button) findViewById(R.id.select_cover_choose_from_file);
		mSelectFromFile.setText(getString(R.string.choose_from_file));
		mTitle.setText(getString(R.string.placeholder_cover));

		mTopLoadingIcon = (XplayImageView) findViewById(R.id.loading_icon);
		mCenterLoadingIcon = (XplayImageView) findViewById(R.id.select_cover_center_loading_icon);
		mTextFlipper = (ViewFlipper) findViewById(R.id.download_info_flipper);
		mTextFlipper.setAnimateFirstView(true);
		mTextFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_in));
		mTextFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up_out));
		// The search text shows until results arrive, when updateListAsync switches to the
		// downloading text.
		mTextFlipper.setDisplayedChild(FLIPPER_TEXT_INDEX_SEARCH);
		
		mDefaultDownloadInfo = (TextView)findViewById(R.id.select_cover_default_download_info);

		((TextView) findViewById(R.id.select_cover_empty_list_message)).setText(getString(
				R.string.no_covers));
		((TextView) findViewById(R.id.select_cover_download_info)).setText(getString(
				R.string.search_cover_info));
		((TextView) findViewById(R.id.select_cover_search_button)).setText(getString(
				R.string.search));

		CurrentViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Select is enabled only when the newly shown page has finished loading its image.
				mSelectButton.setEnabled(adapterPagerCovers.getIsLoaded(position));
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mDefaultOnLoadListener = new AdapterPagerCovers.OnLoadListener() {

			@Override
			public void onPageLoad(int position, boolean isLoaded) {
				processSuccessOrNotCoverDownload(position, isLoaded);				
			}

			@Override
			public void onAllLoad() {
			}
		};

		mOnLoadListener = new AdapterPagerCovers.OnLoadListener() {

			@Override
			public void onPageLoad(final int position, boolean isLoaded) {
				// Page 1 is the second item; when the file has an embedded cover at 0, it is the
				// first search result. The stored flag limits this auto-scroll to a single time.
				if (position == 1
						&& App.Store.getIsFirstCoverDownload() // only on the first cover download
						&& isLoaded) { // cover downloaded
					Handler h = new Handler(Looper.getMainLooper());
					h.postDelayed(new Runnable() {
						public void run() {
							// Runs 400 ms later on the main looper, so the pager is changed on the
							// UI thread.
							CurrentViewPager.setCurrentItem(position, true);
							App.Store.setIsFirstCoverDownload(false);
						}
					}, 400);
				}

				processSuccessOrNotCoverDownload(position, isLoaded);

			}

			@Override
			public void onAllLoad() {
				disableTopLoadingAnimation();
			}
		};

		mSelectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveSelectedAlbumCover();
				finish();
			}
		});

		mDefaultCoverButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The default cover is a 1x1 fully transparent bitmap, written through the same
				// path as any other cover.
				Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
				bitmap.eraseColor(Color.TRANSPARENT);
				saveCoverFromBitmap(bitmap);

				finish();
			}
		});

		mSelectFromFile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAlbumSelection();
			}
		});

		// The embedded cover shows at once; the async call then adds the search results without
		// blocking the UI thread.
		updateList();
		updateListAsync();
	}

	/**
	 * Display list.
	 */
	@Override
	public void updateList() {
		mDownloadItems = getCoverItemFromTrackItem();

		// Starts with the default listener, which only reports per-page results; updateListAsync
		// swaps in the fuller listener later.
		adapterPagerCovers = new AdapterPagerCovers(mDownloadItems, R.layout.select_cover_item, this,
				mDefaultOnLoadListener);

		CurrentViewPager.setAdapter(adapterPagerCovers);
	}

	/**
	 * Update list async. Redraw on UI thread.
	 */
	public void updateListAsync() {
		// The search does network I/O, so it runs on a plain background thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// retrieve covers
				final Vector downloadItems = makeDownloadItems();
				
				// something exists
				if(downloadItems.size()>0) {
					// The pages' list changes on the UI thread, together with the pager's notice.
					runOnUiThread(new Runnable() {
						public void run() {
							mDownloadItems = downloadItems;
							// Swaps in the listener that auto-scrolls and stops the top spinner,
							// now that remote pages will load.
							adapterPagerCovers.setOnLoadListener(mOnLoadListener);
							adapterPagerCovers.setItems(mDownloadItems);
							adapterPagerCovers.notifyDataSetChanged();
							disableCenterLoadingAnimation();
							mTextFlipper.setDisplayedChild(FLIPPER_TEXT_INDEX_DOWNLOADING);
						}
					});
					
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showNoCoversLabel();
						}
					});					
				}
				
				
				
			}
		}).start();
	}

	/**
	 * Retrieve list by doing internet search.
	 * 
	 * @return list.
	 */
	final Vector makeDownloadItems() {
		// Starts from the embedded cover, so position 0 means the same page before and after the
		// swap.
		Vector result = getCoverItemFromTrackItem();

		try {
			// Any failure here, such as network or JSON errors, is only printed; items added
			// before the failure stay in the result.
			JSONArray array = GoogleCoverDownloader.processSearchRequest(currentTrackItem);

			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = (JSONObject) array.get(i);
					// The image URL becomes the item's name, which the pager and
					// saveSelectedAlbumCover use to load the image.
					String url = obj.getString("unescapedUrl");

					result.add(new Item(0, url));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Add to result file cover if it is available
	 */
	private Vector getCoverItemFromTrackItem() {
		Vector result = new Vector();

		// Added only when the audio file really holds a cover image; the item's name is then the
		// audio file path rather than a URL.
		if (currentTrackItem != null && CoverUtils.fetchBitmapCoverFromAudioFile(currentTrackItem.getPath()) != null) {
			result.add(new Item(0, currentTrackItem.getPath()));
		}

		return result;
	}

	final void saveSelectedAlbumCover() {
		// The same index picks both the page view and the matching entry in mDownloadItems.
		int position = CurrentViewPager.getCurrentItem();
		View view = CurrentViewPager.getChildAt(position);
		XplayImageView cover = (XplayImageView) view.findViewById(App.getResourceId(R.id.imageViewCover));
		String coverName = ((Item) mDownloadItems.get(position)).getName();

		int size = PlayerUtils.getAverageSize();

		// Null when the page has not displayed its image yet. The image is then loaded at average
		// size, from the audio file or by download; if that fails, bitmap stays null and the save
		// below only deletes the old covers.
		Bitmap bitmap = cover.getInstalledBitmap();
		// not shown yet, so load it directly
		if (bitmap == null) {
			try {
				bitmap = CoverUtils.fetchBitmapCoverFromAudioFileIfExistsOrDownload(coverName, size, size);
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		saveCoverFromBitmap(bitmap);
		// Tells the app the player state changed, presumably so views showing the cover pick up
		// the new file.
		App.getInstance().processPlayerStateChange();
	}

	final void saveCoverFromBitmap(Bitmap bitmap) {
		// remove old one
		CoverUtils.deleteExistingCovers(currentTrackItem);

		// save selected
		if (bitmap != null) {
			// The path comes from the track plus the JPG extension; an existing file is replaced,
			// since old covers were deleted just above.
			String filePath = CoverUtils.makeCoverPathWithoutExtension(currentTrackItem) + CoverUtils.EXTENSION_JPG;

			try {
				File file = new File(filePath);
				file.createNewFile();
				// Both streams close even when a write fails.
				try (FileOutputStream out = new FileOutputStream(file);
						BufferedOutputStream bos = new BufferedOutputStream(out)) {
					// Written at JPEG quality 100, the highest setting.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					bos.flush();
				}

			} catch (FileNotFoundException e) {
				Log.i(null, "exception occurred");
				e.printStackTrace();
			} catch (IOException e) {
				Log.i(null, "exception occurred");
			}
		}
	}

	/**
	 * User comes back from the picker. Save the picked image as cover and finish.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code, or a cancelled pick, leaves the activity open and the cover
		// untouched.
		if (requestCode == PICK_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				Uri result = data.getData();

				if (result != null) {
					String filePath = result.toString();

					// Content URIs are resolved to a file path; file URIs give their path.
					if (filePath.toLowerCase().startsWith(CONTENT_PREFIX)) {
						filePath = Repository.getRealPathFromURI(Uri.parse((filePath)));
					} else {
						filePath = result.getPath();
					}
					
					// An empty path does nothing. If the file can't be decoded, decodeFile returns
					// null, so only the old covers are deleted.
					if(filePath.length()>0) {
						saveCoverFromBitmap(BitmapFactory.decodeFile(filePath));						
						finish();
					}
				}
			}
		}
	}

	/**
	 * Overridden with an empty body so the base class shows no options dialog on this screen.
	 */
	@Override
	public void ShowOptionsDialog() {
		// suppress
	}

	/**
	 * Returning false turns off the search key here.
	 */
	@Override
	public boolean onSearchRequested() {
		// suppress
		return false;
	}

	final void startAlbumSelection() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// The image picker starts at the external storage root and is limited to image MIME types.
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath())),
				IMAGE_MIME_TYPE);

		startActivityForResult(intent, PICK_REQUEST_CODE);
	}

	@Override
	protected void startMainPlaybackActivity() {
		// not needed here
	}

	@Override
	protected void onStart() {
		// Set before super.onStart and cleared in onDestroy, so it is true for as long as this
		// screen exists.
		IsAllowDownload = true;
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		IsAllowDownload = false;
		super.onDestroy();
	}

	/**
	 * On failure it hides the page's spinner and shows the failure text, then refreshes the
	 * adapter. On success it re-checks Select against the current page, since the page that loaded
	 * may not be the one on screen.
	 */
	final void processSuccessOrNotCoverDownload(int position, boolean isLoaded) {
		if (!isLoaded) {
			View parentView = CurrentViewPager.getChildAt(position);
			// No child view exists for that index, so only the adapter refresh runs.
			if (parentView != null) {
				TextView textView = (TextView) parentView.findViewById(App.getResourceId(R.id.empty_label));
				ImageView wheel = (ImageView) parentView.findViewById(App.getResourceId(R.id.imageViewCenterCoverLoader));
				wheel.setAnimation(null);
				wheel.setVisibility(View.GONE);

				if (textView != null) {
					textView.setVisibility(View.VISIBLE);
					textView.setText(getString(R.string.failed_to_download));
				}
			}
			adapterPagerCovers.notifyDataSetChanged();
		} else {
			mSelectButton.setEnabled(adapterPagerCovers.getIsLoaded(CurrentViewPager
					.getCurrentItem()));
		}
	}

	final void showNoCoversLabel() {
		disableCenterLoadingAnimation();
		disableTopLoadingAnimation();
		mDefaultDownloadInfo.setVisibility(View.VISIBLE);
		mDefaultDownloadInfo.setText(getString(R.string.no_covers_available));
	}

	final void disableCenterLoadingAnimation() {
		mCenterLoadingIcon.stopAnimation();
		mCenterLoadingIcon.setVisibility(View.INVISIBLE);
	}

	/**
	 * Hide the top loading icon and show the empty label after a delay.
	 */
	final void disableTopLoadingAnimation() {
		mTopLoadingIcon.stopAnimation();
		mTopLoadingIcon.setVisibility(View.INVISIBLE);

		// The Handler is bound to the calling thread's looper; runOnUiThread makes sure the
		// flipper always changes on the UI thread.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mTextFlipper.setDisplayedChild(FLIPPER_TEXT_INDEX_EMPTY);
					}
				});
			}
		}, FLIPPER_SHOW_EMPTY_MESSAGE_DELAY);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The same slide-down transition is set here and in finish, so leaving the screen either
		// way animates alike.
		overridePendingTransition(R.anim.slide_down_out, R.anim.slide_down_in);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.slide_down_out, R.anim.slide_down_in);
	}
}
