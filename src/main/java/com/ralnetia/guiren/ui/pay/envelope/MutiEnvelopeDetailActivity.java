/*
 * Shows the sender header of one paper and a paged pull-to-refresh list of the people who took a
 * part of it. The holder comes in the Intent under "data", which getIntent builds. A pull-down
 * calls getData(true), which clears the rows and redraws the status summary from the first page,
 * and a pull-up calls getData(false), which appends the next page. ListPageManager keeps the page
 * number and decides whether to load more. When the viewer's own row has no message, it shows a
 * prompt that opens an input dialog, and a successful send writes the text into that row's bean
 * and redraws the list.
 */
package com.ralnetia.guiren.ui.pay.envelope;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiCommon;
import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.BaseUser;
import com.ralnetia.guiren.bean.User;
import com.ralnetia.guiren.bean.pay.GrabPaperResultBean.PaperDataHolder;
import com.ralnetia.guiren.bean.pay.GrabPaperResultBean.PaperInfoBean;
import com.ralnetia.guiren.bean.pay.OtherPapersResultBean;
import com.ralnetia.guiren.bean.pay.OtherPapersResultBean.OtherPaperBean;
import com.ralnetia.guiren.bean.pay.OtherPapersResultBean.PaperStatus;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.ListPageManager;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;
import com.ralnetia.guiren.ui.share.ShareContentToDynamic;
import com.ralnetia.guiren.utils.DateUtils;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.TimeUtils;
import com.ralnetia.guiren.utils.ViewUtils;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.ralnetia.guiren.view.pulltorefresh.PullToRefreshListView;

import java.text.SimpleDateFormat;

public class MutiEnvelopeDetailActivity extends BaseActivity{
    private PullToRefreshListView mListView;
    private TextView tvStatus;
    private MyAdapter mAdapter;
    private User mLogin;
    private ListPageManager<ListView> listPageManager;
    private PaperDataHolder dataHolder;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// getView reads mLogin.uid to tell which row belongs to the viewer.
	mLogin = DamiCommon.getLoginResult(mContext);
	dataHolder = (PaperDataHolder) getIntent().getSerializableExtra("data");
	initTitleBar();
	mTitleBar.setBackgroundColor(getResources().getColor(R.color.paper_red));
	mTitleBar.leftLayout.setBackgroundResource(R.drawable.selector_btn_shape_paper_red);
	mTitleBar.setTitleText(R.string.envelope_detail);
	mTitleBar.setLogo(R.drawable.titlebar_back);
	setAbContentView(R.layout.general_pulltorefresh_listview);
	mListView = (PullToRefreshListView) ViewUtils.findViewById(this, R.id.listView);
	// The header is inflated against the list only for its layout params and is added as a list
	// header, so it scrolls with the rows; tvStatus lives in it and bindPaperStatus fills it
	// later.
	View headerView = mInflater.inflate(R.layout.activity_muti_envelope_detail, mListView.getRefreshableView(), false);
	mListView.getRefreshableView().addHeaderView(headerView);
	tvStatus = (TextView)ViewUtils.findViewById(headerView, R.id.tv_envelope_status);
	bindHeaderView(headerView);
	listPageManager = new ListPageManager<ListView>(mListView);
	mAdapter = new MyAdapter();
	mListView.setAdapter(mAdapter);
	mListView.setBackgroundColor(getResources().getColor(R.color.paper_red));
	mListView.getRefreshableView().setBackgroundColor(Color.WHITE);
	PullToRefreshListView.setPullUpDownScroll(mListView, false, false, true);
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
	mListView.doPullRefreshing(true, 200);
    }
    /**
     * Header binding follows the same null guards as EnvelopeDetailFragment: nothing when userinfo
     * is null, and no message or icon when paperinfo is null. Type 3 adds an icon to the right of
     * the name; other types clear it.
     */
    private void bindHeaderView(View headerView) {
	TextView tvMessage = (TextView) ViewUtils.findViewById(headerView,
		R.id.tv_leave_message);
	TextView tvWhosPaper = (TextView) ViewUtils.findViewById(headerView,
		R.id.tv_whos_envelope);
	ImageView ivHeader = (ImageView) ViewUtils.findViewById(headerView,
		R.id.iv_header);
	BaseUser user = dataHolder.userinfo;
	if (user != null) {
	    ImageLoaderUtils.displayImage(user.headsmall, ivHeader,
		    R.drawable.default_header, true);
	    tvWhosPaper.setText(getString(R.string.whos_envelope_format,
		    user.realname));
	    PaperInfoBean paper = dataHolder.paperinfo;
	    if (paper != null) {
		tvMessage.setText(paper.desc);
		if (paper.papertype == 3) {
		    tvWhosPaper.setCompoundDrawablesWithIntrinsicBounds(0, 0,
			    R.drawable.icon_pay_detail_random, 0);
		} else {
		    tvWhosPaper.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
			    0);
		}
	    }
	}
    }
    
    public static Intent getIntent(Context context, PaperDataHolder data) {
	Intent intent = new Intent(context, MutiEnvelopeDetailActivity.class);
	intent.putExtra("data", data);
	return intent;
    }
    
    public class MyAdapter extends BasePullRefreshAdapter<OtherPaperBean> {
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    // A row is inflated only when no recycled view is given; its ViewHolder is kept in the
	    // view tag so later calls skip the findViewById lookups.
	    if (convertView == null) {
		convertView = mInflater.inflate(R.layout.item_envelope_detail,
			parent, false);
		convertView.setTag(ViewHolder.getViewHolder(convertView));
	    }
	    final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
	    OtherPaperBean bean = (OtherPaperBean) getItem(position);
	    BaseUser user = bean.user;
	    if (user != null) {
		ImageLoaderUtils.displayImage(user.headsmall, viewHolder.ivHeader,
			R.drawable.default_header, true);
		Logger.d(this, "head = " + user.headsmall);
		viewHolder.tvName.setText(user.realname);
	    }
	    viewHolder.tvAmount.setText(getString(R.string.yuan_format,
		    bean.amount));
	    viewHolder.tvTime.setText(TimeUtils.formatSecToReadable(bean.time));
	    // Recycled rows keep state from earlier items, so visibility is reset here and each branch
	    // sets its own colour, text and listener. If there is a message, it is shown as plain text
	    // with no click. If it is the viewer's own row with no message, the prompt is clickable
	    // and carries the bean in its tag. Otherwise the view is hidden.
	    viewHolder.tvMessage.setVisibility(View.VISIBLE);
	    if (!TextUtils.isEmpty(bean.message)) {
		viewHolder.tvMessage.setTextColor(getResources().getColor(R.color.text_primary_light));
		viewHolder.tvMessage.setText(bean.message);
		viewHolder.tvMessage.setOnClickListener(null);
	    } else if (user != null && TextUtils.equals(mLogin.uid, user.uid)) {
		viewHolder.tvMessage.setText(R.string.leave_message);
		viewHolder.tvMessage.setTag(bean);
		viewHolder.tvMessage.setOnClickListener(leaveMessageOnClickListener);
		viewHolder.tvMessage.setTextColor(getResources().getColor(R.color.blue));
	    }else{
		viewHolder.tvMessage.setVisibility(View.GONE);
	    }
	    // Only max == 1 shows the luck sign; any other value hides it, which also clears a
	    // recycled row.
	    if (bean.max == 1) {
		viewHolder.tvLuck.setVisibility(View.VISIBLE);
	    } else {
		viewHolder.tvLuck.setVisibility(View.GONE);
	    }
	    return convertView;
	}

	@Override
	public long getItemId(int position) {
	    // Every row reports id 0.
	    return 0;
	}
	private String formatTime(long time) {
	    SimpleDateFormat dateFormat = new SimpleDateFormat(
		    DateUtils.dateFormatMDHM);
	    // format accepts the boxed long as a Number and reads it as epoch milliseconds.
	    return dateFormat.format(time);
	}
    }
    private OnClickListener leaveMessageOnClickListener = new OnClickListener() {
	@Override
	public void onClick(View v) {
	    // The bean comes from the tag that getView set on this same view.
	    showMessageDialog((OtherPaperBean)v.getTag());
	}
    };
    /**
     * Nothing changes when paperStatus is null. While iscomplete is 0, the text gives the count,
     * the total amount and how many are opened; otherwise it gives the count, the total and how
     * long the envelopes took to run out.
     */
    private void bindPaperStatus(PaperStatus paperStatus) {
	if (paperStatus != null) {
	    if (paperStatus.iscomplete == 0) {
		tvStatus.setText(paperStatus.num + "个红包共" + paperStatus.amount
			+ "元，已领取" + paperStatus.openNum + "个");
	    } else {
		tvStatus.setText(paperStatus.num + "个红包共" + paperStatus.amount
			+ "元，" + formatDiffTime(paperStatus.timeDiff) + "抢光");
	    }
	}
    }

    /**
     * timeDiff is read as seconds and cut down to the largest whole unit. For example, 59 gives
     * seconds, 3700 gives 61 minutes and so 1 hour, and 90000 gives 25 hours and so 1 day.
     * Negative values fall into the seconds branch.
     */
    private String formatDiffTime(long timeDiff) {
	String result;
	if (timeDiff < 60) {
	    result = timeDiff + "秒";
	} else {
	    long minute = timeDiff / 60;
	    if (minute < 60) {
		result = minute + "分钟";
	    } else {
		long hour = minute / 60;
		if (hour < 24) {
		    result = hour + "个小时";
		} else {
		    long day = hour / 24;
		    result = day + "天";
		}
	    }
	}
	return result;
    }

    /**
     * No request is made when paperinfo is null or the page manager refuses; the page number also
     * comes from the manager.
     */
    private void getData(final boolean isRefresh) {
	if (dataHolder.paperinfo != null
		&& listPageManager.shouldLoadMore(isRefresh)) {
	    DamiInfo.getOthersPapers(listPageManager.getPage(),
		    dataHolder.paperinfo.paperid, new SimpleResponseListener(
			    mContext) {
			@Override
			public void onSuccess(Object response) {
			    OtherPapersResultBean data = (OtherPapersResultBean) response;
			    if (data.state != null && data.state.code == 0) {
				// Only the refresh response rewrites the status and clears the old rows, so on a
				// pull-up the new page is added after the rows already loaded.
				if (isRefresh) {
				    if (data.data != null) {

					bindPaperStatus(data.data.paperStatus);
				    }
				    mAdapter.clearNotNotify();
				}
				if (data.data != null && data.data.userList != null) {
				    mAdapter.addAll(data.data.userList);
				}
				// The page state is moved forward from the response only after its rows are added.
				listPageManager.updatePage(data);
			    } else {
				// A non-zero state code leaves the rows and the page untouched.
				otherCondition(data.state, mContext);
			    }
			}

			@Override
			public void onFinish() {
			    super.onFinish();
			    // Tells the page manager the request has ended, so it can stop its refresh state
			    // and allow the next load.
			    listPageManager.onFinish();
			}
		    });
	}
    }

    /**
     * The first callback form sends the text and then closes the dialog; the second form, used
     * with the hidden switch, only closes it.
     */
    private void showMessageDialog(final OtherPaperBean bean) {
	final ShareContentToDynamic changeTimeDialog = new ShareContentToDynamic(this);
	changeTimeDialog.setEnableShowSwitch(false);
	changeTimeDialog.setCallback(new ShareContentToDynamic.Callback() {
	    @Override
	    public void spread(String content) {
		leaveMessage(content, bean);
		changeTimeDialog.hideWindow();
	    }
	    
	    @Override
	    public void spread(String str, boolean isChecked) {
		changeTimeDialog.hideWindow();
	    }
	});
	changeTimeDialog.setConfirmBtnText(R.string.ok);
	changeTimeDialog.setEditHint(R.string.leave_message);
	changeTimeDialog.setTitle(R.string.leave_message);
	changeTimeDialog.showWindow();
    }
    /**
     * The message is posted against the paper id rather than the row. On success, writing it into
     * the bean makes getView show it as plain text and drop the click prompt.
     */
    private void leaveMessage(final String reason, final OtherPaperBean bean) {
	DamiInfo.leavePaperMessage(reason, dataHolder.paperinfo.paperid, new SimpleResponseListener(mContext, R.string.request_internet_now){
	    @Override
	    public void onSuccess(Object response) {
		BaseNetBean data = (BaseNetBean) response;
		if (data.state != null && data.state.code == 0) {
		    bean.message = reason;
		    mAdapter.notifyDataSetChanged();
		}else{
		    otherCondition(data.state, MutiEnvelopeDetailActivity.this);
		}
	    }
	});
    }
    
    /**
     * Holds the row's child views, found once per inflated row and stored in the view tag.
     */
    public static class ViewHolder {
	public TextView tvAmount, tvTime, tvMessage, tvName, tvLuck;
	public ImageView ivHeader;

	public static ViewHolder getViewHolder(View convertView) {
	    ViewHolder viewHolder = new ViewHolder();
	    viewHolder.tvAmount = (TextView) convertView
		    .findViewById(R.id.tv_money);
	    viewHolder.ivHeader = (ImageView) convertView
		    .findViewById(R.id.iv_header);
	    viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
	    viewHolder.tvMessage = (TextView) convertView
		    .findViewById(R.id.tv_leave_message);
	    viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
	    viewHolder.tvLuck = (TextView) convertView
		    .findViewById(R.id.tv_luck_sign);
	    return viewHolder;
	}

    }
}
