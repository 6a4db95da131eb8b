/*
 * Base for register step fragments, giving access to the hosting RegisterStepActivity and its
 * shared user bean; the host must be that activity or the casts fail.
 */
package com.ralnetia.guiren.ui.register;

import android.support.v4.app.Fragment;
import android.view.View;

import com.ralnetia.guiren.bean.BaseUser;

public abstract class BaseRegisterFragment extends Fragment implements
		OnBackPressedListener {

	protected View rootView;

	protected RegisterStepActivity getRegisterStepActivity() {
		return ((RegisterStepActivity) getActivity());
	}

	protected BaseUser getUserBean() {
		return getRegisterStepActivity().getUserBean();
	}

}
