/*
 * Reply wrapper whose data is a list of NotifySystemBean entries, null until set.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.NotifySystemBean;

import java.util.List;

public class NotifySystemListResult extends BaseNetBean {


    public List<NotifySystemBean> data;

}
