/*
 * Static helpers that format the current date and time for display and parse stored strings:
 * zero-padded year-month-day dates, 12-hour clock times and comma-separated integer lists.
 */
package health.modenapp.com.android.pocketcheckup.Utility;

import health.modenapp.com.android.pocketcheckup.MainActivity;

import java.util.ArrayList;
import java.util.Calendar;

public class myUtility {
    public static String getDayToString(String date) {
        // For any language but Korean the date is rewritten with a month name; for Korean it is
        // returned unchanged. The input needs at least three dash-separated integer fields, or
        // parsing throws.
        if (!MainActivity.g_strLanguageType.equals("ko")) {
            String []obj = date.split("-");
            int year = Integer.parseInt(obj[0]);
            int month = Integer.parseInt(obj[1]);
            int day = Integer.parseInt(obj[2]);
            // A month field of 3 picks index 2, "Mar"; day and year are printed without zero
            // padding.
            String[] strMonth = {"Jan","Feb","Mar","Apr","May","Jun","Jul","Aug","Sep","Oct","Nov","Dec"};

            // month in the date string is 1-based
            date = String.format("%s %d, %d", strMonth[Math.max(month - 1, 0)], day, year);
        }
        return date;
    }
    public static String getDateToString() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so +1 gives the calendar month; zero padding yields the form
        // that getDayToString splits.
        return String.format("%04d-%02d-%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
    }

    public static String getTimeToString() {
        Calendar cal = Calendar.getInstance();
        String ampm = "AM";

        // Calendar.HOUR runs 0-11, so midnight prints as 00 AM.
        int hour = cal.get(Calendar.HOUR);

        // Noon prints as 12 PM, as in getCurrentTime.
        if ( (cal.get(Calendar.AM_PM) == Calendar.PM) ) {
            ampm = "PM";
            if (hour == 0) {
                hour = 12;
            }
        }
        return String.format("%02d:%02d %s", hour, cal.get(Calendar.MINUTE), ampm);
    }

    public static String getCurrentTime(int addTime) {
        Calendar cal = Calendar.getInstance();
        // addTime is in seconds and may be negative; Calendar.add carries into minutes, hours and
        // the day.
        if (0 != addTime) {
            cal.add(Calendar.SECOND, addTime);
        }

        String ampm = "AM";

        int hour = cal.get(Calendar.HOUR);

        if ( (cal.get(Calendar.AM_PM) == Calendar.PM) ) {
            ampm = "PM";
            if (hour == 0) {
                hour = 12;
            }
        }

        return String.format("%02d:%02d:%02d %s", hour, cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), ampm);
    }

    /**
     * Parses until the first field that is not an integer and returns what was read so far:
     * "1,2,x,4" gives [1, 2]. Spaces around a number also stop parsing, because parseInt does not
     * trim.
     */
    public static ArrayList<Integer> getListFromString(String row) {
        String []obj = row.split(",");
        ArrayList<Integer> list = new ArrayList<>();

        try {
            for (int idx = 0; idx < obj.length; idx++) {
                list.add(Integer.parseInt(obj[idx]));
            }
        } catch (Exception e) {
            return list;
        }
        return list;
    }

}
