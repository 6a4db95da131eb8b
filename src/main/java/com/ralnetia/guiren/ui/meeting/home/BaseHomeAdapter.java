/*
 * Base for the meeting home list adapters. onAttach must be called with a context before rows are
 * inflated, and each subclass fetches its own pages through requestData.
 */
package com.ralnetia.guiren.ui.meeting.home;

import android.content.Context;
import android.view.LayoutInflater;

import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.net.volley.SimpleResponseListener;
import com.ralnetia.guiren.ui.adapter.BasePullRefreshAdapter;

public abstract class BaseHomeAdapter extends BasePullRefreshAdapter<Tribe>{

    LayoutInflater inflater;
    Context context;
    public BaseHomeAdapter onAttach(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        return this;
    }

    abstract void requestData(int page , SimpleResponseListener listener);

}
