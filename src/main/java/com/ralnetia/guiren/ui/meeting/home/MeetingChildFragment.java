/*
 * Hosts one tab of the meeting home screen: a pull-to-refresh list driven by a BaseHomeAdapter
 * that decides which pages to request. create stores the adapter's class name in the arguments so
 * onAttach can build the adapter again when the fragment is restored; onAttach then gives it its
 * context before onCreateView wires it to the list. Pulling down refreshes and pulling up loads
 * more, with ListPageManager choosing the page number and whether a request is made. Loading
 * starts by itself only when the tab is visible, the adapter is empty and the page manager does
 * not report it full.
 */
package com.ralnetia.guiren.ui.meeting.home;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.net.TribeListResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.ui.meeting.detail.MeetingDetailActivity;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.ViewUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class MeetingChildFragment extends Fragment {

    private PullToRefreshListView pullListView;
    private View contentView;
    private BaseHomeAdapter adapter;
    private ListPageManager listPager;

    public void setAdapter(BaseHomeAdapter adapter){
        this.adapter = adapter;
    }

    public MeetingChildFragment(){


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and set up once and kept across onCreateView calls. It is detached
        // from any former parent first so it can join the new container.
        if(contentView == null){
            contentView = inflater.inflate(R.layout.general_pulltorefresh_listview , container , false);
            pullListView = (PullToRefreshListView) ViewUtils.findViewById(contentView,R.id.listView);
            setUpView();
        }
        ViewUtils.removeFromParent(contentView);
        return contentView;
    }

    private void setUpView() {
        listPager = new ListPageManager(pullListView);
        PullToRefreshListView.setPullUpDownScroll(pullListView, false, true, true);
        pullListView.setBackgroundColor(getResources().getColor(R.color.general_background));
        ListView listView = pullListView.getRefreshableView();
        listView.setAdapter(adapter);
        // For RecListAdapter rows the list has no divider and a fully transparent selector.
        if(adapter instanceof RecListAdapter){
            listView.setDivider(null);
            listView.setSelector(new ColorDrawable(0));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tribe tribe = (Tribe) adapter.getItem(position);
                startActivity(MeetingDetailActivity.getIntent(getContext() , tribe.id));
            }
        });
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMeetingList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMeetingList(false);
            }
        });
    }



    private void refresh(){
        pullListView.doPullRefreshing(true , 100);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.d(this, "onResume");
        loadDataIfNeed();
        if(pullListView != null){
            ListView listView = (ListView) pullListView.getRefreshableView();
            // Saves the first visible position and the top offset of its view, then applies them
            // again so the list returns to the same scroll point.
            if(listView.getChildCount() > 0){
                int position = listView.getFirstVisiblePosition();
                View view = listView.getChildAt(0);
                float y = view.getY();
                listView.setSelectionFromTop(position , (int) y);
            }
        }
    }

    /**
     * pullListView and listPager are created together in setUpView, so this null check also covers
     * listPager. setUserVisibleHint can call this method before any view exists.
     */
    private void loadDataIfNeed() {
        if (pullListView != null) {
            if (!listPager.isFull() && adapter.getCount() == 0 && getUserVisibleHint()) {
                refresh();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadDataIfNeed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A fragment the manager restores comes without its adapter; it is made again from the
        // class that create put in the arguments.
        if (adapter == null) {
            try {
                adapter = (BaseHomeAdapter) Class.forName(getArguments().getString("adapter")).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        // Must run before onCreateView, since rows are inflated with the inflater this sets.
        adapter.onAttach(context);
    }

    private void getMeetingList(final boolean isRefresh){
        // No request is sent when the page manager declines.
        if(listPager.shouldLoadMore(isRefresh)){
            SimpleResponseListener listener = new SimpleResponseListener(getContext()) {

                @Override
                public void onSuccess(Object object) {
                    TribeListResult result = (TribeListResult)object;
                    if (result.state != null && result.state.code == 0) {
                        // A refresh clears the old rows only once a good response arrives, so a
                        // failed refresh keeps them on screen.
                        if (isRefresh) {
                            adapter.clear();
                        }

                        if (result.data != null && result.data.size() > 0) {
                            adapter.addAll(result.data);
                        }

                        listPager.updatePage(result);
                    }else {
                        otherCondition(result.state, getActivity());
                    }
                }

                @Override
                public void onFinish() {
                    // Tells the page manager the request has ended.
                    super.onFinish();
                    listPager.onFinish();
                }
            };

            adapter.requestData(listPager.getPage() , listener);
        }
    }

    public static MeetingChildFragment create(BaseHomeAdapter adapter){
        MeetingChildFragment fragment = new MeetingChildFragment();
        fragment.setAdapter(adapter);
        Bundle args = new Bundle();
        // The adapter class needs an accessible no-argument constructor, since onAttach rebuilds
        // it with Class.newInstance from this name.
        args.putString("adapter", adapter.getClass().getName());
        fragment.setArguments(args);
        return fragment;
    }

    public void doubleClick(){
        // Needs the view to exist; it jumps to the top and then starts a refresh.
        ListView listView = (ListView) pullListView.getRefreshableView();
        listView.setSelection(0);
        refresh();
    }

    /**
     * Empties the shown data and clears the full flag. The next loadDataIfNeed, such as on resume
     * while the tab is visible, then finds an empty list that is not full and refreshes. An
     * adapter that is already empty is left as it is.
     */
    public void onLoginSuccess() {
        if(adapter != null && adapter.getCount() > 0){
            List<Tribe> tribes = adapter.getDataList();
            tribes.clear();
            adapter.notifyDataSetChanged();
            listPager.setIsFull(false);
        }
    }
}
