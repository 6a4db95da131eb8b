/*
 * Reply wrapper carrying a single PrivacySetting in its data field.
 */
package com.ralnetia.guiren.bean.net;

import com.ralnetia.guiren.bean.BaseNetBean;
import com.ralnetia.guiren.bean.PrivacySetting;

public class PrivacySettingResult extends BaseNetBean {

    public PrivacySetting data;

}
