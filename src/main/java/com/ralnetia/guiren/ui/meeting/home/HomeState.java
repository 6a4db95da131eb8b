package com.ralnetia.guiren.ui.meeting.home;

/**
 * Ordinals 0, 1 and 2 are passed as the list state to getMeetingHomeData, so the order must stay
 * fixed.
 */
public enum HomeState {
    /** 推荐页 */
    STATE_REC,
    /** 未开始 */
    STATE_FUTURE,
    /** 已结束 */
    STATE_END,

}
