/*
 * Shows and edits one of two user block lists, chosen by a boolean intent extra, as a four-column
 * grid of avatars followed by an add cell and a delete-mode cell. The list is fetched from the
 * server into the adapter, and the ids it loads are kept in backupList as a baseline. Taps change
 * only the local adapter list, either removing users in delete mode or replacing the list with the
 * result of a picker screen. On confirm the current ids are compared with the baseline, only the
 * added and removed ids are sent, and the screen closes once the server reports success.
 */
package com.ralnetia.guiren.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.net.UserListResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.view.HeadImageView;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.ui.share.ShareActivity;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

public class DyBlackListActivity extends BaseActivity {

    /**
     * Request code for the user picker; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_ADD_USER = 1;

    @Bind(R.id.tv_info)
    TextView tvInfo;
    @Bind(R.id.pull_grid_view)
    PullToRefreshGridView pullGridView;

    private GridAdapter adapter;
    private boolean isDeleteMode = false;
    /**
     * Chooses which list is shown: it sets the title, the fetch call and the flag sent on confirm.
     */
    private boolean isNotBeSeen;
    /**
     * User ids as last loaded from the server, used as the baseline that calAddIds and calDelIds
     * diff against; local edits never change it.
     */
    private List<String> backupList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initTitleBar, whose title text depends on isNotBeSeen.
        resolveIntent();
        initTitleBar();
        setAbContentView(R.layout.activity_dy_black_list);
        // Binding comes after setAbContentView so the bound views exist, and initComponent needs
        // pullGridView already set.
        ButterKnife.bind(this);
        initComponent();
        // getData is reached only through the refresh listener set up in initComponent, where
        // every pull gesture is disabled.
        pullGridView.doPullRefreshing(true, 200);
    }

    private boolean resolveIntent() {
        isNotBeSeen = getIntent().getBooleanExtra("isNotBeSeen", false);
        return true;
    }


    public static Intent getIntent(Context context, boolean isNotBeenSee) {
        Intent intent = new Intent(context, DyBlackListActivity.class);
        // The extra key must match the one read in resolveIntent, where a missing extra reads as
        // false.
        intent.putExtra("isNotBeSeen", isNotBeenSee);
        return intent;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setLogo(R.drawable.titlebar_back);
        if (isNotBeSeen) {
            mTitleBar.setTitleText(R.string.dy_not_been_see);
        } else {
            mTitleBar.setTitleText(R.string.dy_not_see);
        }
        mTitleBar.addRightTextView(R.string.confirm)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirm();
                    }
                });

    }

    private void initComponent() {
        GridView gridView = pullGridView.getRefreshableView();
        gridView.setNumColumns(4);
        pullGridView.setScrollLoadEnabled(false);
        pullGridView.setPullLoadEnabled(false);
        pullGridView.setPullRefreshEnabled(false);
        pullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                getData(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                getData(false);
            }
        });

        adapter = new GridAdapter();
        gridView.setAdapter(adapter);
    }

    private void getData(final boolean isRefresh) {
        SimpleResponseListener listener = new SimpleResponseListener(mContext) {
            @Override
            public void onSuccess(Object o) {
                UserListResult data = (UserListResult) o;
                // A missing state or a nonzero code is passed to otherCondition, leaving both the
                // baseline and the grid unchanged.
                if (data.state == null || data.state.code != 0) {
                    otherCondition(data.state, DyBlackListActivity.this.mContext);
                    return;
                }
                if (data.data == null) {
                    return;
                }
                // The baseline is reset to exactly the server's ids, so later diffs measure edits
                // against this load.
                backupList.clear();
                backupList.addAll(extractIds(data.data));
                adapter.addAll(data.data);
                // Posting defers the redraw to the grid's message queue.
                pullGridView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the pull state started for this load.
                pullGridView.onPullComplete();
            }
        };
        if (isNotBeSeen) {
            DamiInfo.getDyNotBeSeenList(listener);
        } else {
            DamiInfo.getDyNotSeeList(listener);
        }
    }


    class GridAdapter extends BasePullRefreshAdapter<User> {
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            // Two extra cells follow the users: with 3 users the count is 5, positions 0 to 2 are
            // users, position 3 is the add cell and position 4 is the delete-mode cell.
            return dataList.size() + 2;
        }

        @Override
        public User getItem(int position) {
            // Button positions have no user, so null is returned for them.
            return position < dataList.size() ? dataList.get(position) : null;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = DyBlackListActivity.this.mInflater.inflate(R.layout.item_dy_black_list, parent, false);
                viewHolder = new ViewHolder(convertView);
                // The click listener is attached once per inflated cell; recycled cells keep it,
                // and only the position tag changes.
                viewHolder.headView.setOnClickListener(ivClickListener);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            int count = getCount();
            // The shared click listener reads this tag to tell which cell was tapped.
            viewHolder.headView.setTag(position);
            if (position >= count - 2) {
                // 显示按钮
                viewHolder.tvName.setVisibility(View.INVISIBLE);
                viewHolder.ivDelete.setVisibility(View.INVISIBLE);
                viewHolder.headView.setMVP(false);
                // The last position gets the delete icon and the one before it gets the add icon.
                if (isDelBtn(position)) {
                    viewHolder.headView.setImage(R.drawable.icon_dy_ban_actopn_del);
                } else {
                    viewHolder.headView.setImage(R.drawable.icon_dy_ban_actopn_add);
                }
            } else {
                User user = getItem(position);
                // Every user cell shows its delete mark while delete mode is on, so toggling the
                // mode only needs a data-set refresh.
                viewHolder.ivDelete.setVisibility(isDeleteMode ? View.VISIBLE : View.INVISIBLE);
                viewHolder.tvName.setVisibility(View.VISIBLE);
                viewHolder.tvName.setText(user.realname);
                viewHolder.headView.setEnableTouch(true);
                viewHolder.headView.setImage(user.headsmall);
                viewHolder.headView.setMVP(user.bigv);
            }

            return convertView;
        }
    }

    static class ViewHolder {
        @Bind(R.id.layout_header_mvp)
        HeadImageView headView;
        @Bind(R.id.tv_name)
        TextView tvName;
        @Bind(R.id.iv_delete)
        ImageView ivDelete;
        View container;

        ViewHolder(View container) {
            ButterKnife.bind(this, container);
            this.container = container;
        }
    }

    private boolean isAddBtn(int position) {
        return position == adapter.getCount() - 2;
    }

    private boolean isDelBtn(int position) {
        return position == adapter.getCount() - 1;
    }

    private View.OnClickListener ivClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            int position = (int) v.getTag();
            if (isDelBtn(position)) {
                // Toggling redraws all cells, so the delete marks appear or disappear together.
                isDeleteMode = !isDeleteMode;
                adapter.notifyDataSetChanged();
            } else if (isAddBtn(position)) {
                // In delete mode the add cell only leaves that mode instead of opening the picker.
                if (isDeleteMode) {
                    isDeleteMode = false;
                    adapter.notifyDataSetChanged();
                } else {
                    // The picker receives the current list, and its result replaces that list in
                    // onActivityResult.
                    startActivityForResult(
                            ShareActivity.getIntent(mContext, 5, adapter.getDataList()),
                            REQUEST_ADD_USER);
                }
            } else {
                final User user = adapter.getItem(position);
                if (isDeleteMode) {
                    // Removal is local only; the server learns of it when confirm sends the
                    // removed ids.
                    adapter.removeItem(user);
                } else {
                    startActivity(ProfileActivity.getIntent(mContext, user.uid));
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode != RESULT_OK || requestCode != REQUEST_ADD_USER){
            return;
        }
        List<User> list = (List<User>) data.getSerializableExtra("userlist");
        // The picker's list replaces the adapter contents wholesale while backupList stays as
        // loaded, so the next confirm reports the difference.
        adapter.clear();
        adapter.addAll(list);
    }

    private void confirm() {
        // Both id strings are computed at tap time by comparing the adapter list against the
        // baseline.
        DamiInfo.addDyBlackList(calAddIds(), calDelIds(), isNotBeSeen, new SimpleResponseListener(mContext, R.string.request_internet_now) {
            @Override
            public void onSuccess(Object o) {
                BaseNetBean data = (BaseNetBean) o;
                if (data.state == null || data.state.code != 0) {
                    otherCondition(data.state, DyBlackListActivity.this.mContext);
                    return;
                }
                // The screen closes only on a zero state code; on failure it stays open and
                // otherCondition handles the state.
                finish();
            }
        });
    }

    private String calAddIds() {
        List<String> result = extractIds(adapter.getDataList());
        logIds(result, "add from");
        logIds(backupList, "add to");
        // Keeps ids that are shown now but absent from the baseline: baseline [a, b] and current
        // [b, c] give [c].
        result.removeAll(backupList);
        logIds(result, "add result");
        return buildIds(result);
    }

    private String calDelIds() {
        // The baseline is copied so that removeAll does not alter backupList; with baseline [a, b]
        // and current [b, c] the result is [a].
        List<String> result = copyList(backupList);
        logIds(result, "del from");
        List<String> newList = extractIds(adapter.getDataList());
        logIds(newList, "del to");
        result.removeAll(newList);
        logIds(result, "del result");
        return buildIds(result);
    }

    private void logIds(List<String> ids, String msg) {
        // Prints a header line with the label, then each id on its own line.
        Logger.d(this, "======%s=====", msg);
        for (String id : ids) {
            Logger.d(this, id);
        }
    }

    private String buildIds(List<String> ids) {
        // Joins ids with commas and no trailing separator, so [x, y] gives x,y; the capacity is
        // only a size hint.
        StringBuilder builder = new StringBuilder(ids.size() * 5);
        for (String id : ids) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(id);
        }
        return builder.toString();
    }


    private <T> List<T> copyList(List<T> list) {
        List<T> newList = new ArrayList<>();
        newList.addAll(list);
        return newList;
    }

    private List<String> extractIds(List<User> list) {
        List<String> result;
        // Null or empty input still yields a new mutable list, so callers can safely call
        // removeAll on the result.
        if (list == null || list.size() == 0) {
            result = new ArrayList<>();
        } else {
            result = new ArrayList<>(list.size());
            for (User user : list) {
                result.add(user.uid);
            }
        }
        return result;
    }

}
