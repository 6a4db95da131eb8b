/*
 * Shows three MeetingChildFragment pages, built from RecListAdapter, FutureListAdapter and
 * EndListAdapter, in a ViewPager with three tab labels and a SimplePagerIndicator title bar.
 * onCreateView inflates and sets up once, then reuses the cached view. Page changes scroll the
 * indicator and recolour the labels through onSelectPage. Label clicks go through onClick to
 * selectPage, which either switches page or asks the already shown child to handle a repeat tap. A
 * login success is passed on to every child page.
 */
package com.ralnetia.guiren.ui.meeting.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.view.SimplePagerIndicator;
import com.ralnetia.guiren.ui.activity.MainActivity;
import com.ralnetia.guiren.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MeetingFragment extends Fragment implements MainActivity.OnLoginSuccessListener {

    @Bind(R.id.layout_meeting_titlebar)
    SimplePagerIndicator layoutTitlebar;
    @Bind(R.id.view_pager)
    ViewPager viewPager;
    @Bind(R.id.tv_recommend)
    TextView tvRecommend;
    @Bind(R.id.tv_future)
    TextView tvFuture;
    @Bind(R.id.tv_end)
    TextView tvEnd;
    /**
     * Kept across view recreation so the same hierarchy and pager setup are reused instead of
     * rebuilt.
     */
    View contentView;
    /**
     * List order is page order: position 0, 1 and 2 map to entries 0, 1 and 2, and PagerAdapter
     * reads this list directly.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            layoutTitlebar.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            onSelectPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and runs setUpView; later calls skip to reattaching the
        // cached view.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_meeting_home, container, false);
            ButterKnife.bind(this, contentView);
            setUpView(contentView);
        }
        // A view can have only one parent, so the cached view is detached from its old container
        // first. It is bound again because onDestroyView unbinds and nulls the fields.
        ViewUtils.removeFromParent(contentView);
        ButterKnife.bind(this, contentView);
        return contentView;
    }

    private void setUpView(View view) {

        // A null fragment list from the child manager means no pages exist yet, so new ones are
        // created. Otherwise the manager's existing fragments are reused so the pager does not add
        // duplicates.
        if (getChildFragmentManager().getFragments() == null) {
            fragmentList.add(MeetingChildFragment.create(new RecListAdapter()));
            fragmentList.add(MeetingChildFragment.create(new FutureListAdapter()));
            fragmentList.add(MeetingChildFragment.create(new EndListAdapter()));
        } else {
            fragmentList = getChildFragmentManager().getFragments();
        }
        // A limit of 2 on each side keeps all three pages alive while any one is shown.
        viewPager.setOffscreenPageLimit(2);
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setCurrentItem(0);
        // Called directly because setting the pager to the page it already shows does not fire
        // onPageSelected, so the labels would start uncoloured.
        onSelectPage(0);
    }

    @Override
    public void onLoginSuccess() {
        // Each page is cast to MeetingChildFragment before being told about the login.
        if (fragmentList != null) {
            for (Fragment fragment : fragmentList) {
                ((MeetingChildFragment) fragment).onLoginSuccess();
            }
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound fields; onCreateView binds them again when the view is reused.
        ButterKnife.unbind(this);
    }

    /**
     * Every label is reset first and then one is highlighted. A position outside 0..2 leaves all
     * three in the inactive colour.
     */
    private void onSelectPage(int position) {
        int color = getResources().getColor(R.color.text_secondary_light);
        int colorActive = getResources().getColor(R.color.blue);
        tvEnd.setTextColor(color);
        tvFuture.setTextColor(color);
        tvRecommend.setTextColor(color);
        switch (position) {
            case 0:
                tvRecommend.setTextColor(colorActive);
                break;
            case 1:
                tvFuture.setTextColor(colorActive);
                break;
            case 2:
                tvEnd.setTextColor(colorActive);
                break;
        }
    }

    @OnClick({R.id.tv_recommend, R.id.tv_future, R.id.tv_end})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_recommend:
                selectPage(0);
                break;
            case R.id.tv_future:
                selectPage(1);
                break;
            case R.id.tv_end:
                selectPage(2);
                break;
        }

    }

    /**
     * Example: on page 1, tapping tvFuture calls doubleClick(1). Tapping tvEnd moves to page 2,
     * which fires onPageSelected and recolours the labels.
     */
    public void selectPage(int pos) {
        int currentItem = viewPager.getCurrentItem();
        if (pos == currentItem) {
            doubleClick(pos);
        } else {
            viewPager.setCurrentItem(pos);
        }
    }

    /**
     * Count and items come live from fragmentList, so the adapter sees the reused list when one is
     * restored.
     */
    private class PagerAdapter extends FragmentPagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    /**
     * Assumes the entry at pos is a MeetingChildFragment; a pos outside the list throws.
     */
    private MeetingChildFragment getFragment(int pos) {
        return (MeetingChildFragment) fragmentList.get(pos);
    }

    public void doubleClick(int pos) {
        getFragment(pos).doubleClick();
    }
}
