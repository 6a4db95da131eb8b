/*
 * Shows meeting search results inside the shared meeting search screen, taking its starting state
 * from fragment arguments. onCreate copies the "type", "search" and "id" arguments into
 * dataHolder. The overridden hooks then feed those values into the base class: the industry
 * selector gets its default id and label, the base searchHolder gets the industry id, and each
 * request sends the stored search text. Results are read from the meeting list of a QueryResult.
 */
package com.ralnetia.guiren.ui.search;

import android.os.Bundle;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.net.QueryResult;
import com.ralnetia.guiren.net.volley.IResponseListener;
import com.ralnetia.guiren.support.selector.AbstractSelectorProvider;
import com.ralnetia.guiren.ui.search.meeting.BaseSearchMeetingFragment;
import com.ralnetia.guiren.ui.search.meeting.SelectorIndustryProvider;

import java.util.List;

/**
 * 搜索会议
 */
public class SearchMeetingFragment extends BaseSearchMeetingFragment implements ISearchListener {
    /**
     * Holds the argument values; doSearch replaces search, and setDefaultSelector clears it for
     * industry searches.
     */
    private SearchHolder dataHolder = new SearchHolder();

    public static final int TYPE_SEARCH_ALL = 0;
    public static final int TYPE_SEARCH_INDUSTRY = 1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataHolder.search = getArguments().getString("search");
        dataHolder.type = getArguments().getInt("type", TYPE_SEARCH_ALL);
        dataHolder.industryId = getArguments().getString("id");
    }

    static class SearchHolder {
        int type;
        String search;
        String industryId;
    }

    /**
     * Builds arguments under the same keys onCreate reads, so a bundle from here comes back into
     * dataHolder unchanged.
     */
    public static Bundle getBundle(int type, String search, String industryId) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("search", search);
        bundle.putString("id", industryId);
        return bundle;
    }

    @Override
    protected void setDefaultSelector() {
        super.setDefaultSelector();
        // For an industry search the passed text is the industry label. It is shown on the
        // industry button and then set to null, so requests carry the industry id but no keyword.
        if (dataHolder.type == TYPE_SEARCH_INDUSTRY) {
            setSelectorText(btnMeetingHomeIndustry, dataHolder.search);
            dataHolder.search = null;
        }
    }

    @Override
    protected List<AbstractSelectorProvider> getSelectorList() {
        List<AbstractSelectorProvider> list = super.getSelectorList();
        // Casts the second provider, so the base list must keep the industry provider at index 1.
        SelectorIndustryProvider selectorIndustryProvider = (SelectorIndustryProvider) list.get(1);
        selectorIndustryProvider.setDefaultId(dataHolder.industryId);
        return list;
    }

    @Override
    protected void setUpDefaultSearchHolder() {
        super.setUpDefaultSearchHolder();
        searchHolder.industryId = dataHolder.industryId;
    }

    @Override
    public void doSearch(String content) {
        dataHolder.search = content;
        refreshList();
    }

    @Override
    public void doFilter(CharSequence s) {

    }

    @Override
    protected void requestUrl(int type, String industryId, int isOnline, String cityCode, int page, IResponseListener responseListener) {
        DamiInfo.searchAllV3(2, dataHolder.search, industryId, null, null, null, cityCode, isOnline, type, 0, page, responseListener);
    }

    @Override
    protected List<Tribe> parseResult(BaseNetBean data) {
        QueryResult queryResult = (QueryResult) data;
        // Returns null when the response has no data block.
        return queryResult.data != null ? queryResult.data.meeting : null;
    }
}
