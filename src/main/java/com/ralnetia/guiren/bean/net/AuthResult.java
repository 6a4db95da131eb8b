/*
 * Carries an auth status reply. data holds the overall status and reason, plus completion state
 * for the info, education, work and auth sections, and each of those sections builds on the
 * complete flag of CompleteBean.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;

import java.io.Serializable;

public class AuthResult extends BaseNetBean {

    public AuthBean data;

    public static class AuthBean implements Serializable {
        public int authStatus;
        public String reason;
        public String authingTip;
        public ProfileCompleteBean info;
        /**
         * Education and work use the plain completion shape, while info and auth subclass it to
         * add one extra field each.
         */
        public CompleteBean education, work;
        public AuthCompleteBean auth;
    }

    public static class CompleteBean implements Serializable {
        public int complete;//0 填写 1完成 2等待通过
    }

    public static class AuthCompleteBean extends CompleteBean {
        public String data;// 1:人工认证 2:桂人卡认证 3:其他认证方式 以逗号分割 0代表未认证
    }

    public static class ProfileCompleteBean extends CompleteBean {
        public int schedule;//百分比
    }

}
