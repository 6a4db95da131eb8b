/*
 * Explains how to photograph one kind of proof and lets the user pick it from the gallery or
 * camera, returning the chosen path to the caller. The kind arrives as the "type" extra set by
 * getIntent. It selects the demo image and notice text, and is sent back with the path through
 * getResultIntent's extras. CameraHelper does the picking; its results arrive through
 * onActivityResult, which must forward them, and reach the callback, which sets RESULT_OK and
 * finishes.
 */
package com.ralnetia.guiren.ui.personal.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.CameraHelper;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.personal.auth.widget.AuthUploadDetailPic;
import com.ralnetia.guiren.ui.pic.select.PhotoElement;

import java.util.List;

/**
 * 中间页, 说明如何上传照片
 */
public class AuthUploadDetailActivity extends BaseActivity {
    @Bind(R.id.iv_pic_demo)
    AuthUploadDetailPic ivPicDemo;
    @Bind(R.id.tv_info)
    TextView tvInfo;
    public static final int TYPE_WORK_CARD = 1;
    public static final int TYPE_JOB = 2;
    public static final int TYPE_EMAIL = 3;
    public static final int TYPE_BUSINESS_CARD = 4;
    private int type;
    private CameraHelper cameraHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // type must be read before bindView, which switches on it.
        resolveIntent();
        initTitleBar();
        setAbContentView(R.layout.activity_auth_upload_detail);
        // The content view is set first so ButterKnife can find the views.
        ButterKnife.bind(this);
        bindView();
        init();
    }

    private void init() {
        cameraHelper = new CameraHelper(this);
        cameraHelper.setCallback(callback);
        cameraHelper.setOption(new CameraHelper.Option(
                1, false, 640, 640)
                // 保留图片路径
                .setReturnElement(true));
    }

    @OnClick({
            R.id.btn_gallery, R.id.btn_camera, R.id.btn_cancel
    })
    protected void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_gallery:
                cameraHelper.btnPhotoAction();
                break;
            case R.id.btn_camera:
                cameraHelper.btnCameraAction();
                break;
            case R.id.btn_cancel:
                // Finishing without setResult gives the caller RESULT_CANCELED.
                finish();
                break;
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setLogo(R.drawable.titlebar_back);
        mTitleBar.setTitleText(R.string.auth_upload_pic);
    }

    // 去掉尾部空格
    public static CharSequence trimTrailingWhitespace(CharSequence source) {
        // null becomes an empty string. The loop walks i back from the end while characters are
        // whitespace. For "ab \n" it stops at i = 1 and returns "ab"; an all-whitespace input ends
        // at i = -1 and yields "".
        if (source == null)
            return "";
        int i = source.length();
        // loop back to the first non-whitespace character
        while (--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }
        return source.subSequence(0, i + 1);
    }

    private void bindView() {
        int noticeResId = -1;
        int drawable = -1;
        // Work card and job share one notice but differ in picture. Any other type, including the
        // default 0, leaves both at -1, and the layout's own content stays untouched.
        switch (type) {
            case TYPE_WORK_CARD:
                noticeResId = R.string.auth_upload_notice_job;
                drawable = R.drawable.icon_auth_work_card;
                break;
            case TYPE_JOB:
                noticeResId = R.string.auth_upload_notice_job;
                drawable = R.drawable.icon_auth_job;
                break;
            case TYPE_EMAIL:
                noticeResId = R.string.auth_upload_notice_email;
                drawable = R.drawable.icon_auth_email;
                break;
            case TYPE_BUSINESS_CARD:
                noticeResId = R.string.auth_upload_notice_business_card;
                drawable = R.drawable.icon_auth_business_card;
                break;

        }
        if (drawable > 0) {
            ivPicDemo.setImageResource(drawable);
        }
        if (noticeResId > 0) {
            // The notice string is parsed as HTML and its trailing whitespace trimmed before
            // display.
            tvInfo.setText(trimTrailingWhitespace(Html
                    .fromHtml(getString(noticeResId))));
        }
    }

    private boolean resolveIntent() {
        // A missing extra gives 0, which matches no TYPE_ constant.
        type = getIntent().getIntExtra("type", 0);
        return true;
    }

    /**
     * Each path reports success by setting RESULT_OK with the current type and the path, then
     * finishing.
     */
    private CameraHelper.GetImageCallback callback = new CameraHelper.SimpleCallback() {
        @Override
        public void receiveCropPic(String path) {
            setResult(Activity.RESULT_OK, AuthNormalFragment.getResultIntent(type, path));
            finish();
        }

        @Override
        public void receivePhotoElementList(List<PhotoElement> photoList,
                boolean isOrigin) {
            // 直接放回压缩后的图片路径
            if (photoList.size() > 0) {
                setResult(Activity.RESULT_OK,
                        AuthNormalFragment.getResultIntent(type, photoList.get(0).compressPath));
                finish();
            }
        }

        @Override
        public void receiveOriginPic(String path) {
            setResult(Activity.RESULT_OK, AuthNormalFragment.getResultIntent(type, path));
            finish();
        }
    };

    /**
     * The extra key must match the one resolveIntent reads.
     */
    public static Intent getIntent(Context context, int type) {
        Intent intent = new Intent(context, AuthUploadDetailActivity.class);
        intent.putExtra("type", type);
        return intent;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // CameraHelper gets the result first so the picking results reach callback.
        cameraHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

}
