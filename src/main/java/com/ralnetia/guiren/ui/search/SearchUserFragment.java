/*
 * Shows user search results in the shared search fragment, with a selector choosing whether the
 * typed text is matched as a keyword, a company or an industry. onCreate reads "type" and "search"
 * from the arguments and sets the selector label. requestNet routes the text into exactly one of
 * the keyword, industry and company arguments by type, and getDataList reads the user list from
 * the reply. A new selector type or doSearch updates dataHolder and calls refreshList; tapping a
 * row opens that user's profile.
 */
package com.ralnetia.guiren.ui.search;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.QueryResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.selector.AbstractSelectorProvider;
import com.ralnetia.guiren.support.selector.SelectorManager;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;
import com.ralnetia.guiren.ui.adapter.ContactAdapter;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索人脉
 */
public class SearchUserFragment extends BaseSearchFragment<User> {
    /**
     * Holds the type and text shared by the selector, doSearch and requestNet.
     */
    private SearchHolder dataHolder = new SearchHolder();

    public static final int TYPE_SEARCH_ALL = 0;
    public static final int TYPE_SEARCH_COMPANY = 1;
    public static final int TYPE_SEARCH_INDUSTRY = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataHolder.type = getArguments().getInt("type", TYPE_SEARCH_ALL);
        dataHolder.search = getArguments().getString("search");
        updateSelectorText(getSelectorText(dataHolder.type));
    }

    @Override
    protected BasePullRefreshAdapter<User> createAdapter() {
        return new MyAdapter();
    }

    @Override
    protected void setUp() {
        super.setUp();
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User item = mAdapter.getItem(position);
                startActivity(ProfileActivity.getIntent(mContext, item.uid));
            }
        });
    }

    @Override
    protected List<AbstractSelectorProvider> createSelectorList() {
        List<AbstractSelectorProvider> list = new ArrayList<>();
        // The selector starts on the position matching the argument type.
        list.add(new SelectorUserProvider(mInflater, layoutSelectContainer, new SelectorManager.IOnSelect() {
            @Override
            public void onSelect(Object obj) {
                int type = (int) obj;
                // Only a change of type updates the label and refreshes; reselecting the current
                // type sends nothing.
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
        }, SelectorUserProvider.getPosByType(dataHolder.type)));
        return list;
    }

    class MyAdapter extends BasePullRefreshAdapter<User> {
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            User user = getItem(position);
            ContactAdapter.ViewHolder holder;
            if (convertView == null) {
                // Inflated against parent without attaching it, so the row keeps its layout
                // params; recycled views reuse the holder from the tag.
                convertView = mInflater.inflate(R.layout.item_contact_item, parent, false);
                holder = ContactAdapter.ViewHolder.getInstance(convertView);
                // The invite button is hidden once, when the row view is created; recycled rows
                // keep that state unless bindView changes it.
                holder.btnInvite.setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (ContactAdapter.ViewHolder) convertView.getTag();
            }

            ContactAdapter.ViewHolder.bindView(user, holder);
            return convertView;
        }
    }

    private String getSelectorText(int type) {
        String str = null;
        switch (type) {
            case TYPE_SEARCH_ALL:
                str = getString(R.string.search_user_all);
                break;
            case TYPE_SEARCH_COMPANY:
                str = getString(R.string.search_user_company);
                break;
            case TYPE_SEARCH_INDUSTRY:
                str = getString(R.string.search_user_industry);
                break;
            // Any type outside 0 to 2 shows the all-users label.
            default:
                str = getString(R.string.search_user_all);
                break;
        }
        return str;
    }

    @Override
    public boolean isEnableSelector() {
        return true;
    }

    @Override
    protected List<User> getDataList(BaseNetBean data) {
        QueryResult qr = (QueryResult) data;
        return qr.data.user;
    }

    @Override
    protected void requestNet(int page, SimpleResponseListener listener) {
        // Exactly one of getSearch, getIndustry and getCompany carries the text for types 0 to 2;
        // for any other type all three are null.
        DamiInfo.searchAllV3(1, dataHolder.getSearch(), null, dataHolder.getIndustry(), dataHolder.getCompany(), null, null, 0, 0, 0, page, listener);
    }

    @Override
    public String getSearchText() {
        // Returns the raw text regardless of type.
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

    static class SearchHolder {
        int type;
        String search;

        /**
         * Each getter returns search only for its own type; for example, with type 1 and "x",
         * getCompany gives "x" and the other two give null.
         */
        String getSearch() {
            return type == TYPE_SEARCH_ALL ? search : null;
        }

        String getCompany() {
            return type == TYPE_SEARCH_COMPANY ? search : null;
        }

        String getIndustry() {
            return type == TYPE_SEARCH_INDUSTRY ? search : null;
        }
    }

}
