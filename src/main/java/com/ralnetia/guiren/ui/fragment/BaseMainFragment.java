package com.ralnetia.guiren.ui.fragment;

import com.ralnetia.guiren.ui.activity.MainActivity;

/**
 * Base of the fragments that are tabs of MainActivity.
 */
public class BaseMainFragment extends BaseFragment {

	public MainActivity getMainActivity() {
		return (MainActivity) getActivity();
	}
}
