/*
 * Shows the settings About screen: onCreate sets the about layout and hides the forward button,
 * the back button and the title view. InitControls then sets the header texts and fills the about
 * text view with the License.txt asset.
 */
package com.norsarix.xplay.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsarix.xplay.R;

import java.io.InputStream;

public class SettingsAboutActivity extends BaseSettingsActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about);
		findViewById(R.id.ButtonSettingForward).setVisibility(View.INVISIBLE);
		findViewById(R.id.ButtonSettingBack).setVisibility(View.INVISIBLE);
		findViewById(R.id.Title).setVisibility(View.INVISIBLE);

		InitControls();
	}
	
	private void initSettingsData()
	{
	}
	
	@Override
	public void InitControls()
	{
		super.InitControls();
		
		mAdditionalInfo.setText("About");
		mTitle.setText("Settings");
		
		try
		{
			InputStream inputReader = getAssets().open("License.txt");
			
			// The asset is read in one call into a buffer sized by available() and decoded with
			// the platform default charset. If opening or reading fails, the exception is caught
			// and the text view keeps what the layout gave it.
			int size = inputReader.available();
			byte[] buffer = new byte[size];
			inputReader.read(buffer);
			inputReader.close();
			String str = new String(buffer);

			TextView licenseText = (TextView)findViewById(R.id.AboutText);
			licenseText.setText(str);
		}
		catch(Exception e)
		{
			
		}
	}
}
