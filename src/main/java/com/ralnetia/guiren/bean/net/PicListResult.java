/*
 * Reply wrapper whose data is a list of PicBean entries, null until set.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.PicBean;

import java.util.List;

public class PicListResult extends BaseNetBean {

    public List<PicBean> data;

}
