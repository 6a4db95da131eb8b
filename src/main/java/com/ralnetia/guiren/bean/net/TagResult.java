/*
 * Reply wrapper carrying a single TagBean in its data field.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.TagBean;

public class TagResult extends BaseNetBean {

    public TagBean data;

}
