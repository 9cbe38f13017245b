/*
 * Browses the scanned library one folder at a time. The folder path arrives as an intent extra,
 * and updateList lists that folder's direct entries from Repository. A click on a subfolder opens
 * it as a new launch of this activity, and a click on a file starts playback from it. The back
 * button climbs to the parent folder the same way, or goes to the main library once the root is
 * reached. Play, add-to-playlist and delete actions split the chosen entries into folders and
 * tracks; add and delete expand folders recursively, but play goes only one level deep.
 */
package com.norsarix.xplay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.adapters.AdapterFolders;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.CustomExceptionHandler;
import com.norsarix.xplay.core.Scanner;
import com.norsarix.xplay.core.dto.FolderItem;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.TrackItem;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * <br/>
 * Responsible for load all tracks for some folder and show them <br/>
 * It work in some kind of browsing mode so need to hold back stack of folders while navigation in folders tree <br/>
 * 
 */
public class TracksFoldersActivity extends BaseTracksActivity
{
    /**
     * Replaced on every updateList call; the item click handler and ExecutePlayItem take the
     * playable track list from it, so a list must have been built before either runs.
     */
    protected AdapterFolders    mAdapterFolders;                                              // holds current adapter
    /**
     * Read once in onCreate; the back button derives the parent folder from it with java.io.File
     * and compares it with Scanner.ROOT_DIR to decide when folder browsing ends.
     */
    protected String            mFolderPath;                                                  // current folder that we used in that activity
    /**
     * Key written by startTracksFoldersActivity and read in onCreate, so both sides go through
     * this one constant.
     */
    private static final String EXTRA_FOLDER_PATH = "FolderPath";

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState); // load all the base UI
        // The launching intent must carry extras, since getExtras() returns null otherwise and
        // this line throws; startTracksFoldersActivity always puts the path under
        // EXTRA_FOLDER_PATH.
        mFolderPath = getIntent().getExtras().getString(EXTRA_FOLDER_PATH); // get all the need data from intent
        setContentView(R.layout.activity_list_folders);
        // Runs after setContentView so that the views InitControls looks up, such as the back
        // button, exist in the folder layout.
        InitControls();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsarix.xplay.activities.BaseTracksActivity#updateList()
     */
    @Override
    public void updateList()
    {
        super.updateList();
        // Only the direct children of mFolderPath are fetched here, folders and files mixed, each
        // as a FolderItem.
        Vector<FolderItem> FilesInFoldersList = Repository.getFilesInFolder(mFolderPath);
        mAdapterFolders = new AdapterFolders(getApplicationContext(), R.layout.main_library_list_item, FilesInFoldersList);
        mList.setAdapter(mAdapterFolders);

        setSelectionOnPlayingItem();
        setSelectionOnItemInNavigation();
        // Called last because the header shows mList.getCount(), which must reflect the adapter
        // just set.
        updateHeaderAdditionalInfo();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsarix.xplay.activities.BaseTracksActivity# setSelectionOnPlayingItem()
     */
    @Override
    public void setSelectionOnPlayingItem()
    {
        // Highlighting happens only when App.Store reports the "TracksFolders" query type; with
        // any other stored type this method leaves the adapter untouched.
        if (App.Store.getStoredTracksQueryType().equals("TracksFolders"))
        {
            // The flag lives on the adapter instance, and updateList creates a new adapter each
            // time, so the flag is set again on every call.
            mAdapterFolders.IsDisplayCurrentPlayedItem = true;
            applySelectionOnPlayingItem(mAdapterFolders);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsarix.xplay.activities.BaseTracksActivity#InitControls()
     */
    @Override
    public void InitControls()
    {
        super.InitControls();
        // The library menu is only the starting value; ShowPropertiesMenu replaces it per item,
        // depending on whether that item is a folder.
        mPropertiesMenuItems = App.getMenuPropertiesLibrary();
        mTitle.setText(getString(R.string.tracks_menu_all_folders)); // set in the title all folders information
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Every row comes from AdapterFolders, so the cast to FolderItem holds. File rows
                // are later cast to TrackItem as well, so they must be both types.
                FolderItem Item = (FolderItem) parent.getItemAtPosition(position);

                if (Item.getIsFolder()) // we need to get inside folder
                {
                    // Opening a subfolder launches this activity again with the child path rather
                    // than reloading the current instance.
                    startTracksFoldersActivity(Item.getPath());
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_right);
                }
                else
                {
                    // Writes to the app log whether the adapter and parent are null at click time,
                    // just before the play call that uses both.
                    CustomExceptionHandler.appendLog("mAdapterFolders(is null)='" + (mAdapterFolders == null) + "' parent(is null)='"
                            + (parent == null) + "'");
                    // start playing selected item
                    startPlayListItemInActivity(mAdapterFolders.getTrackItems(), (TrackItem) parent.getItemAtPosition(position));
                    refreshList();
                }
            }
        });

        // try to set on back pressed
        mBackButton = (Button) findViewById(R.id.activity_main_library_back);
        if (mBackButton != null)
        {
            mBackButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    File DirectoryFile = new File(mFolderPath);
                    // File.getParent works on the path string alone: "/music/rock" gives "/music",
                    // while "/" or a bare name such as "music" gives null.
                    String DirectoryParent = DirectoryFile.getParent();

                    // Leaves folder browsing when there is no parent or the current folder is
                    // Scanner.ROOT_DIR, so back never climbs above the scan root even if the root
                    // itself has a parent path.
                    if ((DirectoryParent == null || DirectoryParent.length() == 0) || mFolderPath.equals(Scanner.ROOT_DIR))
                    {
                        startMainLibraryActivity();
                    }
                    else
                    {
                        // Going up uses the same launch as going down; only the left-hand
                        // animations mark the reverse direction.
                        startTracksFoldersActivity(DirectoryParent);
                        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
                    }
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsarix.xplay.activities.BaseTracksActivity#ExecuteAddToPlayList( com.norsarix.xplay.core.dto.Item, int)
     */
    @Override
    public void ExecuteAddToPlayList(Item Item, int PlayListId)
    {
        // Each item here comes from the folder list and so is a FolderItem. A folder expands to
        // every track beneath it at any depth, while a file goes in alone, wrapped in a
        // one-element Vector.
        FolderItem Entry = (FolderItem) Item;
        if (Entry.getIsFolder())
        {
            // adding tracks from folder
            Repository.InsertTracksToPlayList(Repository.getFilesInFolderRecursively(Entry.getPath()), PlayListId);
        }
        else
        {
            Vector<FolderItem> ListForInsert = new Vector<FolderItem>();
            ListForInsert.add(Entry);
            Repository.InsertTracksToPlayList(ListForInsert, PlayListId);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsarix.xplay.activities.BaseTracksActivity#ExecuteAddToPlayListRange( java.util.List, int)
     */
    @Override
    public void ExecuteAddToPlayListRange(List Items, int PlayListId)
    {
        // Items must really be a Vector; any other List implementation makes this cast throw
        // ClassCastException.
        Vector<FolderItem> VectorOfItems = (Vector<FolderItem>) Items;
        Vector<String> Paths = new Vector<String>(); // all folders path to track
        Vector<FolderItem> Tracks = new Vector<FolderItem>(); // only tracks

        // sort all items to folder, to tracks
        Iterator<? extends FolderItem> ItemsIter = VectorOfItems.iterator();
        while (ItemsIter.hasNext()) // search for folders
        {
            FolderItem Item = ItemsIter.next();

            if (Item.getIsFolder())
            {
                Paths.add(Item.getPath());
            }
            else
            // add track
            {
                Tracks.add(Item);
            }
        }

        // The directly selected tracks stay at the front in selection order, and all tracks found
        // under the selected folders follow. Nothing here removes duplicates, so a track picked on
        // its own and also lying under a picked folder is passed twice.
        Tracks.addAll(Repository.getFilesInFolderRecursively(Paths)); // add now all tracks

        // add tracks to played list
        Repository.InsertTracksToPlayList(Tracks, PlayListId);
    }

    @Override
    public void ExecutePlayItem(Item Item)
    {
        FolderItem File = (FolderItem) Item;
        Vector<FolderItem> Tracks = new Vector<FolderItem>();

        // Folders play only one level deep: direct child files are collected in listing order and
        // subfolders are skipped, unlike the recursive add and delete actions.
        if (File.getIsFolder())
        {
            Vector<FolderItem> FilesInFolder = Repository.getFilesInFolder(File.getPath());
            Iterator<FolderItem> FilesInFolderIter = FilesInFolder.iterator();
            while (FilesInFolderIter.hasNext())
            {
                FolderItem FileItem = FilesInFolderIter.next();
                if (FileItem.mIsFolder == false)
                {
                    Tracks.add(FileItem);
                }
            }
            // A folder with no direct files, such as one holding only subfolders, starts nothing;
            // ShowPropertiesMenu offers the menu without play for exactly that case.
            if (Tracks.size() > 0)
            {
                startPlayListItemInActivity((Vector) Tracks, Tracks.firstElement());
            }
        }
        else
        {
            // For a single file, the whole current folder listing from the adapter becomes the
            // play list, starting at the chosen track.
            startPlayListItemInActivity(mAdapterFolders.getTrackItems(), (TrackItem) Item);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsarix.xplay.activities.BaseTracksActivity#ExecuteDeleteRange(java.util. List)
     */
    @Override
    public void ExecuteDeleteRange(List Items)
    {
        // Uses the same folder/track split as ExecuteAddToPlayListRange, with the same Vector
        // precondition and the same possible duplicates.
        Vector<FolderItem> VectorOfItems = (Vector<FolderItem>) Items;
        Vector<String> Paths = new Vector<String>(); // all folders path to track
        Vector<FolderItem> Tracks = new Vector<FolderItem>(); // only tracks

        // sort all items to folder, to tracks
        Iterator<? extends FolderItem> ItemsIter = VectorOfItems.iterator();
        while (ItemsIter.hasNext()) // search for folders
        {
            FolderItem Item = ItemsIter.next();

            if (Item.getIsFolder())
            {
                Paths.add(Item.getPath());
            }
            else
            // add track
            {
                Tracks.add(Item);
            }
        }

        Tracks.addAll(Repository.getFilesInFolderRecursively(Paths)); // add now all tracks
        // As for a single delete, checked while the tracks are still in the repository.
        boolean bReloadIsNeeded = CheckIsListContainsCurrentPlayingTrack(Tracks);
        // remove tracks from scanned list
        Repository.deleteTracksList(Tracks);
        // Receives the flag computed before deletion, because afterwards the playing track may no
        // longer be found in the repository.
        restorePlaybackListAfterDeletion(bReloadIsNeeded);

        // Rebuilds this folder's listing from the repository so that the deleted rows disappear.
        updateList();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsarix.xplay.activities.BaseTracksActivity#ShowPropertiesMenu(com.norsarix .xplay.core.dto.Item)
     */
    @Override
    public void ShowPropertiesMenu(Item Item)
    {
        FolderItem File = (FolderItem) Item;
        // Folders choose between two folder menus, while files always get the tracks menu.
        if (File.mIsFolder == true) // folder has different dimensions
        {
            mPropertiesMenuItems = App.getMenuPropertiesLibraryForFolder();

            boolean contains = false;
            // Only direct children are scanned, and the loop stops at the first file. For example,
            // a folder holding two subfolders and no files keeps contains false and gets the menu
            // without play, which matches ExecutePlayItem finding nothing to play there.
            Iterator<FolderItem> FilesInFoldersIter = Repository.getFilesInFolder(File.getPath()).iterator();
            while (FilesInFoldersIter.hasNext())
            {
                if (FilesInFoldersIter.next().mIsFolder == false)
                {
                    contains = true;
                    break;
                }
            }

            if (contains == false)
            {
                mPropertiesMenuItems = App.getMenuPropertiesLibraryForFolderWithoutPlay();
            }
        }
        else
        {
            mPropertiesMenuItems = App.getMenuPropertiesLibraryTracks();
        }
        // The menu list is picked first so that it is already in place when the base method runs.
        super.ShowPropertiesMenu(File);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsarix.xplay.activities.BaseTracksActivity#ExecuteDelete(com.norsarix.xplay .core.dto.Item)
     */
    @Override
    public void ExecuteDelete(Item Item)
    {
        FolderItem File = (FolderItem) Item;
        boolean bReloadIsNeeded = false;

        if (File.getIsFolder())
        {
            Vector<FolderItem> FilesInFolderRecursively = Repository.getFilesInFolderRecursively(File.getPath());
            // The playing-track check must run before deleteTracksList, while the files are still
            // in the repository.
            bReloadIsNeeded = CheckIsListContainsCurrentPlayingTrack(FilesInFolderRecursively);
            Repository.deleteTracksList(FilesInFolderRecursively); // delete
                                                                   // recursively
                                                                   // all
                                                                   // files -
                                                                   // in the
                                                                   // end the
                                                                   // folder
                                                                   // from
                                                                   // name
                                                                   // File.mPath
        }
        else
        {
            Vector<FolderItem> ListForDelete = new Vector<FolderItem>();
            ListForDelete.add(File);
            bReloadIsNeeded = CheckIsListContainsCurrentPlayingTrack(ListForDelete);
            Repository.deleteTracksList(ListForDelete);
        }

        // store current item position visible in ListView
        mBaseTracksActivityVisiblePosition = mList.getFirstVisiblePosition();

        // change current played index
        restorePlaybackListAfterDeletion(bReloadIsNeeded);

        updateList(); // update current list
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsarix.xplay.activities.BaseTracksActivity# updateHeaderAdditionalInfo()
     */
    @Override
    protected void updateHeaderAdditionalInfo()
    {
        // The generic items label is used because the count covers folders and files together.
        mAdditionalInfo.setText(getString(R.string.items) + " " + mList.getCount());
    }

    /**
     * Start activity
     * 
     * @param FolderPath
     *            path to parent folder <br/>
     */
    final void startTracksFoldersActivity(String FolderPath)
    {
        Intent FolderIntent = new Intent(getApplicationContext(), TracksFoldersActivity.class);
        // Because the caller is itself a TracksFoldersActivity, CLEAR_TOP finds an instance
        // already running in the task and closes what lies above it, so moving between folders
        // does not pile up one instance per folder.
        FolderIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        FolderIntent.putExtra(EXTRA_FOLDER_PATH, FolderPath);
        startActivity(FolderIntent);
    }

    @Override
    protected void startMainLibraryActivity()
    {
        // Unlike the folder launches, this one sets no flags; it uses the left-hand animations,
        // like moving up a folder.
        startActivity(new Intent(getApplicationContext(), MainLibraryActivity.class));

        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
    }
}
