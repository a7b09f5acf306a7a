/*
 * Turns driver status codes, carried as decimal strings "0" to "12", into localized text for a
 * running order, where each code maps to a title and a detail string. getDriverExecutionStatus
 * builds this lookup table once from the Context's string resources and caches it in a static
 * field. Both accessor methods call it first so the cache is filled before they read the field
 * directly. The accessors also share a static flag in Constants: seeing code "5" sets it, and from
 * then on an empty title resolves to the on-my-way text instead of the car-in-place text.
 */
package ua.tormero.taxiclient;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DriverExecutionStatus {

    /**
     * Keys of the inner map for each status: TITLE_STATUS holds the short heading and
     * DETAIL_STATUS the longer description.
     */
    public static final String TITLE_STATUS = "title_status";
    public static final String DETAIL_STATUS = "status_detail";

    /**
     * These codes are the keys of the outer map, so lookups need the exact string, e.g. "5" and
     * not "05".
     */
    public static final String DEFAULT_0 = "0";
    public static final String LATE_ARRIVALE_1 = "1";
    public static final String BY_THE_ADRESS_2 = "2";
    public static final String TAKE_PASSENGER_3 = "3";
    public static final String IDLE_4 = "4";
    public static final String WITH_PASSENGER_5 = "5";
    public static final String EXTENTION_ROUTE_6 = "6";
    public static final String CLOSE_ORDER_7 = "7";
    public static final String WITHDRAW_ORDER_8 = "8";
    public static final String NOT_FIND_9 = "9";
    public static final String IN_TIME_WIIL_BE_10 = "10";
    public static final String WAITING_TIME_START_11 = "11";
    public static final String WAITING_TIME_END_12 = "12";

    /**
     * Stays null until the first call of getDriverExecutionStatus; volatile makes the reference,
     * written after the table is filled, visible to other threads.
     */
    private volatile static Map<String, HashMap<String, String>> mDriverExecutionStatus = null;

    /**
     * Builds the table on the first call and returns the same read-only map afterwards. Strings
     * come only from the context passed on that first call, so later calls with another context
     * (for example after a locale change) do not refresh it.
     */
    public static Map<String, HashMap<String, String>> getDriverExecutionStatus(Context context) {
        if (mDriverExecutionStatus == null) {
            Map<String, HashMap<String,String>> tmpMap = new HashMap<String, HashMap<String,String>>();
            HashMap<String, String> tmp;

            // Codes 0, 11 and 12 get an empty title; getDriverExecutionStatusTitle replaces an
            // empty title with one chosen by Constants.WITH_PASSENGER_STATUS.
            tmp= new HashMap<String, String>();
            tmp.put(TITLE_STATUS, "");
            tmp.put(DETAIL_STATUS, context.getString(R.string.driver_execution_status_0));
            tmpMap.put(DEFAULT_0, tmp);

            // Codes share title strings: 1, 8, 9 and 10 use the auto-feed title, 2 to 4 use the
            // car-in-place title, and 5 to 7 use the on-my-way title.
            tmp= new HashMap<String, String>();
            tmp.put(TITLE_STATUS, context.getString(R.string.order_running_auto_feed));
            tmp.put(DETAIL_STATUS, context.getString(R.string.driver_execution_status_1));
            tmpMap.put(LATE_ARRIVALE_1, tmp);

            tmp= new HashMap<String, String>();
            tmp.put(TITLE_STATUS, context.getString(R.string.order_running_car_in_place));
            tmp.put(DETAIL_STATUS, context.getString(R.string.driver_execution_status_2));
            tmpMap.put(BY_THE_ADRESS_2, tmp);

            tmp= new HashMap<String, String>();
            tmp.put(TITLE_STATUS, context.getString(R.string.order_running_car_in_place));
            tmp.put(DETAIL_STATUS, context.getString(R.string.driver_execution_status_3));
            tmpMap.put(TAKE_PASSENGER_3, tmp);

            tmp= new HashMap<String, String>();
            tmp.put(TITLE_STATUS, context.getString(R.string.order_running_car_in_place));
            tmp.put(DETAIL_STATUS, context.getString(R.string.driver_execution_status_4));
            tmpMap.put(IDLE_4, tmp);

            tmp= new HashMap<String, String>();
            tmp.put(TITLE_STATUS, context.getString(R.string.order_running_on_my_way));
            tmp.put(DETAIL_STATUS, context.getString(R.string.driver_execution_status_5));
            tmpMap.put(WITH_PASSENGER_5, tmp);

            tmp= new HashMap<String, String>();
            tmp.put(TITLE_STATUS, context.getString(R.string.order_running_on_my_way));
            tmp.put(DETAIL_STATUS, context.getString(R.string.driver_execution_status_6));
            tmpMap.put(EXTENTION_ROUTE_6, tmp);

            tmp= new HashMap<String, String>();
            tmp.put(TITLE_STATUS, context.getString(R.string.order_running_on_my_way));
            tmp.put(DETAIL_STATUS, context.getString(R.string.driver_execution_status_7));
            tmpMap.put(CLOSE_ORDER_7, tmp);

            tmp= new HashMap<String, String>();
            tmp.put(TITLE_STATUS, context.getString(R.string.order_running_auto_feed));
            tmp.put(DETAIL_STATUS, context.getString(R.string.driver_execution_status_8));
            tmpMap.put(WITHDRAW_ORDER_8, tmp);

            tmp= new HashMap<String, String>();
            tmp.put(TITLE_STATUS, context.getString(R.string.order_running_auto_feed));
            tmp.put(DETAIL_STATUS, context.getString(R.string.driver_execution_status_9));
            tmpMap.put(NOT_FIND_9, tmp);

            tmp= new HashMap<String, String>();
            tmp.put(TITLE_STATUS, context.getString(R.string.order_running_auto_feed));
            tmp.put(DETAIL_STATUS, context.getString(R.string.driver_execution_status_10));
            tmpMap.put(IN_TIME_WIIL_BE_10, tmp);

            tmp= new HashMap<String, String>();
            tmp.put(TITLE_STATUS, "");
            tmp.put(DETAIL_STATUS, context.getString(R.string.driver_execution_status_11));
            tmpMap.put(WAITING_TIME_START_11, tmp);

            tmp= new HashMap<String, String>();
            tmp.put(TITLE_STATUS, "");
            tmp.put(DETAIL_STATUS, context.getString(R.string.driver_execution_status_12));
            tmpMap.put(WAITING_TIME_END_12, tmp);

            // The field is assigned only after every entry is in tmpMap, and the unmodifiable
            // wrapper stops callers from putting or removing status codes.
            mDriverExecutionStatus = Collections.unmodifiableMap(tmpMap);
        }
        return mDriverExecutionStatus;
    }

    public static String getDriverExecutionStatusTitle(Context context, String driverStatus){
        // Called only to fill the cache; the returned map is ignored because the next line reads
        // the field directly.
        DriverExecutionStatus.getDriverExecutionStatus(context);
        String s = mDriverExecutionStatus.get(driverStatus).get(TITLE_STATUS);
        // An empty title falls back on the flag: code "11" after a "5" has been seen gives the
        // on-my-way title, and before any "5" it gives the car-in-place title.
        if (s.isEmpty())
        {
            if (Constants.WITH_PASSENGER_STATUS)
                s = context.getString(R.string.order_running_on_my_way);
            else
                s = context.getString(R.string.order_running_car_in_place);
        }
        // The flag is set after the fallback is chosen, so the "5" call takes its title from the
        // table and only later calls see the flag as true; nothing in this class sets it back to
        // false.
        if (driverStatus.equals(WITH_PASSENGER_5))
            Constants.WITH_PASSENGER_STATUS = true;

        return s;
    }
    /**
     * Returns the detail text for a code and sets the same flag as the title method when the code
     * is "5", so calling either method records that code 5 was seen.
     */
    public static String getDriverExecutionStatusDetail(Context context, String driverStatus){
        DriverExecutionStatus.getDriverExecutionStatus(context);
        if (driverStatus.equals(WITH_PASSENGER_5))
            Constants.WITH_PASSENGER_STATUS = true;

        return mDriverExecutionStatus.get(driverStatus).get(DETAIL_STATUS);
    }
}
