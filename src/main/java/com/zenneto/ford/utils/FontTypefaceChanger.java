/*
 * Applies typefaces and text colors to every TextView under a view, walking ViewGroups
 * recursively. Typefaces are created from asset paths and kept in the shared static FontsMap,
 * which OverrideFonts and GetFont both fill on first use, so each asset path is loaded once and
 * reused by later calls from either method.
 */
package com.zenneto.ford.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

public class FontTypefaceChanger {

	/**
	 * Keyed by the asset path passed as typeFaceName; stays null until the first OverrideFonts or
	 * GetFont call creates it.
	 */
	public static HashMap<String, Typeface> FontsMap = null;

	/**
	 * Used to override given font to specified view and its children (if ViewGroup specified, else only given view)
	 */
	public static void OverrideFonts(final Context context, final View v, String typeFaceName) {
		if (FontsMap == null) {
			FontsMap = new HashMap<String, Typeface>();
		}
		// A null name returns before anything is loaded, so every view is left unchanged.
		if (typeFaceName != null) {
			if (FontsMap.containsKey(typeFaceName) == false) {
				FontsMap.put(typeFaceName, Typeface.createFromAsset(context.getAssets(), typeFaceName));
			}
		} else {
			return;
		}
		if (FontsMap.get(typeFaceName) == null) {
			return;
		}
		Typeface selectedTypeface = FontsMap.get(typeFaceName);
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				// Each child recurses with the same name, so the map lookup hits the cache and
				// nested groups at any depth are reached; views that are neither ViewGroup nor
				// TextView keep their typeface.
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					OverrideFonts(context, child, typeFaceName);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(selectedTypeface);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Used to override given color to TextView specified view (if ViewGroup specified, all childs textviews will be managed)
	 */
	public static void OverrideColors(final Context context, final View v, int color) {
		try {
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					OverrideColors(context, child, color);
				}
			} else if (v instanceof TextView) {
				((TextView) v).setTextColor(color);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Used to load a font specified
	 */
	public static Typeface GetFont(Context context, String typeFaceName){
		if (FontsMap == null) {
			FontsMap = new HashMap<String, Typeface>();
		}
		Typeface loadedTypeFace = null;
		// A null name skips loading and returns null.
		if (typeFaceName != null) {
			if (FontsMap.containsKey(typeFaceName) == false) {
				FontsMap.put(typeFaceName, Typeface.createFromAsset(context.getAssets(), typeFaceName));
			}
			if (FontsMap.get(typeFaceName) != null) {
				loadedTypeFace = FontsMap.get(typeFaceName);
			}
		}
		return loadedTypeFace;
	}
}
