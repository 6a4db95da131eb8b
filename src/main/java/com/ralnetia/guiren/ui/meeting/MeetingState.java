package com.ralnetia.guiren.ui.meeting;

import com.ralnetia.guiren.bean.Tribe;

/**
 * 会议的状态 	int type	0:未开始	；1：进行中 ；2：已结束
 */
public enum MeetingState{
    /** 未开始*/
    StateNotBegin,
    /**进行中*/
    StateOngoing,
    /** 已结束*/
    StateEnd;
	
	/**
	 * stateType: 0：未开始 、 1：进行中、 2：已结束、 
	 * @return 会议的状态
	 */
	public static MeetingState getMeetingState(Tribe meeting){
		// A null meeting or any status other than 1 or 2 maps to StateNotBegin.
		return meeting==null ? MeetingState.StateNotBegin
				:meeting.status==2 ? MeetingState.StateEnd
				   :meeting.status==0 ? MeetingState.StateNotBegin
						   :(meeting.status==1 ? MeetingState.StateOngoing : MeetingState.StateNotBegin);
	}
}
