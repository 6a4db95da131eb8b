/*
 * Reply wrapper whose data is a list of User entries.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.User;

import java.util.List;

public class UserListResult extends BaseNetBean {

	/**
	 * Fixed serial id; if instances are serialized, changing it stops earlier stored copies from
	 * being read back.
	 */
	private static final long serialVersionUID = -1153454654654L;

	public List<User> data;
}
