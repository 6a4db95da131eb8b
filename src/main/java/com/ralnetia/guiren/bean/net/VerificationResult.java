/*
 * Reply wrapper whose data is an SmsCode holding code and phone as strings.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;

import java.io.Serializable;

public class VerificationResult extends BaseNetBean {

    public SmsCode data;

    public static class SmsCode implements Serializable {
        public String code;
        public String phone;// 设置手机号
    }
}
