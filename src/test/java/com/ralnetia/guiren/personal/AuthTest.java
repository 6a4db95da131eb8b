/*
 * Goes through verification on AuthActivity. A user is seeded with a head picture, an industry,
 * cities, bigv set and one work entry. The test checks that no proof picture can be added before
 * an education entry exists. It then returns a result from the education editor and walks the
 * proof picture through the grid, the detail screen and the gallery. It checks the stored
 * verification, recreates the screen through its ActivityController, and finally cancels the
 * verification and checks that the store and the login both lose the verified flag.
 */
package com.ralnetia.guiren.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.personal.auth.AuthActivity;
import com.ralnetia.guiren.ui.personal.auth.AuthUploadDetailActivity;
import com.ralnetia.guiren.ui.personal.auth.AuthUploadGridActivity;
import com.ralnetia.guiren.ui.personal.profile.EditEduHistoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/**
 * Getting verified: the three steps, then the proof picture (picked in the gallery), then
 * cancelling; the screen survives being recreated.
 */
public class AuthTest extends PersonalTestBase {

	@Test
	public void stepsThenProofPictureThenCancel() throws Exception {
		// Seeds a profile with a work entry but no education entry, so work shows the edit label
		// and education shows the finish label.
		Store.User me = user("李雷");
		me.headsmall = "h";
		me.industry = "金融";
		me.homecity = me.workcity = "上海";
		me.bigv = 1;
		Store.WorkExperience w = new Store.WorkExperience();
		w.id = server.store.nextId();
		w.uid = me.uid;
		server.store.works.add(w);
		signIn(me);

		// Kept as an ActivityController so that the same screen can be recreated later.
		ActivityController<AuthActivity> c = Robolectric.buildActivity(AuthActivity.class).setup();
		final AuthActivity a = c.get();
		// The buttons appear only after the screen has loaded, so the test waits for them.
		await(() -> a.findViewById(R.id.btn_auth_edu) != null);
		assertEquals(a.getString(R.string.auth_edit_work_history), text(a, R.id.btn_auth_work));
		assertEquals(a.getString(R.string.auth_finish_edu_history), text(a, R.id.btn_auth_edu));

		// no education yet: no picture can be added
		click(a.findViewById(R.id.iv_pic_upload));
		assertEquals(a.getString(R.string.auth_please_add_edu), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		// the education editor comes back with one entry
		click(a.findViewById(R.id.btn_auth_edu));
		Intent addEdu = nextIntent(a, EditEduHistoryActivity.class);
		// An OK result with no data is enough for the screen to count the education step as done.
		shadowOf(a).receiveResult(addEdu, Activity.RESULT_OK, null);
		assertEquals(a.getString(R.string.auth_edit_edu_history), text(a, R.id.btn_auth_edu));

		// the kind of proof, then the picture from the gallery
		click(a.findViewById(R.id.iv_pic_upload));
		Intent gridIntent = nextIntent(a, AuthUploadGridActivity.class);
		AuthUploadGridActivity grid = start(AuthUploadGridActivity.class, gridIntent);
		click(grid.findViewById(R.id.btn_auth_type_job));
		Intent detailIntent = nextIntent(grid, AuthUploadDetailActivity.class);
		AuthUploadDetailActivity detail = start(AuthUploadDetailActivity.class, detailIntent);
		click(detail.findViewById(R.id.btn_gallery));
		EditProfileTest.pickFromGallery(detail, EditProfileTest.picture());
		returnResult(grid, detailIntent, detail);
		// The results are handed back innermost first: detail to grid, then grid to the auth
		// screen.
		returnResult(a, gridIntent, grid);
		final Store.Verification v = server.store.verifications.get(0);
		// Status 1 is set once the upload reaches the server.
		await(() -> v.status == 1);
		// the screen has the answer before it is recreated
		await(() -> a.getString(R.string.save_success).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(AuthUploadDetailActivity.TYPE_JOB, v.type);
		// The picture URL must point at a file the server really holds.
		assertNotNull(server.readFile(v.picUrl));

		// the screen is recreated with its state
		c.recreate();
		final AuthActivity again = c.get();
		assertEquals(a.getString(R.string.auth_edit_edu_history), text(again, R.id.btn_auth_edu));

		// cancelling the verification
		click(again.findViewById(R.id.iv_delete));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> v.status == 3);
		assertNull(v.picUrl);
		// Cancelling clears the picture, sets status 3 and resets bigv, both in the store and,
		// after the reload, in the login.
		assertEquals(0, me.bigv);
		await(() -> login().bigv == 0);
	}
}
