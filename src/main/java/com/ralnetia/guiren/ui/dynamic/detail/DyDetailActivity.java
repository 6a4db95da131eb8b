/*
 * Hosts the detail screen for one dynamic. It builds a pull-to-refresh list with a header and a
 * tab bar, a chat box for writing comments, and a DataDispatcher that ties them together.
 * initComponent must create the header manager and the chat box before initListView, because the
 * dispatcher's constructor takes both; it then resolves the intent and closes the screen if no
 * dynamic is named. Clicks on the title bar, action bar, tabs and chat box grid go through
 * onClick, while results of repost, comment and like actions come back through mDyCallback and are
 * passed to the dispatcher.
 */
package com.ralnetia.guiren.ui.dynamic.detail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.bean.DynamicBean.CommentBean;
import com.ralnetia.guiren.bean.DynamicBean.SpreadBean;
import com.ralnetia.guiren.bean.DynamicBean.TypeHolder;
import com.ralnetia.guiren.bean.DynamicBean.ZanBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.view.ChatBoxGridView;
import com.ralnetia.guiren.support.view.keyboard.ChatBoxManager;
import com.ralnetia.guiren.support.view.keyboard.ChatBoxManager.OnChatBoxClickListener;
import com.ralnetia.guiren.support.view.keyboard.CustomRootLayout;
import com.ralnetia.guiren.support.view.keyboard.OnKeyboardStateChangeListener;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.activity.ReportActivity;
import com.ralnetia.guiren.ui.dynamic.DyCallback;
import com.ralnetia.guiren.ui.dynamic.DynamicHelper;
import com.ralnetia.guiren.ui.dynamic.DynamicHelper.LocalBaseViewHolder;
import com.ralnetia.guiren.ui.dynamic.detail.DataDispatcher.DataType;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class DyDetailActivity extends BaseActivity implements OnClickListener {

    private DataDispatcher mDispatcher;

    private HeaderViewManager mHeaderManager;

    private View layoutAction;
    private DynamicHelper mDynamicHelper;
    private SwipeRefreshLayout refreshLayout;
    private ChatBoxManager mChatBoxManager;

    /**
     * Extra keys that DataDispatcher.resolveIntent reads, trying the typeholder key before the sid
     * key.
     */
    public static final String KEY_TYPEHOLDER = "typeholder";
    public static final String KEY_SID = "sid";

    public static final String ACTION_UPDATE_DYNAMIC_LIST = "com.ralnetia.guiren.intent.action.ACTION_UPDATE_DYNAMIC_LIST";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        bindTitleBar();
        // The content view is set before initComponent, whose findViewById calls depend on it.
        replaceContentView(R.layout.activity_dydetail);

        initComponent();
    }

    private void bindTitleBar() {
        mTitleBar.setTitleText(R.string.dynamic_detail);
        mTitleBar.setLogo(R.drawable.titlebar_back);
        View rightButton = mTitleBar.addRightButtonView(R.drawable.titlebar_more_dot);
        rightButton.setId(R.id.ab_more);
        rightButton.setOnClickListener(this);
    }

    private void initComponent() {
        findViewById(R.id.layout_spread).setOnClickListener(this);
        findViewById(R.id.layout_comment).setOnClickListener(this);
        findViewById(R.id.layout_zan).setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.blue);

        layoutAction = findViewById(R.id.layout_action);

        // Configures the helper with two flags disabled and makes it report action results to
        // mDyCallback.
        mDynamicHelper = new DynamicHelper(mContext).disableFlag(2).disableFlag(65536);
        mDynamicHelper.setCallback(mDyCallback);
        mHeaderManager = new HeaderViewManager();
        mHeaderManager.setZanTextView((TextView) findViewById(R.id.tv_zan));

        // Order matters: initListView passes mChatBoxManager and mHeaderManager to the
        // DataDispatcher constructor, so both must exist before it runs.
        initChatBox();
        initListView();

        // Without a bean or an id the screen closes before any header or tab setup runs.
        if (!mDispatcher.resolveIntent(getIntent())) {
            finish();
            return;
        } else {
            mHeaderManager.onCreate();
            mDispatcher.onCreate();
        }
    }

    private void initListView() {
        PullToRefreshListView pullListView = (PullToRefreshListView) findViewById(R.id.listview);
        pullListView.getRefreshableView().setHeaderDividersEnabled(false);
        PullToRefreshListView.setPullUpDownScroll(pullListView, false, false, true);
        pullListView.disableEmptyView();
        // Pull down refreshes both the header and the current tab; pull up loads the next page of
        // the current tab.
        pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mDispatcher.tryToRequestData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                mDispatcher.tryToRequestData(false);
            }
        });

        ListView listView = pullListView.getRefreshableView();
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // 头部
        View headerContainer = mHeaderManager.createContainer(mInflater, listView);
        // Header order sets the list layout: the dynamic header first, the tab switch buttons
        // second, then the adapter's rows.
        listView.addHeaderView(headerContainer);

        View switchBtns = mInflater.inflate(
                R.layout.layout_dydetail_switch_btns, listView, false);
        listView.addHeaderView(switchBtns);

        // 切换
        StaticBarManager staticBarManager = new StaticBarManager(
                switchBtns, this);
        pullListView.setOnScrollListener(staticBarManager.getOnScrollListener(listView, refreshLayout));

        final DyDetailListAdapter adapter = new DyDetailListAdapter();
        pullListView.setAdapter(adapter);
        // Item clicks and long clicks are forwarded to the adapter, which decides what each row
        // does; the long-click result tells the list whether the event was consumed.
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                adapter.onItemClick(parent, view, position, id);
            }
        });
        listView.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, int position, long id) {
                return adapter.onLongItemClick(parent, view, position, id);
            }
        });

        // Built last so that every collaborator exists, with COMMENT as the starting tab.
        mDispatcher = new DataDispatcher(this, DataType.COMMENT, pullListView,
                adapter, mHeaderManager, staticBarManager, mChatBoxManager,
                mDynamicHelper, refreshLayout);
    }

    /**
     * Sets up the comment input with text only and no voice. It starts fully hidden and takes the
     * action bar's place while the keyboard is up.
     */
    public void initChatBox() {
        CustomRootLayout layoutRoot = (CustomRootLayout) findViewById(R.id.layout_root);
        mChatBoxManager = new ChatBoxManager(findViewById(R.id.layout_chat_box),
                layoutRoot, this);

        mChatBoxManager.hideAll();

        mChatBoxManager.defaultEdit().disableVoice()
        .setOnClickListener(new OnChatBoxClickListener() {

            @Override
            public boolean onClick(View v) {
                boolean intercept = false;
                switch (v.getId()) {
                    // Sending is handled here and returns true to mark the click as intercepted.
                    // Afterwards the keyboard is hidden, or, if it was already hidden and the
                    // panel root is visible, the root is hidden and the action bar comes back.
                    case R.id.send_text_btn:
                        // 发送评论
                        mDispatcher.getAdapter().commentMessage();
                        intercept = true;
                        if (mChatBoxManager.isKeyboardShowing()) {
                            mChatBoxManager.hideKeyboard();
                        } else if (mChatBoxManager.layoutPanelRoot.getVisibility() == View.VISIBLE) {
                            mChatBoxManager.hideRoot();
                            layoutAction.setVisibility(View.VISIBLE);
                        }
                        break;

                    default:
                        break;
                }

                return intercept;
            }
        });


        // When the keyboard shows, the action bar hides and the chat box root appears in its
        // place. When it is dismissed, the action bar returns only if no panel is open, so an open
        // panel keeps the chat box on screen.
        mChatBoxManager.addOnKeyboardStateChangeListener(new OnKeyboardStateChangeListener() {
            @Override
            public void onKeyboardShow() {
                if (layoutAction.getVisibility() != View.GONE) {
                    // Dismiss
                    layoutAction.setVisibility(View.GONE);

                    mChatBoxManager.showRoot();
                }
            }

            @Override
            public void onKeyboardDismiss() {
                if (layoutAction.getVisibility() != View.VISIBLE && mChatBoxManager.layoutPanel.getVisibility() != View.VISIBLE) {
                    // Show
                    layoutAction.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            layoutAction.setVisibility(View.VISIBLE);
                            mChatBoxManager.hideRoot();
                        }
                    }, 0);
                }

            }
        });

        setUpChatBoxGrid();
    }

    /**
     * Builds a one-item grid page holding the anonymous toggle, whose clicks reach onClick, and
     * sets its label from the helper's current anonymous state.
     */
    private void setUpChatBoxGrid() {
        List<View> chatBoxGridItemList = new ArrayList<View>();
        View anonymousView = ChatBoxGridView.buildGridItemView(mContext, getString(R.string.chat_anony_name), R.drawable.chat_grid_anonymous_off, R.id.chat_box_grid_anony);
        anonymousView.setOnClickListener(this);

        chatBoxGridItemList.add(anonymousView);

        mChatBoxManager.addGridPageView(ChatBoxGridView.buildPageView(mContext, chatBoxGridItemList));

        ChatBoxGridView.toggleAnonyText(anonymousView, mDynamicHelper.isAnony());
    }

    /**
     * Two ways to open the screen: with a full TypeHolder, from which the dispatcher takes the id,
     * or with only a sid.
     */
    public static Intent getIntent(Context context, TypeHolder typeHolder) {
        Intent intent = new Intent(context, DyDetailActivity.class);
        intent.putExtra(KEY_TYPEHOLDER, typeHolder);
        return intent;
    }

    public static Intent getIntent(Context context, String sid) {
        Intent intent = new Intent(context, DyDetailActivity.class);
        intent.putExtra(KEY_SID, sid);
        return intent;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_more:
                // The more menu reads the bean, so it does nothing while only an id is known.
                if (mDispatcher.getDyBean() != null) {
                    showMoreDialog();
                }
                break;
            case R.id.chat_box_grid_anony:
                // Toggles anonymous mode, restyles the chat box to match and then calls
                // clickAddBtn on the chat box.
                mDynamicHelper.toggleAnony(v);
                mChatBoxManager.toggleBlackMagicStyle(mDynamicHelper.isAnony(), v);
                mChatBoxManager.clickAddBtn();
                break;
            case R.id.layout_spread:
                mDynamicHelper.spread(mDispatcher.getDyBean());
                break;
            case R.id.layout_comment:
                // Makes the dynamic itself the comment target before asking the adapter to show
                // the chat box.
                mDispatcher.getDynamicHelper().setCommentHolder(mDispatcher.getDyBean());
                mDispatcher.getAdapter().showChatBox(null, false);
                break;
            case R.id.layout_zan:
                mDynamicHelper.zanMessage(mDispatcher.getDyBean());
                break;

            case R.id.btn_switch_comment:
                // Each tab button detaches the current holder and attaches the chosen one through
                // the dispatcher.
                mDispatcher.setDataType(DataType.COMMENT);
                break;
            case R.id.btn_switch_zan:
                mDispatcher.setDataType(DataType.ZAN);
                break;

            case R.id.btn_switch_spread:
                mDispatcher.setDataType(DataType.RETWITTE);

            default:
                break;
        }
    }

    private void showMoreDialog() {
        final TypeHolder bean = mDispatcher.getDyBean();
        if (bean != null) {
            String[] items;
            // The user's own posts and anonymous posts get only the report item. Any index other
            // than 0 means the second item, which exists only in the two-item list.
            if (mDynamicHelper.isSelf(bean) || bean.isAnony()) {
                // 只能举报
                items = new String[]{
                        getString(R.string.report)
                };
            } else {
                items = new String[]{
                        getString(R.string.report),
                        getString(R.string.add_dy_black_list)
                };
            }
            showMutiDialog(null, items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 0) {
                        startActivity(ReportActivity.getIntent(mContext, mDispatcher.getDyId(), 3));
                    } else {
                        // Adds the dynamic's author to the block list.
                        addBlackList();
                    }
                }
            });
        }
    }

    private void addBlackList() {
        // The author goes on the list of those whose dynamics the user does not see (false: not
        // "not be seen"). Success is shown only when a state is present with code 0, and anything
        // else goes to otherCondition.
        DamiInfo.addDyBlackList(mDispatcher.getDyBean().uid, false, new SimpleResponseListener(mContext, R.string.request_internet_now) {
            @Override
            public void onSuccess(Object data) {
                BaseNetBean netBean = (BaseNetBean) data;
                if (netBean.state != null && netBean.state.code == 0) {
                    showToast(R.string.add_black_list_success);
                } else {
                    otherCondition(netBean.state, mContext);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded to both the header manager and the helper.
        mHeaderManager.onActivityResult(requestCode, resultCode, data);
        mDynamicHelper.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Receives the helper's action results and passes the list-changing ones to the dispatcher.
     * Voice start and stop rebind the header's top view, and the remaining callbacks do nothing.
     */
    private DyCallback mDyCallback = new DyCallback() {

        @Override
        public void onVoiceStop() {
            mHeaderManager.bindTopView();
        }

        @Override
        public void onVoiceStart() {
            mHeaderManager.bindTopView();
        }

        @Override
        public void onSpreadSuccess(TypeHolder item, SpreadBean SpreadBean) {
            mDispatcher.onSpreadSuccess(item, SpreadBean);
        }

        @Override
        public void onCommentSuccess(TypeHolder item, CommentBean comment) {
            mDispatcher.onCommentSuccess(item, comment);
        }

        @Override
        public void onDeleteCommentSuccess(TypeHolder typeHolder, CommentBean commentBean) {
            mDispatcher.onDeleteCommentSuccess(typeHolder, commentBean);
        }

        @Override
        public void onZanSuccess(TypeHolder typeHolder, ZanBean ZanBean) {
            mDispatcher.onZanSuccess(typeHolder, ZanBean);
        }

        @Override
        public void onCancelZanSuccess(TypeHolder typeHolder, ZanBean zanBean) {
            // A cancelled like maps to onDeleteZanSuccess, which removes the logged-in user's like
            // by uid.
            mDispatcher.onDeleteZanSuccess(typeHolder, zanBean);
        }

        @Override
        public void onDeleteItemSuccess(TypeHolder TypeHolder) {

        }

        @Override
        public void notifyUpdateView(TypeHolder item) {

        }

        @Override
        public void onCommentButtonClick(TypeHolder TypeHolder, String name,
                                         boolean isShowReply, View anchorView) {

        }

        @Override
        public void onBindComment(DynamicBean.TypeHolder typeHolder,
                                  LocalBaseViewHolder holder) {
        }
    };

}
