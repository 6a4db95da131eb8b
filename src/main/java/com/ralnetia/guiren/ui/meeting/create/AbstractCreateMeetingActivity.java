/*
 * Runs a multi-step meeting form in which every fragment reads and writes one ValueHolder owned by
 * this activity. On a fresh start the subclass fills the holder through initValueHolder, and step
 * one is added to the content container. On recreation only the holder is read back from the saved
 * bundle. Before saving or validating, updateValue asks each attached fragment to copy its input
 * into the holder. confirm runs both step checks and calls the subclass's btnConfirm only when
 * both pass.
 */
package com.ralnetia.guiren.ui.meeting.create;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.AppState;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.support.TagWindowManager;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.fragment.OnActivityCallback;
import com.ralnetia.guiren.ui.pay.PayUtil;
import com.ralnetia.guiren.ui.personal.auth.AuthActivity;

import java.util.List;

public abstract class AbstractCreateMeetingActivity extends BaseActivity {

    /**
     * Shared with the fragments through IBridge.getValue. It stays null when there is no logged-in
     * user, because onCreate finishes before building it.
     */
    protected ValueHolder valueHolder;
    protected User mLogin;

    /**
     * Contract for every fragment placed in this activity. updateValue and getFragment cast
     * fragments to it without a check, so a fragment that does not implement it throws
     * ClassCastException.
     */
    public interface IBridge {
        ValueHolder getValue();

        void requestUpdateValue();

        AbstractCreateMeetingActivity getHostActivity();

        void onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLogin = DamiCommon.getLoginResult(mContext);
        // With no logged-in user the activity closes without building the holder or adding a
        // fragment.
        if (User.isEmpty(mLogin)) {
            finish();
        } else if (savedInstanceState != null) {
            // The fragment manager restores the fragments itself, so only the holder is restored
            // here. Adding step one again would put a second copy on screen.
            valueHolder = (ValueHolder) savedInstanceState.getParcelable("value");
        } else {
            initValueHolder();
            Fragment startFragment = new CreateMeetingStepOneFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, startFragment, startFragment.getClass().getName())
                    .commit();
        }
    }

    public User getLogin() {
        return mLogin;
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pulls the latest field values out of the fragments first, so edits not yet copied into
        // the holder still reach the bundle.
        updateValue();
        outState.putParcelable("value", valueHolder);
    }

    public ValueHolder getValue() {
        return valueHolder;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity directly. The current step
        // decides, for example by returning to the previous step or finishing the host.
        if (getFragment() != null) {
            getFragment().onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (getFragment() != null && getFragment() instanceof OnActivityCallback) {
            ((OnActivityCallback) getFragment()).onManualActivityResult(requestCode, resultCode, data);
        }
    }

    protected void updateValue() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                ((IBridge) fragment).requestUpdateValue();
            }
        }
    }

    private IBridge getFragment() {
        // The current step is whichever fragment occupies android.R.id.content.
        Fragment fragment = getSupportFragmentManager().findFragmentById(android.R.id.content);
        return fragment == null ? null : (IBridge) fragment;
    }

    protected void confirm() {
        updateValue();
        // Passes false because updateValue has just run. The && short-circuit checks step two only
        // after step one passes, so at most one toast appears.
        if (checkFirstStep(false) && checkSecondStep(false)) {
            btnConfirm();
        }
    }

    /**
     * Checks the rules in order. The first failure shows its toast and returns false, and true is
     * returned only when all rules pass. needUpdate refreshes the holder from the fragments first.
     */
    protected boolean checkFirstStep(boolean needUpdate) {
        boolean result = false;
        if (needUpdate) {
            updateValue();
        }
        // A picture is present if any one of the system logo URL, local header path or original
        // header is set.
        if (TextUtils.isEmpty(valueHolder.systemLogoUrl) && TextUtils.isEmpty(valueHolder.headerPath) && TextUtils.isEmpty(valueHolder.originHeader)) {
            showToast(R.string.please_select_meeting_pic);
        } else if (valueHolder.title == null || valueHolder.title.length() > 20 || valueHolder.title.length() < 2) {
            showToast(getString(R.string.meeting_name_too_long, 2, 20));
        } else if (TagWindowManager.parseTagToStringList(valueHolder.tag).size() > 50) {
            showToast(R.string.tags_count_too_many);
        } else if (valueHolder.start >= valueHolder.end) {
            showToast(R.string.choose_time_error);
        } else if (TextUtils.isEmpty(valueHolder.industryId)) {
            showToast(R.string.please_chose_industry);
        } else if (TextUtils.isEmpty(valueHolder.organizer)) {
            showToast(R.string.please_select_organizer);
        } else {
            // City, city code and address are required only for offline meetings (isOnline 0).
            if (valueHolder.isOnline == 0) {
                //是否线上运营,0线下，1线上
                if (TextUtils.isEmpty(valueHolder.city) || TextUtils.isEmpty(valueHolder.cityCode)) {
                    showToast(R.string.please_select_city);
                    return result;
                } else if (TextUtils.isEmpty(valueHolder.address)) {
                    showToast(R.string.please_input_address);
                    return result;
                }
            }
            // The money text is normalised by formatMoney and then parsed. Charged meetings
            // (isCharge 1) need a value from 1 to 500000 inclusive, while free meetings skip this
            // check.
            String money = PayUtil.formatMoney(valueHolder.money);
            if (valueHolder.isCharge == 1 && (PayUtil.parseMoney(money) < 1 || PayUtil.parseMoney(money) > 500000)) {
                showToast(R.string.limit_meeting_charge);
            } else if (valueHolder.peopleNum > 500 || valueHolder.peopleNum < 1) {
                showToast(R.string.meeting_people_num_limit);
            } else {
                result = true;
            }
        }
        return result;
    }

    protected boolean checkSecondStep(boolean needUpdate) {
        boolean result = true;
        if (needUpdate) {
            updateValue();
        }
        // The description must be 2 to 5000 characters, and null fails.
        if (valueHolder.content == null || valueHolder.content.length() > 5000 || valueHolder.content.length() < 2) {
            result = false;
            showToast(getString(R.string.meeting_info_too_long, 2, 5000));
        }
        return result;
    }

    protected void createFailed(AppState state) {
        // Only code 10001 gets handling here, an authentication prompt. Other failure codes are
        // left to the caller.
        if (state != null && state.code == 10001) {
            showNotAuthDialog(getString(R.string.auth_from_create_meeting));
        }
    }

    protected void showNotAuthDialog(String toast) {
        // Clicking the dialog's button opens AuthActivity.
        showDialog(getString(R.string.tip), toast, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(AuthActivity.class);
            }
        });
    }

    /**
     * Called by confirm only after both step checks pass.
     */
    protected abstract void btnConfirm();

    /**
     * Must assign valueHolder. onCreate calls it only on a fresh start.
     */
    protected abstract void initValueHolder();

    /**
     * Read by the last step to set its title bar text.
     */
    protected abstract String getTitlebarTitle();

    /**
     * The last step's commit button calls confirm only when this returns true.
     */
    protected abstract boolean isAdd();
}
