/*
 * Exercises the dynamics cache at two levels. First it drives DynamicTable directly on the app's
 * database, checking paging below an id, duplicates, gap marks, deletion and separation by
 * signed-in user. Then it drives DynamicDataManager filling a DynamicAdapter from the test server,
 * where changes and deletions are merged into the cache. The cache is replayed once the server is
 * stopped. Both tests rely on signIn deciding whose rows a query returns.
 */
package com.ralnetia.guiren.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.bean.net.SyncDynamicDataResult;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.db.DynamicTable;
import com.ralnetia.guiren.ui.activity.MainActivity;
import com.ralnetia.guiren.ui.dynamic.DynamicAdapter;
import com.ralnetia.guiren.ui.dynamic.DynamicDataManager;
import com.ralnetia.guiren.ui.dynamic.DynamicHolderFragment;
import com.ralnetia.guiren.ui.dynamic.DynamicRealNameFragment;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.Store;

/**
 * The feed's local cache in the app's one database, per signed-in user.
 */
public class DynamicCacheTest extends DyTestBase {

	/**
	 * Only id and updatetime are set; updatetime is "100" followed by the id, so "9" gets "1009"
	 * and "12" gets "10012", one distinct value per id.
	 */
	private static DynamicBean.TypeHolder item(String id) {
		DynamicBean.TypeHolder t = new DynamicBean.TypeHolder();
		t.id = id;
		t.updatetime = "100" + id;
		return t;
	}

	/**
	 * Keeps the ids in list order, so a whole page can be checked with one assertEquals on a list
	 * of strings.
	 */
	private static List<String> ids(List<DynamicBean.TypeHolder> list) {
		List<String> ids = new ArrayList<String>();
		for (DynamicBean.TypeHolder t : list)
			ids.add(t.id);
		return ids;
	}

	/**
	 * Signing in comes first because the table's rows are scoped to whoever is signed in, as the
	 * second user's empty query at the end shows.
	 */
	@Test
	public void pagesOlderItemsOfTheSignedInUserWithGapMarks() {
		signIn(addUser("甲", "13800000001", "pw"));
		DynamicTable table = new DynamicTable(DBHelper.getDatabase(DamiApp.getInstance()));
		List<DynamicBean.TypeHolder> items = new ArrayList<DynamicBean.TypeHolder>();
		// "12" is inserted last, so the newest-first order the queries return cannot come from
		// insertion order.
		for (String id : new String[] { "10", "9", "8", "7", "12" })
			items.add(item(id));
		table.insert(items);
		// a duplicate keeps the row stored first
		table.insert(Collections.singletonList(item("9")));

		// numeric order: 12 is newest, "9" < "10"
		assertEquals(java.util.Arrays.asList("8", "7"), ids(table.queryList("9", 2)));
		// A start id far above every stored id reads the newest page; the limit of 3 cuts it after
		// "9", leaving out "8" and "7".
		assertEquals(java.util.Arrays.asList("12", "10", "9"), ids(table.queryList("999999999", 3)));

		// updateHasMore sets localHasmore on row "8" only; it is the first row below "9", so it
		// heads the next page read.
		table.updateHasMore("8", 1);
		assertEquals(1, table.queryList("9", 2).get(0).localHasmore);
		// queryNextHolder gives the next older row; "7" is the oldest, so nothing is left below
		// it.
		assertEquals("7", table.queryNextHolder("8").id);
		assertNull(table.queryNextHolder("7"));

		// Deletion takes DeleteHolder objects carrying just an id, the same shape a sync result
		// delivers.
		SyncDynamicDataResult.DeleteHolder del = new SyncDynamicDataResult.DeleteHolder();
		del.id = "8";
		table.delete(Collections.singletonList(del));
		// With "8" gone the page below "9" holds only "7"; the limit of 2 is not filled from
		// anywhere else.
		assertEquals(java.util.Arrays.asList("7"), ids(table.queryList("9", 2)));

		// another user sees none of them
		signIn(addUser("乙", "13800000002", "pw"));
		// The same table object now returns nothing, so the user filter is applied at query time,
		// not when the table was opened.
		assertEquals(0, table.queryList("999999999", 20).size());
	}

	/** The real-name feed through the sync engine: pinned first, the gap below filled, changes and
	 * deletions merged, and the cached page shown again while the server is down. */
	@Test
	public void syncedFeedMergesChangesAndShowsTheCacheOffline() throws Exception {
		// Ids "1" to "25" go into the store in order, so index 0 holds "1" and index 24 holds
		// "25"; the pinned "30" follows at index 25.
		Store.User me = addUser("甲", "13800000001", "pw");
		Store.User other = addUser("乙", "13800000002", "pw");
		for (int i = 1; i <= 25; i++)
			addDynamic(String.valueOf(i), other.uid, "第" + i + "条", 0);
		addDynamic("30", other.uid, "置顶", 0).pinned = 1;
		signIn(me);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DynamicHolderFragment holder = (DynamicHolderFragment) main.getSupportFragmentManager()
				.findFragmentByTag("tab0");
		Fragment page = holder.getChildFragmentManager().getFragments().get(0);
		PullToRefreshListView list = (PullToRefreshListView) page.getView().findViewById(R.id.listView);
		// A separate adapter and manager over the page's own fragment and list let the test call
		// getDataLocal itself and read exactly what it loaded.
		final DynamicAdapter adapter = new DynamicAdapter(main, null, true);
		DynamicDataManager manager = new DynamicDataManager(adapter, (DynamicRealNameFragment) page, list);

		// The first load gives 21 items: pinned "30" first, then "25" and older; the last one
		// carries localHasmore 1 because older items are still unloaded.
		manager.getDataLocal(true);
		await(() -> adapter.getCount() == 21);
		assertEquals("30", adapter.getItem(0).id);
		assertEquals("25", adapter.getItem(1).id);
		assertEquals(1, adapter.getLastData().localHasmore);
		// Loading with false fills the marked gap with the remaining five, ending at the oldest,
		// "1".
		manager.getDataLocal(false);
		await(() -> adapter.getCount() == 26);
		assertEquals("1", adapter.getLastData().id);

		// Index 23 is dynamic "24", now deleted; index 24 is "25", which gets a newer updatetime
		// and one comment so the sync sees it as changed.
		server.store.dynamics.get(23).deleted = 1;
		Store.Dynamic changed = server.store.dynamics.get(24);
		changed.updatetime++;
		Store.DynamicComment c = new Store.DynamicComment();
		c.id = "1";
		c.dyId = changed.id;
		c.uid = me.uid;
		c.content = "好";
		server.store.dynamicComments.add(c);
		addDynamic("40", other.uid, "新的", 0);
		manager.getDataLocal(true);
		// The new "40" must land directly below the pinned item; "24" is dropped from the merged
		// list and "23" follows "25".
		await(() -> adapter.getCount() == 20 && adapter.getItem(1).id.equals("40"));
		assertEquals(java.util.Arrays.asList("30", "40", "25", "23"), ids(adapter.getMap().getDataList()).subList(0, 4));
		assertEquals(1, adapter.getItem(2).totalcomment);

		// With the server down, a new adapter and manager can only read the cache; the assert
		// comes straight after the call, with no waiting. The cached order puts "40" above the
		// pinned "30", and the merged comment count was stored too.
		server.stop();
		final DynamicAdapter offline = new DynamicAdapter(main, null, true);
		new DynamicDataManager(offline, (DynamicRealNameFragment) page, list).getDataLocal(false);
		assertEquals(java.util.Arrays.asList("40", "30", "25", "23"), ids(offline.getMap().getDataList()).subList(0, 4));
		assertEquals(1, offline.getItem(2).totalcomment);
	}
}
