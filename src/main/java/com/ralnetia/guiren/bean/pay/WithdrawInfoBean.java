/*
 * Combines one wallet account and one card, typed by the nested classes of WalletResultBean and
 * CardListResultBean, under a single data holder.
 */
package com.ralnetia.guiren.bean.pay;

import com.ralnetia.guiren.bean.BaseNetBean;

import java.io.Serializable;

public class WithdrawInfoBean extends BaseNetBean{
	public DataHolder data;

	public static class DataHolder implements Serializable {
		public WalletResultBean.WalletAccountBean accountInfo;
		public CardListResultBean.CardBean cardInfo;
	}
}
