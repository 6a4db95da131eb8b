/*
 * Reply wrapper whose data holds two int fields, ban and shield, inside a serializable DataHolder.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;

import java.io.Serializable;

public class DyBlackListInfoResult extends BaseNetBean {

	public DataHolder data;

	public static class DataHolder implements Serializable {
		public int ban,shield;
	}

}
