/*
 * Opens a three-level linked picker, built from MainActivity's days, hours and minute lists, for
 * choosing an appointment time. On confirm it writes the chosen label into the header's
 * tvSubscribeTime, turning 点 into a colon and dropping 分. It then swaps the relative day words for
 * yyyy-MM-dd dates and stores the result, with seconds added, in activity.orderExecute.
 */
package com.garnetix.activity

import android.util.Log
import android.view.View
import android.widget.TextView

import com.garnetix.R
import com.bigkoo.pickerview.OptionsPickerView

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

internal class SubscribeTimeClickListener(private val activity: MainActivity, private val headview: View) : View.OnClickListener {
    override fun onClick(it: View?) {
        // initDate is called on every click before the picker reads days, hours and minute, so the
        // picker shows whatever those lists hold at click time.
        activity.initDate()
        val pvTime = OptionsPickerView.Builder(activity, OptionsPickerView.OnOptionsSelectListener { options1, options2, options3, v ->
            var tx = activity.days.get(options1) + " " + activity.hours.get(options1).get(options2) + activity.minute.get(options1).get(options2).get(options3)
            //设置了时间后，再次点击 时间变为所选的时间

            headview.findViewById<TextView>(R.id.tvSubscribeTime).setText(tx.replace("点", ":").replace("分", ""))
            // Today, plus one day and plus two days are formatted separately. Each Calendar starts
            // from the current time, so ca gives the next calendar day and ca2 the day after that.
            var d: Date = Date()
            var sdf = SimpleDateFormat("yyyy-MM-dd")
            val date: String = sdf.format(d)
            Log.i(activity.TAG, "今天日期是$date")
            val ca = Calendar.getInstance()
            ca.add(Calendar.DATE, 1)
            d = ca.time
            val backTime1 = sdf.format(d)
            Log.i(activity.TAG, "1天后日期是$backTime1")
            val ca2 = Calendar.getInstance()
            ca2.add(Calendar.DATE, 2)
            d = ca2.time
            val backTime2 = sdf.format(d)
            Log.i(activity.TAG, "2天后日期是$backTime2")
            // The text is read back from the view, so it is already in the cleaned form with
            // colons. 今天 becomes today's date and 明天 becomes tomorrow's.
            var time = headview.findViewById<TextView>(R.id.tvSubscribeTime).getText().toString()
                    .replace("今天", date)
                    .replace("明天", backTime1)
            // For the third day option, the replacement starts again from the view text and swaps
            // activity.backTime for the date two days ahead. The 今天 and 明天 replacements above are
            // discarded.
            if (options1 == 2) {
                time = headview.findViewById<TextView>(R.id.tvSubscribeTime).getText().toString().replace(activity.backTime, backTime2)
            }
            // For example, a shown value "<date> 09:30" is stored as "<date> 09:30:00".
            activity.orderExecute = time + ":00"
        })
                .setSubmitText("确定")//确定按钮文字
                .setCancelText("取消")//取消按钮文字
                .setSubCalSize(16)//确定和取消文字大小
                .setTitleBgColor(activity.resources.getColor(R.color.color_f5f5f5))//标题背景颜色
                .setBgColor(activity.resources.getColor(R.color.color_ffffff))//滚轮背景颜色
                .setSubmitColor(activity.resources.getColor(R.color.color_1488ff))//确定按钮文字颜色
                .setCancelColor(activity.resources.getColor(R.color.color_394043))//取消按钮文字颜色
                .setContentTextSize(18)//滚轮文字大小
                .setSelectOptions(0, 0, 0)
                .setOutSideCancelable(false)
                .setLinkage(true)
                .build()
        // With setLinkage(true), the hour and minute wheels follow the selected day. This matches
        // how the select callback indexes hours[options1] and minute[options1][options2].
        pvTime.setPicker(activity.days, activity.hours, activity.minute)
        pvTime.show()
    }
}
