/*
 * Base fragment for a pull-to-refresh list of dynamic items. It inflates its layout once and
 * reuses it each time the view is recreated. Pull gestures go to the subclass's getDynamicList,
 * while item clicks, row recycling and several broadcast actions go to a DynamicAdapter. A notice
 * header above the list shows a count of new alerts and opens NewDynamicActivity when tapped. A
 * static current-fragment reference decides which instance refreshes itself on resume when its
 * list is empty.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.ui.fragment.BaseMainFragment;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.ViewUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

public abstract class AbstractDyContentFragment extends BaseMainFragment {

    protected PullToRefreshListView mListView;

    private TextView tvDynamicNotifyCount;
    protected DynamicAdapter mAdapter;

    protected abstract void getDynamicList(boolean isPullDown);

    protected abstract void onSelected();

    /**
     * Read only when initView builds the adapter, so it must be set before the view is first
     * created; setting it later does not reach the adapter.
     */
    public DynamicAdapter.DynamicAdapterCallback adapterCallback;

    /**
     * Called on every scroll state change, including the return to idle; may be null.
     */
    public OnHideChatBoxListener hideChatBoxListener;

    /**
     * Milliseconds waited after hiding the header before opening the activity; plus 200 it also
     * gives the 600 ms window during which the header's parent animates layout changes.
     */
    private final int LAYOUT_TRANSITION_DURATION = 400;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs only on the first onCreateView, so listeners and broadcast actions are
        // registered once per fragment instance.
        if (windowLayout == null) {
            windowLayout = mInflater.inflate(R.layout.fragment_dynamic, null);
            initView(windowLayout);
        }
        // The cached view may still be attached to the container of a previous onCreateView, and
        // Android refuses to add a view that already has a parent.
        ViewUtils.removeFromParent(windowLayout);
        logScrollPosition("onCreateView");
        return windowLayout;
    }

    private void logScrollPosition(String s) {
        if (mListView != null) {
            Logger.d(this, s + " = " + mListView.getRefreshableView().getScrollY() + "   "
                            + mListView.getRefreshableView().getFirstVisiblePosition());
        }
    }

    protected void initView(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.listView);
        // Uses the view passed in, but addNotifyHeader reads windowLayout, so both must be the
        // same inflated layout.
        PullToRefreshListView.setPullUpDownScroll(mListView, false, true, true);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getDynamicList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getDynamicList(false);
            }

        });
        addNotifyHeader();
        // Built with whatever adapterCallback holds at this moment; null if the setter was not
        // called first.
        mAdapter = new DynamicAdapter(getActivity(), adapterCallback);
        mListView.setAdapter(mAdapter);
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Resolves the position through the list itself rather than mAdapter, and the item
                // must be a DynamicBean.TypeHolder or the cast fails.
                mAdapter.viewDynamicDetail((DynamicBean.TypeHolder) parent.getItemAtPosition(position));
            }
        });
        mListView.getRefreshableView().setRecyclerListener(mAdapter.getRecycleListener());

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (hideChatBoxListener != null) {
                    hideChatBoxListener.hideChatBox();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
            }
        });

        // These are the same six actions that onReceive dispatches on.
        registerReceiver("com.ralnetia.guiren.intent.action.DELETE_DYNAMIC", Intent.ACTION_SCREEN_OFF,
                        "com.guiren.intent.action.LOGIN_SUCCESS_ACTION",
                        "com.ralnetia.guiren.intent.action.ACTION_UPDATE_DYNAMIC_LIST",
                        "com.guiren.intent.action.ACTION_UPDATE_PROFILE", "com.ralnetia.guiren.intent.action.REFRESH_DYNAMIC");
    }

    public AbstractDyContentFragment setAdapterCallback(DynamicAdapter.DynamicAdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
        return this;
    }

    public AbstractDyContentFragment setHideChatBoxListener(OnHideChatBoxListener hideChatBoxListener) {
        this.hideChatBoxListener = hideChatBoxListener;
        return this;
    }

    /**
     * mAdapter exists only after initView, so this and getDynamicHelper need the view to have been
     * created.
     */
    public void commentMessage(String comm, DynamicBean.TypeHolder model) {
        mAdapter.commentMessage(comm, model);
    }

    public DynamicHelper getDynamicHelper() {
        return mAdapter.getDynamicHelper();
    }

    /**
     * A ViewStub can be inflated only once, so this must not run twice on the same layout. The
     * header starts hidden until a count arrives.
     */
    protected void addNotifyHeader() {
        ViewStub vs = (ViewStub) windowLayout.findViewById(R.id.vs_dy_notify_header);
        tvDynamicNotifyCount = (TextView) vs.inflate();

        tvDynamicNotifyCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tvDynamicNotifyCount.setVisibility(View.GONE);

                // Delays the activity start by 400 ms so the header can disappear first.
                tvDynamicNotifyCount.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(NewDynamicActivity.class);
                    }
                }, LAYOUT_TRANSITION_DURATION);
            }
        });

        tvDynamicNotifyCount.setVisibility(View.GONE);
    }

    /**
     * After 1500 ms, layout transitions are switched on for the header's parent, which must be a
     * LinearLayout, then the visibility change is applied. For example, a count of 3 shows the
     * header with the formatted text, and 0 hides it.
     */
    public void setDynamicNotifyCount(final int newAlertCount) {
        // Layout transition is enabled only around this visibility change
        tvDynamicNotifyCount.postDelayed(new Runnable() {

            @Override
            public void run() {
                ((LinearLayout) tvDynamicNotifyCount.getParent()).setLayoutTransition(new LayoutTransition());
                // Transitions are switched off again 400 + 200 = 600 ms later, so other layout
                // changes in the parent do not animate.
                tvDynamicNotifyCount.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ((LinearLayout) tvDynamicNotifyCount.getParent()).setLayoutTransition(null);
                    }
                }, LAYOUT_TRANSITION_DURATION + 200);

                if (newAlertCount == 0) {
                    tvDynamicNotifyCount.setVisibility(View.GONE);
                } else {
                    tvDynamicNotifyCount.setVisibility(View.VISIBLE);
                    tvDynamicNotifyCount.setText(getString(R.string.dynamic_newmsg_notify, newAlertCount));
                }
            }
        }, 1500);

    }

    @Override
    protected void onReceive(Intent intent) {
        // Intents that are null or have an empty action are ignored. Each handler needs mAdapter,
        // which exists once the view has been created.
        if (intent != null) {
            String action = intent.getAction();
            Logger.d(this, "aciton = " + action);
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("com.ralnetia.guiren.intent.action.DELETE_DYNAMIC")) {
                    String id = intent.getStringExtra("id");
                    mAdapter.deleteItem(id);
                } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                    mAdapter.stopPlayVoice();
                } else if (action.equals("com.guiren.intent.action.LOGIN_SUCCESS_ACTION")) {
                    onLoginSuccess();
                } else if (action.equals("com.ralnetia.guiren.intent.action.ACTION_UPDATE_DYNAMIC_LIST")) {
                    // A missing or null "typeholder" extra is skipped instead of being passed to
                    // the adapter.
                    DynamicBean.TypeHolder bean = (DynamicBean.TypeHolder) intent.getSerializableExtra("typeholder");
                    if (bean != null) {
                        mAdapter.replaceItem(bean);
                    }
                } else if (action.equals("com.guiren.intent.action.ACTION_UPDATE_PROFILE")) {
                    mAdapter.updateUser();
                } else if (action.equals("com.ralnetia.guiren.intent.action.REFRESH_DYNAMIC")) {
                    Logger.d(this, "onReceive");
                    // Starts a pull-down refresh immediately, which reaches getDynamicList(true)
                    // through the refresh listener.
                    mListView.doPullRefreshing(true, 0);
                }
            }
        }
    }

    protected void onLoginSuccess() {
        Logger.d(this, "aciton onLoginSuccess");
        if (mAdapter != null) {
            Logger.d(this, "aciton clear");
            // Clears the list and notifies it so stale rows disappear at once, then refreshes user
            // data.
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
            mAdapter.updateUser();
        }
    }

    /**
     * Shared by every instance and set from outside; refresh compares it by identity with this.
     */
    private static AbstractDyContentFragment fragment;

    public static void setCurrentFragment(AbstractDyContentFragment currentFragment) {
        fragment = currentFragment;
    }

    private void refresh() {
        Logger.d(this, "fragment null = " + (fragment == null) + " fragment = this =" + (fragment == this));
        // Auto-refreshes only the current fragment, only after its view exists, and only when the
        // adapter holds no items.
        if (fragment != null && (fragment == this) && mListView != null && mAdapter.getCount() == 0) {
            mListView.doPullRefreshing(true, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        logScrollPosition("onResume");
        if (mListView != null) {
            ListView listView = mListView.getRefreshableView();

            // Re-applies the first visible position with its child's top offset. For example, if
            // that row's top is at -40, setSelectionFromTop(pos, -40) keeps it scrolled 40 px
            // under the top edge.
            if (listView.getChildCount() > 0) {
                int pos = listView.getFirstVisiblePosition();
                float scrollY = listView.getChildAt(0).getY();
                listView.setSelectionFromTop(pos, (int) scrollY);
            }
        }
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAdapter != null) {
            // Stops any voice playback once the fragment is no longer visible.
            mAdapter.stopPlayVoice();
        }
    }

    public void onTitleBarDoubleClick() {
        if (mListView != null) {
            // Jumps to the top first, then starts a pull refresh after 200 ms.
            mListView.getRefreshableView().setSelection(0);
            mListView.doPullRefreshing(true, 200);
        }
    }
}
