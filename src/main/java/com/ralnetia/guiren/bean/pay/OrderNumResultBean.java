/*
 * Holds an order number and a prepay_id, both Strings, as the data of a BaseNetBean result.
 */
package com.ralnetia.guiren.bean.pay;

import com.ralnetia.guiren.bean.BaseNetBean;

import java.io.Serializable;

public class OrderNumResultBean extends BaseNetBean{
	public OrderNumBean data;

	public static class OrderNumBean implements Serializable {
		public String orderNumber,prepay_id;
	}
}
