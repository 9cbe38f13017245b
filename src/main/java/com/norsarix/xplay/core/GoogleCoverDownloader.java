/*
 * Fetches album covers from an image search. pushDownloadWait debounces requests on a main-thread
 * Handler; when the delay passes, the track goes to a single background executor that runs
 * startDownload. That method queries the search service and turns the JSON results into candidate
 * URLs with sizes. It keeps choosing the png or jpg whose shape is nearest to square, downloads it
 * to the track's cover path and checks that the file decodes as an image. On success it asks the
 * playback screen to refresh its covers; a candidate that fails is dropped and the next best is
 * tried.
 */
package com.norsarix.xplay.core;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.norsarix.xplay.activities.BasePlaybackActivity;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.utils.CoverUtils;
import com.norsarix.xplay.core.utils.EncodingUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Searches by album and artist, or by title and artist when the album is empty
public class GoogleCoverDownloader {
	/**
	 * Asks for colour, large or medium images, eight results per page; the query is appended
	 * unescaped and escaped later in processSearchRequest. The system property cover.search.url,
	 * when set, takes its place (the stand-in in stubs/).
	 */
	private static final String GOOGLE_SEARCH_URL = "https://ajax.googleapis.com/ajax/services/search/images?v=1.0&imgc=color&imgsz=large|medium&rsz=8&q=";
	/**
	 * Used as both the connect timeout and the socket read timeout, for the search request and for
	 * image downloads.
	 */
	private static final int DOWNLOAD_TIMEOUT = 20000;//ms
	/**
	 * Compared both with the HTTP status line and with the responseStatus field inside the JSON
	 * reply.
	 */
	private static final int HTTP_OK_STATUS = 200;
	/**
	 * Default delay for pushDownloadWait, so a search starts only if no other track is pushed
	 * within five seconds.
	 */
	private static final int BEFORE_DOWNLOAD_TIMEOUT = 5000;//ms

	private static final List REQUIRED_EXTENSIONS = Arrays.asList(CoverUtils.EXTENSION_PNG, CoverUtils.EXTENSION_JPG);

	/**
	 * One worker thread, so searches and downloads run one at a time in the order their delays
	 * expire; package-private because WaitToLoadRunnable submits to it.
	 */
	static ExecutorService mDownloadExecutor = Executors.newSingleThreadExecutor();
	private static ExecutorService mFetchExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Runs on the main looper and only hands the track to the download executor, which keeps
	 * network work off the UI thread.
	 */
	private static Handler mWaitToLoadHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			TrackItem ti = (TrackItem)message.obj;
			new WaitToLoadRunnable(ti).run();
			return false;
		}
	});

	public static void pushDownloadWait(TrackItem ti, int albumDownloadDelayTimeout)
	{
		// When cover downloading is turned off, nothing is queued and any pending request is left
		// in place.
		if (App.Store.getIsDownloadAlbumCovers()) {
			// A message built with new Message() has what 0, so this cancels any earlier pending
			// track: pushing A, then B two seconds later with the 5000 ms default, fetches only B,
			// five seconds after its push.
			mWaitToLoadHandler.removeMessages(0);

			Message msg = new Message();
			msg.obj = ti;
			mWaitToLoadHandler.sendMessageDelayed(msg, albumDownloadDelayTimeout);
		}

	}

	public static void pushDownloadWait(TrackItem ti)
	{
		pushDownloadWait(ti, BEFORE_DOWNLOAD_TIMEOUT);
	}
	
	/**
	 * Runs on the download thread. A track with an empty album is searched only when the matching
	 * setting allows it. A cover is fetched only when no cover path was found, or when downloaded
	 * covers should replace an embedded one. Every exception, including those rethrown by
	 * processSearchRequest, ends this attempt in the catch below.
	 */
	static void startDownload(final TrackItem ti) {
		try {
			if (App.Store.getIsDownloadAlbumCoversWithEmptyAlbum() || ti.getAlbumValue().length() != 0) {
                String album_cover_path = CoverUtils.getCoverPath(ti);

                if (album_cover_path.length() <= 0 || (App.Store.getIsUseDownloadedCoversInsteadEmbedded() && CoverUtils.isEmbeddedCover(album_cover_path))) {
                    JSONArray results = processSearchRequest(ti); //retry once if nothing came back
                    // Only a null result reaches this retry; an exception from the first call
                    // leaves through the catch at the end with no second attempt.
                    if (results == null)
                        results = processSearchRequest(ti);

                    if (results != null && results.length() != 0) {
                        ArrayList<DownloadImageItem> downloadItemsList = makeDownloadItemsFromJsonArray(results);

                        // Each pass picks the best remaining candidate, and a failed download
                        // removes it: if a 500x500 jpg fails, a 600x500 jpg may be tried next. The
                        // loop stops at the first saved image or when no png or jpg is left.
                        while (downloadItemsList.size() > 0) {
                            DownloadImageItem item = searchSquareImageInList(downloadItemsList);
                            if (item == null)
                                return;

                            String saveFilePath = makeSavePath(item, ti);

                            if (TryDownloadAndSave(item.ImageUrl, saveFilePath)) {
                                updatePlaybackUI();
                                break;
                            }

                            downloadItemsList.remove(item);
                        }
                    }
                }
			}
		} catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * One search hit: its direct image URL and the pixel width and height reported by the search
	 * service, used to rank how square it is.
	 */
	static class DownloadImageItem {
		final GoogleCoverDownloader downloader;
		public String ImageUrl;
		public int Width;
		public int Height;

		public DownloadImageItem(GoogleCoverDownloader downloader, String imageUrl, int width, int height) {
			this.downloader = downloader;
			ImageUrl = imageUrl;
			Width = width;
			Height = height;
		}
	}

	/**
	 * Work posted for one track: run() executes on the main thread and only queues startDownload
	 * on the single download executor.
	 */
	static class WaitToLoadRunnable implements Runnable
	{
		TrackItem trackItem;

		public WaitToLoadRunnable(TrackItem ti)
		{
			trackItem = ti;
		}

		@Override
		public void run() {
			GoogleCoverDownloader.mDownloadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					GoogleCoverDownloader.startDownload( trackItem);
				}
			});
		}
	}

	/**
	 * Returns the results array, or null when either the HTTP status or the JSON responseStatus is
	 * not 200; network, escaping and JSON errors are thrown instead of returning null.
	 */
	public static JSONArray processSearchRequest(final TrackItem ti)
    {
        JSONArray results = null;
        // The query text is appended unescaped here, and the whole URL is escaped in one step
        // below.
        String request = System.getProperty("cover.search.url", GOOGLE_SEARCH_URL) + makeSearchString(ti);

		HttpResponse response;
		// Connect and read time out as in tryDownload, so a stalled host cannot hold the single
		// download thread.
		BasicHttpParams p = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(p, DOWNLOAD_TIMEOUT);
		HttpConnectionParams.setSoTimeout(p, DOWNLOAD_TIMEOUT);
		DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient(p);
		try {
			request = EncodingUtils.escapeIllegalUrlCharacters(request);
			HttpGet localHttpGet = new HttpGet(request);
			response = localDefaultHttpClient.execute(localHttpGet);
			if (response.getStatusLine().getStatusCode() == HTTP_OK_STATUS) {
				InputStream responseStream = response.getEntity().getContent();
				String responseString = convertStreamToString(responseStream);
				JSONObject json_response = new JSONObject(responseString);
				int responseCode = json_response.getInt("responseStatus");
				if (responseCode == HTTP_OK_STATUS) {
					JSONObject responseData = (JSONObject) json_response.get("responseData");
					results = responseData.getJSONArray("results");
				}
			}
		} catch (Exception e) {
			// checked exceptions are passed on to the caller undeclared
			throw GoogleCoverDownloader.<RuntimeException>rethrowUnchecked(e);
		} finally {
			// Closes the connection whether or not the reply was read.
			localDefaultHttpClient.getConnectionManager().shutdown();
		}

		return results;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Returns the response entity for a 200 reply, or null for any other status, a missing entity,
	 * or a caught protocol, I/O or URI error; other runtime exceptions reach the caller.
	 */
	public static HttpEntity tryDownload(String request) {
		HttpResponse response = null;
		try {
			request = EncodingUtils.escapeIllegalUrlCharacters(request);
			HttpGet localHttpGet = new HttpGet(request);
			BasicHttpParams p = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(p, DOWNLOAD_TIMEOUT);
			HttpConnectionParams.setSoTimeout(p, DOWNLOAD_TIMEOUT);
			DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient(p);

			response = localDefaultHttpClient.execute(localHttpGet);

			if (response != null && response.getStatusLine().getStatusCode() == HTTP_OK_STATUS) {
				HttpEntity entity = response.getEntity();
				if (entity != null)
					return entity;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Asks the playback screen, when one is registered, to reload its covers;
	 * updateAlbumCoversAsync is called from the download thread.
	 */
	private static void updatePlaybackUI()
	{
		if (BasePlaybackActivity.getInstance() != null)
			BasePlaybackActivity.getInstance().updateAlbumCoversAsync();
	}

	/**
	 * With an album, the query is the album then the artist: album "Album A" with artist "Artist
	 * B" gives "Album A Artist B".
	 */
	private static String makeSearchString(TrackItem ti)
    {
        if (ti.getAlbumValue().length() > 0)
            return ti.getAlbumValue() + " " + ti.getArtistValue();

		return ti.getTitle() + " " + ti.getArtistValue() + " " + ti.getArtistValue();
	}

	// picks the png/jpg image whose aspect ratio is closest to square
	private static DownloadImageItem searchSquareImageInList(List downloadItemsList) {
		float minDeltaRatio = (float)Integer.MAX_VALUE;
		float deltaRatio = (float)Integer.MAX_VALUE;

		DownloadImageItem minDeltaRatioImageItem = null;
		for (int i = 0 ; i < downloadItemsList.size(); i++)
		{
			DownloadImageItem img = (DownloadImageItem)downloadItemsList.get(i);
			// Matches on the end of the whole lowercased URL, so an image URL followed by a query
			// string is skipped.
			String extension = img.ImageUrl.toLowerCase();
			boolean required = false;
			for (Object required_extension : REQUIRED_EXTENSIONS) {
				if (extension.endsWith(required_extension.toString()))
					required = true;
			}
			if (!required)
				continue;

			float ratio;
			// Inverting portrait ratios makes every ratio at least 1, so 400x300 and 300x400 both
			// give 1.333 and a delta of 0.333. Strict less-than keeps the earlier item on ties,
			// and an exact square ends the search.
			if ((ratio = (float)img.Width / (float)img.Height) < 1)
				ratio = (float)img.Height / (float)img.Width;
			deltaRatio = ratio - 1;
			if (deltaRatio < minDeltaRatio)
			{
				minDeltaRatio = deltaRatio;
				minDeltaRatioImageItem = img;
				if (ratio == 1)
					break;
			}
		}
		return minDeltaRatioImageItem;
	}

	private static String makeSavePath(DownloadImageItem item, TrackItem ti)
	{
		// Defaults to the jpg extension; only a URL ending in the png extension is saved as png,
		// so the file name matches the picked format.
		String extension = CoverUtils.EXTENSION_JPG;

		if (item.ImageUrl.toLowerCase().endsWith(CoverUtils.EXTENSION_PNG))
			extension = CoverUtils.EXTENSION_PNG;

		return CoverUtils.makeCoverPathWithoutExtension(ti) + extension;
	}

	/**
	 * Returns true only when the whole body was copied and the written file decodes as a Drawable;
	 * otherwise the caller tries the next candidate. An IOException from getContent goes to
	 * startDownload's catch and ends the whole attempt.
	 */
	private static Boolean TryDownloadAndSave(String request, String saveFilePath) throws IOException {
		final HttpEntity entity = tryDownload(request);
		if (entity == null)
			return false;
		final InputStream input = entity.getContent();
		if (input == null)
			return false;
		OutputStream out = null;
		try {
			InputStream in = new BufferedInputStream(input);

			out = new BufferedOutputStream(new FileOutputStream(new File(saveFilePath)));

			int buf = 0;
			// Reads one byte at a time through buffers. On an exception both streams are closed
			// below.
			while ((buf = in.read()) != -1)
				out.write(buf);

			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			// A download cut off partway must not stay as the cover.
			new File(saveFilePath).delete();
			return false;
		} finally {
			// Closing again after a finished copy does nothing.
			try {
				if (out != null) out.close();
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// A file that downloads but does not decode as an image is deleted, so it is not used as
		// the cover.
		Drawable drawable = Drawable.createFromPath(saveFilePath);
		if (drawable == null) {
			new File(saveFilePath).delete();
			return false;
		}

		return true;
	}

	/**
	 * Reads unescapedUrl, width and height from each result; a result missing any of them throws
	 * JSONException, which drops the whole list in startDownload.
	 */
	private static ArrayList makeDownloadItemsFromJsonArray(JSONArray res_arr) throws JSONException
	{
		ArrayList<DownloadImageItem> list = new ArrayList<DownloadImageItem>();

		for (int i = 0; i < res_arr.length(); ++i) {
			JSONObject resultItemJson = (JSONObject) res_arr.get(i);
			String itemUrl = resultItemJson.getString("unescapedUrl");
			int itemWidth = resultItemJson.getInt("width");
			int itemHeight = resultItemJson.getInt("height");

			DownloadImageItem downloadImageItem = new DownloadImageItem(new GoogleCoverDownloader(), itemUrl, itemWidth, itemHeight);
			list.add(downloadImageItem);
		}

		return list;
	}
	
	private static String convertStreamToString(InputStream is) {
		String string = "";
		
		try {
			// The \A delimiter matches only the start of input, so next() returns the whole stream
			// as one token. An empty stream yields the empty string, which then fails JSON parsing
			// in processSearchRequest.
			java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
			string = s.next();
		}
		catch (NoSuchElementException e) {}
		catch (IllegalStateException e) {}
		
		return string;
	}
}
