/*
 * Runs the second registration step, collecting company and post, each of which must be 2 to 20
 * characters long. Valid values go into the registration bean before the flow moves on to
 * RegisterThirdFragment, and back returns to step one.
 */
package com.ralnetia.guiren.ui.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.FragmentHelper;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.utils.ViewUtils;

/**
 * 完善第二步.
 */
public class RegisterSecondFragment extends BaseRegisterFragment implements View.OnClickListener {
    private EditText etCompany;
    private EditText etPost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is reused after its first creation, so the two fields are looked up only
        // once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_register_step_second, null);
            rootView.findViewById(R.id.btn_confirm).setOnClickListener(this);
            etCompany = (EditText) ViewUtils.findViewById(rootView, R.id.et_company);
            etPost = (EditText) ViewUtils.findViewById(rootView, R.id.et_post);
        }
        // 由于切换fragment时rootview已经有一个parent view了,要把它从parent中删掉
        ViewUtils.removeFromParent(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Step 2 is shown in the activity title.
        getRegisterStepActivity().onStepChanged(2, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // Company is checked first, then post, and each length must fall within 2 to 20
                // inclusive. For example, a 1-character company shows the limit toast naming the
                // company and stores nothing; the same 2 and 20 fill the toast's format.
                if(etCompany.getText().length() < 2 || etCompany.getText().length() > 20){
                    MyUtils.showToast(getString(R.string.limit_format,getString(R.string.company),2,20));
                }else if(etPost.getText().length() < 2 || etPost.getText().length() > 20){
                    MyUtils.showToast(getString(R.string.limit_format,getString(R.string.post),2,20));
                }else {
                    getUserBean().company = etCompany.getText().toString();
                    getUserBean().post = etPost.getText().toString();

                    FragmentHelper.replaceFragment(R.id.content, getFragmentManager(), RegisterThirdFragment.class);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back goes to step one instead of leaving, and returning true stops the activity's own
        // back handling.
        FragmentHelper.replaceFragment(R.id.content, getFragmentManager(), RegisterFirstFragment.class);
        return true;
    }
}
