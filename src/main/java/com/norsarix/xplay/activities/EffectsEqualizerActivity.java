/*
 * Runs a ten-band equalizer screen. It builds one vertical slider per frequency label, maps each
 * slider's progress to a band level between -15 and 15 in steps of 1/100, and sends those levels
 * to PlayerService. Presets are read from and written to Repository. App.Store keeps the selected
 * preset id and a "permanent" preset that holds the current slider values, so unsaved edits can be
 * restored. The preset buttons all end in setPreset, which refreshes the selector label, the
 * sliders, the player levels and whether rename and delete are enabled. A separate thumb on a
 * track scrolls the strip of bands sideways.
 */
package com.norsarix.xplay.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.IChangeListener;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.controls.IProgressControl;
import com.norsarix.xplay.core.controls.XplayButton;
import com.norsarix.xplay.core.controls.XplayNoScrollHorizontalScrollView;
import com.norsarix.xplay.core.controls.XplaySeekBar;
import com.norsarix.xplay.core.dto.EqPresetItem;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.MenuItem;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EffectsEqualizerActivity extends BaseLibraryActivity {

	
	/**
	 * Slider steps per unit of band level, so progress = (level + 15) * 100. A flat band (0) sits
	 * at 1500, and the full range is 0..3000.
	 */
	public static final int EQ_SCALE = 100;
	
    private XplayNoScrollHorizontalScrollView scrollArea;
	private LinearLayout scrollBlock;
	private Button scrollerThumb;
	private RelativeLayout scrollerTrack;
	XplayButton mEnableEqButton;
	
	private Button mNewPresetButton; 
	private Button mRenamePresetButton;
	private Button mDeletePresetButton;
	private Button mSavePreset;
	private Button mResetButton;
	private Button mSelectPresetButton;

	/**
	 * Width passed to each band view's LinearLayout params. Weight 1 spreads any leftover width
	 * evenly across the bands.
	 */
	private static final int BAND_LAYOUT_WIDTH = 50;
	/**
	 * Runs band changes from dragging one at a time, in order, off the UI thread. It is shut down
	 * in onDestroy.
	 */
	private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	/**
	 * The size of this list sets how many band views are built. Other loops hard-code 10 and read
	 * the children of scrollBlock at 0..9, so both counts must stay equal.
	 */
	private List mFrequencies = Arrays.asList("32hz", "64hz",
			"125hz", "250hz", "500hz", "1khz", "2khz", "4khz", "8khz","16khz");
	
	/**
	 * X of the finger inside the thumb at ACTION_DOWN. ACTION_MOVE subtracts it so the thumb keeps
	 * the same grab offset.
	 */
	float startX = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_effectseq);

		// InitControls must run first, because InitBands uses mEnableEqButton and scrollBlock,
		// which it looks up.
		InitControls();
		InitBands();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			// Runs on every focus gain, not only the first. Each time, the sliders reload from the
			// permanent preset, so edits that were never saved are kept.
			setPreset(true);
		}
		
	}

	@Override
	public void InitControls(){
		super.InitControls();
		
		scrollArea = (XplayNoScrollHorizontalScrollView) findViewById(R.id.effectseq_scroll_area);
		scrollBlock = (LinearLayout) findViewById(R.id.effectseq_scroll_block);
		scrollerTrack = (RelativeLayout) findViewById(R.id.effectseq_scroller_track);
		scrollerThumb = (Button) findViewById(R.id.effectseq_scroller_thumb);
		
		mEnableEqButton = (XplayButton) findViewById(R.id.effectseq_btn_enable);
		mSelectPresetButton = (Button) findViewById(R.id.effectseq_spinner_preset);
		mNewPresetButton = (Button) findViewById(R.id.effectseq_btn_newpreset);
		mNewPresetButton.setText(getString(R.string.new_preset)); 
		mRenamePresetButton = (Button) findViewById(R.id.effectseq_btn_renamepreset);
		mRenamePresetButton.setText(getString(R.string.rename_preset)); 
		mDeletePresetButton = (Button) findViewById(R.id.effectseq_btn_deletepreset);
		mDeletePresetButton.setText(getString(R.string.delete_preset)); 
		mSavePreset = (Button) findViewById(R.id.effectseq_btn_savepreset);
		mSavePreset.setText(getString(R.string.save_preset)); 
		mResetButton = (Button) findViewById(R.id.effectseq_btn_reset);
		mResetButton.setText(getString(R.string.reset)); 
		
		// Set from the stored flag here, then overwritten in InitBands with the state
		// PlayerService reports.
		mEnableEqButton.setIsEnabled(App.Store.getIsEqEnabled());
		
		mResetButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Every band is set to 0, so each slider goes to progress 1500. This preset also
				// becomes the permanent preset, but nothing is written to Repository.
				setBandsValuesByPreset(new EqPresetItem(0, "", "0;0;0;0;0;0;0;0;0;0"));
				applyEqSettingsToPlayer();
			}
		});
		
		mSelectPresetButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				onSelectPreset(v);
			}
		});
		
		
		mSavePreset.setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
					// This is the selected stored preset with its band values replaced by the
					// slider positions, so saving overwrites whichever preset is selected,
					// including Custom.
					EqPresetItem newPreset = getPresetByBandsValue();
					
					Repository.UpdatePresets((Arrays.asList(newPreset)));
					
					// Reloads the selected preset from Repository, so the label and sliders show
					// what was stored.
					setPreset();
			}
		});
		
		mDeletePresetButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				EqPresetItem selectedPreset = Repository.getPresetById(App.Store.getCurrentSelectedPreset());
				ShowDeleteItemConfirmationDialog(selectedPreset, getResources().getString(R.string.delete_preset_text));
			}
		});
		
		mNewPresetButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				showEditDialog(getResources().getString(R.string.new_preset_text),"" , new DialogInterface.OnDismissListener() {
					
					public void onDismiss(DialogInterface dialog) {
						EqPresetItem newPreset;
						String presetName = mEditDialog.ItemName;
						// An empty name closes the dialog with no change.
						if(presetName.length() > 0){
							// A name that already exists shows a toast instead of inserting.
							if(Repository.getPresetsByName(presetName).size() == 0){
								newPreset = getPresetByBandsValue();
								// The id is set to 0 before insert. The id the preset really got
								// is then found by looking it up by name.
								newPreset.setId(0);
								newPreset.setName(presetName);
								Repository.InsertPresets(Arrays.asList(newPreset));
								App.Store.setCurrentSelectedPreset(Repository.getPresetsByName(presetName).firstElement().getId());
								setPreset();
							}else{
								BaseToast.makeAppToast(EffectsEqualizerActivity.this, getResources().getString(R.string.preset_exists_text), Toast.LENGTH_SHORT).show();
							}
						}
						
					}
				});
			}
		});
		
		mRenamePresetButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				final EqPresetItem selectedPreset = Repository.getPresetById(App.Store.getCurrentSelectedPreset());
				// Renaming keeps the preset's id and band values and changes only its name. An
				// empty name leaves it unchanged.
				showEditDialog(getResources().getString(R.string.rename_preset_text),selectedPreset.getName() , new DialogInterface.OnDismissListener() {
					
					public void onDismiss(DialogInterface dialog) {
						String presetName = mEditDialog.ItemName;
						if(presetName.length() > 0){
								selectedPreset.setName(presetName);
								Repository.UpdatePresets(Arrays.asList(selectedPreset));
								setPreset();
						}
						
					}
				});
			}
		});
	}
	
	protected void InitBands() {
		mEnableEqButton.setIsEnabled(PlayerService.getInstance().getEqEnabled());
		mEnableEqButton.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Toggles the state the button shows and keeps the player, the stored flag and the
				// button in step.
				boolean eqState = (mEnableEqButton.isIsEnabled() ? false : true);
				PlayerService.getInstance().setEqEnabled(eqState);
				App.Store.setIsEqEnabled(eqState);
				mEnableEqButton.setIsEnabled(eqState);
			}
		});
		for (int i = 0; i < mFrequencies.size(); i++) {
			View view = App.inflate(R.layout.effect_band_layout_item, scrollBlock, false);
			final XplaySeekBar bar = (XplaySeekBar) view
					.findViewById(App.getResourceId(R.id.effect_band_slider));
			bar.setChangeListener(new IChangeListener() {
				
				public void onStopTrackingTouch(IProgressControl seekBar) {
					EqPresetItem currentPresetItem = getPresetByBandsValue();
					// When the finger lifts, the slider values are stored as the permanent preset.
					// This is what the focus-gain reload in onWindowFocusChanged restores.
					App.Store.setPermanentPreset(currentPresetItem);
				}
				
				public void onStartTrackingTouch(IProgressControl seekBar) {
				}
				
				public void onProgressChanged(IProgressControl seekBar, int progress,
						boolean fromUser) {
					// Only user drags go to processBandChange. Progress set in code by
					// setBandsValuesByPreset is pushed by applyEqSettingsToPlayer instead.
					if(fromUser){
						processBandChange(seekBar, progress);
					}
					
				}

			});

			((TextView)view.findViewById(App.getResourceId(R.id.effect_band_name)))
			.setText((CharSequence) mFrequencies.get(i));
			
			scrollBlock.addView(view, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			// This assumes child i of scrollBlock is the view just added, and replaces its params
			// with weighted LinearLayout params.
			scrollBlock.getChildAt(i).setLayoutParams(new LinearLayout.LayoutParams(BAND_LAYOUT_WIDTH,LayoutParams.MATCH_PARENT,1));

			// slider covers -15..15 in steps of 1/EQ_SCALE
			float range = (Math.abs(-15) + Math.abs(15))* EQ_SCALE ;

			bar.initControls();
			bar.setIsVertical(true);
			bar.setIsTrackTouchable(false);
			// The tag holds the band index, which processBandChange reads back to know which
			// player band to set.
			bar.setTag(i);
			// The max is 30 * 100 = 3000, so the middle value 1500 means a flat band.
			bar.setMax((int)range);
		}

		if (scrollerThumb != null) {
			scrollerThumb.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View v, MotionEvent event) {
					processScrollerThumbTouch(v, event);
					// Returning true consumes the touch, so the thumb keeps receiving the move
					// events of the drag.
					return true;
				}
			});
		}
	}

	/**
	 * Builds the preset list with the preset named "Custom" moved to the top, then opens the
	 * selection dialog. A chosen id goes to onPresetSelected.
	 */
	final void onSelectPreset(final View view) {
		List<EqPresetItem> allPresetItems = Repository.getAllPresets();
		EqPresetItem customPreset = null;
		for (EqPresetItem preset : allPresetItems) {
			if(preset.getName().equals("Custom")){
				customPreset = preset;
				break;
			}
		}
		allPresetItems.remove(customPreset);
		allPresetItems.add(0, customPreset);
		showSelectDialog(getString(R.string.select_string_text), presetItemsToMenuItems(allPresetItems), new DialogInterface.OnDismissListener() {
			
			public void onDismiss(DialogInterface dialog) {
				// NOTHING_SELECTED means the dialog closed without a choice.
				if(!(mSelectDialog.CurrentSelectedItemId == SelectDialog.NOTHING_SELECTED)){
					onPresetSelected(mSelectDialog.CurrentSelectedItemId);
				}
			}
		});
	}
	
	
	final void processBandChange(final IProgressControl seekBar, final int progress) {
		final int index = (Integer) ((View)seekBar).getTag();
		// The task reads the slider's progress when it runs, not the progress passed in, so a
		// queued task sends the latest position.
		mExecutorService.execute(new Runnable() {
			public void run() {
				// Progress to band value. For example, 1550 maps to 1550 / 100 - 15 = 0.5.
				float value = seekBar.getProgress() / (float) EQ_SCALE
						- Math.abs(-15);
				PlayerService.getInstance().setEqBandLevel(index, value);
			}
		});
	}
	
    final void processScrollerThumbTouch(final View view,final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startX = event.getX();
			
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// The thumb's new left edge is its current left plus the drag since ACTION_DOWN. It is
			// then clamped inside the track.
			float newX = (event.getX() + view.getLeft() - startX);
			if (newX < 0)
				newX = 0;
			if (newX + view.getWidth() > scrollerTrack.getWidth())
				newX = scrollerTrack.getWidth() - view.getWidth();

			// calculating position in percent
			float positionInPercent = (newX * 100) / (float)(scrollerTrack.getWidth() - view.getWidth());
			float windowWidth = scrollArea.getWidth();
			float destWidth = (positionInPercent*(scrollBlock.getWidth()-windowWidth)/100); 

			scrollArea.scrollTo((int)destWidth, 0);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(scrollerThumb.getWidth(), scrollerThumb.getHeight());
	    	// The thumb is positioned by its left margin inside the RelativeLayout track.
	    	lp.setMargins((int)newX, 0, 0, 0);
	    	scrollerThumb.setLayoutParams(lp);
	    }
	}
	

	/**
	 * Stores the preset as permanent and moves the sliders, but does not touch the player.
	 * Example: level 0.5 gives round(15.5 * 100) = 1550. Callers follow with
	 * applyEqSettingsToPlayer.
	 */
	public void setBandsValuesByPreset(EqPresetItem preset) {
		App.Store.setPermanentPreset(preset);
		for (int i = 0; i < 10; i++) {
			((XplaySeekBar)scrollBlock.
				getChildAt(i).
				findViewById(App.getResourceId(R.id.effect_band_slider))).
				setProgress(Math.round((preset.getBandValue(i) + Math.abs(-15)) * EQ_SCALE));
		}
	}
	
	public EqPresetItem getPresetByBandsValue(){
		// Returns the object Repository gave for the selected id, with its band values overwritten
		// in place by the slider values.
		EqPresetItem  preset =Repository.getPresetById(App.Store.getCurrentSelectedPreset());
		for (int i = 0; i < 10; i++) {
			float bandValue = ((XplaySeekBar)scrollBlock.
							getChildAt(i)
							.findViewById(App.getResourceId(R.id.effect_band_slider)))
							.getProgress() / (float) EQ_SCALE - Math.abs(-15);
			preset.setBandValue(i, bandValue);
		}
		return preset;
	}
	
	@Override
	public void onPresetSelected(int itemId) {
		App.Store.setCurrentSelectedPreset(itemId);
		setPreset();
	}
	
	private void setPreset(){
		setPreset(false);
	}
	
	/**
	 * When isRestorePermanentPreset is false, the sliders load the selected stored preset. When it is true,
	 * they load the permanent preset, which may hold unsaved edits. Only the button label and
	 * button states come from the stored preset.
	 */
	final void setPreset(boolean isRestorePermanentPreset){
		int id = App.Store.getCurrentSelectedPreset();
		EqPresetItem selectedPreset = Repository.getPresetById(id);
		// The label always shows the stored preset's name, even when the sliders show the
		// permanent preset.
		mSelectPresetButton.setText(selectedPreset.getName().toUpperCase());
		if(!isRestorePermanentPreset){
			setBandsValuesByPreset(selectedPreset);
			applyEqSettingsToPlayer();
		}else{
			setBandsValuesByPreset(App.Store.getPermanentPreset());
			applyEqSettingsToPlayer();
		}
		setStatesOfPresetButtons(selectedPreset.getName());
	}

	final void applyEqSettingsToPlayer(){
	// Sends what the sliders show rather than the preset's own values, so the player gets levels
	// rounded to 1/100.
	for (int i = 0; i < 10; i++) {
		float bandValue = ((XplaySeekBar)scrollBlock.
						getChildAt(i)
						.findViewById(App.getResourceId(R.id.effect_band_slider)))
						.getProgress() / (float) EQ_SCALE - Math.abs(-15);
		PlayerService.getInstance().setEqBandLevel(i, bandValue);
		}	
	}
	
	/**
	 * Sends a preset's band values to the player directly, without reading or changing any slider.
	 */
	public static void setPlayerBandsValuesByPreset(EqPresetItem preset) {
		for (int i = 0; i < 10; i++) {
			PlayerService.getInstance().setEqBandLevel(i, preset.getBandValue(i));
		}
	}
	
	
	
	
	@Override
	protected void startMainPlaybackActivity() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mExecutorService.shutdown();
	}

	@Override
	protected void onDeleteAccept(Item selectedItem) {
		Repository.deletePresetById(selectedItem.getId());
		// After a delete, the selection falls back to the preset named "Custom", found by name.
		App.Store.setCurrentSelectedPreset((Repository.getPresetsByName("Custom").firstElement().getId()));
		setPreset();
		
	}
	private void setStatesOfPresetButtons(String presetName){
		// The preset named "Custom" cannot be renamed or deleted, though Save can still overwrite
		// its bands.
		boolean statesFullAccess = (presetName.equals("Custom") ? false : true);
		mDeletePresetButton.setEnabled(statesFullAccess);
		mRenamePresetButton.setEnabled(statesFullAccess);
	}
	
	
	@Override
	public void enableDisableSearchPanel() {
	}

	@Override
	public void ShowOptionsDialog() {
		
	}
	
	/**
	 * Keeps each preset's id as the menu item id, so the id the dialog returns can be passed to
	 * onPresetSelected as it is.
	 */
	private List presetItemsToMenuItems(List<EqPresetItem> presetItems){
		List menuItems = new Vector();
		for (EqPresetItem eqPresetItem : presetItems) {
			menuItems.add(new MenuItem(eqPresetItem.getId(), eqPresetItem.getName()));
		}
		return menuItems;
	}
}
