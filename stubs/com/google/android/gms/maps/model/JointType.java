// Stand-in for Google Play services maps: JointType values of polyline joints.
package com.google.android.gms.maps.model;

public final class JointType {

    public static final int ROUND = 2;

    private JointType() {
    }
}
