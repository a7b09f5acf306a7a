/*
 * Holds one change to a bonus balance: the order it belongs to, when it happened, the change and
 * the balance after it, and a reason code with its description and route text. It is a plain
 * holder with no validation. It is neither Serializable nor Parcelable, so as written it cannot be
 * placed in a Bundle or Intent extra.
 */
package ua.tormero.taxiclient.model;

public class Bonuses {
    private String dispatchingOrderId;
    private String date;
    /**
     * The change is kept as text while the resulting balance is an int, so any arithmetic between
     * them needs parsing first; nothing here checks that the two agree.
     */
    private String changeValue;
    private int valueAfterChange;
    /**
     * The code and its description are stored separately and never checked against each other.
     */
    private int reasonCode;
    private String reasonDescr;
    private String orderRouteInfo;


    public String getDispatchingOrderId() {
        return dispatchingOrderId;
    }

    public void setDispatchingOrderId(String dispatchingOrderId) {
        this.dispatchingOrderId = dispatchingOrderId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getChangeValue() {
        return changeValue;
    }

    public void setChangeValue(String changeValue) {
        this.changeValue = changeValue;
    }

    public int getValueAfterChange() {
        return valueAfterChange;
    }

    public void setValueAfterChange(int valueAfterChange) {
        this.valueAfterChange = valueAfterChange;
    }

    public int getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(int reasonCode) {
        this.reasonCode = reasonCode;
    }

    public String getReasonDescr() {
        return reasonDescr;
    }

    public void setReasonDescr(String reasonDescr) {
        this.reasonDescr = reasonDescr;
    }

    public String getOrderRouteInfo() {
        return orderRouteInfo;
    }

    public void setOrderRouteInfo(String orderRouteInfo) {
        this.orderRouteInfo = orderRouteInfo;
    }
}
