/*
 * Shared static helpers for a media player: list lookup and joining, SQL placeholder building,
 * time formatting, stream copying, list chunking and screen-size conversions. Most methods are
 * independent and stateless. makeTimeString is the exception: it reuses one static formatter,
 * builder and argument array on every call, so its output comes from that shared state. The
 * display helpers read metrics from the App singleton, so the application must exist before they
 * are called.
 */
package com.norsarix.xplay.core.utils;

import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.TrackItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class PlayerUtils {
	/**
	 * sFormatter writes into this builder, which is why makeTimeString clears it before each
	 * format.
	 */
	static StringBuilder sFormatBuilder = new StringBuilder();
	static Formatter sFormatter = new Formatter(sFormatBuilder, Locale.getDefault());
	/**
	 * Five slots match the positional arguments %1$ to %5$ used in makeTimeString's patterns.
	 */
	static final Object[] sTimeArgs = new Object[5];
	
	/** 
     * Find TrackItem by ID
     */
	public static TrackItem findTrackItemInListById(int id, Vector trackList) {
		// Linear scan that returns the first element whose id matches. Every element must be a
		// TrackItem or the cast throws.
		for(int i = 0; i < trackList.size(); i++)
		{
			if (id == ((TrackItem)trackList.get(i)).getId())
				return (TrackItem)trackList.get(i);
		}
		
		// Null means no element had the id, including when the list is empty.
		return null;
    }
	
	/**
	 * Make place holders for in-statements
	 */
	public static String makePlaceHolders(int len) {
		String result = "";
		
		// The last placeholder gets a trailing space instead of a comma. For example, len 3 gives
		// "?, ?, ? " and len 0 or less gives "".
		for (int i = 0; i < len; i++)
		{
			if (i != len - 1)
				result += "?, ";
			else 
				result += "? ";
		}
		
		return result;
	}
	
	public static String convertStringListToCommaSeparatedString(List<String> ls) {
		String result = "";
		
		for (Iterator<String> it = ls.iterator(); it.hasNext();)
		{
			String str = it.next();
			// Each value is quoted and the comma is added only while more remain, so ["a","b"]
			// gives "'a','b'" and an empty list gives "".
			result += "'" + str + (it.hasNext() ? "'," : "'");
		}
		
		return result;
	}
	
	public static String convertIntListToCommaSeparatedString(List<?> ls) {
		String result = "";
		
		for(Iterator<?> it = ls.iterator(); it.hasNext();)
		{
			Object objValue = it.next();
			// Values are joined through string concatenation, so [1,2,3] gives "1, 2, 3" and a
			// null element appears as "null".
			result += objValue + (it.hasNext() ? ", " : "");
		}
		
		return result;
	}
	
	public static boolean tryParseInt(String value) {  
		  try {  
		     // The parsed value is discarded; only success matters, and a null or non-numeric
		     // string returns false.
		     Integer.parseInt(value);  
		     return true;  
		  } catch(NumberFormatException nfe) {  
		     return false;  
		  }  
	}
	
	/**
	 * The public method, declared or inherited, is looked up on the first element's class only, so
	 * every element must be of that class or invoke fails.
	 */
	public static String convertListOfObjectsToCommaSeparatedString(List<?> ls, String method) {
		String result = "";
		
		// An empty list skips the reflection and returns "". The first element must not be null,
		// since its class is read outside the try.
		if (ls.size() > 0) {
			Object sampleObject = ls.get(0);
			Class<?> clz = sampleObject.getClass();
			
			try {
				Method m = clz.getMethod(method);
				
				for (Iterator<?> it = ls.iterator(); it.hasNext();)
				{
					Object obj = it.next();
					Object str = m.invoke(obj);
					result += "'" + str + (it.hasNext() ? "'," : "'");
				}
				
				return result;
			} catch (Exception e) {}
		}
		
		return result;
	}
	
	public static String makeTimeString(long secs) {
		if (secs < 0)
			secs = 0;
		
		// Under an hour the format uses total minutes and seconds, so 125 gives "2:05". Otherwise
		// it uses hours, minutes within the hour and seconds, so 3725 gives "1:02:05". A negative
		// input is clamped and gives "0:00".
		String durationformat = secs < 3600 ? "%2$d:%5$02d" : "%1$d:%3$02d:%5$02d";
		
		sFormatBuilder.setLength(0);
		sTimeArgs[0] = secs / 3600;
		sTimeArgs[1] = secs / 60;
		sTimeArgs[2] = (secs / 60) % 60;
		sTimeArgs[3] = secs;
		sTimeArgs[4] = secs % 60;
		return sFormatter.format(durationformat, sTimeArgs).toString();
	}
	
	public static Vector convertListOfObjectsToStringArray(List<?> ls, String method) {
		Vector result = new Vector();
		
		if (ls.size() > 0) {
			Object sampleObject = ls.get(0);
			Class<?> clz = sampleObject.getClass();
			
			try {
				Method m = clz.getMethod(method);
				
				for (Iterator<?> it = ls.iterator(); it.hasNext();)
				{
					Object obj = it.next();
					// Every method result is cast to String. On failure the stack trace is printed
					// and the items collected so far are returned.
					String str = (String)m.invoke(obj);
					result.add(str);
				}
				
				return result;
			} catch (Exception e) { e.printStackTrace(); }
		}
		
		return result;
	}
	
	public static int copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[5 * 1024];
		int count, sum = 0;
	
		// Copies in 5 KB chunks until read reports end of stream and returns the total byte count.
		// Neither stream is closed here.
		while (-1 != (count = is.read(buffer))) {
			os.write(buffer, 0, count);
			
			sum += count;
		}
		
		return sum;
	}
	
	/**
	 * Split elements of single list to multiple lists container. One list can contain 990 items maximum.
	 */
	public static List splitListToMultiple(List ls) {
		final int MAX_ITEMS_PER_LIST = 990;
		List result = new Vector();
		
		for (int i = 0; i < ls.size(); i += MAX_ITEMS_PER_LIST)
		{
			// Each chunk is a subList view backed by ls. For 2000 items this gives [0,990),
			// [990,1980) and [1980,2000); an empty list gives an empty result.
			result.add(ls.subList(i, i +  Math.min(MAX_ITEMS_PER_LIST, ls.size() - i)));
		}
		
		return result;
	}
	
	public static int getAverageSize() {
		final DisplayMetrics dm = App.getInstance().getResources().getDisplayMetrics();
		
		// Mean of the pixel width and height, so 1080x1920 gives 1500.
		return (dm.widthPixels + dm.heightPixels) / 2;
	}
	
	public static int getMeasuredWidth(int size) {
		// Converts dp to pixels and truncates, so 72 at density 2.0 gives 144. getMeasuredHeight
		// computes exactly the same value.
		return(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, App.getInstance().getResources().getDisplayMetrics());
	}
	
	public static int getMeasuredHeight(int size) {
		return(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, App.getInstance().getResources().getDisplayMetrics());
	}
	
}
