/*
 * Shows a received envelope over a translucent black backdrop and lets the user open it.
 * newInstance stores a PaperDataHolder in the arguments, onCreate reads it back, and bindView
 * fills the avatar, name and texts from it by status and type. Tapping the open button starts its
 * animation, and 500 ms later openPaper sends the request. The reply either rebinds this view with
 * the returned holder or hands off to a detail screen. The paper layout starts at half scale and
 * bounces to full size in onResume.
 */
package com.ralnetia.guiren.ui.pay.envelope;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.BaseUser;
import com.ralnetia.guiren.bean.pay.GrabPaperResultBean;
import com.ralnetia.guiren.bean.pay.GrabPaperResultBean.PaperDataHolder;
import com.ralnetia.guiren.bean.pay.GrabPaperResultBean.PaperInfoBean;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.support.view.MorphButton;
import com.ralnetia.guiren.ui.fragment.BaseFragment;
import com.ralnetia.guiren.utils.ImageLoaderUtils;
import com.ralnetia.guiren.utils.ViewUtils;

public class OpenEnvelopeFragment extends BaseFragment implements OnClickListener{

	private MorphButton btnOpen ;
	private TextView tvPaperInfo;
	private ImageView ivHeader;
	private TextView tvName;
	private TextView tvMessage;
	private PaperDataHolder dataHolder;
	private View layoutPaper;
	private TextView tvOtherLuck;
	
	
	/**
	 * The holder travels as a Serializable argument, so the fragment can be rebuilt from it after
	 * recreation; onCreate expects the "data" key to be present.
	 */
	public static OpenEnvelopeFragment newInstance(PaperDataHolder data){
		OpenEnvelopeFragment fragment = new OpenEnvelopeFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("data", data);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataHolder = (PaperDataHolder) getArguments().getSerializable("data");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_open_envelope, container, false);
		
		view.setBackgroundColor(Color.parseColor("#77000000"));
		// Taps on the backdrop leave the screen; child views with their own listeners consume
		// their taps, so those taps never reach this listener.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		
		btnOpen = ViewUtils.findViewById(view, R.id.tv_open_envelope);
		btnOpen.setOnClickListener(this);
		tvPaperInfo = ViewUtils.findViewById(view, R.id.tv_paper_info);
		tvMessage = ViewUtils.findViewById(view, R.id.tv_leave_message);
		tvName = ViewUtils.findViewById(view, R.id.tv_name);
		ivHeader = ViewUtils.findViewById(view, R.id.iv_header);
		layoutPaper = ViewUtils.findViewById(view, R.id.layout_paper);
		// Having a listener makes the paper consume its taps, so touching it does not close the
		// screen through the backdrop.
		layoutPaper.setOnClickListener(this);
		tvOtherLuck = ViewUtils.findViewById(view, R.id.tv_other_luck);
		tvOtherLuck.setOnClickListener(this);
		
		ViewUtils.findViewById(view, R.id.iv_close).setOnClickListener(this);
		
		// Must run before onResume, which animates up from this half scale; a later resume finds
		// the layout already at full size.
		setPaperScale();
		
		bindView();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		showPaperView();
	}
	
	private void setPaperScale(){
		layoutPaper.setScaleX(0.5f);
		layoutPaper.setScaleY(0.5f);
	}
	
	private void showPaperView(){
		
		layoutPaper.animate().setInterpolator(new BounceInterpolator())
		.scaleX(1).scaleY(1)
		.setDuration(500).
		start();
		
	}
	

	/**
	 * Status 0 or 2 hides the open button and the paper info and shows the empty or expired text.
	 * Status 1 shows the sender's description and calls type 3 random. The link to other results
	 * shows for types 2 and 3, but for an unknown status only for type 3.
	 */
	private void bindView() {
		BaseUser user = dataHolder.userinfo;
		PaperInfoBean paperInfo = dataHolder.paperinfo;
		
		ImageLoaderUtils.displayImage(user.headsmall, ivHeader,R.drawable.default_header,true);
		tvName.setText(user.realname);
		
		if(paperInfo.status == 0 || paperInfo.status == 2){//抢红包失败
			btnOpen.setVisibility(View.GONE);
			if(paperInfo.papertype == 3 || paperInfo.papertype == 2){
				tvOtherLuck.setVisibility(View.VISIBLE);
			}
			tvPaperInfo.setVisibility(View.GONE);
			
			if(paperInfo.status == 2){
				tvMessage.setText(mContext.getString(R.string.paper_expired));
			}else{
				tvMessage.setText(mContext.getString(R.string.paper_empty));
			}
			
		}else if(paperInfo.status == 1){//抢红包成功
			
			tvMessage.setText(paperInfo.desc);
			if(paperInfo.papertype == 3){
				tvPaperInfo.setText(getString(R.string.send_you_paper_format, getString(R.string.random_envelope)));
			}else{
				tvPaperInfo.setText(getString(R.string.send_you_paper_format, getString(R.string.red_envelope)));
			}
			
			if(paperInfo.papertype == 3 || paperInfo.papertype == 2){
				tvOtherLuck.setVisibility(View.VISIBLE);
			}
		}else{
			btnOpen.setVisibility(View.GONE);
			if(paperInfo.papertype == 3){
				tvOtherLuck.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// The request waits 500 ms, so the button animation is under way first; onFinish stops it.
		case R.id.tv_open_envelope:
			btnOpen.startAnim();
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					openPaper();
				}
			}, 500);
			break;
		case R.id.tv_other_luck:
			startActivity(MutiEnvelopeDetailActivity.getIntent(mContext, dataHolder));
			getActivity().finish();
			break;
		case R.id.iv_close:
			getActivity().finish();
			break;
		}
	}
	
	private void openPaper(){
		if(dataHolder.paperinfo != null){
			int type = 2;
			DamiInfo.openPaper(dataHolder.paperinfo.paperid,type,new SimpleResponseListener(mContext) {
				@Override
				public void onSuccess(Object result) {
					// The reply may arrive after the user has left, so a missing or finishing
					// activity is not touched.
					if(getActivity() != null && !getActivity().isFinishing()){
						GrabPaperResultBean data = (GrabPaperResultBean) result;
						if (data.state != null && data.state.code == 0) {//返回成功
							
							if(data.data != null && data.data.paperinfo != null && data.data.userinfo != null){

								PaperInfoBean paperInfo = data.data.paperinfo;
								// Status 0 with isget 0 rebinds this view in place. Other results
								// route by type: 1 swaps in the single detail fragment, 2 and 3
								// open the multi detail activity, and anything else shows a toast
								// and closes.
								if(paperInfo.status == 0 && paperInfo.isget == 0){
									dataHolder = data.data;
									bindView();
								}else{
									if(paperInfo.papertype == 1){
										// Allowing state loss lets the swap through even if the
										// activity saved its state while the request was pending.
										getFragmentManager().beginTransaction()
										.replace(android.R.id.content, EnvelopeDetailFragment.newInstance(data.data))
										.commitAllowingStateLoss();
									}else if(paperInfo.papertype == 2 || paperInfo.papertype == 3){
										startActivity(MutiEnvelopeDetailActivity.getIntent(mContext, data.data));
										getActivity().finish();
									}else{
										showToast(getString(R.string.not_support_envelope_type));
										getActivity().finish();
									}
								}

							} else {
								showToast(R.string.data_error);
								getActivity().finish();
							}
						} else {
							otherCondition(data.state,getActivity());
							getActivity().finish();
						}
					}
				}
				
				@Override
				public void onFinish() {
					super.onFinish();
					btnOpen.cancelAnim();
				}
			});
		}
		
	}
	
}
