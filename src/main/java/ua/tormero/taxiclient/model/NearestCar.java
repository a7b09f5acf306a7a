/*
 * Describes one car's last reported position and state as a mutable bean. It holds coordinates, a
 * position time string, four integer readings (altitude, accuracy, bearing, speed), a GPS status
 * string, two string lists for car types and options, and a status string. Each field has one
 * getter and one setter, and no method links the fields or checks their ranges.
 */
package ua.tormero.taxiclient.model;

import java.util.List;

public class NearestCar {

    /**
     * The coordinates are boxed Doubles and stay null until set. The integer readings below are
     * primitives that default to 0, so a missing altitude or speed looks the same as a real zero.
     */
    private Double driverPositionLatitude;
    private Double driverPositionLongitude;
    /**
     * The position time is an unparsed string, so its format depends entirely on what is passed to
     * the setter.
     */
    private String driverTimePositioned;
    private int driverAltitude;
    private int driverAccuracy;
    private int driverBearing;
    private int driverSpeed;
    private String driverGPSStatus;
    /**
     * The setters store the given list reference as is and the getters return that same reference.
     * A change made to the list through either side is seen by both, and each list is null until
     * set.
     */
    private List<String> carTypeList;
    private List<String> carOptionsList;
    private String carStatus;


    public Double getDriverPositionLatitude() {
        return driverPositionLatitude;
    }

    public void setDriverPositionLatitude(Double driverPositionLatitude) {
        this.driverPositionLatitude = driverPositionLatitude;
    }

    public Double getDriverPositionLongitude() {
        return driverPositionLongitude;
    }

    public void setDriverPositionLongitude(Double driverPositionLongitude) {
        this.driverPositionLongitude = driverPositionLongitude;
    }

    public String getDriverTimePositioned() {
        return driverTimePositioned;
    }

    public void setDriverTimePositioned(String driverTimePositioned) {
        this.driverTimePositioned = driverTimePositioned;
    }

    public int getDriverAltitude() {
        return driverAltitude;
    }

    public void setDriverAltitude(int driverAltitude) {
        this.driverAltitude = driverAltitude;
    }

    public int getDriverAccuracy() {
        return driverAccuracy;
    }

    public void setDriverAccuracy(int driverAccuracy) {
        this.driverAccuracy = driverAccuracy;
    }

    public int getDriverBearing() {
        return driverBearing;
    }

    public void setDriverBearing(int driverBearing) {
        this.driverBearing = driverBearing;
    }

    public int getDriverSpeed() {
        return driverSpeed;
    }

    public void setDriverSpeed(int driverSpeed) {
        this.driverSpeed = driverSpeed;
    }

    public String getDriverGPSStatus() {
        return driverGPSStatus;
    }

    public void setDriverGPSStatus(String driverGPSStatus) {
        this.driverGPSStatus = driverGPSStatus;
    }

    public List<String> getCarTypeList() {
        return carTypeList;
    }

    public void setCarTypeList(List<String> carTypeList) {
        this.carTypeList = carTypeList;
    }

    public List<String> getCarOptionsList() {
        return carOptionsList;
    }

    public void setCarOptionsList(List<String> carOptionsList) {
        this.carOptionsList = carOptionsList;
    }

    public String getCarStatus() {
        return carStatus;
    }

    public void setCarStatus(String carStatus) {
        this.carStatus = carStatus;
    }
}
