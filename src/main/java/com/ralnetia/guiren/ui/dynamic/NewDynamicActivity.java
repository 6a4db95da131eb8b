/*
 * Lists notifications about posts, either new ones or paged history, chosen by the "type" extra
 * that getIntent sets. getData fills dataList, the list shared by the inner adapter and the click
 * handler, and a ListPageManager controls refresh and paging. New messages are requested without a
 * page number, while history passes the manager's page. Each row shows the sender, the time and a
 * reply text or action icon, plus either a thumbnail of the post or a short text. Tapping a row
 * opens DyDetailActivity with that post's sid.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.net.DynamicNotifyListResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.dynamic.detail.DyDetailActivity;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.MyTextUtils;
import com.ralnetia.guiren.utils.TimeUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class NewDynamicActivity extends BaseActivity {
	/**
	 * Values for the "type" extra; any other value is handled like TYPE_NEW_MSG except in the
	 * title.
	 */
	public static final int TYPE_NEW_MSG = 0,
			TYPE_HISTORY_MSG = 1;
	
	private PullToRefreshListView mListView;
	/**
	 * Backing data for MyAdapter; it changes only in getData's success callback, which then
	 * notifies the adapter.
	 */
	private List<DynamicNotifyListResult.DynamicNotify> dataList = new ArrayList<DynamicNotifyListResult.DynamicNotify>();
	private MyAdapter mAdapter;
	private ListPageManager listPageManager;
	private int mType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mType = getIntent().getIntExtra("type", TYPE_NEW_MSG);
		
		initTitleBar();
		setAbContentView(R.layout.general_pulltorefresh_listview);
		mTitleBar.setLogo(R.drawable.titlebar_back);
		if(mType == TYPE_HISTORY_MSG){
			mTitleBar.setTitleText(R.string.dynamic_msg_history);
		} else{
			mTitleBar.setTitleText(R.string.dynamic_msg);
		}

		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		ListView actualListView = mListView.getRefreshableView();
		actualListView.setVerticalScrollBarEnabled(false);

		// Pull-down refreshes the list; more items load by scrolling to the end, not by pulling
		// up.
		mListView.setPullRefreshEnabled(true);
		mListView.setPullLoadEnabled(false);
		mListView.setScrollLoadEnabled(true);
		mListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Removes header rows from the position before indexing dataList.
						position = position
								- ((ListView) mListView.getRefreshableView())
										.getHeaderViewsCount();
						Intent intent = new Intent(mContext,
								DyDetailActivity.class);
						intent.putExtra("sid",
								dataList.get(position).jsoncontent.sid);
						mContext.startActivity(intent);
					}
				});
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(false);
			}
		});

		mAdapter = new MyAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.getRefreshableView().setFastScrollEnabled(false);

		listPageManager = new ListPageManager(
				mListView);
		
		// Triggers the first load through the refresh listener once the manager exists.
		mListView.doPullRefreshing(true, 0);
	}
	
	public static Intent getIntent(Context context, int type) {
		Intent intent = new Intent(context, NewDynamicActivity.class);
		intent.putExtra("type", type);
		return intent;
	}
	

	private void getData(final boolean isRefresh) {
		if (listPageManager.shouldLoadMore(isRefresh)) {
			SimpleResponseListener listener = new SimpleResponseListener(
					mContext) {
				@Override
				public void onSuccess(Object o) {
					DynamicNotifyListResult data = (DynamicNotifyListResult) o;
					if (data.state != null && data.state.code == 0) {
						if(isRefresh){
							// A refresh replaces the list, while a later page appends to it.
							dataList.clear();
						}
						dataList.addAll(data.data);
						mAdapter.notifyDataSetChanged();
						// Called after the data is added so the manager pages from the latest
						// response.
						listPageManager.updatePage(data.pageInfo);
					} else {
						otherCondition(data.state, NewDynamicActivity.this);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					listPageManager.onFinish();
				}
			};
			// Only history takes a page number; the new-message request has none.
			if (mType == TYPE_HISTORY_MSG) {
				DamiInfo.getHistoryDynamicMsg(listPageManager.getPage(),
						listener);
			} else {
				DamiInfo.getNewDynamic(listener);
			}
		}
	}

	/**
	 * Reads the outer dataList and inflater directly, so it must only be used inside this
	 * activity.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position serves as the id because the items carry none that is used here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches child views only for a new row; a recycled row reuses its
			// holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.item_new_dynamic, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.tv_title);
				holder.tvInfo =(TextView) convertView.findViewById(R.id.tv_info);
				holder.ivHeader = (ImageView) convertView
						.findViewById(R.id.iv_header);
				holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.tv_content);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DynamicNotifyListResult.DynamicNotify bean = dataList.get(position);
			ImageLoaderUtils.displayImage(bean.head, holder.ivHeader,
					R.drawable.default_header);

			holder.tvName.setText(bean.realname);
			holder.tvDate.setText(TimeUtils.formatSecToReadable(bean.addtime));

			DynamicNotifyListResult.JsonContent jsonContent = bean.jsoncontent;
			// Clears the icon and text first, because a recycled row may still hold the previous
			// item's values; types outside 1 to 4 keep them empty.
			holder.tvInfo.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.tvInfo.setText("");
			// Types 1, 3 and 4 show only an icon, and type 2 shows the reply text with web links
			// made clickable.
			switch (bean.type) {
			case 1:
				holder.tvInfo.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_share_on, 0, 0, 0);
				break;
			case 2:
				holder.tvInfo.setText(MyTextUtils.addHttpLinks(jsonContent.recontent));
				break;
			case 3:
				holder.tvInfo.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_hear_on, 0, 0, 0);
				break;
			case 4:
				holder.tvInfo.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.icon_new_dy_pay, 0, 0, 0);
				break;
			}

			// A shown thumbnail hides the content text, so each row shows one or the other.
			if (bindImage(jsonContent, holder.ivPic)) {
				holder.tvContent.setVisibility(View.GONE);
			} else {
				holder.tvContent.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(jsonContent.content)) {// 有文字内容的情况
					holder.tvContent.setText(MyTextUtils
							.addHttpLinks(jsonContent.content));
				} else {
					// Emptied first because bindText sets text only for some types.
					holder.tvContent.setText("");
					bindText(jsonContent, holder.tvContent);
				}
			}
			return convertView;
		}

		private void bindText(DynamicNotifyListResult.JsonContent jsonContent,
				TextView textView) {
			// Type 2 with fileType 3 shows the voice label, type 3 shows the name and type 6 the
			// title; all other cases leave the text empty.
			switch (jsonContent.type) {
			case 2:
				if (jsonContent.fileType == 3) {
					textView.setText(R.string.voice_scheme);
				}
				break;
			case 3:
				textView.setText(jsonContent.name);
				break;
			case 6:
				textView.setText(jsonContent.title);
				break;
			}
		}

		/**
		 * Chooses the image field by content type and gives each its own placeholder, returning
		 * true once an image is requested. For example, type 1 whose first picture has an empty
		 * imgUrlS falls through, hides the view and returns false.
		 */
		private boolean bindImage(DynamicNotifyListResult.JsonContent jsonContent,
				ImageView ivPic) {
			// Made visible first because a recycled row may have been hidden by an earlier call.
			ivPic.setVisibility(View.VISIBLE);
			switch (jsonContent.type) {
			case 1:
			case 7:
				if (jsonContent.pic != null && jsonContent.pic.size() > 0) {
					String imgaurlString = jsonContent.pic.get(0).imgUrlS;
					if (!TextUtils.isEmpty(imgaurlString)) {
						ivPic.setVisibility(View.VISIBLE);
						ImageLoaderUtils.displayImage(imgaurlString,
								ivPic, R.drawable.default_pic);
						return true;
					}
				}
				break;
			case 2:
				if (!TextUtils.isEmpty(jsonContent.imgUrlS)) {
					ImageLoaderUtils.displayImage(jsonContent.imgUrlS,
							ivPic, R.drawable.default_pic);
					return true;
				}
				break;
			case 3:
				if (!TextUtils.isEmpty(jsonContent.logo)) {
					ImageLoaderUtils.displayImage(jsonContent.logo,
							ivPic, R.drawable.default_pic);
					return true;
				}
				break;
			case 4:
				if (!TextUtils.isEmpty(jsonContent.logo)) {
					ImageLoaderUtils.displayImage(jsonContent.logo,
							ivPic, R.drawable.default_tribe);
					return true;
				}
				break;
			case 5:
				if (!TextUtils.isEmpty(jsonContent.head)) {
					ImageLoaderUtils.displayImage(jsonContent.head,
							ivPic, R.drawable.default_header);
					return true;
				}
				break;
			case 6:
				if (!TextUtils.isEmpty(jsonContent.image)) {
					ImageLoaderUtils.displayImage(jsonContent.image,
							ivPic, R.drawable.default_pic);
					return true;
				}
				break;
			}
			// Reached for unknown types and for any type with no usable image.
			ivPic.setVisibility(View.GONE);
			return false;
		}

		/**
		 * Holds the row's child views, kept in the view tag so getView avoids repeated lookups.
		 */
		private class ViewHolder {
			TextView tvName;
			ImageView ivHeader;
			TextView tvInfo;
			TextView tvDate;
			ImageView ivPic;
			TextView tvContent;
		}
	}
}
