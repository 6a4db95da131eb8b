/*
 * Reply wrapper whose data field carries a list of BaseUser entries, null until set.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.BaseUser;

import java.util.List;

public class BaseUserListResult extends BaseNetBean {
	public List<BaseUser> data;

}
