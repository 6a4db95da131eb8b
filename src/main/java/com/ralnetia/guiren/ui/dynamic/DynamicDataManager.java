/*
 * Keeps the feed list in step with a local SQLite table and the server. getDataLocal inspects the
 * adapter and decides whether to show a page from the table first or to ask the server directly.
 * fetchDataFromNet sends the request, and parseData applies the reply on a background thread in a
 * fixed order: updates, deletes, additions, then pinned items. Each step writes the table and
 * posts its adapter change to the UI thread. The set of received pinned ids is shared between the
 * network and local paths, so local pages skip items already shown as pinned.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.bean.PageInfo;
import com.ralnetia.guiren.bean.net.SyncDynamicDataResult;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.db.DynamicTable;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class DynamicDataManager {

    /**
     * Sent as the next id when no following row is known, and as the fallback when the table has
     * no neighbour after the last item; in this class it is used as an id value, not as a count.
     */
    public static final String SMALL_PAGE_SIZE = "0";
    /**
     * Sent as the previous id on every type 1 request, and returned by getLastItemId when the
     * adapter is empty.
     */
    public static final String LARGE_PAGE_SIZE = "999999999";
    /**
     * Also caps how many shown ids getCurrentPageIds sends, and how many rows getDataLocal asks
     * the table for.
     */
    public static final int PAGE_SIZE=20; //一页最多的条数

    private PullToRefreshListView mListView;

    private DynamicAdapter mAdapter;

    private Context mContext;

    //已收到的置顶项id
    private Set<String> topItemSet = Collections.synchronizedSet(new HashSet<String>());
    /**
     * False until the first getDataLocal call. While it is false, even a refresh reads the table
     * first instead of sending the ids of the shown items.
     */
    private boolean isInitialized =false;
    private DynamicRealNameFragment mFragment;

    /**
     * The context is taken from the fragment at construction, so the fragment must already be
     * attached. getTable and the network listener both use this context.
     */
    public DynamicDataManager(DynamicAdapter adapter, DynamicRealNameFragment fragment,PullToRefreshListView listView) {
        mAdapter = adapter;
        mFragment = fragment;
        mListView = listView;
        mContext = fragment.getActivity();

    }

    private Activity getActivity(){
        return mFragment.getActivity();
    }

    /**
     * Returns false without posting when the fragment has no activity. updateData uses that result
     * to run its merge itself; the other callers ignore it, so their adapter change is dropped.
     */
    private boolean runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        activity.runOnUiThread(runnable);
        return true;
    }


    /**
     * type is 1 for refreshes, 2 when paging after a known item, and 3 when the first local page
     * is sent for comparison. Only type 1 changes how parseData behaves.
     */
    private void fetchDataFromNet(final int type, String preid, String nextId, String refreshIds, String refreshTimes) {
        //从服务器拿数据
        DamiInfo.getSyncDynaData(type, PAGE_SIZE, preid, nextId, refreshIds, refreshTimes,
                new SimpleResponseListener(mContext) {
                    @Override
                    public void onSuccess(Object resultt) {
                        SyncDynamicDataResult resultData = (SyncDynamicDataResult) resultt;
                        // A missing state or a nonzero code hands off to otherCondition and
                        // nothing is parsed, so neither the table nor the adapter changes.
                        if (resultData.state == null || resultData.state.code != 0) {
                            otherCondition(resultData.state, DynamicDataManager.this.getActivity());
                            return;
                        }

                        //设置标题后的数量
                        mFragment.setDynamicNotifyCount(resultData.state.newalertcount);
                        //调用解析方法
                        parseData(resultData.data, type, preid, nextId, resultData.pageInfo);
                    }

                    @Override
                    public void onFinish() {
                        mListView.onPullComplete();
                    }
                });
    }

    //invoke by fetchDataFromNet
    private void parseData(final SyncDynamicDataResult.DataHolder dataHolder, final int type, final String preid, final String nextId, final PageInfo pageInfo) {
        // Table writes block, so they run on a new thread. Pinned items go last so their
        // delete-and-insert overwrites any row the add step wrote for the same id, and their map
        // removal drops an unpinned copy the add step showed. Posted UI runnables keep the order
        // in which they were posted.
        new Thread(new Runnable() {
            @Override
            public void run() {

                //按照顺序处理数据
                updateData(dataHolder.upd);

                deleteData(dataHolder.del);

                // pageInfo is read only in this branch, so it must be non-null whenever the reply
                // adds items.
                if (dataHolder.add != null && dataHolder.add.size() > 0) {
                    addData(dataHolder.add, type, preid, nextId, pageInfo);
                }

                handleTopData(dataHolder.top, type == 1);

                // Posted after every step's own runnable, so it runs after they have changed the
                // adapter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });

            }
        }).start();
    }

    //invoke by fetchDataFromNet
    private void handleTopData(final List<DynamicBean.TypeHolder> topDataList, boolean isRefresh) {
        // On a refresh, an empty pinned list clears the set, so pages loaded from the table stop
        // hiding items that were pinned before. A non-refresh reply leaves the set as it is.
        if (topDataList == null || topDataList.size() == 0) {
            if(isRefresh){
                //如果一个置顶项都没收到说明本来就没有置顶的
                topItemSet.clear();
            }
            return;
        }
        List<SyncDynamicDataResult.DeleteHolder> deleteHolders = new ArrayList<>();
        for (DynamicBean.TypeHolder topHolder : topDataList) {
            SyncDynamicDataResult.DeleteHolder holder = new SyncDynamicDataResult.DeleteHolder();
            holder.id = topHolder.id;

            topItemSet.add(holder.id);
            deleteHolders.add(holder);
            // The flag is set before the insert so the stored row and the displayed item both
            // carry it.
            topHolder.setDynamicHot(true);
        }

        //1.从数据库中删除置顶数据
        getTable().delete(deleteHolders);

        //2.然后添到数据库中
        getTable().insert(topDataList);

        //3.显示
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (DynamicBean.TypeHolder topHolder : topDataList) {
                    // Old entries for the pinned ids are dropped from the map before the pinned
                    // copies are added.
                    mAdapter.getMap().remove(topHolder.id);
                }
                mAdapter.addAll(topDataList, true);
            }
        });
    }

    //invoke by fetchDataFromNet
    private void updateData(final List<DynamicBean.TypeHolder> updateData) {
        if (updateData == null || updateData.size() == 0) {
            return;
        }
        //1.替换目标
        final List<DynamicBean.TypeHolder> needUpdateList = new ArrayList<>();
        // The merge mutates objects the adapter draws, so it runs on the UI thread. The FutureTask
        // lets this background thread wait for the merge before writing. Ids absent from the
        // adapter map are skipped, so only items currently shown reach the table.
        FutureTask<Void> mergeTask = new FutureTask<Void>(new Runnable() {
            @Override
            public void run() {
                for (DynamicBean.TypeHolder typeHolder : updateData) {
                    DynamicBean.TypeHolder needReplace = mAdapter.getMap().get(typeHolder.id);
                    if (needReplace == null) {
                        continue;
                    }
                    // Fields are copied onto the adapter's own object, so the list updates in place. This
                    // happens on the main thread.
                    needReplace.commentlist = typeHolder.commentlist;
                    needReplace.zanList = typeHolder.zanList;
                    needReplace.spread = typeHolder.spread;
                    needReplace.totalcomment = typeHolder.totalcomment;
                    needReplace.totalkuosan = typeHolder.totalkuosan;
                    needReplace.totalzan = typeHolder.totalzan;
                    needReplace.updatetime = typeHolder.updatetime;
                    needUpdateList.add(needReplace);
                }
            }
        }, null);
        if (!runOnUiThread(mergeTask)) {
            // Detached: nothing draws the adapter, so the merge runs here and the table still
            // gets the changes.
            mergeTask.run();
        }
        try {
            // Blocks until the merge has run. An interruption or a failure skips the table update
            // altogether.
            mergeTask.get();
        } catch (InterruptedException | ExecutionException e) {
            return;
        }
        //2.然后更新数据库
        getTable().update(needUpdateList);
    }


    //invoke by fetchDataFromNet
    private void deleteData(final List<SyncDynamicDataResult.DeleteHolder> deleteData) {
        if (deleteData == null || deleteData.size() == 0) {
            return;
        }
        //主线程更新
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.deleteItems(deleteData);
            }
        });
        //更新sql数据库
        getTable().delete(deleteData);
    }

    //invoke by fetchDataFromNet
    private void addData(final List<DynamicBean.TypeHolder> addData, final int type, final String preid, final String nextId, PageInfo pageInfo) {
        // Same list object, so the localHasmore flag set below appears in both the table insert
        // and the adapter. With hasMore 1 and 20 items added, item 19 gets localHasmore 1, marking
        // a gap that getDataLocal later fills from the server.
        final List<DynamicBean.TypeHolder> addSplitData = addData;
        //1.如果说有更多
        if (pageInfo.hasMore == 1) {
            //将最后一个的hasmore置为1
            addData.get(addData.size() - 1).localHasmore = 1;
            //如果说是refresh刷新,需要清空原来的数据从头来过
            if (type == 1) {
                // Clearing happens only on a refresh whose reply has more items, and it is posted
                // before the addAll below, so old rows vanish first.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.clear();
                    }
                });
            }
        }
        //2. preid对应的项已经接上了新数据,将它的hasmore置为0
        //更新数据库
        getTable().updateHasMore(preid, 0);

        //已经包含hasmore为1或0的addData存入数据库
        getTable().insert(addSplitData);

        //添加到现在显示的状态中
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The preid item's flag is cleared in memory to match the table write above.
                DynamicBean.TypeHolder preHolder = mAdapter.getMap().get(preid);
                //设置hasmore等于0
                if (preHolder != null) {
                    preHolder.localHasmore = 0;
                }
                mAdapter.addAll(addSplitData, type == 1);
            }
        });
    }


    /**
     * 获取现在页面中所有的id为本地刷新做准备
     */
    private String[] getCurrentPageIds() {
        //遍历所有的现在页面的index
        DynamicAdapter.IndexedDyMap map = mAdapter.getMap();
        // Builds parallel comma-separated lists of the first PAGE_SIZE shown ids and update times;
        // three items give "a,b,c" and "t1,t2,t3". Index 0 of the result holds the ids and index 1
        // the times.
        StringBuilder timesStrBuilder = new StringBuilder();
        StringBuilder idsStrBuilder = new StringBuilder();
        int i =0;
        List<DynamicBean.TypeHolder> dataList = map.getDataList();
        for (DynamicBean.TypeHolder bean :dataList) {
            if (idsStrBuilder.length() != 0) {
                idsStrBuilder.append(",");
                timesStrBuilder.append(",");
            }
            idsStrBuilder.append(bean.id);
            timesStrBuilder.append(bean.updatetime);
            i++;
            // For 25 shown items, the loop stops at the 20th and removeItems(20, 25) trims the
            // map, so the refresh compares exactly the page that stays visible.
            if (i == PAGE_SIZE) {
                if(dataList.size()>PAGE_SIZE) {
                    map.removeItems(i, dataList.size());
                    mAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
        String[] result = new String[]{idsStrBuilder.toString(), timesStrBuilder.toString()};
        return result;
    }

    private String getLastItemId() {
        DynamicBean.TypeHolder typeHolder = mAdapter.getLastData();
        return typeHolder == null ? LARGE_PAGE_SIZE : typeHolder.id;
    }

    /**
     * Loads the next page. A refresh after initialisation sends the shown ids; otherwise the table
     * is read first and the server is asked to compare. When the last shown item marks a gap, the
     * server is asked for the items between it and the next stored row.
     */
    public void getDataLocal(boolean isRefresh) {
        //1. 准备 preId(mAdapter.getLastData().id) nextId ids updateTimes
        String fromId = getLastItemId();
        if (isRefresh && isInitialized) {
            String[] ids = getCurrentPageIds();
            fetchDataFromNet(1, LARGE_PAGE_SIZE, SMALL_PAGE_SIZE, ids[0], ids[1]);
        }else {
            isInitialized = true;
            // getCount is checked before getLastData, so the last item is read only when the
            // adapter is non-empty.
            if (isRefresh||mAdapter.getCount()<=0||mAdapter.getLastData().localHasmore != 1 ) {
                List<DynamicBean.TypeHolder> data = getTable().queryList(fromId, PAGE_SIZE);
                //去掉已经在topItemSet中的置顶项
                for (int i = data.size() - 1; i >= 0; i--) {
                    DynamicBean.TypeHolder item = data.get(i);
                    if (topItemSet.contains(item.id)) {
                        data.remove(i);
                    }
                }
                if (data.size() != 0) {
                    int i = 0;
                    StringBuilder idsBuilder = new StringBuilder();
                    StringBuilder timesBuilder = new StringBuilder();

                    for (int size = data.size(); i < size; i++) {
                        if (idsBuilder.length() != 0) {
                            idsBuilder.append(",");
                            timesBuilder.append(",");
                        }
                        idsBuilder.append(data.get(i).id);
                        timesBuilder.append(data.get(i).updatetime);
                        // Rows after a gap are not shown. A flag at index 4 keeps 5 items and
                        // sends their 5 ids.
                        if(data.get(i).localHasmore ==1){
                            data = data.subList(0,i+1);
                            break;
                        }
                    }
                    // Local rows appear before the server replies; the reply then corrects them.
                    mAdapter.addAll(data);
                    mAdapter.notifyDataSetChanged();
                    //有了数据,把现在的数据保存,再取一页作为比较
                    String idStr = idsBuilder.toString();
                    String timeStr = timesBuilder.toString();
                    if (isRefresh) {
                        fetchDataFromNet(1, LARGE_PAGE_SIZE, SMALL_PAGE_SIZE, idStr, timeStr);
                    }else {
                        fetchDataFromNet(3, LARGE_PAGE_SIZE, SMALL_PAGE_SIZE, idStr, timeStr);
                    }
                } else {//本地没有数据直接向服务器取数据
                    //因为没有数据所以不需要idsBuilder
                    String idStr = "";
                    String timeStr = "";
                    if (isRefresh) {
                        fetchDataFromNet(1, LARGE_PAGE_SIZE, SMALL_PAGE_SIZE, idStr, timeStr);
                    }else {
                        // With nothing local, a non-refresh pages after fromId using type 2.
                        fetchDataFromNet(2, fromId, SMALL_PAGE_SIZE, idStr, timeStr);
                    }
                }
            }else {//最后一项后面还有数据,拿一页数据过来
                // The next stored row bounds the gap. When there is none, SMALL_PAGE_SIZE is sent.
                // The id lists are empty because no local page is being compared.
                String nextId = queryNextAdjoinId(fromId);
                if (TextUtils.isEmpty(nextId)) {
                    nextId = SMALL_PAGE_SIZE;
                }
                fetchDataFromNet(2, fromId, nextId, "", "");
            }
        }
    }

    /**
     * Returns null when the table has no row after paraId.
     */
    private String queryNextAdjoinId(String paraId) {
        String hasMoreIdValue = null;
        DynamicBean.TypeHolder nextHolder = getTable().queryNextHolder(paraId);
        if (nextHolder != null) {
            hasMoreIdValue = nextHolder.id;
        }
        return hasMoreIdValue;
    }

    /**
     * Created lazily by getTable and reused by the parse threads and by getDataLocal's caller.
     */
    DynamicTable dynamicTable;

    private DynamicTable getTable() {
        if (dynamicTable == null) {
            SQLiteDatabase db = DBHelper.getInstance(mContext).getReadableDatabase();
            dynamicTable = new DynamicTable(db);
        }
        return dynamicTable;
    }

    /**
     * Setting this to false sends the next refresh back through the table.
     */
    public void setIsInitialized(boolean isInitialized) {
        this.isInitialized = isInitialized;
    }

    public boolean isInitialized(){
        return isInitialized;
    }
}
