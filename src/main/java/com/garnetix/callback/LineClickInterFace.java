/*
 * Callback contract that reports add and delete clicks, each for an integer position.
 */
package com.garnetix.callback;

public interface LineClickInterFace {
   void addclick(int pos);
   void deleteclick(int pos);
}
