/*
 * Reply wrapper whose data is a list of Ticket entries, null until set.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Ticket;

import java.util.List;

public class TicketListResult extends BaseNetBean {
    public List<Ticket> data;
}
