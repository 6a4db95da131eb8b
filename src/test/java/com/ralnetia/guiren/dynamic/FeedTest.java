/*
 * Drives the main screen's dynamics tab against the test server. It covers the real-name feed and
 * the newest id it stores, and the unread-notice banner that opens NewDynamicActivity. A comment
 * is sent from a row's action bar through the chat box shared by both pages. The other title then
 * switches to the anonymous page and refreshes it. commentX works out where the action bar's
 * comment slot is drawn, so a synthetic tap lands on it.
 */
package com.ralnetia.guiren.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.ui.activity.MainActivity;
import com.ralnetia.guiren.ui.dynamic.DynamicAdapter;
import com.ralnetia.guiren.ui.dynamic.DynamicHolderFragment;
import com.ralnetia.guiren.ui.dynamic.NewDynamicActivity;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.utils.SPConst;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.concurrent.Callable;

import server.Store;

/**
 * The dynamics tab of the main screen: the real-name and anonymous feeds, the "N new" banner and
 * commenting from the feed through the shared comment box.
 */
public class FeedTest extends DyTestBase {

	/**
	 * Both feed pages keep their list under the same id, so one helper serves the real-name and
	 * anonymous pages.
	 */
	private static PullToRefreshListView listOf(Fragment page) {
		return (PullToRefreshListView) page.getView().findViewById(R.id.listView);
	}

	@Test
	public void feedTabShowsBothFeedsAndCommentsThroughTheBox() throws Exception {
		// "13" is anonymous, so the real-name feed shows three items and the anonymous page one;
		// the notice on my "5" gives the banner its count of 1.
		Store.User me = addUser("甲", "13800000001", "pw");
		Store.User other = addUser("乙", "13800000002", "pw");
		addDynamic("5", me.uid, "我的动态", 0);
		addDynamic("9", other.uid, "九", 0);
		addDynamic("12", other.uid, "十二", 0);
		addDynamic("13", other.uid, "悄悄话", 1);
		Store.DynamicNotice notice = new Store.DynamicNotice();
		notice.id = "20";
		notice.ownerUid = me.uid;
		notice.actorUid = other.uid;
		notice.dyId = "5";
		notice.type = 3;
		server.store.dynamicNotices.add(notice);
		signIn(me);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DynamicHolderFragment holder = (DynamicHolderFragment) main.getSupportFragmentManager()
				.findFragmentByTag("tab0");
		List<Fragment> pages = holder.getChildFragmentManager().getFragments();
		final PullToRefreshListView realList = listOf(pages.get(0));
		// Ordered newest first by number, "12" is at position 0 and my "5" at position 2.
		await(countIs(realList, 3));
		DynamicAdapter realAdapter = adapterOf(realList);
		assertEquals("12", realAdapter.getItem(0).id);
		assertEquals("5", realAdapter.getItem(2).id);
		// the newest id is kept by number: "12", not "9"
		assertEquals("12", DamiApp.getPou().getString(SPConst.getCompositeKey(main, "last_dy_id"), null));

		// the banner tells of the unread notice and opens the notices
		idle(1600);
		// The banner appears only after the main looper has been advanced; its text is the
		// dynamic_newmsg_notify format filled with the unread count 1.
		TextView banner = (TextView) pages.get(0).getView().findViewById(R.id.tv_notify_header);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals(main.getString(R.string.dynamic_newmsg_notify, 1), banner.getText().toString());
		// The click starts the notices screen; idling lets the start be recorded before the next
		// started activity is read.
		banner.performClick();
		idle(500);
		assertEquals(NewDynamicActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// comment on "12" from its action bar, through the box under the pages
		View row = rowOf(realList, 0);
		// rowOf lays the list out at 1080 by 4000 first, so the action bar has a real width and
		// height for commentX and the tap.
		View action = row.findViewById(R.id.layout_dy_action);
		tap(action, commentX(main, action.getWidth()), action.getHeight() / 2f);
		EditText box = (EditText) main.findViewById(R.id.chat_box_edit_keyword);
		// The box is tagged with the very item it comments on, so sending goes to dynamic "12".
		assertSame(realAdapter.getItem(0), box.getTag());
		box.setText("写得好");
		main.findViewById(R.id.send_text_btn).performClick();
		// The adapter is fetched again on each poll, so the check sees the list's current data
		// once the comment count has come back from the server.
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((DynamicAdapter) adapterOf(realList)).getItem(0).totalcomment == 1;
			}
		});
		assertEquals("写得好", server.store.dynamicComments.get(0).content);
		assertEquals("12", server.store.dynamicComments.get(0).dyId);
		// A sent comment clears the box.
		assertEquals("", box.getText().toString());

		// the other title shows the anonymous page, with nobody's name
		ViewPager pager = (ViewPager) holder.getView().findViewById(R.id.viewpager);
		// Clicking the anonymous title moves the pager to page 1, the anonymous feed.
		main.findViewById(R.id.tv_anony_name).performClick();
		assertEquals(1, pager.getCurrentItem());
		PullToRefreshListView anonyList = listOf(pages.get(1));
		await(countIs(anonyList, 1));
		DynamicBean.TypeHolder secret = ((DynamicAdapter) adapterOf(anonyList)).getItem(0);
		assertEquals("悄悄话", secret.jsoncontent.content);
		// The anonymous item hides its poster: uid "-1" and the fixed name "匿名用户".
		assertEquals("-1", secret.uid);
		assertEquals("匿名用户", secret.realname);

		// its title again refreshes it
		addDynamic("14", other.uid, "又一句", 1);
		// Clicking the same title while its page is shown reloads it, which brings in the new
		// "14".
		main.findViewById(R.id.tv_anony_name).performClick();
		idle(300);
		await(countIs(anonyList, 2));
	}

	/** The middle of DyActionView's comment slot (60dp left of the agree slot). */
	private static float commentX(Context ctx, int width) {
		// The agree slot is 2dp plus the heart icon's width plus the width of "评论" at 12sp; the
		// tap goes 30dp further left of it, measured from the right edge. For a width W the result
		// is W minus that slot minus 30dp.
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTextSize(MyUtils.sp2px(ctx, 12));
		int zanWidth = (int) (MyUtils.dip2px(ctx, 2)
				+ ctx.getResources().getDrawable(R.drawable.icon_hear_on).getIntrinsicWidth() + p.measureText("评论"));
		return width - zanWidth - MyUtils.dip2px(ctx, 30);
	}
}
