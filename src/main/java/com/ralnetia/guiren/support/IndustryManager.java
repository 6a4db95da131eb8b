/*
 * Supplies the industry list, preferring the local IndustryTable and falling back to a network
 * request through DamiInfo. Server results go to the listener and are then cached by replacing the
 * table's rows on a background thread, so later calls are served from the database. onStartLoading
 * fires only on the network path.
 */
package com.ralnetia.guiren.support;

import android.content.Context;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.bean.Industry;
import com.ralnetia.guiren.bean.net.IndustryListResult;
import com.ralnetia.guiren.db.DBHelper;
import com.ralnetia.guiren.db.IndustryTable;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.utils.Logger;

import java.util.List;

public class IndustryManager {
	/**
	 * The database is queried on the calling thread; a non-empty result is delivered synchronously
	 * and no request is made.
	 */
	public static void loadingData(final Context context, final OnGetDataListener listener) {
		IndustryTable industryTable = new IndustryTable(DBHelper.getDatabase(context));
		List<Industry> list = industryTable.queryList();
		if (list.size() > 0) {
			Logger.d(IndustryManager.class, "data in db size = " + list.size());
			listener.onGetData(list);
		} else {
			Logger.d(IndustryManager.class, "get data from server");
			getDataFromServer(context, listener);
		}
	}
	
	private static void getDataFromServer(final Context context, final OnGetDataListener listener) {
		DamiInfo.getIndustyList(new SimpleResponseListener(context) {

			@Override
			public void onReqStart() {
				super.onReqStart();
				listener.onStartLoading();
			}

			@Override
			public void onSuccess(Object o) {
				IndustryListResult result = (IndustryListResult) o;
				// A non-zero code or empty data is reported to the listener through onFailed.
				if (result.state != null && result.state.code == 0) {
					if (result.data != null && result.data.size() > 0) {
						// The listener receives the data before the cache write starts.
						listener.onGetData(result.data);
						insertIndustry(result.data, context);
						return;
					}
				}
				listener.onFailed();
			}

			@Override
			public void onFailure(Object o) {
				super.onFailure(o);
				listener.onFailed();
			}

			@Override
			public void onTimeOut() {
				super.onTimeOut();
				listener.onFailed();
			}
		});
	}
	
	/**
	 * Delete and insert run in order on one new thread, so the table ends up holding only the
	 * latest server list instead of adding it to the old rows.
	 */
	private static void insertIndustry(final List<Industry> beans, final Context context) {
		DBHelper dbHelper = DBHelper.getInstance(context);
		final IndustryTable table = new IndustryTable(dbHelper.getWritableDatabase());
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				table.deleteAll();
				table.insert(beans);
			}
		}).start();
	
	}
	
	public interface OnGetDataListener {
		public void onGetData(List<Industry> list);	//网络和本地获得数据时均视为成功，返回元素数组
		public void onStartLoading();
		public void onFailed();
	}
}
