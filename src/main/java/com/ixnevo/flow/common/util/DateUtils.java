/*
 * Date formatting helpers. getTimeAgo turns an epoch timestamp into a short relative label such as
 * Just now, 5m, 3h or 2d. Anything four days old or more falls back to formatShortDate, which
 * renders a month abbreviation and day through toMonthAbbrev. Both entry points accept seconds or
 * milliseconds and guess the unit from the number of digits.
 */
package com.ixnevo.flow.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtils {

    public static final SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd", Locale.getDefault());
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
    public static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat dayMonthFormat = new SimpleDateFormat("dd-MM");

    public static String getTimeAgo(long pastTime) {
        // A 13-digit value is taken as milliseconds and cut to seconds. Any other length is
        // assumed to be seconds already.
        if (String.valueOf(pastTime).length() == 13) pastTime = pastTime / 1000L;
        long nowTime = System.currentTimeMillis() / 1000;
        // Whole minutes elapsed, truncated toward zero. A time in the future gives a negative
        // count.
        long timeInterval = (nowTime - pastTime) / 60; // in minute
        String timeAgo;

        // less than one hour
        if (timeInterval / 60 < 1) {
            // Any future time lands in this branch, because a negative count divided by 60 stays
            // below 1. It then shows absolute minutes, so a time 2 hours ahead gives 120m.
            if (timeInterval >= 0 && timeInterval < 1) {
                timeAgo = "Just now";
            } else {
                timeAgo = Math.abs(timeInterval) + "m ";
            }
        } else if (timeInterval / 60 < 24) {
            // For example, 150 minutes gives 150 / 60 = 2, so the label is 2h. Hours run up to 23
            // before the day labels take over.
            timeAgo = Math.abs(timeInterval / 60) + "h ";
        } else if (timeInterval / 60 < 48 && timeInterval / 60 >= 24) {
            timeAgo = "1d ";
        } else if (timeInterval / 60 < 72 && timeInterval / 60 >= 48) {
            timeAgo = "2d ";
        } else if (timeInterval / 60 < 96 && timeInterval / 60 >= 72){
            timeAgo = "3d ";
        } else {
            // pastTime is in seconds by this point, so it is scaled back to milliseconds for
            // formatShortDate.
            timeAgo = formatShortDate(pastTime * 1000);
        }

        return timeAgo;
    }

    public static String formatShortDate(long milliSecond) {
        // A 10-digit value is treated as seconds and scaled up to milliseconds.
        if (String.valueOf(milliSecond).length() == 10) milliSecond = milliSecond * 1000L;
        SimpleDateFormat dateFullFormatty = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat dateShortFormatty = new SimpleDateFormat("MM-dd");
        String strDate;
        try {
            // Formats the instant with the full pattern, parses that back, then formats it as
            // MM-dd. This yields the same text as formatting MM-dd directly; March 7 gives 03-07.
            strDate = dateShortFormatty.format(dateFullFormatty.parse(dateFullFormatty.format(milliSecond))).toString();
            // 03-07 becomes Mar 07, plus a trailing space that matches the other labels.
            strDate = toMonthAbbrev(strDate) + " ";
            return strDate;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String toMonthAbbrev(String strDate) {
        // Expects MM-dd text. Any month other than 01 to 12 returns an empty string.
        String[] dateSplit = strDate.split("-");
        switch (dateSplit[0]) {
            case "01": return "Jan " + dateSplit[1];
            case "02": return "Feb " + dateSplit[1];
            case "03": return "Mar " + dateSplit[1];
            case "04": return "Apr " + dateSplit[1];
            case "05": return "May " + dateSplit[1];
            case "06": return "Jun " + dateSplit[1];
            case "07": return "Jul " + dateSplit[1];
            case "08": return "Aug " + dateSplit[1];
            case "09": return "Sep " + dateSplit[1];
            case "10": return "Oct " + dateSplit[1];
            case "11": return "Nov " + dateSplit[1];
            case "12": return "Dec " + dateSplit[1];
        }
        return "";
    }
}
