/*
 * Holds one wallet account with balances as Strings and setPayPassword as an int.
 */
package com.ralnetia.guiren.bean.pay;

import com.ralnetia.guiren.bean.BaseNetBean;

import java.io.Serializable;

public class WalletResultBean extends BaseNetBean {

	public WalletAccountBean data;

	public static class WalletAccountBean implements Serializable {
		public String uid,amount,freeze,available;
		/**
		 * Reads as 0 when nothing assigns it.
		 */
		public int setPayPassword;
	}
}
