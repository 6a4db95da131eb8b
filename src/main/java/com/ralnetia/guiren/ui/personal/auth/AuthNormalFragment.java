/*
 * Shows and drives the user's authentication page: three progress sections (profile, work history,
 * education) and an authentication picture, all rendered from the authBean and mUser inherited
 * from AuthBaseFragment. bindView repaints the page from authBean and is called again whenever
 * that bean changes. onClick launches editor or picker screens for result, each with its own
 * request code. onActivityResult then either patches authBean locally and rebinds or, for the
 * profile, asks the host activity to refresh. A picked picture is uploaded by commit. Deleting a
 * submitted one goes through a confirm dialog and then deleteAuthPic; both calls update authBean
 * and rebind on a success code.
 */
package com.ralnetia.guiren.ui.personal.auth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.personal.auth.widget.UploadPicLayout;
import com.ralnetia.guiren.ui.personal.profile.EditEduHistoryActivity;
import com.ralnetia.guiren.ui.personal.profile.EditProfileActivity;
import com.ralnetia.guiren.ui.personal.profile.EditWorkHistoryActivity;
import com.ralnetia.guiren.ui.personal.profile.EduHistoryListActivity;
import com.ralnetia.guiren.ui.personal.profile.WorkHistoryListActivity;
import com.ralnetia.guiren.ui.pic.ShowImagesActivity;
import com.ralnetia.guiren.utils.MyUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * Class: 认证Fragment
 */
public class AuthNormalFragment extends AuthBaseFragment {
    @Bind(R.id.tv_auth_profile)
    TextView tvAuthProfile;
    @Bind(R.id.btn_auth_profile)
    Button btnAuthProfile;
    @Bind(R.id.tv_auth_work)
    TextView tvAuthWork;
    @Bind(R.id.btn_auth_work)
    Button btnAuthWork;
    @Bind(R.id.tv_auth_edu)
    TextView tvAuthEdu;
    @Bind(R.id.btn_auth_edu)
    Button btnAuthEdu;
    @Bind(R.id.layout_upload_pic)
    UploadPicLayout layoutUploadPic;
    @Bind(R.id.iv_pic)
    ImageView ivPic;
    @Bind(R.id.tv_auth_info)
    TextView tvAuthInfo;
    @Bind(R.id.layout_auth_info)
    LinearLayout layoutAuthInfo;
    /**
     * The boolean a work or education list screen returns. onActivityResult sets that section's
     * complete flag from it, defaulting to false, so a missing extra marks the section incomplete.
     */
    public static final String KEY_HAS_DATA = "has_data";
    /**
     * Codes 12 to 17 are distinct only so onActivityResult can tell which launched screen is
     * answering; a new code must not reuse one of them.
     */
    public static final int REQUEST_EDIT_PROFILE = 13;
    public static final int REQUEST_GET_PIC = 12;
    public static final int REQUEST_EDIT_WORK = 14;
    public static final int REQUEST_EDIT_EDU = 15;
    public static final int REQUEST_ADD_WORK = 16;
    public static final int REQUEST_ADD_EDU = 17;
    /**
     * Local path of the picture picked for upload. commit sends it only while it is non-empty, and
     * a delete tap clears it.
     */
    private String headPath;
    /**
     * Picture kind returned alongside headPath and sent with it on upload.
     */
    private int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_auth_normal, container, false);
        // Views must be bound before bindView, which writes straight into them.
        ButterKnife.bind(this, view);
        bindView();
        return view;
    }

    /**
     * Repaints the whole page from authBean and can be rerun at any time. A section whose part of
     * the bean is null keeps whatever text it already shows.
     */
    private void bindView() {
        bindTopView();
        bindAuthInfo();

        if (authBean.info != null) {
            // 个人资料
            if (authBean.info.complete == 0) {
                // An incomplete profile shows its schedule value formatted into the default text.
                tvAuthProfile.setText(getString(R.string.auth_profile_info_def,
                        authBean.info.schedule));
                btnAuthProfile.setText(R.string.auth_finish_profile);
            } else {
                tvAuthProfile.setText(R.string.auth_profile_info_success);
                btnAuthProfile.setText(R.string.auth_edit_profile);
            }
        }
        if (authBean.work != null) {
            // 工作经历
            if (authBean.work.complete == 0) {
                tvAuthWork.setText(R.string.auth_work_info_def);
                btnAuthWork.setText(R.string.auth_finish_work_history);
            } else {
                tvAuthWork.setText(R.string.auth_work_info_success);
                btnAuthWork.setText(R.string.auth_edit_work_history);
            }
        }
        if (authBean.education != null) {
            // 教育信息
            if (authBean.education.complete == 0) {
                tvAuthEdu.setText(R.string.auth_edu_info_def);
                btnAuthEdu.setText(R.string.auth_finish_edu_history);
            } else {
                tvAuthEdu.setText(R.string.auth_edu_info_success);
                btnAuthEdu.setText(R.string.auth_edit_edu_history);
            }
        }
        // Picture state depends on authStatus rather than on auth.data. Status 3 calls
        // setIsShowPic(false); any other status shows the stored picture, falling back to
        // default_pic if it fails to load.
        if (authBean.auth != null) {
            // 认证图片信息
            if (authBean.authStatus == 3) {
                // 未认证状态，显示上传图片
                layoutUploadPic.setIsShowPic(false);
            } else {
                layoutUploadPic.setIsShowPic(true);
                Picasso.with(getActivity()).load(authBean.auth.data)
                        .error(R.drawable.default_pic).into(ivPic);
            }
        }
    }

    private void bindAuthInfo() {
        // Hidden first because bindView reruns after status changes; without this reset a tip
        // shown for status 1 would remain after a later change. Example: after a delete sets
        // status 3, neither branch matches and the panel stays hidden.
        layoutAuthInfo.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(authBean.authingTip)
                && authBean.authStatus == 1) {
            // 认证已申请成功，会有一段tips提示
            layoutAuthInfo.setVisibility(View.VISIBLE);
            tvAuthInfo.setText(authBean.authingTip);
        } else if (!TextUtils.isEmpty(authBean.reason)
                && authBean.authStatus == 2) {
            // 驳回理由
            layoutAuthInfo.setVisibility(View.VISIBLE);
            tvAuthInfo.setText(authBean.reason);
        }
    }

    @OnClick({
            R.id.btn_auth_profile, R.id.btn_auth_work, R.id.btn_auth_edu, R.id.iv_pic,
            R.id.iv_delete, R.id.iv_pic_upload
    })
    public void onClick(View view) {
        // Single dispatch point for every view the binder wired to onClick.
        switch (view.getId()) {
            case R.id.btn_auth_profile:
                // 编辑个人信息
                startActivityForResult(EditProfileActivity.getIntent(getActivity(), 0),
                        REQUEST_EDIT_PROFILE);
                break;

            case R.id.btn_auth_work:
                // 编辑工作经历
                if (authBean.work != null && authBean.work.complete == 1) {
                    startActivityForResult(WorkHistoryListActivity.getIntent(
                            getActivity(), mUser), REQUEST_EDIT_WORK);
                } else {
                    startActivityForResult(EditWorkHistoryActivity.getIntent(
                            getActivity(), null), REQUEST_ADD_WORK);
                }
                break;

            case R.id.btn_auth_edu:
                // 编辑教育经历
                if (authBean.education != null && authBean.education.complete == 1) {
                    startActivityForResult(EduHistoryListActivity.getIntent(getActivity(), mUser),
                            REQUEST_EDIT_EDU);
                } else {
                    startActivityForResult(EditEduHistoryActivity.getIntent(getActivity(), null),
                            REQUEST_ADD_EDU);
                }
                break;

            case R.id.iv_pic:
                // 大图显示当前图片
                if (authBean.auth != null) {
                    // The stored picture value is passed as both arguments.
                    startActivity(ShowImagesActivity.getIntent(getActivity(), authBean.auth.data,
                            authBean.auth.data));

                }
                break;

            case R.id.iv_delete:
                // 删除当前认证图片
                headPath = null; // 清空，主要是处理最后保存问题。
                // Any other status, such as 2 or 3, just hides the picture locally with no server
                // call.
                if (authBean.authStatus == 0
                        || authBean.authStatus == 1) {
                    // 已提交认证的状态，点击删除时提示用户是否取消认证，而不是直接删除
                    showDeleteDialog();
                } else {
                    layoutUploadPic.setIsShowPic(false);
                }
                break;

            case R.id.iv_pic_upload:
                // 如果上面的三项任务没有完成，需要提示
                if (isProfileFinish()) {
                    startActivityForResult(new Intent(getActivity(), AuthUploadGridActivity.class),
                            REQUEST_GET_PIC);
                }

                break;

        }
    }

    /**
     * 检查 个人信息，工作信息，教育信息是否完成，否则提示
     * 
     * @return
     */
    private boolean isProfileFinish() {
        // Checks run in order (profile, work, education) and stop at the first gap, so only one
        // toast shows. For example, a complete profile with a null work part shows only the work
        // prompt. Only complete == 1 counts as finished.
        boolean isFinish = true;
        if (authBean.info == null || authBean.info.complete != 1) {
            // 个人信息未完成提示
            MyUtils.showToast(R.string.auth_please_add_profile);
            isFinish = false;
        } else {
            if (authBean.work == null || authBean.work.complete != 1) {
                // 工作经历信息未完提示
                MyUtils.showToast(R.string.auth_please_add_work);
                isFinish = false;
            } else {
                if (authBean.education == null || authBean.education.complete != 1) {
                    // 教育经历信息未完成提示
                    MyUtils.showToast(R.string.auth_please_add_edu);
                    isFinish = false;
                }
            }
        }
        return isFinish;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields once the fragment's view is gone.
        ButterKnife.unbind(this);
    }

    /**
     * Upload response; data carries the picture value copied into authBean.auth.data on success.
     */
    public static class AuthUploadResultBean extends BaseNetBean {
        public String data;
    }

    /**
     * Builds a picker's result Intent; "type" and "pic" are the keys read in onActivityResult for
     * REQUEST_GET_PIC.
     */
    public static Intent getResultIntent(int type, String pic) {
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("pic", pic);
        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK fall through with no change.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_EDIT_PROFILE:
                    // 个人信息后的返回结果，然后重新拉取页面。
                    getAuthActivity().detachAndRefresh();
                    break;

                case REQUEST_ADD_WORK:
                    // An added entry marks the section complete without asking the server.
                    if (authBean.work != null) {
                        // 经历信息已完成状态
                        authBean.work.complete = 1;
                        bindView();
                    }
                    break;

                case REQUEST_ADD_EDU:
                    if (authBean.education != null) {
                        authBean.education.complete = 1;
                        bindView();
                    }
                    break;
                case REQUEST_EDIT_WORK:
                    if (authBean.work != null) {
                        // Unlike the add case, editing can leave the list empty, so completeness
                        // follows the returned flag.
                        boolean hasData = data.getBooleanExtra(KEY_HAS_DATA, false);
                        if (hasData) {
                            authBean.work.complete = 1;
                        } else {
                            authBean.work.complete = 0;
                        }
                        bindView();
                    }

                    break;

                case REQUEST_EDIT_EDU:
                    if (authBean.education != null) {
                        boolean hasData = data.getBooleanExtra(KEY_HAS_DATA, false);
                        if (hasData) {
                            authBean.education.complete = 1;
                        } else {
                            authBean.education.complete = 0;
                        }
                        bindView();
                    }

                    break;

                case REQUEST_GET_PIC:
                    // 获取拍照或相册返回的图片
                    headPath = data.getStringExtra("pic");
                    // A missing type extra defaults to 1.
                    type = data.getIntExtra("type", 1);
                    if (!TextUtils.isEmpty(headPath)) {
                        layoutUploadPic.setIsShowPic(true);
                        // The preview comes from the local file before the upload finishes. After
                        // a successful upload, bindView reloads it from authBean.auth.data when
                        // auth is present.
                        Picasso.with(getActivity()).load(new File(headPath))
                                .error(R.drawable.default_pic).into(ivPic);
                        // 显示头像，同时通知后台更新图像
                        commit();
                    }

                    break;
            }
        }
    }

    /** 提交更新信息 */
    private void commit() {
        // Skips the upload when the path has been cleared, for example by a delete tap.
        if (!TextUtils.isEmpty(headPath)) {
            DamiInfo.addAuthPic(headPath, type, new SimpleResponseListener(getActivity(),
                    R.string.request_internet_now) {
                
                @Override
                public void onSuccess(Object response) {
                    AuthUploadResultBean data = (AuthUploadResultBean) response;
                    // Success requires a non-null state with code 0; anything else, including a
                    // null state, goes to otherCondition.
                    if (data.state != null && data.state.code == 0) {
                        showToast(R.string.save_success);
                        // Status 1 makes bindView show the authingTip panel if the bean has a tip.
                        authBean.authStatus = 1;
                        if (authBean.auth != null) {
                            authBean.auth.data = data.data;
                        }
                        bindView();
                    } else {
                        otherCondition(data.state, getActivity());
                    }
                }
            });
        }
    }

    /** 提示删除确认对话框，点击确定将取消认证 */
    private void showDeleteDialog() {
        getAuthActivity().showDialog(getString(R.string.confirm_delete),
                getString(R.string.will_cancel_auth), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The delete request is sent only from this dialog listener, never
                        // directly from the click.
                        deleteAuthPic();
                    }
                });
    }

    /** 提交删除正在认证中的图片 */
    private void deleteAuthPic() {
        // On a success code, status becomes 3 and the picture value is dropped, so the next
        // bindView hides the picture and the tip panel. The user record is also saved and a
        // self-update broadcast sent.
        DamiInfo.deleteAuthPic(new SimpleResponseListener(getActivity(),
                R.string.request_internet_now) {

            @Override
            public void onSuccess(Object response) {
                BaseNetBean data = (BaseNetBean) response;
                if (data.state != null && data.state.code == 0) {
                    showToast(R.string.delete_success);
                    authBean.authStatus = 3;
                    if (authBean.auth != null) {
                        authBean.auth.data = null;
                    }
                    mUser.bigv = 0; // 当前大V认证状态置为无
                    DamiCommon.saveLoginResult(getContext(), mUser); // save sharepreference
                    DamiCommon.sendUpdateSelfBroadcast(getActivity()); // 个人页面观察者更新
                    bindView();
                } else {
                    otherCondition(data.state, getActivity());
                }
            }
        });
    }
}
