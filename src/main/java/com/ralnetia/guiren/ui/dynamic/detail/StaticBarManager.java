/*
 * Keeps two copies of the comment/spread/zan switch bar in step. The free bar is laid out in the
 * page, and a static copy is inflated lazily from a ViewStub and shown once the list scrolls past
 * its first item. Both bars get the same counts and selection through updateValue and select, and
 * every click selects a tab and is then forwarded to the activity. The scroll listener also
 * enables swipe-to-refresh only at the very top of the list. setDispatcher must be called before
 * scrolling or updateValue, because both read the dispatcher.
 */
package com.ralnetia.guiren.ui.dynamic.detail;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.support.view.StaticBarLayout;
import com.ralnetia.guiren.utils.Logger;

public class StaticBarManager implements View.OnClickListener {

    private DyDetailActivity mActivity;
    private BarHolder mFreeBar;
    private BarHolder mStaticBar;
    private DataDispatcher mDispatcher;

    public StaticBarManager(View view, DyDetailActivity listener) {
        mActivity = listener;
        mFreeBar = new BarHolder(view);

        bindView(view);
    }

    private void bindView(View view) {
        view.findViewById(R.id.btn_switch_comment).setOnClickListener(this);
        view.findViewById(R.id.btn_switch_spread).setOnClickListener(this);
        view.findViewById(R.id.btn_switch_zan).setOnClickListener(this);
    }

    public void setDispatcher(DataDispatcher dispatcher) {
        mDispatcher = dispatcher;
    }

    /**
     * The first call inflates the stub, copies the free bar's current texts and applies the
     * current selection, because counts may have been set before this bar existed. Later calls
     * only change visibility.
     */
    private void showStaticBar() {
        if (mStaticBar == null) {
            ViewStub stub = (ViewStub) mActivity.findViewById(R.id.layout_switch_btns_fake);
            View view = stub.inflate();
            mStaticBar = new BarHolder(view);
            mStaticBar.copyFrom(mFreeBar);
            mStaticBar.select(mDispatcher.getCurrentDataType(), false);
        }

        mStaticBar.show();
    }

    private void hideStaticBar() {
        if (mStaticBar != null) {
            mStaticBar.hide();
        }
    }

    /**
     * -1 means no position has been seen yet, so the first onScroll only records the position and
     * does not show or hide anything.
     */
    private int mLastFirstVisiblePosition = -1;
    public AbsListView.OnScrollListener getOnScrollListener(final ListView listView,
                                                            final SwipeRefreshLayout refreshLayout) {

        return new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Logger.d(this, "onScrollStateChanged = " + scrollState);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // Notifies the dispatcher only when a drag starts, not on fling or idle.
                    mDispatcher.onListViewTouchScroll();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // Refresh is allowed only when the first item is flush with the top, or the list
                // has no children. If the first item is partly scrolled up, its Y is negative and
                // refresh is disabled, so the swipe scrolls the list instead.
                if (firstVisibleItem == 0 && (view.getChildCount() == 0 || view.getChildAt(0).getY() == 0)) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }

                int currentPos = listView.getFirstVisiblePosition();
                if (mLastFirstVisiblePosition < 0) {
                    mLastFirstVisiblePosition = currentPos;
                } else {
                    // The bars react only when the first visible position changes. For example, 0
                    // to 1 shows the static bar and 1 to 0 hides it; 1 to 2 just shows it again.
                    if (currentPos != mLastFirstVisiblePosition) {
                        mLastFirstVisiblePosition = currentPos;
                        if (currentPos > 0) {
                            showStaticBar();
                        } else {
                            hideStaticBar();
                        }
                    }
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switch_comment:
                select(DataDispatcher.DataType.COMMENT);
                break;

            case R.id.btn_switch_zan:
                select(DataDispatcher.DataType.ZAN);
                break;

            case R.id.btn_switch_spread:
                select(DataDispatcher.DataType.RETWITTE);
                break;
        }

        // Every click is forwarded to the activity after the selection is updated, including
        // clicks on views other than the three tabs.
        mActivity.onClick(v);
    }

    public void updateValue() {
        DynamicBean.TypeHolder holder = mDispatcher.getDyBean();
        if (holder != null) {
            mFreeBar.setCount(holder.totalcomment, holder.totalkuosan,
                    holder.totalzan);
            if (mStaticBar != null) {
                mStaticBar.setCount(holder.totalcomment, holder.totalkuosan,
                        holder.totalzan);
            }

            // The current selection is reapplied after the counts change, without animation.
            select(mDispatcher.getCurrentDataType());
        }
    }

    public void select(DataDispatcher.DataType type, boolean isAnim) {
        // The free bar always exists; the static bar is updated only once it has been inflated.
        mFreeBar.select(type, isAnim);
        if (mStaticBar != null) {
            mStaticBar.select(type, isAnim);
        }
    }

    public void select(DataDispatcher.DataType type) {
        select(type, false);
    }

    /**
     * Wraps one bar layout and its three tab texts, and registers the manager as their click
     * listener.
     */
    class BarHolder {
        TextView tvComment;
        TextView tvSpread;
        TextView tvZan;
        StaticBarLayout layoutBar;

        BarHolder(View view) {
            layoutBar = (StaticBarLayout) view;
            tvComment = (TextView) view.findViewById(R.id.btn_switch_comment);
            tvSpread = (TextView) view.findViewById(R.id.btn_switch_spread);
            tvZan = (TextView) view.findViewById(R.id.btn_switch_zan);

            tvComment.setOnClickListener(StaticBarManager.this);
            tvSpread.setOnClickListener(StaticBarManager.this);
            tvZan.setOnClickListener(StaticBarManager.this);
        }

        void select(DataDispatcher.DataType type, boolean isAnim) {
            setTextColor(type);
            setTrianglePos(type, isAnim);
        }

        /**
         * All three tabs are reset to the secondary color and then one is highlighted. Any type
         * other than COMMENT or RETWITTE highlights zan.
         */
        void setTextColor(DataDispatcher.DataType type) {
            resetColor();
            int color = tvComment.getResources().getColor(
                    R.color.text_primary_light);
            if (type == DataDispatcher.DataType.COMMENT) {
                tvComment.setTextColor(color);
            } else if (type == DataDispatcher.DataType.RETWITTE) {
                tvSpread.setTextColor(color);
            } else {
                tvZan.setTextColor(color);
            }
        }

        void resetColor() {
            int color = tvComment.getResources().getColor(
                    R.color.text_secondary_light);
            tvComment.setTextColor(color);
            tvSpread.setTextColor(color);
            tvZan.setTextColor(color);
        }

        void setTrianglePos(DataDispatcher.DataType type, boolean isAnim) {
            // Maps the type to the tab index in the bar: RETWITTE is 0, COMMENT 1, ZAN 2. Any
            // other value keeps 1.
            int pos = 1;
            switch (type) {
                case COMMENT:
                    pos = 1;
                    break;

                case RETWITTE:
                    pos = 0;
                    break;

                case ZAN:
                    pos = 2;
                    break;
            }

            layoutBar.setSelect(pos);
        }

        void show() {
            layoutBar.setVisibility(View.VISIBLE);
        }

        void hide() {
            layoutBar.setVisibility(View.GONE);
        }

        /**
         * Copies only the texts; the selection is applied separately by the caller.
         */
        void copyFrom(BarHolder holder) {
            tvComment.setText(holder.tvComment.getText());
            tvSpread.setText(holder.tvSpread.getText());
            tvZan.setText(holder.tvZan.getText());
        }

        void setCount(int countComment, int countSpread, int countZan) {
            // Each count is formatted into its own string resource, so both bars show identical
            // labels.
            tvComment.setText(mActivity.getString(R.string.comment_count_format,
                    countComment));
            tvSpread.setText(mActivity.getString(R.string.spread_count_format,
                    countSpread));
            tvZan.setText(mActivity.getString(R.string.zan_count_format, countZan));
        }
    }
}
