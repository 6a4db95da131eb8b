package com.ralnetia.guiren.meeting;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.MainActivity;
import com.ralnetia.guiren.ui.meeting.detail.MeetingDetailActivity;
import com.ralnetia.guiren.ui.meeting.home.MeetingFragment;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import server.Store;

public class MeetingHomeTest extends MeetingTestBase {

	private MeetingFragment home(MainActivity main) {
		ViewGroup tabs = (ViewGroup) main.getBottomTab();
		for (int i = 0; i < tabs.getChildCount(); i++)
			if (main.getString(R.string.meeting_tab).equals(((TextView) tabs.getChildAt(i)).getText().toString()))
				tabs.getChildAt(i).performClick();
		ShadowLooper.idleMainLooper();
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MeetingFragment)
				return (MeetingFragment) f;
		throw new AssertionError("no meetings tab");
	}

	private ListView list(MeetingFragment home, int page) {
		Fragment child = home.getChildFragmentManager().getFragments().get(page);
		return ((PullToRefreshListView) child.getView()).getRefreshableView();
	}

	private View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/**
	 * M1: the tabs list the server's meetings (recommended: not ended; upcoming: not begun; ended);
	 * a row opens the meeting; the shown tab again refreshes.
	 */
	@Test
	public void tabsListMeetingsAndOpenOne() throws Exception {
		Store.User alice = user("Alice"), bob = user("Bob");
		final Store.Group future = meeting(alice, "产品发布会", 2 * HOUR, 3 * HOUR, null);
		meeting(alice, "年会回顾", -3 * HOUR, -2 * HOUR, null);
		meeting(alice, "周例会", -HOUR, HOUR, null);
		member(future, bob, 0);
		signIn(bob);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final MeetingFragment home = home(main);

		final ListView rec = list(home, 0);
		await(() -> rec.getAdapter().getCount() - rec.getHeaderViewsCount() - rec.getFooterViewsCount() == 2);
		View row = row(rec, 0);
		assertEquals("产品发布会", text(row, R.id.tv_title));
		assertEquals("2", text(row, R.id.tv_look_count));
		assertEquals(main.getString(R.string.meeting_online), text(row, R.id.tv_location));
		assertEquals(main.getString(R.string.meeting_status_future), text(row, R.id.tv_meeting_state));
		rec.performItemClick(row, rec.getHeaderViewsCount(), 0);
		Intent detail = nextStarted(main);
		assertEquals(MeetingDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(future.id, detail.getStringExtra("id"));

		home.getView().findViewById(R.id.tv_future).performClick();
		ShadowLooper.idleMainLooper();
		final ListView upcoming = list(home, 1);
		await(() -> upcoming.getAdapter().getCount() - upcoming.getHeaderViewsCount() - upcoming.getFooterViewsCount() == 1);
		assertEquals("产品发布会", text(row(upcoming, 0), R.id.tv_title));

		home.getView().findViewById(R.id.tv_end).performClick();
		ShadowLooper.idleMainLooper();
		final ListView end = list(home, 2);
		await(() -> end.getAdapter().getCount() - end.getHeaderViewsCount() - end.getFooterViewsCount() == 1);
		assertEquals("年会回顾", text(row(end, 0), R.id.tv_title));
		assertEquals(main.getString(R.string.meeting_status_end), text(row(end, 0), R.id.tv_meeting_state));

		// tapping the shown tab again reloads it
		meeting(alice, "季度总结", -5 * HOUR, -4 * HOUR, null);
		home.getView().findViewById(R.id.tv_end).performClick();
		await(() -> end.getAdapter().getCount() - end.getHeaderViewsCount() - end.getFooterViewsCount() == 2);
	}

	/** The tabs come back after the main screen is made again (restored tabs get their lists). */
	@Test
	public void tabsSurviveRecreation() throws Exception {
		Store.User alice = user("Alice");
		meeting(alice, "产品发布会", 2 * HOUR, 3 * HOUR, null);
		signIn(alice);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.recreate();
		final ListView rec = list(home(controller.get()), 0);
		await(() -> rec.getAdapter().getCount() - rec.getHeaderViewsCount() - rec.getFooterViewsCount() == 1);
	}
}
