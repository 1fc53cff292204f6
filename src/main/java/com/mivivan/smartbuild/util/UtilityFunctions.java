package com.mivivan.smartbuild.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.CommonWpFilterData;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.ErrorReq;
import com.mivivan.smartbuild.model.IssueAssignee;
import com.mivivan.smartbuild.model.IssueOwnerData;
import com.mivivan.smartbuild.model.IssueTypeItem;
import com.mivivan.smartbuild.model.Language;
import com.mivivan.smartbuild.model.OptionItem;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkPackageStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;

/**
 * Static helpers shared across screens: unit conversion, snack bars, date strings, status colours
 * and lookups in the classification and relations JSON. The class keeps no state, so every method
 * depends only on its arguments, the device clock, the default locale and time zone, and app
 * resources.
 */
public class UtilityFunctions {

    /**
     * Return the DP for given Pixels
     *
     * @param context
     * @param px
     * @return
     */
    public static int pxToDp(Context context, int px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int dp = Math.round(px / metrics.density);
        return dp;
    }

    /***
     *  The method pass for convert dp to pixels for given DP
     *
     * @param context
     * @param dp
     * @return
     */
    public static int dpToPx(Context context, int dp) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = Math.round(dp * metrics.density);
        return px;
    }

    /***
     * The method pass for checking whether a network connection is available or not.
     *
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /***
     * The method pass for showing snack bar error message in case of no internet connection is available.
     *
     * @param context
     * @param view
     */
    public static void showNetworkErrorSnackBar(Context context, View view) {

        // A null context skips the snack bar entirely instead of failing on colour lookup.
        if (context != null) {
            Snackbar snackbar = Snackbar.make(view, R.string.error_no_network, Snackbar.LENGTH_LONG)
                    .setActionTextColor(ContextCompat.getColor(context, android.R.color.black));
            View snackBarView = snackbar.getView();
            snackBarView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.holo_red_light));
            snackbar.show();
        }
    }

    /***
     * The method pass for showing snack bar error message.
     *
     * @param context
     * @param view
     * @param stringValue
     */
    public static void showErrorSnackBar(Context context, View view, String stringValue) {

        Snackbar snackbar = Snackbar.make(view, stringValue, Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(context, android.R.color.black));
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.holo_red_light));
        snackbar.show();

    }

    /***
     *The method pass for coloring the Html data based on given color.
     *
     * @param text
     * @param color
     * @return
     */
    public static String getColoredString(String text, String color) {
        String hexColor = "";
        // Null text gives "". The colour is inserted as given, so it must be a value the HTML font
        // tag accepts.
        if (text != null) {
            hexColor = "<font color='" + color + "'>" + text + "</font>";
        }

        return hexColor;
    }

    /**
     * Negative Info snack bar
     *
     * @param context
     * @param view
     * @param stringValue
     */
    public static void showNegativeInfoSnackBar(Context context, View view, String stringValue) {

        Snackbar snackbar = Snackbar.make(view, stringValue, Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(context, android.R.color.black));
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(context, R.color.warning));
        snackbar.show();

    }

    /**
     * The method pass for showing Positive message in Snack bar.
     *
     * @param context
     * @param view
     * @param positiveMessage
     */
    public static void showPositiveInfoSnackBar(Context context, View view, String positiveMessage) {

        Snackbar snackbar = Snackbar.make(view, positiveMessage, Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(context, android.R.color.black));
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(context, R.color.title_color));
        snackbar.show();

    }

    /***
     * The method pass for Success message in Snack bar.
     *
     * @param context
     * @param view
     * @param successMessage
     */
    public static void showSuccessSnackBar(Context context, View view, String successMessage) {

        Snackbar snackbar = Snackbar.make(view, successMessage, Snackbar.LENGTH_LONG)
                .setActionTextColor(ContextCompat.getColor(context, android.R.color.black));
        View snackBarView = snackbar.getView();
        snackBarView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.holo_green_dark));
        snackbar.show();

    }

    /***
     * The method pass for Changing the locale based on given language code(like - en,de,etc).
     *
     * @param context
     * @param lang
     */
    public static void setUpLocalization(Context context, String lang) {
        if (lang != null) {
            Resources res = context.getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration conf = res.getConfiguration();
            // Changes the app-wide Resources configuration in place, so later string lookups use
            // this language. A null lang leaves the current locale as is.
            conf.locale = new Locale(lang);
            res.updateConfiguration(conf, dm);
        }

    }

    /***
     * The method pass for Changing Getting the given integer and change to as 2 digit example - 1 as 01, 3 as 03 etc.
     *
     * @param dateOrMonthNo
     * @return
     */
    public static String getCountTwoDigit(int dateOrMonthNo) {

        String dateAsST = "";
        // Only single digits are padded: 7 gives "07", and 12 stays "12".
        if (dateOrMonthNo < 10) {
            dateAsST = "0" + (dateOrMonthNo);
        } else {
            dateAsST = "" + (dateOrMonthNo);
        }

        return dateAsST;
    }

    /***
     * The method pass for getting the current date as string.
     *
     * @param fieldFormat
     * @return
     */

    public static String getCurrentDatewithFormat(String fieldFormat) {
        Calendar calendar = Calendar.getInstance();
        System.out.println("Current time => " + calendar.getTime());

        // The pattern is applied in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(fieldFormat);
        String formattedDate = sdf.format(calendar.getTime());
        return formattedDate;

    }

    /***
     * The method pass for converting Date/time from Server date format to App Standard
     *
     * @param dateToShow
     * @return
     */
    public static String convertDateAsAppStandard(String dateToShow) {
        String convertedDate = "";
        if (dateToShow != null) {
            // Server form "yyyy-MM-dd'T'HH:mm:ss.SSS" becomes "yyyy-MM-dd". Null input returns "".
            return convertDateFormat(dateToShow, "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd");
        }

        return convertedDate;
    }

    /**
     * The method pass for converting Date/time from Server date format to App Display format
     *
     * @param dateToShow
     * @return
     */
    public static String convertDatefromServerType(String dateToShow) {
        String convertedDate = "";
        // Expects "yyyy-MM-dd" and returns "MMM dd yyyy" with an ordinal on the day, for example
        // "05th".
        convertedDate = convertDateFormat(dateToShow, "yyyy-MM-dd", "MMM dd yyyy");
        return convertedDate;
    }

    /***
     * The method pass for converting Date/time format.
     *
     * @param dateToForm
     * @param inFormat
     * @param outFormat
     * @return
     */
    public static String convertDateFormat(String dateToForm, String inFormat, String outFormat) {
        // Parses with inFormat and re-emits with outFormat, then puts an ordinal suffix on the
        // day. Null input returns "".
        String strConvertedDate = "";

        if (dateToForm != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(inFormat);
            Date convertedDate = null;
            try {
                convertedDate = dateFormat.parse(dateToForm);
            } catch (ParseException e) {
                e.printStackTrace();
                return strConvertedDate;
            }

            SimpleDateFormat sdf = new SimpleDateFormat(outFormat);
            strConvertedDate = sdf.format(convertedDate);
            String dateNormal = strConvertedDate.toString();

            // Day of month, when the output format is "MMM dd yyyy"
            String temp = dateNormal.toString().substring(4, 6);

            // The match is padded with spaces so only the free-standing day is suffixed, not the
            // same digits inside the year.
            strConvertedDate = dateNormal.toString().replaceAll(" " + temp + " ", " " + temp + getDayOfMonthSuffix(Integer.parseInt(temp.trim())) + " ");
        }

        return strConvertedDate;
    }

    /***
     * The method pass for Converting the Time/Date from Server format to App format display
     *
     * @param strDateTime
     * @return
     */
    public static String getDisplayDateTimeFromServerFormat(String strDateTime) {
        // Needs a server string like "yyyy-MM-dd'T'HH:mm:ss.SSS". The date is re-parsed through
        // convertDateAsAppStandard, and hour and minute are read straight from the text after 'T'.
        // Null or empty input returns "".
        String strFormatedDateTime = "";
        if (strDateTime != null && !strDateTime.equalsIgnoreCase("")) {
            String strDate = "";
            int year = 0;
            int month = 0;
            int day = 0;

            strDate = convertDateAsAppStandard(strDateTime);
            year = getDayMonthYear(strDate, 0);
            // The month is shifted to zero-based and shifted back when formatted, so the printed
            // month equals the input month.
            month = getDayMonthYear(strDate, 1) - 1;
            day = getDayMonthYear(strDate, 2);

            int hour = 0;
            int minute = 0;
            hour = getHourMinute(strDateTime, 0);
            minute = getHourMinute(strDateTime, 1);
            // Output is "yyyy-MM-dd,  hh:mm AM|PM" with two spaces after the comma. An hour of 14
            // with minute 5 prints "02:05 PM", and an hour of 0 prints "12:00 AM" when the minute
            // is 0.
            strFormatedDateTime = year + "-" + String.format("%02d", (month + 1)) + "-" + String.format("%02d", day) + ", "
                    + " " + String.format("%02d", getTwelveHourFormat(hour))
                    + ":" + String.format("%02d", minute) + " " + getTimeParts(hour);
        }

        return strFormatedDateTime;
    }

    /***
     * This method pass for getting the year,month and date from given date string based on given index value.
     *
     * @param strDate
     * @param index
     * @return
     */
    public static int getDayMonthYear(final String strDate, final int index) {
        String[] strTempArr = strDate.split("\\-");
        return Integer.parseInt(strTempArr[index]);
    }

    /***
     * This method pass for getting the hour and minutes from given date string based on given index value.
     *
     * @param strDate
     * @param index
     * @return
     */
    public static int getHourMinute(final String strDate, final int index) {
        // Expects exactly one 'T'. The part after it is split on ':', so index 0 is the hour and
        // index 1 the minute. Seconds and millis are ignored.
        String[] strTempArr = strDate.split("T");
        String[] strTimeArr = strTempArr[1].split("\\:");
        return Integer.parseInt(strTimeArr[index]);
    }

    /**
     * Converts an hour in 24 hour format to 12 hour format.
     *
     * @param hourOfDay : Hour in 24 hour format
     * @return
     */
    public static int getTwelveHourFormat(int hourOfDay) {
        // Maps 0 and 12 to 12, and 13 to 23 to 1 to 11. Pair it with getTimeParts for the AM/PM
        // marker.
        int hour = hourOfDay % 12;
        return hour != 0 ? hour : 12;
    }


    public static String getRoundedToZeroDec(float duration) {
        // Locale.ENGLISH forces '.' as the decimal separator, so the split below works in every
        // device locale. 2.00 gives "2", 2.50 gives "2.5", and 2.25 stays "2.25".
        String format = String.format(Locale.ENGLISH, "%.2f", duration);

        if (format.contains(".")) {
            String[] split = format.split("\\.");
            if (split.length > 1) {
                if (split[1].equalsIgnoreCase("00")) {
                    format = split[0];
                } else if (split[1].endsWith("0")) {
                    // Only one trailing zero can remain here, because the "00" case is handled
                    // above. Dropping the last character turns "x.50" into "x.5".
                    format = format.substring(0, format.length() - 1);
                }
            }
        }

        return format;
    }


    public static boolean getRoleFlag(String roleFlagVal, String flagKey) {

        // Matching ignores case, and a null flag value is always false.
        if (roleFlagVal != null && roleFlagVal.equalsIgnoreCase(flagKey)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * duration is in days, and the fractional part is converted with hoursPerDay. 2.5 days at 8
     * hours per day shows "2 <days> 4.0 <hour>". 3.0 days shows only "3 <days> ". A zero duration
     * or zero hoursPerDay shows "-".
     */
    public static String getDurationValue(float duration, float hoursPerDay, Context context) {
        if (duration != 0 && hoursPerDay != 0.0f) {
            int days = (int) duration;
            float hours = (float) (((duration - days) * hoursPerDay));
            String dayHourValue = "";
            dayHourValue = days + " " + context.getString(R.string.days) + " ";
            if (hours != 0.0f) {
                dayHourValue = dayHourValue + String.format(Locale.ENGLISH, "%.1f", hours) + " " + context.getString(R.string.hour);
            }

            return dayHourValue;
        } else {
            return "-";
        }
    }

    /**
     * Reads classification_tree.property_set to choose a set under property_sets, then turns that
     * set's `property_sets` entry's options into id, name and uid items. A null object or a
     * missing property_set gives an empty list.
     */
    public static ArrayList<CommonWpFilterData> setLists(JsonObject propSetObj, String property_sets) {
        ArrayList<CommonWpFilterData> itemsLists = new ArrayList<>();

        if (propSetObj != null && propSetObj.getAsJsonObject("classification_tree").has("property_set")) {
            JsonObject classification_tree = propSetObj.getAsJsonObject("classification_tree");
            String property_set = classification_tree.get("property_set").getAsString();
            JsonObject relations = null;
            if (property_set != null) {
                if (propSetObj.getAsJsonObject("property_sets").getAsJsonObject(property_set).has(property_sets)) {
                    relations = propSetObj.getAsJsonObject("property_sets").getAsJsonObject(property_set).getAsJsonObject(property_sets);
                    JsonArray options = relations.getAsJsonArray("options");

                    for (JsonElement aJsonElement : options) {
                        JsonObject abstractShortsandJsonElement = aJsonElement.getAsJsonObject();
                        CommonWpFilterData itemData = new CommonWpFilterData();
                        itemData.setId(abstractShortsandJsonElement.get("id").getAsString());
                        itemData.setName(abstractShortsandJsonElement.get("name").getAsString());
                        itemData.setUid(abstractShortsandJsonElement.get("uid").getAsString());
                        itemsLists.add(itemData);
                    }
                }

            }

        }
        return itemsLists;
    }


    /**
     * The pass method for getting the Color code based on Status String Value.
     *
     * @param statusVal
     * @return
     */
    public static String getIssueStatusColorCode(ArrayList<CommonWpFilterData> commonWpFilters, String statusVal) {

        // There is no break, so when several entries share the uid, the last one wins. A missing
        // uid, or an empty or null list, gives "#000000".
        String id = "";
        if (commonWpFilters != null && commonWpFilters.size() > 0) {

            for (CommonWpFilterData status : commonWpFilters) {
                if (status.getUid() != null && status.getUid().equalsIgnoreCase(statusVal)) {
                    id = status.getId();
                }
            }

        }
        return !id.equalsIgnoreCase("") ? getColorFromStatusLogic(id) : "#000000";
    }

    /**
     * The pass method for getting the Color code based on Status String Value.
     *
     * @param commonWpFilters
     * @param statusVal
     * @param colorType
     * @return
     */
    public static String getIssueStatusNewColorCode(ArrayList<CommonWpFilterData> commonWpFilters, String statusVal, String colorType) {

        // Stops at the first uid match, unlike getIssueStatusColorCode. A null status or no match
        // gives the neutral "#DAD5D4".
        String id = "";
        if (commonWpFilters != null && commonWpFilters.size() > 0) {
            if (statusVal != null) {
                for (CommonWpFilterData status : commonWpFilters) {
                    if (status.getUid() != null && status.getUid().equalsIgnoreCase(statusVal)) {
                        id = status.getId();
                        break;
                    }
                }

            }

        }
        return !id.equalsIgnoreCase("") ? getNewColorFromStatusLogic(id, colorType) : "#DAD5D4";
    }

    /**
     * The method pass for getting the returning the new color code based on Status value.
     *
     * @param id
     * @param colorType
     * @return
     */
    public static String getNewColorFromStatusLogic(String id, String colorType) {
        // colorType "stroke" picks the outline colour, and any other non-null value the fill.
        // Eight-digit values carry an alpha byte first, in Android's #AARRGGBB form. An unknown
        // id, or a null id or colorType, gives "#DAD5D4".
        String colorCode = "#DAD5D4";
        if (id != null && colorType != null) {
            if (id.equalsIgnoreCase("Open")) {
                colorCode = "#3D026BE3";
                if (colorType.equalsIgnoreCase("stroke")) {
                    colorCode = "#3D026BE3";
                } else {
                    colorCode = "#3D026BE3";
                }

                return colorCode;
            } else if (id.equalsIgnoreCase("InProgress")) {
                colorCode = "#FCD747";
                if (colorType.equalsIgnoreCase("stroke")) {
                    colorCode = "#FCD747";
                } else {
                    colorCode = "#8AFCD747";
                }

                return colorCode;
            } else if (id.equalsIgnoreCase("Resolved")) {
                colorCode = "#92D771";
                if (colorType.equalsIgnoreCase("stroke")) {
                    colorCode = "#92D771";
                } else {
                    colorCode = "#8A92D771";
                }

                return colorCode;
            } else if (id.equalsIgnoreCase("OnHold")) {
                colorCode = "#9978D1";
                if (colorType.equalsIgnoreCase("stroke")) {
                    colorCode = "#8A9978D1";
                } else {
                    colorCode = "#3D9978D1";
                }

                return colorCode;
            } else if (id.equalsIgnoreCase("Void")) {
                colorCode = "#1F000000";
                if (colorType.equalsIgnoreCase("stroke")) {
                    colorCode = "#1F000000";
                } else {
                    colorCode = "#1F000000";
                }

                return colorCode;
            } else if (id.equalsIgnoreCase("Closed")) {

                if (colorType.equalsIgnoreCase("stroke")) {
                    colorCode = "#1F000000";
                } else {
                    colorCode = "#3D000000";
                }

                return colorCode;
            } else if (id.equalsIgnoreCase("Submitted")) {
                colorCode = "#026BE3";
                if (colorType.equalsIgnoreCase("stroke")) {
                    colorCode = "#8A026BE3";
                } else {
                    colorCode = "#EBEBEB";
                }

                return colorCode;
            } else if (id.equalsIgnoreCase("Rejected")) {
                colorCode = "#FC381B";
                if (colorType.equalsIgnoreCase("stroke")) {
                    colorCode = "#FC381B";
                } else {
                    colorCode = "#3DFC381B";
                }

                return colorCode;

            }

        }

        return colorCode;
    }


    /**
     * The method pass for getting the return the color Code based on provided ID.
     *
     * @param id
     * @return
     */
    public static String getColorFromStatusLogic(String id) {
        // Ids are matched case-insensitively. Both status ids and priority ids (Low, Medium, High)
        // are mapped here. Anything else stays "#000000".
        String colorCode = "#000000";
        if (id.equalsIgnoreCase("Open")) {
            //8997a5
            colorCode = "#8997a5";
        } else if (id.equalsIgnoreCase("InProgress") || id.equalsIgnoreCase("InProgress")) {
            //2188fd
            colorCode = "#2188fd";
        } else if (id.equalsIgnoreCase("Resolved")) {
            //6fbf50
            colorCode = "#6fbf50";
        } else if (id.equalsIgnoreCase("OnHold")) {
            //fecd3a
            colorCode = "#fecd3a";
        } else if (id.equalsIgnoreCase("Void")) {
            //001b38
            colorCode = "#001b38";
        } else if (id.equalsIgnoreCase("Closed")) {
            //ec384e
            colorCode = "#ec384e";
        } else if (id.equalsIgnoreCase("Low")) {
            //697a8b
            colorCode = "#697a8b";
        } else if (id.equalsIgnoreCase("Medium")) {
            //febf01
            colorCode = "#febf01";
        } else if (id.equalsIgnoreCase("High")) {
            //d7142c
            colorCode = "#d7142c";
        }


        return colorCode;
    }

    /**
     * The method pass for getting the current date as string with the time set to midnight.
     *
     * @return
     */

    public static String getTodaysDate() {
        // Date fields come from the default time zone. The midnight time and 'Z' are fixed text
        // appended to them.
        Calendar calendar = Calendar.getInstance();
        String dateNow;

        dateNow = calendar.get(Calendar.YEAR) + "-" +
                String.format("%02d",(calendar.get(Calendar.MONTH) + 1)) + "-"
                + String.format("%02d",calendar.get(Calendar.DAY_OF_MONTH));

        dateNow = dateNow + "T00:00:00.000Z";
        return dateNow;
    }

    /**
     * The method pass for returning the date which is formated as string.
     *
     * @return
     */
    public static String getCurrentDateTime() {

        // Seconds and millis are always written as zero, so two calls within the same minute
        // return equal strings.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String dateString = year + "-" + String.format("%02d", calendar.get(Calendar.MONTH) + 1) + "-" +
                String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));

        String time = String.valueOf(String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)))
                + ":" + String.format("%02d", calendar.get(Calendar.MINUTE)) + ":00.000Z";

        return dateString + "T" + time;
    }


    /**
     * The method pass for returning the date which is formated as string.
     *
     * @return
     */
    public static String getCurrentDate() {

        Calendar calendar = Calendar.getInstance(Locale.getDefault());

        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String dateString = year + "-" + String.format("%02d", calendar.get(Calendar.MONTH) + 1) + "-" +
                String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));

        return dateString;
    }

    public static float getStringFloat(String duration) {
        float floatValue = 0.0f;

        // Only null and empty map to 0. Any other text goes straight to Float.parseFloat.
        if (duration != null && !duration.isEmpty()) {
            floatValue = Float.parseFloat(duration);
        }

        return floatValue;
    }

    public static String getDateFromValue(String dateValue) {
        String dateOfSum = "";
        // Null or empty input falls back to the current local date-time in server form.
        if (dateValue != null && !dateValue.equalsIgnoreCase("")) {
            dateOfSum = dateValue;
        } else {
            dateOfSum = UtilityFunctions.getCurrentDateTime();
        }

        return dateOfSum;
    }


    /**
     * 11, 12 and 13 are checked before the last-digit rule, so 11 gives "th" and not "st", while
     * 21 gives "st" and 22 gives "nd".
     */
    static String getDayOfMonthSuffix(final int n) {
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }


    public static String[] getLocaleStringResource(Locale requestedLocale, int resourceId, Context context) {
        String[] result;
        // From API 17, a separate configuration context reads the array in the requested locale
        // without touching the shared resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            android.content.res.Configuration config = new android.content.res.Configuration(
                    context.getResources().getConfiguration());
            config.setLocale(requestedLocale);
            result = context.createConfigurationContext(config).getResources().getStringArray(resourceId);
        } else { // Prior to JELLY_BEAN_MR1 the method to get resources under a specific language does not exist.
            // Before API 17, the shared Resources are switched to the requested locale and
            // switched back right after the read. Code running in between would see the temporary
            // locale.
            android.content.res.Resources resources = context.getResources();
            android.content.res.Configuration conf = resources.getConfiguration();
            Locale originalLocale = conf.locale;
            conf.locale = requestedLocale;
            resources.updateConfiguration(conf, null); // This creates the configured resources.
            result = resources.getStringArray(resourceId); // Retrieve the resource with the configured resources.
            conf.locale = originalLocale; // Reverting.
            resources.updateConfiguration(conf, null); // Restoring.
        }
        return result;
    }


    /**
     * Both arguments must be "yyyy-MM-dd". "less" means the first date is before the second. A
     * parse failure returns "".
     */
    public static String compareDates(String todaysDate, String startDate) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date todaysDateInNewFormat = sdf.parse(todaysDate);
            Date startDateInNewFormat = sdf.parse(startDate);

            if (todaysDateInNewFormat.compareTo(startDateInNewFormat) == -1){
                return "less";
            } else if (todaysDateInNewFormat.compareTo(startDateInNewFormat) == 0){
                return "equal";
            } else if (todaysDateInNewFormat.compareTo(startDateInNewFormat) == 1){
                return "greater";
            }

        } catch (ParseException e) {
        }

        return "";
    }


    public static String compareDateTime(String todaysDate, String startDate) {
        // Null or empty input on either side returns "" without parsing. Both strings need the
        // "yyyy-MM-dd'T'HH:mm:ss.SSS" form.
        if (todaysDate != null && startDate != null & !todaysDate.equalsIgnoreCase("") && !startDate.equalsIgnoreCase("")) {

            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
                Date todaysDateInNewFormat = sdf.parse(todaysDate);
                Date startDateInNewFormat = sdf.parse(startDate);

                if (todaysDateInNewFormat.compareTo(startDateInNewFormat) == -1) {
                    return "less";
                } else if (todaysDateInNewFormat.compareTo(startDateInNewFormat) == 0) {
                    return "equal";
                } else if (todaysDateInNewFormat.compareTo(startDateInNewFormat) == 1) {
                    return "greater";
                }

            } catch (ParseException e) {
            }

        }

        return "";
    }

    public static String getLocal(Language language) {
        // Falls back to "en" when there is no language or no identifier.
        if (language != null && language.getIdentifier() != null) {
            return language.getIdentifier();
        } else {
            return "en";
        }
    }

    public static String getDocumentName(Document document) {
        if (document != null) {
            // The document name is preferred, then the file info name, then "".
            if (document.getName() != null) {
                return document.getName();
            } else if (document.getFileInfoName() != null) {
                return document.getFileInfoName();
            }
        }

        return "";
    }

    /**
     * Both strings must be "yyyy-MM-dd". Returns whole days from start to end, negative when end
     * comes first; two days apart gives "2". Any parse or null error returns "".
     */
    public static String getdayDifference(String sDateString, String eDatString) {
        String daydiff = "";
        try {

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date startDate = format.parse(sDateString);
            Date endDate = format.parse(eDatString);

            // Get the represented date in milliseconds
            long millis1 = startDate.getTime();
            long millis2 = endDate.getTime();
            // Integer division by the milliseconds in 24 hours truncates toward zero, so any
            // partial day is dropped.
            long diff = (millis2 - millis1) / (24 * 60 * 60 * 1000);

            int days = Integer.parseInt(Long.toString(diff));
            daydiff = Integer.toString(days);

        } catch (Exception exception) {
        }

        return daydiff;
    }


    public static void setRemainingDays(Context context, TextView lblRemainingOrLateBy, TextView remainingData, int diff) {

        // A negative diff means overdue: the label switches to "late by", the count is shown as
        // positive, and the text turns red.
        if (diff < 0) {
            lblRemainingOrLateBy.setText(context.getString(R.string.late_by));
            remainingData.setText((diff * -1) + " " + context.getString(R.string.remaining_days_unit));
            remainingData.setTextColor(Color.parseColor("#F33131"));
        } else {
            lblRemainingOrLateBy.setText(context.getString(R.string.remaining_days));
            remainingData.setText((diff) + " " + context.getString(R.string.remaining_days_unit));
            remainingData.setTextColor(Color.parseColor("#000000"));
        }

    }


    /**
     * Getting the difference between two dates
     *
     * @param selectedStatusUid
     * @param startDate
     * @param compDate
     * @return
     */
    public static String getDifferenceValue(String selectedStatusUid, String startDate, String compDate, String selectedDate, String workPkStatusesObj) {
        // Closed and Completed statuses measure from the completion date. Every other known status
        // measures from the start date. Both measure to selectedDate. An unknown status uid, or
        // null inputs, returns "".
        String diff = "";
        if (selectedStatusUid != null && workPkStatusesObj != null) {
            ArrayList<WorkPackageStatus> workPkSt = UtilityFunctions.populateWorkpackageStatus(workPkStatusesObj);
            String statusID = getStatusID(workPkSt, selectedStatusUid);

            if (!statusID.equalsIgnoreCase("")) {
                if (statusID.equalsIgnoreCase("Closed")
                        || statusID.equalsIgnoreCase("Completed")) {

                    // Difference between the completed date and the selected date
                    if (compDate != null && selectedDate != null) {
                        diff = getdayDifference(compDate, selectedDate);
                    }

                } else {
                    // For any other status, difference between the start date and the selected date
                    if (selectedDate != null) {
                        diff = getdayDifference(startDate, selectedDate);
                    }

                }
            }
        }

        return diff;
    }


    /**
     * Getting the status Id for based on the UID
     *
     * @param commonWpFilters
     * @param statusVal
     * @return
     */
    public static String getStatusID(ArrayList<WorkPackageStatus> commonWpFilters, String statusVal) {
        // Returns the id of the first status whose uid matches, ignoring case. An empty result
        // means not found.
        String id = "";
        if (statusVal != null && commonWpFilters != null && commonWpFilters.size() > 0) {

            for (WorkPackageStatus status : commonWpFilters) {
                if (status.getUid().equalsIgnoreCase(statusVal)) {
                    return status.getId();
                }
            }
        }
        return id;
    }

    /**
     * Getting the status list based on the "WorkPackage" values
     *
     * @param jsonString String data of the shared json resource
     * @return WorkPackageStatus list
     */
    public static ArrayList<WorkPackageStatus> populateWorkpackageStatus(String jsonString) {
        // Walks classification_tree.children to the entry with id "WorkPackage", follows its
        // property_set name into property_sets, and reads that set's status.options. Any missing
        // level along the way yields an empty list. Null input also gives an empty list.
        ArrayList<WorkPackageStatus> workPackageStatuses = new ArrayList<>();
        if (jsonString != null) {
            Gson gson = new Gson();
            JsonElement jsonElement = gson.fromJson(jsonString, JsonElement.class);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            JsonObject classification_tree = (JsonObject) jsonObject.get("classification_tree");
            if (classification_tree.has("children") && classification_tree.get("children").getAsJsonArray().size() > 0) {
                JsonArray childrenArray = classification_tree.get("children").getAsJsonArray();
                for (JsonElement jsonElement1 : childrenArray) {
                    JsonObject issueObj = (JsonObject) jsonElement1;
                    // The id comparison here is case-sensitive, unlike most lookups in this class.
                    if (issueObj.get("id").getAsString().equals("WorkPackage")) {
                        String statusesId = issueObj.get("property_set").getAsString();
                        JsonObject setsJsonObject = jsonObject.getAsJsonObject("property_sets");
                        if (setsJsonObject.has(statusesId)) {
                            JsonObject statusJsonObject = setsJsonObject.getAsJsonObject(statusesId);
                            if (statusJsonObject.has("status")) {
                                JsonObject statusArray = statusJsonObject.getAsJsonObject("status");
                                JsonArray statusOptionsArray = statusArray.getAsJsonArray("options");
                                for (JsonElement status : statusOptionsArray) {
                                    WorkPackageStatus itemData = gson.fromJson(status.getAsJsonObject(), WorkPackageStatus.class);
                                    workPackageStatuses.add(itemData);
                                }
                            }

                        }


                    }
                }
            }
        }


        return workPackageStatuses;
    }


    /**
     * Gets the owner UID for a given list of assignees
     *
     * @param issueAssignees list of assignees
     * @return the Owners UID
     */
    public static String getIssueOwner(ArrayList<IssueAssignee> issueAssignees) {
        // Returns the first assignee explicitly flagged as owner. A null flag counts as not owner.
        // No owner gives "".
        String owner = "";
        if (issueAssignees != null && issueAssignees.size() > 0) {
            for (IssueAssignee assignee : issueAssignees) {
                if (assignee.getOwner() != null && assignee.getOwner()) {
                    return assignee.getRecipientUid();
                }
            }
        }
        return owner;
    }


    public static ArrayList<UserInfo> sortUserList(ArrayList<UserInfo> users) {
        if (users != null && users.size() > 0) {
            // Sorts the caller's list in place and returns the same instance. Entries with null
            // names come first, and the rest follow String.compareTo, which is case-sensitive.
            Collections.sort(users, new Comparator<UserInfo>() {
                @Override
                public int compare(UserInfo item1, UserInfo item2) {
                    if (item1.getName() == null)

                        return item2.getName() == null ? 0 : -1;

                    if (item2.getName() == null)
                        return 1;

                    return item1.getName().compareTo(item2.getName());
                }
            });
        }

        return users;
    }


    public static List<OptionItem> sortOptions(List<OptionItem> users) {
        if (users != null && users.size() > 0) {
            // Same ordering as sortUserList: sorted in place, null names first, then
            // case-sensitive name order.
            Collections.sort(users, new Comparator<OptionItem>() {
                @Override
                public int compare(OptionItem item1, OptionItem item2) {
                    if (item1.getName() == null)

                        return item2.getName() == null ? 0 : -1;

                    if (item2.getName() == null)
                        return 1;

                    return item1.getName().compareTo(item2.getName());
                }
            });
        }

        return users;
    }


    /**
     * The error body read as an ErrorReq; null when there is no error body or it is not JSON.
     */
    public static ErrorReq readError(ResponseBody errorBody) {
        if (errorBody == null) {
            return null;
        }
        try {
            return new Gson().fromJson(convert(errorBody.byteStream()), ErrorReq.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /***
     * Convert the given inputStream to the string value.
     *
     * @param inputString
     * @return
     */
    public static String convert(InputStream inputString) {
        // Line endings are normalised to "\n", and a trailing "\n" is added after the last line.
        // On an IOException, the lines read so far are returned. The stream is closed in every
        // case.
        BufferedReader bufferedReader = new BufferedReader(
                new InputStreamReader(inputString));
        StringBuilder stringBuilder = new StringBuilder();
        try {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            try {
                inputString.close();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }

    /***
     * Get the user Name from the list  the given list by checking the UID value and return the username.
     *
     * @param userId
     * @param userList
     * @return
     */
    public static String getUserName(String userId, ArrayList<UserInfo> userList) {
        // There is no break, so if several users share the uid, the last one's name is used. No
        // match gives "-".
        String senderName = "-";
        if (userId != null && userList != null && userList.size() > 0) {
            for (UserInfo user : userList) {
                if (user.getUid().equalsIgnoreCase(userId)) {
                    senderName =getDisplayName(user);
                }
            }
        }

        return senderName;
    }


    /***
     * Getting the user display name.
     *
     * @param user
     * @return
     */
    public static String getDisplayName(UserInfo user) {
        if (user != null) {
            // display_name is preferred over name, and "-" is used when both are null.
            if (user.getDisplay_name() != null) {
                return user.getDisplay_name();
            } else if (user.getName() != null) {
                return user.getName();
            }
        }

        return "-";
    }

    /***
     * Getting the owner name from the IssueOwnerData Object.
     *
     * @param ownerData
     * @return
     */
    public static String getIssueOwnerName(IssueOwnerData ownerData) {
        if (ownerData != null) {
            if (ownerData.getDisplay_name() != null) {
                return ownerData.getDisplay_name();
            } else if (ownerData.getName() != null) {
                return ownerData.getName();
            }
        }

        return "-";
    }

    /**
     * setting up the viewed flag.
     *
     * @param currentUserid
     * @param owner
     * @param assignees
     * @return
     */
    public static boolean setIsViewed(String currentUserid, String owner, ArrayList<IssueAssignee> assignees) {
        // The owner always counts as viewed, and so does a user who is not among the assignees.
        // Otherwise the result is true if any of the user's assignee entries is marked viewed. A
        // null assignee list or null owner returns false.
        boolean isViewed = false;
        int assigneesCount = 0;
        if (assignees != null && owner != null) {
            if (!currentUserid.equalsIgnoreCase(owner)) {
                for (IssueAssignee assignee : assignees) {
                    if (assignee.getRecipientUid().equalsIgnoreCase(currentUserid)) {
                        if (assignee.getViewed() != null && assignee.getViewed()) {
                            isViewed = true;
                        }

                        assigneesCount = assigneesCount + 1;
                    }
                }

                // The current user is not among the assignees
                if (assigneesCount == 0) {
                    isViewed = true;
                }
            } else {
                isViewed = true;
            }
        }
        return isViewed;
    }


    /**
     * "RFI" (case-insensitive) reads relations.rfitypes, and any other key reads
     * relations.generaltypes. Null inputs give an empty list.
     */
    public static ArrayList<CommonWpFilterData> getTypeList(String responseData, String contextKey) {
        ArrayList<CommonWpFilterData> typesList = new ArrayList<>();
        if (responseData != null && contextKey != null) {

            String mType = "";
            String key = "";
            if (contextKey.equalsIgnoreCase("RFI")) {
                key = "rfitypes";
                mType = "RFI";
            } else {
                key = "generaltypes";
                mType = "General";
            }
            Gson gson = new Gson();
            JsonElement jsonElement = gson.fromJson(responseData, JsonElement.class);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            JsonObject rfiTypes = jsonObject.getAsJsonObject("relations");
            if (rfiTypes.has(key)) {
                JsonObject types = rfiTypes.getAsJsonObject(key);
                if (types.has("objects")) {
                    JsonArray objectsArray = types.getAsJsonArray("objects");
                    for (JsonElement objectElement : objectsArray) {
                        JsonObject rootObj = objectElement.getAsJsonObject();
                        JsonObject itemObject = rootObj.get("object").getAsJsonObject();
                        CommonWpFilterData itemData=gson.fromJson(itemObject, CommonWpFilterData.class);
                        // The parsed id is replaced with the category, "RFI" or "General", so
                        // callers can tell which group an item came from.
                        itemData.setId(mType);
                        typesList.add(itemData);

                    }

                }
            }

        }
        return typesList;
    }


    /**
     * Finds the type whose uid matches selectedTypeId, then searches only that type's
     * relations.subtypes for selectedSubTypeId. Uids compare case-insensitively. Returns "-" when
     * the type or subtype is missing.
     */
    public static String getSubTypeName(String contextKey, String selectedTypeId, String selectedSubTypeId, String jsonData) {

        String subTypeName = "-";
        if (jsonData != null && selectedTypeId != null && selectedSubTypeId != null && !selectedSubTypeId.equalsIgnoreCase("")) {
            Gson gson = new Gson();
            JsonElement jsonElement = gson.fromJson(jsonData, JsonElement.class);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            JsonObject rfiTypes = jsonObject.getAsJsonObject("relations");

            if (rfiTypes.has(contextKey)) {
                JsonObject types = rfiTypes.getAsJsonObject(contextKey);
                if (types.has("objects")) {

                    JsonArray objectsArray = types.getAsJsonArray("objects");
                    for (JsonElement aJsonElement : objectsArray) {
                        JsonObject rootObj = aJsonElement.getAsJsonObject();
                        JsonObject itemObject = rootObj.get("object").getAsJsonObject();
                        OptionItem optionItem = gson.fromJson(itemObject, OptionItem.class);
                        if (optionItem.getUid().equalsIgnoreCase(selectedTypeId)) {

                            JsonObject relObject = aJsonElement.getAsJsonObject().get("relations").getAsJsonObject();

                            if (relObject.has("subtypes")) {
                                ArrayList<OptionItem> subTypes = new ArrayList<>();
                                JsonObject subtypes = relObject.getAsJsonObject("subtypes");

                                JsonArray subTypeArray = subtypes.getAsJsonArray("objects");
                                for (JsonElement subName : subTypeArray) {
                                    JsonObject namObj = subName.getAsJsonObject().get("object").getAsJsonObject();
                                    OptionItem itemData = gson.fromJson(namObj, OptionItem.class);

                                    if (itemData.getUid().equalsIgnoreCase(selectedSubTypeId)) {
                                        subTypeName = itemData.getName();
                                        break;

                                    }
                                }
                            }
                            // Only the first matching type is searched, whether or not a subtype
                            // was found in it.
                            break;

                        }

                    }
                }
            }
        }

        return subTypeName;
    }

    /**
     * Getting the Issue Type name
     *
     * @param contextKey context key to be used to get the issue type
     * @param typeUid    uid of the type
     * @param jsonObject json data from which to search the types list
     * @return the type name
     */
    public static String getIssueTypeName(String contextKey, String typeUid, String jsonObject) {

        // Returns the name of the first object under relations.<contextKey>.objects whose uid
        // matches, ignoring case. Otherwise returns "-".
        if (typeUid != null && jsonObject != null) {
            Gson gson = new Gson();
            JsonElement jsonElement = gson.fromJson(jsonObject, JsonElement.class);
            JsonObject rjsonObject = jsonElement.getAsJsonObject();
            JsonObject rfiTypes = rjsonObject.getAsJsonObject("relations");

            if (rfiTypes.has(contextKey)) {
                JsonObject types = rfiTypes.getAsJsonObject(contextKey);
                if (types.has("objects")) {

                    JsonArray objectsArray = types.getAsJsonArray("objects");
                    for (JsonElement aJsonElement : objectsArray) {
                        JsonObject rootObj = aJsonElement.getAsJsonObject();
                        JsonObject itemObject = rootObj.get("object").getAsJsonObject();
                        OptionItem optionItem = gson.fromJson(itemObject, OptionItem.class);
                        if (optionItem.getUid().equalsIgnoreCase(typeUid)) {
                            return optionItem.getName();
                        }
                    }
                }
            }
        }

        return "-";
    }


    /**
     * A null list is treated as empty, so the result is "-". The first uid match, ignoring case,
     * wins.
     */
    public static String getIssueOwnerNameFromID(String ownerUid, ArrayList<UserInfo> userInfos) {
        String ownerName = "-";
        if (userInfos == null) {
            userInfos = new ArrayList<>();
        }
        if (userInfos != null && userInfos.size() > 0) {
            if (ownerUid != null) {
                for (UserInfo userInfo : userInfos) {
                    if (userInfo.getUid().equalsIgnoreCase(ownerUid)) {
                        return getDisplayName(userInfo);
                    }
                }
            }
        }

        return ownerName;
    }


    public static TextView setTextViewValue(TextView textView, String text) {
        // The default form shows "-" when there is no text and adds no prefix or postfix.
        return setTextViewValue(textView, text, "-", "", "");
    }


    /**
     * Populate the textview given the inputs
     *
     * @param textView        widget to populate
     * @param text            text to be used to populate the text view
     * @param noneText        optional state text to set when there's no text
     * @param prefixText      prefix one wants to add
     * @param postFixText postFix text to append
     * @return populated textview
     */
    public static TextView setTextViewValue(TextView textView, String text, String noneText, String prefixText,
                                            String postFixText) {
        // A null prefix or postfix counts as missing data and shows noneText, just like null or
        // empty text.
        if (text == null || text.equalsIgnoreCase("") || prefixText == null || postFixText == null) {
            textView.setText(noneText);
        } else {
            textView.setText(prefixText + "" + text + "" + postFixText);
        }


        return textView;
    }

    /**
     * Getting the discipline name based on the UID given
     *
     * @param disc_id discipline UID to search the discipline name
     * @param jsonObj json data from which to search the discipline list
     * @return the discipline name or "-" if the ID is null
     */
    public static String getDisciplineName(String disc_id, String jsonObj) {
        // Discipline objects have uid and name like statuses, so they are read with the
        // WorkPackageStatus model. Returns "-" when there is no match or on null input.
        if (jsonObj != null && disc_id != null) {
            Gson gson = new Gson();
            JsonElement jsonElement = gson.fromJson(jsonObj, JsonElement.class);
            JsonObject jsonObject = jsonElement.getAsJsonObject();
            JsonObject relations = jsonObject.getAsJsonObject("relations");

            if (relations.has("disciplines")) {
                JsonObject types = relations.getAsJsonObject("disciplines");
                if (types.has("objects")) {

                    JsonArray objectsArray = types.getAsJsonArray("objects");
                    for (JsonElement aJsonElement : objectsArray) {
                        JsonObject rootObj = aJsonElement.getAsJsonObject();
                        JsonObject itemObject = rootObj.get("object").getAsJsonObject();
                        WorkPackageStatus optionItem = gson.fromJson(itemObject, WorkPackageStatus.class);
                        if (optionItem.getUid().equalsIgnoreCase(disc_id)) {
                            return optionItem.getName();
                        }

                    }
                }
            }

        }

        return "-";
    }


    /**
     * The method pass for validating the todays date is within the start,end date.
     *
     * @param startDate
     * @param endDate
     * @param todaysDate
     * @return
     */
    public static boolean isInBetweenDate(String startDate, String endDate, String todaysDate) {
        // todaysDate must be in server format with millis, and it is cut down to "yyyy-MM-dd".
        // startDate and endDate must already be "yyyy-MM-dd".
        todaysDate = convertDateAsAppStandard(todaysDate);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        boolean isToDayIncludes = false;
        try {

            Date strDate = sdf.parse(startDate);
            Date enDate = sdf.parse(endDate);
            Date today = sdf.parse(todaysDate);
            if (today.after(strDate) && today.before(enDate)) {
                isToDayIncludes = true;
            }
            // Both endpoints count as inside the range, so the check is inclusive. A parse failure
            // leaves the result false.
            if (today.equals(strDate)) {
                isToDayIncludes = true;
            } else if (today.equals(enDate)) {
                isToDayIncludes = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isToDayIncludes;
    }


    /**
     * Returns the uid of the first classification_tree child whose id matches key, ignoring case.
     * Otherwise returns "".
     */
    public static String getDraftClassificationUid(JsonObject classificationData, String key) {
        if (classificationData != null) {
            Gson gson = new Gson();
            JsonObject classification_tree = classificationData.getAsJsonObject("classification_tree");
            if (classification_tree.has("children")) {
                JsonArray childrenArray = classification_tree.getAsJsonArray("children");
                for (JsonElement jsonElement1 : childrenArray) {
                    IssueTypeItem typeItem = gson.fromJson(jsonElement1.getAsJsonObject(), IssueTypeItem.class);
                    if (typeItem.getId() != null && typeItem.getId().equalsIgnoreCase(key)) {
                        return typeItem.getUid();
                    }
                }
            }
        }

        return "";
    }


    /**
     * The method pass for calculating the log value for a give value.
     *
     * @param x
     * @param base
     * @return
     */
    public static int logC(Double x, Double base) {
        // The result is cast to int, which truncates toward zero. This is the floor of log base
        // `base` of x for x >= 1.
        return (int) (Math.log(x) / Math.log(base));
    }

    /**
     *The method pass for calculating the storage value and Returning as human readable format also attach the KB,MB.GB..etc at last of the value example : 10KB.
     * @param size
     * @return
     */
    public static String readableMemoryValue(int size) {
        // Zero and negative sizes return early so that log is never taken of a non-positive value.
        if (size <= 0) return "0 Bytes";
        final String[] units = new String[]{"Bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB"};
        // Picks the unit by whole powers of 1024. 1536 gives 1, so "KB", and 1536 / 1024 = 1.5
        // prints as "1.5 KB". Because size is an int, the index never passes "GB".
        int digitGroups = logC(Double.valueOf(size), 1024.0);

        return getRoundedToZeroDec(Double.valueOf(size / Math.pow(1024, Double.valueOf(digitGroups))).floatValue()) + " " + units[digitGroups];
    }

    /**
     * The Pass method for checking the given String is contain the Integer value at Begin.
     * @param data
     * @return
     */
    public static boolean isContainIntegerAtBegining(String data) {
        if (data != null && !data.isEmpty()) {
            char firstCharacter = data.charAt(0);
            if (Character.isDigit(firstCharacter)) {
                return true;
            }
        }

        return false;
    }


    /**
     * The method pass for getting the Int value from a String.
     * @param data
     * @return
     */
    public static int getIntValFromString(String data) {
        // Collects only the leading digits, so "12abc" gives 12. The string must start with a
        // digit (see isContainIntegerAtBegining), and the digit run must fit in an int, before
        // Integer.parseInt runs. Null input gives 0.
        int correctIntegerVal = 0;
        if (data != null) {
            String integerVal = "";
            for (int i = 0; i < data.length(); i++) {
                char d = data.charAt(i);
                // Whether the character is Integer.
                if (Character.isDigit(d)) {
                    integerVal = integerVal + data.charAt(i);
                } else {
                    break;
                }
            }
            correctIntegerVal = Integer.parseInt(integerVal);
        }

        return correctIntegerVal;
    }

    /**
     * The method pass for checking the String contain any special characters at Begin.
     * @param data
     * @return
     */
    public static boolean isContainSpecialCharAtBegining(String data) {
        // Only the first character is tested against this set. The set contains '/' and '*' more
        // than once, which does not change the result.
        String specialChars = "~/*!@#$%^&*()\"{}_[]|\\?/<>,.";

        if (data != null && !data.isEmpty()) {
            if (specialChars.contains(data.substring(0, 1))) {
                return true;
            }
        }

        return false;
    }


    /**
     *The method pass for converting the String Date from Local to UTC
     * @param localFormatedDate
     * @return
     */
    public static String getLocalToUTCDate(String localFormatedDate) {
        // Reads a local wall-clock time without a zone marker and returns the same instant in UTC
        // with a literal 'Z'. In a UTC+2 zone, 10:00:00.000 becomes 08:00:00.000Z. Null input
        // returns "", and any parse error also returns "".
        String utcDateString = "";
        if (localFormatedDate != null) {
            SimpleDateFormat inFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            try {
                Date date = inFormat.parse(localFormatedDate);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);

                TimeZone tz = TimeZone.getTimeZone("UTC");
                // Setting the Calendar's zone does not move the instant. The shift to UTC comes
                // only from the formatter's zone set below.
                calendar.setTimeZone(tz);

                Date dateUTC = calendar.getTime();

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                utcDateString = sdf.format(dateUTC);
                return utcDateString;
            } catch (Exception p) {
                return "";
            }
        }

        return utcDateString;
    }

    /**
     * The method pass for converting the String Date from UTC to Local
     * @param formattedDateString
     * @return
     */
    public static String getUTCToLocalDate(String formattedDateString) {
        // Parses a UTC string ending in a literal 'Z' and formats it in the device's default zone,
        // still ending in 'Z'. Null input returns "". An empty or unparsable string leaves the
        // Date at "now", so the current local time is returned.
        String localFormattedStartDate = "";
        if (formattedDateString != null) {
            Date formattedStartDate = new Date();
            if (formattedDateString != null && !formattedDateString.isEmpty()) {
                //we have actual string value now so parse that to date format:

                SimpleDateFormat ffffsdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                ffffsdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                /**
                 * STEP 1
                 * convert the formatted date string to UTC date format object
                 */
                try {
                    formattedStartDate = ffffsdf.parse(formattedDateString);

                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }

            // No zone is set on this formatter, so it uses the default zone. That is what turns
            // the UTC instant into local wall-clock time.
            SimpleDateFormat ffff1sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            localFormattedStartDate = ffff1sdf.format(formattedStartDate);

        }

        return localFormattedStartDate;
    }

    /**
     * The method pass for getting the Time Part from the given 24 hour format.
     *
     * @param hourOfDay : Hour in 24 hour format
     * @return
     */
    public static String getTimeParts(int hourOfDay) {
        // Hours 12 to 23 are PM and 0 to 11 are AM, matching getTwelveHourFormat.
        return hourOfDay >= 12 ? "PM" : "AM";
    }

}
