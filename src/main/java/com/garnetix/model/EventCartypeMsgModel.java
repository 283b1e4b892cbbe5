/*
 * Serializable holder that carries a single integer position and has no behavior of its own.
 */
package com.garnetix.model;

import java.io.Serializable;

public class EventCartypeMsgModel implements Serializable {
    public int position;
}
