/*
 * Reply wrapper carrying a single User in its data field.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.User;

public class UserResult extends BaseNetBean {

	public User data;
}
