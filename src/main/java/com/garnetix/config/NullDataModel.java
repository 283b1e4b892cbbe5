/*
 * Serializable holder for an integer code, a message string and a result string.
 */
package com.garnetix.config;

import java.io.Serializable;

public class NullDataModel implements Serializable {
    public int code;
    public String msg;
    public String result;
}
