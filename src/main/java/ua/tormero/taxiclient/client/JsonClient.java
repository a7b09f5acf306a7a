/*
 * Wraps a taxi server's JSON API in static, blocking calls. Each public method builds one HTTP
 * request, sends it through the single shared DefaultHttpClient, reads the reply as UTF-8 text and
 * maps its JSON onto model objects, a short status string or a number. Account calls post a JSON
 * body with the user id and the SHA-512 hash of the password, while map, car and order calls pass
 * Authorization and City headers. Most failures are caught and printed, so callers get null, an
 * empty or partly built list, or a partly filled object instead of an exception. userAutorisation
 * must succeed before getOrderCost, getRouteTrip and reservationOrder, because those read the user
 * id it publishes in Constants.userData; several calls also read or write other Constants fields
 * and three model instances shared across calls. Every call does network I/O on the calling
 * thread, so none may run on Android's main thread.
 */
package ua.tormero.taxiclient.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ua.tormero.taxiclient.Constants;
import ua.tormero.taxiclient.model.AddAddress;
import ua.tormero.taxiclient.model.Archive;
import ua.tormero.taxiclient.model.ArchiveRoute;
import ua.tormero.taxiclient.model.CarLocationOnOrder;
import ua.tormero.taxiclient.model.Cards;
import ua.tormero.taxiclient.model.City;
import ua.tormero.taxiclient.model.CommentDriver;
import ua.tormero.taxiclient.model.Comments;
import ua.tormero.taxiclient.model.Country;
import ua.tormero.taxiclient.model.CurrentOrderRoutes;
import ua.tormero.taxiclient.model.CurrentOrders;
import ua.tormero.taxiclient.model.FavoriteAddress;
import ua.tormero.taxiclient.model.GeoObject;
import ua.tormero.taxiclient.model.GeoStreet;
import ua.tormero.taxiclient.model.Houses;
import ua.tormero.taxiclient.model.Language;
import ua.tormero.taxiclient.model.NearLocCity;
import ua.tormero.taxiclient.model.NearestCar;
import ua.tormero.taxiclient.model.ObjectStreetLatitude;
import ua.tormero.taxiclient.model.Order;
import ua.tormero.taxiclient.model.OrderInfo;
import ua.tormero.taxiclient.model.OrderStatus;
import ua.tormero.taxiclient.model.Referral;
import ua.tormero.taxiclient.model.ServerMessage;
import ua.tormero.taxiclient.model.StreetLocation;
import ua.tormero.taxiclient.model.Streets;
import ua.tormero.taxiclient.model.StreetsHouses;
import ua.tormero.taxiclient.model.UserData;
import ua.tormero.taxiclient.model.UserReferral;
import ua.tormero.taxiclient.model.UserTraveledStreet;
import ua.tormero.taxiclient.utils.Utils;

public class JsonClient {

    /**
     * Tag for most debug output in this class. Several calls pass the same text as a literal
     * instead, so changing this field does not retag those lines.
     */
    private static String LOG_TAG = "OptimalTaxi";

    /**
     * Sent as the x-ot-app-id header on every request built in this class, so changing this value
     * changes it for all endpoints at once.
     */
    private static final String APP_ID = "YOUR_APP_ID";

    /**
     * Reassigned from the Context on each call to getCities or getObjectStreetLatitude, which are
     * the only two methods that read it. It keeps pointing at the last preferences file opened.
     */
    private static SharedPreferences optimalTaxiPreferences;

    /**
     * One UserData instance for the life of the process. userAutorisation overwrites its fields on
     * each successful login and publishes it as Constants.userData, so anyone holding the
     * reference sees the values from later logins.
     */
    private static UserData userData = new UserData();

    /**
     * All requests go through this one client, so each method reads the response entity to the end
     * with EntityUtils.toString or calls consumeContent before returning. With the default
     * single-connection manager, the connection is free for the next request only once the
     * previous response body has been read or consumed.
     */
    private static HttpClient httpclient = new DefaultHttpClient();

    /**
     * Holds the last result of getOrderStatus. It is replaced by a new instance only after a reply
     * body parses as JSON, so a failed request returns whatever the previous call left here.
     */
    private static OrderStatus orderStatus = new OrderStatus();

    /**
     * One instance reused by every getLocationCarOnOrder call. Each reply overwrites its fields in
     * place, and a field that fails to parse keeps the value from an earlier call.
     */
    private static CarLocationOnOrder locationCar = new CarLocationOnOrder();

    /**
     * Shared the same way as locationCar, but for getLocationStreet: the object returned is always
     * this instance, updated in place.
     */
    private static StreetLocation streetLocation = new StreetLocation();

    /**
     * Logs in with phone and password. Returns "200" once every profile field parses and userData
     * and Constants are updated. Returns "401" when a status-200 body lacks those fields but
     * carries Message and Id. Returns null for any other status, an unparsable body or a network
     * error. The language and city ids are copied into Constants along the way, and
     * Constants.userData is set last.
     */
    public static String userAutorisation(String phone, String password, String gcmToken){
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.AUTHORIZATION);
        Log.d(LOG_TAG, "url = " + Constants.SERVER_URL + Constants.AUTHORIZATION);
        try{
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            // The plus sign is removed from the number, so "+12345" is sent as "12345";
            // getPassword strips it the same way.
            object.put("Phone", phone.replace("+",""));
            // Only the hash from Utils.getSHA512 is sent. Every method here that takes a password
            // hashes it the same way, so they all take the same raw password the user typed.
            object.put("Password", Utils.getSHA512(password));
            object.put("gcm_token", gcmToken);
            Log.d("OptimalTaxi", "gcm_token=" + gcmToken);
            // getUTF8String leaves pure ASCII text unchanged, so "aos" and the version string
            // arrive exactly as written.
            object.put("os", getUTF8String("aos"));
            // The reported app version is this fixed literal, so it changes only when the literal
            // is edited.
            object.put("app_version", getUTF8String("3.0.194"));
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, "userAutorisation=" + object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            // The body is read before the status check, so the entity is always consumed. A
            // non-200 reply therefore still frees the shared connection before the method returns
            // null.
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, responseString);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(LOG_TAG, "statusCode =" + String.valueOf(statusCode));
            JSONObject jsonObject;
            // Only status 200 is parsed. Every other code skips to the final return null, whatever
            // the body says.
            if (statusCode == 200) {
                Log.d(LOG_TAG, responseString);
                jsonObject = new JSONObject(responseString);
                try {
                    // Fields are copied one by one in this order. A missing or mistyped key stops
                    // the copy partway, leaving userData with some new and some old values, and
                    // Constants.userData is not reassigned.
                    userData.setIdUser(jsonObject.getString("id"));
                    userData.setNameUser(jsonObject.getString("name"));
                    userData.setPhoneUser(jsonObject.getString("phone"));
                    userData.setLangUser(jsonObject.getString("lang"));
                    // lang is read twice: as text for userData and with getInt for Constants. A
                    // non-numeric lang throws here and moves to the 401 branch.
                    Constants.CONSTANT_USER_LANGUAGE_ID = jsonObject.getInt("lang");
                    userData.setCityUser(jsonObject.getString("city"));
                    Constants.CONSTANT_USER_CITY_ID = jsonObject.getString("city");
                    userData.setUserAdvert(jsonObject.getString("advert"));
                    // points arrives as text and goes through Float.parseFloat, so "12.5" gives
                    // 12.5f. A non-numeric value throws NumberFormatException, which the inner
                    // catch does not take, so the outer catch ends in null.
                    userData.setUserPoints(Float.parseFloat(jsonObject.getString("points")));
                    userData.setGcmToken(jsonObject.getString("gcm_token"));
                    userData.setCardCount(jsonObject.getInt("card_count"));
                    userData.setPayType(jsonObject.getString("pay_type"));
                    userData.setEmail(jsonObject.getString("email"));
                    userData.setFeedbackMSGID(jsonObject.getInt("feedback_msgid"));
                    userData.setStreetUpdateDate(jsonObject.getString("dt_upd_streets"));
                    userData.setObjectUpdateDate(jsonObject.getString("dt_upd_objects"));
                    userData.setHasAvatar(jsonObject.getInt("has_avatar"));
                    userData.setCurrentOrderId(jsonObject.getString("order_id"));
                    userData.setBirthday(jsonObject.getString("birthday"));

                    // This log reads points and pay_type with getInt, so both must be numeric for
                    // the method to reach the success return. "12.5" is coerced to 12, but "abc"
                    // throws into the 401 branch after userData was already filled.
                    Log.d(LOG_TAG, "id = " + jsonObject.getString("id")
                            + "\nname = " + jsonObject.getString("name")
                            + "\nphone = " + jsonObject.getString("phone")
                            + "\nlang = " + jsonObject.getString("lang")
                            + "\ncity = " + jsonObject.getString("city")
                            + "\npoints = " + jsonObject.getInt("points")
                            + "\ngcm_token = " + jsonObject.getString("gcm_token")
                            + "\ncard_count = " + jsonObject.getInt("card_count")
                            + "\npay_type = " + jsonObject.getInt("pay_type")
                            + "\nadvert = " + jsonObject.getString("advert")
                    );
                    // Publishing the instance here lets getOrderCost, getRouteTrip and
                    // reservationOrder read the user id through Constants.userData.getIdUser().
                    Constants.userData = userData;
                    return "200";
                } catch (JSONException e) {
                    e.printStackTrace();
                    try {
                        // A 200 reply that lacks the profile keys counts as a refusal only when it
                        // has both a Message and an integer Id. If either is missing, the result
                        // is null instead of "401".
                        Log.d(LOG_TAG, "Message = " + jsonObject.getString("Message") + "\nId = " + jsonObject.getInt("Id"));
                        return "401";
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        return null;
                    }
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the user id and password hash and returns the reply body as raw text without parsing
     * it. null means the request failed before the body was read.
     */
    public static String getUserIcon(String userId, String password) {
        String responseUrl = null;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.GET_USER_ICOM);
        Log.d(LOG_TAG, "getUserIcon url icon = " + Constants.SERVER_URL + Constants.GET_USER_ICOM);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, "getUserIcon user icon params = " + object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            responseUrl = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "getUserIcon user icon response = " + responseUrl);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseUrl;
    }

    //Get 'city' list.
    public static List<City> getCities(String languageId, Context context){
        // Downloads the city list and returns one City per array element, localized when
        // languageId is non-empty. Alongside, it builds a small JSON array of id, lat, lng and
        // locale per city and saves it under the preference key prefs_city_list_temp. The Context
        // serves only to open those preferences. On failure the list built so far is returned and
        // the saved preference stays as it was.
        optimalTaxiPreferences = context.getSharedPreferences(Constants.APP_PREFERENCES,
                Context.MODE_PRIVATE);
        List<City> cityList = new ArrayList<>();
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.CITIES);
        Log.d(LOG_TAG, "url city =" + Constants.SERVER_URL + Constants.CITIES);
        try{
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            // With a null or empty languageId the POST is sent with no body at all.
            if (languageId != null && !languageId.equals("")) {
                JSONObject object = new JSONObject();
                object.put("locale", languageId);
                httpPost.setEntity(new StringEntity(object.toString()));
            }
            HttpResponse response = httpclient.execute(httpPost);
            Log.d(LOG_TAG, "httpPost city = locale(" + languageId + ")");
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "responseString city =" + responseString);
            // The reply must be a top-level JSON array. An object, such as an error with Message,
            // throws here and yields an empty list.
            JSONArray array = new JSONArray(responseString);
            String cityListTemp = null;
            for (int i = 0; i < array.length(); i++){
                City city = new City();
                JSONObject jsonObject = array.getJSONObject(i);
                // A City whose fields fail partway is still added below with the fields set so
                // far. Its entry is left out of the cached text, because the append steps come
                // after the field reads.
                try {
                    city.setIdCity(jsonObject.getString("id"));
                    city.setNameCity(jsonObject.getString("name"));
                    city.setLatitudeCity(jsonObject.getDouble("lat"));
                    city.setLongitudeCity(jsonObject.getDouble("lng"));
                    city.setLocale(jsonObject.getString("locale"));
                    city.setCurrency(jsonObject.getString("currency"));
                    city.setDispPhone(jsonObject.getString("disp_phone"));
                    city.setCostBabyChair(jsonObject.getInt("so_baby_chair"));
                    city.setCostMeeting(jsonObject.getInt("so_meeting"));
                    city.setCostSmoke(jsonObject.getInt("so_smoke"));
                    city.setCostNonsmoking(jsonObject.getInt("so_nonsmoking"));
                    city.setPhonePrefix(jsonObject.getString("phone_prefix"));
                    city.setSymbolBeforePrice(jsonObject.getString("symbol_before_price"));
                    city.setCountryId(jsonObject.getString("country_id"));
                    city.setUrlDriverWordk(jsonObject.getString("url_driver_work"));
                    // The cache text is assembled by hand: the first city opens the array, middle
                    // cities add a leading comma, and the last one adds the closing bracket. With
                    // cities A, B, C it grows "[{A}", then "[{A},{B}", then "[{A},{B},{C}]". lat
                    // and lng are written as quoted strings.
                    if (i == 0){
                        cityListTemp = "[{\"id\":\"" + jsonObject.getString("id") +
                                "\",\"lat\":\"" + jsonObject.getDouble("lat") +
                                "\",\"lng\":\"" + jsonObject.getDouble("lng") +
                                "\",\"locale\":\"" + jsonObject.getString("locale") + "\"}";
                        // A single city must also close the array.
                        if (array.length() == 1) {
                            cityListTemp = cityListTemp + "]";
                        }
                    } else if (i == array.length() - 1){
                        cityListTemp = cityListTemp + ",{\"id\":\"" + jsonObject.getString("id") +
                                "\",\"lat\":\"" + jsonObject.getDouble("lat") +
                                "\",\"lng\":\"" + jsonObject.getDouble("lng") +
                                "\",\"locale\":\"" + jsonObject.getString("locale") + "\"}]";
                    } else {
                        cityListTemp = cityListTemp + ",{\"id\":\"" + jsonObject.getString("id") +
                                "\",\"lat\":\"" + jsonObject.getDouble("lat") +
                                "\",\"lng\":\"" + jsonObject.getDouble("lng") +
                                "\",\"locale\":\"" + jsonObject.getString("locale") + "\"}";
                    }
                } catch (JSONException e){
                    // If the last city fails to parse, the bracket its branch would have added is
                    // appended here instead. The saved text then still ends with "]", as long as
                    // an earlier city started it.
                    if (i == array.length() - 1 && cityListTemp != null) {
                        cityListTemp = cityListTemp + "]";
                    }
                }
                cityList.add(city);
            }
            // Nothing is written when no city produced an entry, so an earlier cached list
            // survives an empty or failed reply.
            if (cityListTemp != null && !cityListTemp.equals("") && !cityListTemp.equals("null")) {
                SharedPreferences.Editor editor = optimalTaxiPreferences.edit();
                editor.putString("prefs_city_list_temp", cityListTemp);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so later reads in this process already see the new list.
                editor.apply();
                Log.d("OptimalTaxi", "convert cityList = " + cityListTemp);
            } else {
                Log.d("OptimalTaxi", "convert cityList = empty");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return cityList;
    }

    //Edit User profile.
    public static String editUserProfile(String userId, String password, String name, String lang, String city, String advert, String gcmToken, String payType, String email, String birthday) {
        // Sends the whole profile and returns the server's Id as text. Returns null when the reply
        // has no integer Id or the request fails. The push token sent is Constants.GCMToken, and
        // birthday is included only when it holds a real value.
        String responseId = null;
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.EDIT_USER_PROFILE);
        Log.d(LOG_TAG, "url = " + Constants.SERVER_URL + Constants.EDIT_USER_PROFILE);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            // name goes through getUTF8String so its UTF-8 bytes survive StringEntity's
            // single-byte encoding; that helper shows a worked example. lang, city, advert,
            // pay_type and email are sent as they are.
            object.put("name", getUTF8String(name));
            object.put("lang", lang);
            object.put("city", city);
            object.put("advert", advert);
            object.put("gcm_token", Constants.GCMToken);
            object.put("pay_type", payType);
            object.put("email", email);
            // Absent, empty and the literal text "null" all mean no birthday, and the key is then
            // left out rather than sent blank.
            if (birthday != null && !birthday.equals("") && !birthday.equals("null")) {
                object.put("birthday", birthday);
            }
            Log.d("OptimalTaxi", "lang=" + lang);
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, "editUserProfile=" + object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            // The status code is only logged. The result depends solely on whether the body
            // carries an Id, so an error status whose body has an Id still returns that Id.
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(LOG_TAG, "statusCode =" + String.valueOf(statusCode));
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, responseString);
            // A body that is not a JSON object throws here into the outer catch, and the method
            // returns null.
            object = new JSONObject(responseString);
            try {
                // The integer Id becomes text by concatenation, so 0 gives "0". A textual Id such
                // as "0" also works, because getInt coerces numeric strings.
                responseId = object.getInt("Id") + "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }

    //Set message delivered.
    public static void setMessageDelivered(String userId, String password, String serverMessageId) {
        // Tells the server a message was delivered. The reply is only logged, nothing is returned
        // and any failure is swallowed, so callers cannot tell whether it worked.
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.SET_MESSAGE_DELIVERED);
        Log.d(LOG_TAG, "message delivered url = " + Constants.SERVER_URL + Constants.SET_MESSAGE_DELIVERED);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("msg_id", serverMessageId);
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            // Reading the body releases the shared connection, even though the text is used only
            // for logging.
            String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "responseString=" + responseString);
            Log.d(LOG_TAG, "message delivere answer response = " + responseString);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Add rating and comment.
    public static String addRating(String userId, String password, String archiveId, String rating, String comment, String orderUid) {
        // Posts a rating and comment for a trip and returns the server Id as text, or null. The
        // trip can be named by archive_id, by d_order_uid, or both; each is sent only when
        // non-empty.
        String responseId = null;
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.ADD_RATING);
        Log.d(LOG_TAG, "url = " + Constants.SERVER_URL + Constants.ADD_RATING);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            if (archiveId != null && !archiveId.equals("")) {
                object.put("archive_id", archiveId);
            }
            // rating is sent as a JSON string after getUTF8String, not as a number, e.g. "5". Both
            // rating and comment must be non-null; otherwise getUTF8String's NullPointerException
            // ends the call with null.
            object.put("rating", getUTF8String(rating));
            object.put("comment", getUTF8String(comment));
            if (orderUid != null && !orderUid.equals("")) {
                object.put("d_order_uid", orderUid);
            }
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            // As in the other write calls, the status is only logged and the returned value comes
            // from the Id in the body.
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(LOG_TAG, "statusCode =" + String.valueOf(statusCode));
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, responseString);
            object = new JSONObject(responseString);
            try {
                responseId = object.getInt("Id") + "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }

    //Pay tip.
    public static String payTip(String userId, String password, String orderUid, String tip) {
        // Sends a tip for the order named by dispatching_order_uid, with the amount under "tips"
        // as the text given. Returns the Id from the reply, or null.
        String responseId = null;
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.PAY_TIP);
        Log.d(LOG_TAG, "url = " + Constants.SERVER_URL + Constants.PAY_TIP);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("dispatching_order_uid", orderUid);
            object.put("tips", tip);
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(LOG_TAG, "statusCode =" + String.valueOf(statusCode));
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, responseString);
            JSONObject jsonObject = new JSONObject(responseString);
            try {
                responseId = jsonObject.getInt("Id") + "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }

    //Get password.
    public static String getPassword(String phone, String promoCode) {
        // Asks for a password for a phone number and needs no prior login. The plus sign is
        // stripped as in userAutorisation, and the current push token from Constants.GCMToken is
        // sent. Returns the reply's Id as text, or null.
        String responseId = null;
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.GET_PASSWORD);
        Log.d(LOG_TAG, "url = " + Constants.SERVER_URL + Constants.GET_PASSWORD);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("phone", phone.replace("+", ""));
            object.put("os", getUTF8String("aos"));
            object.put("gcm_token", Constants.GCMToken);
            // Only null leaves promo out; an empty string is still sent as "promo": "".
            if (promoCode != null) {
                object.put("promo", promoCode);
            }
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(LOG_TAG, "statusCode =" + String.valueOf(statusCode));
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, responseString);
            JSONObject jsonObject = new JSONObject(responseString);
            try {
                responseId = jsonObject.getInt("Id") + "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }

    //Get geokoordinat house objects and streets.
    public static ObjectStreetLatitude getObjectStreetLatitude(String cityId, double userLatitude, double userLongitude, int attempt, String authorization, int status, boolean language, Context context) {
        // Looks up streets, each with its houses, near a coordinate, plus named objects when
        // status is 1. The result is an ObjectStreetLatitude, which is never null. An error
        // reply's Message and Id are stored on it, and each list is set only when its section of
        // the reply is present. The language flag picks a versioned URL that adds a lang
        // parameter.
        optimalTaxiPreferences = context.getSharedPreferences(Constants.APP_PREFERENCES,
                Context.MODE_PRIVATE);
        List<GeoStreet> geoStreetsList = new ArrayList<>();
        List<GeoObject> geoObjectsList = new ArrayList<>();
        ObjectStreetLatitude objectsStreetLatitude = new ObjectStreetLatitude();
        String responseString;
        String currentUrl;
        if (language){
            // A saved language id counts only when it exists and is not "", "0" or "null";
            // otherwise lang=2 is used. For example, saved "3" gives "&v=2&lang=3" and saved "0"
            // gives "&v=2&lang=2".
            if (optimalTaxiPreferences != null && optimalTaxiPreferences.contains(Constants.USER_LANG) && !optimalTaxiPreferences.getString(Constants.USER_LANG, "").equals("") && !optimalTaxiPreferences.getString(Constants.USER_LANG, "").equals("0") && !optimalTaxiPreferences.getString(Constants.USER_LANG, "").equals("null")) {
                // The latitude is appended straight after the constant, so that constant must end
                // with the query parameter that takes it. With 50.45, 30.52 and attempt 1, the URL
                // continues "50.45&lng=30.52&r=1&v=2&lang=".
                currentUrl = Constants.SERVER_URL + Constants.SEARCH_LOCATION_STREET_OBJECTS_COORDINATES + userLatitude + "&lng=" + userLongitude + "&r=" + attempt + "&v=2&lang=" + optimalTaxiPreferences.getString(Constants.USER_LANG, "");
                Log.d(LOG_TAG, "HAVE PREFS ON STREET");
            } else {
                currentUrl = Constants.SERVER_URL + Constants.SEARCH_LOCATION_STREET_OBJECTS_COORDINATES + userLatitude + "&lng=" + userLongitude + "&r=" + attempt + "&v=2&lang=2";
                Log.d(LOG_TAG, "RUS ON STREET");
            }
        } else {
            // Without the language flag, neither v nor lang is sent.
            currentUrl = Constants.SERVER_URL + Constants.SEARCH_LOCATION_STREET_OBJECTS_COORDINATES + userLatitude + "&lng=" + userLongitude + "&r=" + attempt;
            Log.d(LOG_TAG, "STANDART STREET");
        }
        HttpGet httpGet = new HttpGet(currentUrl);
        Log.d(LOG_TAG, "url = " + currentUrl);
        Log.d(LOG_TAG, "SEARCH STREET, CITY ID = " + cityId);
        try{
            httpGet.setHeader("Accept", "application/json");
            httpGet.setHeader("x-ot-app-id", APP_ID);
            httpGet.setHeader("City", cityId);
            httpGet.setHeader("Authorization", authorization);
            HttpResponse response = httpclient.execute(httpGet);
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, responseString);
            JSONObject obj = new JSONObject(responseString);
            // For an error reply, Message and Id are stored here. The lookup of geo_streets that
            // follows then throws into the outer catch, so the caller gets the error fields with
            // no lists. For a normal reply the missing Message throws and is ignored.
            try {
                objectsStreetLatitude.setErrorMessage(obj.getString("Message"));
                objectsStreetLatitude.setErrorID(obj.getString("Id"));
                Log.d(LOG_TAG, "Message = " + obj.getString("Message") + ", ID = " + obj.getString("Id"));
            } catch (JSONException e){

            }
            // Streets sit under geo_streets.geo_street. If that path is absent, the method ends in
            // the outer catch and the street list is never set.
            JSONArray jsonArrayStreet = obj.getJSONObject("geo_streets").getJSONArray("geo_street");
            for (int i = 0; i < jsonArrayStreet.length(); i++){
                List<Houses> houses = new ArrayList<>();
                GeoStreet geoStreet = new GeoStreet();
                JSONObject jsonObjectStreet = jsonArrayStreet.getJSONObject(i);
                // A street whose name, old_name or houses fail to read is still added, with
                // whatever houses were collected before the failure.
                try {
                    geoStreet.setStreetName(jsonObjectStreet.getString("name"));
                    geoStreet.setStreetOldName(jsonObjectStreet.getString("old_name"));
                    JSONArray jsonArrayHouseStreet = jsonObjectStreet.getJSONArray("houses");
                    for (int j = 0; j < jsonArrayHouseStreet.length(); j++){
                        JSONObject jsonObjectHouseStreet = jsonArrayHouseStreet.getJSONObject(j);
                        Houses house = new Houses();
                        house.setHouseNumber(jsonObjectHouseStreet.getString("house"));
                        house.setHouseLat(jsonObjectHouseStreet.getDouble("lat"));
                        house.setHouseLng(jsonObjectHouseStreet.getDouble("lng"));
                        houses.add(house);
                    }
                } catch (JSONException e){

                }
                geoStreet.setStreetHouse(houses);
                geoStreetsList.add(geoStreet);
                Log.d("OptimalTaxi", "geoStreet = " + geoStreet);
            }
            objectsStreetLatitude.setGeoStreetList(geoStreetsList);
            // Objects are parsed only when status is 1. For any other status the object list is
            // never set, even if the reply contains one.
            if (status == 1){
                JSONArray jsonArrayObject = obj.getJSONObject("geo_objects").getJSONArray("geo_object");
                for (int i = 0; i < jsonArrayObject.length(); i++){
                    GeoObject geoObject = new GeoObject();
                    JSONObject jsonObjectObject = jsonArrayObject.getJSONObject(i);
                    try {
                        // Object names are upper-cased using the default locale. A missing field
                        // leaves the rest of that GeoObject unset, but it is still added.
                        geoObject.setObjectName(jsonObjectObject.getString("name").toUpperCase());
                        geoObject.setObjectLat(jsonObjectObject.getDouble("lat"));
                        geoObject.setObjectLng(jsonObjectObject.getDouble("lng"));
                        geoObject.setLocale(jsonObjectObject.getString("locale"));
                    } catch (JSONException e){

                    }
                    geoObjectsList.add(geoObject);
                    Log.d("OptimalTaxi", "geoObject = " + geoObject);
                }
                objectsStreetLatitude.setGeoObjectList(geoObjectsList);
            }
        } catch (ClientProtocolException e){
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return objectsStreetLatitude;
    }

    //Get user's addresses which was travelled
    public static List<UserTraveledStreet> getUserTraveledStreet(String userId, String password) {
        // Fetches the addresses the user has travelled and returns one UserTraveledStreet per
        // array element. An element whose fields fail partway is still added with what was read.
        // An error object in place of an array gives an empty list.
        List<UserTraveledStreet> userTraveledStreetList = new ArrayList<>();
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.GET_USER_TRAELED_STREET);
        Log.d(LOG_TAG, "url = " + Constants.SERVER_URL + Constants.GET_USER_TRAELED_STREET);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "responseString=" + responseString);
            JSONArray jsonArray = new JSONArray(responseString);
            for (int i = 0; i < jsonArray.length(); i++) {
                UserTraveledStreet userTraveledStreet = new UserTraveledStreet();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                try {
                    userTraveledStreet.setStreetName(jsonObject.getString("name"));
                    userTraveledStreet.setHouseNumber(jsonObject.getString("house"));
                    userTraveledStreet.setStreetType(jsonObject.getInt("type"));
                    userTraveledStreet.setLongitude(jsonObject.getDouble("lng"));
                    userTraveledStreet.setLatitude(jsonObject.getDouble("lat"));
                } catch (JSONException e) {

                }
                userTraveledStreetList.add(userTraveledStreet);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userTraveledStreetList;
    }

    //Get referral users.
    public static Referral getReferral(String userId, String password) {
        // Returns a Referral that is never null: the user's own id, name, points and promo code
        // first, then the invited friends with their phones and points. If any of the first four
        // fields is missing, the friends list is never assigned. If only the referral array is
        // missing, an empty list is assigned.
        Referral referral = new Referral();
        List<UserReferral> userReferralList = new ArrayList<>();
        String responseReferral;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.GET_REFERRAL);
        Log.d(LOG_TAG, "url = " + Constants.SERVER_URL + Constants.GET_REFERRAL);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, "get referral object = " + object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            responseReferral = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "get referral response = " + responseReferral);
            JSONObject jsonObject = new JSONObject(responseReferral);
            try {
                referral.setUserId(jsonObject.getString("id"));
                referral.setUserName(jsonObject.getString("name"));
                referral.setUserPoints(jsonObject.getString("points"));
                referral.setPromoCode(jsonObject.getString("promo"));
                try {
                    // This inner try separates a missing or malformed referral array from a bad
                    // top-level reply, so a user with no referrals still gets setUserReferralList
                    // called with an empty list.
                    JSONArray userReferralArray = jsonObject.getJSONArray("referral");
                    for (int i = 0; i < userReferralArray.length(); i++) {
                        UserReferral userReferral = new UserReferral();
                        JSONObject friends = userReferralArray.getJSONObject(i);
                        try {
                            userReferral.setFriendPhone(friends.getString("phone"));
                            userReferral.setFriendPoints(friends.getString("points"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        userReferralList.add(userReferral);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                referral.setUserReferralList(userReferralList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return referral;
    }

    //Get user's cards list.
    public static List<Cards> getCardsList(String userId, String password) {
        // Lists the user's saved payment cards, with the path written here rather than taken from
        // Constants. The flags is_active and current are kept as ints, and a card with a missing
        // field is still added partly filled.
        List<Cards> cardsList = new ArrayList<>();
        String responseStringCards;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + "/api/user/card/get");
        Log.d(LOG_TAG, "cardsList url = " + Constants.SERVER_URL + "/api/user/card/get");
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, "cards object = " + object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            responseStringCards = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "cards responseString = " + responseStringCards);
            // An error object in place of an array throws here, and the caller receives an empty
            // list indistinguishable from having no cards.
            JSONArray jsonArray = new JSONArray(responseStringCards);
            for (int i = 0; i < jsonArray.length(); i++) {
                Cards card = new Cards();
                JSONObject jsonObjectCards = jsonArray.getJSONObject(i);
                try {
                    card.setCardId(jsonObjectCards.getInt("id"));
                    card.setCardPan(jsonObjectCards.getString("card_pan"));
                    card.setCardType(jsonObjectCards.getString("card_type"));
                    card.setBankName(jsonObjectCards.getString("bank_name"));
                    card.setIsCardActive(jsonObjectCards.getInt("is_active"));
                    card.setCardCurrent(jsonObjectCards.getInt("current"));
                } catch (JSONException e) {

                }
                cardsList.add(card);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cardsList;
    }

    //Delete user cards.
    public static String deleteUserCards(String userId, String password, String cardId) {
        // Deletes the card with the given id and returns the reply's integer Id as text, or null
        // when there is none.
        String responseId = null;
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + "/api/user/card/delete");
        Log.d(LOG_TAG, "delete card url = " + Constants.SERVER_URL + "/api/user/card/delete");
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("card_id", cardId);
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, "delete card object = " + object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, responseString);
            JSONObject jsonObject = new JSONObject(responseString);
            try {
                responseId = jsonObject.getInt("Id") + "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }

    //Set current user card.
    public static String setCurrentUserCards(String userId, String password, String cardId) {
        // Marks the given card as current and returns the reply's Id as text, or null.
        String responseId = null;
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + "/api/user/card/setcurrent");
        Log.d(LOG_TAG, "current card url = " + Constants.SERVER_URL + "/api/user/card/setcurrent");
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("card_id", cardId);
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, "current card object = " + object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, responseString);
            JSONObject jsonObject = new JSONObject(responseString);
            try {
                responseId = jsonObject.getInt("Id") + "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }

    //Get user's messages.
    public static ArrayList<ServerMessage>  getServerMessage(String userId, String password, String userAdvert){
        // Fetches the user's messages, passing the advert value along, and returns them as an
        // ArrayList. An entry with a missing field is still added with what was read.
        ArrayList<ServerMessage> serverMessageList = new ArrayList<>();
        String responseServerMessage;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.GET_SERVER_MESSAGE);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("advert", userAdvert);
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            responseServerMessage = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "responseString=" + responseServerMessage);
            JSONArray jsonArrayServerMessage = new JSONArray(responseServerMessage);
            for (int i = 0; i < jsonArrayServerMessage.length(); i++){
                ServerMessage serverMessage = new ServerMessage();
                JSONObject jsonObjectServerMessage = jsonArrayServerMessage.getJSONObject(i);
                try {
                    serverMessage.setMessageId(jsonObjectServerMessage.getString("id"));
                    serverMessage.setMessageType(jsonObjectServerMessage.getString("msg_type"));
                    serverMessage.setMessageText(jsonObjectServerMessage.getString("text"));
                    serverMessage.setMessageDate(jsonObjectServerMessage.getString("dt"));
                } catch (JSONException e){

                }
                serverMessageList.add(serverMessage);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverMessageList;
    }

    //Set that message read.
    public static String isMessageRead(String userId, String password, String messageId) {
        // Marks one message as read by msg_id and returns the reply's Id as text. Returns null on
        // failure or when the reply has no Id.
        String responseId = null;
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.READ_SERVER_MESSAGE);
        Log.d(LOG_TAG, "url = " + Constants.SERVER_URL + Constants.READ_SERVER_MESSAGE);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("msg_id", messageId);
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(LOG_TAG, "statusCode =" + String.valueOf(statusCode));
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, responseString);
            JSONObject jsonObject = new JSONObject(responseString);
            try {
                responseId = jsonObject.getInt("Id") + "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }


    //Get link for create card.
    public static String getUrlForAddUserCard(String userId, String password) {
        // Requests the address of the page for adding a card and returns the reply's url field, or
        // null when the reply has none.
        String responseId = null;
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + "/api/user/card/add");
        Log.d(LOG_TAG, "add card url = " + Constants.SERVER_URL + "/api/user/card/add");
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, "add card object = " + object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, responseString);
            JSONObject jsonObject = new JSONObject(responseString);
            try {
                responseId = jsonObject.getString("url");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }

    //Get favorites addresses list.
    public static List<FavoriteAddress> getFavoriteAddresses(String userId, String password, String cityId) {
        // Fetches the saved addresses for one city and returns one FavoriteAddress per element. An
        // element missing a field is still added with the fields read before it, so the is_home
        // and is_work flags may never be set.
        List<FavoriteAddress> favoriteAddressList = new ArrayList<>();
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.GET_FAVORITE_ADDRESS);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("city_id", cityId);
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "responseString=" + responseString);
            JSONArray jsonArray = new JSONArray(responseString);
            for (int i = 0; i < jsonArray.length(); i++){
                FavoriteAddress favoriteAddress = new FavoriteAddress();
                JSONObject jsonObjectFavAdress = jsonArray.getJSONObject(i);
                try {
                    favoriteAddress.setFavAddressId(jsonObjectFavAdress.getString("id"));
                    favoriteAddress.setFavAddressName(jsonObjectFavAdress.getString("name"));
                    favoriteAddress.setFavAddressStreet(jsonObjectFavAdress.getString("street"));
                    favoriteAddress.setFavAddressHouse(jsonObjectFavAdress.getString("house"));
                    favoriteAddress.setFavAddressApartment(jsonObjectFavAdress.getString("apart"));
                    favoriteAddress.setFavAddressNote(jsonObjectFavAdress.getString("note"));
                    favoriteAddress.setFavAddressType(jsonObjectFavAdress.getString("type"));
                    favoriteAddress.setFavCityId(jsonObjectFavAdress.getString("city_id"));
                    favoriteAddress.setFavLatitude(jsonObjectFavAdress.getDouble("lat"));
                    favoriteAddress.setFavLongitude(jsonObjectFavAdress.getDouble("lng"));
                    // is_home and is_work arrive as integers. 0 maps to false and any other value
                    // to true, so 1 and 2 both give true.
                    if (jsonObjectFavAdress.getInt("is_home") == 0) {
                        favoriteAddress.setFavIsHome(false);
                    } else {
                        favoriteAddress.setFavIsHome(true);
                    }
                    if (jsonObjectFavAdress.getInt("is_work") == 0) {
                        favoriteAddress.setFavIsWork(false);
                    } else {
                        favoriteAddress.setFavIsWork(true);
                    }
                } catch (JSONException e){

                }
                favoriteAddressList.add(favoriteAddress);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return favoriteAddressList;
    }

    //Delete favorite address.
    public static String deleteFavoriteAddress(String userId, String password, String favoriteId) {
        // Deletes one saved address by favorite_id and returns the Id from the reply as text, or
        // null.
        String responseId = null;
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.DELETE_FAVORITE_ADDRESS);
        Log.d(LOG_TAG, "url = " + Constants.SERVER_URL + Constants.DELETE_FAVORITE_ADDRESS);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("favorite_id", favoriteId);
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(LOG_TAG, "statusCode =" + String.valueOf(statusCode));
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, responseString);
            JSONObject jsonObject = new JSONObject(responseString);
            try {
                responseId = jsonObject.getInt("Id") + "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }

    //Add favorite address.
    public static String addFavoriteAddress(String userId, String password, String name,
                                            String street, String house, String apartment,
                                            String note, String type, String cityId, Double lat,
                                            Double lng, boolean isHome, boolean isWork) {
        // Saves a new address and returns the reply's Id as text, or null. House and apartment are
        // sent only for type "1"; other types send just the name, street, note and coordinates.
        String responseId = null;
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.ADD_FAVORITE_ADDRESS);
        Log.d(LOG_TAG, "url = " + Constants.SERVER_URL + Constants.ADD_FAVORITE_ADDRESS);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("name", getUTF8String(name));
            object.put("street", getUTF8String(street));
            // type must not be null, since equals is called on it. A null type throws into the
            // outer catch, and the method returns null without sending anything.
            if (type.equals("1")) {
                object.put("house", getUTF8String(house));
                object.put("apart", getUTF8String(apartment));
            }
            object.put("city_id", cityId);
            object.put("note", getUTF8String(note));
            object.put("type", type);
            // lat and lng are boxed Doubles, and JSONObject.put with a null value removes the key,
            // so a missing coordinate is simply left out. is_home and is_work go out as JSON
            // booleans, while getFavoriteAddresses reads them back as integers.
            object.put("lat", lat);
            object.put("lng", lng);
            object.put("is_home", isHome);
            object.put("is_work", isWork);
            Log.d("OptimalTaxi", "addFavorite object = " + object.toString());
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(LOG_TAG, "statusCode =" + String.valueOf(statusCode));
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, responseString);
            JSONObject jsonObject = new JSONObject(responseString);
            try {
                responseId = jsonObject.getInt("Id") + "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }

    //Edit favorite address.
    public static String editFavoriteAddress(String userId, String password, String favoriteId, String name, String street,
                                             String house, String apartment, String note, String type, String cityId, Double lat,
                                             Double lng, boolean isHome, boolean isWork) {
        // Builds the same body as addFavoriteAddress plus favorite_id, which names the record to
        // change, and returns the reply's Id as text, or null.
        String responseId = null;
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.EDIT_FAVORITE_ADDRESS);
        Log.d(LOG_TAG, "url = " + Constants.SERVER_URL + Constants.EDIT_FAVORITE_ADDRESS);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("favorite_id", favoriteId);
            object.put("name", getUTF8String(name));
            object.put("street", getUTF8String(street));
            // The same type rule applies here: a null type throws before the request is sent, and
            // only type "1" sends house and apartment.
            if (type.equals("1")) {
                object.put("house", getUTF8String(house));
                object.put("apart", getUTF8String(apartment));
            }
            object.put("city_id", cityId);
            object.put("note", getUTF8String(note));
            object.put("type", type);
            object.put("lat", lat);
            object.put("lng", lng);
            object.put("is_home", isHome);
            object.put("is_work", isWork);
            Log.d("OptimalTaxi", "editFavorite object = " + object.toString());
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, "Type=" + type);
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(LOG_TAG, "statusCode =" + String.valueOf(statusCode));
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, responseString);
            JSONObject jsonObject = new JSONObject(responseString);
            try {
                responseId = jsonObject.getInt("Id") + "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }

    //Get language
    public static List<Language> getLanguage(){
        // Downloads the language list with a plain GET and no user credentials. Each element
        // becomes a Language with id, name, version and locale, partly filled if a field is
        // missing.
        List<Language> languageList = new ArrayList<>();
        String responseStringLanguage;
        HttpGet httpGet = new HttpGet(Constants.SERVER_URL + Constants.LANGUAGE);
        try {
            httpGet.setHeader("Accept", "application/json");
            httpGet.setHeader("x-ot-app-id", APP_ID);
            httpGet.setHeader("Content-Type", "application/json; charset=utf-8");
            HttpResponse response = httpclient.execute(httpGet);
            responseStringLanguage = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, responseStringLanguage);
            JSONArray jsonArrayLanguage = new JSONArray(responseStringLanguage);
            for (int i = 0; i < jsonArrayLanguage.length(); i++){
                Language language = new Language();
                JSONObject jsonObjectLanguage = jsonArrayLanguage.getJSONObject(i);
                try {
                    language.setIdLanguage(jsonObjectLanguage.getInt("id"));
                    language.setNameLanguage(jsonObjectLanguage.getString("name"));
                    language.setVersionLanguage(jsonObjectLanguage.getInt("version"));
                    language.setLocaleLanguage(jsonObjectLanguage.getString("locale"));
                } catch (JSONException e){

                }
                languageList.add(language);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return languageList;
    }

    //Search nearest car.
    public static List<NearestCar> getNearestCarsList(Double latitudeNearestCar, Double longitudeNearestCar, String authorization, String city) {
        // Lists cars near a point within the fixed radius=2 sent in the query, using the caller's
        // Authorization and City headers. The position's lat, lng and time, the car object and
        // state are required: if one is missing the loop stops, and the cars parsed before it are
        // returned. Bearing, speed, GPS status, types and options are optional.
        List<NearestCar> nearestCarList = new ArrayList<>();
        String responseStringNearestCar;
        // The coordinates are appended as Double text. A null Double is written as the text "null"
        // instead of failing here.
        HttpGet httpGet = new HttpGet(Constants.SERVER_URL + Constants.GET_NEAREST_CAR_LIST + latitudeNearestCar + "&lng=" + longitudeNearestCar + "&radius=2");
        Log.d(LOG_TAG, "NEAREST CAR URL =" + Constants.SERVER_URL + Constants.GET_NEAREST_CAR_LIST + latitudeNearestCar + "&lng=" + longitudeNearestCar + "&radius=2");
        try {
            httpGet.setHeader("Accept", "application/json");
            httpGet.setHeader("x-ot-app-id", APP_ID);
            httpGet.setHeader("Content-Type", "application/json; charset=utf-8");
            httpGet.setHeader("Authorization", authorization);
            httpGet.setHeader("City", city);
            HttpResponse response = httpclient.execute(httpGet);
            responseStringNearestCar = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "NEAREST CAR response = " + responseStringNearestCar);
            JSONArray jsonArrayNearestCar = new JSONArray(responseStringNearestCar);
            for (int i = 0; i < jsonArrayNearestCar.length(); i++) {
                NearestCar nearestCar = new NearestCar();
                // These reads are outside any local try, so one car without drivercar_position
                // ends parsing for every car after it.
                JSONObject jsonObjectDrivercarPosition = jsonArrayNearestCar.getJSONObject(i).getJSONObject("drivercar_position");
                nearestCar.setDriverPositionLatitude(jsonObjectDrivercarPosition.getDouble("lat"));
                nearestCar.setDriverPositionLongitude(jsonObjectDrivercarPosition.getDouble("lng"));
                nearestCar.setDriverTimePositioned(jsonObjectDrivercarPosition.getString("time_positioned_utc"));
                // Each optional field has its own try, so one missing value does not skip the
                // others.
                try {
                    nearestCar.setDriverBearing(jsonObjectDrivercarPosition.getInt("bearing"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    nearestCar.setDriverSpeed(jsonObjectDrivercarPosition.getInt("speed"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    nearestCar.setDriverGPSStatus(jsonObjectDrivercarPosition.getString("status"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                JSONObject jsonObjectCar = jsonArrayNearestCar.getJSONObject(i).getJSONObject("car");
                // has() guards types and options. For a car without them the setter is not called
                // at all, rather than being given an empty list.
                if (jsonObjectCar.has("types")) {
                    JSONArray jsonArrayCarTypes = jsonObjectCar.getJSONArray("types");
                    List<String> carTypeList = new ArrayList<>();
                    for (int j = 0; j < jsonArrayCarTypes.length(); j++) {
                        String carType = jsonArrayCarTypes.getString(j);
                        carTypeList.add(carType);
                    }
                    nearestCar.setCarTypeList(carTypeList);
                }
                if (jsonObjectCar.has("options")) {
                    JSONArray jsonArrayCarType = jsonObjectCar.getJSONArray("options");
                    List<String> carOptionsList = new ArrayList<>();
                    for (int k = 0; k < jsonArrayCarType.length(); k++) {
                        String carOption = jsonArrayCarType.getString(k);
                        carOptionsList.add(carOption);
                    }
                    nearestCar.setCarOptionsList(carOptionsList);
                }
                // state is read from the top-level element, not from the car object, and a missing
                // state ends the loop like a missing position.
                nearestCar.setCarStatus(jsonArrayNearestCar.getJSONObject(i).getString("state"));
                nearestCarList.add(nearestCar);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return nearestCarList;
    }


    //Get user's points.
    public static float getUserPoints(String userId, String password) {
        // Fetches the user's point balance as a float, returning 0 when the reply has no usable
        // points. Any Id and Message in the reply are stored in Constants for the caller to
        // inspect.
        float userPoints = 0;
        String responseStringUserPoints;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.GET_USER_POINTS);
        Log.d(LOG_TAG, "get_user_points_url=" + Constants.SERVER_URL + Constants.GET_USER_POINTS);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            responseStringUserPoints = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "responseUserPoints=" + responseStringUserPoints);
            JSONObject jsonObject = new JSONObject(responseStringUserPoints);
            try {
                // points comes as text, so "7.5" parses to 7.5f. A non-numeric value throws
                // NumberFormatException, which skips the Constants update, and the method returns
                // 0.
                userPoints = Float.parseFloat(jsonObject.getString("points"));
                Log.d(LOG_TAG, "UserPoints=" + userPoints);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // When the reply has no Id or Message, these Constants fields keep whatever an
                // earlier call stored.
                Constants.GET_USER_POINTS_ID_MESSAGE = jsonObject.getInt("Id");
                Constants.GET_USER_POINTS_MESSAGE_TEXT = jsonObject.getString("Message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userPoints;
    }

    //Set user icon
    public static String setUserIcon(String userId, String password, String userName, String imageForSend) {
        // Uploads an avatar as plain text: user id, password hash, name and the image text joined
        // with "<!>". Returns the raw reply text, or null on failure.
        String result = null;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.SET_USER_ICOM);
        Log.d(LOG_TAG, "url set icon = " + Constants.SERVER_URL + Constants.SET_USER_ICOM);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            // Fields are joined with the "<!>" separator the server expects.
            String dataString = userId + "<!>" + Utils.getSHA512(password).replaceAll(" ", "") + "<!>" + userName + "<!>" + imageForSend;
            // Despite the JSON Content-Type header, the body is this joined string, not JSON.
            // Spaces are removed from the hash before joining.
            httpPost.setEntity(new StringEntity(dataString));
            Log.d(LOG_TAG, "user icon params = " + dataString);
            HttpResponse response = httpclient.execute(httpPost);
            result = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "user icon response = " + result);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //Get current orders.
    public static List<CurrentOrders> getCurrentOrders(String userId, String password) {
        // Fetches all current orders of the user and returns one CurrentOrders per element, each
        // with its list of route points. An element that lacks a field stops filling at that field
        // but is still added, possibly without a route list. The path is written here rather than
        // taken from Constants.
        List<CurrentOrders> currentOrdersList = new ArrayList<>();
        String responseStringCurrentOrders;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + "/api/user/orders/get");
        Log.d(LOG_TAG, "currentOrders url" + Constants.SERVER_URL + "/api/user/orders/get");
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, "currentOrders object" + object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            responseStringCurrentOrders = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "currentOrders responseString=" + responseStringCurrentOrders);
            JSONArray jsonArrayCurrentOrders = new JSONArray(responseStringCurrentOrders);
            for (int i = 0; i < jsonArrayCurrentOrders.length(); i++) {
                ArrayList<CurrentOrderRoutes> currentOrderRoutesList = new ArrayList<>();
                CurrentOrders currentOrders = new CurrentOrders();
                JSONObject jsonObjectCurrentOrders = jsonArrayCurrentOrders.getJSONObject(i);
                // Option flags such as minibus, wagon and premium are read as ints here, while
                // getOrderCost and reservationOrder send the same options as booleans.
                try {
                    currentOrders.setCurrentOrdersId(jsonObjectCurrentOrders.getInt("id"));
                    currentOrders.setOrderId(jsonObjectCurrentOrders.getString("d_order_uid"));
                    currentOrders.setCityId(jsonObjectCurrentOrders.getInt("city_id"));
                    currentOrders.setCityName(jsonObjectCurrentOrders.getString("city"));
                    currentOrders.setCreateDate(jsonObjectCurrentOrders.getString("create_date"));
                    currentOrders.setReservation(jsonObjectCurrentOrders.getInt("reservation"));
                    currentOrders.setRequiredTime(jsonObjectCurrentOrders.getString("required_time"));
                    // order_cost and add_cost are read with getDouble, which also accepts numeric
                    // text such as "120.5".
                    currentOrders.setOrderCost(jsonObjectCurrentOrders.getDouble("order_cost"));
                    currentOrders.setOrderCarInfo(jsonObjectCurrentOrders.getString("order_car_info"));
                    currentOrders.setDriverPhone(jsonObjectCurrentOrders.getString("driver_phone"));
                    currentOrders.setRequiredTimeCar(jsonObjectCurrentOrders.getString("required_time_car"));
                    currentOrders.setDriverRating(jsonObjectCurrentOrders.getInt("driver_rating"));
                    currentOrders.setFromAddress(jsonObjectCurrentOrders.getString("from_address"));
                    currentOrders.setFromHouseo(jsonObjectCurrentOrders.getString("from_house"));
                    currentOrders.setFromEntrance(jsonObjectCurrentOrders.getString("from_entrance"));
                    currentOrders.setToAddress(jsonObjectCurrentOrders.getString("to_address"));
                    currentOrders.setToHouse(jsonObjectCurrentOrders.getString("to_house"));
                    currentOrders.setPayBonus(jsonObjectCurrentOrders.getInt("pay_bonus"));
                    currentOrders.setPayCard(jsonObjectCurrentOrders.getInt("pay_card"));
                    currentOrders.setDriverComment(jsonObjectCurrentOrders.getString("comment"));
                    currentOrders.setExecutionStatus(jsonObjectCurrentOrders.getString("execution_status"));
                    currentOrders.setOrderAddCost(jsonObjectCurrentOrders.getDouble("add_cost"));
                    currentOrders.setStartLat(jsonObjectCurrentOrders.getDouble("lat"));
                    currentOrders.setStartLng(jsonObjectCurrentOrders.getDouble("lng"));
                    currentOrders.setMinibus(jsonObjectCurrentOrders.getInt("minibus"));
                    currentOrders.setWagon(jsonObjectCurrentOrders.getInt("wagon"));
                    currentOrders.setPremium(jsonObjectCurrentOrders.getInt("premium"));
                    currentOrders.setBaggage(jsonObjectCurrentOrders.getInt("baggage"));
                    currentOrders.setAnimal(jsonObjectCurrentOrders.getInt("animal"));
                    currentOrders.setCounditioner(jsonObjectCurrentOrders.getInt("counditioner"));
                    currentOrders.setCourier_delivery(jsonObjectCurrentOrders.getInt("courier_delivery"));
                    currentOrders.setTerminal(jsonObjectCurrentOrders.getInt("terminal"));
                    currentOrders.setReceipt(jsonObjectCurrentOrders.getInt("receipt"));
                    // route is read with getString and then parsed. This accepts both a
                    // JSON-encoded string like "[{\"name\":\"A\",\"number\":\"1\"}]" and a real
                    // array, because getString turns any value into its text.
                    JSONArray jsonArrayCurrentOrderRoute = new JSONArray(jsonObjectCurrentOrders.getString("route"));
                    for (int j = 0; j < jsonArrayCurrentOrderRoute.length(); j++) {
                        CurrentOrderRoutes currentOrderRoutes = new CurrentOrderRoutes();
                        JSONObject jsonObjectCurrentOrderRoute = jsonArrayCurrentOrderRoute.getJSONObject(j);
                        // Route points lacking name or number are still added, partly filled.
                        try {
                            currentOrderRoutes.setCurrentOrderRouteName(jsonObjectCurrentOrderRoute.getString("name"));
                            currentOrderRoutes.setCurrentOrderRouteNumber(jsonObjectCurrentOrderRoute.getString("number"));
                        } catch (JSONException e) {

                        }
                        currentOrderRoutesList.add(currentOrderRoutes);
                    }
                    currentOrders.setRouteList(currentOrderRoutesList);
                } catch (JSONException e) {

                }
                currentOrdersList.add(currentOrders);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentOrdersList;
    }

    //Get current order.
    public static CurrentOrders getCurrentOrder(String userId, String password, String orderId) {
        // Fetches one order by d_order_uid from the same endpoint as getCurrentOrders. Returns
        // null when the reply's first element carries a Message, the array is empty, or the
        // request fails. A first element missing a later field gives a partly filled object rather
        // than null.
        CurrentOrders currentOrders = null;
        String responseStringCurrentOrders;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + "/api/user/orders/get");
        Log.d(LOG_TAG, "currentOrders url" + Constants.SERVER_URL + "/api/user/orders/get");
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("d_order_uid", orderId);
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, "currentOrders object" + object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            responseStringCurrentOrders = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "currentOrders responseString=" + responseStringCurrentOrders);
            JSONArray jsonArrayCurrentOrders = new JSONArray(responseStringCurrentOrders);
            ArrayList<CurrentOrderRoutes> currentOrderRoutesList = new ArrayList<>();
            // Only the first array element is used. getJSONObject(0) on an empty array throws, and
            // the outer catch returns null.
            JSONObject jsonObjectCurrentOrders = jsonArrayCurrentOrders.getJSONObject(0);
            try {
                // isNull is true both when Message is absent and when it is JSON null, so only a
                // non-null Message is taken as an error reply.
                if (jsonObjectCurrentOrders.isNull("Message")) {
                    currentOrders = new CurrentOrders();
                    currentOrders.setCurrentOrdersId(jsonObjectCurrentOrders.getInt("id"));
                    currentOrders.setOrderId(jsonObjectCurrentOrders.getString("d_order_uid"));
                    currentOrders.setCityId(jsonObjectCurrentOrders.getInt("city_id"));
                    currentOrders.setCityName(jsonObjectCurrentOrders.getString("city"));
                    currentOrders.setCreateDate(jsonObjectCurrentOrders.getString("create_date"));
                    currentOrders.setReservation(jsonObjectCurrentOrders.getInt("reservation"));
                    currentOrders.setRequiredTime(jsonObjectCurrentOrders.getString("required_time"));
                    currentOrders.setOrderCost(jsonObjectCurrentOrders.getDouble("order_cost"));
                    currentOrders.setOrderCarInfo(jsonObjectCurrentOrders.getString("order_car_info"));
                    currentOrders.setDriverPhone(jsonObjectCurrentOrders.getString("driver_phone"));
                    currentOrders.setRequiredTimeCar(jsonObjectCurrentOrders.getString("required_time_car"));
                    currentOrders.setDriverRating(jsonObjectCurrentOrders.getInt("driver_rating"));
                    currentOrders.setFromAddress(jsonObjectCurrentOrders.getString("from_address"));
                    currentOrders.setFromHouseo(jsonObjectCurrentOrders.getString("from_house"));
                    currentOrders.setFromEntrance(jsonObjectCurrentOrders.getString("from_entrance"));
                    currentOrders.setToAddress(jsonObjectCurrentOrders.getString("to_address"));
                    currentOrders.setToHouse(jsonObjectCurrentOrders.getString("to_house"));
                    currentOrders.setPayBonus(jsonObjectCurrentOrders.getInt("pay_bonus"));
                    currentOrders.setPayCard(jsonObjectCurrentOrders.getInt("pay_card"));
                    currentOrders.setDriverComment(jsonObjectCurrentOrders.getString("comment"));
                    currentOrders.setExecutionStatus(jsonObjectCurrentOrders.getString("execution_status"));
                    currentOrders.setOrderAddCost(jsonObjectCurrentOrders.getDouble("add_cost"));
                    currentOrders.setStartLat(jsonObjectCurrentOrders.getDouble("lat"));
                    currentOrders.setStartLng(jsonObjectCurrentOrders.getDouble("lng"));
                    currentOrders.setMinibus(jsonObjectCurrentOrders.getInt("minibus"));
                    currentOrders.setWagon(jsonObjectCurrentOrders.getInt("wagon"));
                    currentOrders.setPremium(jsonObjectCurrentOrders.getInt("premium"));
                    currentOrders.setBaggage(jsonObjectCurrentOrders.getInt("baggage"));
                    currentOrders.setAnimal(jsonObjectCurrentOrders.getInt("animal"));
                    currentOrders.setCounditioner(jsonObjectCurrentOrders.getInt("counditioner"));
                    currentOrders.setCourier_delivery(jsonObjectCurrentOrders.getInt("courier_delivery"));
                    currentOrders.setTerminal(jsonObjectCurrentOrders.getInt("terminal"));
                    currentOrders.setReceipt(jsonObjectCurrentOrders.getInt("receipt"));
                    JSONArray jsonArrayCurrentOrderRoute = new JSONArray(jsonObjectCurrentOrders.getString("route"));
                    for (int j = 0; j < jsonArrayCurrentOrderRoute.length(); j++) {
                        CurrentOrderRoutes currentOrderRoutes = new CurrentOrderRoutes();
                        JSONObject jsonObjectCurrentOrderRoute = jsonArrayCurrentOrderRoute.getJSONObject(j);
                        try {
                            currentOrderRoutes.setCurrentOrderRouteName(jsonObjectCurrentOrderRoute.getString("name"));
                            currentOrderRoutes.setCurrentOrderRouteNumber(jsonObjectCurrentOrderRoute.getString("number"));
                        } catch (JSONException e) {

                        }
                        currentOrderRoutesList.add(currentOrderRoutes);
                    }
                    currentOrders.setRouteList(currentOrderRoutesList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentOrders;
    }

    //Get order details when search car.
    public static OrderStatus getOrderStatus(String iDNearestCar, String city, String authorization) {
        // Polls the status of one order by the id appended to the URL and returns the shared
        // orderStatus. The core fields must all parse; if one fails, the method returns at once
        // with what was set. The driver position, pickup address and destination are then read in
        // three independent optional blocks.
        HttpGet httpGet = new HttpGet(Constants.SERVER_URL + Constants.ORDER_INFO_SEARCH_CAR + iDNearestCar);
        Log.d(LOG_TAG, "url = " + Constants.SERVER_URL + Constants.ORDER_INFO_SEARCH_CAR + iDNearestCar);
        try{
            httpGet.setHeader("Accept", "application/json");
            httpGet.setHeader("x-ot-app-id", APP_ID);
            httpGet.setHeader("City", city);
            httpGet.setHeader("Authorization", authorization);
            HttpResponse response = httpclient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(LOG_TAG, "statusCode =" + String.valueOf(statusCode));
            final String responseStringOrdersStatus = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "responseString= " + responseStringOrdersStatus);
            JSONObject orderObject = new JSONObject(responseStringOrdersStatus);
            // A fresh object is created only once the body has parsed as JSON, so a network
            // failure returns the previous status instead of an empty one.
            orderStatus = new OrderStatus();
            JSONObject orderRouteFromObject = new JSONObject();
            JSONObject orderRouteToObject = new JSONObject();
            JSONObject orderStatusObject = new JSONObject();
            try {
                orderStatus.setOrderStatusID(orderObject.getString("dispatching_order_uid"));
                // OrderStatus keeps the cost as text, while Order from getOrderCost keeps it as a
                // double.
                orderStatus.setOrderStatusCost(orderObject.getString("order_cost"));
                orderStatus.setOrderStatusCurrency(orderObject.getString("currency"));
                orderStatus.setOrderStatusCarInfo(orderObject.getString("order_car_info"));
                orderStatus.setOrderStatusDriverPhone(orderObject.getString("driver_phone"));
                orderStatus.setOrderStatusRequiredTime(orderObject.getString("required_time"));
                orderStatus.setOrderStatusCloseReason(orderObject.getInt("close_reason"));
                orderStatus.setOrderStatusCancelReasonComment(orderObject.getString("cancel_reason_comment"));
                // order_is_archive must be a JSON boolean or the text "true" or "false", which
                // getBoolean also accepts.
                orderStatus.setIsOrderArchive(orderObject.getBoolean("order_is_archive"));
            } catch (JSONException e) {
                e.printStackTrace();
                // Returning here skips the position and address blocks. The caller gets a status
                // whose fields up to the failing key are set.
                return orderStatus;
            }

            try {
                // Each block fails on its own, so an order without a car position still gets its
                // addresses filled.
                orderStatusObject = orderObject.getJSONObject("drivercar_position");
                orderStatus.setDriverCarLat(orderStatusObject.getDouble("lat"));
                orderStatus.setDriverCarLng(orderStatusObject.getDouble("lng"));
                orderStatus.setOrderStatusDriverCarTimePositionedUtc(orderStatusObject.getString("time_positioned_utc"));
                orderStatus.setOrderStatusDriverCarAltitude(orderStatusObject.getString("altitude"));
                orderStatus.setOrderStatusDriverCarAccuracy(orderStatusObject.getString("accuracy"));
                orderStatus.setOrderStatusDriverCarBearing(orderStatusObject.getString("bearing"));
                orderStatus.setOrderStatusDdriverCarSpeed(orderStatusObject.getInt("speed"));
                orderStatus.setOrderStatusDriverCarStatus(orderStatusObject.getString("status"));
            } catch (JSONException e) {

            }

            try {
                orderRouteFromObject = orderObject.getJSONObject("route_address_from");
                orderStatus.setOrderStatusAddressFromName(orderRouteFromObject.getString("name"));
                orderStatus.setOrderStatusAddressFromNumber(orderRouteFromObject.getString("number"));
            } catch (JSONException e) {

            }

            try {
                orderRouteToObject = orderObject.getJSONObject("route_address_to");
                orderStatus.setOrderStatusAddressToName(orderRouteToObject.getString("name"));
                orderStatus.setOrderStatusAddressToNumber(orderRouteToObject.getString("number"));
            } catch (JSONException e) {

            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  orderStatus;
    }

    //Cancel order.
    public static String setCancelOrder(String cancelOrder, String city, String authorization) {
        // Cancels an order with a PUT to the constant plus the order id. Returns text of the form
        // "order_client_cancel_result = N", e.g. "order_client_cancel_result = 0", or null when
        // that field is missing or the request failed.
        String responseCancelOrder = null;
        HttpPut httpPut = new HttpPut(Constants.SERVER_URL + Constants.CANCEL_ORDER + cancelOrder);
        Log.d(LOG_TAG, "url = " + httpPut);
        try{
            httpPut.setHeader("Accept", "application/json");
            httpPut.setHeader("x-ot-app-id", APP_ID);
            httpPut.setHeader("City", city);
            httpPut.setHeader("Authorization", authorization);
            HttpResponse response = httpclient.execute(httpPut);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(LOG_TAG, "statusCode =" + String.valueOf(statusCode));
            final String responseCancelOrders = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, responseCancelOrders);
            JSONObject jsonObjectCancelOrders = new JSONObject(responseCancelOrders);
            try {
                // The integer is embedded in this sentence rather than returned alone, so a caller
                // comparing the whole text depends on this exact wording.
                responseCancelOrder = "order_client_cancel_result = " + jsonObjectCancelOrders.getInt("order_client_cancel_result");
                Log.d(LOG_TAG, "dispatching_order_uid = " + jsonObjectCancelOrders.getString("dispatching_order_uid")
                                + "\norder_client_cancel_result = " + jsonObjectCancelOrders.getInt("order_client_cancel_result"));
            } catch (JSONException e){
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseCancelOrder;
    }

    //Get archive order.
    public static List<Archive> getOrderArchive(String userId, String password){
        // Fetches the user's order history and returns one Archive per element with its route
        // points. The route field is parsed the same way as in getCurrentOrders, and partly filled
        // entries are still added.
        List<Archive> archiveList = new ArrayList<>();
        String responseStringArchive;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.GET_ARCHIVE_ORDER);
        try{
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            responseStringArchive = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "responseString=" + responseStringArchive);
            JSONArray jsonArrayArchive = new JSONArray(responseStringArchive);
            for (int i = 0; i < jsonArrayArchive.length(); i++){
                ArrayList<ArchiveRoute> archiveRouteList = new ArrayList<>();
                Archive archive = new Archive();
                JSONObject jsonObjectArchive = jsonArrayArchive.getJSONObject(i);
                try {
                    archive.setArchiveId(jsonObjectArchive.getString("id"));
                    archive.setArchiveCItyId(jsonObjectArchive.getString("city_id"));
                    archive.setArchiveCityName(jsonObjectArchive.getString("city"));
                    archive.setArchiveDateCreate(jsonObjectArchive.getString("create_date"));
                    archive.setArchiveOrderCost(jsonObjectArchive.getString("order_cost"));
                    archive.setArchiveCarInfo(jsonObjectArchive.getString("order_car_info"));
                    archive.setDriverId(jsonObjectArchive.getString("driver_id"));
                    archive.setArchiveDriverPhone(jsonObjectArchive.getString("driver_phone"));
                    archive.setArchiveSupportOrderId(jsonObjectArchive.getString("d_order_uid"));
                    // rating and driver_rating are read with getInt, so a fractional value such as
                    // 4.7 is truncated to 4.
                    archive.setArchiveRatingTrip(jsonObjectArchive.getInt("rating"));
                    archive.setArchiveDriverRating(jsonObjectArchive.getInt("driver_rating"));
                    archive.setArchiveAddressFrom(jsonObjectArchive.getString("from_address"));
                    archive.setArchiveHouseFrom(jsonObjectArchive.getString("from_house"));
                    archive.setArchiveEntranceFrom(jsonObjectArchive.getString("from_entrance"));
                    archive.setArchiveAddressTo(jsonObjectArchive.getString("to_address"));
                    archive.setArchiveHouseTo(jsonObjectArchive.getString("to_house"));
                    archive.setPayBonuses(jsonObjectArchive.getInt("pay_bonus"));
                    archive.setPayCard(jsonObjectArchive.getInt("pay_card"));
                    // The key is read as driver_in_blacklst, exactly as spelled in the reply.
                    archive.setDriverInBlacklist(jsonObjectArchive.getInt("driver_in_blacklst"));
                    archive.setFromLat(jsonObjectArchive.getDouble("from_lat"));
                    archive.setFromLng(jsonObjectArchive.getDouble("from_lng"));
                    archive.setToLat(jsonObjectArchive.getDouble("to_lat"));
                    archive.setToLng(jsonObjectArchive.getDouble("to_lng"));
                    JSONArray jsonArrayArchiveRoutes = new JSONArray(jsonObjectArchive.getString("route"));
                    for (int j = 0; j < jsonArrayArchiveRoutes.length(); j++){
                        ArchiveRoute archiveRoute = new ArchiveRoute();
                        JSONObject jsonObjectArchiveRoutes = jsonArrayArchiveRoutes.getJSONObject(j);
                        try {
                            archiveRoute.setArchiveRouteName(jsonObjectArchiveRoutes.getString("name"));
                            archiveRoute.setArchiveRouteNumber(jsonObjectArchiveRoutes.getString("number"));
                        } catch (JSONException e){

                        }
                        archiveRouteList.add(archiveRoute);
                    }
                    archive.setArchiveRouteList(archiveRouteList);
                } catch (JSONException e){

                }
                archiveList.add(archive);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return archiveList;
    }

    //Delete order from archive.
    public static String deleteItemFromArchive(String userId, String password, String archiveId) {
        // Deletes one history entry. Status 201 returns "201" without reading the body. Any other
        // status, 200 included, returns the Id from the reply body as text, or null.
        String responseId = null;
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.DELETE_FROM_ARCHIVE);
        Log.d(LOG_TAG, "url = " + Constants.SERVER_URL + Constants.DELETE_FROM_ARCHIVE);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("archive_id", archiveId);
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            int statusCodes = response.getStatusLine().getStatusCode();
            if (statusCodes == 201) {
                responseId = statusCodes + "";
                // The 201 reply's entity is consumed unread, which releases the shared connection
                // before the next request.
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            } else {
                Log.d(LOG_TAG, "statusCode =" + String.valueOf(statusCodes));
                responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
                Log.d(LOG_TAG, responseString);
                JSONObject jsonObject = new JSONObject(responseString);
                try {
                    responseId = jsonObject.getInt("Id") + "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }

    //Add driver to black list.
    public static String addDriverToBlackList(String userId, String password, String driverId, String orderId){
        // Adds the driver of the given order to the user's blacklist. Uses the same result
        // convention as deleteItemFromArchive: "201" for status 201, otherwise the reply's Id as
        // text, or null.
        String responseId =  null;
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.ADD_DRIVER_BLACK_LIST);
        Log.d(LOG_TAG, "url = " + Constants.SERVER_URL + Constants.ADD_DRIVER_BLACK_LIST);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("driver_id", driverId);
            object.put("order_id", orderId);
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            int statusCodes = response.getStatusLine().getStatusCode();
            // Only 201 counts as plain success here. A 200 reply goes down the body branch and
            // needs an Id to return non-null.
            if (statusCodes == 201){
                responseId = statusCodes + "";
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }
            else {
                Log.d(LOG_TAG, "statusCode =" + String.valueOf(statusCodes));
                responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
                Log.d(LOG_TAG, responseString);
                JSONObject jsonObject = new JSONObject(responseString);
                try {
                    responseId = jsonObject.getInt("Id") + "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }

    //Delete driver from black list.
    public static String deleteDriverFromBlackList(String userId, String password, String driverId, String orderId){
        // Removes the driver from the blacklist, with the same "201"-or-Id result convention as
        // addDriverToBlackList.
        String responseId =  null;
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.DELETE_DRIVER_FROM_BLACK_LIST);
        Log.d(LOG_TAG, "url = " + Constants.SERVER_URL + Constants.DELETE_DRIVER_FROM_BLACK_LIST);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("driver_id", driverId);
            object.put("order_id", orderId);
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            int statusCodes = response.getStatusLine().getStatusCode();
            if (statusCodes == 201){
                responseId = statusCodes + "";
                if (response.getEntity() != null) {
                    response.getEntity().consumeContent();
                }
            }
            else {
                Log.d(LOG_TAG, "statusCode =" + String.valueOf(statusCodes));
                responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
                Log.d(LOG_TAG, responseString);
                JSONObject jsonObject = new JSONObject(responseString);
                try {
                    responseId = jsonObject.getInt("Id") + "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }

    //Get comment about driver.
    public static List<CommentDriver> getCommentAboutDriver(String userId, String password, String driverPhone, String driverCar) {
        // Fetches feedback about a driver identified by phone and car number. The phone has its
        // plus sign removed, and a null phone throws into the outer catch, giving an empty list.
        // Each entry has date, comment and rating.
        List<CommentDriver> commentDriverList = new ArrayList<>();
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.GET_COMMENT_ABOUT_DRIVER);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("phone", driverPhone.replace("+", ""));
            object.put("car_number", driverCar);
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "responseString=" + responseString);
            JSONArray jsonArray = new JSONArray(responseString);
            for (int i = 0; i < jsonArray.length(); i++){
                CommentDriver commentDriver = new CommentDriver();
                JSONObject jsonObjectCommentDriver = jsonArray.getJSONObject(i);
                try {
                    commentDriver.setDate(jsonObjectCommentDriver.getString("dt"));
                    commentDriver.setComment(jsonObjectCommentDriver.getString("comment"));
                    commentDriver.setRating(jsonObjectCommentDriver.getInt("rating"));
                } catch (JSONException e){

                }
                commentDriverList.add(commentDriver);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentDriverList;
    }

    //Get Comments.
    public static List<Comments> getComments(String userId, String password, String archiveId){
        // Fetches the comments attached to one history entry. Each element becomes a Comments
        // object, partly filled when a field is missing.
        List<Comments> commentsList = new ArrayList<>();
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.GET_COMMENTS);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("archive_id", archiveId);
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "responseString=" + responseString);
            JSONArray jsonArray = new JSONArray(responseString);
            for (int i = 0; i < jsonArray.length(); i++){
                Comments comments = new Comments();
                JSONObject jsonObjectComments = jsonArray.getJSONObject(i);
                try {
                    comments.setCommentId(jsonObjectComments.getInt("id"));
                    comments.setCommentType(jsonObjectComments.getInt("type"));
                    comments.setCommentText(jsonObjectComments.getString("comment"));
                    comments.setCommentDate(jsonObjectComments.getString("dt"));
                } catch (JSONException e){

                }
                commentsList.add(comments);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentsList;
    }

    //Add Comment.
    public static String addComment(String userId, String password, String archiveId, String comment){
        // Adds a comment to a history entry. Unlike the other write calls, it returns the reply's
        // Message text rather than its Id, and null when there is no Message.
        String responseId = null;
        String responseString;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.ADD_COMMENT);
        Log.d(LOG_TAG, "url = " + Constants.SERVER_URL + Constants.ADD_COMMENT);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("archive_id", archiveId);
            object.put("comment", getUTF8String(comment));
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(LOG_TAG, "statusCode =" + String.valueOf(statusCode));
            responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, responseString);
            JSONObject jsonObject = new JSONObject(responseString);
            try {
                responseId = jsonObject.getString("Message") + "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }

    //Get order cost.
    public static Order getOrderCost(boolean isOrderStatus, String userCurrentStreetName, String userCurrentHouse,
                                     String taxiColumnId, String city, String userFullName,
                                     String userPhone, String requiredTime, String commentRoute,
                                     boolean carWagon, boolean premium, boolean baggage, boolean animal,
                                     boolean conditioner, boolean safeDelivery, boolean routeUndefined,
                                     boolean term, boolean check, String confirmation, String cartUID,
                                     String extraCharges, List<AddAddress> addAddressList, boolean minibus,
                                     String authorization, boolean isFlexibleTariff, boolean checked1,
                                     boolean checked2, boolean checked3, boolean checked4, String comment1,
                                     String comment2, String comment3, String comment4,
                                     Double nearestCarLongitude, Double nearestCarLatitude, boolean extraCost) {
        // Asks the server to price a trip and returns an Order, which is never null. The route
        // array holds the pickup point and, unless routeUndefined is set, every added address. The
        // rest of the body carries options, contact data and the combined comment. getRouteTrip
        // sends this same body and keeps only route_trip, and reservationOrder builds a similar
        // one.
        Order order = new Order();
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.ORDER_COST);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json; charset=utf-8");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("City", city);
            httpPost.setHeader("Authorization", authorization);
            JSONObject object = new JSONObject();
            JSONArray addressesArray = new JSONArray();
            JSONObject userAddressesObject = new JSONObject();
            // The pickup point is added only when its street name is non-empty. With no pickup,
            // the route starts at the first added address.
            if (userCurrentStreetName != null) {
                if (userCurrentStreetName.length() > 0) {
                    userAddressesObject.put("name", getUTF8String(userCurrentStreetName));
                    if (userCurrentHouse != null && !userCurrentHouse.equals("")) {
                        userAddressesObject.put("number", getUTF8String(userCurrentHouse));
                    }
                    try {
                        // Coordinates go with the pickup only when both are non-null and non-zero.
                        // 0 counts as unknown, so the pickup is then sent with name and number
                        // only.
                        if (nearestCarLongitude != null && nearestCarLatitude != null && nearestCarLongitude != 0 && nearestCarLatitude != 0) {
                            userAddressesObject.put("lat", nearestCarLatitude);
                            userAddressesObject.put("lng", nearestCarLongitude);
                        }
                    } catch (NullPointerException e) {
                        Log.d("OptimalTaxi", "Start house coordinate error = " + e.toString());
                    }
                }
            }
            // The first added address is built here, before routeUndefined is checked, but it is
            // appended to the route only when the route is defined.
            JSONObject addCoordinates = new JSONObject();
            if (addAddressList != null && addAddressList.size() > 0) {
                addCoordinates.put("name", getUTF8String(addAddressList.get(0).getAddStreetName()));
                // The house number is sent only when it is neither empty nor the text "null".
                if (addAddressList.get(0).getAddHouseNumber() != null && !addAddressList.get(0).getAddHouseNumber().equals("") &&
                        !addAddressList.get(0).getAddHouseNumber().equals("null")) {
                    addCoordinates.put("number", getUTF8String(addAddressList.get(0).getAddHouseNumber()));
                }
                try {
                    if (addAddressList.get(0).getAddHouseLongitude() != null && addAddressList.get(0).getAddHouseLongitude() != 0 &&
                            addAddressList.get(0).getAddHouseLatitude() != null && addAddressList.get(0).getAddHouseLatitude() != 0) {
                        addCoordinates.put("lat", addAddressList.get(0).getAddHouseLatitude());
                        addCoordinates.put("lng", addAddressList.get(0).getAddHouseLongitude());
                    }
                } catch (NullPointerException e) {
                    Log.d("OptimalTaxi", "End house coordinate error = " + e.toString());
                }
            }
            // userAddressesObject is never null; the length check is what drops an empty pickup
            // from the route.
            if (userAddressesObject != null && userAddressesObject.length() > 0) {
                addressesArray.put(userAddressesObject);
            }
            // With an undefined route only the route_undefined flag is added, and the route array
            // holds at most the pickup point.
            if (routeUndefined) {
                object.put("route_undefined", routeUndefined);
            } else {
                if (addCoordinates != null && addCoordinates.length() > 0) {
                    addressesArray.put(addCoordinates);
                }
                // Addresses after the first start at index 1, because index 0 was built above.
                // With three added addresses the route becomes [pickup, addr0, addr1, addr2].
                if (addAddressList != null && addAddressList.size() > 1) {
                    for (int i = 1; i < addAddressList.size(); i++) {
                        JSONObject addObject = new JSONObject();
                        addObject.put("name", getUTF8String(addAddressList.get(i).getAddStreetName()));
                        if (addAddressList.get(i).getAddHouseNumber() != null && !addAddressList.get(i).getAddHouseNumber().equals("") &&
                                !addAddressList.get(i).getAddHouseNumber().equals("null")) {
                            addObject.put("number", getUTF8String(addAddressList.get(i).getAddHouseNumber()));
                        }
                        try {
                            if (addAddressList.get(i).getAddHouseLatitude() != null && addAddressList.get(i).getAddHouseLongitude() != null && addAddressList.get(i).getAddHouseLatitude() != 0 && addAddressList.get(i).getAddHouseLongitude() != 0) {
                                addObject.put("lat", addAddressList.get(i).getAddHouseLatitude());
                                addObject.put("lng", addAddressList.get(i).getAddHouseLongitude());
                            }
                        } catch (NullPointerException e) {
                            Log.d("OptimalTaxi", "Add address house coordinate error = " + e.toString());
                        }
                        addressesArray.put(addObject);
                    }
                }
            }
            if (userFullName != null) {
                if (userFullName.length() > 0) {
                    object.put("user_full_name", getUTF8String(userFullName));
                }
            }
            if (userPhone != null) {
                if (userPhone.length() > 0) {
                    object.put("user_phone", getUTF8String(userPhone.replace("+", "")));
                }
            }
            if (isOrderStatus) {
                object.put("required_time", getUTF8String(requiredTime));
            }
            // The comment is the route comment followed by each checked option comment, joined by
            // ", ". For "Gate 2" with checked1 "Child seat" and checked3 "Pet" it becomes "Gate 2,
            // Child seat, Pet". A null part prints as "null" and is removed below.
            String resultComment = null;
            if (checked1) {
                resultComment = commentRoute + ", " + comment1;
            } else {
                resultComment = commentRoute;
            }

            if (checked2) {
                resultComment = resultComment + ", " + comment2;
            }

            if (checked3) {
                resultComment = resultComment + ", " + comment3;
            }

            if (checked4) {
                resultComment = resultComment + ", " + comment4;
            }

            if (resultComment != null) {
                if (resultComment.length() > 0 && !resultComment.equals("null") && !resultComment.equals("null\\n null")) {
                    // replaceAll deletes every "null" substring, so a null route comment with only
                    // checked2 "X" sends ", X". The comment is skipped only when it is empty or
                    // equals one of the two null-only forms tested here.
                    object.put("comment", getUTF8String(resultComment.replaceAll("null", "")));
                }
            }

            // All option flags are always sent as JSON booleans, false included.
            object.put("minibus", minibus);
            object.put("wagon", carWagon);
            object.put("premium", premium);
            object.put("baggage", baggage);
            object.put("animal", animal);
            object.put("conditioner", conditioner);
            object.put("courier_delivery", safeDelivery);
            object.put("terminal", term);
            object.put("receipt", check);
            // need_route takes the extraCost argument. The key named extra_cost does not follow
            // that argument; it is set to a fixed value below.
            object.put("need_route", extraCost);
            if (isFlexibleTariff) {
                // A flexible tariff is requested by the fixed name "DRIVER"; otherwise the key is
                // left out.
                object.put("flexible_tariff_name", "DRIVER");
            }
            if (confirmation != null) {
                if (confirmation.length() > 0 && !confirmation.equals("null")) {
                    object.put("route_address_entrance_from", getUTF8String(confirmation));
                }
            }
            if (cartUID != null) {
                if (cartUID.length() > 0) {
                    object.put("client_sub_card", getUTF8String(cartUID));
                }
            }
            if (extraCharges != null) {
                // add_cost is sent as the caller's text unless it is exactly "0", so "0.0" or ""
                // would still be sent.
                if (!extraCharges.equals("0")) {
                    object.put("add_cost", extraCharges);
                }
            }
            // The user id that userAutorisation published through Constants.userData goes in
            // app_registration_token, so a login must have completed before pricing.
            object.put("app_registration_token", Constants.userData.getIdUser());
            object.put("reservation", isOrderStatus);
            if (taxiColumnId != null) {
                if (taxiColumnId.length() > 0) {
                    object.put("taxiColumnId", taxiColumnId);
                }
            }
            // extra_cost is always 1, regardless of any argument.
            object.put("extra_cost", 1);
            object.put("route", addressesArray);
            Log.d("OptimalTaxi", "route = (" + addressesArray.toString() + ")");
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            String responseCost = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "responsString = " + responseCost);
            JSONObject jsonObject = new JSONObject(responseCost);
            // These five fields are required for a priced reply; if one is missing, the later ones
            // are skipped. route_trip and the cost breakdown are read in their own blocks, so
            // either can be absent.
            try {
                order.setOrderId(jsonObject.getString("dispatching_order_uid"));
                order.setOrderCost(jsonObject.getDouble("order_cost"));
                order.setCurrency(jsonObject.getString("currency"));
                order.setDiscountTrip(jsonObject.getBoolean("discount_trip"));
                order.setPayBonusesy(jsonObject.getBoolean("can_pay_bonuses"));
                try {
                    order.setRouteTrip(jsonObject.getString("route_trip"));
                } catch (JSONException e){
                    e.printStackTrace();
                }
                try {
                    // The breakdown fields are read in order, so a reply with cost but no add_cost
                    // sets only the cost.
                    order.setCostOrderNew(jsonObject.getDouble("cost"));
                    order.setAddCostNew(jsonObject.getDouble("add_cost"));
                    order.setCostMaxNew(jsonObject.getDouble("cost_max"));
                    order.setCostMinNew(jsonObject.getDouble("cost_min"));
                    order.setCostMultiplierNew(jsonObject.getDouble("cost_multiplier"));
                } catch (JSONException e){
                    e.printStackTrace();
                }
                Log.d(LOG_TAG, "dispatching_order_uid = " + jsonObject.getString("dispatching_order_uid") + "\norder_cost = " + jsonObject.getDouble("order_cost")
                        + "\ncurrency = " + jsonObject.getString("currency") + "\ndiscount_trip = " + jsonObject.getBoolean("discount_trip")
                        + "\ncan_pay_bonuses = " + jsonObject.getBoolean("can_pay_bonuses"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Message is read separately. An error reply sets errorMessage while the priced fields
            // stay unset, and a normal reply only prints the missing-key exception.
            try {
                order.setErrorMessage(jsonObject.getString("Message"));
                Log.d(LOG_TAG, "Message = " + jsonObject.getString("Message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return order;
    }


    //Get route of the trip.
    public static String getRouteTrip(boolean isOrderStatus, String userCurrentStreetName, String userCurrentHouse,
                                      String taxiColumnId, String city, String userFullName,
                                      String userPhone, String requiredTime, String commentRoute,
                                      boolean carWagon, boolean premium, boolean baggage, boolean animal,
                                      boolean conditioner, boolean safeDelivery, boolean routeUndefined,
                                      boolean term, boolean check, String confirmation, String cartUID,
                                      String extraCharges, List<AddAddress> addAddressList, boolean minibus,
                                      String authorization, boolean isFlexibleTariff, boolean checked1,
                                      boolean checked2, boolean checked3, boolean checked4, String comment1,
                                      String comment2, String comment3, String comment4,
                                      Double nearestCarLongitude, Double nearestCarLatitude, boolean extraCost) {
        // Sends the same pricing request as getOrderCost to the same endpoint and returns only the
        // route_trip text. Any failure, including a reply without route_trip, returns null. The
        // body is built line for line like getOrderCost, so a change to the request shape has to
        // be made in both.
        String responseCost = null;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.ORDER_COST);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json; charset=utf-8");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("City", city);
            httpPost.setHeader("Authorization", authorization);
            JSONObject object = new JSONObject();
            JSONArray addressesArray = new JSONArray();
            JSONObject userAddressesObject = new JSONObject();
            if (userCurrentStreetName != null) {
                if (userCurrentStreetName.length() > 0) {
                    userAddressesObject.put("name", getUTF8String(userCurrentStreetName));
                    if (userCurrentHouse != null && !userCurrentHouse.equals("")) {
                        userAddressesObject.put("number", getUTF8String(userCurrentHouse));
                    }
                    try {
                        if (nearestCarLongitude != null && nearestCarLatitude != null && nearestCarLongitude != 0 && nearestCarLatitude != 0) {
                            userAddressesObject.put("lat", nearestCarLatitude);
                            userAddressesObject.put("lng", nearestCarLongitude);
                        }
                    } catch (NullPointerException e) {
                        Log.d("OptimalTaxi", "Start house coordinate error = " + e.toString());
                    }
                }
            }
            JSONObject addCoordinates = new JSONObject();
            if (addAddressList != null && addAddressList.size() > 0) {
                addCoordinates.put("name", getUTF8String(addAddressList.get(0).getAddStreetName()));
                if (addAddressList.get(0).getAddHouseNumber() != null && !addAddressList.get(0).getAddHouseNumber().equals("") &&
                        !addAddressList.get(0).getAddHouseNumber().equals("null")) {
                    addCoordinates.put("number", getUTF8String(addAddressList.get(0).getAddHouseNumber()));
                }
                try {
                    if (addAddressList.get(0).getAddHouseLongitude() != null && addAddressList.get(0).getAddHouseLongitude() != 0 &&
                            addAddressList.get(0).getAddHouseLatitude() != null && addAddressList.get(0).getAddHouseLatitude() != 0) {
                        addCoordinates.put("lat", addAddressList.get(0).getAddHouseLatitude());
                        addCoordinates.put("lng", addAddressList.get(0).getAddHouseLongitude());
                    }
                } catch (NullPointerException e) {
                    Log.d("OptimalTaxi", "End house coordinate error = " + e.toString());
                }
            }
            if (userAddressesObject != null && userAddressesObject.length() > 0) {
                addressesArray.put(userAddressesObject);
            }
            if (routeUndefined) {
                object.put("route_undefined", routeUndefined);
            } else {
                if (addCoordinates != null && addCoordinates.length() > 0) {
                    addressesArray.put(addCoordinates);
                }
                if (addAddressList != null && addAddressList.size() > 1) {
                    for (int i = 1; i < addAddressList.size(); i++) {
                        JSONObject addObject = new JSONObject();
                        addObject.put("name", getUTF8String(addAddressList.get(i).getAddStreetName()));
                        if (addAddressList.get(i).getAddHouseNumber() != null && !addAddressList.get(i).getAddHouseNumber().equals("") &&
                                !addAddressList.get(i).getAddHouseNumber().equals("null")) {
                            addObject.put("number", getUTF8String(addAddressList.get(i).getAddHouseNumber()));
                        }
                        try {
                            if (addAddressList.get(i).getAddHouseLatitude() != null && addAddressList.get(i).getAddHouseLongitude() != null && addAddressList.get(i).getAddHouseLatitude() != 0 && addAddressList.get(i).getAddHouseLongitude() != 0) {
                                addObject.put("lat", addAddressList.get(i).getAddHouseLatitude());
                                addObject.put("lng", addAddressList.get(i).getAddHouseLongitude());
                            }
                        } catch (NullPointerException e) {
                            Log.d("OptimalTaxi", "Add address house coordinate error = " + e.toString());
                        }
                        addressesArray.put(addObject);
                    }
                }
            }
            if (userFullName != null) {
                if (userFullName.length() > 0) {
                    object.put("user_full_name", getUTF8String(userFullName));
                }
            }
            if (userPhone != null) {
                if (userPhone.length() > 0) {
                    object.put("user_phone", getUTF8String(userPhone.replace("+", "")));
                }
            }
            if (isOrderStatus) {
                object.put("required_time", getUTF8String(requiredTime));
            }
            // Comments are joined with ", " and "null" substrings removed, exactly as in
            // getOrderCost. A null route comment with only checked4 "Y" sends ", Y".
            String resultComment = null;
            if (checked1) {
                resultComment = commentRoute + ", " + comment1;
            } else {
                resultComment = commentRoute;
            }

            if (checked2) {
                resultComment = resultComment + ", " + comment2;
            }

            if (checked3) {
                resultComment = resultComment + ", " + comment3;
            }

            if (checked4) {
                resultComment = resultComment + ", " + comment4;
            }

            if (resultComment != null) {
                if (resultComment.length() > 0 && !resultComment.equals("null") && !resultComment.equals("null\\n null")) {
                    object.put("comment", getUTF8String(resultComment.replaceAll("null", "")));
                }
            }

            object.put("minibus", minibus);
            object.put("wagon", carWagon);
            object.put("premium", premium);
            object.put("baggage", baggage);
            object.put("animal", animal);
            object.put("conditioner", conditioner);
            object.put("courier_delivery", safeDelivery);
            object.put("terminal", term);
            object.put("receipt", check);
            object.put("need_route", extraCost);
            if (isFlexibleTariff) {
                object.put("flexible_tariff_name", "DRIVER");
            }
            if (confirmation != null) {
                if (confirmation.length() > 0 && !confirmation.equals("null")) {
                    object.put("route_address_entrance_from", getUTF8String(confirmation));
                }
            }
            if (cartUID != null) {
                if (cartUID.length() > 0) {
                    object.put("client_sub_card", getUTF8String(cartUID));
                }
            }
            if (extraCharges != null) {
                if (!extraCharges.equals("0")) {
                    object.put("add_cost", extraCharges);
                }
            }
            object.put("app_registration_token", Constants.userData.getIdUser());
            object.put("reservation", isOrderStatus);
            if (taxiColumnId != null) {
                if (taxiColumnId.length() > 0) {
                    object.put("taxiColumnId", taxiColumnId);
                }
            }
            object.put("extra_cost", 1);
            object.put("route", addressesArray);
            Log.d("OptimalTaxi", "route = (" + addressesArray.toString() + ")");
            httpPost.setEntity(new StringEntity(object.toString()));
            HttpResponse response = httpclient.execute(httpPost);
            String resultResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d("OptimalTaxi", "responsString = " + resultResponse);
            JSONObject jsonObject = new JSONObject(resultResponse);
            // A single catch covers everything, so a reply without route_trip cannot be told apart
            // from a network failure.
            responseCost = jsonObject.getString("route_trip");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseCost;
    }

    //Searching car.
    public static OrderInfo reservationOrder(boolean isOrderStatus, String userCurrentStreetName, String userCurrentHouse,
                                             String taxiColumnId, String city, String userFullName,
                                             String userPhone, String requiredTime, String commentRoute,
                                             boolean carWagon, boolean premium, boolean baggage, boolean animal,
                                             boolean conditioner, boolean safeDelivery, boolean routeUndefined,
                                             boolean term, boolean check, String confirmation, String cartUID,
                                             String extraCharges, String userId, String authorization,
                                             List<AddAddress> addAddressList, boolean minibus, Double nearestCarLatitude,
                                             Double nearestCarLongitude, String useCardOnlineTemp, boolean isFlexibleTariff,
                                             boolean checked1, boolean checked2, boolean checked3, boolean checked4,
                                             String comment1, String comment2, String comment3, String comment4,
                                             Context context, boolean isEditNewCost, double addCostNew, double multiplierNew) {
        // Books a trip: posts the route and options to the car search endpoint and returns an
        // OrderInfo, which is never null. On success it also stores the new order id in
        // Constants.ORDER_ID. Compared with getOrderCost, the body differs in how comments are
        // joined and extra cost is sent, and the pickup object is always added to the route.
        OrderInfo orderInfo = new OrderInfo();
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.SEARCH_CAR);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json; charset=utf-8");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            // The UserID header is added only for a non-empty user id.
            if (userId != null) {
                if (!userId.equals("")) {
                    httpPost.setHeader("UserID", userId);
                }
            }
            httpPost.setHeader("City", city);
            // The Card header is sent only when useCardOnlineTemp is "1". The value must not be
            // null, since equals is called on it; otherwise the call ends in the outer catch with
            // an empty OrderInfo.
            if (useCardOnlineTemp.equals("1")) {
                httpPost.setHeader("Card", useCardOnlineTemp);
            }
            httpPost.setHeader("Authorization", authorization);
            Log.d(LOG_TAG, "headers = " + Arrays.toString(httpPost.getAllHeaders()));
            JSONObject object = new JSONObject();
            JSONArray addressesArray = new JSONArray();
            JSONObject userAddressesObject = new JSONObject();
            if (userCurrentStreetName != null) {
                if (userCurrentStreetName.length() > 0) {
                    userAddressesObject.put("name", getUTF8String(userCurrentStreetName));
                    if (userCurrentHouse != null && !userCurrentHouse.equals("")) {
                        userAddressesObject.put("number", getUTF8String(userCurrentHouse));
                    }
                    try {
                        // Pickup coordinates follow the same non-null, non-zero rule as in
                        // getOrderCost.
                        if (nearestCarLatitude != null && nearestCarLatitude != 0 && nearestCarLongitude != null && nearestCarLongitude != 0) {
                            userAddressesObject.put("lat", nearestCarLatitude);
                            userAddressesObject.put("lng", nearestCarLongitude);
                        }
                    } catch (NullPointerException e) {
                        Log.d("OptimalTaxi", "Start house coordinate error = " + e.toString());
                    }
                }
            }
            JSONObject addCoordinates = new JSONObject();
            if (addAddressList != null && addAddressList.size() > 0) {
                addCoordinates.put("name", getUTF8String(addAddressList.get(0).getAddStreetName()));
                if (addAddressList.get(0).getAddHouseNumber() != null && !addAddressList.get(0).getAddHouseNumber().equals("") &&
                        !addAddressList.get(0).getAddHouseNumber().equals("null")) {
                    addCoordinates.put("number", getUTF8String(addAddressList.get(0).getAddHouseNumber()));
                }
                try {
                    if (addAddressList.get(0).getAddHouseLongitude() != null && addAddressList.get(0).getAddHouseLongitude() != 0 &&
                            addAddressList.get(0).getAddHouseLatitude() != null && addAddressList.get(0).getAddHouseLatitude() != 0) {
                        addCoordinates.put("lat", addAddressList.get(0).getAddHouseLatitude());
                        addCoordinates.put("lng", addAddressList.get(0).getAddHouseLongitude());
                    }
                } catch (NullPointerException e) {
                    Log.d("OptimalTaxi", "End house coordinate error = " + e.toString());
                }
            }
            // Unlike the pricing calls, the pickup object is appended even when empty, so the
            // route's first element is always the pickup slot.
            addressesArray.put(userAddressesObject);
            // route_undefined is also written unconditionally further down, so the key is present
            // as false when the route is defined.
            if (routeUndefined) {
                object.put("route_undefined", routeUndefined);
            } else {
                if (addCoordinates != null && addCoordinates.length() > 0) {
                    addressesArray.put(addCoordinates);
                }
                if (addAddressList != null && addAddressList.size() > 1) {
                    for (int i = 1; i < addAddressList.size(); i++) {
                        JSONObject addObject = new JSONObject();
                        addObject.put("name", getUTF8String(addAddressList.get(i).getAddStreetName()));
                        // For addresses after the first, only an empty number is filtered out; the
                        // text "null" would be sent as the number.
                        if (addAddressList.get(i).getAddHouseNumber() != null && !addAddressList.get(i).getAddHouseNumber().equals("")) {
                            addObject.put("number", getUTF8String(addAddressList.get(i).getAddHouseNumber()));
                        }
                        try {
                            // These comparisons unbox without a null check. A null coordinate
                            // throws NullPointerException, the local catch logs it, and the
                            // address is still added without lat and lng.
                            if (addAddressList.get(i).getAddHouseLatitude() != 0 && addAddressList.get(i).getAddHouseLongitude() != 0) {
                                addObject.put("lat", addAddressList.get(i).getAddHouseLatitude());
                                addObject.put("lng", addAddressList.get(i).getAddHouseLongitude());
                            }
                        } catch (NullPointerException e) {
                            Log.d("OptimalTaxi", "Add address house coordinate error = " + e.toString());
                        }
                        addressesArray.put(addObject);
                    }
                }
            }
            if (isOrderStatus) {
                object.put("required_time", getUTF8String(requiredTime));
            }
            // Here option comments are joined with a single space instead of ", ", so "Gate 2"
            // with checked1 "Child seat" gives "Gate 2 Child seat". "null" substrings are removed
            // as in getOrderCost.
            String resultComment = null;
            if (checked1) {
                resultComment = commentRoute + " " + comment1;
            } else {
                resultComment = commentRoute;
            }

            if (checked2) {
                resultComment = resultComment + " " + comment2;
            }

            if (checked3) {
                resultComment = resultComment + " " + comment3;
            }

            if (checked4) {
                resultComment = resultComment + " " + comment4;
            }

            if (resultComment != null) {
                if (resultComment.length() > 0 && !resultComment.equals("null") && !resultComment.equals("null\\n null")) {
                    object.put("comment", getUTF8String(resultComment.replaceAll("null", "")));
                }
            }
            object.put("minibus", minibus);
            object.put("wagon", carWagon);
            object.put("premium", premium);
            object.put("baggage", baggage);
            object.put("animal", animal);
            object.put("conditioner", conditioner);
            object.put("courier_delivery", safeDelivery);
            object.put("route_undefined", routeUndefined);
            object.put("terminal", term);
            object.put("receipt", check);
            if (isFlexibleTariff) {
                object.put("flexible_tariff_name", "DRIVER");
            }
            if (confirmation != null) {
                if (confirmation.length() > 0 && !confirmation.equals("null")) {
                    object.put("route_address_entrance_from", getUTF8String(confirmation));
                }
            }
            if (cartUID != null) {
                if (cartUID.length() > 0) {
                    object.put("client_sub_card", getUTF8String(cartUID));
                }
            }
            // When isEditNewCost is false, the recalculated values are sent: cost_multiplier only
            // if non-zero, and add_cost always, as a number including 0.0. When it is true,
            // extraCharges is sent as text unless it is exactly "0"; a null extraCharges ends the
            // call in the outer catch.
            if (!isEditNewCost) {
                Log.wtf(LOG_TAG, "searchCar isEditNewCost = false");
                if (multiplierNew != 0) {
                    Log.wtf(LOG_TAG, "searchCar multiplierNew != 0 and =" + multiplierNew);
                    object.put("cost_multiplier", multiplierNew);
                }
                Log.wtf(LOG_TAG, "searchCar isEditNewCost = true, set addCostNew = " + addCostNew);
                object.put("add_cost", addCostNew);
            } else {
                if (!extraCharges.equals("0")) {
                    Log.wtf(LOG_TAG, "searchCar addCost != 0 and =" + extraCharges);
                    object.put("add_cost", extraCharges);
                }
            }
            object.put("app_registration_token", Constants.userData.getIdUser());
            object.put("reservation", isOrderStatus);
            if (taxiColumnId != null) {
                if (taxiColumnId.length() > 0) {
                    object.put("taxiColumnId", taxiColumnId);
                }
            }
            if (userFullName != null) {
                if (userFullName.length() > 0) {
                    object.put("user_full_name", getUTF8String(userFullName));
                }
            }
            if (userPhone != null) {
                if (userPhone.length() > 0) {
                    // The phone is sent with the plus removed but without getUTF8String, unlike in
                    // the pricing calls.
                    object.put("user_phone", userPhone.replace("+", ""));
                }
            }
            object.put("route", addressesArray);
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            String responseSearchCar = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, responseSearchCar);
            JSONObject jsonSearchCar = new JSONObject(responseSearchCar);
            try {
                // Fields are read in order, including both address objects, and a missing key
                // skips the rest of this block.
                orderInfo.setOrderId(jsonSearchCar.getString("dispatching_order_uid"));
                orderInfo.setIsDiscountTrip(jsonSearchCar.getBoolean("discount_trip"));
                // find_car_timeout and find_car_delay are ints, while order_cost is kept as text
                // in OrderInfo.
                orderInfo.setFindCarTimeout(jsonSearchCar.getInt("find_car_timeout"));
                orderInfo.setFindCarDelay(jsonSearchCar.getInt("find_car_delay"));
                orderInfo.setOrderCost(jsonSearchCar.getString("order_cost"));
                orderInfo.setCurrency(jsonSearchCar.getString("currency"));
                JSONObject jsonObjectInJsonSearchCar = jsonSearchCar.getJSONObject("route_address_from");
                orderInfo.setAddressNameIn(jsonObjectInJsonSearchCar.getString("name"));
                orderInfo.setAddressNumberIn(jsonObjectInJsonSearchCar.getString("number"));
                orderInfo.setLatitudeIn(jsonObjectInJsonSearchCar.getDouble("lat"));
                orderInfo.setLongitudeIn(jsonObjectInJsonSearchCar.getDouble("lng"));
                JSONObject jsonObjectOutJsonSearchCar = jsonSearchCar.getJSONObject("route_address_to");
                orderInfo.setAddressNameOut(jsonObjectOutJsonSearchCar.getString("name"));
                orderInfo.setAddressNumberOut(jsonObjectOutJsonSearchCar.getString("number"));
                orderInfo.setLatitudeIOut(jsonObjectOutJsonSearchCar.getDouble("lat"));
                orderInfo.setLongitudeOut(jsonObjectOutJsonSearchCar.getDouble("lng"));
                // The global order id is written only after everything above it in this block has
                // parsed. A reply without route_address_to therefore leaves the previous value in
                // Constants.ORDER_ID.
                Constants.ORDER_ID = jsonSearchCar.getString("dispatching_order_uid");
                orderInfo.setRequiredTime(jsonSearchCar.getString("required_time"));
                Log.d(LOG_TAG, "dispatching_order_uid = " + Constants.ORDER_ID);
                Log.d(LOG_TAG, "dispatching_order_uid = " + jsonSearchCar.getString("dispatching_order_uid")
                        + "\ndiscount_trip = " + jsonSearchCar.getBoolean("discount_trip")
                        + "\nfind_car_timeout = " + jsonSearchCar.getInt("find_car_timeout")
                        + "\nfind_car_delay = " + jsonSearchCar.getInt("find_car_delay")
                        + "\norder_cost = " + jsonSearchCar.getString("order_cost")
                        + "\ncurrency = " + jsonSearchCar.getString("currency")
                        + "\nAddressNameIn = " + jsonObjectInJsonSearchCar.getString("name")
                        + "\nAddressNumberIn = " + jsonObjectInJsonSearchCar.getString("number")
                        + "\nlatIn = " + jsonObjectInJsonSearchCar.getDouble("lat")
                        + "\nlngIn = " + jsonObjectInJsonSearchCar.getDouble("lng")
                        + "\nAddressNameOut = " + jsonObjectOutJsonSearchCar.getString("name")
                        + "\nAddressNumberIOut = " + jsonObjectOutJsonSearchCar.getString("number")
                        + "latOut = " + jsonObjectOutJsonSearchCar.getDouble("lat")
                        + "\nlngOut = " + jsonObjectOutJsonSearchCar.getDouble("lng"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // For an error reply, the numeric Id goes into errorMessage as text and Message
                // into errorMessageText, so callers test errorMessage for a code, not for wording.
                Log.d(LOG_TAG, "Message = " + jsonSearchCar.getString("Message") + "\nId = " + jsonSearchCar.getInt("Id"));
                orderInfo.setErrorMessage(String.valueOf(jsonSearchCar.getInt("Id")));
                orderInfo.setErrorMessageText(jsonSearchCar.getString("Message"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderInfo;
    }

    //Get driver rating.
    public static int getDriverRating(String driverPhone, String userId, String password) {
        // Fetches a driver's rating by phone, returning 0 when the reply has no rating or the
        // request fails. An Id and Message in the reply are copied into Constants; when they are
        // absent, the shared client's expired connections are closed.
        int driverRating = 0;
        String driverRatingResponse;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.GET_DRIVER_RATING);
        Log.d(LOG_TAG, "url_driver_rating = " + Constants.SERVER_URL + Constants.GET_DRIVER_RATING);
        try{
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("phone", driverPhone.replace("+", ""));
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            // The status code is only logged; the rating comes from the body whatever the status.
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(LOG_TAG, "statusCodeDriverRating =" + String.valueOf(statusCode));
            driverRatingResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "responseStringDriverRating=" + driverRatingResponse);
            JSONObject jsonObjectRating = new JSONObject(driverRatingResponse);
            try {
                driverRating = jsonObjectRating.getInt("rating");
            } catch (JSONException e){
                e.printStackTrace();
            }
            try {
                Constants.GET_DRIVER_RATING_ID_MESSAGE = jsonObjectRating.getInt("Id");
                Constants.GET_DRIVER_RATING_MESSAGE_TEXT = jsonObjectRating.getString("Message");
            } catch (JSONException e){
                // This runs whenever the reply lacks Id or Message, which includes a reply
                // carrying only rating. closeExpiredConnections drops only connections whose
                // keep-alive has already run out.
                httpclient.getConnectionManager().closeExpiredConnections();
                e.printStackTrace();
            }
        } catch (ClientProtocolException e){
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return driverRating;
    }

    //Get car location on order.
    public static CarLocationOnOrder getLocationCarOnOrder(String orderIdLocationCar, String city, String authorization) {
        // Polls the car position for an order and returns the shared locationCar, updated in
        // place. Fields are read in order; a missing one stops the update and leaves that field
        // and the later ones at the values from an earlier call. Only bearing may be missing
        // without stopping the rest.
        HttpGet httpGet = new HttpGet(Constants.SERVER_URL + Constants.CAR_LOCATION + orderIdLocationCar);
        Log.d(LOG_TAG, "url = " + httpGet);
        final String responseLocationOnCar;
        Log.d(LOG_TAG, "userDataAuthorization = " + authorization);
        try{
            httpGet.setHeader("Accept", "application/json");
            httpGet.setHeader("x-ot-app-id", APP_ID);
            httpGet.setHeader("City", city);
            httpGet.setHeader("Authorization", authorization);
            HttpResponse response = httpclient.execute(httpGet);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(LOG_TAG, "statusCode =" + String.valueOf(statusCode));
            responseLocationOnCar = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, responseLocationOnCar);
            JSONObject jsonObjectLocationCar = new JSONObject(responseLocationOnCar);
            try {
                // accuracy is kept as text, while altitude and speed go through getInt, so 12.9
                // becomes 12.
                locationCar.setAccuracyCar(jsonObjectLocationCar.getString("accuracy"));
                locationCar.setAltitudeCar(jsonObjectLocationCar.getInt("altitude"));
                try {
                    locationCar.setBearingCar(jsonObjectLocationCar.getInt("bearing"));
                } catch (JSONException e){
                    e.printStackTrace();
                    // Bearing defaults to 0 when missing.
                    locationCar.setBearingCar(0);
                }
                locationCar.setLatitudeCar(jsonObjectLocationCar.getDouble("lat"));
                locationCar.setLongitudeCar(jsonObjectLocationCar.getDouble("lng"));
                locationCar.setSpeedCar(jsonObjectLocationCar.getInt("speed"));
                locationCar.setStatusCar(jsonObjectLocationCar.getString("status"));
                locationCar.setTimePositionedUtcCar(jsonObjectLocationCar.getString("time_positioned_utc"));
                // This log reads bearing with getString. When bearing is absent it throws after
                // every setter has run, so the object is already complete.
                Log.d(LOG_TAG, "accuracy = " + jsonObjectLocationCar.getString("accuracy") + "\naltitude = "
                        + jsonObjectLocationCar.getInt("altitude") + "\nbearing = " + jsonObjectLocationCar.getString("bearing") + "\nlat = "
                        + jsonObjectLocationCar.getDouble("lat") + "\nlat = "+ jsonObjectLocationCar.getDouble("lat") + "\nspeed = "
                        + jsonObjectLocationCar.getInt("speed") + "\nstatus = " + jsonObjectLocationCar.getString("status") + "\ntime_positioned_utc = "
                        + jsonObjectLocationCar.getString("time_positioned_utc"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return locationCar;
    }

    //Get user list firebase token.
    public static String getUserFireBaseToken(String userId, String password) {
        // Fetches the user's token text from the endpoint in GET_USER_FIREBASE_TOKEN. Returns the
        // raw reply, or "" when the request fails before the body is read. The copy stored in
        // Constants.USER_FIREBASE_TOKEN has every U+FEFF character removed, while the returned
        // text keeps them.
        String responseUserFirebaseToken = "";
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.GET_USER_FIREBASE_TOKEN);
        Log.d(LOG_TAG, "url_user_firebase_token = " + Constants.SERVER_URL + Constants.GET_USER_FIREBASE_TOKEN);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            responseUserFirebaseToken = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "responseUserFirebaseToken=" + responseUserFirebaseToken);
            // String.valueOf on a String returns it unchanged; the replaceAll is what strips the
            // U+FEFF characters.
            Constants.USER_FIREBASE_TOKEN = String.valueOf(responseUserFirebaseToken.replaceAll("\uFEFF",""));
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return responseUserFirebaseToken;
    }

    //Get car arrival time.
    public static String getCarTime(Double latitude, Double longitude, String language, String city, String authorization, String requiredTime) {
        // Asks for the expected car arrival time at a point. Returns the reply's text field, or
        // null when time is "-1", time is missing, or the request fails. The coordinates and
        // language go in the query string, although this is a POST with no body.
        String carTime = null;
        String getCarTimeResponse;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.GET_CAR_TIME + latitude + "&lng=" + longitude + "&lang=" + language);
        Log.d(LOG_TAG, "URL get car time = " + Constants.SERVER_URL + Constants.GET_CAR_TIME + latitude + "&lng=" + longitude + "&lang=" + language);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            httpPost.setHeader("Authorization", authorization);
            httpPost.setHeader("City", city);
            HttpResponse response = httpclient.execute(httpPost);
            getCarTimeResponse = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "car time response = " + getCarTimeResponse);
            JSONObject jsonObject = new JSONObject(getCarTimeResponse);
            // time is compared as text. A numeric -1 matches because getString renders it as "-1",
            // while -1.0 would render as "-1.0" and not match.
            if (!jsonObject.getString("time").equals("-1")) {
                carTime = jsonObject.getString("text");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return carTime;
    }

    //Charset Converter.
    private static String getUTF8String(String str) {
        // Re-reads the UTF-8 bytes of str as ISO-8859-1, so each byte becomes one char: "é" (bytes
        // C3 A9) turns into the two chars "Ã©". StringEntity's default charset then writes each
        // char as one byte, so C3 A9 goes out, the original UTF-8. ASCII text is unchanged. A null
        // str throws NullPointerException, which is not caught here and ends the caller's request.
        String newStr = null;
        try {
            newStr = new String(str.getBytes("UTF-8"), "ISO-8859-1");
        } catch (final UnsupportedEncodingException e) {
            e.printStackTrace();
            // Both charsets are required on every Java platform, so this fallback, which returns
            // the input unchanged, is not expected to run.
            return str;
        }
        return newStr;
    }

    //Get location for street
    public static StreetLocation getLocationStreet(String authorization, String nameStreetId, String house, String idHouse, String city1) {
        // Looks up the coordinates of a street, or of a house on it when idHouse is "1", and
        // returns the shared streetLocation updated in place. A missing house is skipped. A
        // missing name or coordinate leaves the later fields as an earlier call set them.
        String currentUrlStreetCoordinate;
        // This check, the URL building and the HttpGet construction all run before the try. A null
        // idHouse, or a URL that HttpGet rejects, therefore throws straight to the caller instead
        // of being swallowed.
        if (idHouse.equals("1")){
            // Street id 17 with house "5A" gives a URL ending "17&house=5A"; any other idHouse
            // sends the street id alone.
            currentUrlStreetCoordinate = Constants.SERVER_URL + Constants.GET_STREET_LOCATION + nameStreetId + "&house=" + house;
        } else {
            currentUrlStreetCoordinate = Constants.SERVER_URL + Constants.GET_STREET_LOCATION + nameStreetId;
        }
        Log.d(LOG_TAG, "url + currentUrl = " + currentUrlStreetCoordinate);
        // Only spaces are escaped, so "Main St" becomes "Main%20St". Other characters reach
        // HttpGet as they are.
        currentUrlStreetCoordinate = currentUrlStreetCoordinate.replaceAll(" ", "%20");
        HttpGet httpGet = new HttpGet(currentUrlStreetCoordinate);
        try{
            httpGet.setHeader("Accept", "application/json");
            httpGet.setHeader("x-ot-app-id", APP_ID);
            httpGet.setHeader("Content-Type", "application/json; charset=utf-8");
            httpGet.setHeader("Authorization", authorization);
            // The City header passes through getUTF8String here, unlike in the other calls that
            // set City.
            httpGet.setHeader("City", getUTF8String(city1));
            HttpResponse response = httpclient.execute(httpGet);
            String responseStringStreetCoordinate = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "street location = responseString" + responseStringStreetCoordinate);
            JSONObject jsonObjectStreetCoordinate = new JSONObject(responseStringStreetCoordinate);
            try {
                streetLocation.setStreetName(jsonObjectStreetCoordinate.getString("name"));
                try {
                    streetLocation.setHouseNumber(jsonObjectStreetCoordinate.getString("house"));
                } catch (JSONException e){
                    e.printStackTrace();
                }
                streetLocation.setHouseLat(jsonObjectStreetCoordinate.getDouble("lat"));
                streetLocation.setHouseLng(jsonObjectStreetCoordinate.getDouble("lng"));
            } catch (JSONException e){
                e.printStackTrace();
            }
        } catch (ClientProtocolException e){
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return streetLocation;
    }

    //Get near city.
    public static NearLocCity getNearLocationCity(double userLatitude, double userLongitude) {
        // Finds the supported city nearest a coordinate. An error reply's Message and Id go into
        // the error fields; otherwise the city fields are copied in order, stopping at the first
        // missing one. The returned object is never null.
        NearLocCity nearLocCity = new NearLocCity();
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.NEAR_LOCATION_CITY);
        Log.d(LOG_TAG, "url nearLocationCity =" + Constants.SERVER_URL + Constants.NEAR_LOCATION_CITY);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("lat", userLatitude);
            object.put("lng", userLongitude);
            httpPost.setEntity(new StringEntity(object.toString()));
            HttpResponse response = httpclient.execute(httpPost);
            String responseStringNearCity = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "responseString near city =" + responseStringNearCity);
            JSONObject jsonObjectNearCity = new JSONObject(responseStringNearCity);
            // When Message is present but Id is not, getString("Id") throws into the outer catch
            // and the city fields are never attempted.
            if (jsonObjectNearCity.has("Message")){
                nearLocCity.setError(jsonObjectNearCity.getString("Message"));
                nearLocCity.setIdError(jsonObjectNearCity.getString("Id"));
            }
            try {
                nearLocCity.setCityId(jsonObjectNearCity.getString("id"));
                nearLocCity.setCityName(jsonObjectNearCity.getString("name"));
                nearLocCity.setCityLatitude(jsonObjectNearCity.getDouble("lat"));
                nearLocCity.setCityLongitude(jsonObjectNearCity.getDouble("lng"));
                nearLocCity.setCityLocale(jsonObjectNearCity.getString("locale"));
                nearLocCity.setCityLanguageId(jsonObjectNearCity.getString("lang_id"));
                nearLocCity.setCityCurrency(jsonObjectNearCity.getString("currency"));
                nearLocCity.setDt_upd_streets(jsonObjectNearCity.getString("dt_upd_streets"));
                nearLocCity.setDt_upd_objects(jsonObjectNearCity.getString("dt_upd_objects"));
                nearLocCity.setDisp_phone(jsonObjectNearCity.getString("disp_phone"));
                nearLocCity.setCostBabyChair(jsonObjectNearCity.getInt("so_baby_chair"));
                nearLocCity.setCostMeeting(jsonObjectNearCity.getInt("so_meeting"));
                nearLocCity.setCostSmoke(jsonObjectNearCity.getInt("so_smoke"));
                nearLocCity.setCostNonsmoking(jsonObjectNearCity.getInt("so_nonsmoking"));
                nearLocCity.setPhonePrefix(jsonObjectNearCity.getString("phone_prefix"));
                nearLocCity.setSymbolBeforePrice(jsonObjectNearCity.getString("symbol_before_price"));
                nearLocCity.setUrlDriverWork(jsonObjectNearCity.getString("url_driver_work"));
            } catch (JSONException e){

            }
        } catch (ClientProtocolException e){
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return nearLocCity;
    }

    //Get country list.
    public static List<Country> getCountryList() {
        List<Country> countryList = new ArrayList<>();
        // GET_COUNTRY_LIST is used as a complete URL, not appended to SERVER_URL, so it must
        // include scheme and host itself.
        HttpPost httpPost = new HttpPost(Constants.GET_COUNTRY_LIST);
        Log.d(LOG_TAG, "url country =" + Constants.GET_COUNTRY_LIST);
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            HttpResponse response = httpclient.execute(httpPost);
            String responseStringCountryList = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "responseString country =" + responseStringCountryList);
            JSONArray jsonArrayCountry = new JSONArray(responseStringCountryList);
            for (int i = 0; i < jsonArrayCountry.length(); i++) {
                JSONObject jsonObjectCountry = jsonArrayCountry.getJSONObject(i);
                // A country is added only after all its fields parse, so unlike most lists here, a
                // partly filled entry is dropped.
                try {
                    Country country = new Country();
                    country.setCountryId(jsonObjectCountry.getString("id"));
                    country.setCountryName(jsonObjectCountry.getString("name"));
                    country.setCountryNameUK(jsonObjectCountry.getString("name_uk"));
                    country.setCountryNameRU(jsonObjectCountry.getString("name_ru"));
                    country.setCountryNameEN(jsonObjectCountry.getString("name_en"));
                    country.setCountryNamePL(jsonObjectCountry.getString("name_pl"));
                    country.setCountryNameLT(jsonObjectCountry.getString("name_lt"));
                    country.setCountryPhoneCode(jsonObjectCountry.getString("phone_code"));
                    country.setCountryLocale(jsonObjectCountry.getString("locale"));
                    country.setCountryPointsDef(jsonObjectCountry.getInt("points_def"));
                    countryList.add(country);
                } catch (JSONException e){

                }
            }
        } catch (ClientProtocolException e){
            e.printStackTrace();
        } catch (IOException e){
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return countryList;
    }

    //New get street list.
    public static List<Streets> getAddressStreet(String typedAddress, String languageLIst, String cityId, String cityLocaleList, Context context) {
        // Searches streets and places matching typed text. Returns a list of Streets, null for an
        // empty result, or the entries parsed so far when a later one fails. Language ids "1" to
        // "5" map to uk, ru, en, pl and lt, and any other id falls back to ru. Type-3 entries
        // carry a types array that decides how the display name is built; entries with houses get
        // one StreetsHouses per house.
        List<Streets> geoStreets = null;
        String geoLang = "ru";
        // Switching on a null languageLIst throws NullPointerException before the try, so it
        // reaches the caller.
        switch (languageLIst) {
            case "1":
                geoLang = "uk";
                break;
            case "2":
                geoLang = "ru";
                break;
            case "3":
                geoLang = "en";
                break;
            case "4":
                geoLang = "pl";
                break;
            case "5":
                geoLang = "lt";
                break;
        }
        try {
            // URLEncoder writes a space as "+", which is then turned into "%20", so "a b" becomes
            // "a%20b". The log line below escapes only spaces, so it can differ from the URL
            // actually sent.
            HttpPost httpPost = new HttpPost(Constants.GET_NEW_STREET_LIST + URLEncoder.encode(typedAddress, "UTF-8").replace("+", "%20") + "&language=" + geoLang);
            Log.d(LOG_TAG, "URL getAddressStreet = " + Constants.GET_NEW_STREET_LIST + typedAddress.replaceAll(" ", "%20") + "&language=" + geoLang);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            httpPost.setHeader("City", cityId);
            HttpResponse response = httpclient.execute(httpPost);
            String responseStringGeoStreetNew = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "getAddressStreet response = " + responseStringGeoStreetNew);
            JSONArray jsonArrayStreets = new JSONArray(responseStringGeoStreetNew);
            // An empty array returns null rather than an empty list, so callers must handle both
            // null and a non-empty list.
            if (jsonArrayStreets.length() <= 0) {
                return null;
            }
            geoStreets = new ArrayList<>();
            for (int i = 0; i < jsonArrayStreets.length(); i++) {
                JSONObject jsonObjectStreet = jsonArrayStreets.getJSONObject(i);
                Streets streets = new Streets();
                streets.setCityLocale(cityLocaleList);
                // type is required; an element without it ends the loop, and the list keeps only
                // the earlier entries.
                streets.setTypeStreet(jsonObjectStreet.getInt("type"));
                // For type 3, if the types array contains "route" the entry gets street-type "1"
                // and an upper-cased name. Otherwise it gets "2", and the name is followed by
                // g_address, so name "A" with g_address "B" shows as "A B".
                if (jsonObjectStreet.getInt("type") == 3) {
                    String type = "2";
                    for (int h = 0; h < jsonObjectStreet.getJSONArray("types").length(); h++) {
                        // Each element is compared with equals("route"), so only a string element
                        // with exactly that text matches.
                        if (jsonObjectStreet.getJSONArray("types").get(h).equals("route")) {
                            type = "1";
                            break;
                        }
                    }
                    streets.setTypeGoogleStreet(type);
                    if (type.equals("1")) {
                        streets.setNameStreet(jsonObjectStreet.getString("name").toUpperCase());
                    } else {
                        streets.setNameStreet(jsonObjectStreet.getString("name") + " " + jsonObjectStreet.getString("g_address"));
                    }
                } else {
                    streets.setNameStreet(jsonObjectStreet.getString("name").toUpperCase());
                }
                try {
                    // place_id is optional. It is read before the houses loop, which copies it to
                    // every house.
                    streets.setPlaceIdStreet(jsonObjectStreet.getString("place_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // lat and lng are required; a missing one ends the loop with only the earlier
                // entries in the list.
                streets.setLatStreet(jsonObjectStreet.getDouble("lat"));
                streets.setLngStreet(jsonObjectStreet.getDouble("lng"));
                try {
                    streets.setGoogleNameStreet(jsonObjectStreet.getString("g_name").toUpperCase());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    streets.setGoogleAddressStreet(jsonObjectStreet.getString("g_address"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    if (jsonObjectStreet.has("houses")) {
                        // The houses list is set only for a non-empty array; a street without
                        // houses never gets setStreetsHousesList called.
                        if (jsonObjectStreet.getJSONArray("houses").length() > 0) {
                            List<StreetsHouses> streetsHousesList = new ArrayList<>();
                            for (int j = 0; j < jsonObjectStreet.getJSONArray("houses").length(); j++) {
                                JSONObject jsonObjectHouses = jsonObjectStreet.getJSONArray("houses").getJSONObject(j);
                                StreetsHouses streetsHouses = new StreetsHouses();
                                streetsHouses.setHouseNumber(jsonObjectHouses.getString("house"));
                                streetsHouses.setStreetNameTitle(streets.getNameStreet());
                                streetsHouses.setCityLocale(cityLocaleList);
                                // For ru and uk city locales the house's full name uses
                                // Utils.getStreetName with the Context; for others it uses the
                                // plain street name. Either is followed by ", " and the house
                                // number.
                                if (cityLocaleList.equals("ru") || cityLocaleList.equals("uk")) {
                                    streetsHouses.setFullName(Utils.getStreetName(context, streets.getNameStreet()) + ", " + jsonObjectHouses.getString("house"));
                                } else {
                                    streetsHouses.setFullName(streets.getNameStreet() + ", " + jsonObjectHouses.getString("house"));
                                }
                                streetsHouses.setHouseLat(jsonObjectHouses.getDouble("lat"));
                                streetsHouses.setHouseLng(jsonObjectHouses.getDouble("lng"));
                                streetsHouses.setPlaceId(streets.getPlaceIdStreet());
                                streetsHousesList.add(streetsHouses);
                            }
                            streets.setStreetsHousesList(streetsHousesList);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                geoStreets.add(streets);
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return geoStreets;
    }

    /**
     * Adds an amount to an order's cost with a PUT whose URL has "<uid>" replaced by the order
     * uid. Returns the reply's Message when it has one, "OK" when it has none and the status is
     * 200, and null otherwise. For example, 200 with {} gives "OK", and 400 with {"Message":"x"}
     * gives "x".
     */
    public static String additionalCost(String userId, String authorization, String city, String uid, double sum) {
        HttpPut httpPut = null;
        String url = Constants.SERVER_URL + Constants.ORDER_COST_ADD;
        // String.replace with a null uid throws before the try, so the caller receives the
        // NullPointerException.
        url = url.replace("<uid>", uid);
        String responseString;
        String responseId = null;
        try {
            httpPut = new HttpPut(url);
            httpPut.setHeader("Accept", "application/json");
            httpPut.setHeader("Authorization", authorization);
            httpPut.setHeader("x-ot-app-id", APP_ID);
            httpPut.setHeader("City", city);
            // HTTP header names are case-insensitive, so userid here is the same header as UserID
            // in reservationOrder.
            httpPut.setHeader("userid", userId);
            httpPut.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            // The amount goes out as a JSON number, e.g. {"amount":15.0}.
            object.put("amount", sum);
            httpPut.setEntity(new StringEntity(object.toString()));
            HttpResponse response = httpclient.execute(httpPut);
            HttpEntity entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            responseString = EntityUtils.toString(entity, "UTF-8");
            // A 200 reply whose body is not a JSON object still ends in the outer catch and
            // returns null, not "OK".
            JSONObject jsonObject = new JSONObject(responseString);
            try {
                responseId = jsonObject.getString("Message");
            } catch (Exception e) {
                if (statusCode == 200) {
                    responseId = "OK";
                }
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return responseId;
    }


    /**
     * Requests a route through the given points and returns the reply as a JSONObject, or null on
     * failure. The points go in the URL as "lng,lat" pairs joined by ";", longitude first.
     */
    public static JSONObject getRoute(String authorization, String city, List<LatLng> geoPoints) {
        String url = Constants.SERVER_URL + Constants.ROUTE_URL;
        JSONObject jsonObject = null;
        try {
            StringBuilder points = new StringBuilder();
            // Points (50.1, 30.2) and (50.3, 30.4), given as latitude then longitude, produce
            // "30.2,50.1;30.4,50.3;" before the trim below.
            for (LatLng point : geoPoints) {
                points.append(point.longitude);
                points.append(",");
                points.append(point.latitude);
                points.append(";");
            }
            // Removes the trailing ";". With an empty list there is nothing to remove, so
            // deleteCharAt(-1) throws and the method returns null.
            points.deleteCharAt(points.length() - 1);
            // The point list is appended directly after ROUTE_URL, so that constant must end where
            // the coordinates belong.
            HttpPut httpPut = new HttpPut(url + points);
            httpPut.setHeader("Accept", "application/json");
            httpPut.setHeader("x-ot-app-id", APP_ID);
            httpPut.setHeader("Authorization", authorization);
            httpPut.setHeader("City", city);
            httpPut.setHeader("Content-Type", "application/json; charset=utf-8");
            HttpResponse response = httpclient.execute(httpPut);
            String responseString = EntityUtils.toString(response.getEntity(), "UTF-8");
            jsonObject = new JSONObject(responseString);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public static String deleteOrderFromFirebase(String userId, String password, String orderUid) {
        // Asks the server to remove the record of the order named by d_order_uid and returns the
        // raw reply text, or null when the request fails.
        String result = null;
        HttpPost httpPost = new HttpPost(Constants.SERVER_URL + "/api/firebase/orderdelete");
        try {
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("d_order_uid", orderUid);
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, "delete order from firebase realtime db params = " + object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            result = EntityUtils.toString(response.getEntity(), "UTF-8");
            Log.d(LOG_TAG, "delete order from firebase realtime db response = " + result);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static JSONObject addPromoCod(String userId, String password, String promoCod) {
        // Applies a promo code and returns the reply as a JSONObject only for status 200. Any
        // other status consumes the body unread and returns null, and so does a 200 body that is
        // not a JSON object.
        JSONObject result = null;
        String server;
        try {
            HttpPost httpPost = new HttpPost(Constants.SERVER_URL + Constants.ADD_PROMO_CODE);
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("x-ot-app-id", APP_ID);
            httpPost.setHeader("Content-Type", "application/json; charset=utf-8");
            JSONObject object = new JSONObject();
            object.put("id", userId);
            object.put("password", Utils.getSHA512(password));
            object.put("promo", promoCod);
            httpPost.setEntity(new StringEntity(object.toString()));
            Log.d(LOG_TAG, "addPromoCod = " + object.toString());
            HttpResponse response = httpclient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                server = EntityUtils.toString(entity, "UTF-8");
                result = new JSONObject(server);
                Log.d(LOG_TAG, "addPromoCod = " + server);
            } else {
                result = null;
                if (entity != null) {
                    // Consuming the entity releases the shared connection, even though the error
                    // body is thrown away.
                    entity.consumeContent();
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
