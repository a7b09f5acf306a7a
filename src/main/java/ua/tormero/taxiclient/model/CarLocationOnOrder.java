/*
 * Holds one reported position of the car serving an order: coordinates, accuracy, altitude,
 * bearing, speed, status and a positioning time. Each value is stored as given, with no validation
 * or conversion, and the class supports neither parceling nor serialization.
 */
package ua.tormero.taxiclient.model;

public class CarLocationOnOrder {
    /**
     * The coordinates are boxed Double and null until set, so code that unboxes them must check
     * for null first.
     */
    private Double latitudeCar;
    private Double longitudeCar;
    /**
     * Accuracy is text, while altitude, bearing and speed are ints that hold whole numbers only
     * and start at 0, a value that cannot be told apart from a real zero reading.
     */
    private String accuracyCar;
    private int altitudeCar;
    private int bearingCar;
    private int speedCar;
    private String statusCar;
    /**
     * The time is kept as text; no parsing or time-zone conversion happens here.
     */
    private String timePositionedUtcCar;

    public Double getLatitudeCar() {
        return latitudeCar;
    }

    public void setLatitudeCar(Double latitudeCar) {
        this.latitudeCar = latitudeCar;
    }

    public Double getLongitudeCar() {
        return longitudeCar;
    }

    public void setLongitudeCar(Double longitudeCar) {
        this.longitudeCar = longitudeCar;
    }

    public String getAccuracyCar() {
        return accuracyCar;
    }

    public void setAccuracyCar(String accuracyCar) {
        this.accuracyCar = accuracyCar;
    }

    public int getAltitudeCar() {
        return altitudeCar;
    }

    public void setAltitudeCar(int altitudeCar) {
        this.altitudeCar = altitudeCar;
    }

    public int getBearingCar() {
        return bearingCar;
    }

    public void setBearingCar(int bearingCar) {
        this.bearingCar = bearingCar;
    }

    public int getSpeedCar() {
        return speedCar;
    }

    public void setSpeedCar(int speedCar) {
        this.speedCar = speedCar;
    }

    public String getStatusCar() {
        return statusCar;
    }

    public void setStatusCar(String statusCar) {
        this.statusCar = statusCar;
    }

    public String getTimePositionedUtcCar() {
        return timePositionedUtcCar;
    }

    public void setTimePositionedUtcCar(String timePositionedUtcCar) {
        this.timePositionedUtcCar = timePositionedUtcCar;
    }
}
