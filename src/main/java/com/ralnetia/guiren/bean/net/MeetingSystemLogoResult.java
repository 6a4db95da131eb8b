/*
 * Reply wrapper whose data is a list of MeetingSystemLogo entries, null until set.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.MeetingSystemLogo;

import java.util.List;

public class MeetingSystemLogoResult extends BaseNetBean {
	public List<MeetingSystemLogo> data;
}
