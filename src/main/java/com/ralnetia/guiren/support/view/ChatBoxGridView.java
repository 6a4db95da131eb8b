/*
 * A vertical panel holding a swipeable pager of grid pages above a row of page dots. Callers build
 * items with buildGridItemView, group them into a page with buildPageView, and append each page
 * with addPageView. That adds the page to the adapter's view list and shows the dots only once
 * there are two or more pages. show sizes the panel to the keyboard height from ChatBoxUtil and
 * reveals it, hide takes it out of layout, and toggleAnonyText and changeGridText rewrite an item
 * afterwards.
 */
package com.ralnetia.guiren.support.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.util.ChatBoxUtil;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.MyUtils;
import com.ralnetia.guiren.view.MyGridLayout;

import java.util.ArrayList;
import java.util.List;

public class ChatBoxGridView extends LinearLayout {

    public ChatBoxGridView(Context context) {
        super(context);
        init();
    }

    public ChatBoxGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChatBoxGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();

    }

    /**
     * 显示
     * 
     * @param activity
     */
    public void show(Activity activity) {

        // The activity must be a BaseActivity or the cast throws, and the panel must already have
        // layout params from its parent; the new height is used on the next layout pass.
        getLayoutParams().height = ChatBoxUtil.getKeyboardHeight((BaseActivity) activity);
        setVisibility(View.VISIBLE);
    }

    WrapContentViewPager viewPager;
    SimpleCircleIndicator indicator;

    /**
     * Runs from every constructor; pagerAdapter and pagerViewList are field initializers, which
     * Java runs right after super(), so both already exist here although they are declared further
     * down.
     */
    private void init() {

        setOrientation(VERTICAL);

        setGravity(Gravity.CENTER_HORIZONTAL);

        viewPager = new WrapContentViewPager(getContext());

        LayoutParams viewPagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(viewPager, viewPagerParams);

        indicator = new SimpleCircleIndicator(getContext());

        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, MyUtils.dip2px(getContext(), 20));

        addView(indicator, indicatorParams);

        setUpViewPager();

    }

    /**
     * Takes its height from its first child rather than from all the space the parent offers.
     */
    private static class WrapContentViewPager extends ViewPager {

        public WrapContentViewPager(Context context) {
            super(context);
        }

        public WrapContentViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            if (getChildCount() > 0) {

                int childWidthMeasureSpec = widthMeasureSpec;

                // Every page is measured with the given width and a height spec built as for a
                // MATCH_PARENT child (-1), minus vertical padding; the pager then takes the height
                // of child index 0, which need not be the page on screen.
                measureChildren(childWidthMeasureSpec, getChildMeasureSpec(heightMeasureSpec, getPaddingTop()
                        + getPaddingBottom(), -1));

                setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                        getChildAt(0).getMeasuredHeight());

            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setUpViewPager() {
        indicator.setViewPager(viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Forwarding the scroll progress lets the indicator move its dot along with the
                // drag.
                indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Pages are the stored views themselves: each is added to the pager when created and serves as
     * its own key, which is why isViewFromObject compares by identity. A page view must have no
     * parent when added, or addView throws.
     */
    private PagerAdapter pagerAdapter = new PagerAdapter() {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pagerViewList.get(position));
            return pagerViewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return pagerViewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pagerViewList.get(position));
        }
    };

    List<View> pagerViewList = new ArrayList<View>();

    public static View buildGridItemView(Context context, String itemInfo, int itemImage, int id) {

        // With a null root, the root layout_ attributes in the layout file are not applied.
        View item = LayoutInflater.from(context).inflate(R.layout.item_trade, null, false);

        int padding = MyUtils.dip2px(context, 10);

        item.setPadding(padding, padding, padding, padding);

        TextView textView = (TextView) item.findViewById(R.id.tv_name);
        textView.setTextColor(context.getResources().getColor(R.color.text_secondary_light));
        textView.setText(itemInfo);

        ImageView imageView = (ImageView) item.findViewById(R.id.iv_icon);
        imageView.setImageDrawable(context.getResources().getDrawable(itemImage));

        item.setId(id);

        return item;
    }

    public static void toggleAnonyText(View view, boolean isAony) {
        if (view != null) {
            // Expects the icon at child 0 and the label at child 1; a null view is ignored. When
            // isAony is true, the label shows the real-name string and the icon shows the
            // anonymous-off image.
            TextView textView = (TextView) ((ViewGroup) view).getChildAt(1);
            textView.setText(isAony ? R.string.chat_real_name : R.string.chat_anony_name);

            ImageView imageView = (ImageView) ((ViewGroup) view).getChildAt(0);
            imageView.setImageResource(isAony ? R.drawable.chat_grid_anonymous_off: R.drawable.chat_grid_anonymous_on);
        }

    }

    public static void changeGridText(String newName, View view) {
        // Uses the same child-1 label layout as toggleAnonyText, but here the view must not be
        // null.
        TextView textView = (TextView) ((ViewGroup) view).getChildAt(1);
        textView.setText(newName);
    }

    public static View buildPageView(Context context, List<View> viewList) {

        MyGridLayout layout = new MyGridLayout(context);
        layout.setColumnsNum(4);

        // Views are added in list order, and each must not already have a parent.
        for (View v : viewList) {
            layout.addView(v);
        }

        return layout;
    }

    public void addPageView(View pageView) {
        pagerViewList.add(pageView);
        // notifyDataSetChanged is needed after changing the list, so the pager rereads getCount
        // and can show the new page.
        pagerAdapter.notifyDataSetChanged();

        updateIndicator();
    }

    /**
     * 更新indicator,没更多页时隐藏
     */
    private void updateIndicator() {
        // With zero or one page there is nothing to page through, so the dots are removed from
        // layout entirely.
        if (pagerAdapter.getCount() <= 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }
    }

    public void hide(Activity aty) {
        setVisibility(View.GONE);
    }

}
