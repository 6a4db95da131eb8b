/*
 * Reuses the FutureListAdapter rows but requests pages for STATE_END, whose ordinal is 2.
 */
package com.ralnetia.guiren.ui.meeting.home;

import com.ralnetia.guiren.DamiInfo;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;

public class EndListAdapter extends FutureListAdapter{

    @Override
    void requestData(int page, SimpleResponseListener listener) {
        DamiInfo.getMeetingHomeData(HomeState.STATE_END.ordinal(), page, listener);
    }
}
