/*
 * Runs the tribe screens under Robolectric against server.store. tribe() seeds a group with its
 * memberships straight into the store; a user is then signed in and each screen is built from the
 * intent the previous one started. Results passed back between screens are replayed with
 * receiveResult. Asynchronous loads are awaited by polling view text, list rows or isFinishing.
 * The assertions then read store groups, memberships and system notices to check what the app
 * sent.
 */
package com.ralnetia.guiren.tribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.AppTestBase;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MessageInfo;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.TribeMember;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.ui.activity.AddReasonActivity;
import com.ralnetia.guiren.ui.chat.ChatListBaseActivity;
import com.ralnetia.guiren.ui.tribe.AtTribeMemberActivity;
import com.ralnetia.guiren.ui.tribe.CreatTribeActivity;
import com.ralnetia.guiren.ui.tribe.EditTribeActivity;
import com.ralnetia.guiren.ui.tribe.TribeActivity;
import com.ralnetia.guiren.ui.tribe.TribeDetailActivity;
import com.ralnetia.guiren.ui.tribe.TribeMemberActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.Store;
import server.TribeApi;

/**
 * Tribes from the program's own screens against the backend: create, edit, the list of one's
 * tribes, a tribe's page (join, apply, leave), its members and picking one of them.
 */
public class TribeTest extends AppTestBase {

	/** A tribe that the server holds, made by creator; more members join as plain members. */
	Store.Group tribe(String name, int privacy, Store.User creator, Store.User... members) {
		// Every seeded tribe gets content made of its name plus 的介绍, anonymity allowed, industry
		// "1" and two tags; only name, privacy and people vary. The creator is added with
		// ROLE_CREATOR before any member, so tribe("读书会", 2, me, other) yields two memberships,
		// which the detail screen shows as 2 people.
		Store.Group g = new Store.Group();
		g.id = server.store.nextId();
		g.kind = "tribe";
		g.name = name;
		g.content = name + "的介绍";
		g.privacy = privacy;
		g.allowanonymous = 1;
		g.industryid = "1";
		g.tag = "创业,投资";
		g.creatorUid = creator.uid;
		server.store.groups.add(g);
		TribeApi.addMember(server.store, g.id, creator.uid, TribeApi.ROLE_CREATOR);
		for (Store.User m : members)
			TribeApi.addMember(server.store, g.id, m.uid, TribeApi.ROLE_MEMBER);
		return g;
	}

	/** The rows of a list, without its header and footer views. */
	static int rows(ListView lv) {
		// Gives 0 while no adapter is set, so it can be awaited before anything loads; otherwise,
		// for example, 22 entries with 1 header and 1 footer give 20.
		return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void createTribeFromMyTribes() throws Exception {
		Store.User me = addUser("张三", "13800000001", "pw");
		me.industryid = "2";
		Store.User friend = addUser("李四", "13800000002", "pw");
		signIn(me);

		// my tribes offer "create"; the form starts public, anonymity allowed, my industry
		TribeActivity mine = Robolectric.buildActivity(TribeActivity.class,
				TribeActivity.getIntent(DamiApp.getInstance(), me.uid)).setup().get();
		mine.findViewById(R.id.ab_add).performClick();
		Intent create = shadowOf(mine).getNextStartedActivity();
		CreatTribeActivity form = Robolectric.buildActivity(CreatTribeActivity.class, create).setup().get();
		assertEquals("公开", ((TextView) form.findViewById(R.id.tv_privacy_setting)).getText().toString());

		// the name is required
		form.findViewById(R.id.btn_confirm).performClick();
		// An empty store shows the missing name stopped the request, not just that a toast
		// appeared.
		assertEquals(form.getString(R.string.name_can_not_be_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.groups.isEmpty());

		((EditText) form.findViewById(R.id.tv_tribe_edit_title)).setText("创业者");
		((EditText) form.findViewById(R.id.tv_tribe_info)).setText("聊创业");
		form.findViewById(R.id.layout_privacy_setting).performClick();
		// Item 1 of the privacy dialog is expected to give privacy 2, and the anonymity click
		// turns the default 1 into 0, as the store checks below show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		form.findViewById(R.id.layout_allow_anony).performClick();
		// friends to invite come back from the share picker
		form.findViewById(R.id.layout_invite_friends).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		// Type 5 is the same type the choose-people test passes to ShareActivity.
		assertEquals(5, pick.getIntExtra("type", 0));
		ArrayList<User> chosen = new ArrayList<User>();
		User u = new User();
		u.uid = friend.uid;
		chosen.add(u);
		// receiveResult hands the picked list back as if the picker had returned it, under the
		// "userlist" extra.
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("userlist", chosen));
		form.findViewById(R.id.btn_confirm).performClick();
		await(() -> form.isFinishing());

		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		// get(0) is the new group, since the store held none before.
		Store.Group g = server.store.groups.get(0);
		assertEquals("创业者", g.name);
		assertEquals(2, g.privacy);
		assertEquals(0, g.allowanonymous);
		// Industry "2" comes from me.industryid, which the form never asked for.
		assertEquals("2", g.industryid);
		assertEquals(TribeApi.ROLE_CREATOR, TribeApi.membership(server.store, g.id, me.uid).role);
		assertEquals(TribeApi.ROLE_MEMBER, TribeApi.membership(server.store, g.id, friend.uid).role);

		// back in my tribes, the new one is listed
		shadowOf(mine).receiveResult(create, Activity.RESULT_OK, null);
		await(() -> rows(listView(mine)) > 0);
		assertEquals("创业者", ((Tribe) listView(mine).getAdapter().getItem(0)).name);
	}

	@Test
	public void onlyTheCreatorEditsAndTheEditShows() throws Exception {
		Store.User me = addUser("张三", "13800000001", "pw");
		Store.User other = addUser("李四", "13800000002", "pw");
		Store.Group g = tribe("读书会", 2, me, other);
		signIn(me);

		TribeDetailActivity detail = Robolectric.buildActivity(TribeDetailActivity.class,
				TribeDetailActivity.getIntent(DamiApp.getInstance(), g.id)).setup().get();
		// A non-empty name means the detail has loaded; the count of 2 is the creator plus other.
		await(() -> ((TextView) detail.findViewById(R.id.tv_tribe_name)).getText().length() > 0);
		assertEquals(detail.getString(R.string.number_of_people_in_tribe, 2),
				((TextView) detail.findViewById(R.id.tv_number_of_people_in_tribe)).getText().toString());
		detail.findViewById(R.id.ab_edit).performClick();
		Intent edit = shadowOf(detail).getNextStartedActivity();
		EditTribeActivity form = Robolectric.buildActivity(EditTribeActivity.class, edit).setup().get();
		// a type-2 tribe shows as private; the form holds its name
		assertEquals("私密", ((TextView) form.findViewById(R.id.tv_privacy_setting)).getText().toString());
		assertEquals("读书会", ((EditText) form.findViewById(R.id.tv_tribe_edit_title)).getText().toString());
		((EditText) form.findViewById(R.id.tv_tribe_edit_title)).setText("读书会2");
		form.findViewById(R.id.btn_confirm).performClick();
		await(() -> form.isFinishing());
		// g is the store's own object, so the edit shows on it directly.
		assertEquals("读书会2", g.name);

		// Replaying the result makes the detail reload and show the new name.
		shadowOf(detail).receiveResult(edit, Activity.RESULT_OK, null);
		await(() -> "读书会2".equals(((TextView) detail.findViewById(R.id.tv_tribe_name)).getText().toString()));

		// another member may not edit
		signIn(other);
		// The form is built from a hand-made Tribe with the same id, so the server decides; the
		// toast is its refusal, and the name stays unchanged.
		Tribe t = new Tribe();
		t.id = g.id;
		t.name = "x";
		t.industryid = "1";
		EditTribeActivity theirs = Robolectric.buildActivity(EditTribeActivity.class,
				EditTribeActivity.getIntent(DamiApp.getInstance(), t)).setup().get();
		((EditText) theirs.findViewById(R.id.tv_tribe_info)).setText("改");
		theirs.findViewById(R.id.btn_confirm).performClick();
		await(() -> "只有创建者可以编辑部落".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("读书会2", g.name);
	}

	@Test
	public void joinPublicApplyPrivateLeave() throws Exception {
		Store.User owner = addUser("张三", "13800000001", "pw");
		Store.User me = addUser("李四", "13800000002", "pw");
		Store.Group open = tribe("公开部落", 1, owner);
		Store.Group closed = tribe("私密部落", 2, owner);
		signIn(me);

		TribeDetailActivity a = Robolectric.buildActivity(TribeDetailActivity.class,
				TribeDetailActivity.getIntent(DamiApp.getInstance(), open.id)).setup().get();
		// The main button's text is empty until the detail has loaded.
		TextView main = (TextView) a.findViewById(R.id.btn_tribe_bottom1);
		await(() -> main.getText().length() > 0);
		assertEquals(a.getString(R.string.apply_tribe), main.getText().toString());
		// On a privacy-1 tribe, the button joins at once and then turns into the enter-chat
		// button.
		main.performClick();
		await(() -> a.getString(R.string.enter_tribe_chat).equals(main.getText().toString()));
		assertEquals(TribeApi.ROLE_MEMBER, TribeApi.membership(server.store, open.id, me.uid).role);
		// a member leaves after confirming
		a.findViewById(R.id.btn_tribe_bottom2).performClick();
		ShadowAlertDialog.getLatestAlertDialog()
				.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> TribeApi.membership(server.store, open.id, me.uid) == null);

		// a private tribe takes a request with a reason, which goes to its creator
		TribeDetailActivity b = Robolectric.buildActivity(TribeDetailActivity.class,
				TribeDetailActivity.getIntent(DamiApp.getInstance(), closed.id)).setup().get();
		TextView join = (TextView) b.findViewById(R.id.btn_tribe_bottom1);
		await(() -> join.getText().length() > 0);
		assertEquals(b.getString(R.string.apply_add_tribe), join.getText().toString());
		// On a privacy-2 tribe, the button starts AddReasonActivity instead of joining.
		join.performClick();
		Intent apply = shadowOf(b).getNextStartedActivity();
		assertEquals(AddReasonActivity.class.getName(), apply.getComponent().getClassName());
		AddReasonActivity reason = Robolectric.buildActivity(AddReasonActivity.class, apply).setup().get();
		((EditText) reason.findViewById(R.id.et_content)).setText("想加入");
		reason.findViewById(R.id.ab_complete).performClick();
		await(() -> reason.isFinishing());
		// The request adds no membership; it adds a system notice for the owner, with me as actor,
		// type 22 and the reason as content.
		assertNull(TribeApi.membership(server.store, closed.id, me.uid));
		Store.SystemNotice notice = server.store.systemNotices.get(0);
		assertEquals(owner.uid, notice.uid);
		assertEquals(me.uid, notice.actorUid);
		assertEquals(22, notice.type);
		assertEquals("想加入", notice.content);
	}

	@Test
	public void membersListSearchAndPickOne() throws Exception {
		Store.User me = addUser("张三", "13800000001", "pw");
		Store.User[] others = new Store.User[25];
		// 25 others plus the creator make 26 members; index 24 is named 王五24 and the rest 成员0 to
		// 成员23.
		for (int i = 0; i < others.length; i++)
			others[i] = addUser((i == 24 ? "王五" : "成员") + i, "1390000" + (1000 + i), "pw");
		Store.Group g = tribe("大部落", 1, me, others);
		signIn(me);

		TribeDetailActivity detail = Robolectric.buildActivity(TribeDetailActivity.class,
				TribeDetailActivity.getIntent(DamiApp.getInstance(), g.id)).setup().get();
		await(() -> ((TextView) detail.findViewById(R.id.tv_tribe_name)).getText().length() > 0);
		detail.findViewById(R.id.layout_tribe_member_view).performClick();
		Intent members = shadowOf(detail).getNextStartedActivity();
		assertEquals(TribeMemberActivity.class.getName(), members.getComponent().getClassName());
		TribeMemberActivity a = Robolectric.buildActivity(TribeMemberActivity.class, members).setup().get();
		// The first page holds 20 of the 26 members, while the title shows the full count.
		await(() -> rows(listView(a)) == 20);
		assertEquals(a.getString(R.string.member_manage, 26), a.mTitleBar.titleTextBtn.getText().toString());
		// the creator first, labelled
		assertEquals(me.uid, ((TribeMember) listView(a).getAdapter().getItem(0)).uid);

		// a server search after paging starts at its first page
		a.doSearch("成员");
		await(() -> rows(listView(a)) == 20);
		// 王五 matches only others[24].
		a.doSearch("王五");
		await(() -> rows(listView(a)) == 1);
		assertEquals("王五24", ((TribeMember) listView(a).getAdapter().getItem(0)).realname);

		// picking a member for an @ returns it
		Tribe t = new Tribe();
		t.id = g.id;
		AtTribeMemberActivity at = Robolectric.buildActivity(AtTribeMemberActivity.class,
				AtTribeMemberActivity.getIntent(DamiApp.getInstance(), t)).setup().get();
		// Row 1 maps to others[0], the first plain member added.
		await(() -> rows(listView(at)) > 1);
		shadowOf(listView(at)).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(at).getResultCode());
		assertEquals(others[0].uid, ((TribeMember) shadowOf(at).getResultIntent().getSerializableExtra("member")).uid);
	}

	@Test
	public void pickingATribeForAChatReturnsItsCard() throws Exception {
		Store.User me = addUser("张三", "13800000001", "pw");
		Store.Group g = tribe("读书会", 1, me);
		signIn(me);
		TribeActivity a = Robolectric.buildActivity(TribeActivity.class,
				TribeActivity.getIntent(DamiApp.getInstance(), true, me.uid)).setup().get();
		await(() -> rows(listView(a)) > 0);
		// With the picker flag set to true, the screen has no create button.
		assertNull(a.findViewById(R.id.ab_add));
		// Clicking a tribe sets the result to a card message with fileType 5, the tribe id as url
		// and the tribe's name as title.
		shadowOf(listView(a)).performItemClick(0);
		MessageInfo card = (MessageInfo) shadowOf(a).getResultIntent().getSerializableExtra(ChatListBaseActivity.KEY_MESSAGE);
		assertEquals(5, card.fileType);
		assertEquals(g.id, card.url);
		assertEquals("读书会", card.title);
	}
}
