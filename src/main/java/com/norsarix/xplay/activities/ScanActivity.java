/*
 * Reads tags for every path in the static NewFiles list on a background thread and writes each
 * track's embedded cover into a folder on external storage. It then inserts the tracks into
 * Repository and reloads the player's playlist. Progress reaches the dialog through
 * readTagsHandler, one message per file. Callers fill NewFiles and call StartScanActivity;
 * onCreate starts the scan, and AfterScanningCallback empties NewFiles and dismisses the dialog.
 * Back and search keys are ignored while this screen is shown.
 */
package com.norsarix.xplay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.App.Store;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.Scanner;
import com.norsarix.xplay.core.dto.ImageData;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.exceptions.XplayException;
import com.norsarix.xplay.core.utils.CoverUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScanActivity extends BaseInterfaceActivity {

	/**
	 * One shared thread, so scans started by later instances run one after another, in order.
	 */
	private static ExecutorService scanExecutorService = Executors.newSingleThreadExecutor();
	
	private  final static String XplayCoversDirName = "XplayCovers";
	/**
	 * Resolved lazily by getImageDir; while the length is 0 the path has not been built yet.
	 */
	private  static String XplayCoversDir = "";
	private final static int PNG_IMAGETYPE_INDEX = 1;
	/**
	 * Paths to scan, filled before StartScanActivity and replaced with an empty vector at the end
	 * of each scan.
	 */
	public static Vector NewFiles = new Vector();

	// Updates the progress dialog with the index of the last processed file
	Handler readTagsHandler = new Handler() {
		// The handler is created during field setup on the main thread, so messages are handled
		// there and the dialog can be updated.
		public void handleMessage(Message msg) {
			Integer progress = (Integer) msg.obj;
			readProgressDialog.setProgress(progress);
		}
	};

	public static String getImageDir() {
		if (XplayCoversDir.length() == 0) {
			String sdCardName = Environment.getExternalStorageDirectory()
					.getPath();
			XplayCoversDir = sdCardName + "/" + XplayCoversDirName;
		}
		File folder = new File(XplayCoversDir);
		// mkdirs runs on every call, so the folder is recreated even after clearCoversCache has
		// deleted it.
		folder.mkdirs();
		return XplayCoversDir;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		saveCurrentOrientation();
		// On first start the covers folder is removed, so every cover is extracted again during
		// this scan.
		if (Store.getIsFirstStart()) {
			clearCoversCache();
		}
    	executeReadTags();
	}

	private void executeReadTags() {
		ShowScanProgressDialog();
		scanExecutorService.execute(new Runnable() {
			
			@Override
			public void run() {
				Vector tracks = new Vector();
				int i = 0;
				Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
				for (i = 0; i < NewFiles.size(); ++i) {
					TrackItem trackitem = Scanner.getTrackItem((String) NewFiles.get(i));
					fetchAndSaveCoverByTrackItem(trackitem);
					tracks.add(trackitem);

					Message msg = new Message();
					// The zero-based index is sent, so the last of 10 files reports 9.
					msg.obj = i;
					readTagsHandler.sendMessage(msg);
				}
				
				// All tracks are inserted in one call after the loop.
				Repository.InsertTracks(tracks);
				AfterScanningCallback();
				Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
				if(BasePlaybackActivity.getInstance()!=null){
					BasePlaybackActivity.getInstance().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Thread.currentThread().setPriority(Thread.MAX_PRIORITY);		
						}
					});
					}
				Log.i(null, "SCAN_TIME='" + App.StopMeasure()
						+ "' ");
			}
		});
	}

	protected void AfterScanningCallback() {
		forceCollect();
		try {
			Log.i(TAG, "All tags processed");
			Vector tracks = Repository.getLastPlayerTracks();
			// With an empty playback list the stored tracks become the playlist and the first
			// becomes current; otherwise only the list is replaced and the current track is left
			// alone.
			if (PlayerService.getInstance().getPlaybackList().size() == 0) {
				PlayerService.getInstance().setPlayList(tracks);
				if (tracks.size() > 0) {
					PlayerService.getInstance().setCurrentTrack(
							(TrackItem) tracks.firstElement());
				}
			} else {
				PlayerService.getInstance().setPlayList(tracks);
			}
		} catch (XplayException xex) {
		}
		NewFiles = new Vector();
		readProgressDialog.dismiss();
		// Only the first scan after installation moves on to playback or library, and the flag is
		// cleared afterwards.
		if (Store.getIsFirstScanAfterInstallation()) {
			XplayActivity.RunPlaybackActivityOrLibraryActivity();
			Store.setIsFirstScanAfterInstallation(false);
		}
		forceCollect();
	}

	public static void fetchAndSaveCoverByTrackItem(TrackItem trackitem) {
			String coverPath=CoverUtils.getCoverPath(trackitem);
			// An empty path means no cover has been saved for this track yet, so each cover is
			// extracted at most once.
			if(coverPath.length()==0){
				ImageData imagedata = Scanner
						.getImageData(trackitem.getPath());
				if(imagedata.getCover().length!=0){
					try {
					// Image type 1 gives the PNG extension; any other type is written as JPG.
					coverPath=CoverUtils.makeCoverPathWithoutExtension(trackitem)+CoverUtils.SUFFIX_PATH_DEFAULT_COVER+((imagedata.getImageType() == PNG_IMAGETYPE_INDEX) 
					? CoverUtils.EXTENSION_PNG : CoverUtils.EXTENSION_JPG);
					
					// The stream closes even when the write fails.
					try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(coverPath))) {
						bos.write(imagedata.getCover());
						bos.flush();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// A partly written cover would be taken for the track's cover from now on.
					new File(coverPath).delete();
				}
				}
			}
	}

	public static void clearCoversCache() {
		DeleteRecursive(new File(getImageDir()));
	}

	/**
	 * Depth-first, so a directory's children are deleted before the directory itself.
	 */
	static void DeleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				DeleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
	};

	public static void StartScanActivity() {
		Intent intent = new Intent(App.getInstance(), ScanActivity.class);
		// NEW_TASK is needed because the start uses the application context; NO_HISTORY drops the
		// screen from the back stack once it is left.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		App.getInstance().startActivity(intent);
	}

	private void forceCollect() {
		Runtime.getRuntime().gc();
		System.gc();
		System.runFinalization();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		App.cleanUpMemory();
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false blocks the search UI.
		return false;
	}
}
