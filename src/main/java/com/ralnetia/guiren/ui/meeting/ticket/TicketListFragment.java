/*
 * Shows a paged list of the user's tickets, either valid or invalid depending on the "type"
 * argument, and opens a QR code dialog when a row is tapped. Pulling down or up calls getData.
 * getData asks ListPageManager whether to load and which page, then calls DamiInfo.getTickList
 * with 0 for valid tickets or 1 otherwise. MyResponseListener clears the adapter on a refresh,
 * appends the results and updates the page. The valid list starts loading as soon as its view is
 * created, while the invalid list waits until setUserVisibleHint first reports it visible.
 */
package com.ralnetia.guiren.ui.meeting.ticket;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.Ticket;
import com.ralnetia.guiren.bean.net.TicketListResult;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.utils.TimeUtils;
import com.ralnetia.guiren.utils.ViewUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

public class TicketListFragment extends Fragment {

	/**
	 * Values compared with the "type" argument to choose which tickets are fetched and which row
	 * background is drawn.
	 */
	public static int TYPE_TICKET_VALID = 1;
	public static int TYPE_TICKET_INVALID = 2;
	/**
	 * Kept from onCreateView and reused by the adapter and the QR dialog, so both depend on the
	 * view having been created first.
	 */
	LayoutInflater layoutInflater;

	private int type;
	private PullToRefreshListView mListView;
	private TicketListAdapter mAdapter;

	private ListPageManager listPageManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		layoutInflater = inflater;
		View view = inflater.inflate(R.layout.general_pulltorefresh_listview, null);
		mListView = (PullToRefreshListView) view.findViewById(R.id.listView);
		mListView.getRefreshableView().setDivider(null);
		mListView.setBackgroundColor(getResources().getColor(R.color.general_background));

		// getArguments must be non-null. A missing "type" key reads as 0, which matches neither
		// constant, so nothing loads at start, the invalid tickets (1) are requested and the
		// invalid background is drawn.
		type = getArguments().getInt("type");
		initListView();
		// Must exist before the refresh below starts, because getData and the response listener
		// read it.
		listPageManager = new ListPageManager(mListView);

		if (type == TYPE_TICKET_VALID) {
			// Starts the first load of the valid list at once; the invalid list waits for
			// setUserVisibleHint.
			mListView.doPullRefreshing(true, 100);
		}

		// Pairs with ButterKnife.unbind in onDestroyView.
		ButterKnife.bind(this, view);
		return view;
	}

	private void initListView() {
		PullToRefreshListView.setPullUpDownScroll(mListView, false, true, true);
		// A pull-down passes true, so the response clears the adapter before adding; a pull-up
		// passes false and appends.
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
		mAdapter = new TicketListAdapter();
		mListView.setAdapter(mAdapter);

		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Ticket bean = (Ticket) mAdapter.getItem(position);
				// The tapped Ticket fills the single shared QR dialog.
				showQRDialog(bean);
			}
		});

	}

	/**
	 * Does nothing when ListPageManager reports no load is needed; otherwise requests its current
	 * page.
	 */
	private void getData(boolean isRefresh) {
		if (listPageManager.shouldLoadMore(isRefresh)) {
			if (type == TYPE_TICKET_VALID) {
				DamiInfo.getTickList(0, listPageManager.getPage(), new MyResponseListener(getActivity(), isRefresh));
			} else {
				DamiInfo.getTickList(1, listPageManager.getPage(), new MyResponseListener(getActivity(), isRefresh));
			}

		}
	}

	/**
	 * Carries whether the request was a refresh, so onSuccess knows whether to clear the adapter;
	 * the one-argument constructor leaves isRefresh false.
	 */
	public class MyResponseListener extends SimpleResponseListener {
		private boolean isRefresh;

		public MyResponseListener(Context context) {
			super(context);
		}

		public MyResponseListener(Context context, boolean isRefresh) {
			super(context);
			this.isRefresh = isRefresh;
		}

		@Override
		public void onSuccess(Object o) {
			TicketListResult data = (TicketListResult) o;
			// Only a state code of 0 counts as success; any other code, or a null state, goes to
			// otherCondition.
			if (data.state != null && data.state.code == 0) {
				if (isRefresh) {
					// Clearing happens even when the new page is empty, so a refresh with no
					// results leaves the list empty.
					mAdapter.clear();
				}
				if (data.data != null && data.data.size() > 0) {
					mAdapter.addAll(data.data);
				}
				// Called with the whole result even when the page held no tickets.
				listPageManager.updatePage(data);
			} else {
				otherCondition(data.state, getActivity());
			}
		}

		@Override
		public void onFinish() {
			super.onFinish();
			// Lets ListPageManager end its loading state once the request finishes.
			listPageManager.onFinish();
		}
	}

	public class TicketListAdapter extends BasePullRefreshAdapter<Ticket> {
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated once and then recycled; the ViewHolder stored as the tag avoids
			// repeating view lookups.
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.item_ticket_list, parent, false);
				convertView.setTag(new ViewHolder(convertView));
			}

			ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			Ticket bean = (Ticket) getItem(position);

			viewHolder.tvTicketNum.setText(bean.ticket);
			viewHolder.tvTitle.setText(bean.title);
			viewHolder.tvTicketState.setText(TimeUtils.formatSecToReadable(bean.showTime) + " " + bean.ticketStatus);

			// The background follows the fragment's type, not the ticket's own status.
			if (type == TYPE_TICKET_VALID) {
				viewHolder.layoutTicketBlock.setBackgroundResource(R.drawable.shape_check_ticket_input_bg);
			} else {
				viewHolder.layoutTicketBlock.setBackgroundResource(R.drawable.shape_check_ticket_result_bg);
			}

			return convertView;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private boolean isInitial = false;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the invalid list loads lazily. isInitial makes the first visible call start one
		// refresh, and later calls do nothing.
		if (isVisibleToUser && type == TYPE_TICKET_INVALID) {
			Logger.d(this, "setUserVisibleHint");
			if (!isInitial) {
				mListView.doPullRefreshing(true, 0);
				isInitial = true;
			}

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}

	/**
	 * Static, so it holds no fragment reference; ButterKnife fills its four fields from the row
	 * view.
	 */
	static class ViewHolder {
		@Bind(R.id.tv_title)
		TextView tvTitle;

		@Bind(R.id.tv_ticket_num)
		TextView tvTicketNum;

		@Bind(R.id.tv_ticket_state)
		TextView tvTicketState;

		@Bind(R.id.layout_ticket_block)
		ViewGroup layoutTicketBlock;

		ViewHolder(View view) {
			ButterKnife.bind(this, view);
		}
	}

	/**
	 * The dialog and its three views are created on the first tap and reused for every later
	 * ticket.
	 */
	private Dialog dialogQRCode;

	private TextView tvTitle, tvTicketNum;
	private ImageView ivQRCode;

	private void showQRDialog(Ticket bean) {
		if (dialogQRCode == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			View view = layoutInflater.inflate(R.layout.layout_ticket_qrcode, null, false);
			// A tap anywhere on the dialog content closes it.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialogQRCode != null && dialogQRCode.isShowing()) {
						dialogQRCode.dismiss();
					}
				}
			});
			builder.setView(view);

			tvTitle = (TextView) ViewUtils.findViewById(view, R.id.tv_title);
			tvTicketNum = (TextView) ViewUtils.findViewById(view, R.id.tv_ticket_num);
			ivQRCode = (ImageView) ViewUtils.findViewById(view, R.id.iv_qrcode);
			dialogQRCode = builder.create();

			dialogQRCode.setCancelable(true);
			dialogQRCode.setCanceledOnTouchOutside(true);
		}

		tvTitle.setText(bean.title);
		tvTicketNum.setText(bean.ticket);
		ImageLoaderUtils.displayImage(bean.codeurl, ivQRCode, R.drawable.default_pic, true);

		dialogQRCode.show();

		// Fixes the width at 300 dp converted to pixels, and lets the height follow the content.
		dialogQRCode.getWindow().setLayout(MyUtils.dip2px(getActivity(), 300), ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
