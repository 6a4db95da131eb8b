package com.ralnetia.guiren.ui.share;

import com.ralnetia.guiren.ui.fragment.BaseFragment;

/**
 * A step of ShareActivity; the step can take the back press.
 */
public class BaseShareFragment extends BaseFragment {

	/**
	 * Gets the back press first; true when it was handled.
	 */
	public interface OnBackListener {
		boolean onBack();
	}

	public ShareActivity getShareActivity() {
		return (ShareActivity) getActivity();
	}
}
