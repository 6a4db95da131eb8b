/*
 * Reply wrapper carrying a single Tribe in its data field.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Tribe;

public class TribeResult extends BaseNetBean {
	public Tribe data;
}
