/*
 * Supports editing a meeting's time. showSpreadDialog turns the share dialog, with its switch
 * hidden, into a prompt for a reason and passes the typed text, or null on cancel, to the
 * callback. isTimeChanged compares the old and new start and end in seconds.
 */
package com.ralnetia.guiren.ui.meeting.create;

import android.app.Activity;
import android.content.Context;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.ui.share.ShareContentToDynamic;
import com.ralnetia.guiren.utils.Logger;

public class EditTimeDialogHelper {

    public interface OnGetReason {
        void onGetReason(String changeTimeResaon);
    }

    public static void showSpreadDialog(final Context context, final OnGetReason callback) {
        // The context must be an Activity; any other context makes this cast throw.
        final ShareContentToDynamic changeTimeDialog = new ShareContentToDynamic((Activity) context);
        changeTimeDialog.setEnableShowSwitch(false);
        changeTimeDialog.setCallback(new ShareContentToDynamic.Callback() {

            // The one-argument spread hands the typed text to the callback and then hides the
            // window.
            @Override
            public void spread(String content) {
                callback.onGetReason(content);
                changeTimeDialog.hideWindow();
            }

            // This variant only hides the window and never calls the callback, so no update
            // follows from this path.
            @Override
            public void spread(String content, boolean bSwitchChecked) {
                changeTimeDialog.hideWindow();
            }
        });
        changeTimeDialog.setOnCancelCallback(new ShareContentToDynamic.OnCancelCallback() {

            @Override
            public void onCancel() {
                // Cancelling still calls back, with a null reason, so the caller proceeds anyway.
                callback.onGetReason(null);
            }
        });
        changeTimeDialog.setConfirmBtnText(R.string.ok);
        changeTimeDialog.setEditHint(R.string.change_meeting_time_edit_hint);
        changeTimeDialog.setTitle(R.string.change_meeting_time_tip);
        changeTimeDialog.showWindow();
    }

    public static boolean isTimeChanged(Tribe oldMeeting, long newStart, long newEnd) {
        Logger.d(EditTimeDialogHelper.class.getName(), "start = " + oldMeeting.start + "  " + newStart);
        Logger.d(EditTimeDialogHelper.class.getName(), "start = " + oldMeeting.end + "  " + newEnd);
        // True if either bound differs. Both arguments must be in seconds to match the stored
        // meeting.
        return oldMeeting.start != newStart || oldMeeting.end != newEnd;
    }
}
