/*
 * Reply wrapper whose data is a list of DynamicBean.CommentBean entries, null until set.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.DynamicBean;

import java.util.List;

public class DyCommentListResult extends BaseNetBean {

    public List<DynamicBean.CommentBean> data;
}
