/*
 * Shows a list of report reasons that the user toggles on and off, plus a free-text box, and
 * submits the chosen reasons for the item whose id and type came in the launching Intent. Taps on
 * reason views toggle them in selectList. The title bar's commit button joins the selected labels
 * and the typed text into one comma-separated string and sends it through DamiInfo.report. A
 * success response closes the screen, and an empty selection only shows a toast.
 */
package com.ralnetia.guiren.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.net.volley.IResponseListener;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;

import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.et_other_reason)
    EditText etReason;
    /**
     * Holds the selected reason views in tap order, which is also the order their labels take in
     * the submitted text.
     */
    private List<TextView> selectList = new ArrayList<>();
    private String fid;
    /**
     * Zero when the Intent carried no type; confirm sends a report only for the TYPE_REPORT_
     * values below.
     */
    private int type;
    public final static int TYPE_REPORT_TRIBE = 1;
    public final static int TYPE_REPORT_MEETING = 2;
    public final static int TYPE_REPORT_DYNAMIC = 3;
    public final static int TYPE_REPORT_DYNAMIC_COMMENT = 5;
    public final static int TYPE_REPORT_USER_COMMENT = 6;
    public final static int TYPE_REPORT_USER = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Intent extras are read first. ButterKnife.bind must follow setAbContentView so the
        // reason views exist, and it must follow initTitleBar so the commit view with id
        // ab_complete can be found.
        resolveIntent();
        initTitleBar();
        setAbContentView(R.layout.activity_report);
        ButterKnife.bind(this);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setLogo(R.drawable.titlebar_back);
        mTitleBar.setTitleText(R.string.report);
        View rightView = mTitleBar.addRightTextView(R.string.commit);
        rightView.setId(R.id.ab_complete);
        rightView.setOnClickListener(this);
    }

    private void resolveIntent() {
        fid = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type", 0);
    }

    /**
     * The extra keys here must match the ones read in resolveIntent.
     */
    public static Intent getIntent(Context context, String mid, int type) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra("id", mid);
        intent.putExtra("type", type);
        return intent;
    }

    @OnClick({R.id.tv_rp_ad, R.id.tv_rp_abuse, R.id.tv_rp_fake, R.id.tv_rp_politics, R.id.tv_rp_rubbish, R.id.tv_rp_yellow, R.id.tv_rp_personal_abuse, R.id.ab_complete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_rp_yellow:
            case R.id.tv_rp_rubbish:
            case R.id.tv_rp_personal_abuse:
            case R.id.tv_rp_abuse:
            case R.id.tv_rp_ad:
            case R.id.tv_rp_fake:
            case R.id.tv_rp_politics:
                switchState((TextView) view);
                break;
            case R.id.ab_complete:
                confirm();
                break;
        }
    }

    private void confirm() {
        String reason = getContent();
        // With nothing ticked and nothing typed the string is empty, so no request is made.
        if (TextUtils.isEmpty(reason)) {
            showToast(R.string.rp_chose_reason);
            return;
        }
        IResponseListener listener = new SimpleResponseListener(mContext, R.string.request_internet_now) {
            @Override
            public void onSuccess(Object data) {
                BaseNetBean result = (BaseNetBean) data;
                // A missing state or any nonzero code goes to otherCondition and leaves the screen
                // open.
                if (result.state != null && result.state.code == 0) {
                    showToast(R.string.report_success);
                    ReportActivity.this.finish();
                } else otherCondition(result.state, ReportActivity.this);
            }
        };
        // Any other type, including the default 0, sends nothing and gives no feedback.
        switch (type) {
            case TYPE_REPORT_TRIBE:
            case TYPE_REPORT_MEETING:
            case TYPE_REPORT_USER:
            case TYPE_REPORT_DYNAMIC:
            case TYPE_REPORT_DYNAMIC_COMMENT:
            case TYPE_REPORT_USER_COMMENT:
                DamiInfo.report(fid, reason, type, listener);
                break;
        }
    }

    private String getContent() {
        StringBuilder sb = new StringBuilder();
        // The free-text reason goes last, without being kept in the selection
        List<TextView> views = new ArrayList<>(selectList);
        if (etReason.getText().length() > 0) views.add(etReason);
        for (TextView tv : views) {
            // Example: ticking the ad reason, then the fake reason, and typing a note gives "ad
            // label,fake label,note", because the comma goes before every item except the first.
            if (sb.length() > 0) sb.append(",");
            sb.append(tv.getText().toString());
        }
        return sb.toString();
    }

    private void switchState(TextView tv) {
        boolean alreadyChecked = selectList.contains(tv);
        if (alreadyChecked) selectList.remove(tv);
        else selectList.add(tv);
        // A selected view shows the selected icon at its right; deselecting clears all four
        // compound drawables, not only the right one.
        if (!alreadyChecked) tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_report_selected, 0);
        else tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }
}
