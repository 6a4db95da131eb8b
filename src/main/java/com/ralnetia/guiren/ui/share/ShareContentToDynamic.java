/*
 * Shows a popup dialog where the user types text and confirms it to be spread as a dynamic,
 * optionally with a two-sided switch that marks it anonymous. The constructor inflates the layout
 * and wraps it in a PopupDialog, so every setter can use the view fields right after construction.
 * Taps on the dialog all go through onClick: cancel notifies the cancel callback and closes the
 * dialog, the two label texts move the switcher, and confirm hands the typed text to Callback.
 * When the switch is enabled, the confirm button's background and isAnony follow the switcher, and
 * the two-argument spread replaces the one-argument one.
 */
package com.ralnetia.guiren.ui.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.view.DynamicSwitcher;
import com.ralnetia.guiren.support.view.PopupDialog;
import com.ralnetia.guiren.utils.ViewUtils;

@SuppressWarnings("deprecation")
public class ShareContentToDynamic implements View.OnClickListener {
    private PopupDialog popupDialog;
    private View layout;
    private Button btnConfirm;
    private Activity mActivity;
    private TextView tvSpreadToWhere;
    private EditText editText;
    private Callback mCallback;
    private OnCancelCallback mOnCancelCallback;
    private DynamicSwitcher dynamicSwitcher;
    /**
     * True when the switcher is on its right side; it stays false until the switch listener first
     * fires, so a confirm before any switch change passes false.
     */
    private boolean isAnony;
    private boolean isShowSwitch = false;//是否显示匿名开关按钮

    /**
     * Touches dynamicSwitcher, so it must be called after construction; the flag it stores also
     * decides which spread overload the confirm button calls.
     */
    public void setEnableShowSwitch(boolean isShowSwitch) {
        this.isShowSwitch = isShowSwitch;
        if (this.isShowSwitch){
            dynamicSwitcher.setVisibility(View.VISIBLE);
            dynamicSwitcher.setOnSwitchChangedListener(
                    new DynamicSwitcher.OnSwitchChangedListener() {
                        @Override
                        public void onSwitchChanged(boolean isLeft) {
                            // The left side is the one the realname label selects, so isAnony is
                            // the inverse of the position: left gives false, right gives true.
                            isAnony = isLeft ? false : true;
                            // Blue background for the left position and black for the right,
                            // keeping the confirm button in step with the switcher's black right
                            // color set below.
                            Drawable drawable = isLeft?
                                    mActivity.getResources().getDrawable(
                                            R.drawable.selector_btn_shape_blue):
                                    mActivity.getResources().getDrawable(
                                            R.drawable.selector_btn_shape_black);
                            btnConfirm.setBackgroundDrawable(drawable);
                        }
                    });
            dynamicSwitcher.setSwitch(true)
                    .setRightColor(Color.BLACK)
                    .setColorTransionEnable(true);
        }else
            dynamicSwitcher.setVisibility(View.GONE);
    }

    public void setSwitch(boolean enable){
        dynamicSwitcher.setSwitch(enable);
    }

    public ShareContentToDynamic(Activity activity) {
        mActivity = activity;
        if (layout == null)
            layout = getView(mActivity);
        if (popupDialog == null) {
            popupDialog = new PopupDialog(mActivity);
            popupDialog.setView(layout);
        }
    }

    /**
     * Clears text left over from a previous use, because the same dialog and EditText are reused
     * on every show.
     */
    public void showWindow() {
        editText.setText("");
        popupDialog.show();
    }

    /**
     * Only cancels a dialog that is showing, so calling it again after the dialog has closed does
     * nothing.
     */
    public void hideWindow() {
        if (popupDialog != null && popupDialog.isShowing())
            popupDialog.cancel();
    }

    /**
     * Inflates without a parent and stores the confirm button, edit text, title and switcher in
     * fields; this object is the click listener for cancel, confirm and both label texts.
     */
    private ViewGroup getView(Context context) {
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_dy_spread, null);
        btnConfirm = (Button) ViewUtils.findViewById(layout, R.id.btn_spread);
        btnConfirm.setOnClickListener(this);
        ViewUtils.findViewById(layout, R.id.btn_cancel).setOnClickListener(this);
        editText = (EditText) layout.findViewById(R.id.et_dy_spread);
        tvSpreadToWhere = (TextView) ViewUtils.findViewById(layout, R.id.tv_spread_to_where);
        layout.findViewById(R.id.tv_send_dy_realname).setOnClickListener(this);
        layout.findViewById(R.id.tv_send_dy_nickname).setOnClickListener(this);
        dynamicSwitcher = (DynamicSwitcher) ViewUtils.findViewById(layout, R.id.dy_switcher);
        return layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                // The cancel callback runs before the dialog is closed.
                if (mOnCancelCallback != null)
                    mOnCancelCallback.onCancel();
                hideWindow();
                break;
            case R.id.tv_send_dy_realname:
                dynamicSwitcher.switchToLeft();
                break;
            case R.id.tv_send_dy_nickname:
                dynamicSwitcher.switchToRight();
                break;
            // Confirm does not close the dialog; the callback receives the raw text, which may be
            // empty, and hideWindow must be called separately.
            case R.id.btn_spread:
                if (mCallback != null) {
                    // With the switch hidden, the one-argument spread is used and isAnony is
                    // ignored.
                    if (isShowSwitch)
                        mCallback.spread(editText.getText().toString(), isAnony);
                    else
                        mCallback.spread(editText.getText().toString());
                }
                break;
            default:
                break;

        }
    }

    public void setTitle(int strId) {
        this.tvSpreadToWhere.setText(strId);
    }

    public void setTitle(String title) {
        this.tvSpreadToWhere.setText(title);
    }


    public void setEditHint(int strId) {
        this.editText.setHint(strId);
    }

    public void setConfirmBtnText(int resId){
        btnConfirm.setText(resId);
    }

    /**
     * Exposes the live EditText, so callers can read or change the input directly.
     */
    public EditText getEditText() {
        return this.editText;
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    public void setOnCancelCallback(OnCancelCallback callback) {
        this.mOnCancelCallback = callback;
    }

    public interface OnCancelCallback {
        public void onCancel();
    }

    public interface Callback {
        public void spread(String content);

        public void spread(String content, boolean isAnony);
    }
}
