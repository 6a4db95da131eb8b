/*
 * Shows a paged list of the comments left on one user's profile, with a text-only chat box for
 * posting a new comment or a reply. A pull down reloads the first page and a pull up loads the
 * next page, both through getData, with ListPageManager tracking the page. Tapping another
 * person's comment stores them as the reply target in one shared CommentHolder, and the send
 * button posts using that target. A successful post or delete updates the adapter in place and
 * calls ProfileActivity.sendRefresh. resolveIntent must succeed before any view or network setup,
 * since every later path reads both users without checking them.
 */
package com.ralnetia.guiren.ui.personal.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.BaseUser;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.CommentItemClickHelper;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.support.view.HeadImageView;
import com.ralnetia.guiren.support.view.keyboard.ChatBoxManager;
import com.ralnetia.guiren.support.view.keyboard.CustomRootLayout;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.activity.ReportActivity;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;
import com.ralnetia.guiren.ui.dynamic.DynamicHelper;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

/**
 * 用户的评论列表
 */
public class UserCommentListActivity extends BaseActivity {

    /**
     * ButterKnife.bind in onCreate sets these fields; they are null before that and stay
     * package-visible so the binder can assign them.
     */
    @Bind(R.id.list_view)
    PullToRefreshListView mListView;
    @Bind(R.id.layout_chat_box)
    LinearLayout layoutChatbox;
    @Bind(R.id.layout_root)
    CustomRootLayout layoutRoot;

    /**
     * Once resolveIntent returns true, both users are non-null with a non-empty uid, and later
     * code relies on this without checking again.
     */
    private User          mUser;//自己
    private User          tUser;//查看页面的user
    private MyAdapter     myAdapter;
    /**
     * Decides whether getData may request another page and which page number to send.
     */
    private ListPageManager listPageManager;
    private ChatBoxManager mChatBoxManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the intent has no usable user the activity finishes here, and nothing else in it is
        // set up.
        if (resolveIntent()) {
            initTitleBar();
            setAbContentView(R.layout.general_listview_chatbox);
            ButterKnife.bind(this);
            initView();
            listPageManager = new ListPageManager(mListView);
            // Starts a pull-down refresh, which leads to onPullDownToRefresh and getData(true), so
            // the first page loads without user action.
            mListView.doPullRefreshing(true, 100);
            initComponent();
        }
    }

    private void initComponent() {
        mChatBoxManager = new ChatBoxManager(layoutChatbox, layoutRoot, this);
        mChatBoxManager.defaultEdit().disableVoice().disableGrid()
                .setOnClickListener(new ChatBoxManager.OnChatBoxClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        // True marks the click as handled; the listener returns false for every
                        // view other than the send button.
                        boolean enable = false;
                        if (v.getId() == R.id.send_text_btn) {
                            String content = mChatBoxManager.etContent
                                    .getText()
                                    .toString();
                            if (isContentOk(content)) {
                                // When commenting is blocked, the typed text and any reply target
                                // are kept.
                                if (!canComment()) {
                                    showToast(getString(R.string.comment_if_follow_each_other));
                                } else {
                                    CommentHolder holder = getCommentHolder();
                                    holder.text = content;
                                    comment(holder);
                                    // The keyboard hides as soon as the request starts; the input
                                    // text is cleared only later, on a successful response, in
                                    // initEditState.
                                    mChatBoxManager.hideKeyboard();
                                }
                            }
                            enable = true;
                        }
                        return enable;
                    }
                });
        listPageManager = new ListPageManager(mListView);
    }

    /**
     * Once the holder exists it is returned as is, so its target is whatever was last set;
     * otherwise it is created and addressed to tUser with id "0".
     */
    private CommentHolder getCommentHolder() {
        return currentCommentHolder != null ? currentCommentHolder : getCommentHolder(tUser.realname, "0");
    }

    /**
     * One holder shared by the send path and the item-click path; its target stays set until
     * resetCommentHolder runs after a successful comment.
     */
    private CommentHolder currentCommentHolder;

    /**
     * Creates the holder lazily and overwrites only its target; the text is filled in later by the
     * sender.
     */
    private CommentHolder getCommentHolder(String toName, String toId) {
        if (currentCommentHolder == null) {
            currentCommentHolder = new CommentHolder();
        }
        currentCommentHolder.toId = toId;
        currentCommentHolder.toName = toName;
        return currentCommentHolder;
    }

    private void resetCommentHolder() {
        getCommentHolder(tUser.realname, "0");
    }

    /**
     * Example: "  hello  " trims to 5 characters, fewer than 10, so a toast shows and false is
     * returned; a trimmed length of exactly 10 passes.
     */
    private boolean isContentOk(String content) {
        boolean result = false;
        if (content.trim().length() < 10) {
            showToast(getString(R.string.limit_format_bounded_left, getString(R.string.comment), 10));
        } else
            result = true;

        return result;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTitleText(R.string.comment_list);
        mTitleBar.setLogo(R.drawable.titlebar_back);
    }

    private boolean resolveIntent() {
        mUser = DamiCommon.getLoginResult(mContext);
        tUser = (User) getIntent().getSerializableExtra("user");
        if (mUser == null || tUser == null || TextUtils.isEmpty(mUser.uid) || TextUtils.isEmpty(tUser.uid)) {
            finish();
            return false;
        } else {
            return true;
        }
    }

    private boolean isSelf() {
        return tUser.uid.equals(mUser.uid);
    }

    /**
     * On one's own profile commenting is always allowed; on another's it needs the follow state to
     * be exactly 3, and any other value blocks it.
     */
    private boolean canComment() {
        return (tUser.isfollow == 3 || isSelf());
    }

    /**
     * Stores the user under the key "user", which resolveIntent reads back, so both places must
     * use the same key.
     */
    public static Intent getIntent(Context context, User user) {
        Intent intent = new Intent(context, UserCommentListActivity.class);
        intent.putExtra("user", user);
        return intent;
    }


    private void initView() {
        myAdapter = new MyAdapter();
        PullToRefreshListView.setPullUpDownScroll(mListView, false, false, true);
        mListView.setAdapter(myAdapter);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(false);
            }
        });
        // Tapping one's own comment opens the action dialog; tapping someone else's makes its
        // author the reply target and shows their name in the hint.
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User.CommentBean commentBean = myAdapter.getItem(position);
                if (commentBean.uid.equals(mUser.uid)) {
                    showItemClickDialog(commentBean);
                } else {
                    //回复该用户
                    CommentHolder holder = getCommentHolder(commentBean.realname, commentBean.uid);
                    mChatBoxManager.etContent.setHint(getString(R.string.reply_to_user, holder.toName));
                    mChatBoxManager.showKeyboard();
                }
            }
        });
        // Returning true consumes the long press, so the tap handler does not also run.
        mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                User.CommentBean commentBean = myAdapter.getItem(position);
                showItemClickDialog(commentBean);
                return true;
            }
        });
    }

    private void showItemClickDialog(final User.CommentBean commentBean) {
        CommentItemClickHelper clickHelper = new CommentItemClickHelper(mContext) {
            @Override
            public void onCopy() {
                if (commentBean.content != null) {
                    MyTextUtils.copyText(mContext, commentBean.content.content);
                }
            }

            @Override
            public void onReport() {
                mContext.startActivity(ReportActivity.getIntent(mContext, commentBean.id, 6));
            }

            @Override
            public void onDelete() {
                deleteItem(commentBean);
            }
        };
        // Profile owner: copy and delete on their own comments, and copy, report and delete on
        // others'. Visitor: copy and delete on their own comments, and only copy and report on
        // others'.
        if (isSelf()) {
            if (TextUtils.equals(commentBean.uid, mUser.uid)) {
                clickHelper.withCopy().withDelete();
            } else {
                clickHelper.withCopy().withReport().withDelete();
            }
        } else {
            if (TextUtils.equals(commentBean.uid, mUser.uid)) {
                clickHelper.withCopy().withDelete();
            } else {
                clickHelper.withCopy().withReport();
            }
        }
        clickHelper.showDialog();
    }

    /**
     * Runs after a successful send: it clears the input and points the target back at tUser, so a
     * finished reply does not carry over to the next comment.
     */
    private void initEditState() {
        mChatBoxManager.etContent.setHint(R.string.comment);
        mChatBoxManager.etContent.setText("");
        resetCommentHolder();
    }

    private void comment(final CommentHolder holder) {
        // Posts against tUser's profile; toId "0" is a plain comment and any other uid is a reply
        // addressed to holder.toName. The other fixed arguments are passed unchanged.
        DamiInfo.addProfileComment(holder.toId, 5, tUser.uid, holder.text, 0, User.getUserName(mUser), holder.toName, "2", 0, new SimpleResponseListener(this, R.string.request_internet_now) {
            @Override
            public void onSuccess(Object o) {
                DynamicHelper.CommentDynamicResult data = (DynamicHelper.CommentDynamicResult) o;
                if (data.state != null && data.state.code == 0) {
                    initEditState();
                    showToast(R.string.comment_success);
                    //刷新个人页面
                    ProfileActivity.sendRefresh(mContext, tUser.uid);
                    if (data.data != null) {
                        // The new comment is inserted at index 0, so it appears at the top without
                        // reloading the list.
                        myAdapter.addItem(0, buildCommentBean(data.data));
                    }
                } else otherCondition(data.state, UserCommentListActivity.this);
            }
        });
    }

    /**
     * Converts the comment returned by the server into the list's bean. The content object is
     * always created, and toinfo is set only for a reply. For example, toid "0" leaves toinfo
     * null, while toid "42" gets toinfo holding toname. bigv comes from mUser because the author
     * is the logged-in user.
     */
    private User.CommentBean buildCommentBean(DynamicBean.CommentBean tempBean) {
        User.CommentBean bean = new User.CommentBean();
        bean.content = new User.CommentContent();
        if (tempBean.content != null) {
            bean.content.content = tempBean.content.content;
        }
        bean.uid = tempBean.uid;
        bean.realname = tempBean.uname;
        bean.headsmall = tempBean.headsmall;
        bean.toid = tempBean.toid;
        if (bean.toid != null && !bean.toid.equals("0")) {
            bean.toinfo = new BaseUser();
            bean.toinfo.realname = tempBean.toname;
        }
        bean.time = tempBean.time;
        bean.bigv = mUser.bigv;
        bean.id = tempBean.id;
        return bean;
    }

    /**
     * The adapter is cleared only after a successful refresh response, so a failed refresh keeps
     * the old rows. When shouldLoadMore is false, no request is sent.
     */
    private void getData(final boolean isRefresh) {
        if (listPageManager.shouldLoadMore(isRefresh)) {
            DamiInfo.getUserCommentList(tUser.uid, listPageManager.getPage(), new SimpleResponseListener(mContext) {

                @Override
                public void onSuccess(Object o) {
                    UserCommentListBean data = (UserCommentListBean) o;
                    if (data.state != null && data.state.code == 0) {
                        if (isRefresh) {
                            myAdapter.clear();
                        }
                        if (data.data != null && data.data.size() > 0) {
                            myAdapter.addAll(data.data);
                        }
                        // Moves paging forward using the page info the server returned, so the
                        // next pull up asks for the following page.
                        listPageManager.updatePage(data.pageInfo);
                    } else {
                        otherCondition(data.state, UserCommentListActivity.this);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Ends the pull animation once the request finishes, whether it succeeded or
                    // not.
                    mListView.onPullComplete();
                }
            });
        }
    }

    /**
     * Response body: the comment list, plus the state and pageInfo that getData reads from
     * BaseNetBean.
     */
    public static class UserCommentListBean extends BaseNetBean {
        public List<User.CommentBean> data;
    }

    class MyAdapter extends BasePullRefreshAdapter<User.CommentBean> {

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the item listeners look rows up by position, not by id.
            return 0;
        }

        public void addItem(User.CommentBean commentBean) {
            this.dataList.add(commentBean);
            notifyDataSetChanged();
        }

        /**
         * Used to put a newly posted comment at a given index, 0 in comment().
         */
        public void addItem(int location, User.CommentBean commentBean){
            this.dataList.add(location, commentBean);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a row is inflated only when none is passed in, and its ViewHolder
            // is kept as the tag for later reuse.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_profile_comment, null);
                convertView.setTag(new ViewHolder(convertView));
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            User.CommentBean bean = getItem(position);
            viewHolder.bindView(bean, profileClickListener);

            return convertView;
        }
    }

    /**
     * Opens the profile whose uid bindView stored as the avatar's tag; an empty or missing tag
     * does nothing.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String uid = (String) v.getTag();
            if (!TextUtils.isEmpty(uid)) {
                startActivity(ProfileActivity.getIntent(mContext, uid));
            }
        }
    };

    /**
     * Deletes on the server first; the row is removed locally and the profile refreshed only after
     * a success code. A null bean sends no request.
     */
    private void deleteItem(final User.CommentBean bean) {
        if (bean != null)
            DamiInfo.delComment(bean.id, new SimpleResponseListener(mContext, R.string.request_internet_now) {
                @Override
                public void onSuccess(Object o) {
                    BaseNetBean data = (BaseNetBean) o;
                    if (data.state != null && data.state.code == 0) {
                        showToast(R.string.delete_success);
                        //刷新个人页面
                        ProfileActivity.sendRefresh(mContext, tUser.uid);
                        myAdapter.removeItem(bean);
                    } else {
                        otherCondition(data.state, UserCommentListActivity.this);
                    }
                }
            });
    }

    public static class ViewHolder {
        @Bind(R.id.iv_header)
        HeadImageView ivHeader;
        @Bind(R.id.tv_name)
        TextView      tvName;
        @Bind(R.id.tv_relationship)
        TextView      tvRelationship;
        @Bind(R.id.tv_user_info)
        TextView      tvUserInfo;
        @Bind(R.id.tv_content)
        TextView      tvContent;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
            tvName.setOnTouchListener(MyTextUtils.mTextOnTouchListener);
        }

        /**
         * Fills one row; the avatar holds the author's uid as its tag, so the one shared listener
         * can tell which profile to open.
         */
        public void bindView(User.CommentBean bean, View.OnClickListener listener) {
            ivHeader.setImage(bean.headsmall);
            Context context = tvName.getContext();
            tvName.setText(User.CommentBean.getNameStr(context, bean));
            ivHeader.setMVP(bean.bigv);
            ivHeader.setTag(bean.uid);
            ivHeader.setOnClickListener(listener);
            tvUserInfo.setText(User.getUserInfo(bean.company, bean.post));
            // Rows added by buildCommentBean always have content; rows from the server may not.
            if (bean.content != null) {
                tvContent.setText(MyTextUtils.addHttpLinks(bean.content.content));
            } else {
                tvContent.setText("");
            }
        }

    }

    /**
     * The pending send: text set at send time, plus a target where toId "0" means the profile
     * itself and any other value is the uid being replied to.
     */
    static class CommentHolder {
        public String text;
        public String toId;
        public String toName;
    }
}
