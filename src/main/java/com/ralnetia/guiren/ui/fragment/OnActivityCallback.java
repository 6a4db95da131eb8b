package com.ralnetia.guiren.ui.fragment;

import android.content.Intent;

/**
 * A fragment that gets the activity results its host activity receives.
 */
public interface OnActivityCallback {

	void onManualActivityResult(int requestCode, int resultCode, Intent data);
}
