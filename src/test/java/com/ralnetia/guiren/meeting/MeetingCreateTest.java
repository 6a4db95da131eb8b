/*
 * Walks the meeting create and edit screens through their three steps against the test server, and
 * checks the pickers that feed them: stock pictures, industries, tags, guests and a changed time.
 * Each step is advanced with the title bar's more button, and the main looper is then idled so the
 * step's work runs. The picture and guest pickers are not run; the test hands their results back
 * with receiveResult. The final assertions read the meeting, memberships and roles the server
 * stored.
 */
package com.ralnetia.guiren.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Industry;
import com.ralnetia.guiren.bean.MeetingSystemLogo;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.ui.meeting.TradeActivity;
import com.ralnetia.guiren.ui.meeting.create.CreateMeetingActivity;
import com.ralnetia.guiren.ui.meeting.create.EditMeetingActivity;
import com.ralnetia.guiren.ui.meeting.create.MeetingTemplateActivity;
import com.ralnetia.guiren.ui.meeting.create.SystemLogoActivity;
import com.ralnetia.guiren.ui.pic.select.PhotoElement;
import com.ralnetia.guiren.ui.share.ShareActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.MeetingApi;
import server.Store;

public class MeetingCreateTest extends MeetingTestBase {

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void next(Activity a) {
		// Moves to the next step, or submits on the last one. Idling runs what the click posted
		// before the test looks again.
		click(a.findViewById(R.id.ab_more));
		ShadowLooper.idleMainLooper();
	}

	/** Basics with a stock picture and the organizer, then the description, then a guest; the server holds it all. */
	@Test
	public void createInThreeSteps() throws Exception {
		Store.User alice = user("Alice"), carol = user("Carol");
		// Alice's industry is set so that the first step shows it filled in.
		alice.industryid = "1";
		alice.industry = "互联网";
		signIn(alice);
		CreateMeetingActivity create = start(CreateMeetingActivity.class, fromMainMenu(false, R.string.create_meeting));
		assertEquals("互联网", text(create.getWindow().getDecorView(), R.id.tv_meeting_industry));
		next(create);
		// With no picture yet, the first step will not move on.
		assertEquals(create.getString(R.string.please_select_meeting_pic), ShadowToast.getTextOfLatestToast());

		click(create.findViewById(R.id.layout_meeting_header));
		chooseInDialog(create.getString(R.string.system_picture));
		Intent pick = nextStarted(create);
		assertEquals(SystemLogoActivity.class.getName(), pick.getComponent().getClassName());
		MeetingSystemLogo logo = new MeetingSystemLogo();
		logo.systemLogo = "7";
		logo.logolarge = "http://127.0.0.1/files/logo.png";
		PhotoElement element = new PhotoElement(logo.logolarge, 0L);
		// The picked element carries the stock logo in obj, which is how the logo reaches the
		// stored meeting.
		element.obj = logo;
		ArrayList<PhotoElement> picked = new ArrayList<PhotoElement>();
		picked.add(element);
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("selectList", picked));

		type(create, R.id.et_meeting_name, "产品发布会");
		click(create.findViewById(R.id.layout_meeting_organizer));
		chooseInDialog("Alice");
		next(create);
		type(create, R.id.et_meeting_info, "新品发布与交流");
		next(create);

		click(create.findViewById(R.id.btn_invite));
		Intent share = nextStarted(create);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		User guest = new User();
		guest.uid = carol.uid;
		guest.realname = "Carol";
		ArrayList<User> users = new ArrayList<User>();
		users.add(guest);
		// Carol comes back from the picker as a guest, and the intro typed next is stored for her.
		shadowOf(create).receiveResult(share, Activity.RESULT_OK, new Intent().putExtra("userlist", users));
		type(create, R.id.et_content, "资深产品经理");
		next(create);

		final CreateMeetingActivity c = create;
		await(() -> c.isFinishing());
		// The screen finishes with RESULT_OK once the server has the meeting.
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		Store.Group g = MeetingApi.meetings(server.store).get(0);
		assertEquals("产品发布会", g.name);
		assertEquals("新品发布与交流", g.content);
		assertEquals(logo.logolarge, g.logolarge);
		assertEquals("Alice", g.organizer);
		assertEquals(MeetingApi.ROLE_CREATOR, roleOf(g, alice));
		assertEquals(MeetingApi.ROLE_GUEST, roleOf(g, carol));
		// Membership 1 is Carol's guest record, after Alice's creator record at 0.
		assertEquals("资深产品经理", server.store.memberships.get(1).intro);
	}

	/** The industry comes from the industry picker, which lists the server's industries. */
	@Test
	public void pickIndustry() throws Exception {
		signIn(user("Alice"));
		CreateMeetingActivity create = start(CreateMeetingActivity.class, null);
		click(create.findViewById(R.id.layout_meeting_industry));
		Intent intent = nextStarted(create);
		final TradeActivity trade = start(TradeActivity.class, intent);
		final GridView grid = (GridView) trade.findViewById(R.id.gv_trade);
		// The server lists 10 industries, and position 2 is 教育.
		await(() -> grid.getAdapter().getCount() == 10);
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		Intent result = shadowOf(trade).getResultIntent();
		assertEquals("教育", ((Industry) result.getSerializableExtra("industry")).name);
		// The picker's result intent is passed back to the form, which then shows the industry
		// name.
		shadowOf(create).receiveResult(intent, Activity.RESULT_OK, result);
		assertEquals("教育", text(create.getWindow().getDecorView(), R.id.tv_meeting_industry));
	}

	/** A tag added in the tags window and then cancelled is gone when the window opens again. */
	@Test
	public void cancelledTagIsDropped() throws Exception {
		signIn(user("Alice"));
		CreateMeetingActivity create = start(CreateMeetingActivity.class, null);
		click(create.findViewById(R.id.btn_add_tag));
		Dialog window = ShadowDialog.getLatestDialog();
		((EditText) window.findViewById(R.id.et_tags)).setText("区块链");
		click(window.findViewById(R.id.tv_add_tags));
		assertNotNull(findByText(window.findViewById(R.id.flow_tags), "区块链"));
		// Cancel closes the window and drops any tags added in it.
		click(window.findViewById(R.id.btn_cancel));

		click(create.findViewById(R.id.btn_add_tag));
		window = ShadowDialog.getLatestDialog();
		assertNull(findByText(window.findViewById(R.id.flow_tags), "区块链"));
		click(window.findViewById(R.id.btn_save));
		// Saving with no tags leaves the form's tag row empty.
		assertEquals(0, ((android.view.ViewGroup) create.findViewById(R.id.layout_tags)).getChildCount());
	}

	/** An edit keeps the time, so no reason is asked; the edit screen survives being made again. */
	@Test
	public void editMeeting() throws Exception {
		Store.User alice = user("Alice");
		Store.Group g = meeting(alice, "产品发布会", 2 * HOUR, 3 * HOUR, null);
		// The stored meeting is given the picture, organizer and industry that the edit form
		// loads.
		g.logolarge = g.logosmall = "http://127.0.0.1/files/logo.png";
		g.organizer = "Alice";
		g.industryid = "1";
		signIn(alice);
		Intent intent = EditMeetingActivity.getIntent(RuntimeEnvironment.getApplication(), tribe(g, alice));
		ActivityController<EditMeetingActivity> controller = Robolectric.buildActivity(EditMeetingActivity.class,
				intent).setup();
		// Recreating the activity checks that the loaded meeting survives a configuration change;
		// the name field is read afterwards.
		controller.recreate();
		final EditMeetingActivity edit = controller.get();
		assertEquals("产品发布会", ((EditText) edit.findViewById(R.id.et_meeting_name)).getText().toString());
		type(edit, R.id.et_meeting_name, "新品发布会");
		next(edit);
		// The second step shows the description stored with the meeting.
		assertEquals("产品发布会的介绍", ((EditText) edit.findViewById(R.id.et_meeting_info)).getText().toString());
		next(edit);
		// The time is unchanged, so the submit goes straight through with no reason dialog.
		await(() -> edit.isFinishing());
		// The name is checked on the same Group object the server updated.
		assertEquals("新品发布会", g.name);
	}

	/** A changed time asks for a reason first. */
	@Test
	public void changedTimeAsksReason() throws Exception {
		Store.User alice = user("Alice");
		Store.Group g = meeting(alice, "产品发布会", 2 * HOUR, 3 * HOUR, null);
		g.logolarge = "http://127.0.0.1/files/logo.png";
		g.organizer = "Alice";
		g.industryid = "1";
		long oldEnd = g.end;
		signIn(alice);
		final EditMeetingActivity edit = start(EditMeetingActivity.class,
				EditMeetingActivity.getIntent(RuntimeEnvironment.getApplication(), tribe(g, alice)));
		click(edit.findViewById(R.id.tv_meeting_time_end));
		Dialog picker = ShadowDialog.getLatestDialog();
		android.widget.DatePicker date = (android.widget.DatePicker) picker.findViewById(R.id.datePicker);
		// Moves the end date one year later and confirms it with the positive button.
		date.updateDate(date.getYear() + 1, date.getMonth(), date.getDayOfMonth());
		((android.app.AlertDialog) picker).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		next(edit);
		next(edit);
		// With the time changed, the second next opens the reason dialog instead of submitting.
		Dialog reason = ShadowDialog.getLatestDialog();
		((EditText) reason.findViewById(R.id.et_dy_spread)).setText("场地调整");
		click(reason.findViewById(R.id.btn_spread));
		await(() -> edit.isFinishing());
		// The stored end moved forward by more than 300 days.
		assertTrue(g.end > oldEnd + 300 * 24 * HOUR);
	}

	/** The stock pictures come from the server; the template shows its sample. */
	@Test
	public void stockLogosAndTemplate() throws Exception {
		signIn(user("Alice"));
		final SystemLogoActivity logos = start(SystemLogoActivity.class,
				SystemLogoActivity.getIntent(RuntimeEnvironment.getApplication(), null, false, false, 1));
		final GridView grid = (GridView) logos.findViewById(R.id.gv_pic);
		// The adapter can still be null right after start, so the wait checks for it before
		// counting the 4 stock pictures.
		await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);

		MeetingTemplateActivity template = start(MeetingTemplateActivity.class, null);
		View content = ((android.view.ViewGroup) template.findViewById(R.id.layout_content)).getChildAt(0);
		TextView text = (TextView) ((ScrollView) content).getChildAt(0);
		// The template's sample text is the first child of the scroll view in its content layout,
		// and it starts with the indented introduction label.
		assertTrue(text.getText().toString().startsWith("       会议介绍："));
	}
}
