/*
 * Shows the server's system logos in the photo-selection grid inherited from SelectPhotoActivity,
 * in place of local photos. startLoadingData fetches the list through DamiInfo, wraps each logo in
 * a PhotoElement that carries its MeetingSystemLogo in obj, and hands the list to the inherited
 * grid adapter. Tapping a cell opens PreviewPhotoActivity over that same list with request code 2.
 */
package com.ralnetia.guiren.ui.meeting.create;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.MeetingSystemLogo;
import com.ralnetia.guiren.bean.net.MeetingSystemLogoResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.pic.select.PhotoElement;
import com.ralnetia.guiren.ui.pic.select.PreviewPhotoActivity;
import com.ralnetia.guiren.ui.pic.select.SelectPhotoActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SystemLogoActivity extends SelectPhotoActivity {

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTitleText(R.string.select_system_logo);
	}

	/**
	 * Builds the launch intent. The list is cast to Serializable, so the List implementation
	 * passed in must itself be serializable.
	 */
	public static Intent getIntent(Context from, List<PhotoElement> selectPhotoList, boolean isOrigin, boolean needOrigin, int limit) {
		Intent intent = new Intent(from, SystemLogoActivity.class);
		intent.putExtra("selectList", (Serializable) selectPhotoList);
		intent.putExtra("isOrigin", isOrigin);
		intent.putExtra("limit", limit);
		intent.putExtra("needOrigin", needOrigin);
		return intent;
	}

	@Override
	protected void startLoadingData() {
		DamiInfo.getMeetingSystemLogo(new SimpleResponseListener(mContext) {
		
			@Override
			public void onSuccess(Object o) {
				MeetingSystemLogoResult data = (MeetingSystemLogoResult) o;
				// A response counts as success only when it has a state whose code is 0; a null
				// state or any other code shows the no-data view.
				if(data.state != null && data.state.code == 0) {
					showContent();
					List<MeetingSystemLogo> beans = data.data;
					// A successful response with a null or empty list leaves the adapter's current
					// data unchanged.
					if(beans != null && beans.size() > 0) {
						List<PhotoElement> elementList = new ArrayList<PhotoElement>(beans.size());
						PhotoElement ele = null;
						for(MeetingSystemLogo bean : beans) {
							ele = new PhotoElement(bean.logolarge, 0L);
							ele.obj = bean;
							elementList.add(ele);
						}
						gridAdapter.setData(elementList);
					}
				} else {
					showEmptyView(R.string.no_data);
				}
			}

			@Override
			public void onFailure(Object o) {
				super.onFailure(o);
				showEmptyView(R.string.no_data);
			}
			
		});
	}
	
	@Override
	protected void setUpView() {
		super.setUpView();
		// The inherited bottom button bar is hidden; selection here goes through the preview
		// opened by the item click below.
		layoutBottomBtns.setVisibility(View.GONE);
		
		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Passes the full grid list and the current selection, starting at the tapped
				// position; the result comes back with request code 2.
				startActivityForResult(PreviewPhotoActivity.getIntent(mContext, null, gridAdapter.getData(),
						selectPhotos, position, false, limit, needOrigin), 2);
			}
		});
		
		gridAdapter.setPicRatio(0.5625f);
	}
	
}
