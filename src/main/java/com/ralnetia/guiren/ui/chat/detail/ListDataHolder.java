/*
 * Keeps one paged list, either comments or zan entries for the activity's message, that the
 * activity's shared adapter and ListView show while this holder is selected. refresh and loadMore
 * both go through onRequestServer, whose listener raises and clears the refreshing or loading-more
 * flag around the request and passes a successful response to parseResult, which replaces or
 * appends rows and advances mPage. detachFromView saves the scroll position; attachToView rebinds
 * the adapter to this holder, restores that position and calls the activity's tryToRequestData
 * when the list is empty and more data may exist. A generation counter lets a refresh invalidate a
 * load-more response that is still in flight.
 */
package com.ralnetia.guiren.ui.chat.detail;

import android.view.View;
import android.widget.ListView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.ZanBean;
import com.ralnetia.guiren.bean.net.MessageListResult;
import com.ralnetia.guiren.bean.net.MessageZanListResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ListDataHolder<T> {
    /**
     * Supplies the list view, adapter, message id and currently selected type that this holder
     * reads.
     */
    protected ChatMsgDetailActivity activity;
    protected ListSelectType mDataType;
    //================================================================================
    // Instance Members
    //================================================================================
    private static int mFooterDefaultHeight = 0;
    /**
     * Written by detachFromView and read by restorePosition.
     */
    private int mLastVisiblePos = 0;
    /**
     * Pixel offset of the first visible row from the list top; it is negative when that row is
     * partly scrolled off, e.g. -40.
     */
    private int mLastVisibleTop = 0;
    /**
     * Next page for load-more; a refresh response resets it to 1, and it is then incremented each
     * time the server reports more pages.
     */
    protected int mPage = 1;
    /**
     * Bumped by refresh, so a load-more page requested before it is dropped when it arrives.
     */
    private int mRequestGeneration = 0;
    /**
     * Rows in adapter order: addItem puts a row at index 0, while server responses append at the
     * end.
     */
    private List<T> mDataList = new ArrayList<>();

    //================================================================================
    // Load More && Refresh
    //================================================================================
    private boolean mIsLoadingMore = false;
    private boolean mIsRefreshing = false;
    private boolean mHasMoreData = true;

    //================================================================================
    // Consturctors
    //================================================================================

    public ListDataHolder(ChatMsgDetailActivity chatActivity, ListSelectType type) {
        activity = chatActivity;
        mDataType = type;
    }
    //================================================================================
    // Entry
    //================================================================================

    /**
     * 离开当前视图时执行该方法，记录数据页的状态位置
     */
    public void detachFromView() {
        final ListView listView = activity.listView;
        mLastVisiblePos = listView.getFirstVisiblePosition();
        mLastVisibleTop = listView.getChildAt(0).getTop();

        Logger.d(this, "detach mPosition = " + mLastVisiblePos);
    }

    /**
     * 返回显示该数据页，attach到listview
     */
    public void attachToView() {
        // The adapter reads its rows through the holder, so it must be switched to this one before
        // it is notified.
        activity.getAdapter().setDataHolder(this);
        activity.getAdapter().notifyDataSetChanged();
        resizeFooterHeight();
        restorePosition();
        // Requests data only when the list is empty, the server has not reported the last page and
        // no refresh is already running.
        if (getCount() == 0 && mHasMoreData && !mIsRefreshing) {
            activity.tryToRequestData(true);
        }
        // The indicators may still reflect the previous holder's flags, so they are resynced from
        // this one.
        activity.updateLoadingMoreState();
        activity.updateRefreshingState();
    }

    private void restorePosition() {
        final ListView listView = activity.getListView();
        int currentPos = listView.getFirstVisiblePosition();
        if (currentPos > 0) {
            // A saved position of 0 is raised to 1 so the list stays past the first row; e.g.
            // saved (0, -20) with current position 3 restores as setSelectionFromTop(1, -20).
            if (mLastVisiblePos == 0) {
                mLastVisiblePos = 1;
            }
            // Posted so it runs after the layout pass triggered by notifyDataSetChanged in
            // attachToView.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelectionFromTop(mLastVisiblePos, mLastVisibleTop);
                }
            });
        } else {
            // Still at row 0, so the current offset is kept instead of the saved one. For example,
            // a top of -40 gives scrollY 40, and setSelectionFromTop(0, -40) leaves the view where
            // it is.
            // (nothing laid out yet: no offset)
            final int scrollY = listView.getChildCount() == 0 ? 0 : -listView.getChildAt(0).getTop();
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelectionFromTop(0, -scrollY);
                }
            });
        }
    }

    //================================================================================
    // Server
    //================================================================================

    /**
     * 刷新最新的消息
     */
    public void refresh() {
        // Asks for page 1; paging starts again there once it arrives. Ignored while a refresh is
        // already running.
        if (!mIsRefreshing) {
            // Any load-more response still pending carries the old generation and is discarded by
            // onSuccess.
            mRequestGeneration++;
            // Reopens load-more paging in case an earlier response marked the last page.
            mHasMoreData = true;
            onRequestServer(true);
        }
    }

    /**
     * 加载更多
     */
    public void loadMore() {
        // Skipped while a refresh runs, after the server has reported the last page, or while
        // another load-more is pending.
        if (!mIsRefreshing && mHasMoreData) {
            if (!mIsLoadingMore) {
                onRequestServer(false);
            }
        }
    }

    //================================================================================
    // Public Accessor
    //================================================================================

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    public boolean isLoadingMore() {
        return mIsLoadingMore;
    }

    public boolean hasMore() {
        return mHasMoreData;
    }


    /**
     * 前端插入数据
     */
    public void addItem(T item) {
        // The adapter is not notified here.
        mDataList.add(0, item);
    }

    /**
     * 删除一条数据
     */
    public void removeItem(T item) {
        // Removes the first row equal to item; nothing changes when none matches.
        mDataList.remove(item);
    }

    /**
     * 删除一条数据
     */
    public void removeAtPosition(int pos) {
        // Throws IndexOutOfBoundsException when pos is outside 0..getCount()-1.
        mDataList.remove(pos);
    }

    //================================================================================
    // Utils
    //================================================================================

    private void onRequestServer(final boolean isRefresh) {
        // Generation and page are captured at request time; e.g. a load-more for page 3 sent at
        // generation 0 is dropped if a refresh has since raised the generation to 1.
        final int generation = mRequestGeneration;
        final int page = isRefresh ? 1 : mPage;
        SimpleResponseListener listener = new SimpleResponseListener(activity) {
            @Override
            public void onReqStart() {
                // The flags are raised when the request starts, not when refresh or loadMore is
                // called.
                super.onReqStart();
                if (isRefresh) {
                    mIsRefreshing = true;
                    mHasMoreData = true;
                    activity.updateRefreshingState();
                } else {
                    mIsLoadingMore = true;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Finishing a refresh also updates the load-more indicator, since loadMore is
                // blocked while mIsRefreshing is set.
                if (isRefresh) {
                    mIsRefreshing = false;
                    activity.updateRefreshingState();
                    activity.updateLoadingMoreState();
                } else {
                    mIsLoadingMore = false;
                    activity.updateLoadingMoreState();
                }
            }

            @Override
            public void onSuccess(Object response) {
                // Only load-more responses are checked against the generation; refresh responses
                // are always applied.
                if (!isRefresh && generation != mRequestGeneration) {
                    return;
                }
                BaseNetBean data = (BaseNetBean) response;
                // A state code of 0 means success; any other state, including a null one, goes to
                // the listener's otherCondition.
                if (data.state != null && data.state.code == 0) {
                    parseResult(data, isRefresh);
                } else {
                    otherCondition(data.state, activity);
                }
            }
        };
        // page selects the page fetched for either type.
        if (mDataType == ListSelectType.COMMENT) {
            // Paging is by page number only; the two id arguments are passed as null.
            DamiInfo.getMessageCommentList(activity.getMessageId(), null, null, page, listener);
        } else if (mDataType == ListSelectType.ZAN) {
            DamiInfo.getMessageZanList(activity.getMessageId(), null, null, page, listener);
        }
    }

    /**
     * 获取小id
     */
    private String getSinceId(boolean isRefresh) {
        // Id of the first row on a refresh; null for load-more or when the list is empty.
        return mDataList.size() > 0 && isRefresh
                ? getId(mDataList.get(0))
                : null;
    }

    /**
     * 获取大id
     */
    private String getMaxId(boolean isRefresh) {
        // Id of the last row for load-more; null on a refresh or when the list is empty.
        return mDataList.size() > 0 && !isRefresh
                ? getId(mDataList.get(mDataList.size() - 1))
                : null;
    }

    private String getId(Object item) {
        String id = null;
        if (item != null) {
            // The row's type follows mDataType: MessageInfo for COMMENT, ZanBean for ZAN; a null
            // item gives a null id.
            switch (mDataType) {
                case COMMENT:
                    id = ((MessageInfo) item).id;
                    break;
                case ZAN:
                    id = ((ZanBean) item).id;
                    break;
            }
        }
        return id;
    }

    private void parseResult(BaseNetBean result, boolean isRefresh) {
        // Reset before the page check below, so a refresh that reports more pages leaves mPage at
        // 2 and the next loadMore fetches page 2.
        if (isRefresh)
            mPage = 1;
        List<? extends T> dataList = null;
        if (mDataType == ListSelectType.COMMENT) {
            dataList = (List<? extends T>) ((MessageListResult) result).data;
        } else if (mDataType == ListSelectType.ZAN) {
            dataList = (List<? extends T>) ((MessageZanListResult) result).data;

        }
        // A null or empty page leaves the existing rows untouched, even on a refresh.
        if (dataList != null && dataList.size() != 0) {
            if (isRefresh) {
                mDataList.clear();
            }
            mDataList.addAll(dataList);
            // The adapter is only notified when this holder's type is on screen; otherwise the new
            // rows appear at the next attachToView.
            if (mDataType == activity.getSelectType()) {
                resizeFooterHeight();
                activity.getAdapter().notifyDataSetChanged();
            }
        }
        // A response without page info is treated as the last page.
        if (result.pageInfo != null) {
            if (result.pageInfo.hasMore == 0) {
                mHasMoreData = false;
            } else {
                mPage++;
            }
            if (isRefresh) {
                // The total is passed on only for refresh responses.
                updateDataCount(result.pageInfo.total);
            }
        } else {
            mHasMoreData = false;
        }
    }

    private void updateDataCount(int total) {
    }

    //================================================================================
    // Adpater Getter
    //================================================================================

    public int getCount() {
        return mDataList.size();
    }

    public List<T> getDataList() {
        // Returns the live list, so changes made through it change what the adapter shows.
        return mDataList;
    }

    public T getItem(int position) {
        return mDataList.get(position);
    }
    //================================================================================
    // Resize FooterView height
    //================================================================================

    public void resizeFooterHeight() {
    }

    private void setFooterHeight(int height, View footer) {
        // Because the field is static, the first footer measured sets the default for all holders.
        if (mFooterDefaultHeight == 0) {
            mFooterDefaultHeight = footer.getHeight();
        }
        footer.getLayoutParams().height = height;
    }


}
