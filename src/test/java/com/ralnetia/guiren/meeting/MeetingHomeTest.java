/*
 * Tests the main screen's meetings tab and the first-use guides shown on the way into a meeting.
 * home() switches to the meetings tab, list() reaches the list inside one of its child pages, and
 * row() builds a data row past the headers. The guide test relies on shownGuides() draining
 * Robolectric's record of shown dialogs, so each walk() stage gets only its own screen's guides.
 * It also relies on GuideUserHelper remembering shown keys between walks.
 */
package com.ralnetia.guiren.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.GuideUserHelper;
import com.ralnetia.guiren.ui.activity.MainActivity;
import com.ralnetia.guiren.ui.chat.ChatMeetingActivity;
import com.ralnetia.guiren.ui.chat.ChatMeetingPastActivity;
import com.ralnetia.guiren.ui.meeting.detail.MeetingDetailActivity;
import com.ralnetia.guiren.ui.meeting.home.MeetingFragment;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import server.Store;

public class MeetingHomeTest extends MeetingTestBase {

	/**
	 * Finds the tab by its label and clicks it, then idles the main looper so the fragment
	 * transaction commits before the fragments are searched. Fails when no MeetingFragment is
	 * attached.
	 */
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
		// Assumes the child fragment manager lists the pages in tab order, as the test uses them:
		// 0 recommended, 1 upcoming, 2 ended.
		Fragment child = home.getChildFragmentManager().getFragments().get(page);
		return ((PullToRefreshListView) child.getView()).getRefreshableView();
	}

	private View row(ListView list, int i) {
		// Adapter positions include header views, so data row i sits at headers + i. A null
		// convertView makes the adapter build a fresh row.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/**
	 * The tabs list the server's meetings (recommended: not ended; upcoming: not begun; ended);
	 * a row opens the meeting; the shown tab again refreshes.
	 */
	@Test
	public void tabsListMeetingsAndOpenOne() throws Exception {
		Store.User alice = user("Alice"), bob = user("Bob");
		// Three meetings: one not begun (+2h to +3h), one ended (-3h to -2h) and one under way
		// (-1h to +1h). That gives recommended two rows, upcoming one and ended one.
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
		// The meeting has two memberships: Alice as creator, added by meeting(), and Bob.
		assertEquals("2", text(row, R.id.tv_look_count));
		assertEquals(main.getString(R.string.meeting_online), text(row, R.id.tv_location));
		assertEquals(main.getString(R.string.meeting_status_future), text(row, R.id.tv_meeting_state));
		// Uses the header count as the position, which is the first data row, the same row as
		// row(rec, 0).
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
		// The only new meeting has already ended, so the ended count going from 1 to 2 shows that
		// the second tap reloaded from the server.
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
		// After recreate the controller holds the new activity, so home() and list() look at the
		// restored fragments, which must still load their list.
		controller.recreate();
		final ListView rec = list(home(controller.get()), 0);
		await(() -> rec.getAdapter().getCount() - rec.getHeaderViewsCount() - rec.getFooterViewsCount() == 1);
	}

	/** The guides shown since the last call, the latest first. */
	private static List<Dialog> shownGuides() {
		// Idles first so dialogs posted to the main looper get shown; the reset afterwards clears
		// the record, so the next call sees only newer dialogs.
		ShadowLooper.idleMainLooper();
		List<Dialog> shown = new ArrayList<Dialog>(ShadowDialog.getShownDialogs());
		Collections.reverse(shown);
		ShadowDialog.reset();
		return shown;
	}

	private ChatMeetingActivity lastRoom;

	/** The guides that each screen shows on the way from the main screen's meeting tab into a room, looking on, then in its past chat. */
	private List<List<Dialog>> walk(Store.Group g, Store.User viewer) throws Exception {
		List<List<Dialog>> guides = new ArrayList<List<Dialog>>();
		ShadowDialog.reset();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		home(main);
		guides.add(shownGuides());
		final MeetingDetailActivity detail = start(MeetingDetailActivity.class, MeetingDetailActivity.getIntent(main, g.id));
		await(() -> detail.findViewById(R.id.arc_onlook) != null);
		guides.add(shownGuides());
		detail.findViewById(R.id.arc_onlook).performClick();
		lastRoom = next(detail, ChatMeetingActivity.class);
		guides.add(shownGuides());
		// The past chat is started directly with the meeting bean as the server shows it to the
		// viewer.
		start(ChatMeetingPastActivity.class, ChatMeetingPastActivity.getIntent(main, tribe(g, viewer)));
		guides.add(shownGuides());
		return guides;
	}

	/** The guide's picture lies whole on the screen, just below its control and overlapping it sideways. */
	private static void assertOnScreenAt(View picture, View control) {
		// Treats the picture's translation as its screen position. The last check keeps its top
		// within one control height of the control's bottom: a control at y 100 that is 48 high
		// ends at 148, so y must lie between 101 and 195.
		int[] at = new int[2];
		control.getLocationOnScreen(at);
		DisplayMetrics screen = control.getResources().getDisplayMetrics();
		int x = (int) picture.getTranslationX(), y = (int) picture.getTranslationY();
		int w = picture.getMeasuredWidth(), h = picture.getMeasuredHeight();
		assertTrue(w > 0 && x >= 0 && x + w <= screen.widthPixels && y >= 0 && y + h <= screen.heightPixels);
		assertTrue(x < at[0] + control.getWidth() && x + w > at[0]);
		assertTrue(Math.abs(y - (at[1] + control.getHeight())) < control.getHeight());
	}

	/** The first-use guides show once each, the first time their screen shows its control; a touch closes one. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public void guidesShowOnce() throws Exception {
		// At 360 by 640 dp and xhdpi, which is twice the base density, the screen is 720 by 1280
		// pixels for the bounds checks.
		Store.User alice = user("Alice"), bob = user("Bob");
		Store.Group g = meeting(alice, "产品发布会", -HOUR, 2 * HOUR, null);
		signIn(bob);
		List<List<Dialog>> first = walk(g, bob);
		assertEquals(1, first.get(0).size());
		assertTrue(first.get(0).get(0).isShowing());
		assertTrue(GuideUserHelper.hasBeenShowed("guide_view_main_more"));
		assertEquals(2, first.get(1).size());
		assertTrue(GuideUserHelper.hasBeenShowed("guide_view_meeting_detail"));
		assertTrue(GuideUserHelper.hasBeenShowed("guide_view_onlooker"));
		// the room's chain: voice, then the floating mode button, then "+", each after a touch on the one before
		List<Dialog> room = first.get(2);
		View voice = lastRoom.findViewById(R.id.ab_chat_voice_mode);
		for (String key : new String[] { "guide_view_chat_voice", "guide_view_chat_float_meeting", "guide_view_chat_more" }) {
			assertEquals(1, room.size());
			assertTrue(room.get(0).isShowing());
			assertTrue(key, GuideUserHelper.hasBeenShowed(key));
			// The guide's layer is the first child of the dialog's content; its own first child is
			// the picture that must sit next to the control.
			View layer = ((ViewGroup) room.get(0).findViewById(android.R.id.content)).getChildAt(0);
			if (key.equals("guide_view_chat_voice"))
				assertOnScreenAt(((ViewGroup) layer).getChildAt(0), voice);
			// One ACTION_DOWN on the layer must close this guide, after which the next guide in
			// the chain, if any, is collected.
			layer.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			assertFalse(room.get(0).isShowing());
			room = shownGuides();
		}
		assertEquals(0, room.size());
		assertEquals(1, first.get(3).size());
		assertTrue(GuideUserHelper.hasBeenShowed("guide_view_meeting_list"));

		// All keys are now recorded, so a second walk over the same screens shows no guide at any
		// stage.
		for (List<Dialog> none : walk(g, bob))
			assertEquals(0, none.size());
	}
}
