/*
 * Pairs a BaseUser with one paper's details inside a single serializable data holder, and the
 * holder becomes the data of a BaseNetBean result.
 */
package com.ralnetia.guiren.bean.pay;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.BaseUser;

import java.io.Serializable;

public class GrabPaperResultBean extends BaseNetBean{

	public PaperDataHolder data;
	public static class PaperDataHolder implements Serializable {
		public BaseUser userinfo;
		public PaperInfoBean paperinfo;
	}
	
	public static class PaperInfoBean implements Serializable {
		public String paperid,amount,desc;
		/**
		 * These int fields read as 0 when nothing assigns them.
		 */
		public int papertype,status,isget;
		/**
		 * This boolean stays false unless something sets it.
		 */
		public boolean localIsMyPaper;
	}
}
