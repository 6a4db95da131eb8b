/*
 * Reply wrapper whose data is a list of TribeMember entries, null until set.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.TribeMember;

import java.util.List;

public class TribeMemberListResult extends BaseNetBean {
	public List<TribeMember> data;
}
