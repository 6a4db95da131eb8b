/*
 * Reply wrapper whose data is a Version; unlike most wrappers here, it declares Serializable
 * itself.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.Version;

import java.io.Serializable;

public class CheckUpdateResult extends BaseNetBean implements Serializable {

    public Version data;
}
