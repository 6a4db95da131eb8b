/*
 * Reply wrapper whose data is a list of ZanBean entries, null until set.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.ZanBean;

import java.util.List;

public class MessageZanListResult extends BaseNetBean {

    public List<ZanBean> data;

}
