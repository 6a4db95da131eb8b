/*
 * Sync reply whose data lists changes to follows as three User lists: followadd, followdel and
 * followupd.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.User;

import java.io.Serializable;
import java.util.List;

public class SyncUserDataResult extends BaseNetBean {

	public DataHolder data;

	public static class DataHolder implements Serializable {
		public List<User> followadd, followdel, followupd;
	}

}
