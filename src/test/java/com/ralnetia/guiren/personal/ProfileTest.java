/*
 * Tests of the profile screen and its "more" settings against the test server. open() starts a
 * profile and waits until the name is filled in, as a sign that the server's data has arrived. The
 * follow button changes the store, its own text and the local ContactUserTable, and it sends the
 * broadcast that ContactActivity listens for. Unfollowing needs a confirmation first. The other
 * tests check that opening one's own profile saves it as the login, and that tags can be added
 * only between mutual followers.
 */
package com.ralnetia.guiren.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.db.ContactUserTable;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.ui.personal.ContactActivity;
import com.ralnetia.guiren.ui.personal.profile.ProfileActivity;
import com.ralnetia.guiren.ui.personal.profile.ProfileSettingActivity;
import com.ralnetia.guiren.ui.personal.profile.SameFollowListActivity;
import com.ralnetia.guiren.ui.share.ShareActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.Store;

/**
 * Viewing a profile, follow / unfollow, adding a tag and agreeing with one, making the user a
 * favorite, common follows; share another user's card from his "more".
 */
public class ProfileTest extends PersonalTestBase {

	private ProfileActivity open(Store.User u) throws Exception {
		final ProfileActivity a = start(ProfileActivity.class, ProfileActivity.getIntent(DamiApp.getInstance(), u.uid));
		final TextView name = (TextView) a.findViewById(R.id.tv_name);
		await(() -> name.getText().length() > 0);
		return a;
	}

	/**
	 * A new table is built over the app's database on each call, so each read sees the latest
	 * rows.
	 */
	private ContactUserTable table() {
		return new ContactUserTable(DBHelper.getDatabase(DamiApp.getInstance()));
	}

	@Test
	public void viewFollowAndUnfollow() throws Exception {
		Store.User me = user("李雷"), wang = user("王芳"), common = user("张三");
		wang.company = "贵人科技";
		// With this setting, and with me not following wang, the phone line ends with the
		// followers-only notice checked below.
		wang.privacyconfig.phone = 1;
		// Both me and wang follow 张三, which gives the one common follow on the relationship line,
		// and one fan gives the "1" on the first line of the fan button.
		follow(me, common);
		follow(wang, common);
		follow(user("粉丝"), wang);
		signIn(me);

		ProfileActivity a = open(wang);
		assertEquals("王芳", text(a, R.id.tv_name));
		assertEquals(a.getString(R.string.add_follow), text(a, R.id.btn_follow));
		assertTrue(text(a, R.id.btn_fan).startsWith("1\n"));
		// the phone is for his followers only
		assertTrue(text(a, R.id.tv_phone_num).endsWith(a.getString(R.string.visible_to_his_follower)));
		assertTrue(text(a, R.id.tv_relationship).contains("1"));

		// the relationship line opens the common follows
		a.findViewById(R.id.tv_relationship).performClick();
		SameFollowListActivity same = next(a, SameFollowListActivity.class);
		final ListView list = ((PullToRefreshListView) same.findViewById(R.id.listView)).getRefreshableView();
		await(() -> rowTexts(list).toString().contains("张三"));

		// follow
		a.findViewById(R.id.btn_follow).performClick();
		// The store is awaited first, then the button text, which changes only after the reply.
		await(() -> follows(me, wang));
		await(() -> text(a, R.id.btn_follow).equals(a.getString(R.string.cancel_follow)));
		// The table was empty before, so the followed user is its first row.
		assertEquals("王芳", table().queryList().get(0).realname);
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast must be the add action, the one a follows list uses to insert the
		// row.
		Intent added = sent.get(sent.size() - 1);
		assertEquals(ContactActivity.ACTION_UPDATE_LIST_ADD, added.getAction());

		// unfollow asks first
		a.findViewById(R.id.btn_follow).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Unfollow runs only after the positive button of the confirmation is pressed.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> !follows(me, wang));
		await(() -> text(a, R.id.btn_follow).equals(a.getString(R.string.add_follow)));
		// Unfollowing must also remove the row from the local table.
		assertTrue(table().queryList().isEmpty());

		// "more": not seeing his dynamics
		a.findViewById(R.id.ab_more).performClick();
		ProfileSettingActivity more = next(a, ProfileSettingActivity.class);
		more.findViewById(R.id.tv_dy_not_see).performClick();
		await(() -> server.store.feedBlocks.size() == 1);
		assertEquals(wang.uid, server.store.feedBlocks.get(0).targetUid);
		// The block is stored against wang's uid with the kind "notSee".
		assertEquals("notSee", server.store.feedBlocks.get(0).kind);

		// "more": share his card to the feed, to a chat, and favorite him
		more.findViewById(R.id.tv_spread).performClick();
		View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		sheet.findViewById(R.id.grid_share_guiren_dy).performClick();
		// The dialog's root is reached through its text field, because the dialog itself is found
		// only as the latest dialog.
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.et_dy_spread).getRootView();
		((EditText) dialog.findViewById(R.id.et_dy_spread)).setText("推荐");
		dialog.findViewById(R.id.btn_spread).performClick();
		await(() -> server.store.dynamics.size() == 1);
		// A shared card stores the shared user's uid as its sourceId; the chat card below carries
		// it as its url.
		assertEquals(wang.uid, server.store.dynamics.get(0).sourceId);
		assertEquals("推荐", server.store.dynamics.get(0).content);
		more.findViewById(R.id.tv_spread).performClick();
		sheet.findViewById(R.id.btn_retweet).performClick();
		MessageInfo card = (MessageInfo) nextIntent(more, ShareActivity.class).getSerializableExtra("message");
		assertEquals(wang.uid, card.url);
		more.findViewById(R.id.tv_spread).performClick();
		sheet.findViewById(R.id.btn_favorite).performClick();
		await(() -> server.store.favorites.size() == 1);
		assertEquals(wang.uid, server.store.favorites.get(0).targetId);
	}

	@Test
	public void ownProfileIsSavedAsTheLogin() throws Exception {
		Store.User me = user("李雷");
		signIn(me);
		// The home city is changed on the server after signing in, so the saved login shows it
		// only if opening the profile saved the fetched data.
		me.homecity = "上海";
		ProfileActivity a = open(me);
		// The follow buttons are hidden on one's own profile.
		assertEquals(View.GONE, a.findViewById(R.id.layout_bottom_btns).getVisibility());
		assertEquals("上海", login().homecity);
	}

	@Test
	public void tagsOnlyBetweenMutualFollowers() throws Exception {
		Store.User me = user("李雷"), wang = user("王芳");
		signIn(me);
		follow(me, wang);
		ProfileActivity a = open(wang);

		// not followed back yet, the server refuses
		addTag(a, "Java");
		// The server refuses because wang does not follow back yet; the store must stay empty.
		await(() -> toast().contains("互相关注"));
		assertTrue(server.store.userTags.isEmpty());

		// The follow back is added on the server only, and the same screen is used again without
		// reopening.
		follow(wang, me);
		addTag(a, "Java");
		await(() -> texts(a.findViewById(R.id.layout_tags)).contains("Java"));
		Store.UserTag tag = server.store.userTags.get(0);
		// The tag belongs to the profile's user, and its creator is the signed-in user who added
		// it.
		assertEquals(wang.uid, tag.ownerUid);
		assertEquals(me.uid, tag.creatorUid);

		// a tap on another's tag agrees with it
		((ViewGroup) a.findViewById(R.id.layout_tags)).getChildAt(0).performClick();
		await(() -> server.store.tagAgrees.size() == 1);
		assertEquals(me.uid, server.store.tagAgrees.get(0).uid);

		// favorite the user
		a.favoriteUser();
		await(() -> server.store.favorites.size() == 1);
		assertEquals(3, server.store.favorites.get(0).type);
		assertEquals(wang.uid, server.store.favorites.get(0).targetId);
	}

	private static String toast() {
		// String.valueOf turns a missing toast into "null", so contains() can be polled before any
		// toast exists.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	private void addTag(ProfileActivity a, String tag) {
		a.findViewById(R.id.btn_add_tag).performClick();
		// The tag dialog uses the same field and button ids as the share-to-feed dialog.
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.et_dy_spread).getRootView();
		((EditText) dialog.findViewById(R.id.et_dy_spread)).setText(tag);
		((Button) dialog.findViewById(R.id.btn_spread)).performClick();
	}
}
