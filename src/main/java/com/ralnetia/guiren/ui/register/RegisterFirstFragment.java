/*
 * Runs the first registration step, collecting an avatar, a real name and an industry into the
 * bean from getUserBean before replacing itself with RegisterSecondFragment. For third-party
 * launches it shows the third-party avatar and name, and a link that opens BindPhoneFragment with
 * the activity's holder. The industry is chosen in TradeActivity and returns through
 * onActivityResult. Camera results reach it through onManualActivityResult, which the activity
 * calls, and are handed to CameraHelper, whose callback stores the cropped file path and shows the
 * bitmap.
 */
package com.ralnetia.guiren.ui.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Industry;
import com.ralnetia.guiren.support.CameraHelper;
import com.ralnetia.guiren.support.FragmentHelper;
import com.ralnetia.guiren.ui.fragment.OnActivityCallback;
import com.ralnetia.guiren.ui.meeting.TradeActivity;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.utils.ViewUtils;

/**
 * 完善第一步.
 */
public class RegisterFirstFragment extends BaseRegisterFragment implements
        View.OnClickListener,OnActivityCallback {
    private ImageView ivHeader;
    private EditText etName;
    private TextView tvIndustry;
    private ImageView ivThirdHeader;
    private TextView tvThirdName;
    /**
     * Created in onActivityCreated. The header click and onManualActivityResult both use this
     * instance.
     */
    private CameraHelper cameraHelper;

    /**
     * Cropping yields two results: the file path is stored as headsmall on the registration bean,
     * and the bitmap is only displayed in the header view.
     */
    private CameraHelper.GetImageCallback callback = new CameraHelper.SimpleCallback() {
        @Override
        public void receiveCropPic(String filePath) {
            getUserBean().headsmall = filePath;
        }

        @Override
        public void receiveCropBitmap(Bitmap photoMap) {
            ivHeader.setImageBitmap(photoMap);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so the setup below runs only on the first call
        // and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_register_step_first,
                    null);
            rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);
            rootView.findViewById(R.id.layout_user_header).setOnClickListener(
                    this);
            ivHeader = (ImageView) ViewUtils.findViewById(rootView,
                    R.id.iv_header);
            etName = (EditText) ViewUtils.findViewById(rootView, R.id.et_name);
            tvIndustry = (TextView) ViewUtils.findViewById(rootView,
                    R.id.tv_industry);
            tvIndustry.setOnClickListener(this);
            ivThirdHeader = (ImageView) ViewUtils.findViewById(rootView,
                    R.id.iv_third_header);
            tvThirdName = (TextView) ViewUtils.findViewById(rootView,
                    R.id.tv_third_name);

            //from third party
            if(getRegisterStepActivity().getType() == RegisterStepActivity.TYPE_THIRD_PARTY_REGISTER) {
                View bindView = rootView.findViewById(R.id.tv_bind_phone);
                bindView.setVisibility(View.VISIBLE);
                bindView.setOnClickListener(this);
            }

            bindThirdPartyView();
        }
        // 由于切换fragment时rootview已经有一个parent view了,要把它从parent中删掉
        ViewUtils.removeFromParent(rootView);
        return rootView;
    }

    /**
     * With no holder, the third-party block is hidden and the top divider's top margin is set to
     * 20dp converted to pixels by dip2px. Otherwise the block shows the holder's avatar, with
     * default_header as the placeholder, and its name.
     */
    private void bindThirdPartyView() {
        ThirdPartyElementHolder holder = getRegisterStepActivity()
                .getThirdPartElementHolder();
        if (holder == null) {
            rootView.findViewById(R.id.layout_third_party).setVisibility(
                    View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rootView.findViewById(
                    R.id.top_divider).getLayoutParams();
            lp.topMargin = MyUtils.dip2px(getActivity(), 20.0F);
        } else {
            rootView.findViewById(R.id.layout_third_party).setVisibility(
                    View.VISIBLE);
            ImageLoaderUtils.displayImage(holder.thirdHead, ivThirdHeader,
                    R.drawable.default_header, true);
            tvThirdName.setText(holder.thirdName);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Step 1 sets the activity title through the register_step format.
        getRegisterStepActivity().onStepChanged(1, this);

        cameraHelper = new CameraHelper(getActivity());
        cameraHelper.setCallback(callback);
        cameraHelper.setOption(new CameraHelper.Option(1, true, 300,
                300));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
            // Both the name and the industry must pass validation before the name is stored and
            // the flow moves on. The industry id was stored earlier by onActivityResult.
            if(MyTextUtils.confirmName(etName.getText().toString(),getRegisterStepActivity()) 
                    && MyTextUtils.confirmIndustry(getUserBean().industry, getRegisterStepActivity())){
                getUserBean().realname = etName.getText().toString();
                FragmentHelper
                        .replaceFragment(R.id.content, getFragmentManager(),
                                RegisterSecondFragment.class);
            }
            break;
        case R.id.tv_industry:
            // Request code 13 is the value onActivityResult checks before it reads the chosen
            // industry.
            startActivityForResult(TradeActivity.getIntent(getActivity(),1),
                    13);
            break;
        case R.id.layout_user_header:
            cameraHelper.showDefaultSelectDialog(getString(R.string.set_header));
            break;

        case R.id.tv_bind_phone:
            // The holder, possibly null, becomes BindPhoneFragment's arguments, and that fragment
            // picks its bind branch from it.
            ThirdPartyElementHolder holder = getRegisterStepActivity().getThirdPartElementHolder();
            FragmentHelper
                .replaceFragment(R.id.content,getFragmentManager(),
                        BindPhoneFragment.class,true,BindPhoneFragment.getBundle(holder));
            break;
        default:
            break;
        }
    }

    /**
     * Back on the first step closes the whole activity, and returning true stops the activity's
     * default back handling.
     */
    @Override
    public boolean onBackPressed() {
        getActivity().finish();
        return true;
    }
    
/**
 * Only a RESULT_OK reply to request 13 is used. An Industry extra under "industry" sets the shown
 * name and stores its id in the bean, while an absent extra changes nothing.
 */
@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 13
                && resultCode == Activity.RESULT_OK) {
            Industry bean = (Industry) data
                    .getSerializableExtra("industry");
            if (bean != null) {
                tvIndustry.setText(bean.name);
                getUserBean().industry = bean.id;
            }
        }
    }
    
    /**
     * Every result the activity forwards is passed to CameraHelper without filtering on the
     * request code.
     */
    @Override
    public void onManualActivityResult(int requestCode, int resultCode, Intent data) {
        cameraHelper.onActivityResult(requestCode, resultCode, data);
    }
}
