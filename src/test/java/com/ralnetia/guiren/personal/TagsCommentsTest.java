/*
 * Drives the profile's tag list and comment screens against the backend's in-memory store, with
 * the signed-in user viewing either his own or another user's profile. Each test seeds users,
 * follows and tags straight into the store, opens the screen with a user bean built by seen, then
 * clicks rows, hearts and dialog buttons. Assertions check both the rows shown and the store's
 * lists, so each step waits for the server round trip before the next one.
 */
package com.ralnetia.guiren.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.ui.personal.profile.TagListActivity;
import com.ralnetia.guiren.ui.personal.profile.UserCommentListActivity;
import com.ralnetia.guiren.ui.personal.profile.ZanTagUserListActivity;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/**
 * A user's tags (agree, add, delete), who agreed with a tag, comments on a profile.
 */
public class TagsCommentsTest extends PersonalTestBase {

	/**
	 * Unwraps the pull-to-refresh wrapper, so header counts, child indexes and item clicks all
	 * refer to the inner ListView.
	 */
	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The user as the profile hands him on, seen by the signed-in user. */
	private static User seen(Store.User u, int isfollow) {
		// The Gson round trip copies each field of the store's user onto the app's bean by
		// matching name, and fields with no counterpart are dropped.
		Gson gson = new Gson();
		User user = gson.fromJson(gson.toJson(u), User.class);
		// The follow records in the store do not set this field, so each test passes the value the
		// screen should act on.
		user.isfollow = isfollow;
		return user;
	}

	/**
	 * The owner is also the creator here; one agree record is added for each user given, so the
	 * tag starts with that many agrees.
	 */
	private Store.UserTag tag(Store.User owner, String text, Store.User... agree) {
		Store.UserTag t = new Store.UserTag();
		t.id = server.store.nextId();
		t.ownerUid = owner.uid;
		t.creatorUid = owner.uid;
		t.tag = text;
		server.store.userTags.add(t);
		for (Store.User u : agree) {
			Store.TagAgree a = new Store.TagAgree();
			a.tagId = t.id;
			a.uid = u.uid;
			server.store.tagAgrees.add(a);
		}
		return t;
	}

	@Test
	public void tagsAgreeAddAndWhoAgreed() throws Exception {
		Store.User me = user("李雷"), wang = user("王芳"), zhang = user("张三");
		follow(me, wang);
		follow(wang, me);
		// One agree from the third user, so the row first reads Java with the count 1.
		tag(wang, "Java", zhang);
		signIn(me);
		TagListActivity a = start(TagListActivity.class, TagListActivity.getIntent(DamiApp.getInstance(), seen(wang, 3)));
		final ListView list = list(a, R.id.listView);
		await(() -> rowTexts(list).toString().contains("Java|1"));

		// the heart agrees, and again takes it back
		click(list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.iv_zan));
		await(() -> rowTexts(list).toString().contains("Java|2"));
		assertEquals(2, server.store.tagAgrees.size());
		click(list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.iv_zan));
		await(() -> rowTexts(list).toString().contains("Java|1"));
		assertEquals(1, server.store.tagAgrees.size());

		// mutual followers add tags
		click(a.mTitleBar.rightLayout.getChildAt(0));
		android.view.View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.et_dy_spread).getRootView();
		((EditText) dialog.findViewById(R.id.et_dy_spread)).setText("Go");
		click(dialog.findViewById(R.id.btn_spread));
		await(() -> rowTexts(list).toString().contains("Go|0"));
		// Index 1 is the tag just added, since Java sits at index 0; its creator is the viewer
		// while the profile belongs to the other user.
		assertEquals("Go", server.store.userTags.get(1).tag);
		assertEquals(me.uid, server.store.userTags.get(1).creatorUid);

		// who agreed with Java
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		ZanTagUserListActivity who = next(a, ZanTagUserListActivity.class);
		final ListView users = list(who, R.id.listView);
		await(() -> rowTexts(users).toString().contains("张三"));
	}

	@Test
	public void ownTagDeletedAndOthersMayNotAdd() throws Exception {
		Store.User me = user("李雷"), wang = user("王芳");
		tag(me, "Java");
		signIn(me);
		TagListActivity own = start(TagListActivity.class, TagListActivity.getIntent(DamiApp.getInstance(), seen(me, 0)));
		final ListView list = list(own, R.id.listView);
		await(() -> rowTexts(list).toString().contains("Java"));
		// A long press on the own tag's row opens a menu whose first item deletes it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		await(() -> server.store.userTags.isEmpty());

		// not followed back: the add is refused before any request
		TagListActivity other = start(TagListActivity.class, TagListActivity.getIntent(DamiApp.getInstance(), seen(wang, 1)));
		click(other.mTitleBar.rightLayout.getChildAt(0));
		android.view.View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.et_dy_spread).getRootView();
		((EditText) dialog.findViewById(R.id.et_dy_spread)).setText("Go");
		click(dialog.findViewById(R.id.btn_spread));
		// Only the toast shows, and the store stays empty.
		assertEquals(other.getString(R.string.add_tag_if_follow_each_other), ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.userTags.isEmpty());
	}

	@Test
	public void commentOnAProfile() throws Exception {
		Store.User me = user("李雷"), wang = user("王芳");
		follow(me, wang);
		follow(wang, me);
		signIn(me);
		UserCommentListActivity a = start(UserCommentListActivity.class,
				UserCommentListActivity.getIntent(DamiApp.getInstance(), seen(wang, 3)));
		EditText edit = (EditText) a.findViewById(R.id.chat_box_edit_keyword);
		Button send = (Button) a.findViewById(R.id.send_text_btn);
		// fewer than ten letters are refused
		edit.setText("太短了");
		click(send);
		assertTrue(server.store.profileComments.isEmpty());

		edit.setText("this is a long comment");
		click(send);
		await(() -> server.store.profileComments.size() == 1);
		Store.ProfileComment c = server.store.profileComments.get(0);
		assertEquals(wang.uid, c.ownerUid);
		assertEquals(me.uid, c.authorUid);
		final ListView list = list(a, R.id.list_view);
		await(() -> rowTexts(list).toString().contains("this is a long comment"));

		// my own comment can be deleted
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The delete entry is found by its label, not by position, so the test holds whatever
		// other items the menu lists.
		int delete = java.util.Arrays.asList(menu.getItems()).indexOf(a.getString(R.string.delete));
		menu.clickOnItem(delete);
		await(() -> server.store.profileComments.isEmpty());
	}
}
