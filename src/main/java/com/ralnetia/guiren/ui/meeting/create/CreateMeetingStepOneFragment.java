/*
 * Shows and edits the first page of a meeting create or edit form, keeping all form state in a
 * ValueHolder owned by the host AbstractCreateMeetingActivity and reached through getValue.
 * addChildView inflates and binds the layout, then builds the helpers. onActivityCreated copies
 * the holder into the views. Dialogs, pickers and activity results write a choice into the holder
 * and then re-bind only the views it affects. Typed fields are copied back only when
 * requestUpdateValue is called. The title bar's next-step action validates the form and swaps this
 * fragment for step two in the same container.
 */
package com.ralnetia.guiren.ui.meeting.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Industry;
import com.ralnetia.guiren.bean.MeetingSystemLogo;
import com.ralnetia.guiren.bean.TagBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.support.CameraHelper;
import com.ralnetia.guiren.support.TagWindowManager;
import com.ralnetia.guiren.support.view.CoverImageView;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.fragment.BaseFragment;
import com.ralnetia.guiren.ui.fragment.OnActivityCallback;
import com.ralnetia.guiren.ui.location.CitySelectActivity;
import com.ralnetia.guiren.ui.location.LocationDataHolder;
import com.ralnetia.guiren.ui.location.SelectAddressActivity;
import com.ralnetia.guiren.ui.meeting.TradeActivity;
import com.ralnetia.guiren.ui.pay.PayUtil;
import com.ralnetia.guiren.ui.pic.ShowImagesActivity;
import com.ralnetia.guiren.ui.pic.select.PhotoElement;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.view.FlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing OnActivityCallback gives onManualActivityResult, through which camera and gallery
 * results reach cameraHelper.
 */
public class CreateMeetingStepOneFragment extends BaseFragment implements
        AbstractCreateMeetingActivity.IBridge, View.OnClickListener, OnActivityCallback {

    /**
     * Request codes must differ from each other so onActivityResult can tell the results apart;
     * only this one is public.
     */
    public static final int REQUEST_GET_INDUSTRY = 14;

    private static final int REQUEST_GET_CITY = 1117;
    private static final int REQUEST_GET_POSITION = 1118;
    private static final int REQUEST_GET_SYSTEM_PHOTO = 1119;

    /**
     * Created in initComponent; it handles camera, gallery and crop results delivered through
     * onManualActivityResult.
     */
    protected CameraHelper cameraHelper;

    /**
     * These fields are package-private because the generated ViewBinder assigns them directly;
     * they are null until bind and again after unbind.
     */
    @Bind(R.id.iv_meeting_header)
    CoverImageView ivHeader;
    @Bind(R.id.et_meeting_name)
    EditText etMeetingName;
    @Bind(R.id.tv_meeting_industry)
    TextView tvIndustry;
    @Bind(R.id.tv_meeting_time_start)
    TextView tvStartTime;
    @Bind(R.id.tv_meeting_time_end)
    TextView tvEndTime;
    @Bind(R.id.layout_tags)
    FlowLayout layoutTags;
    @Bind(R.id.btn_add_tag)
    Button btnAddTag;
    @Bind(R.id.tv_meeting_online_type)
    TextView tvMeetingOnlineType;
    @Bind(R.id.layout_meeting_online_type)
    LinearLayout layoutMeetingType;
    @Bind(R.id.tv_meeting_city)
    TextView tvMeetingCity;
    @Bind(R.id.layout_meeting_city)
    LinearLayout layoutMeetingCity;
    @Bind(R.id.layout_meeting_address)
    LinearLayout layoutMeetingAddress;
    @Bind(R.id.et_meeting_address)
    EditText etMeetingAddress;
    @Bind(R.id.tv_privacy_setting)
    TextView tvPrivacySetting;
    @Bind(R.id.tv_allow_charge)
    TextView tvAllowCharge;

    @Bind(R.id.et_money)
    EditText etAmount;
    @Bind(R.id.et_people_num)
    EditText etPeopleNum;

    @Bind(R.id.layout_charge)
    LinearLayout layoutCharge;
    @Bind(R.id.tv_meeting_organizer)
    TextView tvOrganizer;
    @Bind(R.id.layout_allow_charge)
    LinearLayout layoutAllowCharge;

    /**
     * Holds the tag list shown in layoutTags and opens the tag editing window; created in
     * initComponent.
     */
    private TagWindowManager tagWindowManager;

    private MeetingTimePicker timePicker;

    /**
     * When the tag window saves, the tag string goes into the holder and the tag views are
     * redrawn. This field initializer refers to tagWindowManager, which is assigned later in
     * initComponent, before the window can ever be shown.
     */
    private TagWindowManager.TagCallback tagCallback = new TagWindowManager.TagCallback() {
        @Override
        public void onSave(String s, List<TagBean> list) {
            getValue().tag = s;
            tagWindowManager.bindTags(layoutTags, false);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The layout is inflated with attachToRoot false and added by hand. ButterKnife.bind must come
     * before initComponent and setUpView, because both use bound views such as ivHeader and
     * etAmount.
     */
    @Override
    public void addChildView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_creat_meeting_step_one,
                container, false);
        container.addView(view);
        ButterKnife.bind(this, view);

        initComponent();
        setUpView();
    }

    /**
     * The views are filled here because getValue reads the holder through getActivity(), so it
     * needs the host activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindView();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTitleText(getHostActivity().getTitlebarTitle());
        mTitleBar.setLogo(R.drawable.titlebar_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });

        View tvRight = mTitleBar.addRightTextView(R.string.next_step);
        tvRight.setId(R.id.ab_more);
        tvRight.setOnClickListener(this);
    }

    /**
     * The crop callbacks update both the view and the holder. A new crop path clears any earlier
     * header choice, so in bindHeader the local file takes priority over a system logo.
     */
    private void initComponent() {
        ivHeader.setEnableTouch(false);
        tagWindowManager = new TagWindowManager(mContext, true, tagCallback);
        tagWindowManager.setRecommendTagsType("meeting");
        cameraHelper = new CameraHelper(getActivity(), new CameraHelper.Option(
                1, true, 640, 360));
        cameraHelper.setCallback(new CameraHelper.SimpleCallback() {
            @Override
            public void receiveCropBitmap(Bitmap bitmap) {
                setPic(bitmap);
            }

            @Override
            public void receiveCropPic(String crop) {
                getValue().clearHeaders();
                getValue().setHeaderPath(crop);
            }
        });
        // Each picker callback stores the chosen time in milliseconds in the holder and shows the
        // formatted text in the matching view.
        timePicker = new MeetingTimePicker(mContext,
                new MeetingTimePicker.OnTimeSetListener() {
                    @Override
                    public void onSetStart(String time, long millis) {
                        getValue().setStart(millis);
                        tvStartTime.setText(time);
                    }

                    @Override
                    public void onSetEnd(String time, long millis) {
                        tvEndTime.setText(time);
                        getValue().setEnd(millis);
                    }
                });

    }

    /**
     * In edit mode (isAdd false), the charge amount and the charge toggle are disabled and greyed
     * out, so the charge settings cannot be changed after creation.
     */
    private void setUpView() {
        PayUtil.limitInput(etAmount);
        if (!getHostActivity().isAdd()) {
            etAmount.setEnabled(false);
            layoutAllowCharge.setEnabled(false);
            int color = getResources().getColor(R.color.text_tertiary_light);
            tvAllowCharge.setTextColor(color);
            etAmount.setTextColor(color);
        }
    }

    /**
     * Refreshes every view from the holder; each bind method below can also be called on its own
     * after a single value changes.
     */
    private void bindView() {
        bindTags();
        bindIndustry();
        bindTitle();
        bindHeader();
        bindTimeView();
        bindCity();
        bindAddress();
        bindOrganizer();
        bindIsCharge();
        bindIsPrivacy();
        bindOnlineType();
        bindPeopleNum();
    }

    private void bindTimeView() {
        tvStartTime.setText(MeetingTimePicker.formatTime(getValue().start));
        tvEndTime.setText(MeetingTimePicker.formatTime(getValue().end));
    }

    /**
     * If all three sources are empty, nothing is loaded and the view keeps whatever image it
     * already shows.
     */
    void bindHeader() {
        ValueHolder bean = getValue();

        // Local cropped file first, then system logo, then the original header
        if (!TextUtils.isEmpty(bean.headerPath)) {
            ImageLoaderUtils.displayImage("file://" + bean.headerPath,
                    ivHeader, R.drawable.default_pic, true);
        } else if (!TextUtils.isEmpty(bean.systemLogoUrl)) {
            ImageLoaderUtils.displayImage(bean.systemLogoUrl, ivHeader,
                    R.drawable.default_pic, true);
        } else if (!TextUtils.isEmpty(bean.originHeader)) {
            ImageLoaderUtils.displayImage(bean.originHeader, ivHeader,
                    R.drawable.default_pic, true);
        }
    }

    private void bindIndustry() {
        tvIndustry.setText(getValue().industryName);
    }

    private void bindTitle() {
        etMeetingName.setText(getValue().title);
    }

    /**
     * Rebuilds the manager's list from the holder's tag string before drawing, so the window and
     * the views match the stored value.
     */
    protected void bindTags() {
        tagWindowManager.setTagList(TagWindowManager.parseTagList(getValue().tag));
        tagWindowManager.bindTags(layoutTags, false);
    }

    /**
     * Clears the background with color 0, which is transparent, so only the cropped bitmap shows.
     */
    private void setPic(Bitmap bitmap) {
        ivHeader.setImageBitmap(bitmap);
        ivHeader.setBackgroundColor(0);
    }

    /**
     * A count of zero or less clears the field instead of showing "0", leaving it empty for the
     * user to fill.
     */
    private void bindPeopleNum() {
        if (getValue().peopleNum > 0) {
            etPeopleNum.setText(String.valueOf(getValue().peopleNum));
        } else {
            etPeopleNum.getText().clear();
        }
    }

    private void bindCity() {
        tvMeetingCity.setText(getValue().city);
    }

    private void bindAddress() {
        etMeetingAddress.setText(getValue().address);
    }

    private void bindOrganizer() {
        tvOrganizer.setText(getValue().organizer);
    }

    /**
     * isPrivacy is stored 1-based: a value of 1 shows arr[0]. showPrivacyDialog stores which + 1
     * to keep this offset.
     */
    private void bindIsPrivacy() {
        String[] arr = getResources().getStringArray(R.array.privacy_setting_choice);
        tvPrivacySetting.setText(arr[getValue().isPrivacy - 1]);
    }

    /**
     * isOnline is used directly as an index. A value of 1 hides the city and address rows; any
     * other value shows them.
     */
    private void bindOnlineType() {
        String[] arr = getResources().getStringArray(R.array.array_online_type);
        tvMeetingOnlineType.setText(arr[getValue().isOnline]);
        if (getValue().isOnline == 1) {
            layoutMeetingCity.setVisibility(View.GONE);
            layoutMeetingAddress.setVisibility(View.GONE);
        } else {
            layoutMeetingCity.setVisibility(View.VISIBLE);
            layoutMeetingAddress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * isCharge 0 hides the amount row. Otherwise an amount that parses to zero clears the field
     * instead of showing it, and any other amount is shown as stored.
     */
    private void bindIsCharge() {
        String[] arr = getResources().getStringArray(R.array.charge_setting_choice);
        final ValueHolder bean = getValue();
        tvAllowCharge.setText(arr[bean.isCharge]);
        if (bean.isCharge == 0) {
            layoutCharge.setVisibility(View.GONE);
        } else {
            layoutCharge.setVisibility(View.VISIBLE);
            if (PayUtil.parseMoney(bean.money) == 0) {
                etAmount.getText().clear();
            } else {
                etAmount.setText(bean.money);
            }
        }
    }

    /**
     * Copies the typed fields into the holder before it is used elsewhere. A people count that is
     * empty or cannot be parsed becomes 0 and is then replaced by 100. The address is copied only
     * when isOnline is 0, because for other types the address row is hidden.
     */
    @Override
    public void requestUpdateValue() {
        ValueHolder bean = getValue();
        bean.title = etMeetingName.getText().toString();
        bean.money = PayUtil.checkMoneyFormat(etAmount.getText().toString(), null);
        int people = extractPeopleNum();
        if (people == 0) {
            people = 100;
        }
        bean.peopleNum = people;
        if (bean.isOnline == 0) {
            bean.address = etMeetingAddress.getText().toString();
        }
    }

    /**
     * Returns 0 when the text is empty, is not a number, or is too large for an int, because any
     * parse exception is swallowed.
     */
    private int extractPeopleNum() {
        int res = 0;
        try {
            res = Integer.parseInt(etPeopleNum.getText().toString());
        } catch (Exception e) {
        }
        return res;
    }

    /**
     * Handles the clicks wired by the ViewBinder and also the title bar's ab_more view, which is
     * given this fragment as listener in initTitleBar.
     */
    @Override
    @OnClick({R.id.layout_privacy_setting, R.id.btn_add_tag,
            R.id.layout_meeting_header, R.id.tv_meeting_time_start,
            R.id.tv_meeting_time_end, R.id.layout_meeting_industry,
            R.id.layout_meeting_online_type, R.id.layout_meeting_city,
            R.id.btn_chose_address, R.id.layout_meeting_organizer,
            R.id.layout_allow_charge})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_more:
                if (getHostActivity().checkFirstStep(true)) {
                    // Beyond checkFirstStep, a non-empty people count that yields 0 (for example
                    // "0", or digits too large for an int) is rejected. An empty field passes and
                    // later becomes 100 in requestUpdateValue.
                    if (etPeopleNum.getText().length() != 0 && extractPeopleNum() == 0) {
                        getHostActivity().showToast(R.string.meeting_people_num_limit);
                        return;
                    }
                    // The step-two fragment is looked up by its class-name tag so it is created
                    // only once. Later visits attach the existing instance, and this fragment is
                    // detached rather than removed so it can be attached again.
                    String tag = CreateMeetingStepTwoFragment.class.getName();
                    Fragment fragment = getFragmentManager()
                            .findFragmentByTag(tag);
                    if (fragment == null) {
                        fragment = new CreateMeetingStepTwoFragment();
                        getFragmentManager().beginTransaction().detach(this)
                                .add(android.R.id.content, fragment, tag)
                                .commit();
                    } else {
                        getFragmentManager().beginTransaction().detach(this)
                                .attach(fragment).commit();
                    }
                }
                break;
            case R.id.layout_privacy_setting:
                showPrivacyDialog();
                break;
            case R.id.btn_add_tag:
                tagWindowManager.showTagsWindow();
                break;
            case R.id.layout_meeting_header:
                showPhotoDialog();
                break;
            case R.id.tv_meeting_time_start:
                timePicker.showTimeDialog(R.string.meeting_start_time, 0,
                        getValue().start);
                break;
            case R.id.tv_meeting_time_end:
                timePicker.showTimeDialog(R.string.meeting_end_time, 1,
                        getValue().end);
                break;
            case R.id.layout_meeting_industry:
                startActivityForResult(TradeActivity.getIntent(mContext, 1),
                        REQUEST_GET_INDUSTRY);
                break;
            case R.id.layout_meeting_online_type:
                showOnlineTypeDialog();
                break;
            case R.id.layout_meeting_city:
                Intent intent = new Intent(mContext, CitySelectActivity.class);
                startActivityForResult(intent, REQUEST_GET_CITY);
                break;
            // The current city, coordinates and address are passed in so the address picker starts
            // from the stored location.
            case R.id.btn_chose_address:
                startActivityForResult(SelectAddressActivity.getIntent(mContext,
                        createLocationHolder(), 1), REQUEST_GET_POSITION);
                break;
            case R.id.layout_meeting_organizer:
                showSelectOrganizerDialog();
                break;
            case R.id.layout_allow_charge:
                showIsChargeDialog();
                break;
        }
    }

    /**
     * The preview entry is added only when canPreview allows it, so the positions of the entries
     * vary. The handler therefore matches the clicked label text rather than the index.
     */
    private void showPhotoDialog() {
        List<String> list = new ArrayList<String>();
        if (getValue().canPreview()) {
            list.add(getString(R.string.preview));
        }
        list.add(getString(R.string.camera));
        list.add(getString(R.string.gallery));
        list.add(getString(R.string.system_picture));

        final String[] datas = list.toArray(new String[0]);
        getHostActivity().showMutiDialog(null, datas,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = datas[which];
                        if (name.equals(getString(R.string.preview))) {
                            String path = getValue().displayHeaderPath();
                            startActivity(ShowImagesActivity.getIntent(mContext,
                                    path, path));
                        } else if (name.equals(getString(R.string.gallery))) {
                            cameraHelper.btnPhotoAction();
                        } else if (name.equals(getString(R.string.camera))) {
                            cameraHelper.btnCameraAction();
                        } else if (name.equals(getString(R.string.system_picture))) {
                            startActivityForResult(
                                    SystemLogoActivity.getIntent(mContext, null,
                                            false, false, 1),
                                    REQUEST_GET_SYSTEM_PHOTO
                            );
                        }
                    }
                });
    }

    /**
     * Entry 0 is the user's real name and entry 1 the company; the index is stored as
     * organizerType and the text as organizer.
     */
    private void showSelectOrganizerDialog() {
        User user = getHostActivity().getLogin();
        final String[] arr = new String[]{
                user.realname,
                user.company
        };
        getHostActivity().showMutiDialog(getString(R.string.meeting_organizer), arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ValueHolder value = getValue();
                value.organizerType = which;
                value.organizer = arr[which];
                tvOrganizer.setText(arr[which]);
            }
        });
    }

    /**
     * The stored value is which + 1, matching bindIsPrivacy's 1-based lookup. Choosing the second
     * entry (which == 1) also triggers the one-time notice.
     */
    private void showPrivacyDialog() {
        final String[] array = getResources().getStringArray(
                R.array.privacy_setting_choice);
        ((BaseActivity) getActivity()).showMutiDialog(
                getString(R.string.privacy_setting), array,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getValue().setIsPrivacy(which + 1);
                        bindIsPrivacy();
                        if (which == 1) {
                            showPrivacyInfoDialog();
                        }
                    }
                });
    }

    /**
     * The notice is skipped once the preference flag is true. The flag is set only by the positive
     * button, so closing the dialog by touching outside leaves it to appear again next time.
     */
    private void showPrivacyInfoDialog() {
        boolean key = DamiApp.getPou().getBoolean(
                "anony_notify_meeting", false);
        if (key) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton(R.string.i_know,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        DamiApp.getPou().setBoolean(
                                "anony_notify_meeting",
                                true);
                    }
                });
        builder.setMessage(R.string.anony_info_meeting);
        Dialog dialog = builder.create();
        dialog.setTitle(R.string.anony_info_meeting_title);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * The chosen index is stored as isCharge; bindIsCharge then shows or hides the amount row.
     */
    private void showIsChargeDialog() {
        final String[] array = getResources().getStringArray(
                R.array.charge_setting_choice);
        ((BaseActivity) getActivity()).showMutiDialog(
                getString(R.string.charge_setting), array,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getValue().setIsCharge(which);
                        bindIsCharge();
                    }
                });
    }

    /**
     * The chosen index is stored as isOnline, and bindOnlineType then hides or shows the city and
     * address rows.
     */
    private void showOnlineTypeDialog() {
        final String[] array = getResources().getStringArray(
                R.array.array_online_type);
        ((BaseActivity) getActivity()).showMutiDialog(
                getString(R.string.meeting_location), array,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getValue().setIsOnline(which);
                        bindOnlineType();
                    }
                });
    }

    /**
     * Copies the holder's city, code, coordinates and address into the request passed to
     * SelectAddressActivity.
     */
    private LocationDataHolder createLocationHolder() {
        LocationDataHolder request = new LocationDataHolder();
        ValueHolder bean = getValue();
        request.setCity(bean.city).setLatitude(bean.latitude)
                .setLongitude(bean.longitude)
                .setCityCode(bean.cityCode)
                .setAddress(bean.address);
        Logger.d(this, "request = " + request.toString());
        return request;
    }

    /**
     * Confirming finishes the whole host activity, so the form is dropped; the message differs
     * between creating and editing.
     */
    @Override
    public void onBackPressed() {
        getHostActivity().showDialog(
                getString(getHostActivity().isAdd() ? R.string.confirm_cancel_create
                        : R.string.confirm_cancel_edit),
                null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        getActivity().finish();
                    }
                });
    }

    /**
     * Every read and write goes to the host activity's holder, so this step and the next step
     * share the same state.
     */
    @Override
    public ValueHolder getValue() {
        return getHostActivity().getValue();
    }

    /**
     * Casts the host activity, so a host that is not an AbstractCreateMeetingActivity causes a
     * ClassCastException.
     */
    @Override
    public AbstractCreateMeetingActivity getHostActivity() {
        return (AbstractCreateMeetingActivity) getActivity();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Only RESULT_OK results are handled. In the city case, isCityChanged is checked before
     * setCity overwrites the stored values; otherwise the comparison would always see the new
     * city. A picked address also re-binds the city view. For a system logo only the first
     * selected element is used, and the headers are cleared first so bindHeader shows the logo URL
     * instead of an older crop.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_GET_INDUSTRY:
                    Industry holder = (Industry) data
                            .getSerializableExtra("industry");
                    if (holder != null) {
                        getValue().setIndustryId(holder.id);
                        getValue().setIndustryName(holder.name);
                        bindIndustry();
                    }
                    break;
                case REQUEST_GET_CITY:
                    LocationDataHolder cityHolder = data.getParcelableExtra("key_location");
                    if (getValue().isCityChanged(cityHolder.city, cityHolder.cityCode)) {
                        getValue().onCityChanged();
                        bindAddress();
                    }
                    getValue().setCity(cityHolder.city)
                            .setCityCode(cityHolder.cityCode);
                    bindCity();
                    break;
                case REQUEST_GET_POSITION:
                    LocationDataHolder addressHolder = data.getParcelableExtra("key_location");
                    getValue().setAddress(addressHolder.address)
                            .setLatitude(addressHolder.latitude)
                            .setLongitude(addressHolder.longitude);
                    bindCity();
                    bindAddress();

                    break;
                case REQUEST_GET_SYSTEM_PHOTO:
                    Serializable serializable = data
                            .getSerializableExtra("selectList");
                    if (serializable != null) {
                        List<PhotoElement> list = (List<PhotoElement>) serializable;
                        if (list.size() != 0) {
                            PhotoElement p = list.get(0);
                            if (p.obj != null) {
                                ValueHolder value = getValue();
                                value.clearHeaders();
                                MeetingSystemLogo logo = (MeetingSystemLogo) p.obj;
                                value.setSystemLogo(logo.systemLogo);
                                value.setSystemLogoUrl(logo.logolarge);
                                bindHeader();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Every result that arrives here is forwarded to cameraHelper, which handles the camera and
     * gallery requests it started.
     */
    @Override
    public void onManualActivityResult(int requestCode, int resultCode,
                                       Intent data) {
        cameraHelper.onActivityResult(requestCode, resultCode, data);
    }

}
