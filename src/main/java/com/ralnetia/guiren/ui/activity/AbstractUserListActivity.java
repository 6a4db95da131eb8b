/*
 * Shows a pull-to-refresh list of users, where subclasses supply the network call, the parsing of
 * users from a response, and each user's id. getData asks listPageManager whether to load, then
 * calls requestNet with the current page. On a successful response it clears the adapter if
 * refreshing, appends the parsed users and updates the paging info. Tapping a row opens the
 * profile screen for that user's id.
 */
package com.ralnetia.guiren.ui.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.BaseUser;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.view.HeadView;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;

import java.util.List;

/**
 * T's adapter holds items of type M, so the users added in getData and the item read back in the
 * click handler share one user type.
 */
public abstract class AbstractUserListActivity<T extends AbstractUserListActivity.MyAdapter<N, M>, M extends BaseUser, N extends AbstractUserListActivity.ViewHolder>
        extends BasePullToRefreshActivity<T, M> {

    public static class ViewHolder {
        public TextView tvUserName;
        public TextView tvPost;
        public TextView tvCompany;
        public HeadView headView;
        public ImageView ivLabel;

        /**
         * ivLabel is hidden on every newly built row, so a subclass that wants the label must show
         * it in its own binding.
         */
        public ViewHolder(View convertView) {
            tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            tvPost = (TextView) convertView.findViewById(R.id.tv_post);
            tvCompany = (TextView) convertView.findViewById(R.id.et_company);
            headView = (HeadView) convertView.findViewById(R.id.layout_header_mvp);
            ivLabel = (ImageView) convertView.findViewById(R.id.iv_label);
            ivLabel.setVisibility(View.GONE);
        }
    }

    protected abstract String getUid(M user);

    protected abstract List<M> getDataList(BaseNetBean result);


    public abstract static class MyAdapter<L extends ViewHolder, K extends BaseUser> extends BasePullRefreshAdapter<K> {

        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so the click handler looks the user up by position instead.
            return 0;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            L holder;
            // A new row is inflated once and its holder is stored in the tag. A recycled row gets
            // its holder back from the tag, so the cast holds only because createViewHolder built
            // it.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_tribe_user, null);
                holder = createViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (L) convertView.getTag();
            }
            K user = dataList.get(position);
            bindViews(user, holder);
            return convertView;
        }

        protected abstract L createViewHolder(View convertView);


        protected void bindViews(BaseUser user, L holder) {
            holder.tvUserName.setText(User.getUserName(user.realname, user.nickname));
            holder.tvPost.setText(user.post);
            holder.tvCompany.setText(user.company);
            holder.headView.setImage(user.headsmall);
            // The badge shows only when bigv is exactly 1; for example, bigv 0 or 2 shows no
            // badge.
            holder.headView.setMVP(1 == user.bigv);
        }

    }


    protected abstract void requestNet(int page, SimpleResponseListener listener);

    @Override
    protected void doOnCreate() {
        super.doOnCreate();
        ((ListView) this.mListView.getRefreshableView()).setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                M user = (M) mAdapter.getItem(position);
                startActivity(ProfileActivity.getIntent(mContext, getUid(user)));
            }
        });
    }


    @SuppressWarnings("unchecked")
    @Override
    protected void getData(final boolean isRefresh) {
        // The page manager decides, from isRefresh, whether a request goes out at all; if it says
        // no, nothing is sent.
        if (listPageManager.shouldLoadMore(isRefresh)) {
            SimpleResponseListener listener = new SimpleResponseListener(mContext) {
                @Override
                public void onSuccess(Object response) {
                    BaseNetBean result = (BaseNetBean) response;
                    // A null state or a nonzero code goes to otherCondition and leaves the adapter
                    // and page untouched.
                    if (result.state != null && result.state.code == 0) {
                        // Clearing happens only after a successful refresh, so a failed refresh
                        // keeps the old rows on screen.
                        if (isRefresh) {
                            ((T) mAdapter).clear();
                        }
                        List<M> dataList = getDataList(result);
                        // A null or empty list adds no rows, but the page info is still updated
                        // below.
                        if (dataList != null && dataList.size() > 0) {
                            ((T) mAdapter).addAll(dataList);
                        }
                        listPageManager.updatePage(result.pageInfo);
                    } else {
                        otherCondition(result.state, AbstractUserListActivity.this);
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // The page manager is told the request has ended on success and on failure
                    // alike.
                    listPageManager.onFinish();
                }
            };

            requestNet(listPageManager.getPage(), listener);
        }
    }

}
