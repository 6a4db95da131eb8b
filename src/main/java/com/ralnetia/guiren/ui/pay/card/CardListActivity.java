/*
 * Shows the user's bound bank cards in a pull-to-refresh list that ListPageManager pages:
 * pull-down reloads from the first page and pull-up appends the next one. When opened with state
 * STATE_GET_CARD, tapping a card returns it to the caller. A long press offers unbinding, which
 * asks for confirmation and then removes the card locally once the server accepts. Both add
 * buttons open AddCardActivity under request code 1, and a RESULT_OK from it starts a fresh
 * refresh. An empty view takes the list's place when a first-page load brings no cards or fails.
 */
package com.ralnetia.guiren.ui.pay.card;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.pay.CardListResultBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;
import com.ralnetia.guiren.ui.pay.PayUtil;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

public class CardListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Mode read from the "state" extra; with the default 0, taps on cards do nothing and only
	 * unbinding and adding are available.
	 */
	private int state;

	private ListPageManager<ListView> listPageManager;
	PullToRefreshListView mListView;
	private MyAdapter myAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		state = getIntent().getIntExtra("state", 0);

		initTitleBar();
		// The base content is cleared so the list and the empty view are its only children; the
		// code then switches between them by visibility.
		contentLayout.removeAllViews();
		mTitleBar.setTitleText(R.string.my_passcard);
		mTitleBar.setLogo(R.drawable.titlebar_back);
		View bt = mTitleBar.addRightButtonView(R.drawable.titlebar_more);
		// Gives the title bar button the ab_add id so onClick sends it down the same path as the
		// empty view's add button.
		bt.setId(R.id.ab_add);
		bt.setOnClickListener(this);
		mListView = (PullToRefreshListView) mInflater.inflate(R.layout.general_pulltorefresh_listview, contentLayout, false);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		listPageManager = new ListPageManager<ListView>(mListView);
		emptyView = mInflater.inflate(R.layout.layout_pay_card_list_empty, contentLayout, false);
		emptyView.findViewById(R.id.btn_add).setOnClickListener(this);
		contentLayout.addView(mListView);
		contentLayout.addView(emptyView);
		emptyView.setVisibility(View.GONE);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getCardList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getCardList(false);
			}
		});
		PullToRefreshListView.setPullUpDownScroll(mListView, false, true, true);
		// Starts a pull-down refresh from code; onActivityResult uses the same call after a card
		// is added.
		mListView.doPullRefreshing(true, 200);
		mListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				CardListResultBean.CardBean item = (CardListResultBean.CardBean) parent.getItemAtPosition(position);
				// In picker mode the tapped card goes back to the caller under "bean" and this
				// screen closes.
				if (CardListActivity.this.state == STATE_GET_CARD) {// 选择银行卡
					Intent b = new Intent();
					b.putExtra("bean", item);
					setResult(RESULT_OK, b);
					finish();
				}
			}
		});
		mListView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final CardListResultBean.CardBean bean = (CardListResultBean.CardBean) parent.getItemAtPosition(position);
				// The menu has one entry, so the tapped index is ignored and any choice leads to
				// the unbind confirmation.
				showMutiDialog(null, new String[] { getString(R.string.unbind) }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						showConfirmUnbindDialog(bean);
					}
				});
				// Returning true consumes the long press, so the item click handler does not also
				// run.
				return true;
			}
		});
	}

	public static final int STATE_GET_CARD = 1;

	/**
	 * These static overloads take parameters, so they don't clash with Activity.getIntent(), which
	 * onCreate calls to read "state" back.
	 */
	public static Intent getIntent(Context context, int states) {
		Intent intent = new Intent(context, CardListActivity.class);
		intent.putExtra("state", states);
		return intent;
	}

	public static Intent getIntent(Context context) {
		return getIntent(context, 0);
	}

	private void showConfirmUnbindDialog(final CardListResultBean.CardBean bean) {
		showDialog(getString(R.string.confirm_unbind), null, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				unbind(bean);
			}
		});
	}

	private void unbind(final CardListResultBean.CardBean bean) {
		DamiInfo.unbindCard(bean.id, new SimpleResponseListener(mContext, R.string.request_internet_now) {
			@Override
			public void onSuccess(Object response) {
				BaseNetBean bean2 = (BaseNetBean) response;
				if (bean2.state != null && bean2.state.code == 0) {
					showToast(R.string.unbind_success);
					// Only the local list changes; nothing is reloaded from the server after an
					// unbind.
					myAdapter.removeItem(bean);
				} else {
					otherCondition(bean2.state, CardListActivity.this);
				}
			}
		});
	}

	View emptyView;

	private void getCardList(final boolean isRefresh) {
		// ListPageManager decides whether this load goes ahead, and on a refresh it also supplies
		// the page number read below.
		if (!listPageManager.shouldLoadMore(isRefresh))
			return;
		DamiInfo.getBankCardList(listPageManager.getPage(), new SimpleResponseListener(mContext) {
			@Override
			public void onSuccess(Object response) {
				CardListResultBean bean2 = (CardListResultBean) response;
				if (bean2.state != null && bean2.state.code == 0) {
					// A first page with no items shows the empty view and hides the list; an empty
					// later page keeps the cards on screen.
					if (bean2.data == null || bean2.data.size() == 0) {
						if (isRefresh) {
							emptyView.setVisibility(View.VISIBLE);
							mListView.setVisibility(View.GONE);
						}
					} else {
						emptyView.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						// On refresh the old cards are cleared first, so after a pull-down the
						// list holds only the new page.
						if (isRefresh)
							myAdapter.clearNotNotify();
						myAdapter.addAll(bean2.data);
					}
				} else {
					// A failed refresh swaps in the empty view, but a failed load-more leaves the
					// cards already shown.
					if (isRefresh) {
						emptyView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
					otherCondition(bean2.state, CardListActivity.this);
				}
				// The page state advances on every response, including failures and empty pages,
				// since the whole response is handed over.
				listPageManager.updatePage(bean2);
			}

			@Override
			public void onFinish() {
				// Ends the pull indicator once the request completes.
				mListView.onPullComplete();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_add:
		case R.id.btn_add:
			// Both add buttons use request code 1, which onActivityResult matches to refresh the
			// list.
			startActivityForResult(AddCardActivity.class, 1);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK)
			mListView.doPullRefreshing(true, 200);
	}

	/**
	 * Caches a row's three views on its tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		public TextView tvBankName;
		public ImageView ivbankLogo;
		public TextView tvCardId;

		public static ViewHolder getViewHolder(View v) {
			ViewHolder holder = new ViewHolder();
			holder.tvBankName = ((TextView) v.findViewById(R.id.tv_bank_name));
			holder.ivbankLogo = ((ImageView) v.findViewById(R.id.iv_bank_logo));
			holder.tvCardId = ((TextView) v.findViewById(R.id.tv_card_id));
			return holder;
		}
	}

	class MyAdapter extends BasePullRefreshAdapter<CardListResultBean.CardBean> {
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so callers can't tell cards apart by item id; the click
			// handlers use getItemAtPosition instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is handed in; a recycled row already
			// carries its holder as its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_bank_card_list, parent, false);
				convertView.setTag(ViewHolder.getViewHolder(convertView));
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			CardListResultBean.CardBean bean = (CardListResultBean.CardBean) getItem(position);
			holder.tvBankName.setText(bean.bankname);
			// Only the last four digits of the card number, taken by PayUtil, go into the display
			// format.
			holder.tvCardId.setText(getString(R.string.bank_card_id_format, PayUtil.getLast4BankCardId(bean.card)));
			// The bank logo loads from bean.logo, with default_pic as the placeholder.
			ImageLoaderUtils.displayImage(bean.logo, holder.ivbankLogo, R.drawable.default_pic, true);
			return convertView;
		}
	}

}
