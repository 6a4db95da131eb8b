/*
 * Shows a web page with the inherited bottom bar hidden and an extra full-width button added to
 * layout_container. The button and the divider show only while the URL holds the text "meetingid",
 * checked once in onCreate and again on every onStartLoad. A click reads the meetingid query value
 * from mUrl and opens MeetingDetailActivity for it, and does nothing when that value is missing or
 * empty.
 */
package com.ralnetia.guiren.ui.meeting.essence;

import android.content.Context;
import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.WebActivity;
import com.ralnetia.guiren.ui.meeting.detail.MeetingDetailActivity;
import com.ralnetia.guiren.utils.MyUtils;

public class MeetingEssenceWebActivity extends WebActivity {

    private View btnDetail;
    private LinearLayout layout;
    private View divider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBottomLayout.setVisibility(View.GONE);
        layout = (LinearLayout) findViewById(R.id.layout_container);
        divider = findViewById(R.id.divider);
        // The button and divider must be assigned before showOrHideBottom runs, since it sets the
        // visibility of both.
        btnDetail = createBtn();
        layout.addView(btnDetail);
        showOrHideBottom(mUrl);
        btnDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUrl != null) {
                    UrlQuerySanitizer querySanitizer = new UrlQuerySanitizer(mUrl);
                    querySanitizer.setAllowUnregisteredParamaters(true);
                    String meetingidStr = querySanitizer.getValue(MEETING_ID);
                    if (!TextUtils.isEmpty(meetingidStr)) {
                        mContext.startActivity(MeetingDetailActivity.getIntent(mContext, meetingidStr));
                    }
                }
            }
        });
    }


    @Override
    protected void onCreateAction() {
        super.onCreateAction();
    }

    private Button createBtn() {
        Button btn = new Button(mContext);
        btn.setText(getString(R.string.see_meeting_detail));
        btn.setTextColor(getResources().getColor(R.color.text_primary_light));
        // The dimension is already in pixels, so the size is given in COMPLEX_UNIT_PX to keep it
        // from being scaled a second time.
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_medium));
        btn.setBackgroundResource(R.drawable.selector_btn_shape_white);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                MyUtils.dip2px(mContext, 50));
        btn.setLayoutParams(params);
        return btn;
    }


    public static Intent getIntent(Context context, String url, String title) {
        Intent intent = WebActivity.getIntent(context, url, title);
        // Keeps the extras WebActivity.getIntent puts in the intent and only swaps the target
        // class.
        intent.setClass(context, MeetingEssenceWebActivity.class);
        return intent;
    }


    private void showOrHideBottom(String url) {
        if (isArticle(url)) {
            divider.setVisibility(View.VISIBLE);
            btnDetail.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
            btnDetail.setVisibility(View.GONE);
        }
    }

    /**
     * A plain substring test over the whole URL; the click handler separately needs a non-empty
     * meetingid query value.
     */
    private boolean isArticle(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.contains(MEETING_ID);
    }

    private static final String MEETING_ID = "meetingid";

    @Override
    protected void onStartLoad(String mUrl) {
        showOrHideBottom(mUrl);
    }
}
