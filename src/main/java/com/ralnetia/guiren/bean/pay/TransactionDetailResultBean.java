/*
 * Holds a single transaction by reusing the entry type declared in TranscationListResultBean.
 */
package com.ralnetia.guiren.bean.pay;

import com.ralnetia.guiren.bean.BaseNetBean;

public class TransactionDetailResultBean extends BaseNetBean{
	public TranscationListResultBean.TransactionListBean data;
}
