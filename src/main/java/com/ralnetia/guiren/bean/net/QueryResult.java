/*
 * Reply wrapper for a query. data splits results into separate lists of users, tribes, meetings
 * and dynamics; meetings reuse the Tribe type, and dynamics come as DynamicBean.TypeHolder.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.bean.Tribe;
import com.ralnetia.guiren.bean.User;

import java.io.Serializable;
import java.util.List;

public class QueryResult extends BaseNetBean {
	public DataHolder data;

	public static class DataHolder implements Serializable {
		public List<User> user;
		public List<Tribe> tribe;
		public List<Tribe> meeting;
		public List<DynamicBean.TypeHolder> dynamic;

	}

}
