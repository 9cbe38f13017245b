/*
 * Keeps the music library, playlists and equalizer presets in a local SQLite database, and looks
 * up audio files in the MediaStore content provider. Each database call opens a new DatabaseHelper
 * connection, runs its statements and closes it. Batch writes bind rows through an InsertHelper
 * inside one transaction, which closeTransaction ends. List reads go through a query method that
 * saves the query text in Store, appends an ORDER BY taken from Store's sort settings, and lets
 * selectQuery pass each cursor row to an OnIterate that builds a DTO. Many track lookups also save
 * their kind and argument in Store, and getLastPlayerTracks reads those saved values back to
 * rebuild a list.
 */
package com.norsarix.xplay.core;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.norsarix.xplay.core.App.Store;
import com.norsarix.xplay.core.dto.AlbumItem;
import com.norsarix.xplay.core.dto.ArtistItem;
import com.norsarix.xplay.core.dto.EqPresetItem;
import com.norsarix.xplay.core.dto.FolderItem;
import com.norsarix.xplay.core.dto.GenreItem;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.PlayListItem;
import com.norsarix.xplay.core.dto.PlayListTrackItem;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.utils.PlayerUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class Repository implements IRepository {
	private static final String DATABASE_NAME = "xplay.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on an existing database. onCreate runs
	 * only when the database file does not exist yet.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TAG = "XplayRepository";

	/**
	 * Used to open a DatabaseHelper on every database call, and to build the CursorLoader in
	 * getRealPathFromURI.
	 */
	private final Context mContext;

	/**
	 * selectQuery calls this once per cursor row, with the cursor already on that row. Each
	 * implementation reads the row and appends one item to the vector.
	 */
	private interface OnIterate {
		void Iterate(Cursor cursor, Vector mItems);
	}

	/**
	 * Opens xplay.db. Repository makes a new instance for each operation and keeps none of them.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		public DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Creates database and tables
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// queryTracks reads these columns by position, so the order _id, path, title, artist,
			// album, genre, duration must stay as it is. last_played sits eighth, ahead of rating.
			db.execSQL("CREATE TABLE tracks (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "path TEXT  NOT NULL DEFAULT ''," + "title TEXT  NOT NULL DEFAULT '', "
					+ "artist TEXT  NOT NULL DEFAULT '', " + "album TEXT  NOT NULL DEFAULT '', "
					+ "genre TEXT  NOT NULL DEFAULT '', " + "duration INTEGER NOT NULL DEFAULT '0', "
					+ "last_played BOOLEAN NOT NULL DEFAULT '0', " + "rating INTEGER NOT NULL DEFAULT '0');");
			db.execSQL("CREATE TABLE playlists (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "name TEXT  NOT NULL DEFAULT '');");
			// Each row is one playlist entry, so one track can appear in several rows. track_index
			// is REAL so that setPlaylistTrackIndex can store a fractional position, such as 1.5
			// between entries 1 and 2.
			db.execSQL("CREATE TABLE playlist_tracks (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "track_id INTEGER NOT NULL DEFAULT 0, playlist_id INT NOT NULL DEFAULT 0,"
					+ "track_index REAL NOT NULL DEFAULT 0," + "FOREIGN KEY(track_id) REFERENCES tracks(_id),"
					+ "FOREIGN KEY(playlist_id) REFERENCES playlists(_id)" + ");");
			// queryPresets reads _id, name and bands_config by position 0, 1 and 2.
			db.execSQL("CREATE TABLE eq_presets (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "name TEXT  NOT NULL DEFAULT '', bands_config TEXT  NOT NULL DEFAULT '');");
		}

		/**
		 * Empty, so raising DATABASE_VERSION leaves the existing tables as they are.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
		}

	}

	public Repository(Context context) {
		mContext = context;
	}

	@Override
	public Vector getAllPresets() {
		// The order is fixed to name here, because queryPresets adds no ORDER BY from Store.
		return queryPresets("SELECT * FROM eq_presets ORDER BY name", null);
	}

	@Override
	public EqPresetItem getPresetById(int id) {
		Vector result = queryPresets("SELECT * FROM eq_presets as tbl WHERE tbl._id = ? ",
				new String[] { String.valueOf(id) });

		// Returns null when no preset has this id.
		return result.size() > 0 ? (EqPresetItem) result.firstElement() : null;
	}

	@Override
	public void deletePresetById(int id) {
		dbQuery("DELETE FROM eq_presets WHERE _id =  ?  ", new String[] { String.valueOf(id) });
	}

	@Override
	public Vector getPresetsByName(String name) {
		// Exact, case-sensitive match. Several presets can share a name, so the result is a
		// Vector.
		return queryPresets("SELECT * FROM eq_presets as tbl WHERE tbl.name = ? ", new String[] { name });
	}

	@Override
	public void InsertPresets(List configs) {
		// An empty list returns before any database is opened.
		if (configs.size() == 0)
			return;
		SQLiteDatabase db = new DatabaseHelper(mContext).getWritableDatabase();
		DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, "eq_presets");
		int nameColumn = helper.getColumnIndex("name");
		int contentColumn = helper.getColumnIndex("bands_config");

		// All rows go in one transaction, so the batch commits or rolls back as a whole.
		try {
			db.beginTransaction();

			for (int i = 0; i < configs.size(); i++) {
				EqPresetItem config = (EqPresetItem) configs.get(i);
				helper.prepareForInsert();
				helper.bind(nameColumn, config.getName());
				helper.bind(contentColumn, config.getBandsString());
				helper.execute();
			}

			// Without this mark, endTransaction in closeTransaction would roll the batch back. An
			// exception thrown in the loop skips it, so the rows are rolled back and the exception
			// reaches the caller.
			db.setTransactionSuccessful();
		} finally {
			closeTransaction(db);
		}
		db.close();
	}

	@Override
	public void UpdatePresets(List configs) {
		// prepareForReplace makes each row an INSERT OR REPLACE keyed on _id. A row with that id
		// is replaced as a whole, and an id that is not there yet is inserted as a new row with
		// that id.
		SQLiteDatabase db = new DatabaseHelper(mContext).getWritableDatabase();
		DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, "eq_presets");
		int idColumn = helper.getColumnIndex("_id");
		int nameColumn = helper.getColumnIndex("name");
		int contentColumn = helper.getColumnIndex("bands_config");

		try {
			db.beginTransaction();

			for (int i = 0; i < configs.size(); i++) {
				EqPresetItem config = (EqPresetItem) configs.get(i);
				helper.prepareForReplace();
				helper.bind(idColumn, config.getId());
				helper.bind(nameColumn, config.getName());
				helper.bind(contentColumn, config.getBandsString());
				helper.execute();
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeTransaction(db);
		}
		db.close();
	}

	@Override
	public void InsertTracks(List tracks) {
		// _id is not bound, so AUTOINCREMENT assigns it. last_played is not bound either.
		SQLiteDatabase db = new DatabaseHelper(mContext).getWritableDatabase();
		DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, "tracks");
		int pathColumn = helper.getColumnIndex("path");
		int titleColumn = helper.getColumnIndex("title");
		int artistColumn = helper.getColumnIndex("artist");
		int albumColumn = helper.getColumnIndex("album");
		int genreColumn = helper.getColumnIndex("genre");
		int durationColumn = helper.getColumnIndex("duration");
		int ratingColumn = helper.getColumnIndex("rating");

		try {
			db.beginTransaction();

			for (int i = 0; i < tracks.size(); i++) {
				TrackItem track = (TrackItem) tracks.get(i);
				helper.prepareForInsert();
				helper.bind(pathColumn, track.getPath());
				helper.bind(titleColumn, track.getTitle());
				helper.bind(artistColumn, track.getArtistValue());
				helper.bind(albumColumn, track.getAlbumValue());
				helper.bind(genreColumn, track.getGenreValue());
				helper.bind(durationColumn, track.getDuration());
				helper.bind(ratingColumn, track.getRating());
				helper.execute();
			}

			db.setTransactionSuccessful();
		} finally {
			closeTransaction(db);
		}
		db.close();
	}

	@Override
	public void InsertPlayList(PlayListItem item) {
		// Inserts only the name. The new row id comes from AUTOINCREMENT and is not kept, so
		// getPlaylistByName is the way in this class to find the row again.
		SQLiteDatabase db = new DatabaseHelper(mContext).getWritableDatabase();
		DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, "playlists");
		int nameColumn = helper.getColumnIndex("name");

		try {
			db.beginTransaction();

			helper.prepareForInsert();
			helper.bind(nameColumn, item.getName());
			helper.execute();
			db.setTransactionSuccessful();
		} finally {
			closeTransaction(db);
		}
		db.close();
	}

	@Override
	public void InsertTracksToPlayList(List tracks, int playlistId) {
		// New entries are numbered after the count of rows already in the playlist, a track listed
		// twice counting twice. For example, rows with indexes 1, 2 and 3 give a start of 3, and
		// the first new row gets 4.
		int startIndex = getPlayListTracksForPlayList(playlistId).size();

		// The count above comes from getPlayListTracksForPlayList, which also saves
		// TracksForPlayList and this playlist id in Store.
		SQLiteDatabase db = new DatabaseHelper(mContext).getWritableDatabase();
		DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, "playlist_tracks");
		int playlistColumn = helper.getColumnIndex("playlist_id");
		int trackColumn = helper.getColumnIndex("track_id");
		int indexColumn = helper.getColumnIndex("track_index");

		try {
			db.beginTransaction();

			for (int i = 0; i < tracks.size(); i++) {
				startIndex++;
				TrackItem track = (TrackItem) tracks.get(i);
				helper.prepareForInsert();
				helper.bind(playlistColumn, playlistId);
				// A PlayListTrackItem's own id is its playlist_tracks row id, so the real
				// tracks._id comes from getOriginalTrackId. A plain TrackItem's id is already the
				// tracks._id.
				if (track instanceof PlayListTrackItem)
					helper.bind(trackColumn, ((PlayListTrackItem) track).getOriginalTrackId());
				else
					helper.bind(trackColumn, track.getId());

				// The index is bumped before each row. With 3 existing entries and two new tracks,
				// the new tracks get 4 and 5 in list order.
				helper.bind(indexColumn, startIndex);
				helper.execute();
			}

			db.setTransactionSuccessful();

		} finally {
			closeTransaction(db);
		}
		db.close();
	}

	@Override
	public void UpdatePositionsInPlayList(List tracks, int playlistId) {
		// Rewrites each listed entry, keyed on its playlist_tracks _id, and numbers them 1 to n in
		// list order. For example, the list B, A, C gives B 1, A 2 and C 3. Entries not in the
		// list keep their old index.
		SQLiteDatabase db = new DatabaseHelper(mContext).getWritableDatabase();
		DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, "playlist_tracks");
		int idColumn = helper.getColumnIndex("_id");
		int trackColumn = helper.getColumnIndex("track_id");
		int playlistColumn = helper.getColumnIndex("playlist_id");
		int indexColumn = helper.getColumnIndex("track_index");
		try {
			db.beginTransaction();
			for (int i = 0; i < tracks.size(); i++) {

				TrackItem track = (TrackItem) tracks.get(i);
				helper.prepareForReplace();
				helper.bind(idColumn, track.getId());

				helper.bind(playlistColumn, playlistId);
				helper.bind(indexColumn, i + 1);
				// Every item must be a PlayListTrackItem. Any other type throws ClassCastException
				// here, which the catch below swallows, and the whole batch rolls back.
				helper.bind(trackColumn, ((PlayListTrackItem) track).getOriginalTrackId());
				helper.execute();
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeTransaction(db);
		}
		db.close();
	}

	@Override
	public void UpdateTracks(List tracks) {
		// Replaces each track row by its tracks._id with the values in the item. Like the playlist
		// writers, it takes the track id of a playlist entry from getOriginalTrackId.
		SQLiteDatabase db = new DatabaseHelper(mContext).getWritableDatabase();
		DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, "tracks");
		int idColumn = helper.getColumnIndex("_id");
		int pathColumn = helper.getColumnIndex("path");
		int titleColumn = helper.getColumnIndex("title");
		int artistColumn = helper.getColumnIndex("artist");
		int albumColumn = helper.getColumnIndex("album");
		int genreColumn = helper.getColumnIndex("genre");
		int durationColumn = helper.getColumnIndex("duration");
		int ratingColumn = helper.getColumnIndex("rating");

		try {
			db.beginTransaction();

			for (int i = 0; i < tracks.size(); i++) {
				TrackItem track = (TrackItem) tracks.get(i);
				helper.prepareForReplace();

				if (track instanceof PlayListTrackItem)
					helper.bind(idColumn, ((PlayListTrackItem) track).getOriginalTrackId());
				else
					helper.bind(idColumn, track.getId());

				helper.bind(pathColumn, track.getPath());
				helper.bind(titleColumn, track.getTitle());
				helper.bind(artistColumn, track.getArtistValue());
				helper.bind(albumColumn, track.getAlbumValue());
				helper.bind(genreColumn, track.getGenreValue());
				helper.bind(durationColumn, track.getDuration());
				helper.bind(ratingColumn, track.getRating());
				helper.execute();
			}

			db.setTransactionSuccessful();
		} finally {
			closeTransaction(db);
		}
		db.close();
	}

	@Override
	public Vector getLastPlayerTracks() {
		Vector StoredItems;
		// getStoredTracksQueryType must not be null, because equals is called on its result.
		if (Store.getStoredTracksQueryType().equals("TracksAll")) {
			StoredItems = getAllTracks();
		} else if (Store.getStoredTracksQueryType().equals("TracksFolders")) {
			StoredItems = getFilesInFolder(Store.getStoredFolder());
			Vector Items = new Vector();
			// A folder listing mixes subfolder entries with files. Only the files are kept, so the
			// result is the direct tracks of the saved folder.
			for (Iterator it = StoredItems.iterator(); it.hasNext();) {
				FolderItem folder_item = (FolderItem) it.next();
				if (!folder_item.getIsFolder())
					Items.add(folder_item);
			}

			return Items;
		} else if (Store.getStoredTracksQueryType().equals("TracksForAlbum")) {
			StoredItems = getTracksForAlbum(Store.getStoredAlbum());
		} else if (Store.getStoredTracksQueryType().equals("TracksForArtistAlbum")) {
			StoredItems = getTracksForAlbumArtist(Store.getStoredAlbum(), Store.getStoredArtist());
		} else if (Store.getStoredTracksQueryType().equals("TracksForArtist")) {
			StoredItems = getTracksForArtist(Store.getStoredArtist());
		}

		else if (Store.getStoredTracksQueryType().equals("TracksForGenre")) {
			StoredItems = getTracksForGenre(Store.getStoredGenre());
		} else if (Store.getStoredTracksQueryType().equals("TracksForPlayList")) {
			// Playlists are rebuilt in ascending track_index order, not in the user's playlist
			// sort.
			StoredItems = getPlayListTracksForPlayListByIndexOrder(Store.getStoredPlayListId(), true);

		} else {
			StoredItems = getAllTracks();
		}
		return StoredItems;
	}

	@Override
	public Vector getFilesInFolder(String folder) {
		Store.setLastTracksQueryType("TracksFolders");
		Store.setLastFolder(folder);

		Map Folders = new HashMap();
		Vector Files = new Vector();
		// A trailing slash is added so that "/music" does not match "/music2/...". The path's
		// prefix is compared exactly, case and all, so only paths under that directory match.
		if (!folder.endsWith("/"))
			folder += "/";
		// The prefix is bound twice, once for length(?) and once for the comparison.
		for (Iterator it = queryTracks("SELECT * FROM tracks as tbl WHERE substr(tbl.path, 1, length(?)) = ?",
				new String[] { folder, folder }).iterator(); it.hasNext();) {
			TrackItem track = (TrackItem) it.next();
			String track_path = track.getPath();
			// Because the path starts with the folder, indexOf gives 0 and the rest of the path
			// remains. For example, folder "/music/" and path "/music/rock/a.mp3" give
			// "rock/a.mp3", so the first folder is "rock".
			String track_rel_path = track_path.substring(track_path.indexOf(folder) + folder.length());
			if (track_rel_path.contains("/")) {
				String First_folder = track_rel_path.substring(0, track_rel_path.indexOf("/"));
				// The first track under a subfolder creates its entry with that track's duration
				// and a count of 1. Later tracks add to it: two tracks of 200 and 300 give 500 and
				// 2. The entry's path ends in "/" so it can be passed back to this method.
				if (!Folders.containsKey(First_folder)) {
					Folders.put(
							First_folder,
							new FolderItem(0, First_folder, folder + First_folder + "/", First_folder, "", "", "",
									track.getDuration(), 0, true, 1));
				} else {
					FolderItem FolderItem = (FolderItem) Folders.get(First_folder);
					FolderItem.setDuration(FolderItem.getDuration() + track.getDuration());
					FolderItem.setTracksCount(FolderItem.getTracksCount() + 1);
					Folders.put(First_folder, FolderItem);
				}

			} else {
				// A file directly in the folder becomes a FolderItem with isFolder false, and
				// keeps the track id and metadata.
				Files.add(new FolderItem(track.getId(), track.getName(), track.getPath(), track.getTitle(), track
						.getArtistValue(), track.getAlbumValue(), track.getGenreValue(), track.getDuration(), track
						.getRating(), false));
			}
		}

		// Folders come first, in HashMap order, which is not sorted. Files follow in the query's
		// Store sort order.
		Vector ResultItems = new Vector(Folders.values());
		ResultItems.addAll(Files);

		return ResultItems;
	}

	/**
	 * Returns every track at any depth under the folder. Unlike getFilesInFolder, it does not save
	 * a query type in Store.
	 */
	@Override
	public Vector getFilesInFolderRecursively(String folder) {

		if (!folder.endsWith("/"))
			folder += "/";

		return queryTracks("SELECT * FROM tracks as tbl WHERE substr(tbl.path, 1, length(?)) = ?", new String[] { folder, folder });
	}

	/**
	 * All folder prefixes are ORed into one query, each compared exactly. An empty list runs no
	 * query and returns an empty Vector.
	 */
	@Override
	public Vector getFilesInFolderRecursively(List folders) {
		Vector result = new Vector();
		Vector args = new Vector();
		String where = "";
		for (Iterator it = folders.iterator(); it.hasNext();) {
			String folder = (String) it.next();
			if (!folder.endsWith("/"))
				folder += "/";
			args.add(folder);
			args.add(folder);
			where += " OR substr(tbl.path, 1, length(?)) = ?";
		}
		if (where.length() > 0) {
			where = where.substring(4);
			final String[] a = (String[]) args.toArray(new String[args.size()]);

			result.addAll(queryTracks("SELECT * FROM tracks as tbl WHERE " + where, a));
		}
		return result;
	}

	@Override
	public Vector getAllPlayLists() {
		// tracksCount counts entries, so a track listed twice counts twice, and a playlist without
		// entries gets 0. queryPlayLists reads _id, name and tracksCount by position.
		return queryPlayLists("SELECT playliststable._id as _id, playliststable.name as name, "
				+ "( SELECT count( playlisttrackstable._id ) FROM playlist_tracks as playlisttrackstable "
				+ "WHERE playlisttrackstable.playlist_id = playliststable._id ) as tracksCount "
				+ "FROM playlists as playliststable", null);
	}

	@Override
	public Vector getPlaylistByName(String text) {
		// Exact name match. Several playlists can share a name.
		return queryPlayLists("SELECT playliststable._id as _id, playliststable.name as name, "
				+ "( SELECT count( playlisttrackstable._id ) FROM playlist_tracks as playlisttrackstable "
				+ "WHERE playlisttrackstable.playlist_id = playliststable._id ) as tracksCount "
				+ "FROM playlists as playliststable WHERE name = ?", new String[] { text });
	}

	@Override
	public TrackItem getTrackForPlayListItem(int mTrackId) {
		// mTrackId is a playlist_tracks row id, and the result is the tracks row it points to. The
		// entry must exist, because firstElement throws NoSuchElementException on an empty Vector.
		Vector result = queryTracks("SELECT tr.* FROM playlist_tracks as pltracks, tracks as tr "
				+ "WHERE pltracks._id = ? AND tr._id = pltracks.track_id ;",
				new String[] { String.valueOf(mTrackId) });

		return (TrackItem) result.firstElement();

	}

	@Override
	public Vector getTrackForPlayListItemRange(List list) {
		// Each item's id is used as a playlist_tracks row id. The result follows the Store track
		// sort, not the list order.
		Vector final_Qualified_Ids = new Vector();
		for (Iterator it = list.iterator(); it.hasNext();) {
			Item item = (Item) it.next();
			final_Qualified_Ids.add(String.valueOf(item.getId()));
		}
		final String[] ids = (String[]) final_Qualified_Ids.toArray(new String[final_Qualified_Ids.size()]);

		Vector result = queryTracks("SELECT tr.* FROM playlist_tracks as pltracks, tracks as tr "
				+ "WHERE pltracks._id IN ( " + PlayerUtils.makePlaceHolders(ids.length)
				+ " )  AND tr._id = pltracks.track_id ;", ids);

		return result;
	}

	@Override
	public int getTracksCountForArtist(String mArtist) {
		SQLiteDatabase db = new DatabaseHelper(mContext).getReadableDatabase();
		// count always returns one row, so the loop runs once.
		Cursor cursor = db.rawQuery("SELECT count(_id) FROM tracks WHERE artist = ? ", new String[] { mArtist });
		int count = 0;
		while (cursor.moveToNext()) {
			count = cursor.getInt(0);
		}

		cursor.close();
		db.close();

		return count;
	}

	@Override
	public void setPlaylistTrackIndex(int mTrackId, double mIndex) {
		// The index is bound as text, and SQLite stores it in the REAL column as a number.
		dbQuery("UPDATE playlist_tracks SET track_index = ? WHERE _id = ? ", new String[] { String.valueOf(mIndex),
				String.valueOf(mTrackId) });
	}

	@Override
	public Vector getPlayListTracksForPlayList(int mPlaylistId) {
		Store.setLastTracksQueryType("TracksForPlayList");
		Store.setLastPlayListId(mPlaylistId);

		return queryTracks("SELECT itemslisttable._id as _id, " + "trackstable.path as path, "
				+ "trackstable.title as title, " + "trackstable.artist as artist, "
				+ "trackstable.album as album, " + "trackstable.genre as genre, "
				+ "trackstable.duration as duration, " + "trackstable.rating as rating "
				+ "FROM playlist_tracks as itemslisttable, tracks as trackstable "
				+ "WHERE itemslisttable.playlist_id = ? " + "AND trackstable._id = itemslisttable.track_id ",
				new String[] { String.valueOf(mPlaylistId) });

	}

	@Override
	public Vector getPlayListTracksForPlayListByIndexOrder(int mPlaylistId, boolean sortAsc) {
		Store.setLastTracksQueryType("TracksForPlayList");
		Store.setLastPlayListId(mPlaylistId);

		return queryTracksForPlaylist("SELECT itemslisttable._id as _id, " + "trackstable.path as path, "
				+ "trackstable.title as title, " + "trackstable.artist as artist, "
				+ "trackstable.album as album, " + "trackstable.genre as genre, "
				+ "trackstable.duration as duration, " + "trackstable.rating as rating, "
				+ "trackstable._id as original_id, itemslisttable.track_index as track_index "
				+ "FROM playlist_tracks as itemslisttable, tracks as trackstable "
				+ "WHERE itemslisttable.playlist_id = ? " + "AND trackstable._id = itemslisttable.track_id ",
				new String[] { String.valueOf(mPlaylistId) }, sortAsc);

	}

	@Override
	public Vector getTracksForPlayListUnique(int mPlaylistId) {
		Store.setLastTracksQueryType("TracksForPlayList");
		Store.setLastPlayListId(mPlaylistId);

		// DISTINCT on the track columns returns each track once, even when the playlist lists it
		// several times. Here _id is tracks._id.
		return queryTracks("SELECT DISTINCT trackstable._id as _id, " + "trackstable.path as path, "
				+ "trackstable.title as title, " + "trackstable.artist as artist, "
				+ "trackstable.album as album, " + "trackstable.genre as genre, "
				+ "trackstable.duration as duration, " + "trackstable.rating as rating "
				+ "FROM playlist_tracks as itemslisttable, tracks as trackstable "
				+ "WHERE itemslisttable.playlist_id = ? " + "AND trackstable._id = itemslisttable.track_id ",
				new String[] { String.valueOf(mPlaylistId) });
	}

	@Override
	public Vector getUniqueTracksForPlayListRange(List mPlaylists) {
		Vector final_Qualified_Playlists = new Vector();
		for (Iterator it = mPlaylists.iterator(); it.hasNext();) {
			PlayListItem item = (PlayListItem) it.next();
			final_Qualified_Playlists.add(String.valueOf(item.getId()));
		}
		final String[] ids = (String[]) final_Qualified_Playlists.toArray(new String[final_Qualified_Playlists.size()]);

		return queryTracks(
				"SELECT DISTINCT trackstable._id as _id, "
						+ "trackstable.path as path, "
						+ "trackstable.title as title, "
						+ "trackstable.artist as artist, "
						+ "trackstable.album as album, "
						+ "trackstable.genre as genre, "
						+ "trackstable.duration as duration, "
						+ "trackstable.rating as rating "
						+ "FROM playlist_tracks as itemslisttable, tracks as trackstable "
						+ "WHERE itemslisttable.playlist_id IN ( " + PlayerUtils.makePlaceHolders(ids.length) + " ) "
						+ "AND trackstable._id = itemslisttable.track_id ", ids);
	}

	@Override
	public Vector getPlItemsForPlayListRange(List mPlaylists) {

		Vector final_Qualified_Playlists = new Vector();
		for (Iterator it = mPlaylists.iterator(); it.hasNext();) {
			PlayListItem item = (PlayListItem) it.next();
			final_Qualified_Playlists.add(String.valueOf(item.getId()));
		}
		final String[] ids = (String[]) final_Qualified_Playlists.toArray(new String[final_Qualified_Playlists.size()]);

		// Unlike getUniqueTracksForPlayListRange, _id here is the entry id, so every entry of
		// every given playlist is returned.
		return queryTracks(
				"SELECT DISTINCT itemslisttable._id as _id, " + "trackstable.path as path, "
						+ "trackstable.title as title, " + "trackstable.artist as artist, "
						+ "trackstable.album as album, " + "trackstable.genre as genre, "
						+ "trackstable.duration as duration, " + "trackstable.rating as rating "
						+ "FROM playlist_tracks as itemslisttable, tracks as trackstable "
						+ "WHERE itemslisttable.playlist_id IN ( " + PlayerUtils.makePlaceHolders(ids.length) + " ) "
						+ "AND trackstable._id = itemslisttable.track_id ", ids);
	}

	@Override
	public Vector getTracksForGenre(String genre) {
		// Saves the genre and query type so that getLastPlayerTracks can repeat this lookup. The
		// Range variants below save no query type.
		Store.setLastTracksQueryType("TracksForGenre");
		Store.setLastGenre(genre);

		return queryTracks("SELECT * FROM tracks WHERE genre = ? ", new String[] { genre });
	}

	@Override
	public Vector getTracksForGenreRange(List mGenres) {
		// Builds the IN arguments from the genre items through PlayerUtils, using the getter named
		// here.
		Vector final_Qualified_Genres = PlayerUtils.convertListOfObjectsToStringArray(mGenres, "getGenreValue");
		final String[] a = (String[]) final_Qualified_Genres.toArray(new String[final_Qualified_Genres.size()]);
		return queryTracks("SELECT * FROM tracks WHERE genre IN ( " + PlayerUtils.makePlaceHolders(a.length) + " ) ",
				a);
	}

	@Override
	public Vector getTracksForAlbum(String album) {
		// Saves the album so that getLastPlayerTracks can repeat this lookup.
		Store.setLastTracksQueryType("TracksForAlbum");
		Store.setLastAlbum(album);

		return queryTracks("SELECT * FROM tracks WHERE album = ? ", new String[] { album });
	}

	@Override
	public Vector getTracksForAlbumRange(List mAlbums) {
		Vector final_Qualified_Albums = PlayerUtils.convertListOfObjectsToStringArray(mAlbums, "getAlbumValue");
		final String[] a = (String[]) final_Qualified_Albums.toArray(new String[final_Qualified_Albums.size()]);

		return queryTracks("SELECT * FROM tracks WHERE album IN ( " + PlayerUtils.makePlaceHolders(a.length) + " ) ",
				a);
	}

	@Override
	public Vector getTracksForAlbumArtist(String album, String artist) {
		// Saves both keys, which getLastPlayerTracks reads back for the TracksForArtistAlbum case.
		Store.setLastTracksQueryType("TracksForArtistAlbum");
		Store.setLastAlbum(album);
		Store.setLastArtist(artist);

		return queryTracks("SELECT * FROM tracks WHERE album = ? AND artist = ? ", new String[] { album, artist });
	}

	@Override
	public Vector getTracksForAlbumArtistRange(List mAlbums, String artist) {
		// An album with id -1 stands for every track of the artist, which holds the other albums'
		// tracks too, so those are the whole result. Otherwise the albums go into the IN list below.
		Vector final_qualified_albums = new Vector();
		Vector result = new Vector();
		for (Iterator it = mAlbums.iterator(); it.hasNext();) {
			AlbumItem item = (AlbumItem) it.next();
			if (item.getId() == -1)
				return getTracksForArtist(artist);
			else
				final_qualified_albums.add(item);
		}

		Vector final_Qualified_Albums = PlayerUtils.convertListOfObjectsToStringArray(final_qualified_albums, "getAlbumValue");
		// The artist is appended last, so the IN list gets one placeholder per album, a.length - 1
		// of them, and the final ? binds the artist. Two albums give [alb1, alb2, artist] and "IN
		// ( ?, ? ) AND artist = ?".
		final_Qualified_Albums.add(artist);
		final String[] a = (String[]) final_Qualified_Albums.toArray(new String[final_Qualified_Albums.size()]);
		result.addAll(queryTracks(
				"SELECT * FROM tracks WHERE album IN ( " + PlayerUtils.makePlaceHolders(a.length - 1)
						+ " ) AND artist = ? ", a));

		return result;
	}

	@Override
	public Vector getTracksForArtist(String artist) {
		// Saves the artist and query type for getLastPlayerTracks.
		Store.setLastArtist(artist);
		Store.setLastTracksQueryType("TracksForArtist");

		return queryTracks("SELECT * FROM tracks WHERE artist = ? ", new String[] { artist });
	}

	@Override
	public Vector getTracksForArtistRange(List mArtists) {
		Vector final_Qualified_Artists = PlayerUtils.convertListOfObjectsToStringArray(mArtists, "getArtistValue");
		final String[] a = (String[]) final_Qualified_Artists.toArray(new String[final_Qualified_Artists.size()]);

		return queryTracks("SELECT * FROM tracks WHERE artist IN ( " + PlayerUtils.makePlaceHolders(a.length) + " ) ",
				a);
	}

	/**
	 * 返回所有的Track
	 */
	@Override
	public Vector getAllTracks() {
		// Saves TracksAll. queryTracks appends the Store sort order to the query.
		Store.setLastTracksQueryType("TracksAll");
		return queryTracks("SELECT * FROM tracks", null);
	}

	@Override
	public Vector getAllGenres() {
		// title is NOT NULL, so count(title) is the number of tracks in the genre. queryGenres
		// reads genre and tracksCount by position.
		return queryGenres("SELECT tbl.genre as genre, count(title) as tracksCount "
				+ "FROM tracks as tbl GROUP BY tbl.genre ", null);
	}

	@Override
	public Vector getAllArtists() {
		// Columns are artist, tracksCount and albumsCount. queryArtists passes column 2 before
		// column 1 to the constructor.
		return queryArtists("SELECT tbl.artist as artist, count(title) as tracksCount, "
				+ "count(DISTINCT tbl.album) as albumsCount "
				+ "FROM tracks as tbl GROUP BY tbl.artist ", null);
	}

	@Override
	public Vector getAlbumsForArtist(String artist) {

		// Grouping by artist and album counts only this artist's tracks on each album.
		return queryAlbums("select album, artist,  count(*) as tracksCount from tracks where artist = ? "
				+ "group by artist, album;", new String[] { artist });
	}

	@Override
	public Vector getAllAlbums() {
		// Grouped by album only. For an album with several artists, SQLite fills the bare artist
		// column from one row of the group.
		return queryAlbums("SELECT tbl.album as album, tbl.artist as artist, count(title) as tracksCount "
				+ "FROM tracks as tbl GROUP BY tbl.album ", null);
	}

	@Override
	public void deletePlayListItems(List mTracks) {
		Vector final_Qualified_Ids = new Vector();
		for (Iterator it = mTracks.iterator(); it.hasNext();) {
			Item item = (Item) it.next();
			final_Qualified_Ids.add(String.valueOf(item.getId()));
		}
		final String[] ids = (String[]) final_Qualified_Ids.toArray(new String[final_Qualified_Ids.size()]);

		dbQuery("DELETE FROM playlist_tracks WHERE _id IN ( " + PlayerUtils.makePlaceHolders(ids.length) + " ) ", ids);
	}

	@Override
	public String getRealPathFromURI(Uri contentUri) {
		// DATA is the MediaStore column that holds the file path.
		return getRealPathFromURI(contentUri, MediaStore.Audio.Media.DATA);
	}

	/**
	 * Loads the cursor on the calling thread through loadInBackground. If the URI has no row,
	 * the result is an empty string.
	 */
	@Override
	public String getRealPathFromURI(Uri contentUri, String column) {

		String[] proj = { column };
		CursorLoader loader = new CursorLoader(mContext, contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		// Throws IllegalArgumentException if the provider's cursor lacks the column.
		int column_index = cursor.getColumnIndexOrThrow(column);
		String result = cursor.moveToFirst() ? cursor.getString(column_index) : "";
		cursor.close();
		return result;
	}

	@Override
	public void deletePlayLists(List mPlaylists) {
		Vector final_Qualified_Playlists = new Vector();
		for (Iterator it = mPlaylists.iterator(); it.hasNext();) {
			Item item = (Item) it.next();
			final_Qualified_Playlists.add(String.valueOf(item.getId()));
		}

		final String[] a = (String[]) final_Qualified_Playlists.toArray(new String[final_Qualified_Playlists.size()]);
		String qs = PlayerUtils.makePlaceHolders(a.length);

		// Entries are deleted before their playlists, so no entry is left pointing at a removed
		// playlist. The same placeholder string and arguments serve both statements.
		dbQuery("DELETE FROM playlist_tracks WHERE playlist_id IN ( " + qs + " ) ", a);
		dbQuery("DELETE FROM playlists WHERE _id IN ( " + qs + " ) ", a);
	}

	@Override
	public void deleteTracksByPath(List mTracks) {
		// Each chunk from splitListToMultiple gets its own DELETE with one placeholder per path.
		// Empty chunks are skipped. Chunk items must be Strings, or toArray into a String[] throws
		// ArrayStoreException.
		List groups = PlayerUtils.splitListToMultiple(mTracks);
		for (Iterator it = groups.iterator(); it.hasNext();) {
			List chunk = (List) it.next();
			if (chunk.size() > 0) {

				String p_holders = "( " + PlayerUtils.makePlaceHolders(chunk.size()) + " )";
				final String[] args = (String[]) chunk.toArray(new String[chunk.size()]);
				dbQuery("DELETE FROM tracks WHERE path IN " + p_holders, args);
			}
		}

	}

	@Override
	public void deleteTracksList(List TracksToDelete) {

		// Playlist entries that point at these tracks are removed before the track rows.
		deletePlayListItemsByTracksList(TracksToDelete);

		Vector List_Ids = new Vector();

		for (int i = 0; i < TracksToDelete.size(); i++) {
			TrackItem _item = (TrackItem) TracksToDelete.get(i);
			List_Ids.add(_item.getId());
		}
		if (List_Ids.size() > 0) {
			// The ids are written into the SQL text instead of being bound. They come from getId,
			// which is what IN needs.
			String p_holders = "( " + PlayerUtils.convertIntListToCommaSeparatedString(List_Ids) + " )"; // Remove
																											// from
																											// DB
			dbQuery("DELETE FROM tracks WHERE _id IN " + p_holders);

		}
		for (int i = 0; i < TracksToDelete.size(); i++) {
			TrackItem _item = (TrackItem) TracksToDelete.get(i);

			// The files are removed from disk after the rows are gone. The boolean result of
			// delete is not checked.
			new File(_item.getPath()).delete();
		}

	}

	@Override
	public void deletePlayListItemsByTracksList(List Tracks_List) {
		// Deletes every playlist entry of the given tracks by their tracks._id. If a cast fails,
		// the method returns before anything is deleted.
		Vector List_Ids = new Vector();

		try {
			for (int i = 0; i < Tracks_List.size(); i++) {

				TrackItem _item = (TrackItem) Tracks_List.get(i);

				List_Ids.add(_item.getId());
			}
		} catch (Exception e) {

			return;
		}
		if (Tracks_List.size() > 0) {
			String p_holders = "( " + PlayerUtils.convertIntListToCommaSeparatedString(List_Ids) + " )";

			dbQuery("DELETE FROM playlist_tracks WHERE track_id IN " + p_holders);
		}

	}

	@Override
	public void clearRating() {
		// Sets rating to 0 on every track row.
		dbQuery("UPDATE tracks SET rating = 0");
	}

	@Override
	public void deleteAllTracks() {
		// Removes every track row. playlist_tracks and playlists are not touched.
		dbQuery("DELETE FROM tracks");
	}

	/**
	 * For statements that return no rows. Each call opens and closes its own connection.
	 */
	private void dbQuery(String query) {
		SQLiteDatabase db = new DatabaseHelper(mContext).getWritableDatabase();
		db.execSQL(query);
		db.close();
	}

	private void dbQuery(String query, String[] args) {
		SQLiteDatabase db = new DatabaseHelper(mContext).getWritableDatabase();
		db.execSQL(query, args);
		db.close();
	}

	private Vector queryTracks(String query, String[] args) {
		// Store gets the query text without the ORDER BY suffix.
		Store.setLastQuery(query);

		// Store's sort column and direction go straight into the SQL. The column must exist under
		// that name in every query passed here; the playlist joins alias their columns to the
		// tracks names for this reason.
		query += " ORDER BY " + Store.getTracksOrder() + " " + Store.getTracksOrderDirection();

		return selectQuery(query, args, new OnIterate() {

			@Override
			public void Iterate(Cursor cursor, Vector items) {
				// Column positions assume the SELECT * layout of tracks: _id, path, title, artist,
				// album, genre, duration. The rating is read by name, since the tracks table has
				// last_played in the eighth column where the playlist joins select rating.
				TrackItem item = new TrackItem(cursor.getInt(0), cursor.getString(2), cursor.getString(1), cursor.getString(2),
						cursor.getString(3), cursor.getString(4), cursor.getString(5), (int) cursor.getLong(6),
						cursor.getInt(cursor.getColumnIndex("rating")));

				items.addElement(item);

			}
		});
	}

	private Vector queryPresets(String query, String[] args) {
		return selectQuery(query, args, new OnIterate() {

			@Override
			public void Iterate(Cursor cursor, Vector items) {
				// Columns by position: _id, name, bands_config.
				EqPresetItem item = new EqPresetItem(cursor.getInt(0), cursor.getString(1), cursor.getString(2));

				items.addElement(item);

			}
		});
	}

	private Vector queryTracksForPlaylist(String query, String[] args, boolean sortedByIndexASC) {
		// The text is saved before either ORDER BY is added.
		Store.setLastQuery(query);
		if (sortedByIndexASC)
			query += " ORDER BY track_index ASC";
		else
			query += " ORDER BY " + Store.getPlalylistTracksOrder() + " "
					+ Store.getPlalylistTracksOrderDirection();

		return selectQuery(query, args, new OnIterate() {

			@Override
			public void Iterate(Cursor cursor, Vector items) {

				// Column 8 is original_id from the playlist query, given as the second constructor
				// argument; column 9 is track_index.
				PlayListTrackItem item = new PlayListTrackItem(cursor.getInt(0), cursor.getInt(8), cursor
						.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor
						.getString(5), cursor.getLong(6), cursor.getInt(7));
				// track_index is read as a double, so fractional positions survive.
				item.setIndex(cursor.getDouble(9));
				items.addElement(item);

			}
		});
	}

	@Override
	public int getTracksCount() {
		SQLiteDatabase db = new DatabaseHelper(mContext).getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT count(*) FROM tracks", null);
		int count = 0;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(0);
		}

		cursor.close();
		db.close();

		return count;
	}

	private Vector queryAlbums(String query, String[] args) {
		Store.setLastQuery(query);
		query += " ORDER BY " + Store.getAlbumsOrder() + " " + Store.getAlbumsOrderDirection();

		return selectQuery(query, args, new OnIterate() {

			@Override
			public void Iterate(Cursor cursor, Vector items) {
				// The album name fills both name arguments, artist comes from column 1 and
				// tracksCount from column 2. The id is always 0.
				AlbumItem item = new AlbumItem(0, cursor.getString(0), cursor.getString(0), cursor.getString(1), cursor.getInt(2));

				items.addElement(item);

			}
		});
	}

	private Vector queryGenres(String query, String[] args) {
		Store.setLastQuery(query);
		query += " ORDER BY " + Store.getGenresOrder() + " " + Store.getGenresOrderDirection();

		return selectQuery(query, args, new OnIterate() {

			@Override
			public void Iterate(Cursor cursor, Vector items) {
				// The genre name fills both name arguments. The id is 0 because genres have no
				// table of their own.
				GenreItem item = new GenreItem(0, cursor.getString(0), cursor.getString(0), cursor.getInt(1));

				items.addElement(item);

			}
		});
	}

	private Vector queryPlayLists(String query, String[] args) {
		Store.setLastQuery(query);
		query += " ORDER BY " + Store.getPlayListsOrder() + " " + Store.getPlayListsOrderDirection();
		return selectQuery(query, args, new OnIterate() {

			@Override
			public void Iterate(Cursor cursor, Vector items) {
				// tracksCount is the subquery count from column 2.
				PlayListItem item = new PlayListItem(cursor.getInt(0), cursor.getString(1));
				item.setTracksCount(cursor.getInt(2));

				items.addElement(item);

			}
		});
	}

	private Vector queryArtists(String query, String[] args) {
		Store.setLastQuery(query);
		query += " ORDER BY " + Store.getArtistsOrder() + " " + Store.getArtistsOrderDirection();

		return selectQuery(query, args, new OnIterate() {

			@Override
			public void Iterate(Cursor cursor, Vector items) {
				// The id is 0. The name comes from column 0, then albumsCount from column 2 and
				// tracksCount from column 1.
				ArtistItem item = new ArtistItem(0, cursor.getString(0), cursor.getString(0), cursor.getInt(2), cursor.getInt(1));

				items.addElement(item);

			}
		});
	}

	/**
	 * Visits rows in cursor order. The result is an empty Vector when nothing matches. The cursor
	 * and the database are both closed before returning.
	 */
	private Vector selectQuery(String query, String[] args, OnIterate handler) {
		Log.i(null, "select_query");
		final Vector mItems = new Vector();
		SQLiteDatabase db = new DatabaseHelper(mContext).getReadableDatabase();
		Cursor cursor = db.rawQuery(query, args);

		while (cursor.moveToNext()) {

			handler.Iterate(cursor, mItems);
		}

		cursor.close();
		db.close();

		return mItems;
	}

	@Override
	public boolean isFileExistsInMediaStore(String path) {

		// getContentUriForPath picks the internal or external audio table depending on where the
		// path lies.
		Uri uri = MediaStore.Audio.Media.getContentUriForPath(path);

		String[] columns = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME,
				MediaStore.Audio.Media.DURATION, };

		Cursor cursor = App.getInstance().getContentResolver()
				.query(uri, columns, MediaStore.Audio.Media.DATA + " = ? ", new String[] { path }, null);

		List result = new ArrayList();
		// Only whether a row exists matters. The match is on the exact DATA path.
		while (cursor.moveToNext()) {
			result.add(cursor.getString(0));
		}
		cursor.close();
		boolean exists = false;
		if (result.size() > 0)
			exists = true;

		return exists;
	}

	private static void closeTransaction(SQLiteDatabase db) {
		// endTransaction commits if setTransactionSuccessful was called, and rolls back otherwise.
		// The check makes this a no-op when beginTransaction never opened a transaction.
		if (db.inTransaction()) {
			db.endTransaction();
			Log.i(null, "transaction_closed");
		}
	}
}
