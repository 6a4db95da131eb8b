package com.ralnetia.guiren.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralnetia.guiren.AppTestBase;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.bean.net.SyncDynamicDataResult;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.db.DynamicTable;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * dy-sync-cache: the feed's local cache in the app's one database, per signed-in user.
 */
public class DynamicCacheTest extends AppTestBase {

	private static DynamicBean.TypeHolder item(String id) {
		DynamicBean.TypeHolder t = new DynamicBean.TypeHolder();
		t.id = id;
		t.updatetime = "100" + id;
		return t;
	}

	private static List<String> ids(List<DynamicBean.TypeHolder> list) {
		List<String> ids = new ArrayList<String>();
		for (DynamicBean.TypeHolder t : list)
			ids.add(t.id);
		return ids;
	}

	@Test
	public void pagesOlderItemsOfTheSignedInUserWithGapMarks() {
		signIn(addUser("甲", "13800000001", "pw"));
		DynamicTable table = new DynamicTable(DBHelper.getDatabase(DamiApp.getInstance()));
		List<DynamicBean.TypeHolder> items = new ArrayList<DynamicBean.TypeHolder>();
		for (String id : new String[] { "10", "9", "8", "7", "12" })
			items.add(item(id));
		table.insert(items);
		// a duplicate keeps the row stored first
		table.insert(Collections.singletonList(item("9")));

		// numeric order: 12 is newest, "9" < "10"
		assertEquals(java.util.Arrays.asList("8", "7"), ids(table.queryList("9", 2)));
		assertEquals(java.util.Arrays.asList("12", "10", "9"), ids(table.queryList("999999999", 3)));

		table.updateHasMore("8", 1);
		assertEquals(1, table.queryList("9", 2).get(0).localHasmore);
		assertEquals("7", table.queryNextHolder("8").id);
		assertNull(table.queryNextHolder("7"));

		SyncDynamicDataResult.DeleteHolder del = new SyncDynamicDataResult.DeleteHolder();
		del.id = "8";
		table.delete(Collections.singletonList(del));
		assertEquals(java.util.Arrays.asList("7"), ids(table.queryList("9", 2)));

		// another user sees none of them
		signIn(addUser("乙", "13800000002", "pw"));
		assertEquals(0, table.queryList("999999999", 20).size());
	}
}
