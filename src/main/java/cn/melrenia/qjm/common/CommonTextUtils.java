/*
 * Static text helpers that parse and compare "yyyy-MM-dd HH:mm:ss" date-time strings, turn a past
 * time into a short relative Chinese label, and check emails, mobile numbers, blank strings and
 * empty collections. Date work goes through parseDate, which uses the shared DATE_TIME_FORMAT and
 * returns null on blank or unparseable input. Because of that, isDateAfter and getFriendlyTime
 * turn bad input into false or the unknown label instead of throwing. Every format comes from
 * createDateFormat, so all of them use Locale.CHINA and the device's default time zone.
 */
package cn.melrenia.qjm.common;

import android.telephony.PhoneNumberUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.xutils.common.util.LogUtil;

public class CommonTextUtils {
    private static final Pattern EMAIL_PATTERN = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");

    public static final SimpleDateFormat DATE_TIME_FORMAT = createDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat DATE_FORMAT = createDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat TIME_FORMAT = createDateFormat("HH:mm:ss");
    public static final SimpleDateFormat MONTH_DAY_FORMAT = createDateFormat("MM-dd");
    public static final SimpleDateFormat HOUR_MINUTE_FORMAT = createDateFormat("HH:mm");

    private  static final Pattern URL_PATTERN = Pattern.compile("^(https|http)://.*?$(net|com|.com.cn|org|me|)");

    /**
     * @return dateTimeString1 是否大于 dateTimeString2
     */
    public static boolean isDateAfter(String dateTimeString1, String dateTimeString2) {

        // Equal times give false, and so does a failure to parse either string.
        Date date = parseDate(dateTimeString1);
        Date anotherDate = parseDate(dateTimeString2);
        if (date == null || anotherDate == null)
            return false;

        long longDate1 = date.getTime();
        long longDate2 = anotherDate.getTime();

        return longDate1 > longDate2;
    }

    /**
     * @param dateTimeStr1 如 2016-12-10 10:22:22
     * @param dateTimeStr2 如 2016-12-10 10:22:22
     * @return 后面的时间减去前面的时间，相差的分钟数
     */
    public static long minutesBetween(String dateTimeStr1, String dateTimeStr2) {
        // The difference is cut toward zero: 10:00:00 to 10:02:59 is 179 seconds, which gives 2. A
        // reversed order gives a negative count, and a parse failure returns 0.
        long minutes = 0;
        try {
            Date date = DATE_TIME_FORMAT.parse(dateTimeStr1);
            Date endDate = DATE_TIME_FORMAT.parse(dateTimeStr2);
            minutes = (endDate.getTime() - date.getTime()) / 1000 / 60;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return minutes;
    }

    public static String getFriendlyTime(String dateTimeString) {
        // On the same calendar day the label is whole minutes (at least 1) or whole hours.
        // Otherwise the gap in local days picks yesterday, the day before, "N days ago" up to 10
        // days, or the plain date beyond that. For example, 90 minutes ago today gives 1 hour ago.
        Date date = parseDate(dateTimeString);
        if (date == null)
            return "未知";

        String showTime = "";

        Calendar calendar = Calendar.getInstance(Locale.CHINESE);
        String currentString = DATE_FORMAT.format(calendar.getTime());
        String anotherString = DATE_FORMAT.format(date);
        if (currentString.equals(anotherString)) {
            int hours = (int) ((calendar.getTimeInMillis() - date.getTime()) / (1000 * 60 * 60));
            if (hours == 0) {
                long minute = (calendar.getTimeInMillis() - date.getTime()) / (1000 * 60);
                showTime = Math.max(minute, 1) + "分钟前";
            } else {
                showTime = hours + "小时前";
            }

        } else {
            // Days are counted as whole local days since the epoch, using the device time zone.
            // The branch below repeats the same-day minute/hour logic for a gap of 0.
            long days = (date.getTime() + calendar.getTimeZone().getOffset(date.getTime())) / (1000 * 60 * 60 * 24);
            long todays = (calendar.getTimeInMillis() + calendar.getTimeZone().getOffset(calendar.getTimeInMillis())) / (1000 * 60 * 60 * 24L);
            long cha_days = todays - days;

            if (cha_days == 0) {
                int hours = (int) ((calendar.getTimeInMillis() - date.getTime()) / (1000 * 60 * 60));
                if (hours == 0) {
                    long minute = (calendar.getTimeInMillis() - date.getTime()) / (1000 * 60);
                    showTime = Math.max(minute, 1) + "分钟前";
                } else {
                    showTime = hours + "小时前";
                }

            } else {
                if (cha_days == 1) {
                    showTime = "昨天";
                } else if (cha_days == 2) {
                    showTime = "前天";
                } else {
                    // A date on a later day than today makes cha_days negative, so it falls
                    // through to the empty label.
                    if (cha_days > 2 && cha_days <= 10) {
                        showTime = cha_days + "天前";
                    } else if (cha_days > 10) {
                        showTime = DATE_FORMAT.format(date);
                    } else {
                        showTime = "";
                    }
                }
            }
        }
        return showTime;
    }

    public static SimpleDateFormat createDateFormat(String pattern) {
        // Every shared format uses the China locale and the default time zone, so parsed times are
        // local wall-clock times.
        return new SimpleDateFormat(pattern, Locale.CHINA);
    }

    public static String formatNow(SimpleDateFormat format) {
        String date;
        try {
            // Any failure while formatting gives an empty string rather than an exception.
            date = format.format(new Date());
        } catch (Exception e) {
            date = "";
        }

        return date;
    }

    public static Map<Integer, Integer> findAllMatches(String content, String expr) throws PatternSyntaxException {
        Pattern pattern = Pattern.compile(expr);
        Matcher matcher = pattern.matcher(content);
        Map<Integer, Integer> positions = new HashMap<>();

        // Matches never overlap, so each start is a distinct key. For example, "abab" with "b"
        // gives {1=2, 3=4}, in HashMap order rather than text order.
        while (matcher.find()) {
            positions.put(matcher.start(), matcher.end());
        }

        return positions;
    }

    public static boolean isEmail(String email) {
        if (email == null || email.trim().length() == 0)
            return false;
        return EMAIL_PATTERN.matcher(email).matches();
    }

    public static boolean isBlank(String str) {
        int strLen;
        // The literal text "null" in any letter case counts as blank, just like null and the empty
        // string.
        if (str == null || ((strLen = str.length()) == 0 || "".equals(str) || str.equalsIgnoreCase("null")))
            return true;

        // Only space, tab, CR and LF count as blank; any other character, including other Unicode
        // spaces, makes the string non-blank.
        for (int i = 0; i < strLen; i++) {
            char charAt = str.charAt(i);
            if (charAt != ' ' && charAt != '\t' && charAt != '\r' && charAt != '\n')
                return false;
        }
        return true;
    }

    public static boolean isCollectionEmpty(Collection collection) {
        if (collection == null || collection.size() == 0)
            return true;
        return false;
    }

    public static boolean isPhoneNumber(String mobileNumber) {
        if (isBlank(mobileNumber))
            return false;

        // Only plain spaces are removed, so "138 0013 8000" becomes 11 digits, while dashes or a
        // country prefix fail the length or digit check.
        String source = mobileNumber.replaceAll(" ", "");

        if (source.length() == 11) {
            for (int i = 0; i < 11; i++) {
                if (!PhoneNumberUtils.isISODigit(source.charAt(i)))
                    return false;
            }

            // The number must start with 1, and its second digit must be 3 to 9.
            String regExp = "^1[3|4|5|6|7|8|9]\\d{9}$";

            Pattern pattern = Pattern.compile(regExp);
            Matcher matcher = pattern.matcher(source);

            return matcher.matches();
        }

        return false;
    }

    /**
     * 将 yyyy-MM-dd HH:mm:ss 格式的字符串解析为日期，失败时返回 null
     */
    public static Date parseDate(String strDate) {
        if (isBlank(strDate))
            return null;
        SimpleDateFormat sdf = CommonTextUtils.DATE_TIME_FORMAT;
        try {
            // DateFormat.parse reads from the start and ignores trailing text, while a date-only
            // string such as "2016-12-10" fails and is logged.
            return sdf.parse(strDate);
        } catch (ParseException pex) {
            LogUtil.e("出错了:" + pex.getMessage());
            pex.printStackTrace();
            return null;
        }
    }
}
