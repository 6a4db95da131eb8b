/*
 * Lets the user type a pay password on an on-screen number pad and shows it in a display view.
 * addChildView inflates the shared layout, fills the four view fields and wires the pad so each
 * key edits the display before the subclass is told. Subclasses must call super.addChildView
 * before touching those fields, since they are null until it runs, and react to keys through
 * onNumClick and onNumDelete.
 */
package com.ralnetia.guiren.ui.pay.password;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.view.NumInputView;
import com.ralnetia.guiren.support.view.PasswordDisplayView;
import com.ralnetia.guiren.ui.fragment.BaseFragment;
import com.ralnetia.guiren.utils.ViewUtils;

public abstract class AbstractPasswordFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Package-private so subclasses in this package read and change them directly; all four are
	 * set in addChildView.
	 */
	NumInputView numInputView;
	PasswordDisplayView passwordView;
	TextView tvPasswordInfo;
	Button btnConfirm;

	@Override
	public void addChildView(LayoutInflater inflater, ViewGroup container) {
		mTitleBar.setLogo(R.drawable.titlebar_back);
		// Inflated without attaching; the layout is added to the container only at the end of this
		// method.
		View parent = inflater.inflate(R.layout.fragment_pay_set_password,
				container, false);
		numInputView = ViewUtils.findViewById(parent, R.id.view_num_input);
		passwordView = ViewUtils.findViewById(parent,
				R.id.view_password_display);
		tvPasswordInfo = ViewUtils.findViewById(parent, R.id.tv_password_info);
		btnConfirm = ViewUtils.findViewById(parent, R.id.btn_confirm);
		btnConfirm.setOnClickListener(this);

		numInputView.setOnItemClickListener(new NumInputView.OnItemClickListener() {

			@Override
			public void onNumClick(String num) {
				passwordView.append(num);
				// The display is updated first, so the subclass hook already sees the new length.
				AbstractPasswordFragment.this.onNumClick();
			}

			@Override
			public void onDeleteClick() {
				passwordView.delete();
				onNumDelete();
			}

			@Override
			public void onCollapseClick() {
				numInputView.animateGone();
			}
		});
		numInputView.bindDisplayView(passwordView);
		container.addView(parent);
	}


	/**
	 * Called after each digit is appended; subclasses check the display length here to decide what
	 * to do.
	 */
	protected abstract void onNumClick() ;
	
	/**
	 * Called after a digit is removed; empty by default so only subclasses that care override it.
	 */
	protected void onNumDelete(){
		
	}

}
