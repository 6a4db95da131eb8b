/*
 * Measures the soft keyboard as the height left over after the status bar and the activity content
 * view are subtracted from the screen height. It uses that measurement to pin the top view above
 * the chat box while the keyboard is open. The keyboard height is cached under keyboard_height in
 * the store from DamiApp.getPou(). Until a measured value is stored, a preset of 270 dp with the
 * top bit set stands in, and that bit marks it as not measured. The status bar height is cached in
 * the same store.
 */
package com.ralnetia.guiren.support.util;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import com.ralnetia.guiren.DamiApp;
import com.ralnetia.guiren.R;
import com.ralnetia.guiren.ui.activity.BaseActivity;
import com.ralnetia.guiren.utils.MyUtils;

/**这个是专门针对ChatBoxView和父类活动的一个辅助工具类,不按说明使用会出错*/
public class ChatBoxUtil {
	
	/**==================================键盘处理的代码块start===========================================*/
	
	/**一定要在keyboard显示之后才能调用此方法*/
	public static void lockTopViewHeight(BaseActivity context,View cbv,View viewTop,int offset) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewTop.getLayoutParams();
		
		//chatbox顶部（含分隔线）的高度
		int chatBoxTopHeight = cbv.findViewById(R.id.wrap_chatbox).getHeight();
		// The top view gets whatever height remains below the status bar and title bar and above
		// the keyboard and the chat box's top strip; weight 0 makes the LinearLayout use that
		// fixed height.
		layoutParams.height =  getScreenHeight(context) - getStatusBarHeight(context) - getKeyboardHeight(context)-context.mTitleBar.getTitleBarHeight()-chatBoxTopHeight-offset;
		layoutParams.weight = 0;
	}
	
	/**解除顶部视图的高度锁定，恢复按weight布局*/
	public static void realseLockTopView(View viewTop){
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewTop.getLayoutParams();
		layoutParams.height = 0;
		layoutParams.weight = 1;
	}
	public static int getKeyboardHeight(BaseActivity baseActivity){
		return getKeyboardHeight(baseActivity, baseActivity.findViewById(android.R.id.content));
	}
	
	/**获取软键盘高度*/
	public static int getKeyboardHeight(BaseActivity baseActivity,View contentView) {
		int height = getScreenHeight(baseActivity) - getStatusBarHeight(baseActivity)
	    - contentView.getHeight();//chatbox显示的时候减少了 requestlayout后
	    // A zero gap means the content is not pushed up, so the cached value, possibly the flagged
	    // preset, is used and stored again.
	    if (height == 0) {
	        height = getDefaultSoftKeyBoardHeight();
	    }
	    setDefaultSoftKeyBoardHeight(height);
        // Masking off the top bit turns the flagged preset into plain pixels: if dip2px gives 540
        // for 270 dp, the stored value is the top bit plus 540 and 540 is returned.
        return getMeaningfulHeight(height);
	}
	/**当前的default高度有意义吗*/
	public static boolean isKeyboardHeightBeenSet(BaseActivity baseActivity){
		return isHeightDefault(getDefaultSoftKeyBoardHeight());
	}
	private static boolean isHeightDefault(int height)  {
		// True when the sign bit is clear, meaning a measured height rather than the flagged
		// preset is stored.
		return  height>>31==0;
	}
	private static int getDefaultHeight(){
		return 1<<31|MyUtils.dip2px(DamiApp.getInstance(),270);
	}
	private static int getMeaningfulHeight(int height){
		return ((1<<31)-1)&height;
	}
	/**获取预定义的键盘高度*/
	public static int getDefaultSoftKeyBoardHeight(){
		return DamiApp.getPou().getInt("keyboard_height", getDefaultHeight());
	}
	/**缓存键盘高度*/
	public static void  setDefaultSoftKeyBoardHeight(int height){
		DamiApp.getPou().setInt("keyboard_height", height);
	}
	/**键盘是否处于弹起状态*/
	public static boolean isKeyboardShowing(BaseActivity baseActivity){
		View contentView = baseActivity.findViewById(android.R.id.content);
		int height = getScreenHeight(baseActivity) - getStatusBarHeight(baseActivity)
	    - contentView.getHeight();//chatbox显示的时候减少了 requestlayout后
		// Only a gap above 100 px counts as the keyboard being up.
		return height>100;
	}
	
	public static int getScreenHeight(Activity activity){
		Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        return dm.heightPixels;
	}
	public static int getStatusBarHeight(Activity activity){
		int sbHeight = getStatusBarHeightPref();
        // A zero frame top is stored too, but this check measures again on the next call because
        // the cached value is still not positive.
        if(sbHeight<=0){
            Rect localRect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
            DamiApp.getPou().setInt("status_bar_height",localRect.top);
            sbHeight = localRect.top;
        }
		return sbHeight;
	}
	/**获取pref中保存的状态栏的高度*/
	public static int getStatusBarHeightPref() {
		return DamiApp.getPou().getInt("status_bar_height", 0);
	}
	
	/**==================================键盘处理的代码块end ===========================================*/

}
