/*
 * Finds audio files on external storage through a native library, keeps the repository's track
 * list in step with them, and turns native tag and property data into display items and track
 * records. DetectNewFiles lists all paths under ROOT_DIR, deletes stored tracks whose paths are no
 * longer listed and returns only the listed paths not yet stored. ExecuteScanFiles and
 * ExecuteRescanFiles run it on one shared single-thread executor. When it finds paths, they assign
 * them to ScanActivity.NewFiles before calling StartScanActivity. The tag helpers pass each text
 * field through EncodingUtils.GetCorrectedString before wrapping it.
 */
package com.norsarix.xplay.core;

import android.os.Environment;
import android.util.Log;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.ScanActivity;
import com.norsarix.xplay.core.dto.ImageData;
import com.norsarix.xplay.core.dto.ScanItem;
import com.norsarix.xplay.core.dto.TrackInfoItem;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.utils.EncodingUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Scanner {
	final private static int MEGA = (1024);
	/**
	 * Single-threaded executor for file scans
	 */
	private static ExecutorService mSearchExecutor = Executors.newFixedThreadPool(1);

	/**
	 * Local General Vars 
	 */
	public static String ROOT_DIR = Environment.getExternalStorageDirectory().getPath();

	// Load the native scanner library
	static{
		// A missing library is caught and printed to standard error, so class initialization still
		// completes; the native methods below are only usable when the load succeeded.
		try {
			System.loadLibrary("scanner");		
		} catch (UnsatisfiedLinkError e) {
			System.err.println("Native code library failed to load.\n" + e);
		}
	}

	/**
	 * Gets the file list in a dir
	 * @param folder - dir to parse
	 * @return String array with all filenames
	 */
	public static native String[] getFiles(String folder);
	/**
	 * Returns technical properties as one string of name=value pairs separated by semicolons, the
	 * format getFilePropertiesList splits.
	 */
	public static native String getFileProperties(String fileName);
	public static native ScanItem getTagData(String fileName);
	/**
	 * Heavier read used for the per-field tag list and for lyrics; getTrackItem uses getTagData
	 * instead.
	 */
	public static native ScanItem getFullTagData(String fileName);
	public static native ImageData getImageData(String fileName);
	/**
	 * Values go in as raw bytes, so the caller chooses the text encoding.
	 */
	public static native void writeTag(String fileName, String field, byte[] data);
	public static native void writeLyrics(String fileName, byte[] data);

	/**
	 * Compared with startsWith against each child directory's full path, so an entry excludes
	 * every path that begins with it; for example "/d" matches both "/dev" and "/data".
	 */
	public static final String[] EXCLUDED_ROOT_FOLDERS = {"/acct", "/app-cache", "/config", "/d", "/data", "/dev", "/etc", "/proc", "/root", "/sbin", "/sd-ext", "/sys", "/system"}; 

	/**
	 * Maps property names from getFileProperties to display labels. It is filled once when the
	 * class loads, so App.getInstance() must already return a usable instance by the time Scanner
	 * is first used.
	 */
	private static HashMap INFOITEMNAME_TO_RESOURCEMAP = null;

	static {		
		INFOITEMNAME_TO_RESOURCEMAP = new HashMap() 
		{{
			put("isCopyrighted", App.getInstance().getString(R.string.info_iscopyrighted));
			put("isOriginal", App.getInstance().getString(R.string.info_isoriginal));
			put("protectionEnabled", App.getInstance().getString(R.string.info_protection));
			put("channelMode", App.getInstance().getString(R.string.info_channelMode));
			put("version", App.getInstance().getString(R.string.info_version));
			put("isEncrypted", App.getInstance().getString(R.string.info_isencrypted));
			put("mpcVersion", App.getInstance().getString(R.string.info_mpcVersion));
			put("totalFrames", App.getInstance().getString(R.string.info_totalFrames));
			put("sampleFrames", App.getInstance().getString(R.string.info_sampleFrames));
			put("trackGain", App.getInstance().getString(R.string.info_trackGain));
			put("trackPeak", App.getInstance().getString(R.string.info_trackPeak));
			put("albumGain", App.getInstance().getString(R.string.info_albumGain));
			put("albumPeak", App.getInstance().getString(R.string.info_albumPeak));
			
			put("speexVersion", App.getInstance().getString(R.string.info_speexVersion));
			
			put("vorbisVersion", App.getInstance().getString(R.string.info_vorbisVersion));
			put("bitrateMaximum", App.getInstance().getString(R.string.info_bitrateMaximum));
			put("bitrateNominal", App.getInstance().getString(R.string.info_bitrateNominal));
			put("bitrateMinimum", App.getInstance().getString(R.string.info_bitrateMinimum));
			
			put("sampleWidth", App.getInstance().getString(R.string.info_sampleWidth));
			put("sampleFrames", App.getInstance().getString(R.string.info_sampleFrames));
			put("bitsPerSample", App.getInstance().getString(R.string.info_bitsPerSample));
			put("ttaVersion", App.getInstance().getString(R.string.info_ttaVersion));
			
			put("length", App.getInstance().getString(R.string.info_length));
			put("sampleRate", App.getInstance().getString(R.string.info_sampleRate));
			put("channels", App.getInstance().getString(R.string.info_channels));
			put("bitrate", App.getInstance().getString(R.string.info_bitrate));
        }};
	}

	/**
	 * Returns the paths on storage that have no stored track yet and, as a side effect, deletes
	 * stored tracks whose paths are no longer listed. Example: stored {a, b} and listed {b, c}
	 * deletes a and returns {c}. It changes the calling thread's priority: minimum while working,
	 * maximum when the repository is empty, and normal again before returning.
	 */
	public static Vector DetectNewFiles() {
		Log.i("Scanner", "DetectNewFiles");
		Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		Vector dbFilepaths = new Vector<String>();

		Vector tracks = App.getRepository().getAllTracks();
		
		if(tracks.size() == 0) {
			Log.i("Scanner", "MAX_PRIORITY");
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		}
		for(Iterator i = tracks.iterator(); i.hasNext();) {
			TrackItem item = (TrackItem) i.next();
			dbFilepaths.add(item.getPath());
		}

		// The native listing is taken as the complete set of current paths; every stored path
		// absent from it is deleted below.
		String[] dirListed = getFiles(ROOT_DIR); 
		Vector listFilepaths = new Vector<String>(Arrays.asList(dirListed));

		// Delete stored tracks whose files no longer exist
		Vector listFilepaths2 = new Vector(listFilepaths);
		// Copies are diffed so dbFilepaths stays whole for the removeAll on listFilepaths;
		// dbFilepaths2 ends as the stored paths missing from the listing.
		Vector dbFilepaths2 = new Vector(dbFilepaths);
		dbFilepaths2.removeAll(listFilepaths2);


		App.getRepository().deleteTracksByPath(dbFilepaths2);

		// removeAll compares with equals, so a path only counts as known when its string matches
		// the stored one exactly.
		listFilepaths.removeAll(dbFilepaths);

		Log.i("Scanner", "Thread.currentThread().setPriority(Thread.NORM_PRIORITY);");
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
		return listFilepaths;
	}

	/**
	 * Queues a full rebuild. Deleting every stored track first means DetectNewFiles deletes
	 * nothing more, runs at maximum priority and returns every listed path.
	 */
	public static void ExecuteRescanFiles() {
		mSearchExecutor.execute(new Runnable() {
			public void run() {
				App.getRepository().deleteAllTracks();
				Vector files = DetectNewFiles();

				if(files.size() > 0) {
					ScanActivity.NewFiles = files;
					ScanActivity.StartScanActivity();
				}
			}
		});
	}

	/**
	 * Queues an incremental scan on the same single-thread executor, so it waits behind any
	 * running scan or rescan; ScanActivity starts only when new paths were found.
	 */
	public static void ExecuteScanFiles() {
		mSearchExecutor.execute(new Runnable() {
			public void run() {
				Vector files = DetectNewFiles();

				if(files.size() > 0) {
					ScanActivity.NewFiles = files;
					ScanActivity.StartScanActivity();
				}
			}
		});		
	}

	/**
	 * Returns the file name and size first, then one item per name=value pair from the native
	 * properties, which are not read at all for .aac files. Example: "bitrate=320;channels=2;"
	 * yields two items; the empty segment after the last semicolon is skipped, and a segment
	 * without exactly one '=' is dropped.
	 */
	public static List getFilePropertiesList(String filePath) {
		List mainInfoItems = new Vector<TrackInfoItem>();

		TrackInfoItem filePathItem = new TrackInfoItem(0, "filePath", App.getInstance().getString(R.string.filename), filePath);
		mainInfoItems.add(filePathItem);

		long fileSizes = new File(filePath).length();
		// Integer division truncates, so a 1.9 MiB file shows as 1Mb and anything under 1 MiB as
		// 0Mb.
		long fileSizeMb = fileSizes / (1024*1024);
		TrackInfoItem fileSizeItem = new TrackInfoItem(0, "fileSize", App.getInstance().getString(R.string.filesize), fileSizeMb + "Mb");
		mainInfoItems.add(fileSizeItem);

		// The extension check ignores case, so ".AAC" is also skipped.
		if(!filePath.toLowerCase().endsWith(".aac")) {
			String fileProperties = getFileProperties(filePath);
			if(fileProperties.length() > 0) {
				String[] props = fileProperties.split(";");
				for (String prop : props) {
					if(prop.length() > 0) {
						String[] propReparts = prop.split("=");
						if(propReparts.length == 2) {
							// A name absent from INFOITEMNAME_TO_RESOURCEMAP gives this item a
							// null label.
							TrackInfoItem trackInfoItem = new TrackInfoItem(0, propReparts[0], (String)INFOITEMNAME_TO_RESOURCEMAP.get(propReparts[0]), propReparts[1]);
							mainInfoItems.add(trackInfoItem);
						}
					}
				}
			}
		}

		return mainInfoItems;
	}

	private static Vector getTrackPathsWithoutExcludedDirs() {
		Vector<String> trackPaths = new Vector<String>();

		Vector includedRootFolders = new Vector();
		for (File dir : new File(ROOT_DIR).listFiles()) {
			if(dir.isDirectory()) {
				String dirName = dir.getPath();
				boolean isExcluded = false;
				for (int i = 0; i < EXCLUDED_ROOT_FOLDERS.length; ++i) {
					if (dirName.startsWith(EXCLUDED_ROOT_FOLDERS[i])) {
						isExcluded = true;
					}
				}
				if (!isExcluded) {
					includedRootFolders.add(dirName);
				}
			}
		}
		
		Vector uniqueDirs = new Vector(new HashSet(includedRootFolders));
		for (Iterator i = uniqueDirs.iterator(); i.hasNext();) {
			String dirPath = (String)i.next();
			Vector filesForDir = new Vector(Arrays.asList(getFiles(dirPath)));
			trackPaths.addAll(filesForDir);
		}
		
		trackPaths = new Vector(new HashSet(trackPaths));
		
		return trackPaths;

	}

	/**
	 * Does one full native tag read and returns seven items in fixed order: title, artist, album,
	 * genre, track, year and comment, each value corrected by EncodingUtils.
	 */
	public static List getFullTagDataList(String filePath) {
		List items = new Vector();
		ScanItem scanItem = getFullTagData(filePath);
		String stringValue;

		stringValue = EncodingUtils.GetCorrectedString(scanItem.getTitle());
		TrackInfoItem titleItem = new TrackInfoItem(0, "title", App.getInstance().getString(R.string.title), stringValue);
		items.add(titleItem);

		stringValue = EncodingUtils.GetCorrectedString(scanItem.getArtist());
		TrackInfoItem artistItem = new TrackInfoItem(0, "artist", App.getInstance().getString(R.string.artist), stringValue);
		items.add(artistItem);

		stringValue = EncodingUtils.GetCorrectedString(scanItem.getAlbum());
		TrackInfoItem albumItem = new TrackInfoItem(0, "album", App.getInstance().getString(R.string.album), stringValue);
		items.add(albumItem);

		stringValue = EncodingUtils.GetCorrectedString(scanItem.getGenre());
		TrackInfoItem genreItem = new TrackInfoItem(0, "genre", App.getInstance().getString(R.string.genre), stringValue);
		items.add(genreItem);

		stringValue = EncodingUtils.GetCorrectedString(scanItem.getTrack());
		TrackInfoItem trackItem = new TrackInfoItem(0, "track", App.getInstance().getString(R.string.info_track), stringValue);
		items.add(trackItem);

		stringValue = EncodingUtils.GetCorrectedString(scanItem.getYear());
		TrackInfoItem yearItem = new TrackInfoItem(0, "year", App.getInstance().getString(R.string.year), stringValue);
		items.add(yearItem);

		stringValue = EncodingUtils.GetCorrectedString(scanItem.getComment());
		TrackInfoItem commentItem = new TrackInfoItem(0, "comment", App.getInstance().getString(R.string.comment), stringValue);
		items.add(commentItem);

		return items;		
	}
	
	/**
	 * Each call does a full native tag read only to return the corrected lyrics field.
	 */
	public static String getLyrics(String filePath) {
		ScanItem scanItem = getFullTagData(filePath);
		return EncodingUtils.GetCorrectedString(scanItem.getLyrics());
	}
	
	/**
	 * Builds a library record from the lighter tag read. An empty corrected title falls back to
	 * the file name, so "/music/a.mp3" without a title becomes "a.mp3", and that value is passed
	 * as both the second and fourth constructor arguments.
	 */
	public static TrackItem getTrackItem(String path) {
		ScanItem scanItem = getTagData(path);
		
		String stringValue = EncodingUtils.GetCorrectedString(scanItem.getTitle());
		if(stringValue.length() == 0) {
			stringValue = new File(path).getName();
		}
		
		return new TrackItem(0, stringValue, path,
				stringValue,
				EncodingUtils.GetCorrectedString(scanItem.getArtist()),
				EncodingUtils.GetCorrectedString(scanItem.getAlbum()),
				EncodingUtils.GetCorrectedString(scanItem.getGenre()),
				scanItem.getDuration(),
				0);
	}
}
