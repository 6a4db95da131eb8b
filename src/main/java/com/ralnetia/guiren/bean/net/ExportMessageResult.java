/*
 * Reply wrapper whose data holds a single url string inside a serializable DataHolder.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;

import java.io.Serializable;

public class ExportMessageResult extends BaseNetBean {

	public DataHolder data;

	public static class DataHolder implements Serializable {
		public String url;
	}
}
