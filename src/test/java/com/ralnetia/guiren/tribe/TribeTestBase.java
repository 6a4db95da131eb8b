package com.ralnetia.guiren.tribe;

import com.ralnetia.guiren.AppTestBase;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The tribe/search tests' wait: the main looper's clock moves on while waiting, so that delayed
 * work (a list's delayed first refresh, an animation) runs as on a device.
 */
public abstract class TribeTestBase extends AppTestBase {

	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(5);
		}
	}
}
