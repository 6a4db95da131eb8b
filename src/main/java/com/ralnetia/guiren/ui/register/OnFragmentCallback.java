/*
 * Lets a fragment tell its hosting activity it is now visible.
 */
package com.ralnetia.guiren.ui.register;

import android.support.v4.app.Fragment;

public interface OnFragmentCallback {
    public void onFragmentVisible(Fragment fragment);
}
