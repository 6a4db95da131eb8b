/*
 * Carries an opened paper's amount as a String and its status as an int, as the data of a
 * BaseNetBean result.
 */
package com.ralnetia.guiren.bean.pay;

import com.ralnetia.guiren.bean.BaseNetBean;

import java.io.Serializable;

public class OpenPaperResultBean extends BaseNetBean{

	public OpenResultBean data;
	
	public static class OpenResultBean implements Serializable {
		public String paperAmount;
		public int paperStatus;
	}
}
