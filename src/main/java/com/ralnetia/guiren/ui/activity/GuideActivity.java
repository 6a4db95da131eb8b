package com.ralnetia.guiren.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.ralnetia.guiren.R;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 引导页面
 */
public class GuideActivity extends Activity {
	private List<ImageView> ivBannerList = new ArrayList<ImageView>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView in initComponent, because Android rejects window features
		// requested after content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		ivBannerList.add(getImageView(R.drawable.guide1));
		ivBannerList.add(getImageView(R.drawable.guide2));
		ivBannerList.add(getImageView(R.drawable.guide3));
		ivBannerList.add(getImageView(R.drawable.guide4));
		ivBannerList.add(getImageView(R.drawable.guide5));
		// Runs after all five images are added because it picks the last one; with an empty list
		// get(-1) would throw.
		setUpLastPageAction();
		initComponent();
	}
	
	/** set up the last page action */
	private void setUpLastPageAction() {
		// Clicking the last page finishes the guide with RESULT_OK
		ivBannerList.get(ivBannerList.size() - 1).setOnClickListener(new OnClickListener() {
			
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
	}
	
	/**
	 * 获取ImageView对象
	 * @param resId 图片的id
	 * @return 一个填充屏幕的ImageView
	 */
	private ImageView getImageView(int resId) {
		ImageView iv = new ImageView(this);
		iv.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		iv.setImageResource(resId);
		// FIT_XY stretches each image to fill the screen and ignores its aspect ratio.
		iv.setScaleType(ScaleType.FIT_XY);
		return iv;
	}
	
	/**初始化Viewpager相关组件*/
	private void initComponent() {
		final ViewPager viewPager = new ViewPager(this);
		setContentView(viewPager);
		PagerAdapter adapter = new PagerAdapter() {
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same ImageView instances are reused, so destroyItem must remove them before
				// they can be added to a container again.
				container.addView(ivBannerList.get(position));
				return ivBannerList.get(position);
			}
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Identity comparison works because instantiateItem returns the view itself as the
				// page key.
				return arg0 == arg1;
			}
			
			@Override
			public int getCount() {
				return ivBannerList.size();
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(ivBannerList.get(position));
			}
		};
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				viewPager.setCurrentItem(arg0);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			//屏蔽返回键
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// Back is consumed, so tapping the last page (RESULT_OK) is the only exit this
				// activity provides.
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
}
