/*
 * Holds one referred friend's phone number and earned points as plain strings, with getters,
 * setters and a toString for logging.
 */
package ua.tormero.taxiclient.model;

public class UserReferral {

    private String friendPhone;
    /**
     * Points are stored as a String, so callers must parse the value before doing any arithmetic.
     */
    private String friendPoints;

    public String getFriendPhone() {
        return friendPhone;
    }

    public void setFriendPhone(String friendPhone) {
        this.friendPhone = friendPhone;
    }

    public String getFriendPoints() {
        return friendPoints;
    }

    public void setFriendPoints(String friendPoints) {
        this.friendPoints = friendPoints;
    }

    @Override
    public String toString() {
        return "UserReferral{" +
                "friendPhone='" + friendPhone + '\'' +
                "friendPoints='" + friendPoints + '\'' +
                '}';
    }
}
