/*
 * Shows one received envelope inside the content area that the base fragment class supplies.
 * newInstance puts the PaperDataHolder into the arguments, onCreate reads it back, and
 * addChildView builds the views and then fills them in bindView, so the holder must be set before
 * the views are added. The views show the sender's avatar and name, the message and the amount,
 * plus a state line that appears only when the viewer owns the paper. A button, visible only for
 * paper type 3, opens the multi-recipient list with the same holder.
 */
package com.ralnetia.guiren.ui.pay.envelope;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseUser;
import com.ralnetia.guiren.bean.pay.GrabPaperResultBean.PaperDataHolder;
import com.ralnetia.guiren.bean.pay.GrabPaperResultBean.PaperInfoBean;
import com.ralnetia.guiren.ui.fragment.BaseFragment;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.ViewUtils;

public class EnvelopeDetailFragment extends BaseFragment implements OnClickListener{
    private PaperDataHolder dataHolder;
    private TextView tvAmount, tvMessage, tvWhosPaper, tvPaperState;
    private ImageView ivHeader;
    private Button btnOthersLuck;
    /**
     * Use this factory to create the fragment: it saves the holder under the key "data", which
     * onCreate reads and which survives when the fragment is recreated.
     */
    public static EnvelopeDetailFragment newInstance(PaperDataHolder data){
	EnvelopeDetailFragment fragment = new EnvelopeDetailFragment();
	Bundle bundle = new Bundle();
	bundle.putSerializable("data", data);
	fragment.setArguments(bundle);
	return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// getArguments() is set only by newInstance, so a fragment built any other way has no
	// arguments, and this line fails.
	dataHolder = (PaperDataHolder)getArguments().getSerializable("data");
    }
    @Override
    public void addChildView(LayoutInflater inflater, ViewGroup container) {
	mTitleBar.setTitleText(R.string.envelope_detail);
	mTitleBar.setLogo(R.drawable.titlebar_back);
	mTitleBar.setBackgroundColor(getResources().getColor(R.color.paper_red));
	mTitleBar.leftLayout.setBackgroundResource(R.drawable.selector_btn_shape_paper_red);
	View view = inflater.inflate(R.layout.activity_envelope_detail, container, false);
	tvAmount = (TextView) ViewUtils.findViewById(view, R.id.tv_amount);
	tvMessage = (TextView) ViewUtils.findViewById(view, R.id.tv_leave_message);
	tvWhosPaper = (TextView) ViewUtils.findViewById(view, R.id.tv_whos_envelope);
	ivHeader = (ImageView) ViewUtils.findViewById(view, R.id.iv_header);
	tvPaperState = (TextView) ViewUtils.findViewById(view, R.id.tv_paper_state);
	btnOthersLuck = (Button) ViewUtils.findViewById(view, R.id.btn_envelope_list);
	btnOthersLuck.setOnClickListener(this);
	// Binding needs both the views found above and the dataHolder set in onCreate, which runs
	// before the base class adds the child views.
	bindView();
	container.setBackgroundColor(getResources().getColor(R.color.general_background));
	container.addView(view);
    }
    /**
     * Nothing is bound when userinfo is null, and the paper fields are bound only when paperinfo
     * is also present, so in those cases the views keep their layout defaults.
     */
    private void bindView() {
	BaseUser user = dataHolder.userinfo;
	if (user != null) {
	    ImageLoaderUtils.displayImage(user.headsmall, ivHeader, R.drawable.default_header, true);
	    tvWhosPaper.setText(getString(R.string.whos_envelope_format, user.realname));
	    PaperInfoBean paper = dataHolder.paperinfo;
	    if (paper != null) {
		tvMessage.setText(paper.desc);
		tvAmount.setText(getString(R.string.charge_amount_format, paper.amount));
		// localIsMyPaper is not read from the server: OpenEnvelopeActivity sets it by comparing
		// the logged-in uid with the sender uid.
		if (paper.localIsMyPaper) {
		    // Status 1 maps to the waiting text and 2 to the returned text; any other value, 0
		    // included, keeps the received text.
		    int strId = R.string.envelope_status_received;
		    if (paper.status == 1) {// 进行中
			strId = R.string.envelope_status_wait;
		    } else if (paper.status == 2){// 未领取
			strId = R.string.envelope_status_return;
		    }
		    tvPaperState.setText(strId);
		} 
		// Only type 3 offers the list of other recipients; every other type hides the button.
		if (paper.papertype == 3){
		    btnOthersLuck.setVisibility(View.VISIBLE);
		} else{
		    btnOthersLuck.setVisibility(View.GONE);
		}
	    }
	}
    }
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.btn_envelope_list:
	    // Passes the same holder on, and MutiEnvelopeDetailActivity uses its paperid to page
	    // through the recipients.
	    startActivity(MutiEnvelopeDetailActivity.getIntent(mContext, dataHolder));
	    break;

	default:
	    break;
	}
    }
}
