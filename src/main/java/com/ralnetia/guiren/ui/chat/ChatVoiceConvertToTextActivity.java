/*
 * Full-screen activity that shows the text of one chat message and closes on touch. Callers build
 * the launch intent with getIntent, which puts the MessageInfo in a serializable extra under
 * "msg". onCreate builds one padded TextView in code instead of using a layout resource, reads
 * that extra back and shows its content.
 */
package com.ralnetia.guiren.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.MyUtils;

public class ChatVoiceConvertToTextActivity extends BaseActivity {
    private MessageInfo			messageInfo;

    private TextView			tvContent;

    /**
     * The extra key "msg" must match the one read in onCreate.
     */
    public static Intent getIntent(Context context, MessageInfo info) {
        Intent intent = new Intent(context, ChatVoiceConvertToTextActivity.class);
        intent.putExtra("msg", info);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tvContent = new TextView(mContext);
        // getDimensionPixelSize already returns pixels, so the unit is COMPLEX_UNIT_PX to keep the
        // size from being scaled a second time.
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_large));
        tvContent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        tvContent.setGravity(Gravity.CENTER_VERTICAL);

        tvContent.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch event, including the first ACTION_DOWN, finishes the activity;
                // returning false does not consume the event.
                finish();
                return false;
            }
        });

        // 15dp of padding, converted to pixels, on all four sides.
        int padding = MyUtils.dip2px(mContext, 15);
        tvContent.setPadding(padding, padding, padding, padding);
        setContentView(tvContent);
        // Precondition: the activity must be started with an intent from getIntent, because
        // messageInfo.content is read on the next line with no null check.
        messageInfo = (MessageInfo) getIntent().getSerializableExtra("msg");
        tvContent.setText(messageInfo.content);
    }

    /**
     * Both overrides only delegate to BaseActivity and add no behaviour.
     */
    @Override
    protected void registerReceiver(IntentFilter intentFilter) {
        super.registerReceiver(intentFilter);
    }

    @Override
    protected void onReceive(Intent intent) {
        super.onReceive(intent);
    }
}
