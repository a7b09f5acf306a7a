/*
 * Shared string keys: the broadcast action and the extra name that holds the availability flag.
 */
package test.jinesh.sync;

//同步
public class Sync {
    public static final String NETWORK_DETECTOR = "test.jinesh.sync.DATA_AVAILABLE";
    public static final String DATA_AVAILABLE = "isDataAvailable";
    public static final String ON_SYNC = "onSync";
}
