/*
 * Loads typefaces from assets by name and caches them in a shared table, so each font file is read
 * only once.
 */
package com.norsarix.xplay.core.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class Typefaces {
	private static final String TAG = "Typefaces";

	private static final Hashtable cache = new Hashtable();

	public static Typeface get(Context c, String name) {
		// Locking the cache makes check, load and insert one step, so concurrent callers cannot
		// load the same name twice.
		synchronized (cache) {
			if (!cache.containsKey(name)) {
				try {
					Typeface typeface = Typeface.createFromAsset(
							c.getAssets(), name);
					
					cache.put(name, typeface);
				} catch (Exception e) {
					Log.e(TAG, "Could not get typeface '" + name + "' because "
							+ e.getMessage());
					
					// A failed load is logged, returns null and is not cached, so a later call
					// tries again.
					return null;
				}
			}
	
			return (Typeface)cache.get(name);
		}
	}
}
