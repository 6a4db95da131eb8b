/*
 * Covers posting a dynamic. The composer is opened from the main menu, then refuses an empty post,
 * takes a trimmed tag, a picked photo and the anonymous switch. SendDynamicService is then run by
 * hand through runService until it stops itself, and the server's store is checked. With no login
 * saved the server refuses, and each refused start leaves its own resend notification that reopens
 * the composer with that text. A typed page address becomes a card, and SpreadDynamicActivity
 * posts it as a spread dynamic.
 */
package com.ralnetia.guiren.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.service.SendDynamicService;
import com.ralnetia.guiren.ui.activity.MainActivity;
import com.ralnetia.guiren.ui.dynamic.DynamicAdapter;
import com.ralnetia.guiren.ui.dynamic.MyDynamicActivity;
import com.ralnetia.guiren.ui.dynamic.SendDynamicMsgActivity;
import com.ralnetia.guiren.ui.dynamic.SpreadDynamicActivity;
import com.ralnetia.guiren.ui.pic.select.PhotoElement;
import com.ralnetia.guiren.ui.pic.select.SelectPhotoActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.Store;

/**
 * Posting: the composer (text, tag, pictures, anonymous), the background sending service with its
 * resend notice, and spreading a web page as a card from a typed address.
 */
public class SendTest extends DyTestBase {

	/**
	 * Fixed image bytes, written to disk as the picked photo and later compared with the file the
	 * server stored.
	 */
	private static final byte[] PNG = android.util.Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAIAAAADCAYAAAC56t6BAAAAEUlEQVR42mPgmvHrPwgzYDAAyWMPoxXZsrMAAAAASUVORK5CYII=",
			android.util.Base64.DEFAULT);

	/**
	 * Builds the service with the given intent, runs create and one start with id 1, and returns
	 * the instance so a test can wait for isStoppedBySelf.
	 */
	private SendDynamicService runService(Intent intent) {
		ServiceController<SendDynamicService> c = Robolectric.buildService(SendDynamicService.class, intent);
		c.create().startCommand(0, 1);
		return c.get();
	}

	private static NotificationManager notifications() {
		return (NotificationManager) DamiApp.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void composeAndPostInTheBackground() throws Exception {
		Store.User me = addUser("甲", "13800000001", "pw");
		signIn(me);
		// from the main screen's menu
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The last view in the title bar's right side opens a menu dialog; its first item starts
		// the composer.
		ViewGroup right = main.mTitleBar.rightLayout;
		right.getChildAt(right.getChildCount() - 1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(SendDynamicMsgActivity.class.getName(), start.getComponent().getClassName());
		// The composer is built from the started intent so it gets exactly the extras the menu
		// sent.
		SendDynamicMsgActivity a = Robolectric.buildActivity(SendDynamicMsgActivity.class, start).setup().get();

		// nothing written: refused
		while (shadowOf(a).getNextStartedService() != null) {
			// the main screen's own services
		}
		// The queue was drained first, so null proves the empty post started no service.
		a.findViewById(R.id.ab_complete).performClick();
		assertEquals(null, shadowOf(a).getNextStartedService());

		((EditText) a.findViewById(R.id.et_dynamic_msg)).setText("今天天气不错");
		// a tag
		a.findViewById(R.id.tv_add_tags).performClick();
		// The tag typed with spaces appears trimmed as "天气" in the flow layout.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_dy_spread)).setText(" 天气 ");
		dialog.findViewById(R.id.btn_spread).performClick();
		ViewGroup tags = (ViewGroup) a.findViewById(R.id.flow_tags);
		assertEquals("天气", ((TextView) tags.getChildAt(0)).getText().toString());
		// a picture from the gallery
		ViewGroup pics = (ViewGroup) a.findViewById(R.id.gl_pic);
		pics.getChildAt(0).performClick();
		Intent select = shadowOf(a).getNextStartedActivity();
		assertEquals(SelectPhotoActivity.class.getName(), select.getComponent().getClassName());
		// The photo is written to the cache dir and handed back as the picker's result; the grid
		// then holds the picture plus the add cell.
		File photo = new File(a.getCacheDir(), "sun.png");
		Files.write(photo.toPath(), PNG);
		ArrayList<PhotoElement> chosen = new ArrayList<PhotoElement>();
		chosen.add(new PhotoElement(photo.getPath(), photo.length()));
		shadowOf(a).receiveResult(select, Activity.RESULT_OK,
				new Intent().putExtra(SelectPhotoActivity.KEY_SELECT_LIST, chosen));
		assertEquals(2, pics.getChildCount());
		// the gallery opened again counts the picture already chosen
		pics.getChildAt(1).performClick();
		// The add cell is now at index 1; the reopened picker shows "1/9" with preview enabled, so
		// the current selection is passed back to it.
		SelectPhotoActivity again = Robolectric.buildActivity(SelectPhotoActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(again.getString(R.string.complete_format, "1/9"),
				((TextView) again.findViewById(R.id.ab_complete)).getText().toString());
		assertTrue(again.findViewById(R.id.tv_preview).isEnabled());
		// anonymous
		a.findViewById(R.id.tv_send_dy_nickname).performClick();
		// The click on the nickname switch marks the post anonymous; idling lets the main looper
		// finish handling it before posting.
		idle(1000);

		// Completing finishes the composer and starts SendDynamicService with the post in its
		// intent rather than sending from the activity.
		a.findViewById(R.id.ab_complete).performClick();
		assertTrue(a.isFinishing());
		Intent post = shadowOf(a).getNextStartedService();
		assertEquals(SendDynamicService.class.getName(), post.getComponent().getClassName());

		final SendDynamicService service = runService(post);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(service).isStoppedBySelf();
			}
		});
		// The stored dynamic carries the text, trimmed tag, anonymous flag 1 and one picture whose
		// stored bytes equal PNG.
		Store.Dynamic d = server.store.dynamics.get(0);
		assertEquals("今天天气不错", d.content);
		assertEquals("天气", d.tag);
		assertEquals(1, d.isanonymous);
		assertEquals(1, d.pictures.size());
		assertTrue(java.util.Arrays.equals(PNG, server.readFile(d.pictures.get(0))));
		// A successful send leaves no notification, and the last broadcast asks the feed to
		// refresh.
		assertEquals(0, shadowOf(notifications()).size());
		List<Intent> sent = shadowOf((Application) DamiApp.getInstance()).getBroadcastIntents();
		assertEquals("com.ralnetia.guiren.intent.action.REFRESH_DYNAMIC", sent.get(sent.size() - 1).getAction());

		// the feed shows its picture with the size the server read
		MyDynamicActivity mine = Robolectric
				.buildActivity(MyDynamicActivity.class, MyDynamicActivity.getIntent(DamiApp.getInstance(), me.uid))
				.setup().get();
		PullToRefreshListView list = (PullToRefreshListView) mine.findViewById(R.id.listView);
		await(countIs(list, 1));
		DynamicBean.TypeHolder item = ((DynamicAdapter) adapterOf(list)).getItem(0);
		// The list reports the picture as 2 by 3, the size the test expects the server to have
		// read from the uploaded bytes.
		assertEquals(2, item.jsoncontent.pic.get(0).imgWidth);
		assertEquals(3, item.jsoncontent.pic.get(0).imgHeight);
	}

	@Test
	public void aRefusedPostOffersToResendAndTheServiceStops() throws Exception {
		// nobody signed in: the server refuses
		DamiCommon.saveLoginResult(DamiApp.getInstance(), null);
		// The login result was saved as null just before, so this post goes out unsigned and the
		// server refuses it.
		Intent post = new Intent(DamiApp.getInstance(), SendDynamicService.class);
		post.putExtra("content", "没发出去");
		post.putExtra("isanony", 1);
		final SendDynamicService service = runService(post);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(service).isStoppedBySelf();
			}
		});
		// The refusal leaves a click_resend notification whose intent reopens the composer with
		// the unsent text; nothing reaches the store.
		Notification n = shadowOf(notifications()).getAllNotifications().get(0);
		assertEquals(service.getString(R.string.click_resend), shadowOf(n).getContentTitle().toString());
		Intent resend = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SendDynamicMsgActivity.class.getName(), resend.getComponent().getClassName());
		SendDynamicMsgActivity a = Robolectric.buildActivity(SendDynamicMsgActivity.class, resend).setup().get();
		assertEquals("没发出去", ((EditText) a.findViewById(R.id.et_dynamic_msg)).getText().toString());
		assertEquals(0, server.store.dynamics.size());
	}

	@Test
	public void twoRefusedPostsEachOfferToResendTheirOwnText() throws Exception {
		DamiCommon.saveLoginResult(DamiApp.getInstance(), null);
		Intent first = new Intent(DamiApp.getInstance(), SendDynamicService.class).putExtra("content", "第一条");
		Intent second = new Intent(DamiApp.getInstance(), SendDynamicService.class).putExtra("content", "第二条");
		// One service instance gets two starts, ids 1 and 2, and must handle both before it counts
		// as stopped by itself.
		ServiceController<SendDynamicService> c = Robolectric.buildService(SendDynamicService.class, first);
		c.create().startCommand(0, 1);
		c.withIntent(second).startCommand(0, 2);
		final SendDynamicService service = c.get();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(service).isStoppedBySelf();
			}
		});
		List<Notification> all = shadowOf(notifications()).getAllNotifications();
		// One notification per refused start; each one's intent must carry its own text, so
		// neither can reopen the other's post.
		assertEquals(2, all.size());
		// a tap on each notice opens the composer with that post's own text
		for (Notification n : all) {
			Intent resend = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(shadowOf(n).getContentText().toString(), resend.getStringExtra("content"));
		}
	}

	@Test
	public void aTypedAddressOffersItsPageAsACardToSpread() throws Exception {
		Store.User me = addUser("甲", "13800000001", "pw");
		signIn(me);
		// saveFile returns the address the app fetches; the page's img has a placeholder src and
		// the real picture in data-src.
		String picture = server.saveFile("lazy.png", PNG);
		String page = server.saveFile("page.html", ("<html><head><title>好文章</title>"
				+ "<meta name=\"description\" content=\"值得一读\"></head><body>"
				+ "<img src=\"loading.gif\" data-src=\"" + picture + "\"></body></html>").getBytes(StandardCharsets.UTF_8));

		final SendDynamicMsgActivity a = Robolectric.buildActivity(SendDynamicMsgActivity.class).setup().get();
		((EditText) a.findViewById(R.id.et_dynamic_msg)).setText(page);
		// Setting the address starts the card lookup; each poll advances the looper 400 ms until
		// the card title reads "好文章".
		idle(1100);
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				idle(400);
				TextView title = (TextView) a.findViewById(R.id.tv_card_title);
				return title != null && "好文章".equals(title.getText().toString());
			}
		});
		// a tap on the card
		((android.view.View) a.findViewById(R.id.view_fake_bg).getParent()).performClick();
		// The card's tap target is the parent of view_fake_bg; it opens SpreadDynamicActivity.
		Intent spread = shadowOf(a).getNextStartedActivity();
		assertEquals(SpreadDynamicActivity.class.getName(), spread.getComponent().getClassName());
		// The image passed on is the data-src picture, not the placeholder src.
		assertEquals(picture, spread.getStringExtra("image"));

		SpreadDynamicActivity s = Robolectric.buildActivity(SpreadDynamicActivity.class, spread).setup().get();
		assertEquals("值得一读", ((TextView) s.findViewById(R.id.tv_card_content)).getText().toString());
		((EditText) s.findViewById(R.id.et_dynamic_msg)).setText("推荐");
		// The post goes through the server directly, so the test waits on the store's size.
		s.findViewById(R.id.ab_complete).performClick();
		await(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.store.dynamics.size() == 1;
			}
		});
		Store.Dynamic d = server.store.dynamics.get(0);
		// The stored spread has sourceType "6", the page address, its title and description, and
		// the typed text as content.
		assertEquals("6", d.sourceType);
		assertEquals(page, d.url);
		assertEquals("好文章", d.title);
		assertEquals("值得一读", d.description);
		assertEquals("推荐", d.content);
	}
}
