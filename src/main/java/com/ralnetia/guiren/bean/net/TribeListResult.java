/*
 * Reply wrapper whose data is a list of Tribe entries.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Tribe;

import java.util.List;

public class TribeListResult extends BaseNetBean {
	public List<Tribe> data;
}
