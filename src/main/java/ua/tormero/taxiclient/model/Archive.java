/*
 * Holds one archived taxi order as plain fields with getters and setters. It covers where and when
 * the order was placed, its cost, car and driver details, pickup and destination address parts and
 * coordinates, route points, ratings, and payment values. It is Serializable so that it can be
 * passed whole, and its route list holds ArchiveRoute items, which are Serializable too. No field
 * is validated or derived; each setter stores its value exactly as given.
 */
package ua.tormero.taxiclient.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Only the default constructor exists, so every String and Double field starts as null and every
 * int field as 0 until its setter is called.
 */
public class Archive implements Serializable{
    private String archiveId;               // id заказа
    private String archiveCItyId;           // id города в котором создан заказ
    private String archiveCityName;         // название города
    private String archiveDateCreate;       // дата создания заказа
    private String archiveOrderCost;        // стоимость заказа
    private String archiveCarInfo;          // информация об автомобиле
    private String archiveDriverPhone;      // телефон водителя
    private String archiveAddressFrom;      // адрес старта, как текст
    private String archiveHouseFrom;        // номер дома подачи
    private String archiveEntranceFrom;     // номер парадной дома подачи
    private String archiveAddressTo;        // адрес пункта назначения, как текст
    private String archiveHouseTo;          // номер дома пункта назначения
    private String supportOrderId;          // идентификатор заказа в службе поддержки
    /**
     * Ratings are plain ints with no range check, and 0 is also the value of a rating that was
     * never set.
     */
    private int ratingTrip;                 // оценка поездки
    private int driverRating;               // оценка водителя
    /**
     * Declared as ArrayList, which is Serializable, so the route points are serialized along with
     * the archive.
     */
    private ArrayList<ArchiveRoute> archiveRouteList; // точки маршрута
    /**
     * Payment values and the blacklist value below are kept as the ints they arrive as, with no
     * mapping to amounts or booleans in this class.
     */
    private int payBonuses;                 // бонусы оплаты
    private int payCard;                    // оплата картой
    private String driverId;                // идентификатор водителя, выполнявшего заказ
    private int driverInBlacklist;          // находится ли водитель в черном списке
    /**
     * Coordinates are boxed Double and stay null when unset, so code that unboxes them must check
     * for null first.
     */
    private Double fromLat;           // широта точки старта поездки
    private Double fromLng;           // долгота точки старта поездки
    private Double toLat;            // широта точки конца поездки
    private Double toLng;            // долгота точки конца поездки


    public String getArchiveId() {
        return archiveId;
    }

    public void setArchiveId(String archiveId) {
        this.archiveId = archiveId;
    }

    public String getArchiveCItyId() {
        return archiveCItyId;
    }

    public void setArchiveCItyId(String archiveCItyId) {
        this.archiveCItyId = archiveCItyId;
    }

    public String getArchiveDateCreate() {
        return archiveDateCreate;
    }

    public void setArchiveDateCreate(String archiveDateCreate) {
        this.archiveDateCreate = archiveDateCreate;
    }

    public String getArchiveOrderCost() {
        return archiveOrderCost;
    }

    public void setArchiveOrderCost(String archiveOrderCost) {
        this.archiveOrderCost = archiveOrderCost;
    }

    public String getArchiveCarInfo() {
        return archiveCarInfo;
    }

    public void setArchiveCarInfo(String archiveCarInfo) {
        this.archiveCarInfo = archiveCarInfo;
    }

    public String getArchiveDriverPhone() {
        return archiveDriverPhone;
    }

    public void setArchiveDriverPhone(String archiveDriverPhone) {
        this.archiveDriverPhone = archiveDriverPhone;
    }

    public String getArchiveAddressFrom() {
        return archiveAddressFrom;
    }

    public void setArchiveAddressFrom(String archiveAddressFrom) {
        this.archiveAddressFrom = archiveAddressFrom;
    }

    public String getArchiveHouseFrom() {
        return archiveHouseFrom;
    }

    public void setArchiveHouseFrom(String archiveHouseFrom) {
        this.archiveHouseFrom = archiveHouseFrom;
    }

    public String getArchiveEntranceFrom() {
        return archiveEntranceFrom;
    }

    public void setArchiveEntranceFrom(String archiveEntranceFrom) {
        this.archiveEntranceFrom = archiveEntranceFrom;
    }

    public String getArchiveAddressTo() {
        return archiveAddressTo;
    }

    public void setArchiveAddressTo(String archiveAddressTo) {
        this.archiveAddressTo = archiveAddressTo;
    }

    public String getArchiveHouseTo() {
        return archiveHouseTo;
    }

    public void setArchiveHouseTo(String archiveHouseTo) {
        this.archiveHouseTo = archiveHouseTo;
    }

    /**
     * These accessor names carry an Archive prefix that the field lacks: getArchiveSupportOrderId
     * and its setter use supportOrderId, and the two rating pairs below use ratingTrip and
     * driverRating.
     */
    public String getArchiveSupportOrderId() {
        return supportOrderId;
    }

    public void setArchiveSupportOrderId(String supportOrderId) {
        this.supportOrderId = supportOrderId;
    }

    public int getArchiveRatingTrip() {
        return ratingTrip;
    }

    public void setArchiveRatingTrip(int ratingTrip) {
        this.ratingTrip = ratingTrip;
    }

    public int getArchiveDriverRating() {
        return driverRating;
    }

    public void setArchiveDriverRating(int driverRating) {
        this.driverRating = driverRating;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it change this
     * archive.
     */
    public ArrayList<ArchiveRoute> getArchiveRouteList() {
        return archiveRouteList;
    }

    /**
     * Keeps the given list by reference, so later changes the caller makes to that list are seen
     * here.
     */
    public void setArchiveRouteList(ArrayList<ArchiveRoute> archiveRouteList) {
        this.archiveRouteList = archiveRouteList;
    }

    public int getPayBonuses() {
        return payBonuses;
    }

    public void setPayBonuses(int payBonuses) {
        this.payBonuses = payBonuses;
    }

    public int getPayCard() {
        return payCard;
    }

    public void setPayCard(int payCard) {
        this.payCard = payCard;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    /**
     * Prints every field except the four coordinates, each wrapped in single quotes; the route
     * list appears through ArrayList.toString, which calls ArchiveRoute.toString for each point.
     */
    @Override
    public String toString() {
        return "Archive{" +
                "archiveId='" + archiveId + '\'' +
                "archiveCItyId='" + archiveCItyId + '\'' +
                "archiveCityName='" + archiveCityName + '\'' +
                "archiveDateCreate='" + archiveDateCreate + '\'' +
                "archiveOrderCost='" + archiveOrderCost + '\'' +
                "archiveCarInfo='" + archiveCarInfo + '\'' +
                "archiveDriverPhone='" + archiveDriverPhone + '\'' +
                "archiveAddressFrom='" + archiveAddressFrom + '\'' +
                "archiveHouseFrom='" + archiveHouseFrom + '\'' +
                "archiveEntranceFrom='" + archiveEntranceFrom + '\'' +
                "archiveAddressTo='" + archiveAddressTo + '\'' +
                "archiveHouseTo='" + archiveHouseTo + '\'' +
                "supportOrderId='" + supportOrderId + '\'' +
                "ratingTrip='" + ratingTrip + '\'' +
                "driverRating='" + driverRating + '\'' +
                "archiveRouteList='" + archiveRouteList + '\'' +
                "payBonuses='" + payBonuses + '\'' +
                "payCard='" + payCard + '\'' +
                "driverId='" + driverId + '\'' +
                "driverInBlacklist='" + driverInBlacklist + '\'' +
                '}';
    }

    public String getArchiveCityName() {
        return archiveCityName;
    }

    public void setArchiveCityName(String archiveCityName) {
        this.archiveCityName = archiveCityName;
    }

    /**
     * Returned exactly as stored; callers decide how the int value is read.
     */
    public int getDriverInBlacklist() {
        return driverInBlacklist;
    }

    public void setDriverInBlacklist(int driverInBlacklist) {
        this.driverInBlacklist = driverInBlacklist;
    }

    /**
     * The start and end coordinates are held separately from the textual addresses, and nothing
     * here keeps the two in agreement.
     */
    public Double getFromLat() {
        return fromLat;
    }

    public void setFromLat(Double fromLat) {
        this.fromLat = fromLat;
    }

    public Double getFromLng() {
        return fromLng;
    }

    public void setFromLng(Double fromLng) {
        this.fromLng = fromLng;
    }

    public Double getToLat() {
        return toLat;
    }

    public void setToLat(Double toLat) {
        this.toLat = toLat;
    }

    public Double getToLng() {
        return toLng;
    }

    public void setToLng(Double toLng) {
        this.toLng = toLng;
    }
}
