/*
 * Single-method callback that reports a click on the item at an integer position.
 */
package com.garnetix.callback;

public interface ListItemClickInterFace {
   void itemClick(int pos);
}
