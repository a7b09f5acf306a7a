/*
 * Collects the tracked state of one order. This covers id, cost, currency, car and driver details,
 * required time, close and cancel reasons, an archive flag, the driver car's position readings,
 * start and end addresses, and two cancel-related values. Most accessors add an OrderStatus prefix
 * that the fields lack; for example, carInfo is read by getOrderStatusCarInfo. The last two fields
 * are public, so they can be set directly as well as through their accessors.
 */
package ua.tormero.taxiclient.model;

public class OrderStatus {

    private String orderID;
    private String orderCost;
    private String currency;
    private String carInfo;
    private String driverPhone;
    private String requiredTime;
    /**
     * closeReason is a primitive int, so an order with no reason set reads 0. This class gives no
     * meaning to particular code values.
     */
    private int closeReason;
    private String cancelReasonComment;
    /**
     * The archive flag defaults to false and is read through getIsOrderArchive.
     */
    private boolean isOrderArchive;
    /**
     * The car's latitude and longitude are boxed Doubles that stay null until set. Altitude,
     * accuracy and bearing are kept as strings, while speed is an int that defaults to 0.
     */
    private Double driverCarLat;
    private Double driverCarLng;
    private String driverCarTimePositionedUtc;
    private String driverCarAltitude;
    private String driverCarAccuracy;
    private String driverCarBearing;
    private int driverCarSpeed;
    private String driverCarStatus;
    /**
     * The From and To pairs keep street name and number apart, and nothing here joins them into
     * one address line.
     */
    private String addressFromName;
    private String addressFromNumber;
    private String addressToName;
    private String addressToNumber;
    /**
     * These two fields are public, so code can write them without calling the setters. The setters
     * add no checks, so both paths leave the same value.
     */
    public String dispatchingOrderUidCancel;
    /**
     * orderClientCancelResult defaults to 0 when it is never assigned.
     */
    public int orderClientCancelResult;

    /**
     * The getter and setter names do not match the field name orderID, so search by accessor name
     * when tracing uses.
     */
    public String getOrderStatusID() {
        return orderID;
    }
    public void setOrderStatusID(String orderID) {
        this.orderID = orderID;
    }

    public String getOrderStatusCost() {
        return orderCost;
    }
    public void setOrderStatusCost(String orderCost) {
        this.orderCost = orderCost;
    }

    public String getOrderStatusCurrency() {
        return currency;
    }
    public void setOrderStatusCurrency(String currency) {
        this.currency = currency;
    }

    public String getOrderStatusCarInfo() {
        return carInfo;
    }
    public void setOrderStatusCarInfo(String carInfo) {
        this.carInfo = carInfo;
    }

    public String getOrderStatusDriverPhone() {
        return driverPhone;
    }
    public void setOrderStatusDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getOrderStatusRequiredTime() {
        return requiredTime;
    }
    public void setOrderStatusRequiredTime(String requiredTime) {
        this.requiredTime = requiredTime;
    }

    public int getOrderStatusCloseReason() {
        return closeReason;
    }
    public void setOrderStatusCloseReason(int closeReason) {
        this.closeReason = closeReason;
    }

    public String getOrderStatusCancelReasonComment() {
        return cancelReasonComment;
    }
    public void setOrderStatusCancelReasonComment(String cancelReasonComment) {
        this.cancelReasonComment = cancelReasonComment;
    }

    /**
     * Returns the primitive flag, so an unset status reports false rather than null.
     */
    public boolean getIsOrderArchive() {
        return isOrderArchive;
    }
    public void setIsOrderArchive(boolean isOrderArchive) {
        this.isOrderArchive = isOrderArchive;
    }

    public Double getDriverCarLat() {
        return driverCarLat;
    }
    public void setDriverCarLat(Double driverCarLat) {
        this.driverCarLat = driverCarLat;
    }

    public Double getDriverCarLng() {
        return driverCarLng;
    }
    public void setDriverCarLng(Double driverCarLng) {
        this.driverCarLng = driverCarLng;
    }

    public String getOrderStatusDriverCarTimePositionedUtc() {
        return driverCarTimePositionedUtc;
    }
    public void setOrderStatusDriverCarTimePositionedUtc(String driverCarTimePositionedUtc) {
        this.driverCarTimePositionedUtc = driverCarTimePositionedUtc;
    }

    public String getOrderStatusDriverCarAltitude() {
        return driverCarAltitude;
    }
    public void setOrderStatusDriverCarAltitude(String driverCarAltitude) {
        this.driverCarAltitude = driverCarAltitude;
    }

    public String getOrderStatusDriverCarAccuracy() {
        return driverCarAccuracy;
    }
    public void setOrderStatusDriverCarAccuracy(String driverCarAccuracy) {
        this.driverCarAccuracy = driverCarAccuracy;
    }

    public String getOrderStatusDriverCarBearing() {
        return driverCarBearing;
    }
    public void setOrderStatusDriverCarBearing(String driverCarBearing) {
        this.driverCarBearing = driverCarBearing;
    }

    public int getOrderStatusDriverCarSpeed() {
        return driverCarSpeed;
    }
    /**
     * The writer for driverCarSpeed is named setOrderStatusDdriverCarSpeed, while its reader is
     * getOrderStatusDriverCarSpeed.
     */
    public void setOrderStatusDdriverCarSpeed(int driverCarSpeed) {
        this.driverCarSpeed = driverCarSpeed;
    }

    public String getOrderStatusDriverCarStatus() {
        return driverCarStatus;
    }
    public void setOrderStatusDriverCarStatus(String driverCarStatus) {
        this.driverCarStatus = driverCarStatus;
    }

    public String getOrderStatusAddressFromName() {
        return addressFromName;
    }
    public void setOrderStatusAddressFromName(String addressFromName) {
        this.addressFromName = addressFromName;
    }

    public String getOrderStatusAddressFromNumber() {
        return addressFromNumber;
    }
    public void setOrderStatusAddressFromNumber(String addressFromNumber) {
        this.addressFromNumber = addressFromNumber;
    }

    public String getOrderStatusAddressToName() {
        return addressToName;
    }
    public void setOrderStatusAddressToName(String addressToName) {
        this.addressToName = addressToName;
    }

    public String getOrderStatusAddressToNumber() {
        return addressToNumber;
    }
    public void setOrderStatusAddressToNumber(String addressToNumber) {
        this.addressToNumber = addressToNumber;
    }

    public String getDispatchingOrderUidCancel() {
        return dispatchingOrderUidCancel;
    }

    public void setDispatchingOrderUidCancel(String dispatchingOrderUidCancel) {
        this.dispatchingOrderUidCancel = dispatchingOrderUidCancel;
    }

    public int getOrderClientCancelResult() {
        return orderClientCancelResult;
    }

    public void setOrderClientCancelResult(int orderClientCancelResult) {
        this.orderClientCancelResult = orderClientCancelResult;
    }

}
