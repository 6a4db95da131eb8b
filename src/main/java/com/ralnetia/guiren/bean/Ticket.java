package com.ralnetia.guiren.bean;

import java.io.Serializable;

/**
 * A meeting ticket: ticket is its code, codeurl the picture of its QR code, showTime the
 * meeting's start in seconds, ticketStatus the text of its state, isover 1 once used or past.
 */
public class Ticket implements Serializable {
	public String ticket;
	public String title;
	public long showTime;
	public String ticketStatus;
	public String codeurl;
	public int isover;
}
