/*
 * Reads and writes a few values in the private preferences file "PHOTO_EDITOR_PRO_2019": a
 * purchase flag (read only here), the keyboard height and the notch height. Each method opens the
 * file itself, and writes use apply, which returns before the value reaches disk.
 */
package com.tordevex.status.videomaker.SlideShow.EditPhoto.editphoto.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {

	public static boolean isPurchased(Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE);

		return sharedPreferences.getBoolean("is_purchased", false);
	}
	
	public static int getKeyboardHeight(Context context) {
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE);
		
		// -1 means that no keyboard height has been stored yet.
		return sharedPreferences.getInt("height_of_keyboard", -1);
	}
	
	public static void setKeyboardHeight(Context context, int height) {
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sharedPreferences.edit();
		
		editor.putInt("height_of_keyboard", height);
		
		editor.apply();
	}

	/**
	 * Stores the height of the screen's notch (cut-out), 0 when there is none.
	 */
	public static void setNotchHeight(Context context, int height) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE);

		sharedPreferences.edit().putInt("height_of_notch", height).apply();
	}

	public static boolean hasNotch(Context context) {

		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"PHOTO_EDITOR_PRO_2019", Context.MODE_PRIVATE);

		// A missing value reads as 0. For example, 0 gives false and 24 gives true.
		return sharedPreferences.getInt("height_of_notch", 0) > 0;
	}
}
