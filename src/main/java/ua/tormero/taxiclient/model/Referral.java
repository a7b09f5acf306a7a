/*
 * Referral data for one user: id, name, points, promo code and the list of invited users. Points
 * are kept as text, not as a number, and id and name have setters only. The list is null until
 * set.
 */
package ua.tormero.taxiclient.model;

import java.util.List;

public class Referral {

    private String userId;
    private String userName;
    private String userPoints;
    private String promoCode;
    private List<UserReferral> userReferralList;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserPoints() {
        return userPoints;
    }

    public void setUserPoints(String userPoints) {
        this.userPoints = userPoints;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public List<UserReferral> getUserReferralList() {
        return userReferralList;
    }

    public void setUserReferralList(List<UserReferral> userReferralList) {
        this.userReferralList = userReferralList;
    }
}
