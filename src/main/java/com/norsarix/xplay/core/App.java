/*
 * Acts as the process-wide hub of the player. Android creates this Application once, and it stores
 * itself statically so that static helpers anywhere can reach resources, preferences, system
 * services and the repository. Constant tables map menu, sort and library ids to string and
 * drawable resources, and generator methods turn arrays of those ids into localized item vectors
 * for the UI. The nested Store class keeps every setting and piece of playback state in one
 * SharedPreferences file, committing through a single cached editor after each write. onCreate
 * wires everything in order, ending with a listener that restores the playback list, hooks the
 * completion and state-change callbacks and registers the storage receiver once the player service
 * exists.
 */
package com.norsarix.xplay.core;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.BaseListActivity;
import com.norsarix.xplay.activities.BasePlaybackActivity;
import com.norsarix.xplay.activities.BaseToast;
import com.norsarix.xplay.activities.EffectsEqualizerActivity;
import com.norsarix.xplay.activities.LockScreenActivity;
import com.norsarix.xplay.activities.XplayActivity;
import com.norsarix.xplay.core.dto.EqPresetItem;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.MenuItem;
import com.norsarix.xplay.core.dto.MenuResourceItem;
import com.norsarix.xplay.core.dto.SortIdNameField;
import com.norsarix.xplay.core.dto.SortItem;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.exceptions.XplayException;
import com.norsarix.xplay.core.exceptions.XplayFileNotFoundException;
import com.norsarix.xplay.core.exceptions.XplayOpenFileException;
import com.norsarix.xplay.core.receivers.HeadsetReceiver;
import com.norsarix.xplay.core.utils.PlayerUtils;
import com.norsarix.xplay.widgets.BaseWidgetProvider;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Static members reach the context only through getInstance, so any helper that resolves a string,
 * opens preferences or asks for a system service depends on onCreate having stored the instance
 * first.
 */
public class App extends android.app.Application
{
	/**
	 * Values saved by Store.setBufferSize and used as keys of BUFFER_SIZE_MAP; getBufferSize falls
	 * back to the optimized value when nothing is saved.
	 */
	public static final String BUFFER_SIZE_HUGE = "buffer_size_huge";
	public static final String BUFFER_SIZE_OPTIMIZED = "buffer_size_optimized";
	public static final String BUFFER_SIZE_BIG = "buffer_size_bug";
	/**
	 * Keys of PREVIOUS_ACTION_MAP and values stored under PreviousButtonAction; when unset,
	 * getPreviousButtonAction returns the play-previous-track value.
	 */
	public static final String PREVIOUS_ACTION_START_FROM_BEGINNING = "previous_action_start_from_beginning";
	public static final String PREVIOUS_ACTION_PLAY_PREVIOUS_TRACK = "previous_action_start_previous_track";
	/**
	 * SEEK_TYPE_* values are the keys of SEEK_TYPES_MAP and what getTypeOfSeek returns, with the
	 * progressive type as its default.
	 */
	public static final String SEEK_TYPE_PROGRESSIVE = "seek_type_progressive";
	/**
	 * Headset action values; getHeadsetDoubleClick defaults to skipping two tracks and
	 * getHeadsetLongClick to volume change.
	 */
	public static final String HEADSET_ACTION_INCREASE_DECREASE_VOLUME = "headset_action_increase_decrease_volume";
	public static final String HEADSET_ACTION_SKIP_TWO_TRACKS = "headset_action_skip_two_tracks";
	/**
	 * Volume-button action values; getVolumetLongClick defaults to the next/previous track value.
	 */
	public static final String VOLUMEBUTTONS_ACTION_INCREASE_DECREASE_VOLUME = "volume_buttons_action_increase_decrease_volume";
	public static final String VOLUMEBUTTONS_ACTION_NEXT_PREV_TRACK = "volume_buttons_action_next_prev_track";
	public static final String SEEK_TYPE_LINEAR_5 = "seek_type_linear5";
	public static final String SEEK_TYPE_LINEAR_10 = "seek_type_linear10";
	public static final String SEEK_TYPE_LINEAR_20 = "seek_type_linear20";
	/**
	 * Values saved by setLastTracksQueryType and setStoredTracksQueryType; both getters return
	 * QUERYTYPE_TRACKS_ALL when nothing is saved.
	 */
	public static final String QUERYTYPE_TRACKS_ALL = "TracksAll";
	public static final String QUERYTYPE_TRACKS_FOR_ALBUM = "TracksForAlbum";
	public static final String QUERYTYPE_TRACKS_FOR_ARTIST = "TracksForArtist";
	public static final String QUERYTYPE_TRACKS_FOR_ARITST_ALBUM = "TracksForArtistAlbum";
	public static final String QUERYTYPE_TRACKS_FOR_GENRE = "TracksForGenre";
	public static final String QUERYTYPE_TRACKS_FOR_PLAYLIST = "TracksForPlayList";
	public static final String QUERYTYPE_TRACKS_FOLDERS = "TracksFolders";

	/**
	 * Sort field ids: keys of SORT_ITEMS, entries of the SORT_*_ITEMS lists and defaults of the
	 * Store order getters, for example title for tracks and name for playlists.
	 */
	public static final String SORT_FIELD_NAME = "name";
	public static final String SORT_FIELD_TITLE = "title";
	public static final String SORT_FIELD_TRACKSCOUNT = "tracksCount";
	public static final String SORT_FIELD_ALBUMSCOUNT = "albumsCount";
	public static final String SORT_FIELD_ALBUM = "album";
	public static final String SORT_FIELD_ARTIST = "artist";
	public static final String SORT_FIELD_GENRE = "genre";
	public static final String SORT_FIELD_DURATION = "duration";
	public static final String SORT_FIELD_RATING = "rating";

	/**
	 * 1024 * 5 evaluates to 5120.
	 */
	public static final int IO_BUFFER_SIZE = 1024 * 5;
	/**
	 * Default for both PlayerQuery and LastQuery, so the two keys read back the same text until
	 * one of them is saved.
	 */
	public final static String PLAYER_QUERY_DEFAULT = "SELECT * FROM tracks";
	/**
	 * Name given to the first preset that initializePresets inserts.
	 */
	public final static String DEFAULT_PRESETNAME = "Custom";

	/**
	 * Null until LoadSkinContext runs in onCreate, which sets it to the application context.
	 */
	public static Context SkinContext;
	/**
	 * Read once the player service reports creation; when true, onServiceCreated opens the
	 * playback or library screen and sets the flag back to false, so one request opens one screen.
	 */
	public static boolean IsRequestRunPlaybackActivity = false;

	/**
	 * These label maps are raw TreeMaps filled by initSettingsMap, so iteration follows sorted
	 * string keys, not insertion order: SEEK_TYPES_MAP yields seek_type_linear10,
	 * seek_type_linear20, seek_type_linear5, then seek_type_progressive, because '1' < '2' < '5'
	 * and 'l' < 'p'.
	 */
	public static final TreeMap PREVIOUS_ACTION_MAP = new TreeMap();

	public static final TreeMap SEEK_TYPES_MAP = new TreeMap();

	public static final TreeMap HEADSET_ACTION_MAP = new TreeMap();

	public static final TreeMap VOLUME_BUTTONS_MAP = new TreeMap();

	public static final TreeMap BUFFER_SIZE_MAP = new TreeMap();

	static LayoutInflater mSkinInflater;
	/**
	 * Built from the application in onCreate and used by both inflate overloads, so those must not
	 * be called before that step.
	 */
	static LayoutInflater mOriginalInflater;
	/**
	 * Bound to the main looper, so showExceptionMessage may be called from any thread, the sleep
	 * timer's included, and its toast still appears on the UI thread.
	 */
	private static Handler mExceptionHandler = new Handler(Looper.getMainLooper());
	/**
	 * One shared start point for StartMeasure and StopMeasure; a second StartMeasure overwrites
	 * it, so only one measurement runs at a time.
	 */
	public static long startTime;

	/**
	 * Maps each sort field id to its label resource. Every id placed in a SORT_*_ITEMS array needs
	 * an entry here, because generateSortItemsFromIdArray dereferences the lookup result. The
	 * anonymous subclass's instance initializer performs the puts.
	 */
	public static final HashMap SORT_ITEMS =
			new HashMap()
			{
				{
					put(SORT_FIELD_TITLE, new SortIdNameField(SORT_FIELD_TITLE, R.string.by_title));
					put(SORT_FIELD_ARTIST, new SortIdNameField(SORT_FIELD_ARTIST, R.string.by_artist));
					put(SORT_FIELD_ALBUM, new SortIdNameField(SORT_FIELD_ALBUM, R.string.by_album));
					put(SORT_FIELD_TRACKSCOUNT, new SortIdNameField(SORT_FIELD_TRACKSCOUNT, R.string.by_count_tracks));
					put(SORT_FIELD_GENRE, new SortIdNameField(SORT_FIELD_GENRE, R.string.by_genre));
					put(SORT_FIELD_DURATION, new SortIdNameField(SORT_FIELD_DURATION, R.string.by_duration));
					put(SORT_FIELD_RATING, new SortIdNameField(SORT_FIELD_RATING, R.string.by_rating));
					put(SORT_FIELD_ALBUMSCOUNT, new SortIdNameField(SORT_FIELD_ALBUMSCOUNT, R.string.by_count_albums));
					put(SORT_FIELD_NAME, new SortIdNameField(SORT_FIELD_NAME, R.string.by_name));
				}
			};

	/**
	 * The order of each id list is the order of the SortItem vector generated from it.
	 */
	public static final String[] SORT_TRACK_ITEMS = new String[]
					{
							SORT_FIELD_TITLE,
							SORT_FIELD_ARTIST,
							SORT_FIELD_ALBUM,
							SORT_FIELD_GENRE,
							SORT_FIELD_DURATION,
							SORT_FIELD_RATING
					};
	public static final String[] SORT_ARTIST_ITEMS = new String[]
					{
							SORT_FIELD_ARTIST,
							SORT_FIELD_TRACKSCOUNT,
							SORT_FIELD_ALBUMSCOUNT
					};
	public static final String[] SORT_ALBUM_ITEMS = new String[]
					{
							SORT_FIELD_ALBUM,
							SORT_FIELD_TRACKSCOUNT,
							SORT_FIELD_ARTIST
					};
	public static final String[] SORT_GENRES_ITEMS = new String[]
					{
							SORT_FIELD_GENRE,
							SORT_FIELD_TRACKSCOUNT
					};

	public static final String[] SORT_PLAYLIST_ITEMS = new String[]
					{
							SORT_FIELD_NAME,
							SORT_FIELD_TRACKSCOUNT
					};

	/**
	 * Each sort getter builds a new vector on every call with labels resolved at that moment, so a
	 * locale change shows up on the next call.
	 */
	public static Vector getSortTracksItems()
	{
		return generateSortItemsFromIdArray(SORT_TRACK_ITEMS);
	}

	public static Vector getSortArtistsItems()
	{
		return generateSortItemsFromIdArray(SORT_ARTIST_ITEMS);
	}

	public static Vector getSortAlbumsItems()
	{
		return generateSortItemsFromIdArray(SORT_ALBUM_ITEMS);
	}

	public static Vector getSortGenresItems()
	{
		return generateSortItemsFromIdArray(SORT_GENRES_ITEMS);
	}

	public static Vector getSortPlayListsItems()
	{
		return generateSortItemsFromIdArray(SORT_PLAYLIST_ITEMS);
	}

	/**
	 * For each id, looks up its SortIdNameField and reads the string for ResourceId. An id without
	 * a SORT_ITEMS entry yields null and the field access throws NullPointerException. An empty
	 * array gives an empty vector.
	 */
	public static Vector generateSortItemsFromIdArray(String[] Ids)
	{
		Vector sort_items = new Vector();

		for (String id : Ids)
			sort_items.add(new SortItem(id, getInstance().getString(((SortIdNameField) SORT_ITEMS.get(id)).ResourceId)));

		return sort_items;
	}

	/**
	 * Ids of the top-level library entries: keys of LIBRARYITEMS_TO_RESOURCEID_MAP and the ids of
	 * the Items built by getMainLibraryItems.
	 */
	public static final int MAINLIBITEM_CURRENT = 1;
	public static final int MAINLIBITEM_FOLDERS = 2;
	public static final int MAINLIBITEM_TRACKS = 3;
	public static final int MAINLIBITEM_ARTISTS = 4;
	public static final int MAINLIBITEM_ALBUMS = 5;
	public static final int MAINLIBITEM_GENRES = 6;
	public static final int MAINLIBITEM_PLAYLISTS = 7;

	public static final HashMap LIBRARYITEMS_TO_RESOURCEID_MAP =
			new HashMap()
			{
				{
					put(MAINLIBITEM_CURRENT, R.string.current);
					put(MAINLIBITEM_FOLDERS, R.string.folders);
					put(MAINLIBITEM_TRACKS, R.string.tracks);
					put(MAINLIBITEM_ARTISTS, R.string.artists);
					put(MAINLIBITEM_ALBUMS, R.string.albums);
					put(MAINLIBITEM_GENRES, R.string.genres);
					put(MAINLIBITEM_PLAYLISTS, R.string.playlists);
				}
			};

	/**
	 * Menu command ids. Only those with an entry in MENU_ITEMS_RESOURCE_MAP may appear in the menu
	 * arrays below. MENUITEM_HELP, MENUITEM_SELECTPLAYLIST, MENUITEM_DELETE_PLAYLIST,
	 * MENUITEM_DELETE_ITEMS and MENUITEM_DELETE_FILES have no entry, so
	 * generateMenuItemsFromIdArray would throw if given one.
	 */
	public static final int MENUITEM_PLAY = 0;
	public static final int MENUITEM_ADDTOPLAYLIST = 1;
	public static final int MENUITEM_INFO = 2;
	public static final int MENUITEM_DELETE = 3;
	public static final int MENUITEM_ASRINGTONE = 4;
	public static final int MENUITEM_SORTING = 5;
	public static final int MENUITEM_CHECK_MODE = 6;
	public static final int MENUITEM_SEARCH = 7;
	public static final int MENUITEM_EQUALIZER = 8;
	public static final int MENUITEM_SETTINGS = 9;
	public static final int MENUITEM_HELP = 10;
	public static final int MENUITEM_SELECTPLAYLIST = 11;
	public static final int MENUITEM_LISTMODE = 12;
	public static final int MENUITEM_SORTMODE = 13;
	public static final int MENUITEM_DELETE_PLAYLIST = 14;
	public static final int MENUITEM_DELETE_ITEMS = 15;
	public static final int MENUITEM_DELETE_FILES = 16;
	public static final int MENUITEM_PLAYLIST = 17;
	public static final int MENUITEM_LIBRARY = 18;
	public static final int MENUITEM_SLEEP_TIMER = 19;
	public static final int MENUITEM_CURRENT = 20;
	public static final int MENUITEM_NEW_PLAYLIST = 21;

	public static final int SETTING_TYPE_ONLYLABEL = 0;
	public static final int SETTING_TYPE_CHECK = 1;
	public static final int SETTING_TYPE_SELECT = 2;
	public static final int SETTING_TYPE_CHANGE = 3;
	public static final int SETTING_TYPE_BUTTON = 4;

	/**
	 * Each MenuResourceItem bundles a label string, a view id and a drawable.
	 * generateMenuItemsFromIdArray uses the label and the values of getDrawableId and
	 * getInflatedDrawableId.
	 */
	public static HashMap MENU_ITEMS_RESOURCE_MAP =
			new HashMap()
			{
				{
					put(MENUITEM_PLAY, new MenuResourceItem(MENUITEM_PLAY, R.string.play, R.id.menuItemPlay, R.drawable.menu_icon_play));
					put(MENUITEM_ADDTOPLAYLIST, new MenuResourceItem(MENUITEM_ADDTOPLAYLIST, R.string.add_to_playlist, R.id.menuItemAddToPlaylist, R.drawable.menu_icon_add_to_playlist));
					put(MENUITEM_INFO, new MenuResourceItem(MENUITEM_INFO, R.string.information, R.id.menuItemInfo, R.drawable.menu_icon_information));
					put(MENUITEM_DELETE, new MenuResourceItem(MENUITEM_DELETE, R.string.remove_from_playlist, R.id.menuItemRemove, R.drawable.menu_icon_remove));
					put(MENUITEM_ASRINGTONE, new MenuResourceItem(MENUITEM_ASRINGTONE, R.string.set_as_ringtone, R.id.menuItemAsRingtone, R.drawable.menu_icon_set_as_contact_photo));
					put(MENUITEM_SORTING, new MenuResourceItem(MENUITEM_SORTING, R.string.sort, R.id.menuItemSort, R.drawable.sort));
					put(MENUITEM_CHECK_MODE, new MenuResourceItem(MENUITEM_CHECK_MODE, R.string.multiselection_mode, R.id.menuItemMultiselection, R.drawable.menu_icon_check));
					put(MENUITEM_SEARCH, new MenuResourceItem(MENUITEM_PLAY, R.string.search, R.id.menuItemSearch, R.drawable.search));
					put(MENUITEM_EQUALIZER, new MenuResourceItem(MENUITEM_EQUALIZER, R.string.equalizer, R.id.menuItemEqualizer, R.drawable.equalizer));
					put(MENUITEM_SETTINGS, new MenuResourceItem(MENUITEM_SETTINGS, R.string.settings, R.id.menuItemSettings, R.drawable.menu_icon_settings));
					put(MENUITEM_LISTMODE, new MenuResourceItem(MENUITEM_LISTMODE, R.string.list_mode, R.id.menuItemListMode, R.drawable.list_mode));
					put(MENUITEM_SORTMODE, new MenuResourceItem(MENUITEM_SORTMODE, R.string.sort_by, R.id.menuItemSort, R.drawable.sort));
					put(MENUITEM_PLAYLIST, new MenuResourceItem(MENUITEM_PLAYLIST, R.string.playlist, R.id.menuItemPlaylist, R.drawable.menu_icon_playlist));
					put(MENUITEM_LIBRARY, new MenuResourceItem(MENUITEM_LIBRARY, R.string.library, R.id.menuItemLibrary, R.drawable.menu_icon_library));
					put(MENUITEM_SLEEP_TIMER, new MenuResourceItem(MENUITEM_SLEEP_TIMER, R.string.sleep_timer, R.id.menuItemSleepTimer, R.drawable.clock));
					put(MENUITEM_CURRENT, new MenuResourceItem(MENUITEM_CURRENT, R.string.current, R.id.menuItemCurrent, R.drawable.menu_icon_current));
					put(MENUITEM_NEW_PLAYLIST, new MenuResourceItem(MENUITEM_NEW_PLAYLIST, R.string.new_playlist, R.id.menuItemNewPlaylist, R.drawable.plus));
				}
			};


	/**
	 * Fixed-length arrays filled by the static block below, which writes slot 1 onward only. Slot
	 * 0 keeps Java's default 0, which equals MENUITEM_PLAY, so each of these menus begins with
	 * Play. The WITHOUT_PLAY variant lists its three ids directly and so has no Play slot.
	 */
	public static final int[] MENU_PROPERTIES_LIBRARY = new int[4];
	public static final int[] MENU_PROPERTIES_LIBRARYTRACKS = new int[5];
	public static final int[] MENU_PROPERTIES_LIBRARY_FOR_FOLDER_WITHOUT_PLAY = new int[] { MENUITEM_ADDTOPLAYLIST, MENUITEM_INFO, MENUITEM_DELETE };
	public static final int[] MENU_PROPERTIES_LIBRARY_FOR_FOLDER = new int[4];

	/**
	 * Static initializers run in textual order, so the arrays above already exist when this block
	 * fills them at class initialization.
	 */
	static
	{
		MENU_PROPERTIES_LIBRARY[1] = MENUITEM_ADDTOPLAYLIST;
		MENU_PROPERTIES_LIBRARY[2] = MENUITEM_INFO;
		MENU_PROPERTIES_LIBRARY[3] = MENUITEM_DELETE;
		MENU_PROPERTIES_LIBRARYTRACKS[1] = MENUITEM_ADDTOPLAYLIST;
		MENU_PROPERTIES_LIBRARYTRACKS[2] = MENUITEM_INFO;
		MENU_PROPERTIES_LIBRARYTRACKS[3] = MENUITEM_ASRINGTONE;
		MENU_PROPERTIES_LIBRARYTRACKS[4] = MENUITEM_DELETE;
		MENU_PROPERTIES_LIBRARY_FOR_FOLDER[1] = MENUITEM_ADDTOPLAYLIST;
		MENU_PROPERTIES_LIBRARY_FOR_FOLDER[2] = MENUITEM_INFO;
		MENU_PROPERTIES_LIBRARY_FOR_FOLDER[3] = MENUITEM_DELETE;
	}

	/**
	 * The order of ids in each options array is the order of the menu items generated from it.
	 */
	public static final int[] MENU_OPTIONS_LIBRARY = new int[] { MENUITEM_SORTING, MENUITEM_CHECK_MODE,
			MENUITEM_SEARCH, MENUITEM_SETTINGS, MENUITEM_EQUALIZER, MENUITEM_SLEEP_TIMER };

	public static final int[] MENU_OPTIONS_MAIN_LIBRARY = new int[] { MENUITEM_PLAYLIST, MENUITEM_CURRENT, MENUITEM_ADDTOPLAYLIST, MENUITEM_SETTINGS,
			MENUITEM_EQUALIZER, MENUITEM_ASRINGTONE, MENUITEM_INFO, MENUITEM_SLEEP_TIMER, MENUITEM_DELETE
	};

	public static final int[] MENU_OPTIONS_LIBRARY_CHECKMODE = new int[] { MENUITEM_DELETE, MENUITEM_LISTMODE, MENUITEM_ADDTOPLAYLIST,
			MENUITEM_SETTINGS, MENUITEM_EQUALIZER, MENUITEM_SLEEP_TIMER };
	public static final int[] MENU_OPTIONS_PLAYBACK = new int[] { MENUITEM_PLAYLIST, MENUITEM_LIBRARY, MENUITEM_ADDTOPLAYLIST,
			MENUITEM_SETTINGS, MENUITEM_EQUALIZER, MENUITEM_ASRINGTONE, MENUITEM_INFO, MENUITEM_SLEEP_TIMER, MENUITEM_DELETE };

	/**
	 * Null until initConstants runs in onCreate, which replaces it with an Item map keyed by
	 * Integer.
	 */
	public static Map PROPERTIES_OPTIONS_MENU_LIBRARY_ITEMS = null;

	/**
	 * Builds one Item per entry with its label resolved now. The order comes from HashMap
	 * iteration, which HashMap does not promise will follow the ids 1 to 7.
	 */
	public static Vector<Item> getMainLibraryItems()
	{
		Vector library_items = new Vector();

		for (Object o : LIBRARYITEMS_TO_RESOURCEID_MAP.entrySet())
		{
			Map.Entry pair = (Map.Entry) o;
			int id = (Integer) pair.getKey();
			int resid = (Integer) pair.getValue();
			library_items.add(new Item(id, getInstance().getString(resid)));
		}
		Log.i(null, "library_items_size=" + library_items.size());
		return library_items;
	}

	public static Vector getMenuPropertiesLibrary()
	{
		return generateMenuItemsFromIdArray(MENU_PROPERTIES_LIBRARY);
	}

	public static Vector getMenuPropertiesLibraryTracks()
	{
		return generateMenuItemsFromIdArray(MENU_PROPERTIES_LIBRARYTRACKS);
	}

	public static Vector getMenuPropertiesLibraryForFolderWithoutPlay()
	{
		return generateMenuItemsFromIdArray(MENU_PROPERTIES_LIBRARY_FOR_FOLDER_WITHOUT_PLAY);
	}

	public static Vector getMenuPropertiesLibraryForFolder()
	{
		return generateMenuItemsFromIdArray(MENU_PROPERTIES_LIBRARY_FOR_FOLDER);
	}

	public static Vector getMenuOptionsLibrary()
	{
		return generateMenuItemsFromIdArray(MENU_OPTIONS_LIBRARY);
	}

	public static Vector getMenuOptionsMainLibrary()
	{
		return generateMenuItemsFromIdArray(MENU_OPTIONS_MAIN_LIBRARY);
	}

	public static Vector getMenuOptionsLibraryCheckMode()
	{
		return generateMenuItemsFromIdArray(MENU_OPTIONS_LIBRARY_CHECKMODE);
	}

	public static Vector getMenuOptionsPlayback()
	{
		return generateMenuItemsFromIdArray(MENU_OPTIONS_PLAYBACK);
	}

	/**
	 * Each int is boxed to an Integer for the lookup, matching the autoboxed keys used when the
	 * map was filled. Each MenuItem takes its id from the array element rather than from the
	 * resource item, and its label is resolved through getInstance on each call. An id with no map
	 * entry makes the getter calls throw.
	 */
	private static Vector generateMenuItemsFromIdArray(int[] Ids)
	{
		Vector menu_items = new Vector();

		for (int id : Ids)
		{
			MenuResourceItem resourceItem = (MenuResourceItem) MENU_ITEMS_RESOURCE_MAP.get(Integer.valueOf(id));
			menu_items.add(new MenuItem(id, getInstance().getString(resourceItem.getStringId()), resourceItem.getDrawableId(), resourceItem.getInflatedDrawableId()));
		}

		return menu_items;
	}

	/**
	 * Called from onCreate after mApplication is set, because the labels come from getInstance.
	 * Each call builds and assigns a new map.
	 */
	private static void initConstants()
	{
		PROPERTIES_OPTIONS_MENU_LIBRARY_ITEMS = new HashMap()
		{
			{
				put(0, new Item(0, getInstance().getString(R.string.play)));
				put(1, new Item(1, getInstance().getString(R.string.add_to_playlist)));
				put(2, new Item(2, getInstance().getString(R.string.information)));
				put(2, new Item(2, getInstance().getString(R.string.play)));
			}
		};
	}

	/**
	 * Created in onCreate before anything that reads it; getRepository returns null until then.
	 */
	private static IRepository mRepository;

	/**
	 * Fills the five label maps with localized strings. put replaces existing keys, so calling it
	 * again refreshes labels without adding entries.
	 */
	public void initSettingsMap()
	{
		SEEK_TYPES_MAP.put(App.SEEK_TYPE_PROGRESSIVE, getString(R.string.progressive));
		SEEK_TYPES_MAP.put(App.SEEK_TYPE_LINEAR_5, getString(R.string.seek_type_linear_5));
		SEEK_TYPES_MAP.put(App.SEEK_TYPE_LINEAR_10, getString(R.string.seek_type_linear_10));
		SEEK_TYPES_MAP.put(App.SEEK_TYPE_LINEAR_20, getString(R.string.seek_type_linear_20));
		PREVIOUS_ACTION_MAP.put(App.PREVIOUS_ACTION_START_FROM_BEGINNING, getString(R.string.start_track_from_beggining));
		PREVIOUS_ACTION_MAP.put(App.PREVIOUS_ACTION_PLAY_PREVIOUS_TRACK, getString(R.string.go_to_prev_track));
		HEADSET_ACTION_MAP.put(App.HEADSET_ACTION_INCREASE_DECREASE_VOLUME, getString(R.string.increase_decrease_volume));
		HEADSET_ACTION_MAP.put(App.HEADSET_ACTION_SKIP_TWO_TRACKS, getString(R.string.skip_two_tracks));
		VOLUME_BUTTONS_MAP.put(App.VOLUMEBUTTONS_ACTION_INCREASE_DECREASE_VOLUME, getString(R.string.increase_decrease_volume));
		VOLUME_BUTTONS_MAP.put(App.VOLUMEBUTTONS_ACTION_NEXT_PREV_TRACK, getString(R.string.go_to_next_prev_track));
		BUFFER_SIZE_MAP.put(App.BUFFER_SIZE_HUGE, getString(R.string.buffer_size_huge));
		BUFFER_SIZE_MAP.put(App.BUFFER_SIZE_BIG, getString(R.string.buffer_size_big));
		BUFFER_SIZE_MAP.put(App.BUFFER_SIZE_OPTIMIZED, getString(R.string.buffer_size_optimized));
	}

	public static String CurrentResourcesPackageName = "";
	/**
	 * One java.util.Timer backs the sleep timer. Its tasks run one at a time on the timer's own
	 * thread, so executeSchenduledStop never runs on the UI thread.
	 */
	private static final Timer mTimer = new Timer();
	/**
	 * The one scheduled stop; a new setup or cancelTimer cancels it.
	 */
	private static TimerTask mTimerTask = null;
	/**
	 * Wall-clock milliseconds at which the scheduled stop is due, or 0 after a scheduled stop has
	 * run.
	 */
	private static long mLastTimerTimeSetup = 0;

	/**
	 * Set first thing in onCreate; every static helper reaches the context through it.
	 */
	private static App mApplication;

	public static App getInstance()
	{
		return mApplication;
	}

	/**
	 * Later lazy lookups use the new instance, but preferences, the editor and resources already
	 * cached stay bound to the context they were created from.
	 */
	public static void setInstance(App app)
	{
		mApplication = app;
	}

	public static IRepository getRepository()
	{
		return mRepository;
	}

	/**
	 * Returns an absolute deadline, not a duration: after setUpTimer(600000) at time T it returns
	 * T + 600000, and the time left is that value minus System.currentTimeMillis().
	 */
	public static long getLastTimerSetup()
	{
		return mLastTimerTimeSetup;
	}

	private static SharedPreferences mSharedPreferences;
	private static SharedPreferences.Editor mPreferencesEditor;

	/**
	 * Each setter puts one key on the shared editor and commits at once through Save; each getter
	 * reads the cached preferences and supplies a default when the key is absent. Keys are literal
	 * strings per method, so renaming one leaves values already saved under the old name unread.
	 */
	public static class Store
	{

		public static void setPlayerQuery(String PlayerQuery)
		{
			getEditor().putString("PlayerQuery", PlayerQuery);
			Save();
		}

		public static String getPlayerQuery()
		{
			// getPlayerQuery and getLastQuery share the default query.
			return getSharedPreferences().getString("PlayerQuery", PLAYER_QUERY_DEFAULT);
		}

		public static void setLastQuery(String LastQuery)
		{
			getEditor().putString("LastQuery", LastQuery);
			Save();
		}

		public static String getLastQuery()
		{
			return getSharedPreferences().getString("LastQuery", PLAYER_QUERY_DEFAULT);
		}

		public static void setPreviousButtonAction(String Action)
		{
			getEditor().putString("PreviousButtonAction", Action);
			Save();
		}

		public static String getPreviousButtonAction()
		{
			// An unsaved or cleared value reads as the play-previous-track action.
			return getSharedPreferences().getString("PreviousButtonAction", PREVIOUS_ACTION_PLAY_PREVIOUS_TRACK);
		}

		public static void setPlalylistTracksOrder(String Order)
		{
			getEditor().putString("PlalylistTracksOrder", Order);
			Save();
		}

		public static String getPlalylistTracksOrder()
		{
			// Every order getter defaults to the list's natural field: title for tracks, album,
			// artist, genre, and name for playlists.
			return getSharedPreferences().getString("PlalylistTracksOrder", SORT_FIELD_TITLE);
		}

		public static void setPlalylistTracksOrderDirection(String OrderDirection)
		{
			getEditor().putString("PlalylistTracksOrderDirection", OrderDirection);
			Save();
		}

		public static String getPlalylistTracksOrderDirection()
		{
			// Every direction getter returns the string ASC when nothing is saved.
			return getSharedPreferences().getString("PlalylistTracksOrderDirection", "ASC");
		}

		public static void setTracksOrder(String Order)
		{
			getEditor().putString("TracksOrder", Order);
			Save();
		}

		public static String getTracksOrder()
		{
			return getSharedPreferences().getString("TracksOrder", SORT_FIELD_TITLE);
		}

		public static void setTracksOrderDirection(String OrderDirection)
		{
			getEditor().putString("TracksOrderDirection", OrderDirection);
			Save();
		}

		public static String getTracksOrderDirection()
		{
			return getSharedPreferences().getString("TracksOrderDirection", "ASC");
		}

		public static void setAlbumsOrder(String Order)
		{
			getEditor().putString("AlbumsOrder", Order);
			Save();
		}

		public static String getAlbumsOrder()
		{
			return getSharedPreferences().getString("AlbumsOrder", SORT_FIELD_ALBUM);
		}

		public static void setAlbumsOrderDirection(String OrderDirection)
		{
			getEditor().putString("AlbumsOrderDirection", OrderDirection);
			Save();
		}

		public static String getAlbumsOrderDirection()
		{
			return getSharedPreferences().getString("AlbumsOrderDirection", "ASC");
		}

		public static void setArtistsOrder(String Order)
		{
			getEditor().putString("ArtistsOrder", Order);
			Save();
		}

		public static String getArtistsOrder()
		{
			return getSharedPreferences().getString("ArtistsOrder", App.SORT_FIELD_ARTIST);
		}

		public static void setArtistsOrderDirection(String OrderDirection)
		{
			getEditor().putString("ArtistsOrderDirection", OrderDirection);
			Save();
		}

		public static String getArtistsOrderDirection()
		{
			return getSharedPreferences().getString("ArtistsOrderDirection", "ASC");
		}

		public static void setGenresOrder(String Order)
		{
			getEditor().putString("GenresOrder", Order);
			Save();
		}

		public static String getGenresOrder()
		{
			return getSharedPreferences().getString("GenresOrder", SORT_FIELD_GENRE);
		}

		public static void setGenresOrderDirection(String OrderDirection)
		{
			getEditor().putString("GenresOrderDirection", OrderDirection);
			Save();
		}

		public static String getGenresOrderDirection()
		{
			return getSharedPreferences().getString("GenresOrderDirection", "ASC");
		}

		public static void setPlayListsOrder(String Order)
		{
			getEditor().putString("PlayListsOrder", Order);
			Save();
		}

		public static String getPlayListsOrder()
		{
			return getSharedPreferences().getString("PlayListsOrder", SORT_FIELD_NAME);
		}

		public static void setPlayListsOrderDirection(String OrderDirection)
		{
			getEditor().putString("PlayListsOrderDirection", OrderDirection);
			Save();
		}

		public static String getPlayListsOrderDirection()
		{
			return getSharedPreferences().getString("PlayListsOrderDirection", "ASC");
		}

		public static void setLastTracksQueryType(String LastQueryType)
		{
			getEditor().putString("LastTracksQueryType", LastQueryType);
			Save();
		}

		public static String getLastTracksQueryType()
		{
			// Last and Stored query types are separate keys; writing one leaves the other
			// unchanged.
			return getSharedPreferences().getString("LastTracksQueryType", QUERYTYPE_TRACKS_ALL);
		}

		public static void setStoredTracksQueryType(String StoredQueryType)
		{
			getEditor().putString("StoredTracksQueryType", StoredQueryType);
			Save();
		}

		public static String getStoredTracksQueryType()
		{
			return getSharedPreferences().getString("StoredTracksQueryType", QUERYTYPE_TRACKS_ALL);
		}

		public static void setLastAlbum(String value)
		{
			getEditor().putString("LastAlbum", value);
			Save();
		}

		public static String getLastAlbum()
		{
			// Album, artist, genre and folder values read back as an empty string when unset, for
			// both the Last and Stored variants.
			return getSharedPreferences().getString("LastAlbum", "");
		}

		public static void setLastArtist(String value)
		{
			getEditor().putString("LastArtist", value);
			Save();
		}


		public static String getLastArtist()
		{
			return getSharedPreferences().getString("LastArtist", "");
		}


		public static void setLastGenre(String value)
		{
			getEditor().putString("LastGenre", value);
			Save();
		}


		public static String getLastGenre()
		{
			return getSharedPreferences().getString("LastGenre", "");
		}


		public static void setLastPlayListId(int value)
		{
			getEditor().putInt("LastPlayListId", value);
			Save();
		}


		public static int getLastPlayListId()
		{
			// Playlist ids read back as 0 when unset, for both the Last and Stored keys.
			return getSharedPreferences().getInt("LastPlayListId", 0);
		}


		public static void setLastFolder(String value)
		{
			getEditor().putString("LastFolder", value);
			Save();
		}


		public static String getLastFolder()
		{
			return getSharedPreferences().getString("LastFolder", "");
		}


		public static void setStoredAlbum(String value)
		{
			getEditor().putString("StoredAlbum", value);
			Save();
		}


		public static String getStoredAlbum()
		{
			return getSharedPreferences().getString("StoredAlbum", "");
		}


		public static void setStoredArtist(String value)
		{
			getEditor().putString("StoredArtist", value);
			Save();
		}


		public static String getStoredArtist()
		{
			return getSharedPreferences().getString("StoredArtist", "");
		}


		public static void setStoredGenre(String value)
		{
			getEditor().putString("StoredGenre", value);
			Save();
		}


		public static String getStoredGenre()
		{
			return getSharedPreferences().getString("StoredGenre", "");
		}


		public static void setTrackPlayBackPosition(long value)
		{
			getEditor().putLong("TrackPlayBackPosition", value);
			Save();
		}


		public static long getTrackPlayBackPosition()
		{
			// Saved as a long and read back as 0 when nothing has been saved.
			return getSharedPreferences().getLong("TrackPlayBackPosition", 0);
		}


		public static void setStoredPlayListId(int value)
		{
			getEditor().putInt("StoredPlayListId", value);
			Save();
		}


		public static int getStoredPlayListId()
		{
			return getSharedPreferences().getInt("StoredPlayListId", 0);
		}

		public static int getBackgroundDarkening()
		{
			// Defaults to 0 when nothing has been saved.
			return getSharedPreferences().getInt("BackgroundDarkening", 0);
		}

		public static void setBackgroundDarkening(int value)
		{
			getEditor().putInt("BackgroundDarkening", value);
			Save();
		}

		public static void setRepeatMode(String RepeatMode)
		{
			getEditor().putString("RepeatMode", RepeatMode);
			Save();
		}

		public static String getRepeatMode()
		{
			// Defaults to Off. processCompletion tests the exact strings Off and List and treats
			// any other value as repeating the current track.
			return getSharedPreferences().getString("RepeatMode", "Off");
		}

		public static void setStoredFolder(String value)
		{
			getEditor().putString("StoredFolder", value);
			Save();
		}

		public static String getStoredFolder()
		{
			return getSharedPreferences().getString("StoredFolder", "");
		}

		public static void setStoredId(int id)
		{
			getEditor().putInt("StoredId", id);
			Save();
		}

		public static int getStoredId()
		{
			// initCurrentPlaybackListAndSetTrack looks for this id in the restored list; 0 or an
			// id not in the list falls back to the first track.
			return getSharedPreferences().getInt("StoredId", 0);
		}

		public static boolean getIsPreviousHeadsetStatePlugged()
		{
			// When nothing is saved, the default is the live wired-headset state from
			// AudioManager, read again on each such call.
			return getSharedPreferences().getBoolean("IsPreviousHeadsetStatePlugged", getIsWiredHeadsetPlugged());
		}

		public static void setIsPreviousHeadsetStatePlugged(boolean value)
		{
			getEditor().putBoolean("IsPreviousHeadsetStatePlugged", value);
			Save();
		}

		public static void setSleepValue(int value)
		{
			getEditor().putInt("SleepValue", value);
			Save();
		}

		public static int getSleepValue()
		{
			// executeSchenduledStop resets this to 0 after a scheduled stop runs.
			return getSharedPreferences().getInt("SleepValue", 0);
		}

		public static boolean getIsPlayLastTrackToEnd()
		{
			// Read by executeSchenduledStop: false, the default, stops at once; true lets the
			// current track play to its end.
			return getSharedPreferences().getBoolean("IsPlayLastTrackToEnd", false);
		}

		public static void setIsPlayLastTrackToEnd(boolean value)
		{
			getEditor().putBoolean("IsPlayLastTrackToEnd", value);
			Save();
		}

		public static String getHeadsetDoubleClick()
		{
			return getSharedPreferences().getString("HeadsetDoubleClick", HEADSET_ACTION_SKIP_TWO_TRACKS);
		}

		public static void setHeadsetDoubleClick(String action)
		{
			getEditor().putString("HeadsetDoubleClick", action);
			Save();
		}

		public static String getHeadsetLongClick()
		{
			return getSharedPreferences().getString("HeadsetLongClick", HEADSET_ACTION_INCREASE_DECREASE_VOLUME);
		}

		public static void setHeadsetLongClick(String action)
		{
			getEditor().putString("HeadsetLongClick", action);
			Save();
		}

		public static String getBufferSize()
		{
			// An unsaved value reads as the optimized buffer size.
			return getSharedPreferences().getString("BufferSize", BUFFER_SIZE_OPTIMIZED);
		}

		public static void setBufferSize(String buffer_size)
		{
			getEditor().putString("BufferSize", buffer_size);
			Save();
		}

		public static String getTypeOfSeek()
		{
			// An unsaved value reads as the progressive seek type.
			return getSharedPreferences().getString("TypeOfSeek", SEEK_TYPE_PROGRESSIVE);
		}

		public static void setTypeOfSeek(String typeOfSeek)
		{
			getEditor().putString("TypeOfSeek", typeOfSeek);
			Save();
		}

		public static boolean getIsHideAlbumCoverIcon()
		{
			return getSharedPreferences().getBoolean("IsHideAlbumCoverIcon", false);
		}

		public static void setIsHideAlbumCoverIcon(boolean isHideAlbumCoverIcon)
		{
			getEditor().putBoolean("IsHideAlbumCoverIcon", isHideAlbumCoverIcon);
			Save();
		}

		public static boolean getIsDownloadAlbumCovers()
		{
			return getSharedPreferences().getBoolean("IsDownloadAlbumCovers", true);
		}

		public static void setIsDownloadAlbumCovers(boolean isDownloadAlbumCovers)
		{
			getEditor().putBoolean("IsDownloadAlbumCovers", isDownloadAlbumCovers);
			Save();
		}

		public static boolean getIsDownloadAlbumCoversWithEmptyAlbum()
		{
			return getSharedPreferences().getBoolean("IsDownloadAlbumCoversWithEmptyAlbum", false);
		}

		public static void setIsDownloadAlbumCoversWithEmptyAlbum(boolean isDownloadAlbumCoversWithEmptyAlbum)
		{
			getEditor().putBoolean("IsDownloadAlbumCoversWithEmptyAlbum", isDownloadAlbumCoversWithEmptyAlbum);
			Save();
		}

		public static boolean getIsScanOnStartEnabled()
		{
			return getSharedPreferences().getBoolean("IsScanOnStartEnabled", true);
		}

		public static void setIsScanOnStartEnabled(boolean value)
		{
			getEditor().putBoolean("IsScanOnStartEnabled", value);
			Save();
		}

		public static boolean getIsUseDownloadedCoversInsteadEmbedded()
		{
			return getSharedPreferences().getBoolean("IsUseDownloadedCoversInsteadEmbedded", false);
		}

		public static void setIsUseDownloadedCoversInsteadEmbedded(boolean value)
		{
			getEditor().putBoolean("IsUseDownloadedCoversInsteadEmbedded", value);
			Save();
		}

		public static boolean getIsStartSelectedTrack()
		{
			return getSharedPreferences().getBoolean("IsStartSelectedTrack", true);
		}

		public static void setIsStartSelectedTrack(boolean value)
		{
			getEditor().putBoolean("IsStartSelectedTrack", value);
			Save();
		}

		public static boolean getIsDisplayPlaybackScreenAfterSelectTrack()
		{
			return getSharedPreferences().getBoolean("IsDisplayPlaybackScreenAfterSelectTrack", false);
		}

		public static void setIsDisplayPlaybackScreenAfterSelectTrack(boolean value)
		{
			getEditor().putBoolean("IsDisplayPlaybackScreenAfterSelectTrack", value);
			Save();
		}

		public static boolean getIsDisplayPlaybackScreen()
		{
			return getSharedPreferences().getBoolean("IsDisplayPlaybackScreen", true);
		}

		public static void setIsDisplayPlaybackScreen(boolean value)
		{
			getEditor().putBoolean("IsDisplayPlaybackScreen", value);
			Save();
		}

		public static boolean getIsHideArtistTrackFileIcons()
		{
			return getSharedPreferences().getBoolean("IsHideArtistTrackFileIcons", false);
		}

		public static void setIsHideArtistTrackFileIcons(boolean value)
		{
			getEditor().putBoolean("IsHideArtistTrackFileIcons", value);
			Save();
		}

		public static boolean getIsFirstCoverDownload()
		{
			return getSharedPreferences().getBoolean("IsFirstCoverDownload", true);
		}

		public static void setIsFirstCoverDownload(boolean value)
		{
			getEditor().putBoolean("IsFirstCoverDownload", value);
			Save();
		}

		public static boolean getIsPreventDefaultLockScreen()
		{
			return getSharedPreferences().getBoolean("IsPreventDefaultLockScreen", true);
		}

		public static void setIsPreventDefaultLockScreen(boolean value)
		{
			getEditor().putBoolean("IsPreventDefaultLockScreen", value);
			Save();
		}

		public static boolean getIsEnableVolumeButtonsControl()
		{
			return getSharedPreferences().getBoolean("IsEnableVolumeButtonsControl", false);
		}

		public static void setIsEnableVolumeButtonsControl(boolean value)
		{
			getEditor().putBoolean("IsEnableVolumeButtonsControl", value);
			Save();
		}

		public static String getVolumetLongClick()
		{
			// Defaults to the next/previous track action for a long press of the volume buttons.
			return getSharedPreferences().getString("VolumetLongClick", VOLUMEBUTTONS_ACTION_NEXT_PREV_TRACK);
		}

		public static void setVolumetLongClick(String action)
		{
			getEditor().putString("VolumetLongClick", action);
			Save();
		}

		public static boolean getIsEnableLockScreen()
		{
			return getSharedPreferences().getBoolean("IsEnableLockScreen", true);
		}

		public static void setIsEnableLockScreen(boolean value)
		{
			getEditor().putBoolean("IsEnableLockScreen", value);
			Save();
		}

		public static boolean getIsShowRemaningTime()
		{
			return getSharedPreferences().getBoolean("IsShowRemaningTime", true);
		}

		public static void setIsShowRemaningTime(boolean value)
		{
			getEditor().putBoolean("IsShowRemaningTime", value);
			Save();
		}

		public static boolean getIsScrollTrackInfo()
		{
			return getSharedPreferences().getBoolean("IsScrollTrackInfo", true);
		}

		public static void setIsScrollTrackInfo(boolean value)
		{
			getEditor().putBoolean("IsScrollTrackInfo", value);
			Save();
		}

		public static boolean getIsShowStatusBarInLockScreen()
		{
			return getSharedPreferences().getBoolean("IsShowStatusBarInLockScreen", true);
		}

		public static void setIsShowStatusBarInLockScreen(boolean value)
		{
			getEditor().putBoolean("IsShowStatusBarInLockScreen", value);
			Save();
		}

		public static boolean getIsShowPlaybackScreenAfterUnlock()
		{
			return getSharedPreferences().getBoolean("IsShowPlaybackScreenAfterUnlock", false);
		}

		public static void setIsShowPlaybackScreenAfterUnlock(boolean value)
		{
			getEditor().putBoolean("IsShowPlaybackScreenAfterUnlock", value);
			Save();
		}

		public static boolean getIsEnableWiredHeadsetControl()
		{
			return getSharedPreferences().getBoolean("IsEnableWiredHeadsetControl", true);
		}

		public static void setIsEnableWiredHeadsetControl(boolean value)
		{
			getEditor().putBoolean("IsEnableWiredHeadsetControl", value);
			Save();
		}

		public static boolean getIsEnableBluetoothHeadsetControl()
		{
			return getSharedPreferences().getBoolean("IsEnableBluetoothHeadsetControl", true);
		}

		public static void setIsEnableBluetoothHeadsetControl(boolean value)
		{
			getEditor().putBoolean("IsEnableBluetoothHeadsetControl", value);
			Save();
		}

		public static boolean getIsEnableHeadsetAutoPlay()
		{
			return getSharedPreferences().getBoolean("IsEnableHeadsetAutoPlay", true);
		}

		public static void setIsEnableHeadsetAutoPlay(boolean value)
		{
			getEditor().putBoolean("IsEnableHeadsetAutoPlay", value);
			Save();
		}

		public static boolean getIsKeepScreenOn()
		{
			return getSharedPreferences().getBoolean("IsKeepScreenOn", false);
		}

		public static void setIsKeepScreenOn(boolean value)
		{
			getEditor().putBoolean("IsKeepScreenOn", value);
			Save();
		}

		public static boolean getIsShowStatusBar()
		{
			return getSharedPreferences().getBoolean("IsShowStatusBar", true);
		}

		public static void setIsShowStatusBar(boolean value)
		{
			getEditor().putBoolean("IsShowStatusBar", value);
			Save();
		}

		public static boolean getIsEnableFading()
		{
			return getSharedPreferences().getBoolean("IsEnableFading", false);
		}

		public static void setIsEnableFading(boolean value)
		{
			getEditor().putBoolean("IsEnableFading", value);
			Save();
		}

		public static boolean getIsEnableVisualization()
		{
			return getSharedPreferences().getBoolean("IsEnableVisualization", false);
		}

		public static void setIsEnableLastFmScrobbling(boolean value)
		{
			getEditor().putBoolean("IsEnableLastFmScrobbling", value);
			Save();
		}

		public static boolean getIsEnableLastFmScrobbling()
		{
			// Unlike most flags here, this defaults to true.
			return getSharedPreferences().getBoolean("IsEnableLastFmScrobbling", true);
		}

		public static void setIsEnableVisualization(boolean value)
		{
			getEditor().putBoolean("IsEnableVisualization", value);
			Save();
		}

		public static boolean getIsShowTopBarNotifications()
		{
			return getSharedPreferences().getBoolean("IsShowTopBarNotifications", false);
		}

		public static void setIsShowTopBarNotifications(boolean value)
		{
			getEditor().putBoolean("IsShowTopBarNotifications", value);
			Save();
		}

		public static boolean getIsPlayAfterStart()
		{
			return getSharedPreferences().getBoolean("IsPlayAfterStart", false);
		}

		public static void setIsPlayAfterStart(boolean value)
		{
			getEditor().putBoolean("IsPlayAfterStart", value);
			Save();
		}

		public static boolean getIsEqEnabled()
		{
			// Read in onServiceCreated to set the service's equalizer state when it starts.
			return getSharedPreferences().getBoolean("IsEqEnabled", false);
		}

		public static void setIsEqEnabled(boolean value)
		{
			getEditor().putBoolean("IsEqEnabled", value);
			Save();
		}

		public static boolean getIsTimerEnabled()
		{
			// Cleared by executeSchenduledStop; setUpTimer does not write it.
			return getSharedPreferences().getBoolean("IsTimerEnabled", false);
		}

		public static void setIsTimerEnabled(boolean value)
		{
			getEditor().putBoolean("IsTimerEnabled", value);
			Save();
		}

		public static boolean getIsFirstActivityStartAfterInstallation()
		{
			// Uses the key IsFirstStart, while getIsFirstStart and setIsFirstStart use
			// IsFirstActivityStart; the key decides which value is read, not the method name.
			return getSharedPreferences().getBoolean("IsFirstStart", true);
		}

		public static void setIsFirstActivityStartAfterInstallation(boolean value)
		{
			getEditor().putBoolean("IsFirstStart", value);
			Save();
		}

		public static boolean getIsFirstStartAfterInstallation()
		{
			// Gates firstStartInitializationAfterInstallation, and stays true until the presets
			// have been inserted once.
			return getSharedPreferences().getBoolean("IsFirstStartAfterInstallation", true);
		}

		public static void setIsFirstStartAfterInstallation(boolean value)
		{
			getEditor().putBoolean("IsFirstStartAfterInstallation", value);
			Save();
		}

		public static boolean getIsFirstScanAfterInstallation()
		{
			return getSharedPreferences().getBoolean("IsFirstScanAfterInstallation", true);
		}

		public static void setIsFirstScanAfterInstallation(boolean value)
		{
			getEditor().putBoolean("IsFirstScanAfterInstallation", value);
			Save();
		}

		public static boolean getIsFirstStart()
		{
			// onCreate writes true to this key on every process start.
			return getSharedPreferences().getBoolean("IsFirstActivityStart", true);
		}

		public static void setIsFirstStart(boolean value)
		{
			getEditor().putBoolean("IsFirstActivityStart", value);
			Save();
		}

		public static boolean getShuffleEnabled()
		{
			return getSharedPreferences().getBoolean("ShuffleEnabled", false);
		}

		public static void setShuffleEnabled(boolean value)
		{
			getEditor().putBoolean("ShuffleEnabled", value);
			Save();
		}

		public static int getCurrentSelectedPreset()
		{
			// Preset index 1 is used when no preset has been selected.
			return getSharedPreferences().getInt("CurrentSelectedPreset", 1);
		}

		public static void setCurrentSelectedPreset(int value)
		{
			getEditor().putInt("CurrentSelectedPreset", value);
			Save();
		}

		public static void setBalanceValueRight(float value)
		{
			getEditor().putFloat("BalanceValueRight", value);
			Save();
		}

		public static float getBalanceValueRight()
		{
			// Left and right channel values each default to 1 and the single BalanceValue to 50.
			return getSharedPreferences().getFloat("BalanceValueRight", 1);
		}

		public static void setBalanceValueLeft(float value)
		{
			getEditor().putFloat("BalanceValueLeft", value);
			Save();
		}

		public static float getBalanceValue()
		{
			return getSharedPreferences().getFloat("BalanceValue", 50f);
		}

		public static void setBalanceValue(float value)
		{
			getEditor().putFloat("BalanceValue", value);
			Save();
		}

		public static float getBalanceValueLeft()
		{
			return getSharedPreferences().getFloat("BalanceValueLeft", 1);
		}

		/**
		 * Saves only the band string, so the preset's name and id are lost; getPermanentPreset
		 * rebuilds an item with id 0 and a fixed name.
		 */
		public static void setPermanentPreset(EqPresetItem item)
		{
			getEditor().putString("PermanentPreset", item.getBandsString());
			Save();
		}

		/**
		 * Clears every key in this preferences file and commits. Afterwards
		 * getIsFirstStartAfterInstallation reads true again, so the next onCreate inserts the
		 * standard presets once more.
		 */
		public static void ClearAllSettings()
		{
			App.getEditor().clear();
			App.getEditor().commit();
		}

		public static EqPresetItem getPermanentPreset()
		{

			// The default is ten zeros in the same semicolon-separated form as the presets.
			// onServiceCreated applies the result through setPlayerBandsValuesByPreset.
			return new EqPresetItem(0, "PermanentPreset", getSharedPreferences().getString("PermanentPreset", "0;0;0;0;0;0;0;0;0;0"));
		}
	}

	public static SharedPreferences getSharedPreferences()
	{
		// Opened lazily under a private file name and cached; the first call must come after
		// mApplication is set.
		if (mSharedPreferences == null)
			mSharedPreferences = getInstance().getSharedPreferences("com.norsarix.xplay", Context.MODE_PRIVATE);
		return mSharedPreferences;
	}

	public static SharedPreferences.Editor getEditor()
	{
		// One Editor is created and reused for all writes, so any commit writes every change
		// pending on it, including puts from other callers that have not committed yet.
		if (mPreferencesEditor == null)
			mPreferencesEditor = getSharedPreferences().edit();
		return mPreferencesEditor;
	}

	public static void ClearAllSettings()
	{
		// Same effect as Store.ClearAllSettings; afterwards each Store getter returns its default.
		App.getEditor().clear();
		App.getEditor().commit();
	}

	public static void Save()
	{
		// commit writes synchronously on the calling thread and returns a success flag that is
		// ignored here.
		App.getEditor().commit();
	}

	public static boolean getIsWiredHeadsetPlugged()
	{
		// isWiredHeadsetOn covers wired headsets only, so a Bluetooth headset reads as unplugged.
		return ((AudioManager) getInstance().getSystemService(Context.AUDIO_SERVICE)).isWiredHeadsetOn();
	}

	public static void processException(XplayException e)
	{
		// Prints only while the player service exists, and only for an XplayFileNotFoundException
		// or an exception that is no XplayOpenFileException at all; other open-file errors stay
		// silent.
		if (PlayerService.getInstance() != null && (e instanceof XplayFileNotFoundException || !(e instanceof XplayOpenFileException)))
			e.printStackTrace();
	}

	public static void showExceptionMessage(final Exception e)
	{
		// A null or empty message shows nothing. Otherwise the toast is posted to the main thread,
		// since callers may run on worker threads.
		if (e.getMessage() != null && e.getMessage().length() > 0)
			mExceptionHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					BaseToast.makeAppToast(getInstance(), e.getMessage(), Toast.LENGTH_LONG).show();
				}
			});
	}

	/**
	 * Example: setUpTimer(1800000) at time T cancels any pending stop, records T + 1800000 and
	 * runs executeSchenduledStop about 30 minutes later. A delay of 0 runs it almost at once; a
	 * negative delay makes Timer.schedule throw after the old task has already been cancelled.
	 */
	public static void setUpTimer(int before_stop_millis)
	{
		cancelTimer();
		mLastTimerTimeSetup = System.currentTimeMillis() + before_stop_millis;
		// The earlier task was cancelled above, so only this one runs executeSchenduledStop.
		mTimerTask = new TimerTask()
		{
			@Override
			public void run()
			{
				executeSchenduledStop();
			}
		};
		// A TimerTask cannot be scheduled twice, so each call builds a new one. The delay counts
		// from now.
		mTimer.schedule(mTimerTask
				, before_stop_millis
		);
	}

	/**
	 * Cancelling a task that has already run or been cancelled has no effect. Only the pending
	 * task is cancelled; mLastTimerTimeSetup and the Store timer values keep their current values.
	 */
	public static void cancelTimer()
	{
		if (mTimerTask != null)
			mTimerTask.cancel();
	}

	/**
	 * Runs on the timer thread. The else pairs with the inner if, so with no service neither stop
	 * call happens, yet the sleep value, timer flag and deadline are still reset.
	 */
	static void executeSchenduledStop()
	{
		if (PlayerService.getInstance() != null)
			if (!Store.getIsPlayLastTrackToEnd())
				PlayerService.getInstance().Stop();
			else
				PlayerService.getInstance().enableStopPlayBackInEndOfTrack();

		App.Store.setSleepValue(0);
		App.Store.setIsTimerEnabled(false);
		mLastTimerTimeSetup = 0;
	}

	@Override
	public void onCreate()
	{
        Log.i(null, "oncreate_start");
        // Stored before anything else because the repository, Store, label helpers and preferences
        // below all reach the context through getInstance.
        mApplication = this;
		// Must exist before firstStartInitializationAfterInstallation, which inserts presets
		// through getRepository.
		mRepository = new Repository(mApplication);
		super.onCreate();
		initConstants();
		// Marks IsFirstActivityStart true on every process start.
		App.Store.setIsFirstStart(true);
		Log.i(null, "SkinContext=" + SkinContext);
		mOriginalInflater = LayoutInflater.from(getInstance());
		LoadSkinContext();
		initSettingsMap();
		firstStartInitializationAfterInstallation();
		// Seeds the stored headset state with the live one at each startup, replacing whatever was
		// saved before.
		App.Store.setIsPreviousHeadsetStatePlugged(getIsWiredHeadsetPlugged());
		registerHeadsetReceiver();
        // Installed before startPlayerService, so the listener is in place before the service is
        // asked to start.
        PlayerService.setOnServiceCreatedListener(new PlayerService.OnServiceCreatedListener()
        {
            @Override
            public void onServiceCreated()
            {
                Log.i(null, "on_service_created_start");
                // An empty service list means nothing is loaded yet, so the last list, or else all
                // tracks, is restored; a non-empty list is kept as it is.
                if (PlayerService.getInstance().getPlaybackList().size() == 0)
                    App.initCurrentPlaybackListAndSetTrack();

                // Track completion is routed to processCompletion, which applies the repeat mode.
                PlayerService.getInstance().setOnCompletionListener(new PlayerService.OnTrackServiceCompletionListener()
                {
                    @Override
                    public void onCompletion()
                    {
                        processCompletion();
                    }
                });

                // Track and state changes are routed to processPlayerStateChange, which refreshes
                // screens, widgets and the lock screen.
                PlayerService.getInstance().setOnPlayerStateChangeListener(new PlayerService.OnPlayerStateChangeListener()
                {
                    @Override
                    public void onTrackChange()
                    {
                        processPlayerStateChange();
                    }
                });

                if (IsRequestRunPlaybackActivity)
                {
                    XplayActivity.RunPlaybackActivityOrLibraryActivity();
                    IsRequestRunPlaybackActivity = false;
                }
                // Equalizer state and the permanent preset's bands are pushed to the service once
                // it exists.
                PlayerService.getInstance().setEqEnabled(Store.getIsEqEnabled());
                EffectsEqualizerActivity.setPlayerBandsValuesByPreset(Store.getPermanentPreset());
                // Registered here rather than earlier because the receiver calls
                // PlayerService.getInstance() when storage events arrive.
                registerSDCardReceiver();
                Log.i(null, "on_service_created_end");
            }
        });

        startPlayerService();
    }

	/**
	 * Chooses the next step after a track ends from the stored repeat mode, then refreshes album
	 * covers on an open playback screen.
	 */
	final void processCompletion()
	{
		try
		{
			IPlayerService service = PlayerService.getInstance();
			if (service != null)
			{
				// Example with 10 tracks and the tenth finishing: Off stops, List selects the
				// first track and starts it, and any other mode stops and restarts the tenth. When
				// the fourth finishes, Off and List both call Next(true).
				if (Store.getRepeatMode().equals("Off"))
				{
					// Without repeat, playback stops after the last track instead of wrapping.
					if (service.getCurrentTrackNumber() == service.getPlaybackList().size())
						service.Stop();
					else
						service.Next(true);
				}
				else if (Store.getRepeatMode().equals("List"))
				{
					if (service.getCurrentTrackNumber() == service.getPlaybackList().size())// если дошли до конца списка - начинаем проигрывание сначала
					{
						// Wrapping selects the list's first element and starts it directly instead
						// of calling Next.
						service.setCurrentTrack((TrackItem) service.getPlaybackList().firstElement());
						service.Start();
					}
					else
						service.Next(true);
				}
				else//играть трек с начала по кругу
				{
					service.Stop();
					service.Start();
				}

				// Runs after every branch, but only when a playback screen instance exists.
				if (BasePlaybackActivity.getInstance() != null)
					BasePlaybackActivity.getInstance().updateAlbumCoversAsync();
			}
		}
		catch (XplayException e)
		{
			// A playback error on completion is logged and shown; playback stays wherever the
			// failed call left it.
			e.printStackTrace();
			showExceptionMessage(e);
		}
	}

	/**
	 * Builds a new main-looper Handler on each call, so it can be called from any thread. It logs
	 * the text and then shows it as a short toast.
	 */
	public static void showDebugToast(final String text)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				Log.i(null, text);
				Toast.makeText(App.getInstance(), text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Fans one state change out to every consumer: playback controls, the lock screen, the
	 * metadata broadcast, widgets and the open list.
	 */
	public void processPlayerStateChange()
	{
		try
		{
			IPlayerService service = PlayerService.getInstance();

			if (service != null)
			{
				if (BasePlaybackActivity.getInstance() != null)
					BasePlaybackActivity.getInstance().updatePlaybackControls();

				// The lock screen is changed only while the display is off: playing starts it, and
				// a paused or stopped player removes it.
				boolean screenOn = ((PowerManager) getInstance().getSystemService(Context.POWER_SERVICE)).isScreenOn();
				if (!screenOn)
				{
					if (!service.IsPlayback())
						LockScreenActivity.removeLockScreen();
					else
						LockScreenActivity.startLockScreen();
				}

				sendBluetoothHeadsetInfo(service);
				BaseWidgetProvider.updateAllWidgets(getInstance());

				if (BaseListActivity.getListActivity() != null)
					BaseListActivity.getListActivity().notifyList();
			}
		}
		catch (XplayException e)
		{
			// Any XplayException ends the update silently, so the steps after the failing call,
			// such as the widget update, are skipped for this change.
			return;
		}
	}

	/**
	 * The flag is cleared only after initializePresets returns, so if insertion throws, the
	 * presets are tried again on the next start.
	 */
	public static void firstStartInitializationAfterInstallation()
	{
		if (Store.getIsFirstStartAfterInstallation())
		{
			initializePresets();
			App.Store.setIsFirstStartAfterInstallation(false);
		}
	}

	/**
	 * Broadcasts the metachanged action with title, artist and album extras taken from the current
	 * track; nothing is sent when there is no current track.
	 */
	private void sendBluetoothHeadsetInfo(IPlayerService service)
	{
		TrackItem track = service.getCurrentTrack();

		if (track != null)
		{
			Intent intent = new Intent();
			intent.setAction("com.android.music.metachanged");
			intent.putExtra("track", track.getTitle());
			intent.putExtra("artist", track.getArtistValue());
			intent.putExtra("album", track.getAlbumValue());
			sendBroadcast(intent);
		}
	}

	/**
	 * Static, so the null check in registerSDCardReceiver keeps it to one registered receiver per
	 * process even if the service is created again.
	 */
	private static BroadcastReceiver mUnmountReceiver = null;

	final void registerSDCardReceiver()
	{
		if (mUnmountReceiver == null)
		{
			mUnmountReceiver = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					String action = intent.getAction();
					TrackItem currentTrack = PlayerService.getInstance().getCurrentTrack();

					if (action.equals(Intent.ACTION_MEDIA_EJECT))
					{
						// A case-insensitive substring test of the track path against the primary
						// external storage path: with storage at /mnt/sdcard, a track at
						// /MNT/SDCARD/Music/a.mp3 matches and playback stops.
						if (currentTrack != null && currentTrack.getPath().toLowerCase().contains(Environment.getExternalStorageDirectory().getPath().toLowerCase()))
						{
							PlayerService.getInstance().Stop();
							// The service forgets its list, so the next scan sets a current track again.
							PlayerService.getInstance().getPlaybackList().clear();
						}
					}
					// Runs for both eject and mount, so the library is rescanned whenever storage
					// appears or goes.
					Scanner.ExecuteScanFiles();
				}
			};
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
			iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			// Media mount and eject intents carry a file: data URI, and a filter with actions but
			// no data scheme would not match them.
			iFilter.addDataScheme("file");
			registerReceiver(mUnmountReceiver, iFilter);
		}
	}

	/**
	 * Builds the seventeen standard presets, each with id 0 and a string of ten
	 * semicolon-separated band values, the same layout as the permanent preset's default. Only
	 * firstStartInitializationAfterInstallation calls it here.
	 */
	public static void initializePresets()
	{
		Vector<EqPresetItem> standartPresets = new Vector<EqPresetItem>();
        standartPresets.add(new EqPresetItem(0, DEFAULT_PRESETNAME, "0;0;0;0;0;0;0;0;0;0"));
        standartPresets.add(new EqPresetItem(0, "Flat", "0.0;0.0;0.0;0.0;0.0;0.0;0.0;0.0;0.0;0.0"));
        standartPresets.add(new EqPresetItem(0, "Club", "0.0;0.0;2.0;5.0;5.0;5.0;2.0;0.0;0.0;0.0"));
        standartPresets.add(new EqPresetItem(0, "Dance", "0.0;3.0;1.0;0.0;0.0;-5.0;-6.0;-6.0;0.0;0.0"));
        standartPresets.add(new EqPresetItem(0, "Full Bass", "3.0;6.0;6.0;3.0;0.0;-5.0;-7.0;-8.0;-8.0;-8.0"));
        standartPresets.add(new EqPresetItem(0, "Full Bass & Treble", "3.0;3.0;0.0;-9.0;-5.0;0.0;4.0;7.0;8.0;8.0"));
        standartPresets.add(new EqPresetItem(0, "Full Treble", "-10.0;-10.0;-10.0;-5.0;0.0;5.0;9.0;9.0;9.0;9.0"));
        standartPresets.add(new EqPresetItem(0, "Headphones", "0.0;5.0;2.0;-4.0;-3.0;0.0;2.0;4.0;6.0;8.0"));
        standartPresets.add(new EqPresetItem(0, "Large Hall", "6.0;6.0;3.0;3.0;0.0;-4.0;-4.0;-4.0;0.0;0.0"));
        standartPresets.add(new EqPresetItem(0, "Live", "-4.0;0.0;3.0;4.0;5.0;5.0;3.0;2.0;2.0;2.0"));
        standartPresets.add(new EqPresetItem(0, "Party", "4.0;4.0;0.0;0.0;0.0;0.0;0.0;0.0;3.0;3.0"));
        standartPresets.add(new EqPresetItem(0, "Reggae", "0.0;0.0;0.0;-6.0;0.0;6.0;6.0;0.0;0.0;0.0"));
        standartPresets.add(new EqPresetItem(0, "Rock", "6.0;4.0;-6.0;-9.0;-5.0;2.0;5.0;8.0;8.0;8.0"));
        standartPresets.add(new EqPresetItem(0, "Ska", "-2.0;-4.0;-4.0;-2.0;0.0;2.0;4.0;7.0;8.0;7.0"));
        standartPresets.add(new EqPresetItem(0, "Soft", "3.0;0.0;-3.0;-5.0;-3.0;1.0;3.0;5.0;6.0;7.0"));
        standartPresets.add(new EqPresetItem(0, "Soft Rock", "3.0;3.0;2.0;0.0;-3.0;-5.0;-3.0;0.0;3.0;6.0"));
        standartPresets.add(new EqPresetItem(0, "Techno", "6.0;5.0;0.0;-6.0;-5.0;0.0;5.0;7.0;7.0;7.0"));
        // All presets go to the repository in one call, in list order.
        App.getRepository().InsertPresets(standartPresets);
	}

	/**
	 * Restores the service's list and current track from saved state; any XplayException goes to
	 * processException, leaving the service as it was.
	 */
	public static void initCurrentPlaybackListAndSetTrack()
	{
		try
		{
		Vector list = initCurrentPlaybackList();

		// An empty list, with no saved and no scanned tracks, leaves the service untouched.
		if (list.size() != 0)
		{
			// The saved track id is searched in the restored list; when it is absent, the first
			// track is used.
			TrackItem track = PlayerUtils.findTrackItemInListById(App.Store.getStoredId(), list);

			if (track == null)
				track = (TrackItem) list.firstElement();

			// The list is handed over before the track that was chosen from it.
			PlayerService.getInstance().setPlayList(list);
			PlayerService.getInstance().setCurrentTrack(track);
		}
		}
		catch (XplayException e)
		{
			processException(e);
		}
	}

    /**
     * Prefers the repository's last player track list; only when that is empty does it load every
     * track, which may itself be empty.
     */
    public static Vector initCurrentPlaybackList()
    {

        Vector list = App.getRepository().getLastPlayerTracks();
        if (list.size() == 0)// не обнаружено текущего списка воспроизведения
            list = App.getRepository().getAllTracks();
        return list;
    }

	public static void StartMeasure()
	{
		startTime = System.currentTimeMillis();
	}

	/**
	 * Elapsed milliseconds since the last StartMeasure: a start at 1000 and a stop at 1250 return
	 * 250.
	 */
	public static long StopMeasure()
	{
		return (System.currentTimeMillis() - startTime);
	}


	/**
	 * Created lazily by getMemoryCache; cleanUpMemory empties it but keeps the instance.
	 */
	private static LruCache mMemoryCache;

	public static LruCache getMemoryCache()
	{
		if (mMemoryCache == null)
		{
			// LruCache measures size in whatever unit sizeOf returns; here it is each bitmap's
			// size in kilobytes. The heap limit is converted to kilobytes, for example 64 MB of
			// heap gives 65536.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			// One eighth of the heap in kilobytes: 65536 gives a budget of 8192.
			final int cacheSize = maxMemory / 8;

			mMemoryCache = new LruCache(cacheSize)
			{
				@Override
				protected int sizeOf(Object key, Object value)
				{
					// A 512 by 512 ARGB_8888 bitmap takes 1048576 bytes and counts as 1024.
					// Integer division makes any bitmap under 1024 bytes count as 0.
					return ((Bitmap) value).getByteCount() / 1024;
				}
			};
		}
		return mMemoryCache;
	}

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap)
	{
		// Null keys and null bitmaps are ignored, since LruCache rejects them with an exception.
		if (key == null || bitmap == null)
			return;

		// Passing a recycled bitmap removes whatever is cached under the key.
		if (bitmap.isRecycled())
			App.removeBitmapFromMemCache(key);

		// A live entry already under the key is kept. getBitmapFromMemCache removes a recycled
		// entry and returns null, so that entry is replaced.
		if (App.getBitmapFromMemCache(key) == null)
			App.getMemoryCache().put(key, bitmap);
	}

	public static void removeBitmapFromMemCache(String key)
	{
		getMemoryCache().remove(key);
	}

	/**
	 * LruCache.get also marks the entry as most recently used. A recycled bitmap found on the
	 * first check is removed and null returned; the logging afterwards only reports which case
	 * occurred.
	 */
	public static Bitmap getBitmapFromMemCache(String key)
	{

		Bitmap image = null;

		if (App.getMemoryCache().get(key) != null)
			if (((Bitmap) App.getMemoryCache().get(key)).isRecycled())
			{
				App.removeBitmapFromMemCache(key);
				return null;
			}

		image = (Bitmap) App.getMemoryCache().get(key);

		if (image != null)
			if (image.isRecycled())
			{
				Log.i(null, "recycled_image");
			}
			else
			{
				Log.i(null, "normal_image");
			}
		else
			Log.i(null, "null_image");

		return image;
	}

	/**
	 * Registers the file in MediaStore as a ringtone only, not as notification, alarm or music,
	 * and makes it the default ringtone. A null source does nothing.
	 */
	public static void setRingtone(String ringtoneSource)
	{
        if (ringtoneSource != null)
        {
            File srcFile = new File(ringtoneSource);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, srcFile.getAbsolutePath());
            values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/*");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
            values.put(MediaStore.Audio.Media.IS_ALARM, false);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // The content URI is chosen from the path, so a file on external storage and one on
            // internal storage go to different tables.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(srcFile.getAbsolutePath());
            // Deleting any row with the same path first means the insert leaves one row for this
            // file with the ringtone flags set.
            getInstance().getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + " = ?", new String[] { srcFile.getAbsolutePath() });
            Uri newUri = getInstance().getContentResolver().insert(uri, values);

            RingtoneManager.setActualDefaultRingtoneUri(getInstance().getApplicationContext(), RingtoneManager.TYPE_RINGTONE, newUri);
        }
    }

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		// Evicts cached bitmaps and requests collection when the system reports low memory.
		cleanUpMemory();
	}

	//*******************SKIN SUPPORT SECTION********************************//
	public static View inflate(int id, ViewGroup parent, boolean attach)
	{
		return mOriginalInflater.inflate(id, parent, attach);
	}

	/**
	 * Returns null when the skin package is not installed, after printing the lookup exception.
	 */
	public static LayoutInflater forDebugInflater()
	{
		LayoutInflater inflater = null;

		try
		{
			// CONTEXT_INCLUDE_CODE lets the context load the package's classes, and
			// CONTEXT_IGNORE_SECURITY allows that without the package-signature check.
			Context ctx = getInstance().createPackageContext("com.norsarix.xplay.skins.xplaytestskin", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			inflater = LayoutInflater.from(ctx);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return inflater;
	}

	/**
	 * The parent argument is not passed on: the view is inflated with no root, so it is not
	 * attached and its root layout parameters are not resolved against a parent.
	 */
	public static View inflate(int id, ViewGroup parent)
	{
		return mOriginalInflater.inflate(id, null);
	}

	/**
	 * Unlike forDebugInflater, it never returns null: when the skin package is missing, it falls
	 * back to the application's own context.
	 */
	public static LayoutInflater getSkinInflater()
	{
		Context skinContext = null;

		try
		{
			skinContext = getInstance().createPackageContext("com.norsarix.xplay.skins.xplaytestskin", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			skinContext = getInstance();
			e.printStackTrace();
		}

		return LayoutInflater.from(skinContext);
	}

	/**
	 * A linear scan of installed applications that returns at the first exact package-name match
	 * and false when there is none.
	 */
	public boolean isPackageExists(String packagename)
	{
		List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);
		for (ApplicationInfo info : packages)
			if (info.packageName.equals(packagename))
				return true;
		
		return false;
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static int getResourceId(int idResource)
	{
		return idResource;
	}

	/**
	 * Calls LayoutInflater.from on the application context at each call.
	 */
	public static LayoutInflater getApplicationInflater()
	{
		return LayoutInflater.from(getInstance());
	}

	private static Resources mSkinResources;

	/**
	 * Caches the first successful lookup regardless of the package name, so later calls with
	 * another name return the same Resources. A failed lookup leaves the field null, and the next
	 * call tries again.
	 */
	public static Resources getSkinResources(String packagename)
	{
		if (mSkinResources == null)
		{
			try
			{
				mSkinResources = getInstance().getPackageManager().getResourcesForApplication(packagename);
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
		}
		return mSkinResources;
	}

	private static Resources mAppResources;

	/**
	 * Resolved once from the application and reused afterwards.
	 */
	public static Resources getAppResources()
	{
		if (mAppResources == null)
			mAppResources = getInstance().getResources();
		return mAppResources;
	}

	/**
	 * Sends headset plug events and audio-becoming-noisy events, such as a headset being pulled
	 * out, to one HeadsetReceiver.
	 */
	private void registerHeadsetReceiver()
	{
		mHeadsetReceiver = new HeadsetReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("android.intent.action.HEADSET_PLUG");
		iFilter.addAction("android.media.AUDIO_BECOMING_NOISY");
		registerReceiver(mHeadsetReceiver, iFilter);
	}

	/**
	 * Nulling the field makes a second call do nothing, since unregistering a receiver twice would
	 * throw.
	 */
	private void unregisterHeadsetReceiver()
	{
		if (mHeadsetReceiver != null)
		{
			unregisterReceiver(mHeadsetReceiver);
			mHeadsetReceiver = null;
		}
	}

	private HeadsetReceiver mHeadsetReceiver = null;

	/**
	 * startService on an already running service delivers another start command rather than
	 * creating a second instance.
	 */
	public static void startPlayerService()
	{
		getInstance().startService(new Intent(getInstance(), PlayerService.class));
	}

	/**
	 * Maps an app resource id to the same-named resource in the skin package by its entry name and
	 * type, for example a layout with the same name. getIdentifier returns 0 when the skin has no
	 * such resource.
	 */
	public static int getResourceIdForSkinByDefaultId(int defaultResourceId)
	{
		int result = 0;
		Resources appResources = getAppResources();
		String resourceName = appResources.getResourceEntryName(defaultResourceId);
		String resourceTypeName = appResources.getResourceTypeName(defaultResourceId);
		result = getSkinResources("com.norsarix.xplay.skins.xplaytestskin").getIdentifier(resourceName, resourceTypeName, "com.norsarix.xplay.skins.xplaytestskin");
		return result;

	}

	/**
	 * Returns the application itself, not the SkinContext field.
	 */
	public static Context getSkinContext()
	{
		return getInstance();
	}

	public void LoadSkinContext()
	{
		SkinContext = getApplicationContext();
	}

	/**
	 * Empties the bitmap cache if it has been created, then asks the runtime to collect garbage
	 * and run finalizers; both are requests the VM may ignore.
	 */
	public static void cleanUpMemory()
	{
		if(mMemoryCache != null)
			mMemoryCache.evictAll();
		System.gc();
		System.runFinalization();
	}


}
