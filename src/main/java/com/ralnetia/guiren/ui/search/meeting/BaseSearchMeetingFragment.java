/*
 * Shows a paged pull-to-refresh list of meetings, filtered by three drop-down selectors for time
 * state, industry and location. Each selector callback writes its choice into the shared
 * searchHolder, relabels its button and starts a pull-down refresh. A refresh calls getData, which
 * asks listPageManager for permission and a page number, then sends searchHolder's fields through
 * requestUrl. On success, parseResult turns the response into rows for the adapter. Subclasses can
 * change the filters, the request and the parsing by overriding getSelectorList, requestUrl and
 * parseResult.
 */
package com.ralnetia.guiren.ui.search.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Industry;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.net.TribeListResult;
import com.ralnetia.guiren.net.volley.IResponseListener;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.support.selector.AbstractSelectorProvider;
import com.ralnetia.guiren.support.selector.SelectorManager;
import com.ralnetia.guiren.ui.fragment.BaseFragment;
import com.ralnetia.guiren.ui.meeting.MeetingState;
import com.ralnetia.guiren.ui.meeting.detail.MeetingDetailActivity;
import com.ralnetia.guiren.ui.meeting.home.FutureListAdapter;
import com.ralnetia.guiren.utils.ViewUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BaseSearchMeetingFragment extends BaseFragment {

        @Bind(R.id.listView)
        PullToRefreshListView mListView;

    /**
     * This field, mAdapter and selectorManager are all assigned in setUp, and getData depends on
     * them.
     */
    ListPageManager<ListView> listPageManager;
    FutureListAdapter mAdapter;
    SelectorManager selectorManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // windowLayout is kept across view recreation, so inflation and setUp run only on the
        // first call. Later calls detach the old layout from its parent and rebind the fields that
        // onDestroyView nulled.
        if (windowLayout == null) {
            windowLayout = mInflater.inflate(R.layout.fragment_search_meeting, container, false);
            ButterKnife.bind(this, windowLayout);
            setUp();
        }
        ViewUtils.removeFromParent(windowLayout);
        ButterKnife.bind(this, windowLayout);
        return windowLayout;
    }

    /**
     * The button labels and searchHolder defaults are set before the providers are built. The
     * refresh listener and adapter are attached before the initial doPullRefreshing call.
     */
    protected void setUp() {
        setDefaultSelector();
        setUpDefaultSearchHolder();
        selectorManager = new SelectorManager<>(mContext, layoutSelectContainer, getSelectorList());

        PullToRefreshListView.setPullUpDownScroll(mListView, false, true, true);
        listPageManager = new ListPageManager<>(mListView);
        // Pull down reloads from scratch (isRefresh true); pull up asks for the next page (false).
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(false);
            }

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(true);
            }
        });

        mAdapter = (FutureListAdapter) new FutureListAdapter().onAttach(getContext());
        mListView.setAdapter(mAdapter);
        // Each row is a Tribe, and its id opens MeetingDetailActivity.
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tribe bean = (Tribe) parent.getItemAtPosition(position);
                startActivity(MeetingDetailActivity.getIntent(getActivity(), bean.id));
            }
        });
        mListView.doPullRefreshing(true, 100);
    }

    protected void setDefaultSelector() {
        setSelectorText(btnMeetingHomeLocation, R.string.all_location);
        setSelectorText(btnMeetingHomeIndustry, R.string.all_industry);
        setSelectorText(btnMeetingHomeTime, R.string.meeting_time);
    }

    /**
     * A value of -1 means "no filter" for isOnline and timeType; a null industryId means any
     * industry.
     */
    protected void setUpDefaultSearchHolder() {
        searchHolder.industryId = null;
        searchHolder.isOnline = -1;
        searchHolder.timeType = -1;
    }

    /**
     * This is the filter state that is shared between the selector callbacks, which write it, and
     * getData, which reads it for each request.
     */
    public SearchHolder searchHolder = new SearchHolder();

    protected List<AbstractSelectorProvider> getSelectorList() {
        List<AbstractSelectorProvider> providerList = new ArrayList<>(3);

        providerList.add(new SelectorStateProvider(mInflater, layoutSelectContainer, new SelectorManager.IOnSelect() {
            @Override
            public void onSelect(Object result) {
                // The callback starts from the unfiltered defaults, so a null result resets both
                // the label and timeType. For example, StateOngoing gives timeType 1 and the label
                // meeting_ongoing, and StateEnd gives 2.
                int idRes = R.string.meeting_time;
                searchHolder.timeType = -1;
                if (result != null) {
                    MeetingState state = (MeetingState) result;
                    switch (state) {

                        case StateNotBegin:
                            searchHolder.timeType = 0;
                            idRes = R.string.meeting_not_start;
                            break;
                        case StateOngoing:
                            searchHolder.timeType = 1;
                            idRes = R.string.meeting_ongoing;
                            break;
                        case StateEnd:
                            searchHolder.timeType = 2;
                            idRes = R.string.meeting_end;
                            break;

                    }
                }
                setSelectorText(btnMeetingHomeTime, idRes);
                // Every selection reloads the list from the start, using the updated filter.
                mListView.doPullRefreshing(true, 10);
            }

            // When a selector closes, all three arrows and label colours return to their idle
            // state, which undoes setTriangle.
            @Override
            public void onHide() {
                initTriangleRotation();
            }
        }));

        providerList.add(new SelectorIndustryProvider(mInflater, layoutSelectContainer, new SelectorManager.IOnSelect() {
            @Override
            public void onSelect(Object result) {
                // The chosen Industry's id becomes the filter, and its name becomes the button
                // text.
                Industry bean = (Industry) result;
                searchHolder.industryId = bean.id;
                setSelectorText(btnMeetingHomeIndustry, bean.name);
                mListView.doPullRefreshing(true, 10);
            }

            @Override
            public void onHide() {
                initTriangleRotation();
            }
        }));

        providerList.add(new SelectorLocationProvider(mInflater, layoutSelectContainer, new SelectorManager.IOnSelect() {
            @Override
            public void onSelect(Object result) {
                LocationModel model = (LocationModel) result;
                // cityCode is cleared first, so it survives only an offline choice. isOnline uses
                // 1 for online, 0 for offline and -1 for any, which differs from the LocationModel
                // type numbers. For example, TYPE_MEETING_ONLINE (0) maps to isOnline 1.
                searchHolder.cityCode = null;
                switch (model.type) {
                    case LocationModel.TYPE_MEETING_ONLINE:
                        searchHolder.isOnline = 1;
                        break;
                    case LocationModel.TYPE_MEETING_OFFLINE:
                        searchHolder.isOnline = 0;
                        searchHolder.cityCode = model.cityCode;
                        break;
                    case LocationModel.TYPE_MEETING_ALL:
                        searchHolder.isOnline = -1;
                        break;
                    default:
                        searchHolder.isOnline = -1;
                        break;

                }
                // The label is the province for the online and "all" choices, and the city for an
                // offline choice.
                setSelectorText(btnMeetingHomeLocation, LocationModel.getText(model));

                mListView.doPullRefreshing(true, 10);
            }

            @Override
            public void onHide() {
                initTriangleRotation();
            }
        }));
        return providerList;
    }


    protected void refreshList() {
        mListView.doPullRefreshing(true, 10);
    }

    @Override
    public void onResume() {
        // The list reloads only when the adapter is empty. This covers a first load that returned
        // nothing, or a list that onReceive cleared.
        super.onResume();
        if (mAdapter != null && mAdapter.getCount() == 0) {
            refreshList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bound fields become null here; onCreateView binds them again when the view is next
        // created.
        ButterKnife.unbind(this);
    }


    /**
     * timeType is -1 for any, 0 for not started, 1 for ongoing and 2 for ended. cityCode is set
     * only with isOnline 0.
     */
    public static class SearchHolder {
        public int isOnline;
        public String cityCode;
        public String industryId;
        public int timeType;
    }

    /**
     * Each selector button is expected to hold its label TextView as child 0; any other first
     * child causes a ClassCastException.
     */
    protected void setSelectorText(ViewGroup layout, int textResId) {
        TextView textView = (TextView) layout.getChildAt(0);
        textView.setText(textResId);
    }

    protected void setSelectorText(ViewGroup layout, String text) {
        TextView textView = (TextView) layout.getChildAt(0);
        textView.setText(text);
    }

    protected void setSelectorColor(ViewGroup layout, int color) {
        TextView textView = (TextView) layout.getChildAt(0);
        textView.setTextColor(color);
    }


    /**
     * When isRefresh is true, the adapter is emptied once a successful response arrives; when
     * false, the new rows are appended. No request is sent if listPageManager refuses this
     * direction.
     */
    private void getData(final boolean isRefresh) {
        if (!listPageManager.shouldLoadMore(isRefresh)) {
            return;
        }
        SimpleResponseListener listener = new SimpleResponseListener(mContext) {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object response) {
                BaseNetBean result = (BaseNetBean) response;
                // A non-null state with code 0 counts as success. Anything else goes to
                // otherCondition and leaves the current rows untouched, even during a refresh.
                if (result.state != null && result.state.code == 0) {
                    if (isRefresh)
                        mAdapter.clear();
                    List<Tribe> list = parseResult(result);
                    if (list != null && list.size() > 0)
                        mAdapter.addAll(list);
                    // Storing the response's pageInfo affects listPageManager.getPage, which
                    // supplies the page number for the next request.
                    listPageManager.updatePage(result.pageInfo);
                } else{
                    otherCondition(result.state,getActivity());
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // After the base class has done its own handling, listPageManager is told that the
                // request has ended.
                listPageManager.onFinish();
            }
        };

        // The filter values are read at the moment the request is sent, so a later selection does
        // not change a request already in flight.
        requestUrl(searchHolder.timeType, searchHolder.industryId, searchHolder.isOnline,searchHolder.cityCode, listPageManager.getPage(), listener);
    }

    /**
     * By default the response is cast to TribeListResult. A subclass that changes requestUrl to a
     * different response type must override this method as well.
     */
    protected List<Tribe> parseResult(BaseNetBean data){

        TribeListResult result = (TribeListResult) data;
          return  result.data;
    }

    protected void requestUrl(int type,String industryId,int isOnline,String cityCode, int page, IResponseListener listener){
        DamiInfo.getMeetingHomeList(type,industryId,isOnline,cityCode, page, listener);
    }

    /*************************** click *****************************/
    @Bind(R.id.layout_select_container)
    FrameLayout layoutSelectContainer;
    @Bind(R.id.btn_meeting_home_time)
    FrameLayout btnMeetingHomeTime;
    @Bind(R.id.btn_meeting_home_industry)
    protected FrameLayout btnMeetingHomeIndustry;
    @Bind(R.id.btn_meeting_home_location)
    FrameLayout btnMeetingHomeLocation;


    @Bind(R.id.iv_meeting_home_time)
    ImageView ivBannerTime;
    @Bind(R.id.iv_meeting_home_industry)
    ImageView ivBannerIndustry;
    @Bind(R.id.iv_meeting_home_location)
    ImageView ivBannerLocation;


    @OnClick({R.id.btn_meeting_home_time, R.id.btn_meeting_home_industry, R.id.btn_meeting_home_location})
    public void onClick(View v) {
        // Each branch first highlights its button and then opens the matching selector panel.
        switch (v.getId()) {
            case R.id.btn_meeting_home_time:
                setTriangle(Selector.State);
                selectorManager.show(Selector.State);
                break;
            case R.id.btn_meeting_home_industry:
                setTriangle(Selector.Industry);
                selectorManager.show(Selector.Industry);
                break;
            case R.id.btn_meeting_home_location:
                setTriangle(Selector.Location);
                selectorManager.show(Selector.Location);
                break;
        }
    }

    private void setTriangle(Selector selector) {
        // All three buttons are reset first, so only one arrow is ever turned 180 degrees and only
        // one label is blue.
        initTriangleRotation();
        int selectColor = getResources().getColor(R.color.blue);
        switch (selector) {
            case State:
                ivBannerTime.setRotation(180);
                setSelectorColor(btnMeetingHomeTime, selectColor);
                break;
            case Industry:
                ivBannerIndustry.setRotation(180);
                setSelectorColor(btnMeetingHomeIndustry, selectColor);
                break;
            case Location:
                ivBannerLocation.setRotation(180);
                setSelectorColor(btnMeetingHomeLocation, selectColor);
                break;
        }

    }

    private void initTriangleRotation() {
        ivBannerIndustry.setRotation(0);
        ivBannerLocation.setRotation(0);
        ivBannerTime.setRotation(0);
        resetTextColor();
    }

    private void resetTextColor() {

        // All three labels return to the secondary text colour.
        int selectColor = getResources().getColor(R.color.text_secondary_light);
        setSelectorColor(btnMeetingHomeIndustry, selectColor);
        setSelectorColor(btnMeetingHomeTime, selectColor);
        setSelectorColor(btnMeetingHomeLocation, selectColor);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
    @Override
    protected void onReceive(Intent intent) {
        // After a login-success broadcast, the list is emptied so that the next onResume finds
        // zero items and reloads.
        if (intent != null && TextUtils.equals(intent.getAction(), "com.guiren.intent.action.LOGIN_SUCCESS_ACTION")) {
            if (mAdapter != null) {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
