package com.ralnetia.guiren.ui.register;

/**
 * The current fragment gets back first; true skips the activity's default handling.
 */
public interface OnBackPressedListener {
    /**
     * 处理系统后退事件
     *
     * @return true 表示事件已经被消费掉.
     */
    public boolean onBackPressed();

}
