/*
 * Downloads a hot-fix patch jar for the running version code and loads it through Nuwa.
 * fetchPatchIfExist asks the server for this version's patch URL; a zero state code with a
 * non-empty URL triggers downloadPatchFile, which writes the bytes to the path built by
 * getPatchFilePath. attachBaseContext loads that same path, so a downloaded patch takes effect the
 * next time attachBaseContext runs.
 */
package com.ralnetia.guiren.patch;

import android.content.Context;
import android.text.TextUtils;

import cn.jiajixin.nuwa.Nuwa;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.net.VolleyHelper;
import com.ralnetia.guiren.net.volley.InputStreamVolleyRequest;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.utils.FileUtils;
import com.ralnetia.guiren.utils.MyUtils;

import java.io.File;

/**
 * desc : 热更新Patch
 */
public class PatchHelper {

    public static void attachBaseContext(Context base) {
        // No existence check is made here; the path is handed to Nuwa whether or not a patch was
        // ever downloaded.
        String filePath = getPatchFilePath(base);
        Nuwa.loadPatch(base, filePath);
    }

    public static void fetchPatchIfExist(Context context) {
        DamiInfo.getPatch(MyUtils.getVersionCode(context), new SimpleResponseListener(context) {
            @Override
            public void onSuccess(Object response) {
                // The cast assumes the request behind DamiInfo.getPatch parses its reply into
                // PatchResult.
                PatchResult result = (PatchResult) response;
                // data: the url of this version's patch, empty when there is none
                if (result.state != null && result.state.code == 0 && !TextUtils.isEmpty(result.data)) {
                    downloadPatchFile(result.data);
                }
            }
        });
    }

    public static class PatchResult extends BaseNetBean {
        public String data;
    }


    /**
     * 获取patch文件路径
     * 因为可能有多个patch文件，所以在文件名上要有一个区分度
     */
    public static String getPatchFilePath(Context context) {
        StringBuilder fileNameBuilder = new StringBuilder();
        // The version code is a directory level, so each version reads only its own patch; e.g.
        // version 12 gives the patch directory followed by /12/patch.jar.
        fileNameBuilder.append(FileUtils.getPatchPath()).append("/").append(MyUtils.getVersionCode(context)).append("/patch.jar");
        return fileNameBuilder.toString();
    }

    /**
     * 下载patch
     */
    public static void downloadPatchFile(final String url) {
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET,
                url, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                if (response != null) {
                    try {
                        // The path is recomputed from the application instance at response time,
                        // matching the one attachBaseContext later loads.
                        File file = new File(getPatchFilePath(DamiApp.getInstance()));
                        // writeBytesToFile appends: a patch downloaded again replaces the old one
                        file.delete();
                        FileUtils.writeBytesToFile(file, response);
                        MyUtils.showToast("download patch success");
                    } catch (Exception e) {
                        // Write failures are only logged, and the success toast is skipped because
                        // it follows the write.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Download errors are only logged; since the delete happens only on a response,
                // any earlier patch file stays in place.
                error.printStackTrace();
            }
        }, null);

        VolleyHelper.getRequestQueue().add(request);
    }

}
