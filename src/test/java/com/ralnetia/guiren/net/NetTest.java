/*
 * Drives the app's request calls against the in-process test server and checks which listener
 * callbacks fire, and in what order. The cases are an answer, a refused login, a stopped server, a
 * server that accepts but never replies, and a multipart registration upload. Recorder logs each
 * callback name in a shared list and keeps the last response. finished() lets waitFor poll until
 * onFinish has been recorded together with at least one other callback. The assertions then read
 * that list and the stored response.
 */
package com.ralnetia.guiren.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnetia.guiren.AppTestBase;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.bean.net.IndustryListResult;
import com.ralnetia.guiren.bean.net.UserResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.Store;

/**
 * The rules that every request rests on: how answers, refusals, failures and uploads reach the
 * listener and the server.
 */
public class NetTest extends AppTestBase {

	/** Records the calls that a request makes on its listener. */
	private static class Recorder extends SimpleResponseListener {
		/**
		 * Callback names in the order they arrived; the tests read the first or last entry to
		 * check that order.
		 */
		final List<String> calls = new ArrayList<String>();
		Object response;

		Recorder() {
			super(DamiApp.getInstance());
		}

		@Override
		public void onSuccess(Object response) {
			this.response = response;
			calls.add("success");
		}

		@Override
		public void onFailure(Object object) {
			// Each override calls super first, so the base listener's own handling runs before the
			// call is recorded.
			super.onFailure(object);
			calls.add("failure");
		}

		@Override
		public void onTimeOut() {
			super.onTimeOut();
			calls.add("timeout");
		}

		@Override
		public void onFinish() {
			super.onFinish();
			calls.add("finish");
		}

		Callable<Boolean> finished() {
			return new Callable<Boolean>() {
				@Override
				public Boolean call() {
					// Needs "finish" plus at least one other entry, so a request that reported
					// only onFinish does not count as done.
					return calls.contains("finish") && calls.size() > 1;
				}
			};
		}
	}

	@Test
	public void answerReachesOnSuccessAsTheCallersBean() throws Exception {
		Recorder r = new Recorder();
		DamiInfo.getIndustyList(r);
		waitFor(r.finished());
		assertEquals("success", r.calls.get(0));
		IndustryListResult result = (IndustryListResult) r.response;
		assertEquals(0, result.state.code);
		// Size and first name are compared with the server's own store, so the bean was filled
		// from the reply.
		assertEquals(server.store.industries.size(), result.data.size());
		assertEquals(server.store.industries.get(0).name, result.data.get(0).name);
	}

	@Test
	public void refusalGoesToOtherCondition() throws Exception {
		addUser("张三", "13800000001", "secret1");
		final Recorder r = new Recorder() {
			@Override
			public void onSuccess(Object response) {
				super.onSuccess(response);
				UserResult result = (UserResult) response;
				// Only a nonzero code goes to otherCondition; the toast assertion below expects it
				// to show state.msg.
				if (result.state.code != 0) {
					otherCondition(result.state, DamiApp.getInstance());
				}
			}
		};
		DamiInfo.login("13800000001", "wrong", r);
		waitFor(r.finished());
		assertTrue(((UserResult) r.response).state.code != 0);
		assertEquals(((UserResult) r.response).state.msg, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serverDownReachesOnFailure() throws Exception {
		// The port is read before stop, so the host points at a port where nothing listens any
		// more.
		int port = server.getPort();
		server.stop();
		DamiApp.getPou().setString(DamiInfo.KEY_SERVER_HOST, "http://127.0.0.1:" + port);
		Recorder r = new Recorder();
		DamiInfo.getIndustyList(r);
		waitFor(r.finished());
		assertTrue(r.calls.contains("failure"));
		assertTrue(!r.calls.contains("success"));
	}

	@Test
	public void slowServerReachesOnTimeOut() throws Exception {
		// Port 0 binds a free port where nothing ever accepts or answers, so the request can only
		// end by timing out.
		ServerSocket silent = new ServerSocket(0);
		try {
			DamiApp.getPou().setString(DamiInfo.KEY_SERVER_HOST, "http://127.0.0.1:" + silent.getLocalPort());
			Recorder r = new Recorder();
			DamiInfo.getIndustyList(r);
			// Longer wait than the default, since the request first has to run into its timeout.
			waitFor(r.finished(), 40000);
			// The last entry must be "timeout", so "finish" was recorded before it for finished()
			// to have returned true.
			assertEquals("timeout", r.calls.get(r.calls.size() - 1));
		} finally {
			// Closing frees the port even when an assertion fails.
			silent.close();
		}
	}

	@Test
	public void multipartUploadArrivesWhole() throws Exception {
		File head = File.createTempFile("head", ".jpg");
		byte[] bytes = new byte[70000];
		for (int i = 0; i < bytes.length; i++) {
			// Because 31 is odd, i*31 cut to 8 bits runs through all 256 byte values every 256
			// positions, so a dropped or shifted chunk breaks the array comparison.
			bytes[i] = (byte) (i * 31);
		}
		Files.write(head.toPath(), bytes);
		DamiInfo.getSmsCode("13900000002", "86", new Recorder());
		// The Recorder given to getSmsCode is not awaited; instead the test polls the server's
		// store until the code exists.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.store.smsCodes.get("13900000002") != null;
			}
		});
		String code = server.store.smsCodes.get("13900000002").code;
		Recorder r = new Recorder();
		DamiInfo.register(null, null, head.getPath(), "公司", "职位", server.store.industries.get(0).id,
				"李四", "13900000002", "secret2", code, r);
		waitFor(r.finished());
		Store.User user = server.store.userByPhone("13900000002");
		assertEquals("李四", user.realname);
		// The file stored under the user's headsmall must equal the upload byte for byte.
		assertArrayEquals(bytes, server.readFile(user.headsmall));
	}
}
