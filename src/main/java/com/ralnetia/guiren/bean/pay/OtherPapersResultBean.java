/*
 * Groups one summary of a paper's state with a list of per-user entries, and each entry ties an
 * amount, a message and a time to a BaseUser.
 */
package com.ralnetia.guiren.bean.pay;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.BaseUser;

import java.io.Serializable;
import java.util.List;

public class OtherPapersResultBean extends BaseNetBean {
	public DataHolder data;
	public static class DataHolder implements Serializable {
		public PaperStatus paperStatus;
		public List<OtherPaperBean> userList;
	}

	public static class PaperStatus implements Serializable {
		public String amount;
		/**
		 * num, openNum and iscomplete are ints and timeDiff is a long, so any of them left unset
		 * reads as 0.
		 */
		public int num, openNum,iscomplete;
		public long timeDiff;
	}

	public static class OtherPaperBean implements Serializable {
		public int max;
		public String amount,message;
		public long time;
		public BaseUser user;
	}
}
