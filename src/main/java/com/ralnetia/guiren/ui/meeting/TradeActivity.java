/*
 * Shows the industry list in a grid and returns the one tapped. IndustryManager supplies the list
 * through callbacks. onStartLoading shows the loading view, and onGetData replaces the backing
 * list and refreshes the grid. onFailed shows an error view whose click starts the load again. The
 * adapter reads straight from mIndustries, so that list changes only together with
 * notifyDataSetChanged.
 */
package com.ralnetia.guiren.ui.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Industry;
import com.ralnetia.guiren.support.IndustryManager;
import com.ralnetia.guiren.support.util.IndustryColorScheme;
import com.ralnetia.guiren.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Industry picker: a grid of the industries (local table first, else the server); a tap gives
 * the industry back under "industry" with RESULT_OK.
 */
public class TradeActivity extends BaseActivity {

	private List<Industry> mIndustries = new ArrayList<Industry>();
	private BaseAdapter mAdapter;

	/**
	 * @param type
	 *            1: pick one industry
	 */
	public static Intent getIntent(Context context, int type) {
		Intent intent = new Intent(context, TradeActivity.class);
		intent.putExtra("type", type);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.trade_selector);
		setAbContentView(R.layout.activity_trade);
		GridView gridView = (GridView) findViewById(R.id.gv_trade);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mIndustries.size();
			}

			@Override
			public Industry getItem(int position) {
				return mIndustries.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A row is inflated only when no recycled view is given. A reused view is refilled
				// below, so the color and the name are set on every call.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.item_trade, parent, false);
				}
				// The icon color is chosen by position, not by industry, so a given grid slot
				// keeps its color whatever industry it holds.
				convertView.findViewById(R.id.iv_icon).setBackgroundColor(IndustryColorScheme.getColor(position));
				((TextView) convertView.findViewById(R.id.tv_name)).setText(getItem(position).name);
				return convertView;
			}
		};
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// The chosen Industry is put into the intent whole, which the putExtra overloads
				// allow only for a Serializable or Parcelable type.
				data.putExtra("industry", mIndustries.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// The loading view goes up before the load starts; onGetData swaps it for the content.
		addLoadingView();
		loadIndustries();
	}

	private void loadIndustries() {
		IndustryManager.loadingData(mContext, new IndustryManager.OnGetDataListener() {
			@Override
			public void onGetData(List<Industry> list) {
				showContent();
				// The list is cleared before adding, so a retry or a repeated callback replaces
				// the items rather than doubling them.
				mIndustries.clear();
				mIndustries.addAll(list);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onStartLoading() {
				showLoadingView();
			}

			@Override
			public void onFailed() {
				showErrorView(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadIndustries();
					}
				});
			}
		});
	}
}
