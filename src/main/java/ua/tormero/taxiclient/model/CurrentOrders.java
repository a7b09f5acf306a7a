/*
 * Holds one current order: ids, the city, times, costs, driver phone, car info and rating, pickup
 * and drop-off address parts, route points, payBonus and payCard, start coordinates and a set of
 * feature flags. The flags are set from ints and read back as booleans, and only the value 1
 * counts as true. setDriverComment strips every "null" substring on the way in; the other non-flag
 * setters store values as given. The class is Serializable and so are its routeList elements, so a
 * whole order with its routes can be serialized.
 */
package ua.tormero.taxiclient.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CurrentOrders implements Serializable {
    /**
     * This int is separate from the String orderId, and nothing here keeps the two in step.
     */
    private int currentOrdersId;
    private String orderId;
    private int cityId;
    private String cityName;
    private String createDate;
    /**
     * An int rather than a boolean, unlike the flag fields, and any value is stored as given.
     */
    private int reservation;
    private String requiredTime;
    /**
     * orderCost and orderAddCost are boxed Doubles that stay null until set. Unboxing either one
     * before then throws NullPointerException.
     */
    private Double orderCost;
    private String orderCarInfo;
    private String driverPhone;
    private String requiredTimeCar;
    private String fromAddress;
    /**
     * The name fromHouseo is used alike by the field, its getter, its setter and its toString
     * label.
     */
    private String fromHouseo;
    private String fromEntrance;
    private String toAddress;
    private String toHouse;
    private int driverRating;
    private String executionStatus;
    private Double orderAddCost;
    /**
     * Elements are CurrentOrderRoutes, which are Serializable as well as Parcelable.
     */
    private ArrayList<CurrentOrderRoutes> routeList;
    /**
     * payBonus and payCard are ints stored as given, with no sign or range check.
     */
    private int payBonus;
    private int payCard;
    private String driverComment;
    /**
     * Primitive doubles, so an unset start point reads as 0.0, 0.0 rather than null.
     */
    private double startLat;
    private double startLng;

    /**
     * Each flag stays false until its setter receives exactly 1.
     */
    private boolean minibus;
    private boolean wagon;
    private boolean premium;
    private boolean baggage;
    private boolean animal;
    private boolean counditioner;
    private boolean courier_delivery;
    private boolean terminal;
    private boolean receipt;


    public Double getOrderAddCost() {
        return orderAddCost;
    }

    public void setOrderAddCost(Double orderAddCost) {
        this.orderAddCost = orderAddCost;
    }

    public String getExecutionStatus() {
        return executionStatus;
    }

    public void setExecutionStatus(String executionStatus) {
        this.executionStatus = executionStatus;
    }

    /**
     * The getter returns a boolean while the setter takes an int. Copying the flag from one order
     * to another therefore needs a conversion, for example setMinibus(other.getMinibus() ? 1 : 0).
     */
    public boolean getMinibus() {
        return minibus;
    }

    public void setMinibus(int minibus) {
        // Only exactly 1 maps to true. Values such as 0, 2 or -1 all give false, so a caller
        // passing a count or any other nonzero code gets false. Every flag setter below follows
        // the same rule.
        if (minibus == 1) {
            this.minibus = true;
        } else {
            this.minibus = false;
        }
    }

    public boolean getWagon() {
        return wagon;
    }

    public void setWagon(int wagon) {
        if (wagon == 1) {
            this.wagon = true;
        } else {
            this.wagon = false;
        }
    }

    public boolean getPremium() {
        return premium;
    }

    public void setPremium(int premium) {
        if (premium == 1) {
            this.premium = true;
        } else {
            this.premium = false;
        }
    }

    public boolean getBaggage() {
        return baggage;
    }

    public void setBaggage(int baggage) {
        if (baggage == 1) {
            this.baggage = true;
        } else {
            this.baggage = false;
        }
    }

    public boolean getAnimal() {
        return animal;
    }

    public void setAnimal(int animal) {
        if (animal == 1) {
            this.animal = true;
        } else {
            this.animal = false;
        }
    }

    public boolean getCounditioner() {
        return counditioner;
    }

    public void setCounditioner(int counditioner) {
        if (counditioner == 1) {
            this.counditioner = true;
        } else {
            this.counditioner = false;
        }
    }

    public boolean getCourier_delivery() {
        return courier_delivery;
    }

    public void setCourier_delivery(int courier_delivery) {
        if (courier_delivery == 1) {
            this.courier_delivery = true;
        } else {
            this.courier_delivery = false;
        }
    }

    public boolean getTerminal() {
        return terminal;
    }

    public void setTerminal(int terminal) {
        if (terminal == 1) {
            this.terminal = true;
        } else {
            this.terminal = false;
        }
    }

    public boolean getReceipt() {
        return receipt;
    }

    public void setReceipt(int receipt) {
        if (receipt == 1) {
            this.receipt = true;
        } else {
            this.receipt = false;
        }
    }

    public int getCurrentOrdersId() {
        return currentOrdersId;
    }

    public void setCurrentOrdersId(int currentOrdersId) {
        this.currentOrdersId = currentOrdersId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getReservation() {
        return reservation;
    }

    public void setReservation(int reservation) {
        this.reservation = reservation;
    }

    public String getRequiredTime() {
        return requiredTime;
    }

    public void setRequiredTime(String requiredTime) {
        this.requiredTime = requiredTime;
    }

    public Double getOrderCost() {
        return orderCost;
    }

    public void setOrderCost(Double orderCost) {
        this.orderCost = orderCost;
    }

    public String getOrderCarInfo() {
        return orderCarInfo;
    }

    public void setOrderCarInfo(String orderCarInfo) {
        this.orderCarInfo = orderCarInfo;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getRequiredTimeCar() {
        return requiredTimeCar;
    }

    public void setRequiredTimeCar(String requiredTimeCar) {
        this.requiredTimeCar = requiredTimeCar;
    }

    public String getFromAddress() {
        return fromAddress;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public String getFromHouseo() {
        return fromHouseo;
    }

    public void setFromHouseo(String fromHouseo) {
        this.fromHouseo = fromHouseo;
    }

    public String getFromEntrance() {
        return fromEntrance;
    }

    public void setFromEntrance(String fromEntrance) {
        this.fromEntrance = fromEntrance;
    }

    public String getToAddress() {
        return toAddress;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    public String getToHouse() {
        return toHouse;
    }

    public void setToHouse(String toHouse) {
        this.toHouse = toHouse;
    }

    public int getDriverRating() {
        return driverRating;
    }

    public void setDriverRating(int driverRating) {
        this.driverRating = driverRating;
    }

    /**
     * A null routeList is shown as the text null. Leaves out executionStatus, orderAddCost,
     * driverComment, the start coordinates and
     * the feature flags.
     */
    @Override
    public String toString() {
        return "CurrentOrders{" +
                "currentOrdersId='" + currentOrdersId + '\'' +
                "orderId='" + orderId + '\'' +
                "cityId='" + cityId + '\'' +
                "cityName='" + cityName + '\'' +
                "createDate='" + createDate + '\'' +
                "reservation='" + reservation + '\'' +
                "requiredTime='" + requiredTime + '\'' +
                "orderCost='" + orderCost + '\'' +
                "orderCarInfo='" + orderCarInfo + '\'' +
                "driverPhone='" + driverPhone + '\'' +
                "requiredTimeCar='" + requiredTimeCar + '\'' +
                "driverRating='" + driverRating + '\'' +
                "fromAddress='" + fromAddress + '\'' +
                "fromHouseo='" + fromHouseo + '\'' +
                "fromEntrance='" + fromEntrance + '\'' +
                "toAddress='" + toAddress + '\'' +
                "toHouse='" + toHouse + '\'' +
                "driverRating='" + driverRating + '\'' +
                "routeList='" + String.valueOf(routeList) + '\'' +
                "payBonus='" + payBonus + '\'' +
                "payCard='" + payCard + '\'' +
                '}';
    }

    public ArrayList<CurrentOrderRoutes> getRouteList() {
        // Returns the stored list itself, so changes the caller makes to it show up in this order.
        return routeList;
    }

    public void setRouteList(ArrayList<CurrentOrderRoutes> routeList) {
        // Keeps the caller's list reference without copying, so later changes to that list change
        // this order too. A null list is accepted.
        this.routeList = routeList;
    }

    public int getPayBonus() {
        return payBonus;
    }

    public void setPayBonus(int payBonus) {
        this.payBonus = payBonus;
    }

    public int getPayCard() {
        return payCard;
    }

    public void setPayCard(int payCard) {
        this.payCard = payCard;
    }

    public String getDriverComment() {
        return driverComment;
    }

    public void setDriverComment(String driverComment) {
        // Removes every occurrence of the substring null, not only a value that is exactly null.
        // For example, "null" becomes "" and "Call back, nullable" becomes "Call back, able". A
        // null argument throws NullPointerException because replaceAll is called on it. The
        // pattern is a regex, but null has no special characters, so it matches literally.
        this.driverComment = driverComment.replaceAll(String.valueOf("null"), String.valueOf(""));
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public double getStartLat() {
        // Returns 0.0 if setStartLat was never called.
        return this.startLat ;
    }

    public void setStartLng(double startLng) {
        this.startLng = startLng;
    }

    public double getStartLng() {
        return this.startLng ;
    }

}
