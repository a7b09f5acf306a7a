// Stand-in for Google Play services common: ResultCallback.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
