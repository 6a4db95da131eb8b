/*
 * Tests of the industry picker opened from the profile editor. The first picker loads the server's
 * industries in server order, returns the tapped one to the editor and writes the list into the
 * phone's IndustryTable. Later pickers then read that table even when the server has none. A
 * second test checks that an empty server list shows a retry text, and that a tap on it loads the
 * industries once the server has them.
 */
package com.ralnetia.guiren.personal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Industry;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.db.IndustryTable;
import com.ralnetia.guiren.ui.meeting.TradeActivity;
import com.ralnetia.guiren.ui.personal.profile.EditProfileActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import server.Store;

/**
 * industry-list: the profile editor's industry picker shows the server's industries, keeps them
 * in the phone's table and reads them from there afterwards.
 */
public class IndustryListTest extends PersonalTestBase {

	@Test
	public void pickerShowsServerIndustriesThenReadsTheTable() throws Exception {
		signIn(user("李雷"));
		EditProfileActivity editor = start(EditProfileActivity.class, EditProfileActivity.getIntent(DamiApp.getInstance(), 0));
		editor.findViewById(R.id.layout_edit_industry).performClick();
		// The picker is started by hand from the recorded intent so its result can be fed back to
		// the editor with returnResult().
		Intent pick = nextIntent(editor, TradeActivity.class);
		final TradeActivity picker = start(TradeActivity.class, pick);
		final GridView grid = (GridView) picker.findViewById(R.id.gv_trade);
		await(() -> grid.getAdapter().getCount() == server.store.industries.size());
		List<String> expected = new ArrayList<String>();
		for (Store.Industry ind : server.store.industries)
			expected.add(ind.name);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			shown.add(((Industry) grid.getAdapter().getItem(i)).name);
		// Whole lists are compared, so the grid must keep the server's order, not only its items.
		assertEquals(expected, shown);

		// the tapped industry goes back into the editor
		grid.performItemClick(null, 1, 1);
		returnResult(editor, pick, picker);
		assertEquals(expected.get(1), ((TextView) editor.findViewById(R.id.tv_industry)).getText().toString());

		// the list is stored (written on a thread); later pickers read it without the server
		final IndustryTable table = new IndustryTable(DBHelper.getDatabase(DamiApp.getInstance()));
		// The store is cleared only after the table holds every row, so the second picker can get
		// its items only from the table.
		await(() -> table.queryList().size() == expected.size());
		server.store.industries.clear();
		GridView grid2 = (GridView) start(TradeActivity.class, TradeActivity.getIntent(editor, 1)).findViewById(R.id.gv_trade);
		// This check has no await(), so the rows must be in the grid once start() returns.
		assertEquals(expected.size(), grid2.getAdapter().getCount());
	}

	@Test
	public void noIndustriesOnTheServerOffersARetry() throws Exception {
		signIn(user("李雷"));
		// A copy is kept before clearing so the same industries can be put back for the retry.
		List<Store.Industry> all = new ArrayList<Store.Industry>(server.store.industries);
		server.store.industries.clear();
		TradeActivity picker = start(TradeActivity.class, TradeActivity.getIntent(DamiApp.getInstance(), 1));
		String retry = picker.getString(R.string.loading_error_click_retry);
		// The retry text is searched under the whole window and polled for, since it appears only
		// after the failed load.
		await(() -> findByText(picker.getWindow().getDecorView(), retry) != null);
		View error = findByText(picker.getWindow().getDecorView(), retry);
		assertEquals(View.VISIBLE, error.getVisibility());
		// once the server has them, a tap on it loads them
		server.store.industries.addAll(all);
		error.performClick();
		GridView grid = (GridView) picker.findViewById(R.id.gv_trade);
		await(() -> grid.getAdapter().getCount() == all.size());
	}
}
