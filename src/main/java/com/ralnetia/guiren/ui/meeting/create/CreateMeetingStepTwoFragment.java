/*
 * Edits the meeting description held in the host activity's shared ValueHolder, which the other
 * wizard steps also read. The text is copied into the holder in requestUpdateValue, which runs
 * before going back to step one. The title button has two jobs. When creating, it checks step two
 * and moves on to step three. When editing, it commits through the host. The template button opens
 * a sample page.
 */
package com.ralnetia.guiren.ui.meeting.create;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.FragmentHelper;
import com.ralnetia.guiren.ui.fragment.BaseFragment;

/**
 * Second wizard step: the meeting's description, with a sample to follow. Creating goes on to the
 * guests (step three); editing commits from here.
 */
public class CreateMeetingStepTwoFragment extends BaseFragment implements
		AbstractCreateMeetingActivity.IBridge, View.OnClickListener {

	private EditText etContent;

	@Override
	public void addChildView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_creat_meeting_step_two, container, false);
		container.addView(view);
		etContent = (EditText) view.findViewById(R.id.et_meeting_info);
		// The field starts from the holder, so coming back to this step shows what was saved
		// before.
		etContent.setText(getValue().content);
		view.findViewById(R.id.btn_template).setOnClickListener(this);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTitleText(getHostActivity().getTitlebarTitle());
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// isAdd tells creating from editing. Both labels share the id ab_more, so onClick handles
		// them in one case.
		View next = mTitleBar.addRightTextView(getHostActivity().isAdd() ? R.string.next_step
				: R.string.commit);
		next.setId(R.id.ab_more);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_more:
			if (getHostActivity().isAdd()) {
				// Step three replaces this fragment only if the host's checkSecondStep returns
				// true.
				if (getHostActivity().checkSecondStep(true)) {
					FragmentHelper.replaceFragment(android.R.id.content, getFragmentManager(),
							CreateMeetingStepThreeFragment.class);
				}
			} else {
				getHostActivity().confirm();
			}
			break;
		case R.id.btn_template:
			startActivity(new Intent(mContext, MeetingTemplateActivity.class));
			break;
		}
	}

	@Override
	public void requestUpdateValue() {
		// etContent is null until addChildView has run, so there is nothing to copy before then.
		if (etContent != null) {
			getValue().content = etContent.getText().toString();
		}
	}

	/**
	 * Goes back to step one, keeping what was typed here.
	 */
	@Override
	public void onBackPressed() {
		requestUpdateValue();
		Fragment fragment = FragmentHelper.getFragment(getFragmentManager(),
				CreateMeetingStepOneFragment.class);
		if (fragment != null) {
			// Step one is detached-and-attached rather than recreated, so it keeps its views and
			// input. If step one cannot be found, the whole wizard activity closes.
			getFragmentManager().beginTransaction().detach(this).attach(fragment).commit();
		} else {
			getHostActivity().finish();
		}
	}

	@Override
	public ValueHolder getValue() {
		return getHostActivity().getValue();
	}

	@Override
	public AbstractCreateMeetingActivity getHostActivity() {
		return (AbstractCreateMeetingActivity) getActivity();
	}
}
