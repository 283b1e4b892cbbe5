/*
 * Names the plain string events that screens post and MainActivity.onMessageEvent receives.
 * Subscribers match them by value in a when, so each constant must keep a distinct string.
 */
package com.garnetix.config;

/**
 * EventBus消息
 */
public class EventBusMsg {
    public static final String GETUSERINFO = "GETUSERINFO";
    public static final String LOGINSUCCES = "LOGINSUCCES";
    public static final String LOGINNOFINISH = "LOGINNOFINISH";
    public static final String PAYSUCCES = "PAYSUCCES";
    public static final String EVALUATEOK = "EVALUATEOK";
    public static final String SENDSUCCESS = "SENDSUCCESS";
    public static final String ONCESENDORDER = "ONCESENDORDER";
    public static final String TOSHIPPINGDETAILS = "TOSHIPPINGDETAILS";
    public static final String REFRESHMAINUSEDLINE = "REFRESHMAINUSEDLINE";
    public static final String HIDEMAINMESSAGEHINT = "HIDEMAINMESSAGEHINT";
}
