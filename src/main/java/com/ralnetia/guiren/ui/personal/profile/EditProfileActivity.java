/*
 * Lets the logged-in user view and edit their profile: name, company, post, gender, industry, work
 * and home cities, phone and header picture. onCreate loads the stored login user, builds the
 * title bar according to the launch type, binds the views and fills them from that user. Picker
 * rows start other screens, and their results come back through onActivityResult and are written
 * into the fields; header pictures arrive through the CameraHelper callback. Saving goes from
 * onClick to checkForAuth, then saveProfile, then DamiInfo.editProfile. On success it either
 * returns to the caller or, in TYPE_SHORT_OF_INTEGRA, moves on to the recommend page or a
 * login-success broadcast.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Industry;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.UserResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.CameraHelper;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.activity.RegisterActivity;
import com.ralnetia.guiren.ui.location.CitySelectActivity;
import com.ralnetia.guiren.ui.location.LocationDataHolder;
import com.ralnetia.guiren.ui.meeting.TradeActivity;
import com.ralnetia.guiren.ui.recommend.RecommendActivity;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.SPConst;

public class EditProfileActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Field types must match the layout's views. Name, company and post are editable EditTexts,
     * while gender, industry, cities and phone are TextViews filled only by dialogs and picker
     * results.
     */
    @Bind(R.id.iv_header)
    ImageView ivHeader;
    @Bind(R.id.et_name)
    EditText tvName;
    @Bind(R.id.tv_gender)
    TextView tvGendar;
    @Bind(R.id.et_company)
    EditText tvCompany;
    @Bind(R.id.et_post)
    EditText tvPost;
    @Bind(R.id.tv_industry)
    TextView tvIndustry;
    @Bind(R.id.tv_work_city)
    TextView tvWorkCity;
    @Bind(R.id.tv_home_city)
    TextView tvHomeCity;
    @Bind(R.id.tv_phone)
    TextView tvPhone;

    /**
     * Path of the cropped header picture from the camera callback. It stays null until a crop is
     * delivered and is passed as-is to editProfile, so an unchanged header is sent as null.
     */
    private String headerString;

    /**
     * Stored login user. bindDefaultView fills the form from it and checkForAuth compares edits
     * against it; it is reloaded only after a phone change.
     */
    private User mUser = null;

    /**
     * Launch mode read from the "type" extra. It decides the title-bar left button, whether back
     * is allowed, whether the phone row responds and where a successful save leads.
     */
    private int type;

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_SHORT_OF_INTEGRA = 1;

    /**
     * Distinct request codes let onActivityResult tell each picker's result apart.
     */
    public static final int REQUEST_GET_PHONE = 9;
    public static final int REQUEST_GET_INDUSTRY = 13;
    public static final int REQUEST_GET_WORK_CITY = 14;
    public static final int REQUEST_GET_HOME_CITY = 15;

    private CameraHelper cameraHelper;
    /**
     * Receives the header picture. The cropped path is kept for upload while the bitmap is shown
     * at once, so the preview changes before the profile is saved.
     */
    private CameraHelper.GetImageCallback callback = new CameraHelper.SimpleCallback() {
        @Override
        public void receiveCropPic(String pic) {
            headerString = pic;
        }

        @Override
        public void receiveCropBitmap(Bitmap bitmap) {
            ivHeader.setImageBitmap(bitmap);
        }
    };

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);

        // resolveIntent must run first because initTitleBar reads type and bindDefaultView reads
        // mUser. Without a logged-in user the activity finishes and skips all setup.
        if (!resolveIntent())
            return;

        initTitleBar();
        // The layout must be set before ButterKnife.bind, and bind must run before
        // bindDefaultView, since filling the form uses the bound fields.
        setAbContentView(R.layout.activity_verification_profile);
        ButterKnife.bind(this);

        bindDefaultView();

        // The helper is set up here, before any click on the header row can open its picker
        // dialog.
        cameraHelper = new CameraHelper(this);
        cameraHelper.setCallback(callback);
        cameraHelper.setOption(new CameraHelper.Option(
                1, true, 300, 300));
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTitleText(R.string.click_verify);
        // In any other mode, a jump button with id ab_cancel takes the user straight to
        // goToRecommendPage, because back is ignored in that mode.
        if (type == TYPE_NORMAL) {
            // 设置为返回按钮
            mTitleBar.setLogo(R.drawable.titlebar_back);
        } else {
            View leftView = mTitleBar.addLeftTextView(R.string.jump);
            leftView.setId(R.id.ab_cancel);
            leftView.setOnClickListener(this);
        }

        // Giving the button the ab_complete id lets the shared onClick route the save button, in
        // the same way as ab_cancel.
        View rightView = mTitleBar.addRightTextView(R.string.save);
        rightView.setId(R.id.ab_complete);
        rightView.setOnClickListener(this);
    }

    private void bindDefaultView() {
        tvName.setText(mUser.realname);
        tvCompany.setText(mUser.company);
        tvIndustry.setText(mUser.industry);
        // The industry id is kept in the view's tag beside the displayed name, so a later picker
        // result replaces both together.
        tvIndustry.setTag(mUser.industryid);
        tvPost.setText(mUser.post);
        tvPhone.setText(mUser.phone);
        // Gender is stored as a number and shown as the label from User.getGender; saveProfile
        // maps the label back to 1 or 2.
        tvGendar.setText(User.getGender(mUser.gender));
        ImageLoaderUtils.displayImage(mUser.headsmall, ivHeader,
                R.drawable.default_header);

        tvHomeCity.setText(mUser.homecity);
        tvWorkCity.setText(mUser.workcity);
    }

    private boolean resolveIntent() {
        // A missing extra defaults to TYPE_NORMAL, while getIntent(Context) without a type
        // explicitly sends TYPE_SHORT_OF_INTEGRA.
        type = getIntent().getIntExtra("type", TYPE_NORMAL);

        mUser = DamiCommon.getLoginResult(this);
        if (null == mUser) {
            finish();
            return false;
        }
        return true;
    }

    public static Intent getIntent(Context context, int type) {
        Intent intent = new Intent(context, EditProfileActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * Defaults to TYPE_SHORT_OF_INTEGRA, so callers of this overload get the jump/save flow with
     * back ignored.
     */
    public static Intent getIntent(Context context) {

        Intent intent = new Intent(context, EditProfileActivity.class);
        intent.putExtra("type", TYPE_SHORT_OF_INTEGRA);
        return intent;
    }

    /**
     * Returns true as soon as one view's trimmed text is empty, so input made only of spaces
     * counts as empty. With no arguments it returns false.
     */
    private boolean isTextViewEmpty(TextView... tvs) {
        String str;
        for (TextView tv : tvs) {
            str = tv.getText().toString().trim();
            if (TextUtils.isEmpty(str)) {
                return true;
            }
        }
        return false;
    }

    private void saveProfile() {

        final String name = tvName.getText().toString();
        final String company = tvCompany.getText().toString();
        final String industry = tvIndustry.getText().toString();
        final String job = tvPost.getText().toString();
        // Gender is 1 only when the label equals this literal, and 2 for anything else.
        final int gender = tvGendar.getText().equals("男") ? 1 : 2;
        final String phone = tvPhone.getText().toString();

        // All six listed fields are required and are checked before any request is sent. The two
        // cities and the header may be blank.
        if (isTextViewEmpty(tvCompany, tvName, tvIndustry, tvPost, tvGendar,
                tvPhone)) {
            showToast(R.string.must_input_can_not_be_empty);
            return;
        }

        // Length is taken on the untrimmed name: for example, a 2-character name passes, while a
        // 1-character or 11-character name fails.
        if (name.length() > 10 || name.length() < 2) {
            showToast(R.string.intput_name_length_not_correct);
            return;
        }

        // headerString may be null when no new picture was picked. The cities are read straight
        // from their views at send time.
        DamiInfo.editProfile(headerString, name, gender, company, job,
                industry, phone, tvWorkCity.getText().toString(), tvHomeCity
                        .getText().toString(),
                new SimpleResponseListener(mContext, R.string.request_internet_now) {

                    @Override
                    public void onSuccess(Object arg0) {
                        UserResult data = (UserResult) arg0;
                        // A non-null state with code 0 counts as success, and the returned user,
                        // when present, replaces the stored login result.
                        if (null != data.state && data.state.code == 0) {
                            if (null != data.data) {
                                DamiCommon.saveLoginResult(mContext, data.data);
                            }

                            // TYPE_SHORT_OF_INTEGRA moves on through goToRecommendPage. Otherwise
                            // the code sends the profile-update broadcast, returns RESULT_OK to
                            // the caller and finishes.
                            if (type == TYPE_SHORT_OF_INTEGRA) {
                                goToRecommendPage();
                            } else {
                                sendBroadcast(new Intent(
                                        "com.guiren.intent.action.ACTION_UPDATE_PROFILE"));

                                setResult(RESULT_OK);
                                finish();
                            }
                        } else {
                            // Any other state, including a null state, is handed to
                            // otherCondition.
                            otherCondition(data.state, EditProfileActivity.this);
                        }
                    }
                });
    }

    /**
     * Saves at once when bigv is 0. For any other bigv it saves at once only when name, company
     * and post still equal the loaded user's values, and otherwise only from the warning dialog's
     * callback. Example: with bigv 1 and only the industry changed, it saves at once; with bigv 1
     * and a new company, the dialog comes first.
     */
    private void checkForAuth(final Runnable runnable) {
        if (mUser.bigv == 0) {
            runnable.run();
        } else {
            if (TextUtils.equals(tvName.getText(), mUser.realname)
                    && TextUtils.equals(tvCompany.getText(), mUser.company)
                    && TextUtils.equals(tvPost.getText(), mUser.post)) {
                runnable.run();
            } else {
                // The runnable is invoked only from the dialog's click callback, not here.
                showDialog(getString(R.string.tip),
                        getString(R.string.tip_for_change_profile),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                runnable.run();
                            }
                        });
            }
        }
    }

    /**
     * Either opens the recommend screen or broadcasts login success, and finishes this activity in
     * both cases.
     */
    private void goToRecommendPage() {
        if (showRecommendPage()) {
            Intent intent = new Intent(this, RecommendActivity.class);
            startActivity(intent);
        } else {
            sendBroadcast(new Intent("com.guiren.intent.action.LOGIN_SUCCESS_ACTION"));
        }
        finish();
    }

    private boolean showRecommendPage() {
        // Reads a per-context preference key that defaults to true, so the recommend page is shown
        // unless that flag has been stored as false.
        return DamiApp.getPou().getBoolean(SPConst.getRecKey(mContext),
                Boolean.valueOf(true));
    }

    /**
     * Back is ignored in TYPE_SHORT_OF_INTEGRA, leaving the title-bar jump and save buttons as the
     * in-screen ways out.
     */
    public void onBackPressed() {
        if (type != TYPE_SHORT_OF_INTEGRA) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera helper receives every result, including cancelled ones, before the RESULT_OK
        // filter below.
        cameraHelper.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case REQUEST_GET_PHONE: {
                // The new phone is read back from the stored login result rather than from the
                // returned intent. The whole mUser is reloaded, which also changes the values that
                // checkForAuth compares against.
                mUser = DamiCommon.getLoginResult(this);
                tvPhone.setText(mUser.phone);
                break;
            }
            case REQUEST_GET_INDUSTRY: {
                // A missing industry extra leaves both the text and the tag unchanged.
                Industry ins = (Industry) data
                        .getSerializableExtra("industry");
                if (null != ins) {
                    tvIndustry.setText(ins.name);
                    tvIndustry.setTag(ins.id);
                }
                break;
            }
            case REQUEST_GET_WORK_CITY: {
                // Both city pickers return a LocationDataHolder under the same key; only its city
                // name is shown and later sent on save.
                LocationDataHolder holder = data
                        .getParcelableExtra("key_location");
                tvWorkCity.setText(holder.city);
                break;
            }
            case REQUEST_GET_HOME_CITY: {
                LocationDataHolder holder1 = data
                        .getParcelableExtra("key_location");
                tvHomeCity.setText(holder1.city);
                break;
            }
            default: // do nothing.
                break;
        }
    }

    @Override
    @OnClick({R.id.layout_edit_work_city, R.id.layout_edit_home_city,
            R.id.layout_edit_industry, R.id.layout_edit_gender,
            R.id.layout_user_header, R.id.layout_edit_phone})
    public void onClick(View v) {
        // One handler serves both the bound rows and the title-bar buttons wired in initTitleBar,
        // dispatching on the view id.
        switch (v.getId()) {
            case R.id.ab_cancel: {
                goToRecommendPage();
                break;
            }
            case R.id.ab_complete: {
                // Saving goes through checkForAuth, which may require confirmation before
                // saveProfile runs.
                checkForAuth(new Runnable() {
                    @Override
                    public void run() {
                        saveProfile();
                    }
                });
                break;
            }
            case R.id.layout_user_header: {
                cameraHelper.showDefaultSelectDialog(getString(R.string.set_header));
                break;
            }
            case R.id.layout_edit_gender: {
                showChoseGenderDialog();
                break;
            }
            case R.id.layout_edit_industry: {
                // The picked industry returns as a serializable "industry" extra, which
                // onActivityResult handles under REQUEST_GET_INDUSTRY.
                startActivityForResult(TradeActivity.getIntent(mContext, 1),
                        REQUEST_GET_INDUSTRY);
                break;
            }
            case R.id.layout_edit_work_city: {
                startActivityForResult(CitySelectActivity.class,
                        REQUEST_GET_WORK_CITY);
                break;
            }
            case R.id.layout_edit_home_city: {

                startActivityForResult(CitySelectActivity.class,
                        REQUEST_GET_HOME_CITY);
                break;
            }
            case R.id.layout_edit_phone: {
                // The phone row opens the change screen only in TYPE_NORMAL; in the other mode,
                // clicks on it do nothing.
                if (type == TYPE_NORMAL) {
                    startActivityForResult(
                            RegisterActivity.getIntent(mContext,
                                    3, mUser),
                            REQUEST_GET_PHONE);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows the gender choices and writes the picked label straight into the text view;
     * saveProfile later converts that label to the numeric code.
     */
    private void showChoseGenderDialog() {
        final String[] arrays = getResources().getStringArray(
                R.array.gender_choice);
        showMutiDialog(getString(R.string.gender), arrays,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tvGendar.setText(arrays[which]);
                    }
                });
    }
}
