/*
 * Renders track rows with the title, "artist / album", a formatted duration and a rating, reusing
 * recycled rows through the base adapter. updateCurrentTrackPosition asks PlayerService for the
 * current track and records its position among mValues. getView then enables a row only when its
 * id matches that track and IsDisplayCurrentPlayedItem is set.
 */
package com.norsarix.xplay.activities.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.dto.UniversalViewHolder;
import com.norsarix.xplay.core.utils.PlayerUtils;

import java.util.List;
import java.util.Vector;

public class AdapterTracks extends AdapterBaseLibrary {
    private int StubTrackIcon=App.getResourceId(R.id.stub_track_icon);
	TrackItem mCurrentTrack;

	public AdapterTracks(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
		// mValues shares the list passed in; mBackUpValues is a separate copy of its contents.
		mValues = (Vector) objects;
		mBackUpValues=new Vector<Item>();
		mBackUpValues.addAll(objects);
		mResourceId = textViewResourceId;
		updateCurrentTrackPosition();
	}
	@Override
	public void updateCurrentTrackPosition(){
		
		// Without a PlayerService instance, mCurrentTrack and CurrentPosition keep their earlier
		// values. If several items match, the last index wins.
		if (PlayerService.getInstance()!=null){
		mCurrentTrack=PlayerService.getInstance().getCurrentTrack();
		for (int i = 0; i < mValues.size(); i++) {
			TrackItem item=(TrackItem)  mValues.get(i);			
			if (mCurrentTrack!=null && mCurrentTrack.getId()==item.getId())
				CurrentPosition=i;
		}
		}
	}
	
	@Override
	protected void setVisibleStub(View rowView,int position) {
		   // This stub id does not go through App.getResourceId as StubTrackIcon does.
		   rowView.findViewById(R.id.stub_track_icon).setVisibility(View.VISIBLE);
		
	}
	
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
	  // contentView is passed through, so the base adapter may hand back a recycled row.
	  View rowView = super.getView(position, contentView, parent);
      UniversalViewHolder holder = (UniversalViewHolder)rowView.getTag();
      
      TrackItem currentItem=  (TrackItem)mValues.get(position);
      holder.ItemText.setText(currentItem.getTitle());
      
      holder.AdditionalInfoText.setText(currentItem.getArtist() + " / "  + currentItem.getAlbum());
      // The duration is passed to PlayerUtils.makeTimeString for display.
      holder.TextViewDuration.setText(PlayerUtils.makeTimeString(currentItem.getDuration()));
      showRating(holder, currentItem);
      // With no current track, the enabled state is not set, so a recycled row keeps the state it
      // had before.
      if (mCurrentTrack != null)
          setEnabledItemOrDisabled((mCurrentTrack.getId() == currentItem.getId() && CurrentPosition >= 0 && IsDisplayCurrentPlayedItem), holder,rowView);

      
      return rowView;
	}
}
