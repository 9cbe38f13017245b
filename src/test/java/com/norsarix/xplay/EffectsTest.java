/*
 * Tests the effects screens: the tab host, the equalizer bands and presets, and the boost knobs.
 * Each test launches the app with tracks so a player service exists. It then touches or drags the
 * real views and checks the values that reach the service, the settings store and the preset
 * repository. Band sliders hold a level in hundredths, offset by 15, so progress = (level + 15) *
 * 100; a level of 0 gives 1500.
 */
package com.norsarix.xplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.norsarix.xplay.activities.EffectsActivity;
import com.norsarix.xplay.activities.EffectsBoostActivity;
import com.norsarix.xplay.activities.EffectsEqualizerActivity;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.IRepository;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.controls.XplaySeekBar;
import com.norsarix.xplay.core.dto.EqPresetItem;

import org.junit.Test;

public class EffectsTest extends AppTest {
    @Test
    public void effectsButtonOpensEqualizerAndBoostTabs() throws Exception {
        Activity playback = TestUi.launchWithTracks();
        TestUi.click(playback, R.id.playback_button_effects);
        // Settle returns the activity the button started.
        Activity effects = Host.settle();

        assertTrue(String.valueOf(effects), effects instanceof EffectsActivity);
        TabHost host = effects.findViewById(R.id.tabhost);
        // The equalizer tab is the one shown first.
        assertEquals(0, host.getCurrentTab());
        assertEquals(EffectsEqualizerActivity.class.getName(), tab(host, "Equalizer"));
        assertEquals(EffectsBoostActivity.class.getName(), tab(host, "Boost"));
    }

    /** The tab's label on its indicator and the screen its intent opens. */
    private static String tab(TabHost host, String label) {
        // Tabs are found by their tag, which is also the label the indicator must show.
        TabHost.TabSpec spec = shadowOf(host).getSpecByTag(label);
        View indicator = shadowOf(spec).getIndicatorAsView();
        assertEquals(label, ((TextView) indicator.findViewById(R.id.tab_label)).getText().toString());
        return shadowOf(spec).getContentAsIntent().getComponent().getClassName();
    }

    @Test
    public void equalizerBandMovesReachPlayerAndPermanentPreset() throws Exception {
        Activity playback = TestUi.launchWithTracks();
        PlayerService player = Host.service(PlayerService.class);
        EffectsEqualizerActivity eq = TestUi.open(EffectsEqualizerActivity.class);
        TestUi.click(eq, R.id.effectseq_btn_enable);
        XplaySeekBar low = band(eq, 2);
        XplaySeekBar high = band(eq, 7);
        // Dragged far above the top: the band stops at +15 dB.
        TestUi.drag(low.findViewWithTag("seekbar_thumb"), 10, 500, 10, 0);
        // Dragged downwards, this band moves below zero by an amount the test reads back from the
        // slider.
        TestUi.drag(high.findViewWithTag("seekbar_thumb"), 10, 100, 10, 160);
        Host.settle();

        assertTrue(App.Store.getIsEqEnabled());
        // Band 2 is the one dragged to the top, at +15.
        assertEquals(15f, player.getEqBandLevel(2), 0);
        // Slider steps are hundredths of a band unit.
        float level = high.getProgress() / (float) EffectsEqualizerActivity.EQ_SCALE - 15;
        assertTrue(String.valueOf(level), level < 0);
        assertEquals(level, player.getEqBandLevel(7), 0);
        // Ten bands, separated by semicolons; the two moved bands sit at index 2 and index 7.
        assertEquals("0.0;0.0;15.0;0.0;0.0;0.0;0.0;" + level + ";0.0;0.0", App.Store.getPermanentPreset().getBandsString());
        // The player takes the switch with its next buffer.
        TestUi.click(playback, R.id.playback_button_playpause);
        Host.settle();
        assertTrue(player.getEqEnabled());
    }

    @Test
    public void fractionalBandValuesLoadReachPlayerAndSave() throws Exception {
        TestUi.launchWithTracks();
        PlayerService player = Host.service(PlayerService.class);
        // Quarter-step and half-step values check that fractions are kept on load and on save.
        String bands = "-1.25;0.0;0.0;0.0;0.0;0.0;0.0;0.0;0.0;2.5";
        App.Store.setPermanentPreset(new EqPresetItem(0, "", bands));
        EffectsEqualizerActivity eq = TestUi.open(EffectsEqualizerActivity.class);
        // (-1.25 + 15) * 100 = 1375.
        assertEquals(1375, band(eq, 0).getProgress());
        assertEquals(-1.25f, player.getEqBandLevel(0), 0);
        assertEquals(2.5f, player.getEqBandLevel(9), 0);
        TestUi.click(eq, R.id.effectseq_btn_savepreset);
        // Saving stores the bands unchanged under the preset that is now selected.
        assertEquals(bands, App.getRepository().getPresetById(App.Store.getCurrentSelectedPreset()).getBandsString());
    }

    @Test
    public void presetsSelectedAddedRenamedSavedResetAndDeleted() throws Exception {
        TestUi.launchWithTracks();
        PlayerService player = Host.service(PlayerService.class);
        IRepository db = App.getRepository();
        EffectsEqualizerActivity eq = TestUi.open(EffectsEqualizerActivity.class);
        TextView select = (TextView) eq.findViewById(R.id.effectseq_spinner_preset);
        select.performClick();
        // Picking from the list loads the preset's bands into the sliders, the player and the
        // permanent preset together.
        TestUi.pick("Club");
        String club = "0.0;0.0;2.0;5.0;5.0;5.0;2.0;0.0;0.0;0.0";
        assertEquals("CLUB", select.getText().toString());
        // (5 + 15) * 100 = 2000 for band 3 of Club.
        assertEquals(2000, band(eq, 3).getProgress());
        assertEquals(5f, player.getEqBandLevel(3), 0);
        assertEquals(club, App.Store.getPermanentPreset().getBandsString());

        // A name already taken is refused.
        TestUi.click(eq, R.id.effectseq_btn_newpreset);
        // The name matches an existing preset, so nothing is added and the count stays at the
        // built-in 17.
        TestUi.enter("Club");
        assertEquals(17, db.getAllPresets().size());
        TestUi.click(eq, R.id.effectseq_btn_newpreset);
        // The new preset copies the current bands and becomes the selected preset.
        TestUi.enter("Mine");
        EqPresetItem mine = db.getPresetsByName("Mine").firstElement();
        assertEquals(club, mine.getBandsString());
        assertEquals(mine.getId(), App.Store.getCurrentSelectedPreset());

        TestUi.click(eq, R.id.effectseq_btn_renamepreset);
        TestUi.enter("Ours");
        TestUi.drag(band(eq, 0).findViewWithTag("seekbar_thumb"), 10, 500, 10, 0);
        TestUi.click(eq, R.id.effectseq_btn_savepreset);
        assertEquals("OURS", select.getText().toString());
        // Club starts with "0.0", so replacing those three characters gives the expected string
        // with band 0 at 15.0.
        assertEquals("15.0" + club.substring(3), db.getPresetById(mine.getId()).getBandsString());
        TestUi.click(eq, R.id.effectseq_btn_reset);
        // Reset sets every band back to 0, which is progress 1500; the saved preset keeps its
        // values.
        assertEquals(1500, band(eq, 0).getProgress());
        assertEquals("0.0;0.0;0.0;0.0;0.0;0.0;0.0;0.0;0.0;0.0", App.Store.getPermanentPreset().getBandsString());

        TestUi.click(eq, R.id.effectseq_btn_deletepreset);
        TestUi.press(R.id.cancel_button);
        // Cancel keeps the preset, so the count stays 18 with Mine.
        assertEquals(18, db.getAllPresets().size());
        TestUi.click(eq, R.id.effectseq_btn_deletepreset);
        TestUi.press(R.id.ok_button);
        assertEquals(17, db.getAllPresets().size());
        assertEquals("CUSTOM", select.getText().toString());
        // With no user preset selected, delete and rename are turned off.
        assertFalse(eq.findViewById(R.id.effectseq_btn_deletepreset).isEnabled());
        assertFalse(eq.findViewById(R.id.effectseq_btn_renamepreset).isEnabled());
    }

    @Test
    public void balanceResetBeforeAnyTrackIsLoadedIsStored() throws Exception {
        // Launched without tracks, so no track is loaded when the reset runs.
        Host.launch();
        // Set to a value other than centre first, so the check shows the reset was stored.
        App.Store.setBalanceValue(20);
        EffectsBoostActivity boost = TestUi.open(EffectsBoostActivity.class);
        TestUi.click(boost, R.id.balance_reset_button);
        Host.settle();
        assertEquals(1f, App.Store.getBalanceValueLeft(), 0);
        assertEquals(1f, App.Store.getBalanceValueRight(), 0);
    }

    @Test
    public void boostKnobsAndTheirResetsReachPlayer() throws Exception {
        TestUi.launchWithTracks();
        PlayerService player = Host.service(PlayerService.class);
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        // The stream's maximum volume, read from the same audio manager the knob sets.
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        EffectsBoostActivity boost = TestUi.open(EffectsBoostActivity.class);
        // Touches at 135, -81 and 45 degrees; the asserts below show the values each knob gives.
        turn(boost, R.id.volume_knob, 135);
        turn(boost, R.id.balance_knob, -81);
        turn(boost, R.id.bass_knob, 45);
        // A touch in the gap under the knob goes to the nearer end.
        turn(boost, R.id.treble_knob, 170);
        Host.settle();

        // At 135 degrees the volume knob is at its end, giving the maximum stream volume.
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Turning balance to the left (-81 degrees) lowers only the right gain to 0.4.
        assertEquals(0.4f, App.Store.getBalanceValueLeft(), 0);
        assertEquals(1f, App.Store.getBalanceValueRight(), 0);
        assertEquals(10f, player.getBassBoostLevel(), 0);
        assertEquals(15f, player.getTrebleBoostLevel(), 0);

        TestUi.click(boost, R.id.bass_reset_button);
        TestUi.click(boost, R.id.balance_reset_button);
        Host.settle();
        assertEquals(0f, player.getBassBoostLevel(), 0);
        assertEquals(1f, App.Store.getBalanceValueLeft(), 0);
        assertEquals(1f, App.Store.getBalanceValueRight(), 0);
        TestUi.click(boost, R.id.reset_all_button);
        Host.settle();
        assertEquals(0f, player.getTrebleBoostLevel(), 0);
        // Reset all sets the stream volume to half of the maximum, with integer division.
        assertEquals(max / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Touches a knob at this angle, clockwise from twelve o'clock. */
    private static void turn(Activity screen, int knob, double degrees) {
        View view = screen.findViewById(knob);
        // Touches land on a circle a third of the width from the centre, inside the knob.
        float r = view.getWidth() / 3f;
        float x = view.getWidth() / 2f + (float) (r * Math.sin(Math.toRadians(degrees)));
        float y = view.getHeight() / 2f - (float) (r * Math.cos(Math.toRadians(degrees)));
        // Start and end points are the same, so the drag acts as a single touch at that angle.
        TestUi.drag(view, x, y, x, y);
    }

    private static XplaySeekBar band(Activity eq, int index) {
        // Each child of the scroll block is one band, in index order, and holds its slider.
        ViewGroup bands = eq.findViewById(R.id.effectseq_scroll_block);
        return bands.getChildAt(index).findViewById(R.id.effect_band_slider);
    }
}
