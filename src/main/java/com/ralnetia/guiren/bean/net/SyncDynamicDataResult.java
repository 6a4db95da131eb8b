/*
 * Sync reply for dynamics that does not extend BaseNetBean and instead carries its own pageInfo
 * and DyState beside data. data splits changes into add, upd and top lists of TypeHolder, plus del
 * records of DeleteHolder.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.DynamicBean;
import com.ralnetia.guiren.bean.PageInfo;

import java.io.Serializable;
import java.util.List;

public class SyncDynamicDataResult implements Serializable {
	public DataHolder data;
	public PageInfo pageInfo;
	public DynamicBean.DyState state;

	public static class DeleteHolder implements Serializable {
		public String id,from;
		public int type,isdelete;
	}

	public static class DataHolder implements Serializable {
		public List<DynamicBean.TypeHolder> add, upd,top;
		public List<DeleteHolder> del;
	}

}
