/*
 * Hosts two feed pages in a ViewPager, with a title in the activity's title bar whose two labels
 * switch pages and fade and scale as the pager scrolls. It also owns one comment box shared by
 * both pages. A page opens the box through callback, and the send button passes the text to the
 * current page's commentMessage. Keyboard events swap the bottom tab bar for the box and back. The
 * root view is built once and reused, and lastPosition carries the page index from onCreateView to
 * onResume.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.support.view.SimplePagerIndicator;
import com.ralnetia.guiren.support.view.keyboard.ChatBoxManager;
import com.ralnetia.guiren.support.view.keyboard.CustomRootLayout;
import com.ralnetia.guiren.support.view.keyboard.OnKeyboardStateChangeListener;
import com.ralnetia.guiren.ui.fragment.BaseMainFragment;
import com.ralnetia.guiren.utils.Logger;
import com.ralnetia.guiren.utils.ViewUtils;
import com.ralnetia.guiren.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class DynamicHolderFragment extends BaseMainFragment implements View.OnClickListener, OnHideChatBoxListener {

    private SimplePagerIndicator layoutTitle;
    private TextView tvRealName;
    private TextView tvAnonyName;

    private ViewPager viewPager;

    /**
     * The list index is the pager position; getItem, getChildFragment, onDoubleTap and
     * onPageSelected all index into it.
     */
    private List<Fragment> fragmentList = new ArrayList<Fragment>();

    private View layoutGridAnony;
    private ChatBoxManager mChatBoxManager;
    /**
     * -1 means there is no position for onResume to restore.
     */
    private int lastPosition = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls reuse the built view and only detach it from its old parent below.
        if (windowLayout == null) {
            windowLayout = inflater.inflate(R.layout.fragment_dynamic_holder, container, false);
            viewPager = (ViewPager) windowLayout.findViewById(R.id.viewpager);
            //判断是否从FragmentManager中拿生成的,还是默认生成
            if (getChildFragmentManager().getFragments() == null) {
                fragmentList.add(new DynamicRealNameFragment().setAdapterCallback(callback).setHideChatBoxListener(this));
                fragmentList.add(new DynamicAnonyNameFragment().setAdapterCallback(callback).setHideChatBoxListener(this));
            } else {
                fragmentList = getChildFragmentManager().getFragments();
                // restored pages get the comment box and the hide listener as new ones do
                for (Fragment f : fragmentList) {
                    if (f instanceof AbstractDyContentFragment) {
                        ((AbstractDyContentFragment) f).setAdapterCallback(callback).setHideChatBoxListener(this);
                    }
                }
            }
            // A limit of 2 keeps both pages alive while the other is shown.
            viewPager.setOffscreenPageLimit(2);
            PagerAdapter adapter = new PagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(pageChangeListener);
            viewPager.setCurrentItem(0);
            // Set here because setCurrentItem(0) on a pager already at 0 reports no page change,
            // so onPageSelected would not set it.
            AbstractDyContentFragment.setCurrentFragment((AbstractDyContentFragment) fragmentList.get(0));
            initChatBox();
        }
        // Saved each time the view is handed out; onResume re-applies it without animation and
        // resets it to -1.
        lastPosition = viewPager.getCurrentItem();
        Logger.d(this, "onCreateView  item = " + viewPager.getCurrentItem());
        ViewUtils.removeFromParent(windowLayout);
        return windowLayout;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
        setUpTitleBar();
        if (viewPager != null && lastPosition >= 0) {
            Logger.d(this, "onResume item = " + viewPager.getCurrentItem());
            viewPager.setCurrentItem(lastPosition, false);
            lastPosition = -1;
        }
    }

    /**
     * Moves the indicator and blends the two labels linearly between their minimum and full
     * values. At offset 0.5, both labels get alpha 0.75 and scale 0.915.
     */
    private void onScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (layoutTitle != null) {
            layoutTitle.onPageScrolled(position, positionOffset, positionOffsetPixels);
            float alphaMin = 0.5f; //透明度区间都在[alphaMin,1]
            float scaleMin = 0.83f; //缩放区间都在[scaleMin,1]

            //如果位置是1就把偏移置为1
            if (position == 1) {
                // On the last page no right-hand neighbour exists, so the offset is forced to 1.
                // That gives the right label alpha 1 and scale 1, and the left label 0.5 and 0.83.
                positionOffset = 1;
            }
            //左右标题的透明度
            float alphaLeft = (1 - positionOffset) * (1 - alphaMin) + alphaMin;
            float alphaRight = positionOffset * (1 - alphaMin) + alphaMin;
            //左右标题的缩放度
            float scaleLeft = (1 - positionOffset) * (1 - scaleMin) + scaleMin;
            float scaleRight = positionOffset * (1 - scaleMin) + scaleMin;

            tvRealName.setScaleX(scaleLeft);
            tvRealName.setScaleY(scaleLeft);
            tvAnonyName.setScaleX(scaleRight);
            tvAnonyName.setScaleY(scaleRight);

            tvRealName.setAlpha(alphaLeft);
            tvAnonyName.setAlpha(alphaRight);
        }
    }

    /**
     * Brings back the plain title text and hides the indicator; setUpTitleBar in onResume reverses
     * both.
     */
    @Override
    public void onStop() {
        super.onStop();
        getBaseActivity().mTitleBar.titleTextBtn.setVisibility(View.VISIBLE);
        if (layoutTitle != null) {
            layoutTitle.setVisibility(View.GONE);
        }
    }

    /**
     * The indicator is inflated into the activity's title bar only once and kept; later calls only
     * toggle visibility.
     */
    private void setUpTitleBar() {
        TitleBar titleBar = getBaseActivity().mTitleBar;
        if (layoutTitle == null) {
            layoutTitle = (SimplePagerIndicator) mInflater.inflate(R.layout.layout_dy_titlebar_title,
                    titleBar.centerLayout, false);
            tvRealName = (TextView) layoutTitle.findViewById(R.id.tv_real_name);
            tvAnonyName = (TextView) layoutTitle.findViewById(R.id.tv_anony_name);
            tvRealName.setOnClickListener(this);
            tvAnonyName.setOnClickListener(this);
            titleBar.centerLayout.addView(layoutTitle);
        }
        titleBar.titleTextBtn.setVisibility(View.GONE);
        layoutTitle.setVisibility(View.VISIBLE);
    }

    public void initChatBox() {
        final CustomRootLayout layoutRoot = (CustomRootLayout) windowLayout.findViewById(R.id.layout_root);
        mChatBoxManager = new ChatBoxManager(windowLayout.findViewById(R.id.layout_chat_box), layoutRoot, getActivity());
        // Returns true only for the send button, to mark the click handled. The item sent with the
        // text is the one showChatBox stored in the edit text's tag. The text is cleared later, in
        // onCommentMessage.
        mChatBoxManager.defaultEdit().disableVoice().setOnClickListener(new ChatBoxManager.OnChatBoxClickListener() {
            private boolean resultHandler;

            @Override
            public boolean onClick(View v) {
                switch (v.getId()) {
                    case R.id.send_text_btn:

                        EditText editText = mChatBoxManager.etContent;
                        String teString = editText.getText().toString();
                        AbstractDyContentFragment fragment = getChildFragment();
                        if (fragment != null) {
                            fragment.commentMessage(teString, (DynamicBean.TypeHolder) editText.getTag());
                        }
                        resultHandler = true;
                        break;
                    default:
                        resultHandler = false;
                        break;
                }
                return resultHandler;
            }
        });
        mChatBoxManager.hideAll();
        mChatBoxManager.addOnKeyboardStateChangeListener(new OnKeyboardStateChangeListener() {
            @Override
            public void onKeyboardShow() {
                Logger.d(this, "onKeyboardShow");
                layoutRoot.setKeepMaxBottom(true);
                //底部tab还在显示时,隐藏它并显示输入框
                if (getTabBar().getVisibility() != View.GONE) {
                    getTabBar().setVisibility(View.GONE);
                    mChatBoxManager.showRoot();
                }


            }

            @Override
            public void onKeyboardDismiss() {
                Logger.d(this, "onKeyboardDismiss");
                // The tab bar comes back only when it is hidden and the panel is not showing, so
                // switching from the keyboard to the panel keeps the box open. The zero-delay post
                // moves the change out of this callback to a later turn of the message loop.
                if (getTabBar().getVisibility()!=View.VISIBLE&&mChatBoxManager.layoutPanel.getVisibility() != View.VISIBLE) {
                    getTabBar().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getTabBar().setVisibility(View.VISIBLE);
                            mChatBoxManager.hideRoot();
                        }
                    }, 0);
                }

            }
        });


        // The returned grid view is kept so showChatBox can restyle it for the current page.
        layoutGridAnony = DynamicHelper.setUpChatBoxGrid(mChatBoxManager, this, mContext, false);

    }


    /**
     * Shared by both pages. showChatBox opens the keyboard, styles the box by the current page's
     * anonymous state, and stores the target item in the edit text's tag for the send button.
     */
    DynamicAdapter.DynamicAdapterCallback callback = new DynamicAdapter.DynamicAdapterCallback() {
        @Override
        public void showChatBox(String name, DynamicBean.TypeHolder typeHolder, boolean showReply, View v) {
            Logger.d(this, "showKeyboard");

            mChatBoxManager.showKeyboard();

            AbstractDyContentFragment fragment = getChildFragment();
            if (fragment != null) {
                mChatBoxManager.toggleBlackMagicStyle(fragment.getDynamicHelper().isAnony(), layoutGridAnony);
            }

            EditText editText = mChatBoxManager.etContent;
            editText.setTag(typeHolder);
            editText.setHint(R.string.please_input_comment);
        }

        @Override
        public void onCommentMessage() {
            // Text is cleared before hiding, so a reopened box starts empty.
            mChatBoxManager.etContent.getText().clear();
            hideChatBox();
        }


    };

    private View getTabBar() {
        return getMainActivity().getBottomTab();
    }

    /**
     * Any exception, such as an index out of range or a page of another type, yields null; every
     * caller checks for it.
     */
    private AbstractDyContentFragment getChildFragment() {
        AbstractDyContentFragment fragment = null;
        try {
            fragment = (AbstractDyContentFragment) fragmentList.get(viewPager.getCurrentItem());
        } catch (Exception e) {
        }
        return fragment;
    }

    @Override
    public void hideChatBox() {
        if (mChatBoxManager != null) {
            if (mChatBoxManager.isKeyboardShowing()) {
                mChatBoxManager.hideKeyboard();
            }else{
                mChatBoxManager.hideRoot();
                getTabBar().setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Toggles anonymous mode on the current page's helper and restyles the box to match.
            case R.id.chat_box_grid_anony:
                AbstractDyContentFragment fragment = getChildFragment();
                if (fragment != null) {
                    fragment.getDynamicHelper().toggleAnony(v);
                    mChatBoxManager.toggleBlackMagicStyle(fragment.getDynamicHelper().isAnony(), v);
                }
                mChatBoxManager.clickAddBtn();
                break;
            // Tapping the label of the page already shown is passed to that page as a title double
            // click; otherwise it switches pages.
            case R.id.tv_real_name:
                if (viewPager.getCurrentItem() == 0) {
                    onDoubleTap(0);
                } else {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.tv_anony_name:
                if (viewPager.getCurrentItem() == 1) {
                    onDoubleTap(1);
                } else {
                    viewPager.setCurrentItem(1);
                }
                break;
        }
    }

    /**
     * Casts the list entry directly, so pos must be 0 or 1 and the entry must be an
     * AbstractDyContentFragment.
     */
    private void onDoubleTap(int pos) {
        AbstractDyContentFragment fragment = (AbstractDyContentFragment) fragmentList.get(pos);
        fragment.onTitleBarDoubleClick();
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
            onScrolled(position, positionOffset, positionOffsetPixels);
            // Any scroll movement closes the comment box.
            hideChatBox();
        }

        @Override
        public void onPageSelected(int position) {
            Logger.d(this, "onPageSelected = " + position);
            hideChatBox();
            ((AbstractDyContentFragment) fragmentList.get(position)).onSelected();
            AbstractDyContentFragment.setCurrentFragment((AbstractDyContentFragment) fragmentList.get(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    /**
     * Serves the prebuilt list entries instead of creating fragments. FragmentPagerAdapter calls
     * getItem only when the manager holds no fragment for that position.
     */
    private class PagerAdapter extends FragmentPagerAdapter {


        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public Fragment getItem(int position) {
            Logger.d(this, "getItem = " + position);
            return fragmentList.get(position);
        }


        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

}
