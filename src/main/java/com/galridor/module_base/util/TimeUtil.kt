/*
 * Turns millisecond timestamps into display strings, mainly through calculateTime. That function
 * gives a relative label for recent times and falls back to weekday plus time, month-day, or a
 * full date as the age grows. Each helper builds its own formatter or Calendar with the default
 * locale and time zone.
 */
package com.galridor.module_base.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimeUtil {

    fun getTime(date: Date): String {//可根据需要自行截取数据显示
        // Creating the formatter per call avoids sharing a SimpleDateFormat, which is not
        // thread-safe.
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }

    /**
     * 是否是同一星期
     */
    fun isThisWeek(time: Long): Boolean {
        val calendar = Calendar.getInstance()
        // The current week is read before calendar.time is overwritten, so one Calendar instance
        // serves both readings. Week boundaries follow the default locale's first day of the week.
        val currentWeek = calendar[Calendar.WEEK_OF_YEAR]
        calendar.time = Date(time)
        val paramWeek = calendar[Calendar.WEEK_OF_YEAR]
        return paramWeek == currentWeek
    }

    /**
     * 是否是同一年
     */
    fun isThisYear(time: Long): Boolean {
        val thisYear = Calendar.getInstance()[Calendar.YEAR]
        val calendar = Calendar.getInstance()
        calendar.time = Date(time)
        val paramYear = calendar[Calendar.YEAR]
        return thisYear == paramYear
    }

    /**
     * 获取时间 月-日 时:分
     */
    private fun dateOfMonth(time: Long): String {
        val date = Date(time)
        val format = SimpleDateFormat("MM-dd HH:mm")
        return format.format(date)
    }

    /**
     * 获取时间 年-月-日 时:分
     */
    private fun dateOfYear(time: Long): String {
        val date = Date(time)
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm")
        return format.format(date)
    }

    /**
     * 获取时间 时：分
     */
    private fun dateOfTime(time: Long): String {
        val date = Date(time)
        val format = SimpleDateFormat("HH:mm")
        return format.format(date)
    }

    private fun getWeek(timeStamp: Long): String {
        var mWay = ""
        val calendar = Calendar.getInstance()
        calendar.time = Date(timeStamp)
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so every value maps to a label.
        when (calendar[Calendar.DAY_OF_WEEK]) {
            1 -> mWay = "周日"
            2 -> mWay = "周一"
            3 -> mWay = "周二"
            4 -> mWay = "周三"
            5 -> mWay = "周四"
            6 -> mWay = "周五"
            7 -> mWay = "周六"
        }
        return mWay
    }

    fun calculateTime(time: Long): String {
        // A future timestamp makes d negative, so no branch runs and the initial value is
        // returned.
        val d = System.currentTimeMillis() - time
        var string = ""
        if (d >= 0) {
            // Integer division truncates each unit. For example, d = 5,400,000 ms gives second
            // 5400, minute 90, hour 1 and day 0, so the hour branch produces a label with 1.
            val second = d / 1000
            val minute = second / 60
            val hour = minute / 60
            val day = hour / 24

            when {
                // This branch is taken at seven or more full days. For example, day = 10 gives
                // month-day and time if the timestamp is in this year, and the full date
                // otherwise.
                day / 7 > 0 -> {
                    string = if (isThisYear(time)) {
                        dateOfMonth(time)
                    } else {
                        dateOfYear(time)
                    }
                }
                // This branch covers one to six full days. Only timestamps in the current calendar
                // week get a weekday prefix.
                day > 0 -> { //处理具体时间
                    //一星期内 如果是同星期 前面加星期
                    string = if (isThisWeek(time)) {
                        //同星期
                        getWeek(time) + " " +
                                dateOfTime(time)
                    } else {
                        dateOfMonth(time)
                    }
                }
                hour > 0 -> {
                    string = "${hour}小时前"
                }
                minute > 0 -> {
                    string = "${minute}分钟前"
                }
                // When d is under 1000 ms, second is 0, so none of these branches match and the
                // initial value is returned.
                second > 0 -> {
                    string = "刚刚"
                }
            }
        }

        return string
    }

}
