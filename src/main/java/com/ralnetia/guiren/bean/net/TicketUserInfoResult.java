/*
 * Reply wrapper whose data is a Ticket extended with a BaseUser under userInfo and an mid string,
 * so all Ticket fields arrive alongside them.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.BaseUser;
import com.ralnetia.guiren.bean.Ticket;

public class TicketUserInfoResult extends BaseNetBean {
    public TicketUserInfoBean data;

    public static class TicketUserInfoBean extends Ticket {
        public BaseUser userInfo;
        public String mid;
    }
}
