/*
 * Shows and hides the soft keyboard through InputMethodManager, and remembers the keyboard height
 * so a panel can be sized to match it. Keyboard and screen heights live in static fields backed by
 * the app's key-value store under "keyboard_height" and "screen_height". Zero in any cached field
 * means not loaded yet, so values are computed or read lazily on first use.
 */
package com.ralnetia.guiren.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralnetia.guiren.DamiApp;

public class KeyboardUtils {
	/**
	 * Kept in step with the stored value; zero makes getKeyboardHeight reread the store.
	 */
	private static int LAST_SAVE_KEYBOARD_HEIGHT = 0;
	private static int MAX_PANEL_HEIGHT = 0;
	private static int MIN_PANEL_HEIGHT = 0;

	public static void showKeyboard(View v) {
		// The view takes focus first so the keyboard has a target to type into.
		v.requestFocus();
		InputMethodManager manager = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(v, 0);
	}

	public static void hideKeyboard(View v) {
		hideKeyboard(v, true);
	}

	public static void hideKeyboard(View v, boolean clearFocus) {
		InputMethodManager manager = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (clearFocus) {
			v.clearFocus();
		}
		manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static boolean saveKeyboardHeight(int height) {
		// Only a changed, non-negative height is written; the result tells whether a write
		// happened.
		if (LAST_SAVE_KEYBOARD_HEIGHT != height && height >= 0) {
			LAST_SAVE_KEYBOARD_HEIGHT = height;
			saveHeight(height);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取键盘高度
	 */
	public static int getKeyboardHeight() {
		if (LAST_SAVE_KEYBOARD_HEIGHT == 0) {
			// With nothing stored yet, the minimum panel height is used instead.
			LAST_SAVE_KEYBOARD_HEIGHT = getHeight(getMinPanelHeight());
		}
		return LAST_SAVE_KEYBOARD_HEIGHT;
	}

	/**
	 * 获取有效的键盘高度
	 */
	public static int getValidPanelHeight() {

		int maxPanelHeight = getMaxPanelHeight();
		Logger.d(KeyboardUtils.class, String.format("get max height: %d", Integer.valueOf(maxPanelHeight)));
		int minPanelHeight = getMinPanelHeight();
		int validPanelheight = getKeyboardHeight();
		Logger.d(KeyboardUtils.class,
				String.format("get validPanelheight: %d", Integer.valueOf(validPanelheight)));
		// Clamped into the min..max range, so a stored height above the maximum is cut down to it
		// and one below the minimum is raised to it.
		validPanelheight = Math.max(minPanelHeight, validPanelheight);
		validPanelheight = Math.min(maxPanelHeight, validPanelheight);
		Logger.d(KeyboardUtils.class,
				String.format("get final validPanelheight: %d", Integer.valueOf(validPanelheight)));
		return validPanelheight;
	}

	public static int getMaxPanelHeight() {
		if (MAX_PANEL_HEIGHT == 0) {
			MAX_PANEL_HEIGHT = MyUtils.dip2px(DamiApp.getInstance(), 380.0F);
		}
		return MAX_PANEL_HEIGHT;
	}

	public static int getMinPanelHeight() {
		if (MIN_PANEL_HEIGHT == 0) {
			MIN_PANEL_HEIGHT = MyUtils.dip2px(DamiApp.getInstance(), 220.0F);
		}
		return MIN_PANEL_HEIGHT;
	}

	public static void saveHeight(int h) {
		DamiApp.getPou().setInt("keyboard_height", h);
	}

	public static int getHeight(int defaultHeight) {
		return DamiApp.getPou().getInt("keyboard_height", defaultHeight);
	}

	public static int getScreenHeight(Context context) {
		int height = DamiApp.getPou().getInt("screen_height", 0);
		// Only an Activity can be measured; any other context gets 0 and nothing is saved.
		if (height == 0 && context instanceof Activity) {
			height = MyUtils.getScreenHeight((Activity) context);
			saveScreenHeight(height);
		}
		return height;
	}

	public static void saveScreenHeight(int h) {
		DamiApp.getPou().setInt("screen_height", h);
	}
}
