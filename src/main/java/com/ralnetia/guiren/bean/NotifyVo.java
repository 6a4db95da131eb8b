package com.ralnetia.guiren.bean;

/**
 * A system notice pushed to the user; type tells what it is about (22 apply to tribe, 25 invited
 * to tribe, 32 apply to meeting, 35 invited to meeting, 41 report, 53/57 apply for host/guest ...).
 */
public class NotifyVo extends SNSMessage {
	public int type;
	public String content;
}
