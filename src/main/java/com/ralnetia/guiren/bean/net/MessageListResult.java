/*
 * Reply wrapper whose data is a list of MessageInfo entries, null until set.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.MessageInfo;

import java.util.List;

public class MessageListResult extends BaseNetBean {
	public List<MessageInfo> data;
}
