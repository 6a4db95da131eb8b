/*
 * Stacks a header with user name, an optional spread word, a content view, an action row and an
 * optional bottom view from top to bottom. It measures each child and stores the child's offset in
 * its LayoutParams x and y. The header, user name, spread word and action row are found by id in
 * onFinishInflate, so the layout must be inflated with those ids before measuring or calling hide
 * and show. The content and bottom views are added in code through setContentView and
 * setBottomView.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ralnetia.guiren.R;

/**
 * header, userName, spreadWord, content, action, bottom
 */
public class DyBaseLayout extends AbstractDyLayout {

    private View headerView;
    private View tvUserName;
    private View layoutAction;

    public DyBaseLayout(Context context) {
        super(context);
    }

    private View contentView;

    private View tvSpreadWord;

    public DyBaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DyBaseLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds the view as a child and keeps it for onMeasure, whose cast requires the view's
     * LayoutParams to be this layout's LayoutParams type.
     */
    public void setContentView(View contentView) {
        addView(contentView);
        this.contentView = contentView;
    }

    public View layoutBottom;

    /**
     * A null argument adds nothing and clears the field, so onMeasure then skips the bottom view.
     */
    public void setBottomView(View bottomView) {
        if (bottomView != null)addView(bottomView);
        this.layoutBottom = bottomView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = findViewById(R.id.layout_header_mvp);
        tvUserName = findViewById(R.id.tv_user_name);
        layoutAction = findViewById(R.id.layout_dy_action);
        tvSpreadWord = findViewById(R.id.tv_spread_word);
    }

    /**
     * Hiding the header also drops the user name from measuring, since it is only measured inside
     * the header branch.
     */
    public void hideTop(){
        headerView.setVisibility(View.GONE);
        tvUserName.setVisibility(View.GONE);
    }

    public void showTop(){
        headerView.setVisibility(View.VISIBLE);
        tvUserName.setVisibility(View.VISIBLE);
    }

    public void hideAction(){
        layoutAction.setVisibility(View.GONE);
    }

    public void showAction(){
        layoutAction.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int paddingLeft = getPaddingLeft();
        int parentHeight = getPaddingTop();

        if (headerView.getVisibility() != GONE) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
            LayoutParams headerParam = (LayoutParams) headerView.getLayoutParams();
            headerParam.x = paddingLeft; headerParam.y = getPaddingTop();
            // The user name sits beside the header at the same top and adds no height.
            parentHeight = headerParam.y + headerView.getMeasuredHeight();

            LayoutParams userNameParam = (LayoutParams) tvUserName.getLayoutParams();
            userNameParam.x = userNameParam.leftMargin + paddingLeft; userNameParam.y = getPaddingTop();
            // Example: width 1080, left padding 30 and margin 150 give x = 180 and an exact width
            // of 1080 - 30 - 180 = 870.
            int w = parentWidth - paddingLeft - userNameParam.x;
            tvUserName.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), heightMeasureSpec);
        }

        boolean hasSpreadWord = false;
        // Both sides use the left padding, so a width of 1080 with 30 padding gives 1020.
        int contentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth - paddingLeft * 2, MeasureSpec.EXACTLY);
        if (tvSpreadWord.getVisibility() != GONE){
            hasSpreadWord = true;
            LayoutParams spreadWordParam = (LayoutParams) tvSpreadWord.getLayoutParams();
            tvSpreadWord.measure(contentWidthMeasureSpec, heightMeasureSpec);
            spreadWordParam.x = paddingLeft;
            spreadWordParam.y = parentHeight + spreadWordParam.topMargin;
            parentHeight = spreadWordParam.y + tvSpreadWord.getMeasuredHeight();
        }

        //measure contentView,这里分有无spreadWord两种处理占用大小也不同
        if (contentView != null){
            LayoutParams contentParam = (LayoutParams) contentView.getLayoutParams();
            // The content spans the full width less its own margins, ignoring padding, and sits
            // half the left padding below a visible spread word.
            int cw = MeasureSpec.makeMeasureSpec(
                    parentWidth - contentParam.leftMargin - contentParam.rightMargin, MeasureSpec.EXACTLY);
            contentView.measure(cw, getChildMeasureSpec(-1, 0, contentParam.y));
            contentParam.x = contentParam.leftMargin;
            contentParam.y = parentHeight + (hasSpreadWord ? paddingLeft / 2: 0);
            parentHeight = contentParam.y + contentView.getMeasuredHeight();
        }

        if (layoutAction.getVisibility() != GONE){
            LayoutParams actionParam = (LayoutParams) layoutAction.getLayoutParams();
            measureChild(layoutAction, contentWidthMeasureSpec, heightMeasureSpec);
            actionParam.x = paddingLeft;
            actionParam.y = parentHeight + actionParam.topMargin;
            parentHeight = actionParam.y + layoutAction.getMeasuredHeight();
        }else{
            //layoutAction gone掉时补上底边距
            parentHeight += getPaddingBottom();
        }


        if (layoutBottom != null && layoutBottom.getVisibility() != View.GONE) {
            LayoutParams bottomParam = (LayoutParams) layoutBottom.getLayoutParams();
            measureChild(layoutBottom, widthMeasureSpec, heightMeasureSpec);
            bottomParam.x = getPaddingLeft();bottomParam.y = parentHeight;
            // Bottom padding is added after the bottom view. With the action row visible and no
            // bottom view, the height ends at the action row.
            parentHeight = bottomParam.y + layoutBottom.getMeasuredHeight() + getPaddingBottom();
        }

        setMeasuredDimension(parentWidth, parentHeight);

    }

}
