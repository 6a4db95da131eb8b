/*
 * Tests of the work and education history screens against the test server. Each test signs a user
 * in, drives the screens with clicks, and polls with await() until asynchronous results reach the
 * store, the list or the saved login. Two things are checked: the store, and the login's totalwork
 * and totaleducation counters as read back through login(). In the work test, adding and then
 * editing the same entry must leave one stored entry. In the education test, deleting a school
 * must leave the work counter alone and must return a result that tells the caller the data
 * changed.
 */
package com.ralnetia.guiren.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.ui.personal.profile.EditEduHistoryActivity;
import com.ralnetia.guiren.ui.personal.profile.EditWorkHistoryActivity;
import com.ralnetia.guiren.ui.personal.profile.EduHistoryListActivity;
import com.ralnetia.guiren.ui.personal.profile.WorkHistoryListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/**
 * My work history (add, list, edit), my education history (add and delete keep the counts).
 */
public class HistoryTest extends PersonalTestBase {

	@Test
	public void addListAndEditWork() throws Exception {
		Store.User me = user("李雷");
		signIn(me);
		final EditWorkHistoryActivity add = start(EditWorkHistoryActivity.class,
				EditWorkHistoryActivity.getIntent(DamiApp.getInstance(), null));
		((EditText) add.findViewById(R.id.et_company)).setText("Acme");
		// a post of one letter is refused before any request
		((EditText) add.findViewById(R.id.et_post)).setText("D");
		// The toast is only checked to contain "2", so its wording can change without breaking the
		// test; no entry may reach the store at this point.
		click(add.findViewById(R.id.btn_save));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("2"));
		((EditText) add.findViewById(R.id.et_post)).setText("Dev");
		click(add.findViewById(R.id.btn_save));
		// Saving finishes the screen only after the server has answered, so the result code and
		// store checks below must wait for it.
		await(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		Store.WorkExperience w = server.store.works.get(0);
		assertEquals("Acme", w.company);
		assertEquals("Dev", w.post);
		assertEquals(me.uid, w.uid);
		// No dates were entered, so the test requires only that start and end are equal, not any
		// particular value.
		assertEquals(w.timestart, w.timeend);
		// login() reads the saved login result, so the save must also update the stored counter,
		// not only the server.
		assertEquals(1, login().totalwork);

		// the list of my work history, a tap edits the entry
		WorkHistoryListActivity history = start(WorkHistoryListActivity.class,
				WorkHistoryListActivity.getIntent(DamiApp.getInstance(), login()));
		// The list is opened with the login saved after the add, so it already counts one entry.
		final ListView list = listView(history);
		await(() -> rowTexts(list).toString().contains("Acme"));
		// Item positions include header views, so the header count is the first data row.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		EditWorkHistoryActivity edit = next(history, EditWorkHistoryActivity.class);
		assertEquals("Dev", ((EditText) edit.findViewById(R.id.et_post)).getText().toString());
		((EditText) edit.findViewById(R.id.et_post)).setText("CTO");
		click(edit.findViewById(R.id.btn_save));
		await(edit::isFinishing);
		assertEquals("CTO", server.store.works.get(0).post);
		// Editing must update the entry in place: still one stored entry and a count of 1, not a
		// second add.
		assertEquals(1, server.store.works.size());
		assertEquals(1, login().totalwork);
	}

	@Test
	public void deletingEducationCountsEducation() throws Exception {
		Store.User me = user("李雷");
		Store.EduExperience e = new Store.EduExperience();
		e.id = server.store.nextId();
		e.uid = me.uid;
		e.school = "北京大学";
		server.store.edus.add(e);
		User login = signIn(me);
		// Both counters are set and saved here so the test can see that the education screens
		// change totaleducation only and leave totalwork at 1.
		login.totalwork = 1;
		login.totaleducation = 1;
		com.ralnetia.guiren.DamiCommon.saveLoginResult(DamiApp.getInstance(), login);

		EduHistoryListActivity a = start(EduHistoryListActivity.class, EduHistoryListActivity.getIntent(DamiApp.getInstance(), login));
		final ListView list = listView(a);
		await(() -> rowTexts(list).toString().contains("北京大学"));
		// a second school added from the list: the list's count follows the server's
		a.mTitleBar.rightLayout.getChildAt(0).performClick();
		// The intent is only recorded, so the add screen is started by hand and its result is
		// handed back to the list with returnResult().
		Intent started = nextIntent(a, EditEduHistoryActivity.class);
		EditEduHistoryActivity add = start(EditEduHistoryActivity.class, started);
		((EditText) add.findViewById(R.id.et_school)).setText("清华大学");
		((EditText) add.findViewById(R.id.et_major)).setText("数学");
		click(add.findViewById(R.id.layout_edit_qualification));
		// The first qualification in the dialog is picked, so the form has one before saving.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(add.findViewById(R.id.btn_save));
		await(add::isFinishing);
		returnResult(a, started, add);
		await(() -> rowCount(list) == 2);
		// Deleting takes two steps: a long press on the first data row, the first dialog item,
		// then the positive button of the confirmation.
		list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The store is awaited first, then the list, which may update only after the server
		// replies.
		await(() -> server.store.edus.size() == 1);
		await(() -> rowCount(list) == 1);
		a.onBackPressed();
		// Back from the list returns RESULT_OK with has_data set, so the caller knows to reload.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertTrue(result.getBooleanExtra("has_data", false));
		assertEquals(1, login().totaleducation);
		assertEquals(1, login().totalwork);
	}
}
