/*
 * Last step of the meeting form. It reuses the guest-invite screen, adding a back arrow and a
 * commit button to the title bar. The host pulls guest intros and user ids from it through
 * requestUpdateValue. Back returns to the step-two fragment if one exists, and otherwise finishes
 * the host.
 */
package com.ralnetia.guiren.ui.meeting.create;

import android.support.v4.app.Fragment;
import android.view.View;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.FragmentHelper;

public class CreateMeetingStepThreeFragment extends InviteGuestFragment implements AbstractCreateMeetingActivity.IBridge {

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The title comes from the host, so the same fragment reads as create or edit.
        mTitleBar.setTitleText(getHostActivity().getTitlebarTitle());
        mTitleBar.setLogo(R.drawable.titlebar_back);
        mTitleBar.leftLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        View nextStep = mTitleBar.addRightTextView(R.string.commit);
        // The id ab_more is what routes this button's click to the branch in onClick.
        nextStep.setId(R.id.ab_more);
        nextStep.setOnClickListener(this);
    }

    @Override
    public void requestUpdateValue() {
        ValueHolder valueHolder = getValue();
        // Overwrites the guest fields on each call. The host calls this before saving state and
        // before validating.
        valueHolder.guestIntros = createIntros();
        valueHolder.guestUids = createUids();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = FragmentHelper.getFragment(getFragmentManager(), CreateMeetingStepTwoFragment.class);
        if (fragment != null) {
            // Detach and attach reuse the existing step-two instance and its entered state rather
            // than creating a new one.
            getFragmentManager().beginTransaction()
                    .detach(this)
                    .attach(fragment)
                    .commit();
        } else {
            getHostActivity().finish();
        }
    }

    @Override
    public AbstractCreateMeetingActivity getHostActivity() {
        return (AbstractCreateMeetingActivity) getActivity();
    }

    @Override
    public ValueHolder getValue() {
        return getHostActivity().getValue();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_more:
                // Only the create host submits from here. For edit, isAdd is false and the click
                // goes only to super.onClick.
                if (getHostActivity().isAdd()) {
                    getHostActivity().confirm();
                }
                break;
        }
        // Runs for every click, including commit, so the parent's handling still applies after the
        // branch above.
        super.onClick(v);
    }
}
