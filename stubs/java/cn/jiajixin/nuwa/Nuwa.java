/*
 * Stand-in for the Nuwa hot-patch library, which no registry serves. Loading a patch needs
 * Dalvik class-loader injection on a device, so this stand-in only tells whether a patch file is
 * there and loads nothing.
 */
package cn.jiajixin.nuwa;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class Nuwa {

	public static void loadPatch(Context context, String dexPath) {
		if (new File(dexPath).exists()) {
			Log.i("Nuwa", "patch found, not loaded by the stand-in: " + dexPath);
		}
	}
}
