/*
 * Reply wrapper whose data is a list of User.WorkExperience entries, null until set.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.User;

import java.util.List;

public class WorkHistoryListResult extends BaseNetBean {
    public List<User.WorkExperience> data;
}
