/*
 * Reply wrapper whose data is a list of User.EduExperience entries, null until set.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.User;

import java.util.List;

public class EduHistoryListResult extends BaseNetBean {

    public List<User.EduExperience> data;

}
