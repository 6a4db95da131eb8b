/*
 * Coordinates the dynamic-detail screen's list. It keeps one lazily created data holder per tab
 * (comments, reposts, likes), switches which holder is attached to the shared list view, and
 * routes refresh and load-more requests to the current holder. The constructor registers the
 * dispatcher with the adapter, the header manager, the static bar manager and the swipe layout, so
 * they can call back into it. The activity calls resolveIntent first and calls onCreate only when
 * resolveIntent succeeds. Action results such as a new comment or a removed like update the
 * matching holder if it exists, then refresh the bar counts.
 */
package com.ralnetia.guiren.ui.dynamic.detail;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.bean.DynamicBean.CommentBean;
import com.ralnetia.guiren.bean.DynamicBean.SpreadBean;
import com.ralnetia.guiren.bean.DynamicBean.TypeHolder;
import com.ralnetia.guiren.bean.DynamicBean.ZanBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.support.view.keyboard.ChatBoxManager;
import com.ralnetia.guiren.ui.dynamic.DynamicHelper;
import com.ralnetia.guiren.utils.ViewUtils;
import com.ralnetia.guiren.view.pulltorefresh.ILoadingLayout;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

public class DataDispatcher implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tabs the detail list can show; each value maps to its own data holder in getDataHolder.
     */
    public static enum DataType {
        COMMENT,
        RETWITTE,
        ZAN
    }

    private Activity mActivity;
    private DyDetailListAdapter mAdapter;

    /**
     * Tab whose holder drives the list; the constructor replaces this default with the caller's
     * type.
     */
    private DataType mCurrentType = DataType.COMMENT;

    private PullToRefreshListView mListView;

    private HeaderViewManager mHeaderManager;
    private StaticBarManager mStaticBarManager;
    private ChatBoxManager mChatBoxManager;

    private DynamicHelper mDynamicHelper;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Created on first request by getDataHolder and then kept, so a tab's loaded items survive
     * switching away and back; each stays null until its tab is first asked for, which the success
     * callbacks check before adding or removing items.
     */
    private DyDetailListDataHolder<DynamicBean.CommentBean> commentHolder;
    private DyDetailListDataHolder<DynamicBean.ZanBean> zanHolder;
    private DyDetailListDataHolder<DynamicBean.SpreadBean> retwitteHolder;

    /**
     * Either value may be set without the other: an intent carrying only a sid leaves mDyBean null
     * until dispatchUpdateBean supplies it.
     */
    private String mDyId;
    private TypeHolder mDyBean;

    public DataDispatcher(Activity activity, DataType type, PullToRefreshListView listView, DyDetailListAdapter adapter,
                          HeaderViewManager headerManager, StaticBarManager staticBarManager,
                          ChatBoxManager chatBoxManager, DynamicHelper dynamicHelper, SwipeRefreshLayout refreshLayout) {
        mActivity = activity;
        mCurrentType = type;
        mAdapter = adapter;
        mHeaderManager = headerManager;
        mStaticBarManager = staticBarManager;
        mChatBoxManager = chatBoxManager;
        mListView = listView;
        mDynamicHelper = dynamicHelper;
        mRefreshLayout = refreshLayout;

        // Registration happens here because the collaborators exist before the dispatcher; from
        // now on they reach its getters and callbacks through this reference.
        mAdapter.setDispatcher(this);
        mHeaderManager.setDispatcher(this);
        mStaticBarManager.setDispatcher(this);

        mRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Prefers the serialized TypeHolder extra and takes its id; otherwise it reads the sid extra.
     * Returns false when there is neither a bean nor a non-empty id, which makes the activity
     * finish. A null intent skips the reading, so the result then depends on whatever was already
     * held.
     */
    public boolean resolveIntent(Intent intent) {
        if (intent != null) {
            mDyBean = (TypeHolder) intent.getSerializableExtra(DyDetailActivity.KEY_TYPEHOLDER);
            if (mDyBean == null) {
                mDyId = intent.getStringExtra(DyDetailActivity.KEY_SID);
            } else {
                mDyId = mDyBean.id;
            }
        }

        // Runs even for a null intent or missing extras, before the result is returned.
        mHeaderManager.onResolveIntent();

        return mDyBean != null || !TextUtils.isEmpty(mDyId);
    }

    /**
     * Stores a freshly loaded dynamic, hands it to the header and refreshes the bar counts and
     * like state.
     */
    public void dispatchUpdateBean(TypeHolder bean) {
        mDyBean = bean;
        mHeaderManager.setDyBean(mDyBean);
        onUpdateTypeBean();
    }

    public ChatBoxManager getChatBoxManager() {
        return mChatBoxManager;
    }

    public DynamicHelper getDynamicHelper() {
        return mDynamicHelper;
    }

    /**
     * Casts the stored Activity, so this getter works only when the dispatcher was built by a
     * DyDetailActivity.
     */
    public DyDetailActivity getActivity() {
        return (DyDetailActivity) mActivity;
    }

    public DyDetailListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * The inner ListView held by the pull-to-refresh wrapper; headers and the adapter live on it.
     */
    public ListView getListView() {
        return mListView.getRefreshableView();
    }

    public PullToRefreshListView getRefreshListView() {
        return mListView;
    }

    public String getDyId() {
        return mDyId;
    }

    public TypeHolder getDyBean() {
        return mDyBean;
    }

    /**
     * Returns the holder for a tab and creates it on first use. A null type gives null, and any
     * type other than COMMENT or RETWITTE falls to the like holder.
     */
    private DyDetailListDataHolder<?> getDataHolder(DataType type) {
        DyDetailListDataHolder<?> holder = null;
        if (type == null) {
            holder = null;
        } else if (type == DataType.COMMENT) {
            if (commentHolder == null) {
                commentHolder = new DyDetailListDataHolder<CommentBean>(this, DataType.COMMENT);
            }
            holder = commentHolder;
        } else if (type == DataType.RETWITTE) {
            if (retwitteHolder == null) {
                retwitteHolder = new DyDetailListDataHolder<>(this, DataType.RETWITTE);
            }
            holder = retwitteHolder;
        } else {
            if (zanHolder == null) {
                zanHolder = new DyDetailListDataHolder<>(this, DataType.ZAN);
            }
            holder = zanHolder;
        }

        return holder;
    }

    /**
     * Only records the tab; unlike setDataType it neither detaches nor attaches a holder.
     */
    public void setCurrentDataType(DataType type) {
        mCurrentType = type;
    }

    public DataType getCurrentDataType() {
        return mCurrentType;
    }

    /**
     * Detaches the old tab's holder before switching, so only one holder drives the list. When the
     * type is unchanged the same holder is detached and attached again, which is how onCreate
     * performs the first attach.
     */
    public void setDataType(DataType type) {
        getDataHolder(mCurrentType).detachFromView();
        setCurrentDataType(type);
        getDataHolder(type).attachToView();
    }

    /**
     * Waits for the list's first layout, then attaches the current tab 50 ms later; the listener
     * removes itself, so this happens once. The bar's selection is set right away, before the
     * deferred attach runs.
     */
    public void onCreate() {
        mListView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setDataType(getCurrentDataType());
                    }
                }, 50L);

                ViewUtils.removeOnGlobalLayoutListener(mListView, this);
            }
        });

        mStaticBarManager.select(getCurrentDataType());
    }

    /**
     * A refresh also reloads the header's dynamic (passing false to loadingDyData) and restarts
     * the current tab; load-more only pages the current tab.
     */
    public void tryToRequestData(boolean isRefresh) {
        if (isRefresh) {
            mHeaderManager.loadingDyData(false);
            getDataHolder(mCurrentType).refresh();
        } else {
            getDataHolder(mCurrentType).loadMore();
        }
    }

    /**
     * Entry point for the swipe gesture; when canRefresh refuses, the spinner the gesture started
     * is turned off at once.
     */
    @Override
    public void onRefresh() {
        if (canRefresh()) {
            tryToRequestData(true);
        } else {
            hideRefreshing();
        }
    }

    /**
     * False only when both the header and the current holder are already refreshing.
     */
    public boolean canRefresh() {
        return !mHeaderManager.isRefreshing() || !getDataHolder(mCurrentType).isRefreshing();
    }

    public boolean isHeaderLoading() {
        return mHeaderManager.isRefreshing();
    }

    /**
     * 更新下拉刷新的状态，当Header和当前DataHolder都停止加载时，停止Refreshing
     */
    public void updateRefreshingState() {
        // For example, if the header has finished while the comment holder is still refreshing,
        // the spinner stays on.
        if (isHeaderLoading() || getDataHolder(mCurrentType).isRefreshing()) {
            showRefreshing();
        } else {
            hideRefreshing();
        }
    }

    /**
     * Ends the pull-up gesture first. It then shows the footer spinner if the holder is still
     * loading, or otherwise tells the list whether more data can be pulled.
     */
    public void updateLoadingMoreState() {
        mListView.onPullUpRefreshComplete();

        DyDetailListDataHolder<?> dataHolder = getDataHolder(mCurrentType);
        if (dataHolder.isLoadingMore()) {
            showFooterLoading();
        } else {
            mListView.setHasMoreData(dataHolder.hasMore());
        }
    }

    public void hideRefreshing() {
        mRefreshLayout.setRefreshing(false);
    }

    public void showRefreshing() {
        mRefreshLayout.setRefreshing(true);
    }

    public void showFooterLoading() {
        mListView.getFooterLoadingLayout().setState(ILoadingLayout.State.REFRESHING);
    }

    /**
     * Ignored when the changed tab is not the visible one, so edits to a background holder neither
     * resize the footer nor redraw the list.
     */
    public void resizeFooterInCurrent(DataType type) {
        if (mCurrentType == type) {
            getDataHolder(mCurrentType).resizeFooterHeight();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The comment is added only if the comment tab was ever opened; the bar count updates either
     * way.
     */
    public void onCommentSuccess(TypeHolder item, CommentBean comment) {
        if (commentHolder != null) {
            commentHolder.addItem(comment);
            resizeFooterInCurrent(DataType.COMMENT);
        }

        mStaticBarManager.updateValue();
    }

    public void onDeleteCommentSuccess(TypeHolder item, CommentBean comment) {
        if (commentHolder != null) {
            commentHolder.removeItem(comment);
            resizeFooterInCurrent(DataType.COMMENT);
        }

        mStaticBarManager.updateValue();
    }

    public void onZanSuccess(TypeHolder item, ZanBean bean) {
        if (zanHolder != null) {
            zanHolder.addItem(bean);
            resizeFooterInCurrent(DataType.ZAN);
        }

        onUpdateTypeBean();
    }

    /**
     * Removes the first like whose uid matches the logged-in user; the passed bean is not used for
     * matching. With no login it returns at once.
     */
    public void onDeleteZanSuccess(TypeHolder item, ZanBean bean) {
        if (zanHolder != null) {
            int count = zanHolder.getCount();
            // 移除自己的赞
            User user = getDynamicHelper().getLogin();
            if (user == null) {
                return;
            }

            for (int i = 0; i < count; i++) {
                if (TextUtils.equals(zanHolder.getItem(i).uid, user.uid)) {
                    zanHolder.removeAtPosition(i);
                    resizeFooterInCurrent(DataType.ZAN);
                    break;
                }
            }
        }

        onUpdateTypeBean();
    }

    public void onSpreadSuccess(TypeHolder item, SpreadBean bean) {
        if (retwitteHolder != null) {
            retwitteHolder.addItem(bean);
            resizeFooterInCurrent(DataType.RETWITTE);
        }

        mStaticBarManager.updateValue();
    }

    /**
     * Shared follow-up after changes that affect the counts or the user's own like state.
     */
    public void onUpdateTypeBean() {
        mStaticBarManager.updateValue();
        mHeaderManager.updateIsZan();
    }

    /**
     * Called when the user scrolls the list by touch; hides the soft keyboard if it is open.
     */
    public void onListViewTouchScroll() {
        if (mChatBoxManager.isKeyboardShowing()) {
            mChatBoxManager.hideKeyboard();
        }
    }
}
