package com.ralnetia.guiren.bean;

import java.io.Serializable;

/**
 * phone: 1 shows the phone number only to the user's followers.
 */
public class PrivacySetting implements Serializable {
	public int phone;
}
