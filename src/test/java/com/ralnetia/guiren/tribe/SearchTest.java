/*
 * Drives the search screens under Robolectric against the in-process backend kept in server.store.
 * setUp seeds two users, a tribe and two meetings made through group, plus one dynamic, and then
 * signs bob in, so every test searches as bob. Each test captures the intent a click starts with
 * getNextStartedActivity, builds the next activity from it, and waits with await until the
 * asynchronous results reach the list. list and rows read the list inside a pull-to-refresh view
 * and count its data rows. The last test calls the meeting adapter and the title span directly,
 * with no activity around them.
 */
package com.ralnetia.guiren.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.AppTestBase;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.ui.activity.MainActivity;
import com.ralnetia.guiren.ui.adapter.SearchAdapter;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.ui.search.BaseSearchFragment;
import com.ralnetia.guiren.ui.search.NewSearchResultActivity;
import com.ralnetia.guiren.ui.search.SearchActivity;
import com.ralnetia.guiren.ui.search.SearchMeetingFragment;
import com.ralnetia.guiren.ui.search.SearchResultActivity;
import com.ralnetia.guiren.ui.search.meeting.MeetingHomeAdapter;
import com.ralnetia.guiren.ui.search.meeting.MeetingRichTitleSpan;
import com.ralnetia.guiren.ui.tribe.TribeDetailActivity;
import com.ralnetia.guiren.view.FlowLayout;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import server.Store;
import server.TribeApi;

/**
 * Search from the main screen: the tag pages, all results grouped, and the search of one kind
 * (people, tribes, meetings) with its filters.
 */
public class SearchTest extends AppTestBase {

	/**
	 * Made fresh for each test in setUp; ann holds the company and industry that the keyword
	 * searches are expected to match, and bob's company holds the text of the later all-users
	 * search.
	 */
	Store.User ann, bob;
	/**
	 * Seeded in setUp: a tagged tribe in industry "1", an online meeting in industry "1", and an
	 * offline meeting in industry "2" with a city code.
	 */
	Store.Group tribe, online, offline;

	@Before
	public void setUp() {
		// Company and industry are set on the store user that addUser returns, after it has been
		// added; the searches below expect to find these values.
		ann = addUser("安妮", "13800000001", "pw");
		ann.company = "Acme";
		ann.industryid = "1";
		bob = addUser("鲍勃", "13800000002", "pw");
		bob.company = "贵人科技";
		bob.industryid = "2";
		tribe = group("tribe", "Acme读书会", "1");
		tribe.tag = "读书";
		online = group("meeting", "Acme线上会", "1");
		online.isonline = 1;
		offline = group("meeting", "北京线下会", "2");
		offline.citycode = "010";
		// The dynamic is bob's, and its content holds ann's company text, so the grouped keyword
		// search also finds it as a fourth kind.
		Store.Dynamic d = new Store.Dynamic();
		d.id = server.store.nextId();
		d.uid = bob.uid;
		d.content = "Acme的动态";
		server.store.dynamics.add(d);
		signIn(bob);
	}

	/**
	 * Builds a group of the given kind with privacy 1, created by ann, starting one hour after
	 * Store.now() and ending one hour after that (start = now + 3600, end = start + 3600). It adds
	 * the group to the store and records ann as its creator member, so ann must already exist;
	 * callers then set kind-specific fields on the returned object.
	 */
	Store.Group group(String kind, String name, String industryid) {
		Store.Group g = new Store.Group();
		g.id = server.store.nextId();
		g.kind = kind;
		g.name = name;
		g.industryid = industryid;
		g.privacy = 1;
		g.creatorUid = ann.uid;
		g.start = Store.now() + 3600;
		g.end = g.start + 3600;
		server.store.groups.add(g);
		TribeApi.addMember(server.store, g.id, ann.uid, TribeApi.ROLE_CREATOR);
		return g;
	}

	/**
	 * Unwraps the PullToRefreshListView at R.id.listView to its inner ListView, which holds the
	 * adapter, the items and the header and footer counts; both result activities use this layout
	 * id.
	 */
	static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.listView)).getRefreshableView();
	}

	/**
	 * Setting the text alone starts no search; onEditorAction with IME_ACTION_SEARCH fires the
	 * field's editor action, as the keyboard's search key would.
	 */
	static void submitSearch(EditText et, String text) {
		et.setText(text);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	@Test
	public void tagPageLeadsToPeopleOfACompany() throws Exception {
		// The search screen is reached from MainActivity's search button: its intent is captured
		// and fed to SearchActivity rather than launched.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ab_search).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
		// the people page shows the companies the users have, and the industries
		await(() -> !search.isLoadingTag() && search.getTagBean() != null);
		// The first fragment is taken as the people page; R.id.layout_search_tags gets one section
		// per tag kind, so two sections are expected.
		Fragment page = search.getSupportFragmentManager().getFragments().get(0);
		ViewGroup sections = (ViewGroup) page.getView().findViewById(R.id.layout_search_tags);
		await(() -> sections.getChildCount() == 2);
		// the page's view made again (its fragment let go and taken back, as a pager does): the
		// sections are not added a second time
		search.getSupportFragmentManager().beginTransaction().detach(page).commit();
		// executePendingTransactions after each commit makes the detach complete before the attach
		// runs, so the page goes through a real teardown and recreation before the count is
		// checked.
		search.getSupportFragmentManager().executePendingTransactions();
		search.getSupportFragmentManager().beginTransaction().attach(page).commit();
		search.getSupportFragmentManager().executePendingTransactions();
		assertEquals(2, sections.getChildCount());
		// The first section holds the company tags: one for ann and one for bob, with ann's first.
		FlowLayout companies = (FlowLayout) sections.getChildAt(0).findViewById(R.id.fl_tags);
		assertEquals(2, companies.getChildCount());
		TextView acme = (TextView) companies.getChildAt(0);
		assertEquals("Acme", acme.getText().toString());
		acme.performClick();

		// The tag click starts NewSearchResultActivity in company mode, which the selector text
		// confirms.
		Intent result = shadowOf(search).getNextStartedActivity();
		NewSearchResultActivity a = Robolectric.buildActivity(NewSearchResultActivity.class, result).setup().get();
		assertEquals(a.getString(R.string.search_user_company),
				((TextView) a.findViewById(R.id.tv_select)).getText().toString());
		// Only ann has that company, so exactly one data row is expected once the adapter is set.
		await(() -> list(a.getWindow().getDecorView()).getAdapter() != null && rows(a) == 1);
		assertEquals(ann.uid, ((User) list(a.getWindow().getDecorView()).getItemAtPosition(0)).uid);

		// the selector turns it into a search of everyone by the text
		a.findViewById(R.id.layout_select_switch).performClick();
		// The switch opens the choice list; item 2 is the all-users mode, as the selector text
		// asserted next shows.
		ListView choices = (ListView) a.findViewById(R.id.meeting_home_selector_state);
		shadowOf(choices).performItemClick(2);
		assertEquals(a.getString(R.string.search_user_all),
				((TextView) a.findViewById(R.id.tv_select)).getText().toString());
		// the keyword matches names, companies, posts and industries: only ann has Acme
		await(() -> rows(a) == 1);
		// The new text is part of bob's company, so the single row must now be bob, showing that
		// the all-users mode also matches companies.
		submitSearch((EditText) a.findViewById(R.id.et_search), "贵人");
		await(() -> rows(a) == 1 && ((User) list(a.getWindow().getDecorView()).getItemAtPosition(0)).uid.equals(bob.uid));
	}

	/**
	 * Counts data rows only: for example, 3 entries with 1 header and 1 footer give 1. It does not
	 * check for a missing adapter, so callers first await getAdapter() != null.
	 */
	static int rows(NewSearchResultActivity a) {
		ListView lv = list(a.getWindow().getDecorView());
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void allResultsGroupedByKind() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		// The keyword field is reached by position, as the second child of the title bar's center
		// layout.
		EditText et = (EditText) search.mTitleBar.centerLayout.getChildAt(1);
		submitSearch(et, "Acme");
		Intent intent = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
		// The main search screen's keyword search asks SearchResultActivity for type 5.
		assertEquals(5, intent.getIntExtra(SearchResultActivity.KEY_SEARCH_TYPE, 0));

		SearchResultActivity a = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		ListView lv = list(a.getWindow().getDecorView());
		// Eight rows are expected: four kinds, each a row of type 0 followed by one found item;
		// only footer views are subtracted.
		await(() -> lv.getAdapter() != null && lv.getCount() - lv.getFooterViewsCount() == 8);
		// 用户 ann, 圈子 tribe, 会议 online, 动态 the dynamic
		String[] kinds = new String[8];
		for (int i = 0; i < 8; i++)
			kinds[i] = String.valueOf(((SearchAdapter.Row) lv.getItemAtPosition(i)).type);
		// Row types alternate between 0 and the kind's own type from 1 to 4, so the found items
		// sit at odd positions 1, 3, 5 and 7; the clicks below use 1 and 3.
		assertEquals("0,1,0,2,0,3,0,4,", join(kinds));
		// The tribe item carries a Tribe whose isTribeOrMeeting flag is set.
		assertTrue(((Tribe) ((SearchAdapter.Item) lv.getItemAtPosition(3)).object).isTribeOrMeeting);
		shadowOf(lv).performItemClick(1);
		Intent profile = shadowOf(a).getNextStartedActivity();
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(ann.uid, profile.getStringExtra(ProfileActivity.KEY_UID));
		shadowOf(lv).performItemClick(3);
		// A tribe row opens its page with the store id in the extra "id".
		assertEquals(tribe.id, shadowOf(a).getNextStartedActivity().getStringExtra("id"));

		// nothing found: the list empties and says so
		submitSearch((EditText) a.mTitleBar.centerLayout.getChildAt(1), "无此人");
		// The wait runs on the same lv, so the results screen reloads in place when a new keyword
		// is submitted.
		await(() -> lv.getCount() - lv.getFooterViewsCount() == 0);
		assertEquals(View.VISIBLE, lv.getEmptyView().getVisibility());
	}

	/**
	 * Appends a comma after every element, the last one included: {"0","1"} gives "0,1,".
	 */
	static String join(String[] s) {
		StringBuilder b = new StringBuilder();
		for (String x : s)
			b.append(x).append(',');
		return b.toString();
	}

	@Test
	public void tribesByNameThenByIndustry() throws Exception {
		// The intent is built directly with NewSearchResultActivity.getIntent, without the tag
		// page; the bundle carries 0 and a keyword equal to the tribe's tag.
		Intent intent = NewSearchResultActivity.getIntent(DamiApp.getInstance(), SearchActivity.TYPE_TRIBE,
				BaseSearchFragment.getBundle(0, "读书"));
		NewSearchResultActivity a = Robolectric.buildActivity(NewSearchResultActivity.class, intent).setup().get();
		await(() -> list(a.getWindow().getDecorView()).getAdapter() != null && rows(a) == 1);
		// The keyword from the bundle is placed into the search field.
		assertEquals("读书", ((EditText) a.findViewById(R.id.et_search)).getText().toString());
		// "读书" is no industry
		a.findViewById(R.id.layout_select_switch).performClick();
		// Selector item 1 switches to industry search, as the title text asserted next shows; the
		// same text then finds no rows.
		shadowOf((ListView) a.findViewById(R.id.meeting_home_selector_state)).performItemClick(1);
		assertEquals(a.getString(R.string.search_tribe_industry), ((TextView) a.findViewById(R.id.tv_select)).getText().toString());
		await(() -> rows(a) == 0);
		// The test expects this industry name to resolve to the tribe's industry id "1".
		submitSearch((EditText) a.findViewById(R.id.et_search), "互联网");
		await(() -> rows(a) == 1);
		shadowOf(list(a.getWindow().getDecorView())).performItemClick(0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(TribeDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(tribe.id, detail.getStringExtra("id"));
	}

	@Test
	public void meetingsOfAnIndustryTagThenOnlineOnly() throws Exception {
		// A second online meeting, in industry "2": that industry then holds offline and another,
		// two rows, and only another of them is online.
		Store.Group another = group("meeting", "线上会2", "2");
		another.isonline = 1;
		// an industry tag: the text is the industry, no keyword
		Intent intent = NewSearchResultActivity.getIntent(DamiApp.getInstance(), SearchActivity.TYPE_MEETING,
				SearchMeetingFragment.getBundle(1, "金融", "2"));
		// The bundle passes the industry label together with its id "2", which gives the two
		// meetings of that industry.
		NewSearchResultActivity a = Robolectric.buildActivity(NewSearchResultActivity.class, intent).setup().get();
		// Unlike the keyword bundle in the tribe test, an industry tag leaves the search field
		// empty.
		assertEquals("", ((EditText) a.findViewById(R.id.et_search)).getText().toString());
		FrameLayout industry = (FrameLayout) a.findViewById(R.id.btn_meeting_home_industry);
		assertEquals("金融", ((TextView) industry.getChildAt(0)).getText().toString());
		await(() -> list(a.getWindow().getDecorView()).getAdapter() != null && rows(a) == 2);

		// The location picker loads a province list; waiting for more than 30 entries waits for
		// that load. Item 1 is the online choice, as the button text asserted next shows.
		a.findViewById(R.id.btn_meeting_home_location).performClick();
		ListView places = (ListView) a.findViewById(R.id.lv_province);
		await(() -> places.getCount() > 30);
		shadowOf(places).performItemClick(1);
		FrameLayout location = (FrameLayout) a.findViewById(R.id.btn_meeting_home_location);
		assertEquals(a.getString(R.string.meeting_online), ((TextView) location.getChildAt(0)).getText().toString());
		// The online filter together with industry "2" leaves only another, because offline has a
		// city code and no isonline flag.
		await(() -> rows(a) == 1);
		assertEquals(another.id, ((Tribe) list(a.getWindow().getDecorView()).getItemAtPosition(0)).id);
	}

	@Test
	public void interestHeartTogglesCountAndServer() throws Exception {
		// The adapter is used without a list: getView is called directly with a plain FrameLayout
		// as parent.
		MeetingHomeAdapter adapter = new MeetingHomeAdapter(DamiApp.getInstance());
		Tribe t = new Tribe();
		t.id = online.id;
		t.name = online.name;
		adapter.add(t, false);
		FrameLayout parent = new FrameLayout(DamiApp.getInstance());
		View row = adapter.getView(0, null, parent);
		// Before any like, the count view is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.tv_like_count).getVisibility());
		row.findViewById(R.id.layout_like).performClick();
		// The click must both set isInterested on this same Tribe object and record one interest
		// in the store; the wait needs both.
		await(() -> t.isInterested == 1 && server.store.meetingInterests.size() == 1);
		// Passing the old row as convertView rebinds it, so the count now shows 1.
		row = adapter.getView(0, row, parent);
		assertEquals("1", ((TextView) row.findViewById(R.id.tv_like_count)).getText().toString());

		// the state badge box stays where its text is, however often it is drawn
		MeetingRichTitleSpan span = new MeetingRichTitleSpan(DamiApp.getInstance(), 0xff000000);
		Paint paint = new Paint();
		// getSize runs before draw, as it would during layout, so anything the span works out
		// while measuring is ready when it draws.
		span.getSize(paint, "未开始", 0, 3, null);
		final RectF[] drawn = new RectF[1];
		// The canvas records a copy of the rectangle passed to drawRoundRect, so a later draw that
		// changes the same RectF object cannot alter first.
		Canvas canvas = new Canvas() {
			@Override
			public void drawRoundRect(RectF rect, float rx, float ry, Paint p) {
				drawn[0] = new RectF(rect);
			}
		};
		// x is 7, so the badge's left edge must be 7. Two draws with identical arguments must give
		// equal boxes, which fails if the span shifts a kept rectangle on each call.
		span.draw(canvas, "未开始", 0, 3, 7, 0, 10, 40, paint);
		RectF first = drawn[0];
		span.draw(canvas, "未开始", 0, 3, 7, 0, 10, 40, paint);
		assertEquals(first, drawn[0]);
		assertEquals(7f, drawn[0].left, 0.01f);
	}
}
