/*
 * Maps order state names such as "Running" or "Canceled" to localized status bar text. The map is
 * built once from the Context's string resources on the first call, wrapped as read-only and
 * cached in a static field; later calls return that same map.
 */
package ua.tormero.taxiclient;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ExecutionStatus {
    public static final String WAITING_CAR_SEARCH = "WaitingCarSearch";
    public static final String SEARCHES_FOR_CAR = "SearchesForCar";
    public static final String CAR_FOUND = "CarFound";
    public static final String RUNNING = "Running";
    public static final String CANCELED = "Canceled";
    public static final String EXECUTED = "Executed";

    /**
     * Stays null until the first call of getExecutionStatus; volatile makes the map reference,
     * written after all entries are put, visible to other threads.
     */
    private volatile static Map<String, String> mExecutionStatus = null;

    /**
     * Keys must match the constant strings exactly, including case; a name that is not among them
     * gets null from the returned map.
     */
    public static Map<String, String> getExecutionStatus(Context context) {
        if (mExecutionStatus == null) {
            Map<String, String> tmpMap = new HashMap<String, String>();
            tmpMap.put(WAITING_CAR_SEARCH, context.getString(R.string.status_bar_order_WaitingCarSearch));
            tmpMap.put(SEARCHES_FOR_CAR, context.getString(R.string.status_bar_order_SearchesForCar));
            tmpMap.put(CAR_FOUND, context.getString(R.string.status_bar_order_CarFound));
            tmpMap.put(RUNNING, context.getString(R.string.status_bar_order_Running));
            tmpMap.put(CANCELED,  context.getString(R.string.status_bar_order_Canceled));
            tmpMap.put(EXECUTED,  context.getString(R.string.status_bar_order_Executed));
            mExecutionStatus = Collections.unmodifiableMap(tmpMap);
        }
        return mExecutionStatus;
    }
}
