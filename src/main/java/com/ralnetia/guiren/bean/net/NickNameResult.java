/*
 * Reply wrapper carrying a single NickName in its data field.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.NickName;

public class NickNameResult extends BaseNetBean {

	public NickName data;

}
