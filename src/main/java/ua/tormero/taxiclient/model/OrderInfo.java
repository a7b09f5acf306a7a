/*
 * Carries the details of one order. These are the id, cost and currency, a discount flag, two
 * integer timing values for finding a car, two address groups with coordinates, two error strings
 * and a required time. The In and Out fields form parallel groups, each with a street name, a
 * number, a latitude and a longitude. Only accessors are present, and no method checks or links
 * the values.
 */
package ua.tormero.taxiclient.model;

public class OrderInfo {

    private String orderId;
    /**
     * The cost is held as a String, not a number, so any arithmetic on it needs a parse that this
     * class does not do.
     */
    private String orderCost;
    private String currency;
    private boolean isDiscountTrip;
    /**
     * Both timing values are ints that default to 0, and their unit is not fixed here.
     */
    private int findCarTimeout;
    private int findCarDelay;
    private String addressNameIn;
    private String addressNumberIn;
    /**
     * The In and Out coordinates are boxed Doubles that stay null until set, so unboxing an unset
     * one throws NullPointerException.
     */
    private Double latitudeIn;
    private Double longitudeIn;
    private String addressNameOut;
    private String addressNumberOut;
    private Double latitudeOut;
    private Double longitudeOut;
    private String errorMessage;
    private String errorMessageText;
    private String requiredTime;

    public String getAddressNameIn() {
        return addressNameIn;
    }
    public void setAddressNameIn(String addressNameIn) {
        this.addressNameIn = addressNameIn;
    }

    public String getAddressNumberIn() {
        return addressNumberIn;
    }
    public void setAddressNumberIn(String addressNumberIn) {
        this.addressNumberIn = addressNumberIn;
    }

    public Double getLatitudeIn() {
        return latitudeIn;
    }
    public void setLatitudeIn(Double latitudeIn) {
        this.latitudeIn = latitudeIn;
    }

    public Double getLongitudeIn() {
        return longitudeIn;
    }
    public void setLongitudeIn(Double longitudeIn) {
        this.longitudeIn = longitudeIn;
    }

    public String getAddressNameOut() {
        return addressNameOut;
    }
    public void setAddressNameOut(String addressNameOut) {
        this.addressNameOut = addressNameOut;
    }

    public String getAddressNumberOut() {
        return addressNumberOut;
    }
    public void setAddressNumberOut(String addressNumberOut) {
        this.addressNumberOut = addressNumberOut;
    }

    public Double getLatitudeOut() {
        return latitudeOut;
    }
    /**
     * The writer for latitudeOut is named setLatitudeIOut, while its reader is getLatitudeOut.
     */
    public void setLatitudeIOut(Double latitudeOut) {
        this.latitudeOut = latitudeOut;
    }

    public Double getLongitudeOut() {
        return longitudeOut;
    }
    public void setLongitudeOut(Double longitudeOut) {
        this.longitudeOut = longitudeOut;
    }

    public String getOrderId() {
        return orderId;
    }
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderCost() {
        return orderCost;
    }
    public void setOrderCost(String orderCost) {
        this.orderCost = orderCost;
    }

    public String getCurrency() {
        return currency;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public boolean isDiscountTrip() {
        return isDiscountTrip;
    }
    /**
     * The writer is setIsDiscountTrip and the reader is isDiscountTrip; both touch the same
     * boolean, which defaults to false.
     */
    public void setIsDiscountTrip(boolean isDiscountTrip) {
        this.isDiscountTrip = isDiscountTrip;
    }

    public int getFindCarTimeout() {
        return findCarTimeout;
    }
    public void setFindCarTimeout(int findCarTimeout) {
        this.findCarTimeout = findCarTimeout;
    }

    public int getFindCarDelay() {
        return findCarDelay;
    }
    public void setFindCarDelay(int findCarDelay) {
        this.findCarDelay = findCarDelay;
    }

    /**
     * errorMessage and errorMessageText are independent fields, and setting one leaves the other
     * unchanged.
     */
    public String getErrorMessage() { return errorMessage; }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessageText() {
        return errorMessageText;
    }
    public void setErrorMessageText(String errorMessageText) {
        this.errorMessageText = errorMessageText;
    }

    public String getRequiredTime() {
        return requiredTime;
    }
    /**
     * The required time is stored as an unparsed string.
     */
    public void setRequiredTime(String requiredTime) {
        this.requiredTime = requiredTime;
    }

}
