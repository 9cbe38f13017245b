/*
 * Adds the library icon-hiding setting to the base adapter, plus a helper that marks a row enabled
 * or disabled, which subclasses use to highlight the current item.
 */
package com.norsarix.xplay.activities.adapters;

import android.content.Context;
import android.view.View;

import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.controls.XplayRelativeLayout;
import com.norsarix.xplay.core.dto.UniversalViewHolder;

import java.util.List;

public class AdapterBaseLibrary extends AdapterBase {

	public AdapterBaseLibrary(Context context, int resourceId, List objects) {
		super(context, resourceId, objects);		
	}

    @Override
	protected void hideOrShowItemIcon(UniversalViewHolder holder) {
    	if (App.Store.getIsHideArtistTrackFileIcons() == true)
    		((View)holder.ItemIcon.getParent()).setVisibility(View.GONE);    	
	}

    /**
     * The row root must be an XplayRelativeLayout, because it is cast without a check; the icon is
     * updated only when the holder has one.
     */
    protected void setEnabledItemOrDisabled(boolean enabled, UniversalViewHolder holder, View convertView) {
		if (holder.ItemIcon != null) {
			holder.ItemIcon.setIsEnabled(enabled);	
		}								 

		XplayRelativeLayout observablePart = (XplayRelativeLayout)convertView;
		observablePart.setIsEnabled(enabled);	
	}	
}
