/*
 * Shows a paged list of users who recently visited, and opens a user's profile when a row is
 * tapped. The pull-to-refresh list's listener calls getData, which asks listPageManager whether a
 * request is due and which page to fetch, then calls DamiInfo.getRecentVisiteList. On success the
 * page's users go into MyAdapter and the response's page info goes back to listPageManager. When
 * any request finishes, the list's loading state is cleared and its more-data flag is set from
 * listPageManager. MyAdapter fills rows through MyViewHolder and shows each visit's date as well
 * as the shared user fields.
 */
package com.ralnetia.guiren.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.BaseUser;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.ui.tribe.MemberActivity;
import com.ralnetia.guiren.utils.DateUtils;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class RecentVisitActivity extends BaseActivity {

    private PullToRefreshListView mListView;
    /**
     * Holds the paging state shared by getData and onFinish: the page to request, whether a
     * request is due, and whether all pages are loaded.
     */
    private ListPageManager listPageManager;
    protected MyAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        setAbContentView(R.layout.general_pulltorefresh_listview);
        mTitleBar.setTitleText(R.string.visite_history);
        mTitleBar.setLogo(R.drawable.titlebar_back);

        mListView = (PullToRefreshListView) this.findViewById(R.id.listView);
        // Manual pull gestures are turned off, so rows after the first page load only through
        // scroll-loading.
        mListView.setPullRefreshEnabled(false);
        mListView.setPullLoadEnabled(false);
        mListView.setScrollLoadEnabled(true);
        listPageManager = new ListPageManager(mListView);
        // Pull-up loads the next page (getData(false)), pull-down reloads from the first
        // (getData(true)). The flag is passed unchanged to listPageManager.shouldLoadMore.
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
        // The adapter must exist before rows are tapped, since the click handler reads rows back
        // from mAdapter.
        mAdapter = new MyAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The row's uid is passed to ProfileActivity under the "user_id" key.
                intent.putExtra("user_id", ((UserBean) mAdapter.getItem(position)).uid);
                intent.setClass(mContext, ProfileActivity.class);
                startActivity(intent);

            }
        });
        // Starts the first load through the list's refresh handling; getData is called nowhere
        // else in this class, so the list fills only through the refresh listener.
        mListView.doPullRefreshing(true, 100);
    }

    private void getData(final boolean isRefresh) {
        // When this returns false, no request is sent and neither onSuccess nor onFinish runs.
        if (listPageManager.shouldLoadMore(isRefresh)) {
            DamiInfo.getRecentVisiteList(listPageManager.getPage(), new SimpleResponseListener(mContext) {
                @Override
                public void onSuccess(Object o) {
                    Logger.d(this, "size = dd");
                    RecentVisiteListBean data = (RecentVisiteListBean) o;
                    // A state code of 0 means success; any other code, or a missing state, is
                    // handed to otherCondition together with this activity.
                    if (data.state != null && data.state.code == 0) {

                        // A null or empty page leaves the current rows untouched, but the page
                        // info below is still updated. A later page goes below the rows shown.
                        if (data.data != null && data.data.size() > 0) {
                            if (isRefresh)
                                mAdapter.clear();
                            Logger.d(this, "size = " + data.data.size());
                            mAdapter.addAll(data.data);
                        }
                        // The new page info sets the next page number and the isFull result read
                        // in onFinish.
                        listPageManager.updatePage(data.pageInfo);
                    } else {
                        otherCondition(data.state, RecentVisitActivity.this);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after both success and failure, so the loading indicator stops
                    // either way.
                    mListView.onPullComplete();
                    mListView.setHasMoreData(!listPageManager.isFull());
                }
            });
        }
    }

    /**
     * Reuses the shared user row layout, adds a visible date and hides the label; dataList holds
     * the rows that clear and addAll change.
     */
    public static class MyAdapter extends BasePullRefreshAdapter<UserBean> {
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            super();
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder holder;
            if (convertView == null) {
                // The date is made visible and the label hidden only when a row is inflated,
                // because recycled rows keep those settings.
                convertView = mInflater.inflate(R.layout.item_tribe_user, null);
                holder = new MyViewHolder(convertView);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
                holder.tvDate.setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.iv_label).setVisibility(View.GONE);
                convertView.setTag(holder);
            } else {
                holder = (MyViewHolder) convertView.getTag();
            }
            UserBean user = dataList.get(position);
            bindCommonViews(user, holder);
            // time is in seconds, so it is multiplied by 1000 to get milliseconds before
            // year-month-day formatting. For example, 1,500,000,000 becomes 1,500,000,000,000 ms.
            holder.tvDate.setText(DateUtils.getStringByFormatMilli(user.time * 1000, DateUtils.dateFormatYMD));
            return convertView;
        }

        /**
         * Fills the name, post, company and avatar views that come from MemberActivity.ViewHolder;
         * bigv equal to 1 marks the avatar, and any other value clears the mark.
         */
        protected void bindCommonViews(UserBean user, MyViewHolder holder) {
            holder.tvUserName.setText(User.getUserName(user.realname, user.nickname));
            holder.tvPost.setText(user.post);
            holder.tvCompany.setText(user.company);
            holder.headView.setImage(user.headsmall);
            holder.headView.setMVP(user.bigv == 1);
        }
    }

    /**
     * Adds the date view to the shared member row holder; the inherited constructor supplies the
     * common views.
     */
    public static class MyViewHolder extends MemberActivity.ViewHolder {
        public TextView tvDate;

        public MyViewHolder(View convertView) {
            super(convertView);
        }
    }


    /**
     * The response type that onSuccess casts to; state and pageInfo come from BaseNetBean, and
     * data holds one page of visitors.
     */
    public static class RecentVisiteListBean extends BaseNetBean {
        public List<UserBean> data;
    }

    public static class UserBean extends BaseUser {
        public long time;
    }
}
