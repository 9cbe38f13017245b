/*
 * Builds the player widget's RemoteViews from PlayerService state and pushes them to every
 * instance of the calling provider class. Each subclass sets the layout id in its constructor, and
 * updateWidget uses it to inflate that layout from the skin package. The method binds button
 * intents to service commands, sets visibility from playback, shuffle and repeat state, fills in
 * the cover and track text, and then calls updateAppWidget. updateAllWidgets runs the four
 * subclasses in order on one background thread.
 */
package com.norsarix.xplay.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.XplayActivity;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.App.Store;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.utils.BitmapUtils;
import com.norsarix.xplay.core.utils.CoverUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

public class BaseWidgetProvider extends AppWidgetProvider {
	public static ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	public static Semaphore mSemaphore = new Semaphore(1);
	public static Object mLocker = new Object();
	
	protected int mCurrentWidLayoutId;
	protected int mCurrentWidgetHeight;
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		// Uses the layout id set by the subclass constructor that the system instantiated.
		updateWidget(context, mCurrentWidLayoutId);
	}
	
	public void updateWidget(Context context) {
		updateWidget(context, mCurrentWidLayoutId);
	}
	
	
	
	public void updateWidget(Context context, int currentWidLayoutId) {
		// Without a running service nothing is pushed and the widget keeps its previous content.
		if (PlayerService.getInstance() == null)
			return;
		
		// The layout id is inflated in the skin context's package, so it must resolve there.
		RemoteViews views = new XplayRemoteViews(App.getSkinContext().getPackageName(), currentWidLayoutId);
		views.setViewVisibility(R.id.widget_player_launcher, View.VISIBLE);
		
		String albumArtPath = CoverUtils.getCoverPath();

		TrackItem track = PlayerService.getInstance().getCurrentTrack();
		
		// With no current track the views are built but never sent, so the widget is left as it
		// was.
		if (track != null)
		{
			// current track number / playback list size
			String playingTime = PlayerService.getInstance().getCurrentTrackNumber() + "/" + PlayerService.getInstance().getPlaybackList().size();
			
			// Each view id is bound to a command intent delivered to PlayerService. Paired ids,
			// such as the three repeat icons, share one command, so whichever variant is visible
			// sends it.
			BaseWidgetProvider.setOnClickCommandSender(context, views, "com.norsarix.core.playpauseaction", R.id.prev_button);
			BaseWidgetProvider.setOnClickCommandSender(context, views, "com.norsarix.core.playpauseaction", R.id.prev_button_3cols);	
			BaseWidgetProvider.setOnClickCommandSender(context, views, "com.norsarix.core.playprevaction", R.id.play_button);
			BaseWidgetProvider.setOnClickCommandSender(context, views, "com.norsarix.core.playnextaction", R.id.next_button);
			BaseWidgetProvider.setOnClickCommandSender(context, views, "com.norsarix.core.repeatchange", R.id.repeat_off_3cols);
			BaseWidgetProvider.setOnClickCommandSender(context, views, "com.norsarix.core.repeatchange", R.id.repeat_one_3cols);
			BaseWidgetProvider.setOnClickCommandSender(context, views, "com.norsarix.core.repeatchange", R.id.repeat_list_3cols);
			BaseWidgetProvider.setOnClickCommandSender(context, views, "com.norsarix.core.shufflechange", R.id.shuffle_on_3cols);
			BaseWidgetProvider.setOnClickCommandSender(context, views, "com.norsarix.core.shufflechange", R.id.shuffle_off_3cols);

			// prev_button and prev_button_3cols are shown alternately by playback state. An
			// exception here is printed, and the update continues with whatever visibility was set
			// so far.
			try {
				if (PlayerService.getInstance().IsPlayback()) {
					views.setViewVisibility(R.id.prev_button, View.VISIBLE);
					views.setViewVisibility(R.id.prev_button_3cols, View.INVISIBLE);
				} else {
					views.setViewVisibility(R.id.prev_button, View.INVISIBLE);
					views.setViewVisibility(R.id.prev_button_3cols, View.VISIBLE);
				}

				if (Store.getShuffleEnabled()) {
					views.setViewVisibility(R.id.shuffle_off_3cols, View.INVISIBLE);
					views.setViewVisibility(R.id.shuffle_on_3cols, View.VISIBLE);
				} else {
					views.setViewVisibility(R.id.shuffle_off_3cols, View.VISIBLE);
					views.setViewVisibility(R.id.shuffle_on_3cols, View.INVISIBLE);
				}
				
				// Any repeat mode other than "Off" or "List" falls to the repeat-one icon.
				if (Store.getRepeatMode().equals("Off")) {
					views.setViewVisibility(R.id.repeat_off_3cols, View.VISIBLE);
					views.setViewVisibility(R.id.repeat_list_3cols, View.INVISIBLE);
					views.setViewVisibility(R.id.repeat_one_3cols,  View.INVISIBLE);
				} else if (Store.getRepeatMode().equals("List")) {
					views.setViewVisibility(R.id.repeat_off_3cols, View.INVISIBLE);
					views.setViewVisibility(R.id.repeat_list_3cols, View.VISIBLE);
					views.setViewVisibility(R.id.repeat_one_3cols,  View.INVISIBLE);
				} else {
					views.setViewVisibility(R.id.repeat_off_3cols, View.INVISIBLE);
					views.setViewVisibility(R.id.repeat_list_3cols, View.INVISIBLE);
					views.setViewVisibility(R.id.repeat_one_3cols,  View.VISIBLE);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Times only the cover check and assignment, and the elapsed value is logged below.
			App.StartMeasure();
			
			// The empty-path check comes first. An empty or invalid cover path uses the bundled
			// widget_art drawable instead.
			if (albumArtPath.length() > 0 && BitmapUtils.isValidBitmap(albumArtPath)) {
				views.setImageViewUri(R.id.widget_album_art, Uri.fromFile(new File(albumArtPath)));
			} else {
				views.setImageViewResource(R.id.widget_album_art, R.drawable.widget_art);
			}
			
			Log.i(null, "widget_elapsed_time=" + App.StopMeasure());
			
			views.setTextViewText(R.id.widget_trackName, track.getTitle());
			views.setTextViewText(R.id.widget_artistName, track.getArtist());
			views.setTextViewText(R.id.widget_albumName, track.getAlbum());
			views.setTextViewText(R.id.widget_playing_time, playingTime);
			setOnClickPlayerLaunch(context, views);
	
			// getClass() is the runtime subclass, so only widgets of that size and type receive
			// these views.
			ComponentName thisWidget = new ComponentName(context, getClass());
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			
			appWidgetManager.updateAppWidget(thisWidget, views);
		}
	}
	
	static public void setOnClickCommandSender(Context context, RemoteViews views, String command, int viewId) {
		ComponentName serviceName = new ComponentName(context, PlayerService.class);
		Intent intent = new Intent(command);
		intent.setComponent(serviceName);
		// Request code and flags are 0, so the command's action is what distinguishes one
		// PendingIntent from another.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		
		views.setOnClickPendingIntent(viewId, pendingIntent);
	}
	
	static public void setOnClickPlayerLaunch(Context context, RemoteViews views) {
		Intent intent = new Intent(context, XplayActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		// FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent instead
		// of creating a new one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		views.setOnClickPendingIntent(R.id.widget_player_launcher, pendingIntent);
	}
	
	public static void updateAllWidgets(Context context) {
		// The single-thread executor queues each request, so widget refreshes never overlap and
		// run 1x4, 2x4, 2x2, 4x4 in that order.
		mExecutorService.execute(new Runnable() {
			@Override
			public void run() {
				new WidgetProvider1x4().updateWidget(App.getInstance());
				new WidgetProvider2x4().updateWidget(App.getInstance());
				new WidgetProvider2x2().updateWidget(App.getInstance());
				new WidgetProvider4x4().updateWidget(App.getInstance());
			}
		});
	}
}
