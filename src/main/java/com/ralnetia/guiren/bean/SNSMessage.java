package com.ralnetia.guiren.bean;

import java.io.Serializable;

/**
 * Base of the messages the push service hands to the notifiers.
 */
public class SNSMessage implements Serializable {
}
