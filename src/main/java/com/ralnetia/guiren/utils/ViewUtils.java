package com.ralnetia.guiren.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

public class ViewUtils {

	/**
	 * TextWatcher with empty bodies; override only what is needed (MyTextUtils' own, under this name).
	 */
	public static abstract class SimpleWatcher extends MyTextUtils.SoftTextWatcher {
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(View parent, int id) {
		return (T) parent.findViewById(id);
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewById(Activity activity, int id) {
		return (T) activity.findViewById(id);
	}

	/**
	 * Detaches the view from its parent, if it has one, so it can be added elsewhere.
	 */
	public static void removeFromParent(View view) {
		if (view == null) {
			return;
		}
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
	}

	/**
	 * Measures the view at its wanted size, so getMeasuredWidth/Height work before layout.
	 */
	public static void measure(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
	}

	public static void removeOnGlobalLayoutListener(View view,
			ViewTreeObserver.OnGlobalLayoutListener listener) {
		removeOnGlobalLayoutListener(view.getViewTreeObserver(), listener);
	}

	public static void removeOnGlobalLayoutListener(ViewTreeObserver observer,
			ViewTreeObserver.OnGlobalLayoutListener listener) {
		observer.removeOnGlobalLayoutListener(listener);
	}
}
