/*
 * Lays out and draws the body of one dynamic item: an optional user name and info row, then text
 * content, tags and images stacked vertically. When the item is a spread (bean type 7), it also
 * gets a background and opens the detail screen on tap. bindView sets the spread flag, content,
 * tags and images from the bean and stores the bean as the view tag. onMeasure places children
 * through LayoutParams x and y, and onDraw paints the background and the tags itself. The tags are
 * not a child view, so drawing and touch both shift them by defaultPadding.
 */
package com.ralnetia.guiren.ui.dynamic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.ui.dynamic.detail.DyDetailActivity;
import com.ralnetia.guiren.ui.dynamic.element.ImageGroupView;
import com.ralnetia.guiren.ui.dynamic.element.TagsInsetElement;
import com.ralnetia.guiren.utils.MyUtils;

/**
 * userName,userInfo,content,tags,image
 */
public class DyDynamicLayout extends AbstractDyLayout {
    /**
     * Set only by bindView. It decides the top row, the extra top and bottom padding, the
     * background and whether taps open the detail screen.
     */
    private boolean isSpread;

    private View tvUserName;
    private View tvUserInfo;
    private DyWrappedTextView tvContent;
    private ImageGroupView layoutImage;
    private TagsInsetElement tagsInsetElement;
    private int defaultPadding;

    public DyDynamicLayout(Context context) {
        super(context);
        init();
    }

    public DyDynamicLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DyDynamicLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        // Lets this ViewGroup run onDraw, which paints the background and the tags.
        setWillNotDraw(false);
        defaultPadding = MyUtils.dip2px(getContext(), 10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int paddingLeft = defaultPadding;
        int parentHeight = isSpread ? defaultPadding : 0;
        boolean hasTop = false;
        // Content width leaves defaultPadding on each side: with 1080 px and 30 px padding it is
        // 1020.
        int contentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(parentWidth - paddingLeft * 2, MeasureSpec.EXACTLY);
        if (isSpread){
            hasTop = true;

            //measure tvUserName tvUserInfo
            measureChild(tvUserName, contentWidthMeasureSpec, heightMeasureSpec);
            LayoutParams userNameParam = (LayoutParams) tvUserName.getLayoutParams();
            userNameParam.x = paddingLeft;userNameParam.y = parentHeight;
            parentHeight = userNameParam.y + tvUserName.getMeasuredHeight();

            // User info gets at most the width left to the right of the name. With width 1080, x =
            // 30 and a 300 px name, it gets up to 750 px starting at x = 330.
            int tiw = parentWidth  - userNameParam.x - tvUserName.getMeasuredWidth();
            LayoutParams userInfoParam = (LayoutParams) tvUserInfo.getLayoutParams();
            int tw = MeasureSpec.makeMeasureSpec(tiw, MeasureSpec.AT_MOST);
            tvUserInfo.measure(tw, getChildMeasureSpec(-1, 0, userInfoParam.y));
            userInfoParam.x = userNameParam.x + tvUserName.getMeasuredWidth();
            // Aligns the bottom of the info with the bottom of the name.
            userInfoParam.y = parentHeight - tvUserInfo.getMeasuredHeight();
        }
        if (tvContent.getVisibility() != GONE){
            hasTop = true;
            LayoutParams contentParam = (LayoutParams) tvContent.getLayoutParams();
            tvContent.measure(contentWidthMeasureSpec, getChildMeasureSpec(-1, 0, contentParam.y));
            contentParam.x = paddingLeft; contentParam.y = parentHeight;
            parentHeight = contentParam.y + tvContent.getMeasuredHeight();
        }

        if (tagsInsetElement.canDraw()){
            // Tags start defaultPadding below the content, and the element reports where it ends
            // through getParentHeight.
            tagsInsetElement.measure(contentWidthMeasureSpec, heightMeasureSpec, parentHeight + defaultPadding);
            parentHeight = tagsInsetElement.getParentHeight();
        }

        if (layoutImage.getVisibility() != GONE){
            layoutImage.measure(contentWidthMeasureSpec, heightMeasureSpec);
            LayoutParams contentParam = (LayoutParams) layoutImage.getLayoutParams();
            // The gap above the images is added only when a user row or content was placed; tags
            // alone do not set hasTop.
            contentParam.x = paddingLeft; contentParam.y = (hasTop ? defaultPadding : 0) + parentHeight;
            parentHeight = contentParam.y + layoutImage.getMeasuredHeight();
        }

        // Spread items get defaultPadding at the bottom to match the top.
        if (isSpread){
            parentHeight += paddingLeft;
        }
        setMeasuredDimension(parentWidth, parentHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSpread){
            if (pressed){
                // Only spread items get a background here, switching to the active color while
                // pressed.
                canvas.drawColor(getResources().getColor(R.color.dy_gackground_active));
            }else{
                canvas.drawColor(getResources().getColor(R.color.dy_gackground));
            }
        }
        if (tagsInsetElement.canDraw()){
            canvas.save();
            canvas.translate(defaultPadding, 0);
            tagsInsetElement.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public void bindView(DynamicBean.TypeHolder bean){
        if (bean.type == 7){
            isSpread = true;
        }else{
            isSpread = false;
        }

        tvContent.setBean(bean);
        setTag(bean);
        tagsInsetElement.setTags(bean.tag);
        // A relayout is requested only when the tag element reports that one is needed.
        if (tagsInsetElement.checkForRelayout())
            requestLayout();

        //bind image
        if (bean.jsoncontent != null && bean.jsoncontent.pic != null){
            layoutImage.setVisibility(View.VISIBLE);
            layoutImage.setImage(bean.jsoncontent.pic);
        }else{
            layoutImage.setVisibility(View.GONE);
            layoutImage.setImage(null);
        }

    }


    /**
     * Set on a down the tags did not take and cleared on cancel and up; onDraw reads it for the
     * background.
     */
    protected boolean pressed = false;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tagsInsetElement = new TagsInsetElement(getContext());
        tvUserName = findViewById(R.id.tv_user_name_spread);
        tvUserInfo = findViewById(R.id.tv_user_info_spread);
        tvContent = (DyWrappedTextView) findViewById(R.id.tv_content);
        tvContent.setLineSpacing(0, 1.15f);
        layoutImage = (ImageGroupView) findViewById(R.id.layout_image);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        if (result)
            return result;
        else{
            // The tags are drawn shifted by defaultPadding, so they are hit-tested there too.
            event.offsetLocation(-defaultPadding, 0);
            boolean onTag = tagsInsetElement.onTouchEvent(event);
            event.offsetLocation(defaultPadding, 0);
            if (onTag)return true;
            switch (event.getActionMasked()){
                case MotionEvent.ACTION_DOWN:{
                    pressed = true;
                    invalidate();
                }break;
                case MotionEvent.ACTION_CANCEL:{
                    pressed = false;
                    invalidate();
                }break;
                case MotionEvent.ACTION_UP:{
                    // Only an uncancelled press opens the detail screen. pressed is cleared right
                    // after, so one gesture opens it at most once.
                    if (pressed)viewOriginDetail();
                    pressed = false;
                    invalidate();
                }break;
            }
        }
        // Returns true only for spread items, so a non-spread item gives up the gesture after the
        // down, while a spread item keeps getting moves and the up.
        return result = pressed && isSpread;
    }

    /**
     * Relies on the bean stored as the tag by bindView; without a tag or jsoncontent nothing
     * happens.
     */
    private void viewOriginDetail() {
        if (getTag() != null){
            DynamicBean.TypeHolder bean = (DynamicBean.TypeHolder) getTag();
            if (bean.jsoncontent != null){
                getContext().startActivity(DyDetailActivity
                        .getIntent(getContext(), bean.jsoncontent.sid));
            }
        }
    }

}
