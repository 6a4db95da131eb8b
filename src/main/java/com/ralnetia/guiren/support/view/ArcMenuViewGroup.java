/*
 * Lays out a main button with a ring of menu items around it, and animates the ring opening out of
 * the button or closing back into it. Child 0 is the main button, placed at
 * mainBtnLeft/mainBtnTop. The other children sit on a circle of radius distance around its centre,
 * spread from startAngle to endAngle, and each is a ViewGroup with an icon at index 0 and a
 * TextView at index 1. A touch that nothing handles starts the closing animation.
 * MyAnimationListener tracks isInAnimation so a new open or close is ignored while one runs.
 */
package com.ralnetia.guiren.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralnetia.guiren.R;
import com.ralnetia.guiren.support.anim.TranslateScaleableAnimation;
import com.ralnetia.guiren.utils.Logger;

public class ArcMenuViewGroup extends FrameLayout {
	/**
	 * Both listeners start as MyAnimationListener with no custom listener, so the animation state
	 * is tracked even if setCloseListener is never called.
	 */
	private Animation.AnimationListener startAnimationListener = new MyAnimationListener(null);
	private Animation.AnimationListener closeAnimationListener = new MyAnimationListener(null);
	
	private boolean isInAnimation = false;
	private boolean isLayout = false;
	private int mainBtnTop ,mainBtnLeft,startAngle,endAngle,distance;
	
	public ArcMenuViewGroup(Context context) {
		this(context, null);
	}
	public ArcMenuViewGroup(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public void setMainBtnPos(int[] pos){
		mainBtnLeft = pos[0];
		mainBtnTop = pos[1];
		// The ring positions depend on the main button, so a new layout pass recomputes them.
		requestLayout();
	}
	/**
	 * 此处能够获取自定义属性值，并且根据自定义属性值改变一些参数
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ArcMenuViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray tArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ArcMenuViewGroup, defStyle, 0);
		
		// Unset attributes fall back to a 150 px radius and a main button at (300, 300).
		distance = tArray.getDimensionPixelOffset(0, 150);
		mainBtnTop = tArray.getDimensionPixelOffset(5, 300);
		mainBtnLeft = tArray.getDimensionPixelOffset(4, 300);
		
		// Angles are in degrees and default to a full circle from 0 to 360.
		startAngle = tArray.getColor(1, 0);
		endAngle = tArray.getColor(2, 360);
		
		tArray.recycle();
		//有必要调用此方法 不然视图绘制会出现bug 
		setWillNotDraw(false);
		setChildrenDrawingOrderEnabled(true);// 设置计算ViewGroup中组件的绘制顺序
	}
    public void setAngleArea(int startAngle,int endAngle){
        this.startAngle = startAngle;
        // No layout is requested here, so new angles apply at the next layout pass.
        this.endAngle = endAngle;
    }
	/**监听此方法 如果为false 则意味着点击处于area unSupport中 执行关闭的动画*/
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// super returns false when neither a child nor this view consumes the event, such as a tap
		// on empty space.
		if(!super.dispatchTouchEvent(event)){
			closeAnimation();
			return false;
		}
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	/**最后绘制第0个child（主按钮），使其位于其他child之上
	 * 
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int index) {
		// With four children, drawing positions 0, 1, 2, 3 map to children 1, 2, 3, 0.
		if(index==childCount-1)
			return 0;
		return index+1;
	}
	public void setCloseListener(Animation.AnimationListener listener){
		closeAnimationListener = new MyAnimationListener(listener);
	}
	/**设置ChildView被点击之后的事件回调*/
	public void setOnClickListener(final OnClickListener clickListener,final View targetView) {
		OnClickListener anotherOnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The caller's listener receives targetView, and then the menu closes.
				clickListener.onClick(targetView);
				closeAnimation();
			}
		};
		targetView.setOnClickListener(anotherOnClickListener);
	}
	public void addView(View view,OnClickListener onClickListener){
		addView(view);
		// Unlike the two-argument setOnClickListener, this listener does not close the menu.
		view.setOnClickListener(onClickListener);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		//设置MainBtn（childview(0)）的位置 为屏幕中间比较好
		View childView = getChildAt(0);
		// At least one child is required; the main button's measured size sets the centre of the
		// ring.
		childView.layout(mainBtnLeft, mainBtnTop, mainBtnLeft+childView.getMeasuredWidth(), mainBtnTop+childView.getMeasuredHeight());
		
		Logger.d(this, "onLayout repeat");
		if(getChildCount()>1){
			// Integer division happens before the float conversion. 0 to 360 with 4 children gives
			// 180, so items sit at 0, 180 and 360. With exactly 2 children the divisor is 1.
			float deltaAngele = (endAngle-startAngle)/Math.max(1, getChildCount()-2);
			for (int i = getChildCount()-1; i>=1; i--) {
				// Child i sits (i-1) steps past startAngle, so child 1 always takes startAngle.
				float tempAngel = startAngle+(i-1)*deltaAngele;
				Point point = new Point();
				// y grows downward on screen, so 0° places an item distance px to the right of the
				// main button's centre and 90° places it directly below.
				point.x = (int) (mainBtnLeft+getChildAt(0).getMeasuredWidth()/2+distance*Math.cos(Math.toRadians((double)tempAngel)));
				point.y = (int) (mainBtnTop+getChildAt(0).getMeasuredHeight()/2+distance*Math.sin(Math.toRadians((double)tempAngel)));
				
				childView = getChildAt(i);
				childView.layout(point.x-childView.getMeasuredWidth()/2, point.y-childView.getMeasuredHeight()/2, point.x+childView.getMeasuredWidth()/2, point.y+childView.getMeasuredHeight()/2);
				// The computed centre is kept as the child's tag.
				childView.setTag(point);
			}
		
		}
		
	}
	/**开启动画 延迟一点的时间*/
	public void startAnimationDelayed() {
		// Deferred through the view's message queue; getChildAnimation reads getLeft and getTop,
		// which hold real positions only after layout.
		post(new Runnable() {
			@Override
			public void run() {
				startAnimation();
			}
		});
	}
	
	/**关闭自己*/
	public void closeAnimation(){
		animation(false,closeAnimationListener);
	}
	/**开启自己*/
	public void startAnimation(){
		animation(true,startAnimationListener);
	}
	
	/**展开或关闭菜单的动画，动画进行中时忽略*/
	public void animation(boolean flag,Animation.AnimationListener listener) {
		// The guard relies on isInAnimation, which only MyAnimationListener sets. Both the open
		// and close listeners are MyAnimationListener instances.
		if(!isInAnimation){
			View mainView = getChildAt(0);
			// Only the main button's set carries the listener, so isInAnimation and the labels
			// follow its 500 ms run while the children's sets last 550 ms.
			mainView.startAnimation(getMainAnimation(flag,listener));
			for (int i=1;i<getChildCount();i++) {//图标绕着主button转
				
				final View childView = getChildAt(i);
				childView.startAnimation(getChildAnimation(flag, mainView, childView, 0));
			}
		}
	}
	/**设置所有child的layer类型*/
	private void setLayerType(int m){
		for (int i=0;i<getChildCount();i++) {
			getChildAt(i).setLayerType(m, null);
		}
		
	}
	/**
	 * 设置如何展开的动画
	 * @param flag true 展开动画
	 * @param listener
	 * @return
	 */
	private AnimationSet getMainAnimation(final boolean flag,Animation.AnimationListener listener) {
		final float size = 0.15f;
		// Opening scales the main button from 1.0 to 1.3 and turns it from 0° to 45°; closing runs
		// from 1.3 to 1.0 and from 45° to 0°. fillAfter keeps the end state, so the button stays
		// enlarged and turned while the menu is open.
		float shrinkSize = flag?-size:size;//缩小还是放大
		//主按钮的放大缩小效果 如果不指定x和y的变化原点 底也会跟着放大和缩小 =-=
		ScaleAnimation scaleAnimation = new ScaleAnimation(1+size+shrinkSize, 1+size-shrinkSize, 1+size+shrinkSize, 1+size-shrinkSize,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		//主按钮的旋转动画
		RotateAnimation rotateAnimation = new RotateAnimation(45-(flag?45:0), (flag?45:0), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		AnimationSet set = new AnimationSet(true);
		set.setDuration(500);
		set.setFillAfter(true);	
		set.addAnimation(scaleAnimation);
		set.addAnimation(rotateAnimation);
		set.setAnimationListener(listener);
		return set;
	}

	/**
	 * 设置每个button如何展开
	 * @return
	 */
	private AnimationSet getChildAnimation(boolean flag,View mainView,final View childView ,int startOffset) {
		
		AnimationSet animationSet = new AnimationSet(true);
		TranslateScaleableAnimation translateAnimation =null;
		ScaleAnimation scaleAnimation = null;
		// The translate receives the offset between the main button's and the child's top-left
		// corners, as its start when opening and as its end when closing, while the scale runs
		// from 0.3 to 1.0 or back.
		if(flag){
			translateAnimation = new TranslateScaleableAnimation(
					mainView.getLeft()-childView.getLeft(), 0, mainView.getTop()-childView.getTop(), 0.0f,0.3f,1.f);
			scaleAnimation = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}else{
			translateAnimation = new TranslateScaleableAnimation(
					0, mainView.getLeft()-childView.getLeft(), 0, mainView.getTop()-childView.getTop(), 1.f,0.3f);
			//继续缩小到原来的主button的大小 以便紧贴mainmenu
			scaleAnimation = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		}
		/**旋转的中心为图标（第0个子view）的中心*/
		float pivotY = ((ViewGroup)childView).getChildAt(0).getHeight()*0.5f/childView.getHeight();
		RotateAnimation rotateAnimation = new RotateAnimation(0, 720,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, pivotY);
		
		animationSet.addAnimation(rotateAnimation);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(scaleAnimation);
		animationSet.setDuration(550);
		
		animationSet.setStartOffset(startOffset);
		return animationSet;
	}
	
	private void showTextView(){
		for (int i=1;i<getChildCount();i++) {
			// Index 1 of each item must be a TextView, or this cast fails.
			TextView TextView = (TextView) ((ViewGroup)getChildAt(i)).getChildAt(1);
			TextView.setVisibility(View.VISIBLE);
		}
	}
	private void hideTextView(){
		for (int i=1;i<getChildCount();i++) {
			TextView TextView = (TextView) ((ViewGroup)getChildAt(i)).getChildAt(1);
			TextView.setVisibility(View.INVISIBLE);
		}
	}
	/**动画状态监听*/
	class MyAnimationListener implements Animation.AnimationListener{

		private Animation.AnimationListener customListener;
		
		public MyAnimationListener(Animation.AnimationListener customAnimationListener) {
			customListener = customAnimationListener;
		}
		@Override
		public void onAnimationStart(Animation animation) {
			if(customListener!=null)
				customListener.onAnimationStart(animation);
			isInAnimation = true;
			hideTextView();
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			if(customListener!=null)
				customListener.onAnimationRepeat(animation);
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			if(customListener!=null)
				customListener.onAnimationEnd(animation);
			// Clearing the flag lets the next startAnimation or closeAnimation run.
			isInAnimation = false;
			showTextView();//每个childview展示textview
			setLayerType(View.LAYER_TYPE_NONE);
		}
	}
}
