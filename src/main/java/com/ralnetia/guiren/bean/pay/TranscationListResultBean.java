/*
 * Holds a list of transaction entries, and TransactionDetailResultBean uses the same entry type
 * for one record.
 */
package com.ralnetia.guiren.bean.pay;

import com.ralnetia.guiren.bean.BaseNetBean;

import java.io.Serializable;
import java.util.List;

public class TranscationListResultBean extends BaseNetBean {
	public List<TransactionListBean> data;

	public static class TransactionListBean implements Serializable {
		public String id,amount,detail,uid,oid,freeze,available,income,expenditure,flownum,amounttype;
		/**
		 * Only time is numeric, and every amount and id field above is a String.
		 */
		public long time;
	}
}
