/*
 * Reply wrapper whose data holds two int counts, total and complete.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;

public class BatFollowResult extends BaseNetBean {
	public BatFollowBean data;

	public static class BatFollowBean {
		public int total, complete;
	}
}
