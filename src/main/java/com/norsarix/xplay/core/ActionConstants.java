/*
 * Defines string keys for player actions, grouped as progress, screen unlock, button processing,
 * display fields, activity launches and shuffle/repeat changes; each value is its constant's name
 * in lower case, with two exceptions noted below.
 */
package com.norsarix.xplay.core;

/**
 * Only static final String fields, so each key is a compile-time constant that can be used as a
 * switch case label.
 */
public class ActionConstants
{
	/**
	 * The PROGRESS_ keys cover the track position, volume and rating.
	 */
	public final static String PROGRESS_TRACK               = "progress_track"; 
	public final static String PROGRESS_VOLUME              = "progress_volume";
	public final static String PROGRESS_RATING              = "progress_rating";
	
	public final static String UNLOCK_SCREEN                = "unlock_screen";
	
	/**
	 * Keys for the play/pause, stop, previous, next and menu buttons.
	 */
	public final static String PROCESS_BUTTON_PLAYPAUSE     = "process_button_playpause";
	public final static String PROCESS_BUTTON_STOP          = "process_button_stop";
	public final static String PROCESS_BUTTON_PREV          = "process_button_prev";
	public final static String PROCESS_BUTTON_NEXT          = "process_button_next";
	public final static String PROCESS_BUTTON_MENU          = "process_button_menu";
	
	/**
	 * Keys for what is shown: stream data, track tags, clock values, track number and start and
	 * end times.
	 */
	public final static String DISPLAY_SAMPLERATE           = "display_samplerate";
	public final static String DISPLAY_BITRATE              = "display_bitrate";
	public final static String DISPLAY_TITLE                = "display_title";
	public final static String DISPLAY_ALBUM                = "display_album";
	/**
	 * The value is "current_cover", not "display_cover", so code that matches on the string must
	 * use this spelling.
	 */
	public final static String DISPLAY_COVER                = "current_cover";
	public final static String DISPLAY_ARTIST               = "display_artist";
	public final static String DISPLAY_DAY_OF_WEEK          = "display_day_of_week";
	public final static String DISPLAY_DATE                 = "display_date";
	public final static String DISPLAY_TIME                 = "display_time";
	public final static String DISPLAY_TRACK_NUMBER         = "display_track_number";
	public final static String DISPLAY_TIME_START           = "display_time_start";
	public final static String DISPLAY_TIME_END             = "display_time_end";
	
	public final static String START_ACTIVITY_SETTINGS      = "start_activity_settings";
	public final static String START_ACTIVITY_CURRENT_LIST  = "start_activity_current_list";
	public final static String START_ACTIVITY_EFFECTS       = "start_activity_effects";
	
	public final static String CHANGE_SHUFFLE               = "change_shuffle"; 
	public final static String CHANGE_REPEAT                = "change_repeat";
	/**
	 * The value is "change_enablelasttrack" and leaves out the word "repeat" that the constant's
	 * name has.
	 */
	public final static String CHANGE_REPEAT_ENABLELASTTRACK= "change_enablelasttrack";
}
