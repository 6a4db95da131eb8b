/*
 * Shows two ticket lists in a ViewPager and keeps the two tab labels in step with it. A tap on a
 * label moves the pager to that page, and each page change, whether from a tap or a swipe,
 * recolors the labels through selectTab. Page 0 is built with the valid type and page 1 with the
 * invalid type, passed to the fragment under "type".
 */
package com.ralnetia.guiren.ui.meeting.ticket;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.BaseActivity;

/**
 * My tickets (layout activity_ticket_list): the valid and the used or expired ones, a
 * TicketListFragment each, under two tabs.
 */
public class TicketListActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager viewPager;
	private TextView tvValid, tvInvalid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTitleBar();
		mTitleBar.setLogo(R.drawable.titlebar_back);
		mTitleBar.setTitleText(R.string.my_ticket);
		setAbContentView(R.layout.activity_ticket_list);
		tvValid = (TextView) findViewById(R.id.tv_valid);
		tvInvalid = (TextView) findViewById(R.id.tv_invalid);
		tvValid.setOnClickListener(this);
		tvInvalid.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.vp_ticket);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				TicketListFragment fragment = new TicketListFragment();
				Bundle args = new Bundle();
				// The type goes into the fragment's arguments rather than a field, so the fragment
				// manager can rebuild the page with the same type after the activity is recreated.
				args.putInt("type", position == 0 ? TicketListFragment.TYPE_TICKET_VALID
						: TicketListFragment.TYPE_TICKET_INVALID);
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		// The page-change listener fires only on a change, so the first tab is colored here by
		// hand.
		selectTab(0);
	}

	/**
	 * Position 0 highlights the valid label and 1 the invalid one; any other value leaves both
	 * labels in the normal color.
	 */
	private void selectTab(int position) {
		int active = getResources().getColor(R.color.blue);
		int normal = getResources().getColor(R.color.text_secondary_light);
		tvValid.setTextColor(position == 0 ? active : normal);
		tvInvalid.setTextColor(position == 1 ? active : normal);
	}

	@Override
	public void onClick(View v) {
		// Any id other than tv_valid, which here can only be tv_invalid, maps to page 1.
		viewPager.setCurrentItem(v.getId() == R.id.tv_valid ? 0 : 1);
	}
}
