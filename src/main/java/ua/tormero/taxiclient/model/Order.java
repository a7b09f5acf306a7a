/*
 * Holds the outcome of an order request: id, cost and currency, discount and bonus flags, an error
 * message, a group of cost values suffixed New, and a route string. Each field is reached only
 * through its own accessors, and nothing computes one value from another.
 */
package ua.tormero.taxiclient.model;

public class Order {

    private String orderId;
    /**
     * orderCost is a boxed Double and stays null until set; unboxing it unchecked throws
     * NullPointerException.
     */
    private Double orderCost;
    private String currency;
    /**
     * Both flags are primitive booleans and read false until a setter is called.
     */
    private boolean isDiscountTrip;
    private boolean isPayBonuses;
    private String errorMessage;
    private Double costOrderNew;
    private Double costMultiplierNew;
    private Double costMinNew;
    private Double costMaxNew;
    /**
     * addCostNew is a primitive double that defaults to 0.0. The other New cost values are boxed
     * Doubles that stay null until set.
     */
    private double addCostNew;
    private String routeTrip;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public Double getOrderCost() {
        return orderCost;
    }

    public void setOrderCost(Double orderCost) {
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

    public void setDiscountTrip(boolean discountTrip) {
        isDiscountTrip = discountTrip;
    }

    public boolean isPayBonuses() {
        return isPayBonuses;
    }

    /**
     * The setter for isPayBonuses carries the name setPayBonusesy. The getter isPayBonuses reads
     * the same field.
     */
    public void setPayBonusesy(boolean payBonuses) {
        isPayBonuses = payBonuses;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Double getCostOrderNew() {
        return costOrderNew;
    }

    public void setCostOrderNew(Double costOrderNew) {
        this.costOrderNew = costOrderNew;
    }

    public Double getCostMultiplierNew() {
        return costMultiplierNew;
    }

    public void setCostMultiplierNew(Double costMultiplierNew) {
        this.costMultiplierNew = costMultiplierNew;
    }

    public Double getCostMinNew() {
        return costMinNew;
    }

    public void setCostMinNew(Double costMinNew) {
        this.costMinNew = costMinNew;
    }

    public Double getCostMaxNew() {
        return costMaxNew;
    }

    public void setCostMaxNew(Double costMaxNew) {
        this.costMaxNew = costMaxNew;
    }

    public double getAddCostNew() {
        return addCostNew;
    }

    public void setAddCostNew(double addCostNew) {
        this.addCostNew = addCostNew;
    }

    /**
     * The route is stored as one opaque string, and this class neither splits nor checks it.
     */
    public void setRouteTrip(String routeTrip){
        this.routeTrip = routeTrip;
    }
    public String getRouteTrip(){
        return this.routeTrip;
    }
}
