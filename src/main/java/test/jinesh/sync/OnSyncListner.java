/*
 * Callback that takes a flag saying whether network data is available.
 */
package test.jinesh.sync;

//网络同步代理器
public interface OnSyncListner {
    void onSync(boolean dataAvailable);
}
