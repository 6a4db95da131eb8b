/*
 * Lists the user's transactions page by page in a pull-to-refresh list. Pulling down calls
 * getData(true) and pulling up calls getData(false). getData asks ListPageManager whether to load
 * and which page to request, then hands the manager each response. A page that arrives is added to
 * MyAdapter, and on a refresh the old rows are cleared first. MyAdapter draws each
 * TransactionListBean through a ViewHolder. Tapping a row opens TransactionDetailActivity with
 * that record's id.
 */
package com.ralnetia.guiren.ui.pay;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.pay.TranscationListResultBean;
import com.ralnetia.guiren.bean.pay.TranscationListResultBean.TransactionListBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;
import com.ralnetia.guiren.utils.DateUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import java.util.List;

public class TransactionListActivity extends BaseActivity {
	//刷新view
	PullToRefreshListView mListView;

	//adapter
	private MyAdapter mAdapter;

	//页面数据的管理器
	private ListPageManager<ListView> listPageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();

		setAbContentView(R.layout.general_pulltorefresh_listview);
		mTitleBar.setLogo(R.drawable.titlebar_back);
		// The title reuses the transaction_detail string, the same one the detail screen uses.
		mTitleBar.setTitleText(R.string.transaction_detail);

		mListView = (PullToRefreshListView) findViewById(R.id.listView);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		mListView.getRefreshableView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read through the ListView's own getItemAtPosition, not the adapter's
				// dataList, so the position is resolved by the list, which accounts for any header
				// views it has.
				TransactionListBean bean = (TransactionListBean) parent.getItemAtPosition(position);
				startActivity(TransactionDetailActivity.getIntent(mContext, bean.id));
			}
		});

		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(false);
			}
		});

		PullToRefreshListView.setPullUpDownScroll(mListView, false, true, true);

		// The manager must exist before the first refresh fires, because the refresh callbacks
		// reach getData, and getData uses listPageManager at once.
		listPageManager = new ListPageManager<ListView>(mListView);
		// Triggers the list's pull-down refresh, so the first page loads without any gesture from
		// the user.
		mListView.doPullRefreshing(true, 200);
	}

	//isRefresh：下拉刷新为true，上拉加载为false
	private void getData(final boolean isRefresh) {
		// When shouldLoadMore returns false, no request is sent and the manager's onFinish is not
		// called from here.
		if (listPageManager.shouldLoadMore(isRefresh)) {
			DamiInfo.getTranscationList(listPageManager.getPage(), new SimpleResponseListener(mContext) {
				@Override
				public void onSuccess(Object response) {
					TranscationListResultBean data = (TranscationListResultBean) response;
					if(data.state != null && data.state.code == 0){
						// A null or empty page leaves the adapter untouched, even on a refresh, so
						// the rows already shown stay. updatePage still runs, so the manager sees
						// every code-0 response.
						if(data.data != null && data.data.size() > 0 ){
							List<TransactionListBean> dataList = data.data;

							// The clear happens only once new rows have arrived, and
							// clearNotNotify does not announce it to the list. The rows added next
							// replace the old ones in the same pass.
							if (isRefresh)
								mAdapter.clearNotNotify();

							mAdapter.addAll(dataList);
						}
						listPageManager.updatePage(data);
					}else{
						otherCondition(data.state, TransactionListActivity.this);
					}
				}
				
				@Override
				public void onFinish() {
					// Tells the manager the request has ended. This override does not call
					// super.onFinish.
					listPageManager.onFinish();
				}
			});
		}
	}

	/**
	 * Draws rows from the dataList held by the base adapter, inflating new rows with its
	 * mInflater.
	 */
	public class MyAdapter extends BasePullRefreshAdapter<TransactionListBean> {
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the id argument of onItemClick tells nothing. The click
			// handler reads the bean instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled. A row is inflated only when convertView is null, and its
			// ViewHolder is stored as the view's tag so later binds can reuse it.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_payment_detail, parent, false);
				convertView.setTag(ViewHolder.getViewHolder(convertView));
			}

			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			TransactionListBean bean = dataList.get(position);

			viewHolder.tvBalance.setText(getString(R.string.available_money_format, bean.available));
			// time is in seconds and DateUtils.getDateYMDHS expects milliseconds, so 90 becomes
			// 90000. The cast to long comes before the multiplication, so the product is computed
			// in long arithmetic.
			viewHolder.tvTime.setText(DateUtils.getDateYMDHS(((long) bean.time) * 1000));
			// Expenditure shows with a minus sign in green and income with a plus sign in red, and
			// expenditure is checked first. If both are zero, the text is cleared so a recycled
			// row shows no old amount, but its colour stays whatever the last row set.
			if(!PayUtil.isMoneyZero(bean.expenditure)){
				viewHolder.tvAmount.setText("-" + bean.expenditure);
				viewHolder.tvAmount.setTextColor(Color.GREEN);
			}else if(!PayUtil.isMoneyZero(bean.income)){
				viewHolder.tvAmount.setText("+" + bean.income);
				viewHolder.tvAmount.setTextColor(Color.RED);
			}else{
				viewHolder.tvAmount.setText("");
			}
			viewHolder.tvMode.setText(bean.amounttype);
			return convertView;
		}
	}

	/**
	 * Holds the four text views of item_payment_detail, so getView finds them once per inflated
	 * row instead of on every bind.
	 */
	public static class ViewHolder {
		public TextView tvMode;
		public TextView tvBalance;
		public TextView tvTime;
		public TextView tvAmount;

		public static ViewHolder getViewHolder(View view) {
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvMode = (TextView) view.findViewById(R.id.tv_trans_mode);
			viewHolder.tvBalance = (TextView) view.findViewById(R.id.tv_trans_balance);
			viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_trans_time);
			viewHolder.tvAmount = (TextView) view.findViewById(R.id.tv_trans_amount);

			return viewHolder;
		}
	}
}
