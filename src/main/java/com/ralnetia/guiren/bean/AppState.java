package com.ralnetia.guiren.bean;

import java.io.Serializable;

/**
 * The "state" of every answer of the server: code 0 is success, msg tells why not.
 */
public class AppState implements Serializable {
	public int code;
	public String msg;
}
