/*
 * Holds a list of card records as the data of a BaseNetBean result, and each record can be
 * serialized.
 */
package com.ralnetia.guiren.bean.pay;

import com.ralnetia.guiren.bean.BaseNetBean;

import java.io.Serializable;
import java.util.List;

public class CardListResultBean extends BaseNetBean {
	public List<CardBean> data;

	public static class CardBean implements Serializable {
		/**
		 * Every card field is a String, including id and time.
		 */
		public String id,card,cardid,bankname,logo,attribution,bandphone,realname,time;
	}
}
