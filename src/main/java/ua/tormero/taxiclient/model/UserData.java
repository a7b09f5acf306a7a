/*
 * Holds one user's profile and account values in mutable fields with plain getters and setters,
 * and lets the object travel between Android components as a Parcelable. writeToParcel flattens a
 * fixed sequence of fields into a Parcel, and the private Parcel constructor, reached through
 * CREATOR, reads them back in that same sequence. The two methods must stay in step, or every
 * later value lands in the wrong field. Fields outside that sequence are not carried, so they
 * arrive as Java defaults (null or 0) on the receiving side. toString renders all fields for
 * logging.
 */
package ua.tormero.taxiclient.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

public class UserData implements Parcelable {
    private String idUser;
    private String nameUser;
    private String phoneUser;
    private String langUser;
    private String cityUser;
    private float userPoints;
    private String gcmToken;
    private int cardCount;
    private String payType;
    private String email;
    private int feedbackMSGID;
    /**
     * Both update dates are kept as raw strings; nothing in this class parses or compares them.
     */
    private String streetUpdateDate;
    private String objectUpdateDate;
    private int hasAvatar;
    private String currentOrderId;
    private String userAdvert;

    private String birthday;

    /**
     * Leaves every reference field null and every numeric field 0; callers populate the object
     * through the setters.
     */
    public UserData(){
    }

    /**
     * For getting userId
     * @return user id
     */
    public String getIdUser() {
        return idUser;
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getNameUser() {
        return nameUser;
    }

    public void setNameUser(String nameUser) {
        this.nameUser = nameUser;
    }

    public String getPhoneUser() {
        return phoneUser;
    }

    public void setPhoneUser(String phoneUser) {
        this.phoneUser = phoneUser;
    }

    public String getLangUser() {
        return langUser;
    }

    public void setLangUser(String langUser) {
        this.langUser = langUser;
    }

    public String getCityUser() {
        return cityUser;
    }

    public void setUserAdvert(String userAdvert) {
        this.userAdvert = userAdvert;
    }

    public String getUserAdvert() {
        return userAdvert;
    }

    public void setCityUser(String cityUser) {
        this.cityUser = cityUser;
    }

    /**
     * For getting user points
     * @return user points
     */
    public float getUserPoints() {
        return userPoints;
    }

    public void setUserPoints(float userPoints) {
        this.userPoints = userPoints;
    }

    /**
     * Returns the single gcmToken value despite the plural in the method name; the matching setter
     * is singular.
     */
    public String getGcmTokens() {
        return gcmToken;
    }

    public void setGcmToken(String gcmToken) {
        this.gcmToken = gcmToken;
    }

    /**
     * For getting card count
     * @return Number of cards
     */
    public int getCardCount() {
        return cardCount;
    }

    public void setCardCount(int cardCount) {
        this.cardCount = cardCount;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /**
     * For getting user email
     * @return user email
     */
    public String getEmail(){
        return email;
    }

    public void setEmail(String email){
        this.email = email;
    }

    /**
     * For getting feedback message id
     * @return feedback message id
     */
    public int getFeedbackMSGID(){
        return feedbackMSGID;
    }

    public void setFeedbackMSGID(int fid) {
        this.feedbackMSGID = fid;
    }

    /**
     * For getting the street update date
     * @return street update date
     */
    public String getStreetUpdateDate() {
        return streetUpdateDate;
    }

    public void setStreetUpdateDate(String streetUpdateDate) {
        this.streetUpdateDate = streetUpdateDate;
    }

    public String getObjectUpdateDate() {
        return objectUpdateDate;
    }

    public void setObjectUpdateDate(String objectUpdateDate) {
        this.objectUpdateDate = objectUpdateDate;
    }

    /**
     * For getting whether the user has an avatar
     * @return avatar flag
     */
    public int getHasAvatar(){
        return hasAvatar;
    }

    public void setHasAvatar(int hasAvatar){
        this.hasAvatar = hasAvatar;
    }

    public String getCurrentOrderId() {
        return currentOrderId;
    }

    public void setCurrentOrderId(String currentOrderId) {
        this.currentOrderId = currentOrderId;
    }

    @Override
    public String toString() {
        // Concatenates every field, including gcmToken, cardCount and payType, so it shows more
        // values than a parcel round trip keeps.
        return "UserData{" +
                "idUser='" + idUser + '\'' +
                ", nameUser='" + nameUser + '\'' +
                ", phoneUser='" + phoneUser + '\'' +
                ", langUser='" + langUser + '\'' +
                ", cityUser='" + cityUser + '\'' +
                ", userAdvert='" + userAdvert + '\'' +
                ", userPoints='" + userPoints + '\'' +
                ", gcmToken='" + gcmToken + '\'' +
                ", cardCount='" + cardCount + '\'' +
                ", payType='" + payType + '\'' +
                ", email='" + email + '\'' +
                ", feedbackMSGID=" + feedbackMSGID + '\'' +
                ", streetUpdateDate=" + streetUpdateDate + '\'' +
                ", objectUpdateDate=" + objectUpdateDate + '\'' +
                ", hasAvatar=" + hasAvatar + '\'' +
                ", currentOrderId= " + currentOrderId + '\'' +
                ", birthday= " + birthday + '\'' +
                '}';
    }


    /**
     * Android finds this public static field by its exact name when it rebuilds UserData from a
     * Parcel, so renaming it or making it non-static stops unparceling from working.
     */
    public static final Creator<UserData> CREATOR = new Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel in) {
            Log.d("UserData", "createFromParcel");
            return new UserData(in);
        }

        @Override
        public UserData[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the Parcel machinery
            // fills it when it unpacks typed arrays.
            return new UserData[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero declares that the flattened contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format: six strings, then a float, a string, an int, two
        // strings, an int and two strings. Each write must match a read of the same type at the
        // same position in the Parcel constructor. writeString accepts null, and readString gives
        // it back as null.
        dest.writeString(idUser);
        dest.writeString(nameUser);
        dest.writeString(phoneUser);
        dest.writeString(langUser);
        dest.writeString(cityUser);
        dest.writeString(userAdvert);
        // A float read at any other position would consume four bytes meant for a neighbouring
        // field and shift everything after it.
        dest.writeFloat(userPoints);
        dest.writeString(email);
        dest.writeInt(feedbackMSGID);
        dest.writeString(streetUpdateDate);
        dest.writeString(objectUpdateDate);
        dest.writeInt(hasAvatar);
        dest.writeString(currentOrderId);
        dest.writeString(birthday);

    }

    /**
     * Mirrors writeToParcel step for step; gcmToken, cardCount and payType are never read, so they
     * stay null or 0 on objects built here.
     */
    private UserData(Parcel in) {
        Log.d("UserData", "UserData(Parcel parcel)");
        idUser = in.readString();
        nameUser = in.readString();
        phoneUser = in.readString();
        langUser = in.readString();
        cityUser = in.readString();
        userAdvert = in.readString();
        userPoints = in.readFloat();
        email = in.readString();
        feedbackMSGID = in.readInt();
        streetUpdateDate = in.readString();
        objectUpdateDate = in.readString();
        hasAvatar = in.readInt();
        currentOrderId = in.readString();
        // birthday is the last value in the sequence; appending any new field after it in both
        // methods keeps every earlier position unchanged.
        birthday = in.readString();
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
}
