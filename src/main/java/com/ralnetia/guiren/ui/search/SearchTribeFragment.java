/*
 * Shows tribe search results inside the shared search fragment, with a one-entry selector that
 * switches between searching by keyword and by industry. onCreate reads "type" and "search" from
 * the arguments and sets the selector label. requestNet then sends the text either as the keyword
 * or as the industry value depending on the type, and getDataList takes the tribe list out of the
 * reply. Picking a different selector type or calling doSearch updates dataHolder and calls
 * refreshList; tapping a row opens the tribe's detail screen.
 */
package com.ralnetia.guiren.ui.search;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.net.QueryResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.selector.AbstractSelectorProvider;
import com.ralnetia.guiren.support.selector.SelectorManager;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;
import com.ralnetia.guiren.ui.adapter.TribeAdapter;
import com.ralnetia.guiren.ui.tribe.TribeDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索圈子
 */
public class SearchTribeFragment extends BaseSearchFragment<Tribe> {
    /**
     * Holds the current type and text; the same text goes into exactly one request field, chosen
     * by type.
     */
    private SearchHolder dataHolder = new SearchHolder();

    public static final int TYPE_SEARCH_ALL = 0;
    public static final int TYPE_SEARCH_INDUSTRY = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataHolder.type = getArguments().getInt("type", TYPE_SEARCH_ALL);
        dataHolder.search = getArguments().getString("search");
        updateSelectorText(getSelectorText(dataHolder.type));
    }

    @Override
    protected void setUp() {
        super.setUp();
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tribe item = mAdapter.getItem(position);
                startActivity(TribeDetailActivity.getIntent(mContext, item.id));
            }
        });
    }

    @Override
    protected BasePullRefreshAdapter<Tribe> createAdapter() {
        return new MyAdapter();
    }

    class MyAdapter extends BasePullRefreshAdapter<Tribe> {
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Tribe tribe = getItem(position);
            TribeAdapter.ViewHolder holder;
            if (convertView == null) {
                // Row views are inflated only when no recycled view is given; after that, the
                // holder stored in the tag is reused.
                convertView = mInflater.inflate(R.layout.item_tribe_list, null);
                holder = TribeAdapter.ViewHolder.getInstance(convertView);
                convertView.setTag(holder);
            } else {
                holder = (TribeAdapter.ViewHolder) convertView.getTag();
            }
            TribeAdapter.ViewHolder.bindView(holder, tribe);

            return convertView;
        }
    }

    @Override
    protected List<AbstractSelectorProvider> createSelectorList() {
        List<AbstractSelectorProvider> list = new ArrayList<>();
        // The initially highlighted position comes from the type read in onCreate, via
        // getPosByType.
        list.add(new SelectorTribeProvider(mInflater, layoutSelectContainer, new SelectorManager.IOnSelect() {
            @Override
            public void onSelect(Object obj) {
                int type = (int) obj;
                // Selecting the type already in effect does nothing, so no extra request is sent;
                // a new type updates the label and refreshes.
                if (dataHolder.type != type) {
                    dataHolder.type = type;
                    String str = getSelectorText(type);
                    updateSelectorText(str);
                    refreshList();
                }
            }

            @Override
            public void onHide() {
                rotateOff();
            }
        }, SelectorTribeProvider.getPosByType(dataHolder.type)));
        return list;
    }

    @Override
    public boolean isEnableSelector() {
        return true;
    }

    @Override
    protected List<Tribe> getDataList(BaseNetBean data) {
        QueryResult qr = (QueryResult) data;
        return qr.data.tribe;
    }

    @Override
    protected void requestNet(int page, SimpleResponseListener listener) {
        // At most one of getSearch and getIndustry is non-null, and both are null for a type other
        // than 0 or 1.
        DamiInfo.searchAllV3(3, dataHolder.getSearch(), null, dataHolder.getIndustry(), null, null, null, 0, 0, 0, page, listener);
    }

    @Override
    public String getSearchText() {
        // Returns the raw text whatever the type.
        return dataHolder.search;
    }

    @Override
    public void doSearch(String content) {
        dataHolder.search = content;
        refreshList();
    }

    @Override
    public void doFilter(CharSequence s) {

    }

    private String getSelectorText(int type) {
        String str = null;
        // Unknown types fall back to the all-search label, the same as type 0.
        switch (type) {
            case TYPE_SEARCH_ALL:
                str = getString(R.string.search_tribe_all);
                break;
            case TYPE_SEARCH_INDUSTRY:
                str = getString(R.string.search_tribe_industry);
                break;
            default:
                str = getString(R.string.search_tribe_all);
                break;
        }
        return str;
    }

    static class SearchHolder {
        int type;
        String search;

        /**
         * Type 0 sends the text as the keyword and type 1 sends it as the industry; for example,
         * type 1 with "x" gives null here and "x" from getIndustry.
         */
        String getSearch() {
            return type == TYPE_SEARCH_ALL ? search : null;
        }

        String getIndustry() {
            return type == TYPE_SEARCH_INDUSTRY ? search : null;
        }
    }

}
