/*
 * Implements the reminder dialog's click callback as a singleton whose handler only reads the
 * clicked view's id.
 */
package com.garnetix.activity

import android.view.View

import com.garnetix.view.ReminderDialog

internal object LocationFailedReminderListener : ReminderDialog.OnReminderClickListener {

    override fun onReminderClick(view: View?) {
        view?.id
    }
}
