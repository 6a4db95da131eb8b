/*
 * Reply wrapper carrying a single Favorite in its data field.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Favorite;

public class FavoriteResult extends BaseNetBean {

    public Favorite data;

}
