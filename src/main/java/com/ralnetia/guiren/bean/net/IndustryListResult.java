/*
 * Reply wrapper whose data is a list of Industry entries, null until set.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Industry;

import java.util.List;

public class IndustryListResult extends BaseNetBean {

	public List<Industry> data;

}
