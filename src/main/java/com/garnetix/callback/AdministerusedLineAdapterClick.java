/*
 * Callback contract that reports edit and delete actions, each for an integer position.
 */
package com.garnetix.callback;

public interface AdministerusedLineAdapterClick {
   void onEdit(int pos);
   void onDelete(int pos);
}
