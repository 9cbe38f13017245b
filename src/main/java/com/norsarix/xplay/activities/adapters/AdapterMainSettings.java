/*
 * Renders settings rows from SettingsItemMain entries, each with a name, a wrapping
 * additional-info text and its own icon stub, with the duration view hidden. Every row is built
 * without reusing a recycled view, since null is passed to the base adapter.
 */
package com.norsarix.xplay.activities.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.SettingsItemMain;
import com.norsarix.xplay.core.dto.UniversalViewHolder;

import java.util.List;
import java.util.Vector;

public class AdapterMainSettings  extends AdapterBase
{
	private final Vector values;
 
  public AdapterMainSettings(Context context,int textViewResourceId, List objects)
  {
    super(context,textViewResourceId, objects);
    
    values=(Vector) objects;
   }
 
  @Override
  public View getView(int position, View contentView, ViewGroup parent) 
  {
   View rowView = super.getView(position,null, parent);
   
   UniversalViewHolder holder = (UniversalViewHolder)rowView.getTag();
   
   SettingsItemMain settingsItem=  (SettingsItemMain)values.get(position);
   holder.ItemText.setText(settingsItem.getName());
   // Lets the additional info wrap over at most 10 lines, with an ellipsis at the end once it is
   // cut.
   holder.AdditionalInfoText.setEllipsize(TextUtils.TruncateAt.END);
   holder.AdditionalInfoText.setHorizontallyScrolling(false);          
   holder.AdditionalInfoText.setMaxLines(10);
   holder.AdditionalInfoText.setText(settingsItem.getAdditionalInfo());
   
   RelativeLayout rl=(RelativeLayout) rowView;
   // The cast assumes the row is laid out inside an AbsListView. WRAP_CONTENT lets the row grow to
   // fit the multi-line text.
   AbsListView.LayoutParams params= (AbsListView.LayoutParams)rl.getLayoutParams();
   params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
   rl.setLayoutParams(params);
   
   View durationView=rowView.findViewById(App.getResourceId(R.id.TextViewDuration));
   durationView.setVisibility(View.GONE);
   return rowView;
  }
  
  protected void setVisibleStub(View rowView,int position) {
	  SettingsItemMain settingsItem=  (SettingsItemMain)values.get(position);
	   // The stub id comes from the item itself through App.getResourceId, so each setting chooses
	   // its own icon.
	   rowView.findViewById(App.getResourceId(settingsItem.getIconResource())).setVisibility(View.VISIBLE);
  }
}
