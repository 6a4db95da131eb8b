/*
 * Drives the comment/zan switch bar on the message detail screen through two BarHolder copies of
 * the same bar: one in the given layout, and one inflated from a ViewStub the first time it is
 * needed. Both copies are kept on the same selected tab, and updateContent writes the counts into
 * both. Clicks from either copy's buttons reach onClick, which updates both and tells the activity
 * the new type. The listener from getOnScrollListener enables pull-to-refresh only at the very top
 * and shows the second bar once the first visible row moves past position 0, hiding it again at
 * row 0.
 */
package com.ralnetia.guiren.ui.chat.detail;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.support.view.StaticBarLayout;
import com.ralnetia.guiren.utils.Logger;

/**
 * 评论/赞切换栏控制器
 */
public class SwitchBarManager implements View.OnClickListener {
    private BarHolder mFreeBar;
    /**
     * Null until showStaticBar first inflates the stub.
     */
    private BarHolder mStaticBar;
    /**
     * -1 marks that no scroll event has arrived yet.
     */
    private int mLastFirstVisiblePosition = -1;
    private ChatMsgDetailActivity activity;
    private MessageInfo messageInfo;

    public SwitchBarManager(View layout, ChatMsgDetailActivity activity) {
        this.activity = activity;
        this.mFreeBar = new BarHolder(layout, this);
        // Starts on whichever type the activity already has selected.
        setType(activity.getSelectType());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_switch_comment:
                setType(ListSelectType.COMMENT);
                // Both bars are updated first, then the activity is told the new type.
                activity.setSelectType(ListSelectType.COMMENT);
                break;
            case R.id.btn_switch_zan:
                setType(ListSelectType.ZAN);
                activity.setSelectType(ListSelectType.ZAN);
                break;
        }
    }

    public void setMessageInfo(MessageInfo messageInfo) {
        this.messageInfo = messageInfo;
    }

    /**
     * 更新评论/赞总数
     */
    public void updateContent() {
        // Does nothing until setMessageInfo has been called; if the second bar is not inflated
        // yet, copyFrom gives it these texts when it is created.
        if (messageInfo != null) {
            mFreeBar.setCount(messageInfo);
            if (mStaticBar != null) {
                mStaticBar.setCount(messageInfo);
            }
        }

    }

    /**
     * 选中评论或者赞状态
     */
    public void setType(ListSelectType type) {
        mFreeBar.select(type);
        if (mStaticBar != null) {
            mStaticBar.select(type);
        }

    }

    private void showStaticBar() {
        if (mStaticBar == null) {
            // A ViewStub can be inflated only once, and the null check on mStaticBar ensures this
            // runs a single time.
            View view = ((ViewStub) activity.findViewById(R.id.layout_switch_btns_fake)).inflate();
            mStaticBar = new BarHolder(view, this);
            // Only the texts are copied, so the selection is set from the activity separately.
            mStaticBar.copyFrom(mFreeBar);
            mStaticBar.select(activity.getSelectType());
        }
        mStaticBar.show();
    }

    private void hideStaticBar() {
        if (mStaticBar != null) {
            mStaticBar.hide();
        }
    }

    /**
     * 返回一个滚动监听器，滚动状态变化会转发给传入的监听器
     */
    public AbsListView.OnScrollListener getOnScrollListener(final ListView listView,
                                                            final SwipeRefreshLayout refreshLayout,
                                                            final AbsListView.OnScrollListener onScrollListener) {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                Logger.d(this, "onScrollStateChanged = " + scrollState);
                // Only scroll state changes are forwarded; onScroll events are not passed to
                // onScrollListener.
                onScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only when the first row sits exactly at the top (or
                // nothing is laid out yet), so swipes elsewhere scroll the list.
                if (firstVisibleItem == 0 && (view.getChildCount() == 0 || view.getChildAt(0).getY() == 0)) {
                    refreshLayout.setEnabled(true);
                } else {
                    refreshLayout.setEnabled(false);
                }
                int position = listView.getFirstVisiblePosition();
                // The first event only records the position; after that, moving from row 0 to 1
                // shows the second bar and moving back to 0 hides it, while unchanged positions
                // return early.
                if (mLastFirstVisiblePosition < 0) {
                    mLastFirstVisiblePosition = position;
                    return;
                } else if (position == mLastFirstVisiblePosition) {
                    return;
                } else {
                    mLastFirstVisiblePosition = position;
                    if (position > 0) {
                        showStaticBar();
                    } else {
                        hideStaticBar();
                    }
                }
            }
        };
    }

    /**
     * The view passed in must itself be a StaticBarLayout, since its root is cast to one to draw
     * the selection triangle.
     */
    class BarHolder {
        @Bind(R.id.btn_switch_comment)
        TextView tvComment;
        @Bind(R.id.btn_switch_zan)
        TextView tvZan;

        StaticBarLayout container;

        BarHolder(View view, View.OnClickListener clickListener) {
            ButterKnife.bind(this, view);
            container = (StaticBarLayout) view;
            tvComment.setOnClickListener(clickListener);
            tvZan.setOnClickListener(clickListener);
        }

        void select(ListSelectType state) {
            setTextColor(state);
            setTrianglePos(state);
        }

        void setCount(MessageInfo messageInfo) {
            // Counts above zero use the format strings; zero or negative counts show the plain
            // label.
            if (messageInfo.totalcomment > 0) {
                tvComment.setText(activity.getString(R.string.comment_count_format, messageInfo.totalcomment));
            } else {
                tvComment.setText(R.string.comment);
            }
            if (messageInfo.totalzan > 0) {
                tvZan.setText(activity.getString(R.string.zan_count_format, messageInfo.totalzan));
            } else {
                tvZan.setText(R.string.zan);
            }
        }

        void setTextColor(ListSelectType state) {
            // Both tabs go to the secondary color first, so exactly one is highlighted; any type
            // other than COMMENT highlights zan.
            resetColor();
            int color = tvComment.getResources().getColor(R.color.text_primary_light);
            if (state == ListSelectType.COMMENT) {
                tvComment.setTextColor(color);
            } else {
                tvZan.setTextColor(color);
            }
        }

        void resetColor() {
            int color = tvComment.getResources().getColor(R.color.text_secondary_light);
            tvComment.setTextColor(color);
            tvZan.setTextColor(color);
        }

        void setTrianglePos(ListSelectType state) {
            // COMMENT maps to index 0 and ZAN to 1, the tab order expected by
            // StaticBarLayout.setSelect.
            int selectIndex = state == ListSelectType.COMMENT ? 0 : 1;
            container.setSelect(selectIndex);
        }

        void show() {
            container.setVisibility(View.VISIBLE);
        }

        void hide() {
            // GONE also removes the bar from layout, so it takes no space while hidden.
            container.setVisibility(View.GONE);
        }

        void copyFrom(BarHolder barHolder) {
            // Copies texts only; colors and the triangle position are set through select.
            tvComment.setText(barHolder.tvComment.getText());
            tvZan.setText(barHolder.tvZan.getText());
        }
    }
}
