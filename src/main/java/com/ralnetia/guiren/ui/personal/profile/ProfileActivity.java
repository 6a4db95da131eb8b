/*
 * Shows one user's profile, which is either the logged-in user's own or someone else's, and lets
 * the viewer follow, tag, comment on, share, favourite or message that user. onCreate resolves the
 * target uid, binds the views, sets placeholder states and fetches the user from the server. Each
 * successful fetch stores the result in tUser, and bindView redraws every section from it. mUser
 * holds the logged-in user from local storage, and isSelf compares the two uids to choose titles,
 * buttons and visibility rules. Later changes arrive through a refresh broadcast handled at the
 * next onResume, through onActivityResult after an editing screen returns OK, or through follow
 * and tag requests that patch tUser locally and rebind.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.PrivacySetting;
import com.ralnetia.guiren.bean.TagBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.TagResult;
import com.ralnetia.guiren.bean.net.UserResult;
import com.ralnetia.guiren.db.ContactUserTable;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.TagWindowManager;
import com.ralnetia.guiren.support.chat.ChatMsgTribeHelper;
import com.ralnetia.guiren.support.link.WeiboTextUrlSpan;
import com.ralnetia.guiren.support.view.AgreeAnimWindow;
import com.ralnetia.guiren.support.view.HeadImageView;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.activity.ReportActivity;
import com.ralnetia.guiren.ui.chat.ChatMessageActivity;
import com.ralnetia.guiren.ui.dynamic.MyDynamicActivity;
import com.ralnetia.guiren.ui.meeting.MyMeetingActivity;
import com.ralnetia.guiren.ui.personal.ContactActivity;
import com.ralnetia.guiren.ui.pic.ShowImagesActivity;
import com.ralnetia.guiren.ui.share.ShareContentToDynamic;
import com.ralnetia.guiren.ui.share.ShareManager;
import com.ralnetia.guiren.ui.tribe.TribeActivity;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key that resolveIntent reads and that getIntent(Context, String) fills.
     */
    public static final String KEY_UID = "user_id";
    /**
     * user id of this user, if this id is same with your user id then it is your
     * profile if not, it's someone's profile;
     */
    private String tUid;
    /**
     * Logged-in user taken from DamiCommon's stored login result. It is reloaded in
     * onActivityResult because its own cities and history counts decide which prompts this screen
     * shows in place of tUser's data.
     */
    private User mUser;

    @Bind(R.id.iv_header)
    HeadImageView ivHeader;
    @Bind(R.id.btn_follower)
    TextView btnFollower;
    @Bind(R.id.btn_fan)
    TextView btnFan;
    @Bind(R.id.btn_dynamic)
    TextView btnDynamic;
    @Bind(R.id.btn_meeting)
    TextView btnMeeting;
    @Bind(R.id.btn_tribe)
    TextView btnTribe;

    @Bind(R.id.tv_relationship)
    TextView tvRelationShip;

    @Bind(R.id.banner_tag)
    TextView bannerTag;
    @Bind(R.id.layout_tags)
    FlowLayout layoutTagContainer;
    @Bind(R.id.btn_more_tags)
    Button btnMoreTags;
    @Bind(R.id.btn_add_tag)
    Button btnAddTag;
    @Bind(R.id.layout_tag_btns)
    LinearLayout layoutTagBtns;

    @Bind(R.id.banner_comment)
    TextView bannerComment;
    @Bind(R.id.layout_comment_container)
    LinearLayout layoutCommentContainer;
    @Bind(R.id.btn_more_comment)
    Button btnMoreComment;
    @Bind(R.id.btn_add_comment)
    Button btnAddComment;
    @Bind(R.id.layout_comment_btns)
    LinearLayout layoutCommentBtns;

    @Bind(R.id.banner_work_history)
    TextView bannerWorkHistory;
    @Bind(R.id.layout_work_history_container)
    LinearLayout layoutWorkHistoryContainer;
    @Bind(R.id.btn_more_work_history)
    Button btnMoreWorkHistory;

    @Bind(R.id.banner_edu_history)
    TextView bannerEduHistory;
    @Bind(R.id.layout_edu_history_container)
    LinearLayout layoutEduHistoryContainer;
    @Bind(R.id.btn_more_edu_history)
    Button btnMoreEduHistory;

    @Bind(R.id.btn_follow)
    Button btnFollow;
    @Bind(R.id.layout_bottom_btns)
    LinearLayout layoutBottomBtns;

    @Bind(R.id.tv_name)
    TextView tvName;
    @Bind(R.id.tv_user_info)
    TextView tvUserInfo;
    @Bind(R.id.tv_industry)
    TextView tvIndustry;
    @Bind(R.id.tv_phone_num)
    TextView tvPhoneNum;
    @Bind(R.id.tv_work_city)
    TextView tvWorkCity;
    @Bind(R.id.tv_home_city)
    TextView tvHomeCity;
    @Bind(R.id.btn_add_work_history)
    Button btnAddWorkHistory;
    @Bind(R.id.layout_work_history_btns)
    LinearLayout layoutWorkHistoryBtns;
    @Bind(R.id.btn_add_edu_history)
    Button btnAddEduHistory;
    @Bind(R.id.layout_edu_history_btns)
    LinearLayout layoutEduHistoryBtns;

    /**
     * Request code for the work and education screens. When one of them returns RESULT_OK,
     * onActivityResult either refetches or rebinds.
     */
    private final int REQUEST_EDIT_WORK_EDU = 321;
    /**
     * Request code for profile editing and the comment list. When one of them returns RESULT_OK,
     * mUser is reloaded and the viewed user is fetched again.
     */
    private final int REQUEST_UPDATE_PROFILE = 322;
    /**
     * Viewed user as last returned by the server. It stays null until the first successful fetch
     * in getUserInfo. After that, bindView and the click handlers read from it, and local follow
     * and tag changes are written into it.
     */
    private User tUser;
    private TagWindowManager tagWindowManager;

    /**
     * onReceive sets this flag and onResume consumes it, so any number of refresh broadcasts
     * received in the background lead to one fetch when the screen resumes.
     */
    private boolean needRefreshProfile = false;


    /**
     * Static overload of Activity.getIntent(). Inside this class, getIntent() with no arguments
     * still returns the launching intent, while profileClickListener uses this form to open
     * another profile.
     */
    public static Intent getIntent(Context context, String uid) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra(KEY_UID, uid);
        return intent;
    }

    /**
     * The order matters. initTitleBar calls isSelf, which needs the uids that resolveIntent sets.
     * ButterKnife.bind must follow setAbContentView so that the views it looks up exist.
     * initComponent creates the tag manager that bindUserTags later uses. When resolveIntent
     * fails, the activity finishes without any of this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!resolveIntent()) {
            finish();
        } else {
            initTitleBar();
            setAbContentView(R.layout.activity_profile);
            ButterKnife.bind(this);
            initComponent();
            addLoadingView();
            bindDefaultView();
            getUserInfo();
        }
    }

    /**
     * Returns false when no uid can be found, when no login result is stored, or when the stored
     * login result has an empty uid.
     */
    private boolean resolveIntent() {
        boolean isEverythingOk = true;
        tUid = getIntent().getStringExtra(KEY_UID);
        if (TextUtils.isEmpty(tUid)) {
            // A null URI makes data.toString() throw inside the try, so launching without the
            // extra and without data marks the intent as unusable.
            Uri data = getIntent().getData();
            try {
                tUid = data.toString().substring(data.toString().indexOf("//") + 2);
            } catch (Exception e) {
                isEverythingOk = false;
            }
        }
        mUser = DamiCommon.getLoginResult(this);
        if (mUser == null || TextUtils.isEmpty(mUser.uid) || TextUtils.isEmpty(tUid)) {
            isEverythingOk = false;
        }
        return isEverythingOk;
    }

    /**
     * Relies on resolveIntent having succeeded; a null tUid or mUser would throw here.
     */
    private boolean isSelf() {
        return tUid.equals(mUser.uid);
    }

    /**
     * Adds the refresh action to the IntentFilter that the base class passes in, so this screen's
     * onReceive gets those broadcasts.
     */
    @Override
    protected void registerReceiver(IntentFilter intentFilter) {
        super.registerReceiver(intentFilter);
        intentFilter.addAction(ACTION_REFRESH_PROFILE);
    }

    private static final String ACTION_REFRESH_PROFILE = "com.ralnetia.guiren.ACTION_REFRESH_PROFILE";

    /**
     * Lets other screens mark a profile as stale; the tUid argument is the uid whose data changed.
     */
    public static void sendRefresh(Context context, String tUid) {
        Intent intent = new Intent(ACTION_REFRESH_PROFILE);
        intent.putExtra("tUid", tUid);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onReceive(Intent intent) {
        super.onReceive(intent);
        if (TextUtils.equals(ACTION_REFRESH_PROFILE, intent.getAction())) {
            String id = intent.getStringExtra("tUid");
            // A refresh applies when it names either the viewed user or the logged-in user,
            // because the viewer's own data also decides what this screen shows.
            if (TextUtils.equals(id, tUid) || TextUtils.equals(id, mUser.uid)) {
                needRefreshProfile = true;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after the fetch starts, so a broadcast that arrives while the
        // request is running is not counted again.
        if (needRefreshProfile) {
            getUserInfo();
            needRefreshProfile = false;
        }
    }

    /**
     * The title and right-hand buttons depend on isSelf. The own profile gets edit and share
     * buttons, and someone else's profile gets a more button. Each button gets an id that onClick
     * switches on, because these views are wired here and not through the view binder.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        if (isSelf()) {
            mTitleBar.setTitleText(R.string.personal_profile);
        } else {
            mTitleBar.setTitleText(R.string.his_profile);
        }
        mTitleBar.setLogo(R.drawable.titlebar_back);
        if (isSelf()) {
            View rightButtonView = mTitleBar
                    .addRightButtonView(R.drawable.titlebar_edit);
            rightButtonView.setId(R.id.ab_edit);
            rightButtonView.setOnClickListener(this);

            rightButtonView = mTitleBar
                    .addRightButtonView(R.drawable.titlebar_share);
            rightButtonView.setId(R.id.ab_share);
            rightButtonView.setOnClickListener(this);
        } else {
            View rightButtonView = mTitleBar
                    .addRightButtonView(R.drawable.titlebar_more_dot);
            rightButtonView.setId(R.id.ab_more);
            rightButtonView.setOnClickListener(this);
        }
    }

    private void initComponent() {
        // tagCallback is a field that is initialised at construction, so it is already set when
        // the manager receives it together with the self flag.
        tagWindowManager = new TagWindowManager(this, isSelf(), tagCallback);
        tagWindowManager.setRecommendTagsType("user");
    }

    /**
     * Fetches tUid from the server and shows the loading view when the request starts. State code
     * 0 with data switches to the content view, persists the user, stores it in tUser and redraws.
     * Any other code shows the error view and hands the state to otherCondition, and a network
     * failure also shows the error view.
     */
    private void getUserInfo() {
        DamiInfo.getUserInfo(tUid, new SimpleResponseListener(mContext) {

            @Override
            public void onReqStart() {
                super.onReqStart();
                showLoadingView();
            }

            @Override
            public void onSuccess(Object o) {
                UserResult data = (UserResult) o;
                if (data.state != null && data.state.code == 0) {
                    if (data.data != null){
                        showContent();
                        // updateUserInfo runs before tUser is replaced and works on the fresh user
                        // it is given.
                        updateUserInfo(data.data);
                        tUser = data.data;
                        bindView();
                    }
                } else {
                    showErrorView();
                    otherCondition(data.state, ProfileActivity.this);
                }
            }

            @Override
            public void onFailure(Object o) {
                showErrorView();
            }
        });
    }

    /**
     * The retry handler calls getUserInfo again, so a failed load can be retried from the error
     * view as many times as needed.
     */
    private void showErrorView() {
        showErrorView(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getUserInfo();
            }
        });
    }

    /**
     * For the own profile, the fresh data replaces the stored login result and a broadcast tells
     * other screens that the profile changed. For anyone else, the user's row in the contact table
     * is updated.
     */
    private void updateUserInfo(User user) {
        if (isSelf()) {
            DamiCommon.saveLoginResult(mContext, user);
            sendBroadcast(new Intent("com.guiren.intent.action.ACTION_UPDATE_PROFILE"));
        } else {
            new ContactUserTable(DBHelper.getDatabase(mContext)).update(user);
        }
    }

    /**
     * Sets labels and visibility that need no server data, before the first fetch returns. On the
     * own profile, the relationship line and the bottom button bar are hidden.
     */
    private void bindDefaultView() {
        btnAddTag.setText(R.string.add_tags);
        if (!isSelf()) {
            btnAddComment.setText(R.string.add_evaluation);
        } else {
            tvRelationShip.setVisibility(View.GONE);
            layoutBottomBtns.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws every section from tUser in a fixed order. An exception in one section is printed
     * and skips the sections after it, so those sections keep whatever they showed before.
     */
    private void bindView() {
        try {
            bindTopSectionView();
            bindConnectionView();
            bindRelationText();
            bindUserTags();
            bindCommentView();
            bindWorkHistory();
            bindEduHistory();
            bindBottomBtns();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindTopSectionView() {
        ivHeader.setMVP(tUser.bigv);
        ivHeader.setImage(tUser.headsmall);
        tvName.setText(tUser.realname);
        // Gender 1 puts the boy icon to the right of the name and gender 2 the girl icon; any
        // other value leaves the drawables as they were.
        if (tUser.gender == 1) {
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_boy, 0);
        } else if (tUser.gender == 2) {
            tvName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_girl, 0);
        }
        tvUserInfo.setText(User.getUserInfo(tUser));
        // The integral value is formatted into a string resource and joined after the industry
        // with " | ".
        String meili = getString(R.string.profile_meili_info_format, tUser.integral);
        tvIndustry.setText(tUser.industry + " | " + meili);

        tvPhoneNum.setOnTouchListener(MyTextUtils.mTextOnTouchListener);
        tvPhoneNum.setText(MyTextUtils.getSpannableString(getString(R.string.profile_phone_format),
                getPhoneNum()));

        // An empty home city hides the row only on someone else's profile; on the own profile the
        // row stays visible even when the city is empty.
        if (TextUtils.isEmpty(tUser.homecity) && !isSelf()) {
            tvHomeCity.setVisibility(View.GONE);
        } else {
            tvHomeCity.setVisibility(View.VISIBLE);
            tvHomeCity.setOnTouchListener(MyTextUtils.mTextOnTouchListener);
            tvHomeCity.setText(MyTextUtils.getSpannableString(getHomeSpan(), getHomeCity()));
        }

        // Same visibility rule as the home city, applied to the work city.
        if (TextUtils.isEmpty(tUser.workcity) && !isSelf()) {
            tvWorkCity.setVisibility(View.GONE);
        } else {
            tvWorkCity.setVisibility(View.VISIBLE);
            tvWorkCity.setOnTouchListener(MyTextUtils.mTextOnTouchListener);
            tvWorkCity.setText(MyTextUtils.getSpannableString(
                    getString(R.string.profile_work_city_format),
                    geWorkCity()));
        }
    }

    // Characters 1..3 of the home city label are drawn transparent
    private CharSequence getHomeSpan() {
        String home = getString(R.string.profile_home_city_format);
        Spannable spannable = SpannableString.valueOf(home);
        spannable.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 1, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * The phone number is replaced by the "visible to his follower" text when privacy phone is 1,
     * the profile is someone else's, and isBeenFollow() is false (isfollow is neither 2 nor 3).
     * Otherwise it is a span that places a call on tap.
     */
    private CharSequence getPhoneNum() {
        PrivacySetting config = tUser.privacyconfig;
        return config != null && config.phone == 1 && !isSelf() && !isBeenFollow()
                ? getString(R.string.visible_to_his_follower)
                : MyTextUtils.setSpan(tUser.phone, new PhoneClickableSpan(tUser.phone));
    }

    /**
     * On someone else's profile, if the viewer's own home city is empty, a tappable prompt to fill
     * it in is shown in place of the target's city; geWorkCity applies the same rule to the work
     * city.
     */
    private CharSequence getHomeCity() {
        return !isSelf() && TextUtils.isEmpty(mUser.homecity) ?
                MyTextUtils.setSpan(
                        getString(R.string.complete_first_format, getString(R.string.home_city)),
                        new CityClickableSpan()
                )
                : tUser.homecity;
    }

    private CharSequence geWorkCity() {
        return !isSelf() && TextUtils.isEmpty(mUser.workcity) ?
                MyTextUtils.setSpan(
                        getString(R.string.complete_first_format, getString(R.string.work_city)),
                        new CityClickableSpan()
                )
                : tUser.workcity;
    }

    private void bindConnectionView() {
        // Each counter reads its number from tUser and shows it above the matching label.
        btnFollower.setText(getProfileCountText(tUser.followers, getString(R.string.follow)));
        btnFan.setText(getProfileCountText(tUser.fansers, getString(R.string.fans)));
        btnDynamic.setText(getProfileCountText(tUser.dynamicCount, getString(R.string.dynamic)));
        btnMeeting.setText(getProfileCountText(tUser.meetingCount, getString(R.string.meeting)));
        btnTribe.setText(getProfileCountText(tUser.tribeCount, getString(R.string.tribe)));
    }

    /**
     * Builds the number, a line break, and then the label in the secondary text colour at size 12.
     * For example, 12 followers shows "12" above a smaller follow label.
     */
    private CharSequence getProfileCountText(int num, String info) {
        return MyTextUtils.getSpannableString(
                String.valueOf(num),
                "\n",
                MyTextUtils.setTextSize(
                        MyTextUtils.setTextColor(
                                info, getResources().getColor(R.color.text_secondary_light)
                        ), 12
                )
        );
    }

    private void bindRelationText() {
        if (!isSelf()) {
            tvRelationShip.setText(tUser.relationship);
        }
    }

    private void bindUserTags() {
        List<TagBean> list = tUser.taglist;

        boolean needEdit = false;
        // needEdit keeps the add button visible when the two users follow each other (isfollow 3),
        // even where the usual rules for another user would hide it.
        if (isFollowEachOther()) {
            needEdit = true;
        }

        // With boundary 0, the own profile shows the more button whenever it has any tags; for
        // others, the button appears only when totaltag exceeds 8.
        int boundary = isSelf() ? 0 : 8;

        boolean empty = decideContainerState(list, tUser.totaltag, bannerTag, layoutTagContainer,
                layoutTagBtns, btnMoreTags, btnAddTag, boundary, needEdit, R.string.see_more_tags);
        if (!empty) {
            // More than 8 loaded tags are cut to the first 8 and the shorter copy replaces
            // tUser.taglist, while totaltag keeps the full count for the more button's label.
            if (list.size() > 8) {
                tUser.taglist = new ArrayList<>(list.subList(0, 8));
                list = tUser.taglist;
            }

            // Own tags get no like listener; another user's tags get zanClickListener, so a tap
            // likes that tag.
            if (isSelf()) {
                tagWindowManager.bindTags(layoutTagContainer, false, list, null);
            } else {
                tagWindowManager.bindTags(layoutTagContainer, false, list, zanClickListener);
            }
        }
    }

    /**
     * The tapped view carries its TagBean as its tag. The animation starts before the request is
     * sent, so it plays even when the server rejects the like.
     */
    private View.OnClickListener zanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final TagBean tagBean = (TagBean) v.getTag();
            AgreeAnimWindow.showAnim(v);
            DamiInfo.zanUserTag(mUser.uid, tagBean.id, new SimpleResponseListener(mContext) {
                @Override
                public void onSuccess(Object o) {
                    BaseNetBean data = (BaseNetBean) o;
                    if (data.state != null && data.state.code == 0) {
                        showToast(R.string.zan_success);
                    } else {
                        otherCondition(data.state, ProfileActivity.this);
                    }
                }
            });
        }
    };

    /**
     * Receives tags saved through the TagWindowManager and posts them to the server as one string.
     */
    private TagWindowManager.TagCallback tagCallback = new TagWindowManager.TagCallback() {
        @Override
        public void onSave(String tags, List<TagBean> tagBeanList) {
            addRemoteTags(tags);
        }
    };


    /**
     * On success, the returned tag is inserted at the front of the list, totaltag goes up by one,
     * and only the tag section is rebound. taglist is created first if the user had none, so the
     * insert cannot hit a null list.
     */
    private void addRemoteTags(String tags) {
        Logger.d(this, tags);
        DamiInfo.addUserTag(tUid, tags, new SimpleResponseListener(mContext,
                R.string.request_internet_now) {
            @Override
            public void onSuccess(Object o) {
                TagResult data = (TagResult) o;
                if (data.state != null && data.state.code == 0) {
                    if (tUser.taglist == null) {
                        tUser.taglist = new ArrayList<TagBean>(1);
                    }
                    tUser.totaltag++;
                    tUser.taglist.add(0, data.data);
                    bindUserTags();
                    showToast(R.string.add_tags_success);
                } else {
                    otherCondition(data.state, ProfileActivity.this);
                }
            }
        });
    }

    /**
     * With boundary 2, the more button appears once totalcomment exceeds 2, and mutual followers
     * keep the add button. At most one comment is drawn here; tapping its author opens that
     * author's profile through profileClickListener.
     */
    private void bindCommentView() {
        List<User.CommentBean> list = tUser.commentlist;

        boolean needEdit = false;
        if (isFollowEachOther()) {
            needEdit = true;
        }

        boolean empty = decideContainerState(
                list, tUser.totalcomment, bannerComment, layoutCommentContainer,
                layoutCommentBtns, btnMoreComment, btnAddComment, 2, needEdit, R.string.see_more_evaluation
        );
        if (!empty) {
            // Clearing the container before adding rows keeps a rebind from stacking new rows
            // under the old ones.
            layoutCommentContainer.removeAllViews();
            int maxAddCount = Math.min(1, list.size());
            for (int i = 0; i < maxAddCount; i++) {
                View child = mInflater.inflate(R.layout.item_profile_comment,
                        layoutCommentContainer, false);
                UserCommentListActivity.ViewHolder viewHolder = new UserCommentListActivity.ViewHolder(child);
                viewHolder.tvContent.setMaxLines(2);
                viewHolder.tvContent.setEllipsize(TextUtils.TruncateAt.END);
                viewHolder.bindView(list.get(i), profileClickListener);
                layoutCommentContainer.addView(child);
            }
        }
    }

    /**
     * Shows up to two work entries and shows the more button once totalwork exceeds 2. alwaysEdit
     * is false here, so the edit button follows the default rules.
     */
    private void bindWorkHistory() {
        List<User.WorkExperience> list = tUser.worklist;
        final boolean empty = decideContainerState(
                list, tUser.totalwork, bannerWorkHistory, layoutWorkHistoryContainer,
                layoutWorkHistoryBtns, btnMoreWorkHistory, btnAddWorkHistory, 2, false, R.string.see_more_work_history
        );
        if (!empty) {
            layoutWorkHistoryContainer.removeAllViews();

            // On someone else's profile, if the viewer has no work history, the entries are
            // replaced by a prompt that opens the editor. Its REQUEST_EDIT_WORK_EDU result reloads
            // mUser and rebinds, so the prompt goes away once the stored login result shows an
            // entry.
            if (!isSelf() && mUser.totalwork == 0) {
                hide(layoutWorkHistoryBtns);
                TextView textView = (TextView) mInflater.inflate(R.layout.layout_wrong_type_view,
                        layoutWorkHistoryContainer, false);
                textView.setText(R.string.complete_work_history_first);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivityForResult(EditWorkHistoryActivity.getIntent(mContext, null), REQUEST_EDIT_WORK_EDU);
                    }
                });
                layoutWorkHistoryContainer.addView(textView);
            } else {
                // Math.min keeps the loop within the list when fewer than two entries came back.
                int maxAddCount = Math.min(2, list.size());

                for (int i = 0; i < maxAddCount; i++) {
                    View child = mInflater.inflate(R.layout.item_person_history, layoutWorkHistoryContainer, false);
                    WorkHistoryListActivity.ViewHolder viewHolder = new WorkHistoryListActivity.ViewHolder(child);
                    viewHolder.tvExperience.setMaxLines(2);
                    viewHolder.tvExperience.setEllipsize(TextUtils.TruncateAt.END);
                    WorkHistoryListActivity.ViewHolder.bindView(viewHolder, list.get(i));
                    layoutWorkHistoryContainer.addView(child);
                }
            }
        }
    }

    /**
     * Works like bindWorkHistory with boundary 1 and a single entry. list.get(0) runs only after
     * decideContainerState has reported a non-empty list.
     */
    private void bindEduHistory() {
        List<User.EduExperience> list = tUser.educationlist;
        boolean empty = decideContainerState(
                list, tUser.totaleducation, bannerEduHistory, layoutEduHistoryContainer,
                layoutEduHistoryBtns, btnMoreEduHistory, btnAddEduHistory, 1, false, R.string.see_more_edu_history
        );
        if (!empty) {
            layoutEduHistoryContainer.removeAllViews();

            // On someone else's profile, the viewer's own education count decides whether a prompt
            // replaces the entries, just as in the work section.
            if (!isSelf() && mUser.totaleducation == 0) {
                hide(layoutEduHistoryBtns);
                TextView textView = (TextView) mInflater.inflate(R.layout.layout_wrong_type_view,
                        layoutEduHistoryContainer, false);
                textView.setText(R.string.complete_edu_history_first);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivityForResult(EditEduHistoryActivity.getIntent(mContext, null),
                                REQUEST_EDIT_WORK_EDU);
                    }
                });
                layoutEduHistoryContainer.addView(textView);
            } else {
                View child = mInflater.inflate(R.layout.item_person_history, layoutEduHistoryContainer, false);
                EduHistoryListActivity.ViewHolder viewHolder = new EduHistoryListActivity.ViewHolder(child);
                viewHolder.tvExperience.setMaxLines(2);
                viewHolder.tvExperience.setEllipsize(TextUtils.TruncateAt.END);
                EduHistoryListActivity.ViewHolder.bindView(viewHolder, list.get(0));
                layoutEduHistoryContainer.addView(child);
            }
        }
    }

    /**
     * Starts by making all five views visible, so each call works out the state from scratch. The
     * list counts as empty when total is 0 or the list is null or empty. For another user without
     * alwaysEdit: total 5 with boundary 2 shows the more button labelled with 5 and hides the edit
     * button; total 2 hides the whole button row; an empty list hides the banner, the container
     * and the buttons. On the own profile, or with alwaysEdit, an empty section keeps its banner
     * and add button so content can be added.
     */
    private boolean decideContainerState(List<?> list, int total, View banner, ViewGroup container, ViewGroup btnContainer, Button btnMore, Button btnEdit, int boundary, boolean alwaysEdit, int moreStrResId) {
        show(banner);
        show(container);
        show(btnContainer);
        show(btnMore);
        show(btnEdit);
        boolean empty = total == 0 || list == null || list.size() == 0;
        if (empty) {
            hide(container);
            if (isSelf() || alwaysEdit) {
                hide(btnMore);
            } else {
                hide(btnContainer);
                hide(banner);
            }
        } else {
            if (total > boundary) {
                show(btnMore);
                // moreStrResId is a format string that takes the total.
                btnMore.setText(getString(moreStrResId, total));
                if (!isSelf() && !alwaysEdit) {
                    hide(btnEdit);
                }
            } else {
                hide(btnMore);
                if (!isSelf() && !alwaysEdit) {
                    hide(btnContainer);
                }
            }
        }
        return empty;
    }

    /**
     * Only someone else's profile shows the follow button, and its label names the action a tap
     * will take.
     */
    private void bindBottomBtns() {
        if (!isSelf()) {
            if (!isFollow()) {
                btnFollow.setText(R.string.add_follow);
            } else {
                btnFollow.setText(R.string.cancel_follow);
            }
        }
    }

    private void hide(View view) {
        view.setVisibility(View.GONE);
    }

    private void show(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * The title bar's ab_edit, ab_more and ab_share ids reach this method through
     * setOnClickListener(this) in initTitleBar; the remaining ids reach it through the view
     * binder.
     */
    @OnClick({R.id.iv_header,
            R.id.btn_follower, R.id.btn_fan, R.id.btn_dynamic, R.id.btn_meeting, R.id.btn_tribe, R.id.tv_relationship,
            R.id.btn_more_tags, R.id.btn_add_tag,
            R.id.btn_more_comment, R.id.btn_add_comment,
            R.id.btn_more_work_history, R.id.btn_add_work_history,
            R.id.btn_more_edu_history, R.id.btn_add_edu_history,
            R.id.btn_follow, R.id.btn_send_msg
    })
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_edit:
                startActivityForResult(
                        EditProfileActivity.getIntent(mContext, 0),
                        REQUEST_UPDATE_PROFILE);
                break;
            case R.id.ab_more:
                startActivity(ProfileSettingActivity.getIntent(mContext, tUser));
                break;
            case R.id.ab_share:
                spread();
                break;
            // Opens the image viewer with both the small and the large header image of tUser.
            case R.id.iv_header:
                mContext.startActivity(ShowImagesActivity.getIntent(mContext,
                        tUser.headsmall, tUser.headlarge));
                break;
            case R.id.btn_follower:
                startActivity(ContactActivity.getIntent(mContext, 0, tUid));
                break;
            case R.id.btn_fan:
                startActivity(ContactActivity.getIntent(mContext, 1, tUid));
                break;
            case R.id.btn_dynamic:
                startActivity(MyDynamicActivity.getIntent(mContext, tUid));
                break;
            case R.id.btn_meeting:
                startActivity(MyMeetingActivity.getIntent(mContext, tUid));
                break;
            case R.id.btn_tribe:
                startActivity(TribeActivity.getIntent(mContext, tUid));
                break;
            case R.id.tv_relationship:
                startActivity(SameFollowListActivity.getIntent(mContext, tUid));
                break;
            case R.id.btn_more_tags:
                startActivity(TagListActivity.getIntent(mContext, tUser));
                break;
            case R.id.btn_add_tag:
                showAddTagDialog();
                break;
            // Both buttons open the comment list for result with REQUEST_UPDATE_PROFILE, so an OK
            // return triggers a refetch.
            case R.id.btn_more_comment:
            case R.id.btn_add_comment:
                startActivityForResult(UserCommentListActivity.getIntent(mContext, tUser),
                        REQUEST_UPDATE_PROFILE);
                break;
            // The own history is opened for result so that edits are reloaded afterwards; someone
            // else's history is opened only for viewing.
            case R.id.btn_more_work_history:
                if (isSelf()) {
                    startActivityForResult(WorkHistoryListActivity.getIntent(mContext, tUser), REQUEST_EDIT_WORK_EDU);
                } else {
                    startActivity(WorkHistoryListActivity.getIntent(mContext, tUser));
                }
                break;
            case R.id.btn_add_work_history:
                startActivityForResult(WorkHistoryListActivity.getIntent(mContext, tUser), REQUEST_EDIT_WORK_EDU);
                break;
            case R.id.btn_more_edu_history:
                if (isSelf()) {
                    startActivityForResult(EduHistoryListActivity.getIntent(mContext, tUser), REQUEST_EDIT_WORK_EDU);
                } else {
                    startActivity(EduHistoryListActivity.getIntent(mContext, tUser));
                }
                break;
            case R.id.btn_add_edu_history:
                startActivityForResult(EduHistoryListActivity.getIntent(mContext, tUser), REQUEST_EDIT_WORK_EDU);
                break;
            // Following goes straight to the request, while unfollowing asks for confirmation
            // first; both paths end in followUser.
            case R.id.btn_follow:
                if (isFollow()) {
                    showCancelFollowDialog();
                } else {
                    followUser();
                }
                break;
            case R.id.btn_send_msg:
                startActivity(ChatMessageActivity.getIntent(mContext, tUser, false));
                break;
        }
    }

    /**
     * Offers report and share; choice 0 opens ReportActivity for tUid and any other choice shares
     * the profile.
     */
    private void showMoreDialog() {
        showMutiDialog(null, new String[]
                        {
                                getString(R.string.report),
                                getString(R.string.share)
                        },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            startActivity(ReportActivity.getIntent(mContext, tUid, 7));
                        } else {
                            spread();
                        }
                    }
                });
    }

    /**
     * isfollow 1 and 3 count as following, 2 and 3 count for isBeenFollow, and 3 alone counts as
     * mutual; 0 matches none of them.
     */
    private boolean isFollow() {
        return tUser.isfollow == 1 || tUser.isfollow == 3;
    }

    private boolean isFollowEachOther() {
        return tUser.isfollow == 3;
    }

    private boolean isBeenFollow() {
        return tUser.isfollow == 2 || tUser.isfollow == 3;
    }

    /**
     * One request both follows and unfollows. The branch is chosen by comparing the server's
     * message with the local cancel_follow_success string. Cancelling moves isfollow from 3 to 2
     * or from 1 to 0, and following moves it from 2 to 3 or from 0 to 1. mUser.followers, the
     * local follow table and ContactActivity are then updated to match before the whole view is
     * rebound.
     */
    private void followUser() {
        DamiInfo.follow(tUser.uid, new SimpleResponseListener(mContext, R.string.request_internet_now) {
            @Override
            public void onSuccess(Object o) {
                BaseNetBean data = (BaseNetBean) o;
                if (data.state != null && data.state.code == 0) {
                    if (data.state.msg.equals(getString(R.string.cancel_follow_success))) {
                        showToast(R.string.cancel_follow_success);
                        if (tUser.isfollow == 3) {
                            tUser.isfollow = 2;
                        } else if (tUser.isfollow == 1) {
                            tUser.isfollow = 0;
                        }
                        mUser.followers -= 1;

                        ContactUserTable.deleteFollowUserFromDb(mContext, tUser);
                        sendBroadcast(ContactActivity.getDeleteBroadcastIntent(tUid));
                    } else {
                        showToast(R.string.follow_success);
                        if (tUser.isfollow == 2) {
                            tUser.isfollow = 3;
                        } else if (tUser.isfollow == 0) {
                            tUser.isfollow = 1;
                        }
                        mUser.followers += 1;

                        ContactUserTable.addFollowUserToDb(mContext, tUser);
                        sendBroadcast(ContactActivity.getAddBroadcastIntent(tUser));
                    }
                    bindView();
                } else {
                    otherCondition(data.state, ProfileActivity.this);
                }
            }
        });
    }

    /**
     * Confirming calls followUser, which unfollows because the user is currently followed.
     */
    private void showCancelFollowDialog() {
        showDialog(
                getString(R.string.confirm_cancel_follow),
                null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        followUser();
                    }
                }
        );
    }

    /**
     * Span behind the empty-city prompt. super(null, 0) gives it no URL. A tap opens profile
     * editing with REQUEST_UPDATE_PROFILE, so the return reloads mUser and refetches.
     */
    class CityClickableSpan extends WeiboTextUrlSpan {
        public CityClickableSpan() {
            super(null, 0);
        }

        @Override
        public void onClick(View v) {
            startActivityForResult(
                    EditProfileActivity.getIntent(mContext, 0),
                    REQUEST_UPDATE_PROFILE
            );
        }
    }

    /**
     * Keeps the number so that a tap places a call to it through MyUtils.
     */
    class PhoneClickableSpan extends WeiboTextUrlSpan {
        private String content;
        public PhoneClickableSpan(String s) {
            super(s, 0);
            content = s;
        }

        @Override
        public void onClick(View v) {
            MyUtils.makePhonecall(mContext, content);
        }
    }

    /**
     * Created on the first share and kept so that onActivityResult can forward results to it.
     */
    private ShareManager shareManager;

    /**
     * Does nothing before the first successful fetch. Builds the profile's share link from
     * tUser.uid and shares a titled link card. It then registers callbacks for posting to the
     * dynamic feed, sending into a chat, favouriting, and a Sina variant that puts the title and
     * link into the text body.
     */
    private void spread() {
        if (tUser != null) {
            String strUrl = "http://app.example/index.php/api/Forward/user/uid/" + tUser.uid;

            if (shareManager == null) {
                shareManager = new ShareManager(this);
            }
            shareManager.shareWebLink(
                    getString(
                            R.string.spread_card_out_title,
                            mUser.realname, getString(R.string.friend_tab), tUser.realname
                    ),
                    tUser.headsmall,
                    User.getUserInfo(tUser),
                    strUrl
            );
            shareManager.setDyCallback(new ShareManager.CallDyback() {
                @Override
                public void spreadDy() {
                    showSpreadDialog();
                }

                @Override
                public void spreadChat() {
                    ChatMsgTribeHelper.goToSpreadContent(mContext, ShareManager.getChatMsg(tUser));
                }

                @Override
                public void favorite() {
                    favoriteUser();
                }

                @Override
                public void setSinaContent() {
                    shareManager.shareWebLink(
                            "",
                            "http://app.example/Public/img/app-logo.png",
                            getString(R.string.spread_card_out_title, mUser.realname,
                                    getString(R.string.friend_tab), tUser.realname)
                                    + getString(R.string.share_sina_detail) + strUrl,
                            strUrl);
                }
            });
        }
    }

    ShareContentToDynamic shareToCircleDialog;

    /**
     * The dialog is built once and reused, and its callback is replaced on every call. Confirming
     * hides the window and posts the entered text together with tUid.
     */
    private void showSpreadDialog() {
        if (shareToCircleDialog == null) {
            shareToCircleDialog = new ShareContentToDynamic((Activity) mContext);
        }
        shareToCircleDialog.setCallback(new ShareContentToDynamic.Callback() {
            @Override
            public void spread(String content) {
                shareToCircleDialog.hideWindow();
                DamiInfo.spreadDynamic(
                        5, 0, tUid,
                        "", "", "", "", content,
                        new SimpleResponseListener(mContext, R.string.request_internet_now) {
                            @Override
                            public void onSuccess(Object o) {
                                BaseNetBean data = (BaseNetBean) o;
                                if (data.state != null && data.state.code == 0) {
                                    showToast(R.string.spread_success);
                                } else {
                                    otherCondition(data.state, (Activity) mContext);
                                }
                            }
                        });
            }

            @Override
            public void spread(String content, boolean anonymous) {

            }
        });
        shareToCircleDialog.showWindow();
    }

    /**
     * Adds tUser to the favourites and shows a toast on success or hands the state to
     * otherCondition.
     */
    public void favoriteUser() {
        DamiInfo.favoriteWithId(3, tUser.uid, new SimpleResponseListener(mContext) {
            @Override
            public void onSuccess(Object o) {
                BaseNetBean data = (BaseNetBean) o;
                if (data.state != null && data.state.code == 0) {
                    showToast(R.string.favorite_success);
                } else {
                    otherCondition(data.state, ProfileActivity.this);
                }
            }
        });
    }

    ShareContentToDynamic addTagDialog;

    /**
     * Reuses a ShareContentToDynamic dialog as a tag input with its own button text, title and
     * hint. Confirming hides the dialog and sends the text through addRemoteTags, the same path
     * that TagWindowManager saves take.
     */
    private void showAddTagDialog() {
        if (addTagDialog == null) {
            addTagDialog = new ShareContentToDynamic((Activity) mContext);
        }
        addTagDialog.setConfirmBtnText(R.string.ok);
        addTagDialog.setTitle(R.string.add_tags);
        addTagDialog.setEditHint(R.string.input_tag);
        addTagDialog.setCallback(new ShareContentToDynamic.Callback() {
            @Override
            public void spread(String content) {
                addTagDialog.hideWindow();
                addRemoteTags(content);
            }

            @Override
            public void spread(String content, boolean anonymous) {

            }
        });
        addTagDialog.showWindow();
    }

    /**
     * Forwards every result to the share manager first, then acts only on RESULT_OK. A work or
     * education return refetches on the own profile or before any data has arrived; otherwise it
     * reloads mUser and rebinds without a request. A profile-update return reloads mUser and
     * refetches.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareManager != null) {
            shareManager.onActivityResult(requestCode, resultCode, data);
        }
        Logger.d(this, "onActivity result result = %d, request = %d", resultCode, requestCode);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_EDIT_WORK_EDU) {
                if (isSelf() || tUser == null) {
                    getUserInfo();
                } else {
                    mUser = DamiCommon.getLoginResult(mContext);
                    bindView();
                }
            } else if (requestCode == REQUEST_UPDATE_PROFILE) {
                mUser = DamiCommon.getLoginResult(mContext);
                getUserInfo();
            }
        }
    }

    /**
     * Author rows carry the author's uid as their view tag. An empty uid is ignored, and any other
     * uid opens a new ProfileActivity for that user.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String uid = (String) view.getTag();
            if (!TextUtils.isEmpty(uid)) {
                startActivity(getIntent(mContext, uid));
            }
        }
    };
}
