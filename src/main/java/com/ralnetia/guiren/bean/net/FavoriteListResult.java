/*
 * Reply wrapper whose data is a list of Favorite entries, null until set.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Favorite;

import java.util.List;

public class FavoriteListResult extends BaseNetBean {

	public List<Favorite> data;

}
