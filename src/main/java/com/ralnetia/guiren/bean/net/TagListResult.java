/*
 * Reply wrapper whose data is a list of TagBean entries, null until set.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.TagBean;

import java.util.List;

public class TagListResult extends BaseNetBean {

    public List<TagBean> data;
}
