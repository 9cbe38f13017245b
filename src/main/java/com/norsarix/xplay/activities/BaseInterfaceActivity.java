/*
 * Provides the shared dialogs for list and playback screens: options, item properties, playlist
 * picker, playlist name entry, confirmation, sort order, sleep timer and scan progress. Each
 * dialog is kept in a field, and its dismiss listener reads the outcome back from that field
 * (CurrentSelectedItemId, IsAccept, ItemName, SelectedSortName). Reopening a dialog of the same
 * kind replaces the field, so a listener always sees the newest instance. Chosen menu ids pass
 * through OnOptionsMenuItemSelect or OnPropertiesMenuItemSelect. From there they go to another
 * dialog, to a navigation helper that starts an activity with a transition, or to an empty hook
 * such as ExecutePlayItem, onDeleteAccept or updateList that a subclass fills in.
 */
package com.norsarix.xplay.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.adapters.AdapterBase;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.dto.FolderItem;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.MenuItem;
import com.norsarix.xplay.core.dto.MenuResourceItem;
import com.norsarix.xplay.core.dto.PlayListItem;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.exceptions.XplayException;

import java.util.List;
import java.util.Vector;

public class BaseInterfaceActivity extends BaseActivity
{
    /**
     * Delay in milliseconds for the Handler post that reopens the playlist picker after a new
     * playlist is created.
     */
    private static final int DELAY_BETWEEN_ADD_AND_SELECT_DIALOG = 200;
    /**
     * Id of the synthetic "new playlist" entry that ShowSelectPlayListDialog puts first in the
     * picker. On dismiss, 0 means "create a playlist", an id above 0 means a stored playlist, and
     * any other id does nothing.
     */
    public static final int NEWPLAYLIST_ITEM_ID = 0;
    
    /**
     * Sort state handed to SelectOrderDialog. mCurrentOrderName must be non-null before the order
     * dialog is dismissed, because its listener calls equals on it.
     */
    public Vector mSortItems;
    public String mCurrentOrderName;
    public boolean mIsAsc;
    /**
     * The options dialog shows the checked-mode list when BaseListActivity.IsCheckedMode is set,
     * and the normal list otherwise.
     */
    public Vector mOptionsMenuItems;
    public Vector mOptionsMenuItemsCheckedMode;
    public Vector mPropertiesMenuItems;
    /**
     * Most recent instance of each dialog kind. The dismiss listeners read these fields, not the
     * DialogInterface argument.
     */
    public SelectDialog mPropertiesDialog;
    public EditDialog mEditDialog;
    public SelectDialog mSelectDialog;
    public SelectOrderDialog mSelectOrderDialog;
    public ConfirmDialog mConfirmationDialog;
    public SelectDialog mOptionsDialog;
    public BaseProgressDialog readProgressDialog;
    public SleepTimerDialog mSleepTimerDialog;

    /**
     * Callback that receives a dialog's result as an untyped Object.
     */
    public static interface DialogClosed
    {
        void onDialogClosed(Object result);
    }
	
    /**
     * Fills the three menu lists from App first and only then runs the base initialization.
     */
    @Override
    public void InitControls()
    {
        mPropertiesMenuItems = App.getMenuPropertiesLibrary();
        mOptionsMenuItems = App.getMenuOptionsLibrary();
        mOptionsMenuItemsCheckedMode = App.getMenuOptionsLibraryCheckMode();
        
        super.InitControls();
    }
    
    /**
     * Empty hooks for item actions; subclasses override the ones their screen supports.
     */
    public void ExecutePlayItem(Item item)
    {
    }
    
    public void ExecuteAddToPlayList(Item item, int playListId)
    {
    }
    
    public void ExecuteAddToPlayListRange(List<Item> items, int playListId)
    {
    }
    
    public void ExecuteDelete(Item item)
    {
    }
    
    public void ExecuteDeleteRange(List<Item> items)
    {
    }
    
    /**
     * Called when the playlist picker closes on a stored playlist. The item is null when the
     * picker was opened from the options menu.
     */
    public void onCloseSelectPlaylistDialog(DialogInterface dialog, Item item)
    {
    }
    
    protected void showExceptionMessage(XplayException xPlayException)
    {
        // The exception's message is shown as a short app-styled toast.
        BaseToast.makeAppToast(this, xPlayException.getMessage(), Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Fetches all playlists, puts the "new playlist" entry in front and shows them as menu items.
     * The result of Repository.getAllPlayLists is cast to Vector, so it must be one. On dismiss,
     * id 0 opens the name dialog with isSelectAfterCreation set, which leads back to this picker
     * once the playlist is added.
     */
    public void ShowSelectPlayListDialog(final Item item)
    {
        List<PlayListItem> playlists = Repository.getAllPlayLists();
               		
        // The entry must sit at index 0, because playlistItemsToMenuItems chooses the icon by
        // index, not by id.
        playlists.add(0, new PlayListItem(NEWPLAYLIST_ITEM_ID, getString(R.string.ActionMenuPlaylistNew)));
        showSelectDialog(getString(R.string.InterfaceActivitySelectPlaylistTitle), 
                playlistItemsToMenuItems((Vector<PlayListItem>) playlists),
                new DialogInterface.OnDismissListener() 
        {
            
            @Override
            public void onDismiss(DialogInterface dialog)
            {
               if (mSelectDialog.CurrentSelectedItemId == NEWPLAYLIST_ITEM_ID)
               {
                   showCreatePlaylistDialog(item, true);
               }else
               {
                   if (mSelectDialog.CurrentSelectedItemId > NEWPLAYLIST_ITEM_ID)
                   {
                       onCloseSelectPlaylistDialog(dialog, item);
                   }
               }
            }
        });
    }
    
    /**
     * The dismiss handler reads the entered text from mEditDialog.ItemName, which starts as
     * itemName.
     */
    public void showEditDialog(String title, String itemName, DialogInterface.OnDismissListener onDismissHandler)
    {
        mEditDialog = new EditDialog(this, R.style.MyDialogStyle);
        mEditDialog.ItemName = itemName;
        mEditDialog.setContentView(R.layout.editdialog);
        mEditDialog.setTitle(title);
        mEditDialog.show();
        mEditDialog.setOnDismissListener(onDismissHandler);
    }
    
    /**
     * The listener is attached before show and the title is set after it. Callers read the choice
     * from mSelectDialog.CurrentSelectedItemId.
     */
    public void showSelectDialog(String title, List items, DialogInterface.OnDismissListener onDismissHandler)
    {
        mSelectDialog = new SelectDialog(this, R.style.MyDialogStyle);
        mSelectDialog.setContentView(R.layout.selectdialogabsolutelistview);
        mSelectDialog.setItemContentView(R.layout.selectdialogitemview);
        mSelectDialog.setItems(items);
        mSelectDialog.setOnDismissListener(onDismissHandler);
        mSelectDialog.show();
        mSelectDialog.setTitle(title);
    }
    
    /**
     * The dialog is seeded with the current sort name and direction. On dismiss the state is saved
     * and the list reloaded only if something changed. For example, with "Title" ascending,
     * choosing "Artist" updates both fields and then calls SaveOrder and updateList. Closing it
     * unchanged does nothing.
     */
    public void showSelectOrderDialog()
    {
        mSelectOrderDialog = new SelectOrderDialog(this, R.style.MyDialogStyle);
        mSelectOrderDialog.setSortItems(mSortItems);
        mSelectOrderDialog.setChecked(mIsAsc);
        mSelectOrderDialog.setContentView(R.layout.selectorderdialog);
        mSelectOrderDialog.SelectedSortName = mCurrentOrderName;
        mSelectOrderDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
        {
            
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (!mCurrentOrderName.equals(mSelectOrderDialog.SelectedSortName) || mSelectOrderDialog.isChecked() != mIsAsc) 
                {
                    // Both fields are updated before SaveOrder and updateList run, so both see the
                    // new order.
                    mIsAsc = mSelectOrderDialog.isChecked();
                    mCurrentOrderName = mSelectOrderDialog.SelectedSortName;
                    SaveOrder();
                    updateList();
                }
            }
        });
        mSelectOrderDialog.show();
        mSelectOrderDialog.setTitle(getString(R.string.SelectOrderTitle));
    }

    
    /**
     * Hook for storing mCurrentOrderName and mIsAsc; empty here.
     */
    protected void SaveOrder(){};
    
    /**
     * The sleep timer dialog gets no dismiss listener here, so any result is handled inside the
     * dialog.
     */
    public void showSleepTimerDialog()
    {
        mSleepTimerDialog = new SleepTimerDialog(this, R.style.MyDialogStyle);
        mSleepTimerDialog.setContentView(R.layout.sleeptimerdialog);
        mSleepTimerDialog.show();
    }
        
    /**
     * A compact dialog anchored to the bottom of the window, with grid item views. The item list
     * is chosen by the global checked-mode flag at the moment it opens.
     */
    @Override
    public void ShowOptionsDialog()
    {
        mOptionsDialog = new SelectDialog(this, R.style.MyDialogStyleCompact);		
        mOptionsDialog.getWindow().setGravity(Gravity.BOTTOM);
        mOptionsDialog.setContentView(R.layout.selectmenudialogabsolutelistview);
        mOptionsDialog.setItemContentView(R.layout.dialog_grid_item);
        if (BaseListActivity.IsCheckedMode)
        {
            mOptionsDialog.setItems(mOptionsMenuItemsCheckedMode);
        }else
        {
            mOptionsDialog.setItems(mOptionsMenuItems);
        }		
		
        mOptionsDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
        {

            @Override
            public void onDismiss(DialogInterface dialog)
            {
                // NOTHING_SELECTED means the options dialog closed without a selection.
                if (mOptionsDialog.CurrentSelectedItemId != SelectDialog.NOTHING_SELECTED)
                {					
                    OnOptionsMenuItemSelect(mOptionsDialog.CurrentSelectedItemId);
                }			
            }
        });
        mOptionsDialog.show();
    }

    /**
     * Hooks called from the options menu's CHECK_MODE and LISTMODE entries.
     */
    protected void enableCheckedMode()
    {
        
    }

    protected void disableCheckedMode()
    {
        
    }
    
    /**
     * Reload hook, called after the sort order changes.
     */
    public void updateList()
    {
    }
    
    /**
     * The handler should read mConfirmationDialog.IsAccept to learn whether the user accepted.
     */
    public void ShowConfirmationDialog(String message,
            String title,
            DialogInterface.OnDismissListener onDismissHandler)
    {
        mConfirmationDialog = new ConfirmDialog(this, R.style.MyDialogStyle);
        mConfirmationDialog.setContentView(R.layout.confirmdialog);
        mConfirmationDialog.setOnDismissListener(onDismissHandler);
        mConfirmationDialog.show();
        mConfirmationDialog.setTitle(title);
        mConfirmationDialog.setMessageText(message);
    }
    
    /**
     * onDeleteAccept runs only on accept. The item can be null when this is reached from the
     * options menu on screens other than playback or the main library, so overrides must allow for
     * that.
     */
    public void ShowDeleteItemConfirmationDialog(final Item item, String message)
    {
        ShowConfirmationDialog(message, 
                getString(R.string.Delete),
                new DialogInterface.OnDismissListener() 
        {
            
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (mConfirmationDialog.IsAccept)
                {
                    onDeleteAccept(item);
                }
            }
        });
    }
    
    protected void onDeleteAccept(Item item)
    {
        
    }
    
    /**
     * The bar's maximum is the number of entries in ScanActivity.NewFiles at the moment it opens.
     * The dialog can't be cancelled by the user, and whenever it is dismissed the activity
     * finishes.
     */
    public void ShowScanProgressDialog()
    {
        readProgressDialog = new BaseProgressDialog(this, R.style.MyDialogStyle);
        
        readProgressDialog.setCancelable(false);
        readProgressDialog.show();

        readProgressDialog.setMax(ScanActivity.NewFiles.size());
        readProgressDialog.setCancelable(false);
        readProgressDialog.setProgress(0);
        readProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
        {
            
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                finish();
            }
        });
    }
    
    /**
     * The item must be non-null, since its name becomes the title. The chosen id and the same item
     * go to OnPropertiesMenuItemSelect.
     */
    public void ShowPropertiesMenu(final Item item)
    {
        mPropertiesDialog = new SelectDialog(this, 
                R.style.MyDialogStyle);
        mPropertiesDialog.setContentView(R.layout.selectdialogabsolutelistview);
        mPropertiesDialog.setItemContentView(R.layout.selectdialogitemview);
        mPropertiesDialog.setItems(mPropertiesMenuItems);
        mPropertiesDialog.setOnDismissListener(new DialogInterface.OnDismissListener() 
        {
            
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (mPropertiesDialog.CurrentSelectedItemId != SelectDialog.NOTHING_SELECTED)
                {
                    OnPropertiesMenuItemSelect(mPropertiesDialog.CurrentSelectedItemId, item);
                }			
            }
        });
        mPropertiesDialog.show();
        mPropertiesDialog.setTitle(item.getName());
    }
    
    /**
     * Creates a playlist without an item and without reopening the picker afterwards.
     */
    protected void showCreatePlaylistDialog()
    {
        showCreatePlaylistDialog(null, false);
    }
    
    /**
     * A name that is already used shows an error toast, and the picker is not reopened. Otherwise
     * onAddPlayListDialogClose inserts the playlist and may reopen the picker for the same item.
     */
    protected void showCreatePlaylistDialog(final Item item, final boolean isSelectAfterCreation)
    {
        showEditDialog(getString(R.string.CreatePlaylist), 
                "", 
                new DialogInterface.OnDismissListener() 
        {
            
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (Repository.getPlaylistByName(mEditDialog.ItemName).size() == 0)
                {
                    onAddPlayListDialogClose(item, mEditDialog.ItemName, isSelectAfterCreation);
                }else
                {
                    BaseToast.makeAppToast(BaseInterfaceActivity.this, 
                                getString(R.string.AddPlaylistErrorExists), 
                                Toast.LENGTH_SHORT)
                                .show();
                }
                
            }
        });
    }
    
    /**
     * Chain of id comparisons for the options menu; an id that matches none of them does nothing.
     * INFO, ringtone and DELETE on playback-type screens act on PlayerService's current track
     * instead of a list item.
     */
    protected void OnOptionsMenuItemSelect(int id)
    {
        if (id == App.MENUITEM_CHECK_MODE)
        {
            enableCheckedMode();
        }else
        if (id == App.MENUITEM_LISTMODE)
        {
            disableCheckedMode();
        }else
        if (id == App.MENUITEM_SELECTPLAYLIST)
        {
            // MENUITEM_SELECTPLAYLIST and MENUITEM_ADDTOPLAYLIST both open the playlist picker
            // with a null item, so onCloseSelectPlaylistDialog must handle null, for example by
            // acting on checked items.
            ShowSelectPlayListDialog(null);
        }else
        if (id == App.MENUITEM_INFO)
        {
            // If there is no current track, null fails every instanceof test in
            // ShowInformationActivity, so the library info screen opens.
            ShowInformationActivity(PlayerService.getInstance().getCurrentTrack());
        }else
        if (id == App.MENUITEM_DELETE)
        {
            // Playback and main library screens offer to delete the playing track. Other screens
            // pass null, which leaves onDeleteAccept to decide what to delete.
            if ((this instanceof BasePlaybackActivity || 
                    this instanceof MainLibraryActivity))
            {
                ShowDeleteItemConfirmationDialog(PlayerService.getInstance().getCurrentTrack(), 
                            getString(R.string.DeleteCurrentTrackQuestion));
            }else
            {
                ShowDeleteItemConfirmationDialog(null,
                        getString(R.string.DeleteTrackQuestion));
            }
        }else
        if (id == App.MENUITEM_SORTING)
        {
            showSelectOrderDialog();
        }else
        if (id == App.MENUITEM_ADDTOPLAYLIST)
        {
            ShowSelectPlayListDialog(null);
        }else
        if (id == App.MENUITEM_EQUALIZER)
        {
            startEffectsActivity();
        }else
        if (id == App.MENUITEM_SLEEP_TIMER)
        {
            showSleepTimerDialog();
        }else
        if (id == App.MENUITEM_SEARCH)
        {
            onSearchRequested();
        }else
        if (id == App.MENUITEM_PLAYLIST)
        {
               showPlaybackListSelected();
        }else
        if (id == App.MENUITEM_LIBRARY)
        {
            startMainLibraryActivity();
        }else
        if (id == App.MENUITEM_ASRINGTONE)
        {
            ShowConfirmationDialog(getString(R.string.SetTrackAsRingtoneQuestion), 
                    getString(R.string.TitleUseTrackAsRingtone), new DialogInterface.OnDismissListener() 
                       {
                           @Override
                           public void onDismiss(DialogInterface dialog)
                           {
                               if (mConfirmationDialog.IsAccept)
                               {
                                   // The current track is read when the user accepts, not when the
                                   // menu was opened.
                                   SetTrackAsRingtone(PlayerService.getInstance().getCurrentTrack());
                               }               
                           }
                       });
        }else
        if (id == App.MENUITEM_SETTINGS)
        {
            startSettingsActivity();
        }else
        if (id == App.MENUITEM_CURRENT)
        {
            startMainPlaybackActivity();
        }
    }

    /**
     * Opens the library with the same transition pair that startCurrentPlayingListActivity uses.
     */
    protected void startMainLibraryActivity()
    {
        startActivity(new Intent(getApplicationContext(), MainLibraryActivity.class));
        overridePendingTransition(R.anim.open_playback_animation, R.anim.leave);
    }

    protected void showPlaybackListSelected()
    {
        startCurrentPlayingListActivity();
    }
    
    /**
     * Default for screens that do not track the playing item; subclasses override it.
     */
    public boolean CheckIsListContainsCurrentPlayingTrack(List items)
    {
        return false;
    }

    public void setSelectionOnPlayingItem()
    {
    }
    
    public void applySelectionOnPlayingItem(AdapterBase adapter)
    {
    }

    public void setSelectionOnItemInNavigation()
    {
    }
    
    /**
     * Dispatches the properties menu for one item. Ids this chain does not list are ignored.
     */
    public void OnPropertiesMenuItemSelect(int id, final Item item)
    {
        if (id == App.MENUITEM_PLAY)
        {
            ExecutePlayItem(item);
            // The list is refreshed after playback starts so the selection moves to the newly
            // playing item.
            refreshList();
        }else
        if (id == App.MENUITEM_ADDTOPLAYLIST)
        {
            ShowSelectPlayListDialog(item);
           
        }else
        if (id == App.MENUITEM_INFO)
        {
            ShowInformationActivity(item);
            
        }else
        if (id == App.MENUITEM_DELETE)
        {
            // The prompt is the resource text followed by the name, a quote and a space. For an
            // item named Song the text ends with "Song' ".
            ShowDeleteItemConfirmationDialog(item, 
                    getString(R.string.DeleteTrackQuestionName) + item.getName() + "' ");

        }else
        if (id == App.MENUITEM_ASRINGTONE)
        {
            ShowConfirmationDialog(getString(R.string.SetTrackAsRingtoneQuestion), 
                    getString(R.string.TitleUseTrackAsRingtone), new DialogInterface.OnDismissListener() 
            {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    if (mConfirmationDialog.IsAccept)
                    {
                        // The item captured from the properties menu is used, not the current
                        // track.
                        SetTrackAsRingtone(item);
                    }               
                }
            });

        }
    }
    
    /**
     * By default refreshing only reapplies the selection on the playing item.
     */
    public void refreshList()
    {
        setSelectionOnPlayingItem();
    }
    
    protected void startEffectsActivity()
    {
        startActivity(new Intent(this, EffectsActivity.class));
        overridePendingTransition(R.anim.open_main_library_animation, R.anim.close_next_animation);
    }
    
    /**
     * Adds a playlist with no item and no picker afterwards.
     */
    protected void onAddPlayListDialogClose(String playListName)
    {
        onAddPlayListDialogClose(null, playListName, false);
    }
    
    protected void onAddPlayListDialogClose(final Item item, 
            String playListName, 
            boolean isSelectAfterCreation)
    {
        // A null or empty name inserts nothing. The picker is still reopened if
        // isSelectAfterCreation is set.
        if (playListName != null && playListName.length() > 0)
        {
            PlayListItem itm = new PlayListItem(0, playListName);
            Repository.InsertPlayList(itm);
        }
        
        if (isSelectAfterCreation)
        {
            // new Handler() binds to the calling thread's Looper, here the thread that ran the
            // dismiss listener. runOnUiThread then ensures the picker opens on the UI thread. The
            // reopened picker queries playlists again, so the new playlist is listed.
            new Handler()
                    .postDelayed(new Runnable() {
                                            
                                @Override
                                public void run()
                                {
                                    runOnUiThread(new Runnable(){
                                        public void run(){
                                            ShowSelectPlayListDialog(item);
                                        }
                                    });
                                
                                }
                            }, DELAY_BETWEEN_ADD_AND_SELECT_DIALOG);
        }
    }
    
    protected void startSettingsActivity()
    {
        startActivity(new Intent(this, SettingsAllActivity.class));
        overridePendingTransition(R.anim.open_main_library_animation, R.anim.close_next_animation);
    }
    
    protected void SetTrackAsRingtone(Item item)
    {    	
    	// The item must be a TrackItem. The cast is outside the try, so a ClassCastException is
    	// not turned into the error toast.
    	String nameIn = ((TrackItem)item).getPath();
        try
        {
        	// Any exception while setting the ringtone is printed and reported with a short error
        	// toast; otherwise a success toast is shown.
        	App.setRingtone(nameIn);
            BaseToast.makeAppToast(this,
                        getString(R.string.SetRingtoneSuccess),
                        Toast.LENGTH_SHORT)
                        .show();
        } catch (Exception ex)
        {
            ex.printStackTrace();
            BaseToast.makeAppToast(this,                            
                    getString(R.string.SetRingtoneError),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }
    
    /**
     * A FolderItem that is not a folder, or any other TrackItem, opens track info. Folders, other
     * item types and null open library info.
     */
    protected void ShowInformationActivity(Item item)
    {
        if (item instanceof FolderItem)
        {
            FolderItem fItem = (FolderItem)item;
            if (!fItem.getIsFolder())
            {
                showTrackInfoActivity(fItem);
            }else
            {
                showLibraryInfoActivity(item);
            }
        }else
        if (item instanceof TrackItem && !(item instanceof FolderItem))
        {
            showTrackInfoActivity((TrackItem)item);
        }else
        {
            showLibraryInfoActivity(item);
        }
    }
    
    protected void showTrackInfoActivity(TrackItem item)
    {
        Intent i = new Intent(this, TrackInfoActivity.class);
        // The item is passed through a static field, not intent extras, so it must be set before
        // startActivity.
        TrackInfoActivity.CurrentInfoTrackItem = item;
        startActivity(i);
        overridePendingTransition(R.anim.open_main_library_animation, R.anim.close_next_animation);
    }

    protected void showLibraryInfoActivity(Item item)
    {
        Intent i = new Intent(this, LibraryInfoActivity.class);
        LibraryInfoActivity.CurrentLibraryItem = item;
        startActivity(i);
        overridePendingTransition(R.anim.open_main_library_animation, R.anim.close_next_animation);
    }

    protected void startCurrentPlayingListActivity()
    {
        // Reopens the list the player was last built from, using the stored query type and its
        // stored filter as extras. The type must be non-null because equals is called on it; an
        // unknown type falls back to all tracks.
        App.StartMeasure();
        if (App.Store.getStoredTracksQueryType().equals("TracksAll"))
        {
            startActivity(new Intent(getApplicationContext(), TracksAllActivity.class));
        }else
        if (App.Store.getStoredTracksQueryType().equals("TracksFolders"))
        {
            // Each screen receives only the extras its query needs. For example,
            // TracksForArtistAlbum gets both "Album" and "Artist".
            Intent i = new Intent(getApplicationContext(), TracksFoldersActivity.class);
            i.putExtra("FolderPath", App.Store.getStoredFolder());
            startActivity(i);
        }else
        if (App.Store.getStoredTracksQueryType().equals("TracksForAlbum"))
        {
            final Intent i = new Intent(getApplicationContext(), TracksForAlbumActivity.class);
            i.putExtra("Album", App.Store.getStoredAlbum());
            startActivity(i);
        }else
        if (App.Store.getStoredTracksQueryType().equals("TracksForArtistAlbum"))
        {
            final Intent i = new Intent(getApplicationContext(), TracksForArtistAlbumActivity.class);
            i.putExtra("Album", App.Store.getStoredAlbum());
            i.putExtra("Artist", App.Store.getStoredArtist());
            startActivity(i);
        }else
        if (App.Store.getStoredTracksQueryType().equals("TracksForArtist"))
        {
            final Intent i = new Intent(getApplicationContext(), TracksForArtistActivity.class);
            i.putExtra("Artist", App.Store.getStoredArtist());
            startActivity(i);
        }else
        if (App.Store.getStoredTracksQueryType().equals("TracksForGenre"))
        {
            final Intent i = new Intent(getApplicationContext(), TracksForGenreActivity.class);
            i.putExtra("Genre", App.Store.getStoredGenre());
            startActivity(i);
        }else
        if (App.Store.getStoredTracksQueryType().equals("TracksForPlayList"))
        {
            final Intent i = new Intent(getApplicationContext(), TracksForPlayListActivity.class);
            i.putExtra("PlayListId", App.Store.getStoredPlayListId());
            startActivity(i);
        }else
        {
            startActivity(new Intent(getApplicationContext(), TracksAllActivity.class));
        }
        
        overridePendingTransition(R.anim.open_playback_animation, R.anim.leave);
    }
    
    protected void startMainPlaybackActivity()
    {
        Intent i = new Intent(getApplicationContext(), PlaybackActivity.class);
        
        // With CLEAR_TOP, if PlaybackActivity is already in the task, the activities above it are
        // closed and it comes to the front.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        setBackPressedTransition();
    }
    
    /**
     * Transition pair for moving back toward the playback screen.
     */
    protected void setBackPressedTransition()
    {
        overridePendingTransition(R.anim.open_main_animation, R.anim.leave_back);
    }
    
    public void startSearchCoverActivity()
    {
        startActivity(new Intent(this, SearchCoverActivity.class));
        overridePendingTransition(R.anim.open_main_library_animation, R.anim.close_next_animation);
    }
    
    protected void updateServicePlayList()
    {
        // Replaces the service's playlist with the tracks last stored for the player.
        PlayerService.getInstance().setPlayList(Repository.getLastPlayerTracks());        
    }
    
    public void onSearchPressed()
    {
        
    }
    
    public void onPresetSelected(int presetId)
    {
        
    }
    
    
    // The first entry is the "new playlist" item and gets its own icon
    private Vector playlistItemsToMenuItems(Vector <PlayListItem> listIn)
    {
        // For example, [New playlist(0), Rock(5), Jazz(7)] gives three MenuItems with the same ids
        // and names. Index 0 takes both drawables from the NEW_PLAYLIST resource entry, and Rock
        // and Jazz take theirs from PLAYLIST.
        Vector menuItems = new Vector();
        for(int i = 0; i < listIn.size(); i++)
        {
            PlayListItem itm = listIn.get(i);

            menuItems.add(new MenuItem(itm.getId(),
                            itm.getName(),
                            ((MenuResourceItem) App.MENU_ITEMS_RESOURCE_MAP.get((i == 0) ? App.MENUITEM_NEW_PLAYLIST : App.MENUITEM_PLAYLIST)).getDrawableId(),
                            ((MenuResourceItem) App.MENU_ITEMS_RESOURCE_MAP.get((i == 0) ? App.MENUITEM_NEW_PLAYLIST : App.MENUITEM_PLAYLIST)).getInflatedDrawableId()));
        }
        
        return menuItems;
    }

    /**
     * When this window gains focus, XplayActivity.mXplayActivity is finished if set and then
     * cleared, so it is finished only once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
         super.onWindowFocusChanged(hasFocus);
         
         if (hasFocus)
         {
                if (XplayActivity.mXplayActivity != null)
                {
                        XplayActivity.mXplayActivity.finish();
                        XplayActivity.mXplayActivity = null;
                }
         }
    }    
}
