/*
 * Holds process-wide static values for a taxi-ordering Android client: relative server API paths
 * and a few full URLs, key strings for Intent extras, saved preferences and result data, request
 * codes, reply status codes, and mutable fields that hold order details, user data and flags.
 * Final fields set from literals are compile-time constants, and javac copies them into every
 * class that reads them. The non-final fields are ordinary shared state that any class may read or
 * overwrite, and the last write wins. Initialisers run once, in textual order, when the class is
 * first used. Every field returns to these initial values whenever the process is recreated.
 */
package ua.tormero.taxiclient;

import android.location.Location;

import java.util.ArrayList;

import ua.tormero.taxiclient.model.AddAddress;
import ua.tormero.taxiclient.model.Referral;
import ua.tormero.taxiclient.model.UserData;
import ua.tormero.taxiclient.model.UserInfo;

/**
 * Every member is static and reached through the class name. Nothing runs here beyond the field
 * initialisers, so no value assigned later is checked.
 */
public class Constants {
    /**
     * Not final, so it can be reassigned at run time. The pre-joined URLs further down (the three
     * below and REFERRAL_URL) are fixed at class initialisation and do not follow such a change.
     */
    public static String SERVER_URL = System.getProperty("taxi.server.url", "https://service.example");
    /**
     * Starts as the empty string rather than null, so concatenation or an equals call on it works
     * before any assignment.
     */
    public static String ID = "";
    /**
     * A relative path with no host. Unlike GET_COUNTRY_LIST, it is not joined with SERVER_URL
     * here. LANGUAGE_CONSTANT further down is the same text with a trailing slash.
     */
    public static String LANGUAGE = "/api/languages";
    public static String CITIES = "/api/city/all";
    /**
     * USER_EMAIL and USER_PASSWORD sit among the endpoint paths, but their values are plain words,
     * not paths.
     */
    public static String USER_EMAIL = "user_email";
    /**
     * Every "/api/user/..." path below begins with this text, but each is its own literal, so
     * editing this one changes none of them.
     */
    public static String AUTHORIZATION = "/api/user";
    public static String USER_PASSWORD = "user_password";
    public static String EDIT_USER_PROFILE = "/api/user/edit";
    public static String GET_PASSWORD = "/api/user/getpassword";
    /**
     * These final keys are compile-time constants. Changing the text changes the key itself, and
     * values stored under the old text are not found through the new one.
     */
    public static final String AUTHORIZATION_DATA_PREFS = "authorization_data_prefs";
    public static final String AUTHORIZATION_DATA_BONUSES_PREFS = "authorization_data_bonuses_prefs";
    public static final String AUTHORIZATION_DATA_PAY_CARD = "authorization_data_pay_card";
    public static final String USER_DATA_AUTHORIZATION = "user_data_authorization";
    public static String GET_COUNTRY_LIST = SERVER_URL + "/api/country/all";
    /**
     * The query ends at "?id=", so the identifier is appended directly as the parameter value. Any
     * further parameters would follow with "&".
     */
    public static String GET_GOOGLE_HOUSE_LIST = SERVER_URL + "/api/gplaces/housesbygid?id=";
    /**
     * The address text goes straight after "?address=". Characters such as spaces or "&" have to
     * be percent-encoded to stay inside this one parameter.
     */
    public static String GET_NEW_STREET_LIST = SERVER_URL + "/api/autocomplete?address=";
    /**
     * The favorite-address keys below use short generic texts such as "id" and "name".
     * GET_INTENT_FAV_STREET is "street", the same text as RESULT_STREET. In one Bundle a later put
     * under an equal key replaces the earlier value, so two constants with equal text cannot carry
     * different values together.
     */
    public static final String GET_INTENT_FAV_HOUSE_LATITUDE = "fav_house_latitude";
    public static final String GET_INTENT_FAV_HOUSE_LONGITUDE = "fav_house_longitude";
    public static final String GET_INTENT_FAV_CITY_ID = "fav_city_id";
    public static final String GET_INTENT_FAV_STREET_ID = "id";
    public static final String GET_INTENT_FAV_STREET_NAME = "name";
    public static final String GET_INTENT_FAV_STREET_TYPE = "type";
    public static final String GET_INTENT_FAV_STREET_HOUSE = "house";
    public static final String GET_INTENT_FAV_STREET_NOTE = "note";
    public static final String GET_INTENT_FAV_STREET = "street";
    /**
     * The *_CONST fields from here on have no initialiser, so object types start as null and
     * numeric primitives as zero. Each holds a value, while the matching constant without the
     * suffix, such as PUT_INTENT_ORDER_COORDINATE_END_LAT further down, holds the key text.
     * Readers must cope with null until something assigns them.
     */
    public static String PUT_INTENT_ORDER_COORDINATE_END_LAT_CONST;
    public static String PUT_INTENT_ORDER_COORDINATE_END_LNG_CONST;
    public static String PUT_INTENT_ORDER_COORDINATE_START_LAT_CONST;
    public static String PUT_INTENT_ORDER_COORDINATE_START_LNG_CONST;
    public static String PUT_INTENT_ORDER_FRIEND_NAME_CONST;
    public static String PUT_INTENT_ORDER_FRIEND_PHONE_CONST;
    public static String PUT_INTENT_ORDER_STREET_START_CONST;
    public static String PUT_INTENT_ORDER_STREET_END_CONST;
    /**
     * The cost is kept as a String, so arithmetic needs a parse first. A null or non-numeric value
     * makes that parse throw.
     */
    public static String PUT_INTENT_ORDER_COST_CONST;
    /**
     * A final key among mutable holders. Its text does not follow from the constant's name, so
     * lookups should go through the constant rather than retyped text.
     */
    public static final String PUT_INTENT_ORDER_NEW_COST_ADDITIONAL = "put_intent_order_new_order_cost_additional";
    public static String PUT_INTENT_ORDER_COST_ADD_COST_CONST;
    public static String PUT_INTENT_ORDER_COST_TIME_CONST;
    public static String PUT_INTENT_ORDER_COST_COMMENT_CONST;
    public static String PUT_INTENT_ORDER_COST_PAYMENT_TYPE_CONST;
    public static String PUT_INTENT_ORDER_COST_ENTRANCE_FROM_CONST;
    public static String PUT_INTENT_ORDER_COST_PAY_BONUSES_CONST;
    public static String PUT_INTENT_ORDER_COST_COLUMN_ID_CONST;
    /**
     * Boxed Double rather than double, so these four start as null. Unboxing one into a double
     * before it is set throws NullPointerException. Null does tell "not set" apart from a real
     * coordinate of 0.0.
     */
    public static Double PUT_INTENT_ORDER_START_HOUSE_LAT_CONST;
    public static Double PUT_INTENT_ORDER_START_HOUSE_LNG_CONST;
    public static Double PUT_INTENT_ORDER_END_HOUSE_LAT_CONST;
    public static Double PUT_INTENT_ORDER_END_HOUSE_LNG_CONST;
    public static final String PUT_INTENT_ORDER_IS_EDIT_NEW_ADD_COST = "put_intent_order_is_edit_new_add_cost";
    public static final String PUT_INTENT_ORDER_FRIEND_PHONE = "order_friend_phone";
    /**
     * The text starts with the same "order_friend_phone" as PUT_INTENT_ORDER_FRIEND_PHONE but is
     * longer, so the two keys stay distinct.
     */
    public static final String PUT_INTENT_ORDER_TO_CITY = "order_friend_phone_to_city";
    //additoinal services
    public static final String ADDITIONAL_SERVICES_MAIN_ACTIVITY_CHECK = "additional_services_main_activity_check";
    public static final String ADDITIONAL_SERVICES_MAIN_ACTIVITY_DRIVER = "additional_services_main_activity_driver";
    public static final String ADDITIONAL_SERVICES_MAIN_ACTIVITY_FASTER = "additional_services_main_activity_faster";
    public static final String ADDITIONAL_SERVICES_MAIN_ACTIVITY_COURIER = "additional_services_main_activity_courier";
    public static final String ADDITIONAL_SERVICES_MAIN_ACTIVITY_RESERVATION_DATE = "additional_services_main_activity_reservation_date";
    public static final String ADDITIONAL_SERVICES_MAIN_ACTIVITY_RESERVATION = "additional_services_main_activity_reservation";
    public static final String ADDITIONAL_SERVICES_MAIN_ACTIVITY_I_WILL_SMOKE = "additional_services_main_activity_i_will_smoke";
    public static final String ADDITIONAL_SERVICES_MAIN_ACTIVITY_MEETING = "additional_services_main_activity_meeting";
    public static final String ADDITIONAL_SERVICES_MAIN_ACTIVITY_NON_SMOKED_DRIVER = "additional_services_main_activity_non_smoked_driver";
    public static final String ADDITIONAL_SERVICES_MAIN_ACTIVITY_MICRO_BUS = "additional_services_main_activity_micro_bus";
    public static final String ADDITIONAL_SERVICES_MAIN_ACTIVITY_PREMIUM = "additional_services_main_activity_premium";
    public static final String ADDITIONAL_SERVICES_MAIN_ACTIVITY_STANDARD = "additional_services_main_activity_standard";
    public static final String ADDITIONAL_SERVICES_MAIN_ACTIVITY_UNIVERSAL = "additional_services_main_activity_universal";
    public static final String ADDITIONAL_SERVICES_MAIN_ACTIVITY_SALON = "additional_services_main_activity_salon";
    public static final String ADDITIONAL_SERVICES_MAIN_ACTIVITY_ANIMAL = "additional_services_main_activity_animal";
    public static final String ADDITIONAL_SERVICES_MAIN_ACTIVITY_BABY_CHAIR = "additional_services_main_activity_baby_chair";
    public static final String ADDITIONAL_SERVICES_MAIN_ACTIVITY_CONDITIONER = "additional_services_main_activity_conditioner";
    //intent additional services
    public static final String CONFIRM_INTENT_START_STREET_NAME = "confirm_intent_start_street_name";
    public static final String CONFIRM_INTENT_START_BUILDER_NUMBER = "confirm_intent_start_builder_number";
    public static final String CONFIRM_INTENT_START_APARTAMENT = "confirm_intent_start_apartament";
    public static final String CONFIRM_INTENT_ROUTE_ADD = "confirm_intent_route_add";
    public static final String CONFIRM_INTENT_COMMENT = "confirm_intent_comment";
    public static final String CONFIRM_INTENT_COST = "confirm_intent_cost";
    public static final String CONFIRM_INTENT_ADD_COST = "confirm_intent_add_cost";
    public static final String CONFIRM_INTENT_USER_DATA = "confirm_intent_user_data";
    public static final String CONFIRM_INTENT_CITY_ID = "confirm_intent_city_id";
    public static final String CONFIRM_INTENT_PAY_TYPE = "confirm_intent_pay_type";
    public static final String CONFIRM_INTENT_IS_BAGGAGE = "confirm_intent_is_baggage";
    public static final String CONFIRM_INTENT_IS_DELIVERY = "confirm_intent_is_delivery";
    public static final String CONFIRM_INTENT_IS_ONCITY = "confirm_intent_is_oncity";
    public static final String CONFIRM_INTENT_IS_RESERVATION = "confirm_intent_is_reservation";
    public static final String CONFIRM_INTENT_IS_FLEXIBLE_TARIF = "confirm_intent_is_flexible_tarif";
    public static final String CONFIRM_INTENT_RESERVATION_DATE = "confirm_intent_reservation_date";
    public static final String CONFIRM_INTENT_IS_MICRO = "confirm_intent_is_micro";
    public static final String CONFIRM_INTENT_IS_PREMIUM = "confirm_intent_is_premium";
    public static final String CONFIRM_INTENT_IS_WAGON = "confirm_intent_is_wagon";
    public static final String CONFIRM_INTENT_IS_TERMINAL = "confirm_intent_is_terminal";
    public static final String CONFIRM_INTENT_IS_RECEIPT = "confirm_intent_is_receipt";
    public static final String CONFIRM_INTENT_IS_ANIMAL = "confirm_intent_is_animal";
    public static final String CONFIRM_INTENT_IS_BABY_CHAIR = "confirm_intent_is_baby_chair";
    public static final String CONFIRM_INTENT_IS_CONDITIONER = "confirm_intent_is_conditioner";
    public static final String CONFIRM_INTENT_WILL_SOME = "confirm_intent_will_smoke";
    public static final String CONFIRM_INTENT_IS_MEETING_SIGN = "confirm_intent_is_meeting_sign";
    public static final String CONFIRM_INTENT_NONSMOKING_DRIVER = "confirm_intent_nonsmoking_driver";
    /**
     * The values begin with "fnd_" rather than the constant's "FIND_", so the text cannot be
     * rebuilt from the name.
     */
    public static final String FIND_CAR_ACTIVITY_USER_DATA = "fnd_car_activity_user_data";
    public static final String FIND_CAR_ACTIVITY_START_STREET_NAME = "fnd_car_activity_start_street_name";
    public static final String FIND_CAR_ACTIVITY_END_STREET_LIST = "fnd_car_activity_end_street_list";


    /**
     * Many values in this block are short words or camelCase ("city", "comment", "payBonuses",
     * "requiredTime") rather than the prefixed snake_case used elsewhere. That makes clashes
     * easier: PUT_INTENT_ORDER_COST_COMMENT and RESULT_COMMENT are both "comment".
     */
    public static final String PUT_INTENT_ORDER_ROUTE_ADD = "route_add";
    public static final String PUT_INTENT_ORDER_USER_DATA = "user_data";
    public static final String PUT_INTENT_ORDER_PAY_TYPE = "order_pey_type";
    public static final String PUT_INTENT_ORDER_COST_CITY = "city";
    public static final String PUT_INTENT_ORDER_COST_COMMENT = "comment";
    public static final String PUT_INTENT_ORDER_COST_PAY_BONUSES = "payBonuses";
    public static final String PUT_INTENT_ORDER_COST_ENTRANCE_FROM = "routeAddressEntranceFrom";
    public static final String PUT_INTENT_ORDER_COST_END_TRIP = "routeEndTrip";
    public static final String PUT_INTENT_ORDER_COST_PAYMENT_TYPE = "paymentType";
    public static final String PUT_INTENT_ORDER_COST_TIME = "requiredTime";
    public static final String PUT_INTENT_ORDER_COST_FLEXIBLE_TARIF = "flexible_tariff";
    public static final String PUT_INTENT_ORDER_COST_TERMINAL = "terminal";
    public static final String PUT_INTENT_ORDER_COST_COLUMN_ID = "columnId";
    public static final String PUT_INTENT_ORDER_COST_CLIENT_CARD = "clientSubCard";
    public static final String PUT_INTENT_ORDER_COST_RECEIPT = "receipt";
    public static final String PUT_INTENT_ORDER_COST_ROUTE_UNDEFINED = "routeUndefined";
    public static final String PUT_INTENT_ORDER_COST_DELIVERY = "courierDelivery";
    public static final String PUT_INTENT_ORDER_COST_BAGGAGE = "baggage";
    public static final String PUT_INTENT_ORDER_COST_ADD_COST = "addCost";
    public static final String PUT_INTENT_ORDER_COST_MICRO = "micro";
    public static final String PUT_INTENT_ORDER_COST_PREMIUM = "premium";
    public static final String PUT_INTENT_ORDER_COST_WAGON = "wagon";
    public static final String PUT_INTENT_ORDER_COST_ANIMAL = "animal";
    public static final String PUT_INTENT_ORDER_COST_CONDITIONER = "conditioner";
    public static final String PUT_INTENT_ORDER_COST_RESERVATION = "reservation";
    public static final String PUT_INTENT_ORDER_STREET_START = "order_coordinate_street_start";
    public static final String PUT_INTENT_ORDER_STREET_END = "order_coordinate_street_end";
    public static final String PUT_INTENT_ORDER_COST = "cost";
    public static final String PUT_INTENT_ORDER_FRIEND_NAME = "order_friend_name";
    public static final String PUT_INTENT_ORDER_WILL_SMOKE = "put_intent_order_will_smoke";
    public static final String PUT_INTENT_ORDER_MEETING_SIGN = "put_intent_order_meeting_sign";
    public static final String PUT_INTENT_ORDER_START_HOUSE_LAT = "put_intent_order_start_house_lat";
    public static final String PUT_INTENT_ORDER_START_HOUSE_LNG = "put_intent_order_start_house_lng";
    public static final String PUT_INTENT_ORDER_END_HOUSE_LAT = "put_intent_order_end_house_lat";
    public static final String PUT_INTENT_ORDER_END_HOUSE_LNG = "put_intent_order_end_house_lng";
    public static final String PUT_INTENT_ORDER_MULTIPLIER = "put_intent_order_multiplier";
    public static final String PUT_INTENT_ORDER_USER_LAT = "order_user_lat";
    public static final String PUT_INTENT_ORDER_USER_LNG = "order_user_lng";
    /**
     * Primitive double, so these two start at 0.0 rather than null and cannot show whether a value
     * was ever assigned. Latitude 0.0, longitude 0.0 is itself a valid point.
     */
    public static double PUT_INTENT_ORDER_USER_LAT_CONST;
    public static double PUT_INTENT_ORDER_USER_LNG_CONST;
    public static final String PUT_INTENT_ORDER_NONSMOKING_DRIVER = "put_intent_order_nonsmoking_driver";
    public static final String PUT_INTENT_ORDER_COORDINATE_END_LAT = "order_coordinate_end_lat";
    public static final String PUT_INTENT_ORDER_COORDINATE_END_LNG = "order_coordinate_end_lng";
    public static final String PUT_INTENT_ORDER_COORDINATE_START_LAT = "order_coordinate_start_lat";
    public static final String PUT_INTENT_ORDER_COORDINATE_START_LNG = "order_coordinate_start_lng";
    public static final String PUT_INTENT_ORDER_ID = "idOrder";
    public static final String PUT_INTENT_FRIEND_NAME = "put_friend_name";
    public static final String PUT_INTENT_FRIEND_PHONE = "put_friend_phone";
    public static final String PUT_INTENT_ORDER_BABY_CHAIR = "put_intent_order_baby_chair";
    public static final String RETURN_INTENT_FRIEND_NAME = "return_friend_name";
    public static final String RETURN_INTENT_FRIEND_PHONE = "return_friend_phone";
    public static final String RETURN_INTENT_CHANGE_CITY = "return_intent_change_city";
    /**
     * These two start as null. ROUTE_ADDRESS_FROM and ROUTE_ADDRESS_TO below start as "".
     */
    public static String CONSTANT_FRIEND_NAME;
    public static String CONSTANT_FRIEND_PHONE;
    /**
     * Key texts in camelCase. The four *_CONST holders that follow have no initialiser and start
     * as null.
     */
    public static final String START_TRIP_STREET = "startStreet";
    public static final String END_TRIP_STREET = "endStreet";
    public static final String END_TRIP_BUILDING_NUMBER = "endBuildingNumber";
    public static final String START_TRIP_BUILDING_NUMBER = "startBuildingNumber";
    public static String START_TRIP_STREET_CONST;
    public static String END_TRIP_STREET_CONST;
    public static String END_TRIP_BUILDING_NUMBER_CONST;
    public static String START_TRIP_BUILDING_NUMBER_CONST;
    /**
     * An explicit "= false" gives the same value a static boolean gets by default; it only
     * documents the starting state. Nothing here resets these flags, so each keeps the last value
     * written until the process ends.
     */
    public static boolean PUT_INTENT_ORDER_COST_ANIMAL_CONST = false;
    public static boolean PUT_INTENT_ORDER_BABY_CHAIR_CONST = false;
    public static boolean PUT_INTENT_ORDER_COST_CONDITIONER_CONST = false;
    public static boolean PUT_INTENT_ORDER_MEETING_SIGN_CONST = false;
    public static boolean PUT_INTENT_ORDER_NONSMOKING_DRIVER_CONST = false;
    public static boolean PUT_INTENT_ORDER_WILL_SMOKE_CONST = false;
    /**
     * Null until assigned. Once set, the ArrayList is shared: anyone holding the reference sees
     * additions and removals made through the field, and vice versa. Assigning a new list to the
     * field leaves earlier holders with the old one.
     */
    public static ArrayList<AddAddress> PUT_INTENT_ORDER_ROUTE_ADD_CONST;
    public static boolean PUT_INTENT_ORDER_COST_TERMINAL_CONST = false;
    public static boolean PUT_INTENT_ORDER_COST_RECEIPT_CONST = false;
    public static boolean PUT_INTENT_ORDER_COST_ROUTE_UNDEFINED_CONST = false;
    public static boolean PUT_INTENT_ORDER_COST_DELIVERY_CONST = false;
    public static boolean PUT_INTENT_ORDER_COST_BAGGAGE_CONST = false;
    public static boolean PUT_INTENT_ORDER_COST_PREMIUM_CONST = false;
    public static boolean PUT_INTENT_ORDER_COST_WAGON_CONST = false;
    public static boolean PUT_INTENT_ORDER_COST_MICRO_CONST = false;
    public static boolean PUT_INTENT_ORDER_COST_FLEXIBLE_TARIF_CONST = false;
    public static boolean PUT_INTENT_ORDER_COST_RESERVATION_CONST = false;
    /**
     * Both String holders start as null, unlike the boolean flags above, which start false.
     */
    public static String PUT_INTENT_ORDER_COST_CLIENT_CARD_CONST;
    public static String PUT_INTENT_ORDER_COST_CITY_CONST;
    public static final String START_TRIP_COORDINATE_LAT = "start_trip_coordinate_lat";
    public static final String START_TRIP_COORDINATE_LNG = "start_trip_coordinate_lng";
    /**
     * Start as "" rather than null, so length checks and concatenation work before assignment. An
     * unset value and an empty address look the same.
     */
    public static String ROUTE_ADDRESS_FROM = "";
    public static String ROUTE_ADDRESS_TO = "";

    public static final String INTENT_TRIP = "intent_trip";
    public static final String INTENT_START_TRIP_STREET = "start_trip_address";
    public static final String INTENT_START_TRIP_BUILDER = "start_trip_builder";
    /**
     * INTENT_START_TRIP_APARTMENT and INTENT_START_TRIP_COMMENT have the same texts as
     * INTENT_PUT_START_TRIP_APARTMENT and INTENT_PUT_START_TRIP_COMMENT further down. Either
     * constant reads a value put with the other.
     */
    public static final String INTENT_START_TRIP_APARTMENT = "start_trip_apartment";
    public static final String INTENT_START_TRIP_COMMENT = "start_trip_comment";
    public static final String INTENT_START_HOUSE_LAT = "intent_start_house_lat";
    public static final String INTENT_START_HOUSE_LNG = "intent_start_house_lng";

    public static final String GET_INTENT_FAV_IS_WORK = "fav_is_work";
    public static final String GET_INTENT_FAV_IS_HOME = "fav_is_home";
    public static final String GET_INTENT_FAV_STREET_APART = "apart";

    public static final String INTENT_LATITUDE_USER_CITY = "intent_latitude_user_city";
    public static final String INTENT_LONGITUDE_USER_CITY = "intent_longitude_user_city";

    public static final String INTENT_MESSAGE_DETAIL_TEXT = "message_text";
    public static final String INTENT_HIDE_FOR_CITY = "hide_for_city";
    public static final String INTENT_ORDER_TRACK_CAR_SEARCH = "trackCarSearch";


    public static final String INTENT_ADDITIONAL_ROUTES = "additional_routes";
    public static final String INTENT_ADDITIONAL_ROUTES_BACK = "additional_routes_back";

    /**
     * The INTENT_BACK_* and INTENT_REPEAT_* keys come in TO/FROM pairs whose texts differ only by
     * the "_to" or "_from" suffix. Swapping the two constants of a pair quietly swaps the two
     * addresses rather than failing.
     */
    public static final String INTENT_BACK_STREET_NAME_TO = "back_street_name_to";
    public static final String INTENT_BACK_STREET_NAME_FROM = "back_street_name_from";

    public static final String INTENT_BACK_HOUSE_NUMBER_TO = "back_house_number_to";
    public static final String INTENT_BACK_HOUSE_NUMBER_FROM = "back_house_number_from";

    public static final String INTENT_BACK_HOUSE_LNG_TO = "back_house_lng_to";
    public static final String INTENT_BACK_HOUSE_LNG_FROM = "back_house_lng_from";

    public static final String INTENT_BACK_HOUSE_LAT_TO = "back_house_lat_to";
    public static final String INTENT_BACK_HOUSE_LAT_FROM = "back_house_lat_from";

    public static final String INTENT_PUT_END_TRIP_STREET_NAME = "end_trip_street_name";
    public static final String INTENT_PUT_END_TRIP_HOUSE_NUMBER = "end_trip_house_number";
    public static final String INTENT_PUT_END_TRIP__TYPE = "end_trip_type";

    public static final String INTENT_PUT_START_TRIP_STREET_NAME = "start_trip_street_name";
    public static final String INTENT_PUT_START_TRIP_HOUSE_NUMBER = "start_trip_house_number";
    public static final String INTENT_PUT_START_TRIP_APARTMENT = "start_trip_apartment";
    public static final String INTENT_PUT_START_TRIP_COMMENT = "start_trip_comment";
    public static final String INTENT_PUT_START_TRIP_TYPE = "start_trip_type";

    public static final String INTENT_REPEAT_STREET_NAME_TO = "repeat_street_name_to";
    public static final String INTENT_REPEAT_STREET_NAME_FROM = "repeat_street_name_from";

    public static final String INTENT_REPEAT_HOUSE_NUMBER_TO = "repeat_house_number_to";
    public static final String INTENT_REPEAT_HOUSE_NUMBER_FROM = "repeat_house_number_from";

    public static final String INTENT_REPEAT_HOUSE_LNG_TO = "repeat_house_lng_to";
    public static final String INTENT_REPEAT_HOUSE_LNG_FROM = "repeat_house_lng_from";

    public static final String INTENT_REPEAT_HOUSE_LAT_TO = "repeat_house_lat_to";
    public static final String INTENT_REPEAT_HOUSE_LAT_FROM = "repeat_house_lat_from";

    /**
     * Ends at "?lat=", so the latitude is appended directly and the remaining parameters follow
     * with "&". GET_CAR_TIME below has the same shape. Both are relative paths.
     */
    public static String GET_NEAREST_CAR_LIST = "/api/drivers/position?lat=";
    public static String GET_CAR_TIME = "/api/drivers/nearest?lat=";
    /**
     * The card and order paths here are final, while most paths around them are not. As
     * compile-time constants, their text is copied into the classes that use them, so changing it
     * takes recompiling those classes as well.
     */
    public static final String ADD_CARD = "/api/user/card/add";
    public static final String CURRENT_CARD = "/api/user/card/setcurrent";
    public static final String DELETE_CARD = "/api/user/card/delete";
    public static final String GET_CARDS_LIST = "/api/user/card/get";
    public static final String GET_CURRENT_ORDERS = "/api/user/orders/get";

    /**
     * No two request codes in this class share a value (1, 2, 5–12, 15–20, 100–103, 106 and 9000),
     * so a result can be matched by code alone. Each is non-negative and fits in 16 bits, which
     * FragmentActivity in the support library requires for request codes.
     */
    public static final int REQUES_CODE_ADD_COST_DIALOG = 17;
    public static final int REQUEST_CODE_CHANGE_PAY_TYPE = 18;
    public static final int REQUES_CODE_ADD_AVATAR = 15;
    public static final int REQUES_CODE_ADD_FRIEND = 16;
    public static final int REQUES_CODE_ADD_AVATAR_CAMERA = 19;
    public static final int REQUEST_CODE_REGISTRATION = 7;
    public static final int REQUEST_CODE_ROUTE_ADD = 8;
    public static final int REQUEST_CODE_IS_FRIEND = 9;
    public static final int REQUEST_CODE_CHANGE_CITY = 20;
    public static final int REQUEST_CODE_RESERVATION = 106;
    public static final int REQUEST_CODE_END_TRIP = 6;
    public static final int REQUEST_CODE_START_TRIP = 5;
    public static final int REQUEST_CODE_START_TRIP_FAVORITE = 12;
    public static final int REQUEST_CODE_ONE = 1;
    public static final int REQUEST_CODE_TWO = 2;
    public static final int REQUEST_CODE_ADD_CARD = 11;
    public static final int REQUEST_CODE_TEN = 10;


    public static final int PAY_TYPE_DIALOG_MAIN_ACTIVITY = 100;
    public static final int MAIN_ACTIVITY_START_TRIP_REQUEST_CODE = 102;
    public static final int MAIN_ACTIVITY_END_TRIP_REQUEST_CODE = 103;

    /**
     * Payment types are Strings, not ints. Comparisons need equals, and "0" does not equal the int
     * 0 or the text "00".
     */
    public static final String PAY_TYPE_CASH = "0";
    public static final String PAY_TYPE_CARD = "1";
    public static final String PAY_TYPE_BONUS = "2";

    /**
     * 101 fills the gap between PAY_TYPE_DIALOG_MAIN_ACTIVITY (100) and
     * MAIN_ACTIVITY_START_TRIP_REQUEST_CODE (102), keeping all four distinct.
     */
    public static final int ADDITIONAL_SERVICES_MAIN_ACTIVITY = 101;

    public static final String IF_FROM_WHERE_ADDRESS = "if_from_where_address";
    public static final String MAIN_ACTIVITY_INTENT_USER_STREET_NAME = "main_activity_intent_user_street_name";
    public static final String MAIN_ACTIVITY_INTENT_USER_LAT_TO_STREET = "main_activity_intent_user_lat_to_street";
    public static final String MAIN_ACTIVITY_INTENT_USER_LNG_TO_STREET = "main_activity_intent_user_lng_to_street";

    public static final String RESULT_STREET = "street";
    public static final String RESULT_COMMENT = "comment";
    public static final String RESULT_BUILDER_NUMBER = "buildingNumber";
    public static final String RESULT_ON_CITY = "on_city";
    public static final String RESULT_COORDINATES_LAT_DIALOG = "coordinates_lat_dialog";
    public static final String RESULT_COORDINATES_LNG_DIALOG = "coordinates_lng_dialog";
    public static final String RESULT_COORDINATES_STREET_NAME = "street_name_google";
    public static final String RESULT_STREET_TYPE = "street_type";
    public static final String RESULT_APARTMENT = "apartment";
    public static final String RESULT_SELECT_HOUSE_LAT = "result_select_house_lat";
    public static final String RESULT_SELECT_HOUSE_LNG = "result_select_house_lng";
    public static final String RESULT_SELECT_COMMENT = "result_select_comment";



    /**
     * A key like its final neighbours, but not final, so it can be reassigned at run time. Readers
     * would then look under the new text.
     */
    public static String RESULT_START_TRIP_TYPE = "result_start_trip_type";

    public static String ADD_DRIVER_BLACK_LIST = "/api/user/driverblacklist/add";
    public static String DELETE_DRIVER_FROM_BLACK_LIST = "/api/user/driverblacklist/delete";

    public static String GET_COMMENTS = "/api/user/comments/get";
    public static String ADD_COMMENT = "/api/user/comments/add";
    public static String ADD_RATING = "/api/user/archive/rating";
    public static String GET_ARCHIVE_ORDER = "/api/user/archive/get";
    public static String DELETE_FROM_ARCHIVE = "/api/user/archive/delete";
    public static String ADD_PROMO_CODE = "/api/user/promo/add";
    public static String GET_DRIVER_RATING = "/api/driver/rating";
    public static String SET_MESSAGE_DELIVERED = "/api/user/messages/delivered";
    public static String READ_SERVER_MESSAGE = "/api/user/messages/read";
    public static String SET_USER_ICOM = "/api/user/setavatar";
    public static String GET_USER_ICOM = "/api/user/getavatar";
    public static String PAY_TIP = "/api/user/card/tips";
    public static String GET_COMMENT_ABOUT_DRIVER = "/api/driver/comments";
    public static String GET_REFERRAL = "/api/user/referral";
    public static String GET_SERVER_MESSAGE = "/api/user/messages/get";
    public static String GET_USER_FIREBASE_TOKEN = "/api/firebase/gettoken";
    public static String GET_USER_TRAELED_STREET = "/api/user/archive/lastaddresses";
    public static final String ORDER_DELETE = "/api/firebase/orderdelete";


    public static String GET_USER_POINTS = "/api/user/points";

    public static String GET_FAVORITE_ADDRESS = "/api/user/favorites/get";
    public static String DELETE_FAVORITE_ADDRESS = "/api/user/favorites/delete";
    public static String ADD_FAVORITE_ADDRESS = "/api/user/favorites/add";
    public static String EDIT_FAVORITE_ADDRESS = "/api/user/favorites/edit";

    public static String SEARCH_LOCATION_STREET_OBJECTS_COORDINATES = "/api/geodata/search?lat=";
    public static String GET_STREET_LOCATION = "/api/geodata/geocoder?name=";
    public static String ORDER_COST = "/api/weborders/cost";
    /**
     * Has the marker "<uid>" inside the path. Unlike ORDER_INFO_SEARCH_CAR, it is not completed by
     * appending text at the end; an id goes in place of the marker.
     */
    public static String ORDER_COST_ADD = "/api/weborders/<uid>/cost/additional";
    /**
     * No trailing slash, while ORDER_INFO_SEARCH_CAR is the same path with one. Appending "123"
     * here gives "/api/weborders123" instead of "/api/weborders/123".
     */
    public static String SEARCH_CAR = "/api/weborders";
    public static String ORDER_INFO_SEARCH_CAR = "/api/weborders/";
    /**
     * CANCEL_ORDER and CAR_LOCATION end in "/", so an appended id becomes the last segment. For
     * example, "/api/weborders/cancel/" + "42" gives "/api/weborders/cancel/42".
     */
    public static String CANCEL_ORDER = "/api/weborders/cancel/";
    public static String CAR_LOCATION = "/api/weborders/drivercarposition/";
    public static String NEAR_LOCATION_CITY = "/api/city/nearest";
    /**
     * The stored text is exactly "tittle". Reading or writing through this field must use the
     * constant, since the dictionary word would not match.
     */
    public static String EDIT_USER_ADDRESS_TITLE = "tittle";
    public static String ROUTE_URL = "/api/route?coordinates=";
    /**
     * A full URL to the Google Places Details API, not a server path, so it is not prefixed with
     * SERVER_URL. The key value follows "key=", and further parameters follow with "&".
     */
    public static String GET_GOOGLE_OBJECT_COORDINATE = "https://maps.googleapis.com/maps/api/place/details/json?key=";
    /**
     * A full URL ending in "/users/", so an appended identifier becomes the next path segment.
     */
    public static String FIREBASE_URL_USER = "https://service.firebaseio.example/users/";
    /**
     * Starts as "", while GCMToken below starts as null, so "no token" checks differ: calling
     * isEmpty() on GCMToken before it is set throws NullPointerException.
     */
    public static String USER_FIREBASE_TOKEN = "";

    public static String GCMToken;

    public static final String REFERRAL_URL = SERVER_URL + "/api/pages/promo";

    /**
     * Null until assigned, so readers need a null check before dereferencing it.
     */
    public static Referral REFERRAL_CONSTANT = null;

    /**
     * CITY_CURRENCY and CITY_SYMBOL_BEFORE_PRICE hold key names. CURRENCY below holds a value and
     * starts as "".
     */
    public static String CITY_CURRENCY = "city_currency";
    public static String CITY_SYMBOL_BEFORE_PRICE = "city_symbol_before_price";

    public static String CURRENCY = "";
    public static String CITY_SUPPORT_NUMBER = "city_support_number";
    public static String CITY_PHONE_PREFIX = "city_phone_prefix";
    /**
     * A final boolean constant. javac inlines it and may drop the unused branch of an if that
     * tests it, so changing it needs every reading class recompiled.
     */
    public static final boolean IS_TEST_CITY = true;

    /**
     * The four-letter text "null", which String.valueOf and string concatenation produce for a
     * null reference. It is not equal to an actual null reference.
     */
    public static final String CONSTANT_NULL = "null";

    /**
     * CONSTANT_USER_CITY_ID is a String starting as null. CONSTANT_USER_LANGUAGE_ID is an int
     * starting at 0, which cannot be told apart from an unset id.
     */
    public static String CONSTANT_USER_CITY_ID;
    public static int CONSTANT_USER_LANGUAGE_ID;

    public static String SETTINGS_USER_CITY_ID = "settings_city_id";
    public static String SETTINGS_USER_CITY_NAME = "settings_city_name";
    public static String SETTINGS_USER_CITY_LATITUDE = "settings_city_latitude";
    public static String SETTINGS_USER_CITY_LONGITUDE = "settings_city_longitude";

    public static String SETTINGS_USER_LANGUAGE_ID = "settings_language_id";
    public static String SETTINGS_USER_LANGUAGE_NAME = "settings_language_name";

    /**
     * Same split as the city and language ids above: the String starts as null and the int at 0.
     */
    public static String CONSTANT_PHONE_LOCALE_ID;
    public static int CONSTANT_PHONE_LOCALE_ID_START;

    /**
     * 9000 sits far above the other request codes, which go no higher than 106, so it stays
     * distinct from all of them.
     */
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * LANGUAGE with a trailing slash. "/api/languages/" + "3" gives "/api/languages/3", whereas
     * LANGUAGE + "3" gives "/api/languages3".
     */
    public static String LANGUAGE_CONSTANT = "/api/languages/";


    /**
     * PREFS_CITY_LAT and PREFS_CITY_LNG copy the current text of the settings keys at
     * initialisation, so each pair names the same key, such as "settings_city_latitude".
     * Reassigning either field later does not change the other. Both must stay below the fields
     * they copy, or the compiler rejects the forward reference.
     */
    public static String PREFS_CITY_LAT = SETTINGS_USER_CITY_LATITUDE;
    public static String PREFS_CITY_LNG = SETTINGS_USER_CITY_LONGITUDE;
    public static final String PREFS_CITY_LIST = "prefs_city_list_temp";

    public static String PREFS_LAST_LAT = "prefs_last_lat";
    public static String PREFS_LAST_LNG = "prefs_last_lng";
    public static String PREFS_USER_CARD_COUNT = "prefs_user_card_count";
    public static String PREFS_IS_CHANGED_CITY = "prefs_is_changed_city";
    public static String USER_LOCATION_RADIUS_SEARCH = "radius_search";
    public static String PREFS_IS_HAVE_AVATAR = "prefs_is_have_avatar";

    /**
     * The first two start false explicitly. IS_FIND_FIRST_ADDRESS has no initialiser and gets the
     * same false default.
     */
    public static boolean isFindCityOnStart = false;
    public static boolean isChangedCity = false;
    public static boolean IS_FIND_FIRST_ADDRESS;

    public static String USER_ID = "user_id";
    public static String USER_NAME = "user_name";
    /**
     * The text ends in "_new", so a lookup through this key does not see a value stored under
     * plain "user_phone".
     */
    public static String USER_PHONE = "user_phone_new";
    public static String USER_QRCODE = "user_qrcode";
    public static String USER_BIRTHDAY = "user_birthday";
    public static String USER_ADVERT = "user_advert";
    public static String USER_POINTS = "user_points";
    public static String USER_CITY = "user_city";
    public static String USER_GCM_TOCEN = "user_gcm_tocen";
    public static String USER_ICON = "user_icon";
    /**
     * A value holder among key names. It starts as null.
     */
    public static String COST_TYPE;
    public static String USER_PAY_TYPE = "user_pay_type";
    public static String USER_LANG = "user_lang";
    public static final String ARCHIVE_CAR_INFO = "carInfo";
    public static final String ARCHIVE_DATE_CREATE = "dateCreateOrder";
    public static final String ARCHIVE_ADDRESS_FROM = "addressFrom";
    public static final String ARCHIVE_HOUSE_FROM = "houseFrom";
    public static final String ARCHIVE_ENTRANCE_FROM = "entranceFrom";
    public static final String ARCHIVE_ADDRESS_TO = "addressTo";
    public static final String ARCHIVE_HOUSE_TO = "houseTo";
    public static final String ARCHIVE_CITY_ID = "cityId";
    public static final String ARCHIVE_ORDER_COST = "archiveOrderCost";
    public static final String ARCHIVE_ROUTES = "second_routes";
    public static final String ARCHIVE_DRIVER_PHONE = "driverPhone";
    public static final String ARCHIVE_DRIVER_RATING = "driver_rating";
    public static final String ARCHIVE_FROM_LAT = "archive_from_lat";
    public static final String ARCHIVE_FROM_LNG = "archive_from_lng";
    public static final String ARCHIVE_TO_LAT = "archive_to_lat";
    public static final String ARCHIVE_TO_LNG = "archive_to_lng";
    public static final String ARCHIVE_DRIVER_IN_BLACKLIST = "archive_driver_in_blacklist";
    public static final String ARCHIVE_ORDER_ID = "archive_id";
    public static final String ARCHIVE_PAYMENT_TYPE = "archive_payment_type";
    public static final String ARCHIVE_DRIVER_ID = "archive_driver_id";
    public static final String ARCHIVE_RATING_TRIP = "rating_trip";
    public static final String ARCHIVE_RATING_STATUS_OK = "4";

    /**
     * Status codes are compared as text: "3" matches only the exact String "3", not 3 or "03".
     * ARCHIVE_DELETE_STATUS_OK, EDIT_STATUS_MESSAGE_OK and SAVE_STATUS_CODE_OK all share "3", so
     * one reply of "3" equals each of them.
     */
    public static final String ARCHIVE_DELETE_STATUS_OK = "3";
    public static final String DELETE_DRIVER_FROM_BLACKLIST_STATUS_OK = "5";
    public static final String ADD_STATUS_MESSAGE_OK = "1";
    /**
     * Negative codes are Strings too, so a reply must match "-111" character for character.
     */
    public static final String ADD_STATUS_MESSAGE_EXIST = "-111";
    public static final String EDIT_STATUS_MESSAGE_OK = "3";
    public static final String SAVE_STATUS_CODE_OK = "3";


    /**
     * A Location holder that stays null until assigned.
     */
    public static Location userLocationAuhtorization;

    /**
     * These two start true, the opposite of most flags here.
     */
    public static boolean SHOW_CAR_NOT_FOUND_ACTIVITY = true;
    public static boolean SHOW_CAR_NOT_FOUND = true;


    /**
     * userInfo starts as null. ORDER_CAR_INFO and CLOSE_REASON below start as "".
     */
    public static UserInfo userInfo;
    public static String ORDER_CAR_INFO = "";
    public static String CLOSE_REASON = "";

    public static final String INTENT_PHONE_REGISTRATION_RETURN = "phone";
    public static final String INTENT_PASSWORD_REGISTRATION_RETURN = "password";

    /**
     * The password-request outcomes are distinct strings, two positive and two negative. Each is
     * matched by exact text.
     */
    public static final String GET_PASSWORD_MESSAGE_OK_OLD_USER = "1";
    public static final String GET_PASSWORD_MESSAGE_OK_NEW_USER = "2";
    public static final String GET_PASSWORD_MESSAGE_INVALID_PHONE = "-34";
    public static final String GET_PASSWORD_MESSAGE_MANY_ATTEMPTS = "-33";

    public static String REQUIRED_TIME = "";

    public static String DRIVER_PHONE = "";
    /**
     * Starts as the text "200". As a String it needs equals for comparison; == with another "200"
     * built at run time can be false.
     */
    public static String STATUS_CODE = "200";
    public static String EXECUTION_STATUS = "";

    /**
     * The text includes the trailing period, so equals against the same message without it fails.
     */
    public static final String INVALID_ROUTE = "Invalid route.";
    public static String ORDER_ID = "";
    public static boolean WITH_PASSENGER_STATUS;
    /**
     * DRIVER_EXECUTION_STATUS starts as "0", while EXECUTION_STATUS above starts as "".
     */
    public static String DRIVER_EXECUTION_STATUS = "0";
    /**
     * Names a preferences file, separate from the keys. A key only finds its value when read from
     * the same file it was written to.
     */
    public static String APP_PREFERENCES = "OptimalTaxiSettings";
    public static final String IS_FROM_NOTIFICATION = "is_from_notification";
    public static final String IS_FROM_SERVICE_NOTIFICATION = "is_from_service_notification";
    /**
     * The leading and trailing slashes let the two values join directly: EXTERNAL_APP_FOLDER +
     * EXTERNAL_USER_LOGO gives "/OTaxi/profile.png". A base directory ending in "/" placed before
     * it would produce a double slash.
     */
    public static final String EXTERNAL_APP_FOLDER = "/OTaxi/";
    public static final String EXTERNAL_USER_LOGO = "profile.png";
    ///to be driver
    public static final String PREFS_TO_BE_DRIVER_URL = "prefs_to_be_driver_url";

    public static final String INTENT_GCM_ORDER_ID = "dispatching_order_uid";
    /**
     * INTENT_GCM_CAR_INFO, INTENT_GCM_DRIVER_PHONE and INTENT_GCM_ORDER_COST have the same texts
     * as INTENT_CAR_FOUND_INFO, INTENT_CAR_FOUND_DRIER_PHONE and INTENT_CAR_FOUND_COST below. An
     * extra put with one constant of such a pair is read by the other.
     */
    public static final String INTENT_GCM_CAR_INFO = "order_car_info";
    public static final String INTENT_GCM_CAR_RATING_TRIP_REFERANCE_ID = "rating_trip_reference_id";
    public static final String INTENT_GCM_DRIVER_PHONE = "driver_phone";
    public static final String INTENT_GCM_ORDER_ADDRESS_FROM = "route_address_from";
    public static final String INTENT_GCM_ORDER_ADDRESS_TO = "route_address_to";
    public static final String INTENT_GCM_ORDER_COST = "order_cost";
    public static final String INTENT_GCM_ORDER_REQUIRED_TIME = "intent_gcm_order_required_time";

    /**
     * The "rating_trip_" prefix keeps these texts apart from the order keys above, which have
     * otherwise similar names.
     */
    public static final String INTENT_GCM_RATING_TRIP_ORDER_ID = "rating_trip_dispatching_order_uid";
    public static final String INTENT_GCM_RATING_TRIP_ADDRESS_FROM = "rating_trip_route_address_from";
    public static final String INTENT_GCM_RATING_TRIP_ADDRESS_TO = "rating_trip_route_address_to";

    public static final String INTENT_CAR_FOUND_INFO = "order_car_info";
    public static final String INTENT_CAR_FOUND_DRIER_PHONE = "driver_phone";
    public static final String INTENT_CAR_FOUND_COST = "order_cost";
    public static final String INTENT_CAR_FOUND_CURRENCY = "currency";
    public static final String INTENT_CAR_FOUND_ADDRESS_IN_LAT = "address_in_lat";
    public static final String INTENT_CAR_FOUND_ADDRESS_IN_LNG = "address_in_lng";

    public static final String INTENT_ABOUT_DRIVER_CAR_INFO = "intent_about_driver_car_info";
    public static final String INTENT_ABOUT_DRIVER_PHONE = "intent_about_driver_phone";
    public static final String INTENT_CHANGE_PAY_TYPE = "intent_change_pay_ttype";


    public static final String INTENT_ADDITIONAL_COST_IS_NEW_COST = "intent_additional_cost_is_new_cost";
    public static final String INTENT_ADDITIONAL_COST_NEW_MIN_VALUE = "intent_additional_cost_new_min_value";
    public static final String INTENT_ADDITIONAL_COST_NEW_MAX_VALUE = "intent_additional_cost_new_max_value";
    public static final String INTENT_ADDITIONAL_COST_PRICE_DIALOG = "intent_additional_cost_price_dialog";
    public static final String INTENT_ADITIONAL_COST_COUNT__DIALOG = "intent_aditional_cost_count_dialog";
    public static final String INTENT_ADDITIONAL_COST_CANCEL = "additional_cost_dialog_cancel";
    public static final String INTENT_ADDITIONAL_COST_DIALOG = "additional_cost_dialog";
    public static final String INTENT_ADDITIONAL_COST_IS_FROM_NEW_COST = "additional_cost_is_from_new_cost";
    public static final String PREFS_USER_PHONE_CODE = "prefs_user_phone_code";
    public static final String PREFS_USER_PHONE_SHORT = "prefs_user_phone_short";
    /**
     * Both flags start false and keep whatever value was last written.
     */
    public static boolean IS_DIALOG_SECOND_SHOW = false;
    public static boolean IS_FOR_CITY = false;


    /**
     * The key text carries a "_v5" suffix. A different suffix makes a different key, and a flag
     * stored under any other text is not read through this one, so readers get their default.
     */
    public static final String IS_SHOWED_WELCOME_SCREEN_SHOW = "is_showed_welcome_screen_show_v5";

    /**
     * The "receiver_" prefix keeps these texts distinct from the INTENT_GCM_* keys with matching
     * names.
     */
    public static final String RECEIVER_INTENT_GCM_ORDER_ID = "receiver_dispatching_order_uid";
    public static final String RECEIVER_INTENT_GCM_CAR_INFO = "receiver_order_car_info";
    public static final String RECEIVER_INTENT_GCM_DRIVER_PHONE = "receiver_driver_phone";
    public static final String RECEIVER_INTENT_GCM_ORDER_COST = "receiver_order_cost";
    public static final String RECEIVER_INTENT_GCM_REQUIRED_TIME = "receiver_required_time";
    public static final String RECEIVER_INTENT_GCM_CLOSE_REASON = "receiver_close_reason";
    public static final String RECEIVER_INTENT_GCM_ORDER_IS_ARCHIVE = "receiver_order_is_archive";
    public static final String RECEIVER_INTENT_SMS_PASSWORD = "receiver_sms_password";


    /**
     * Starts as "". It is a separate field from the ORDER_COST path above despite the similar
     * name.
     */
    public static String ORDER_COST_ = "";

    /**
     * Declared short. 3500 fits below Short.MAX_VALUE (32767) and widens to int wherever an int is
     * expected.
     */
    public static final short MED_SNACK = 3500;

    public static final int KIEV_COST_SMOKE = 0;
    public static final int KIEV_COST_NONSMOKING = 0;
    public static final int KIEV_COST_BABY_CHAIR = 20;
    public static final int KIEV_COST_MEETING = 15;
    public static final String KIEV_SUPPORT_NUMBER = "+380440000000";



    /**
     * Non-final keys whose texts do not all match their names: CITY_SERVICE_COST_NONSMOKING is
     * "city_service_nonsmoking", without "cost".
     */
    public static String CITY_SERVICE_COST_NONSMOKING = "city_service_nonsmoking";
    public static String CITY_SERVICE_COST_SMOKE = "city_service_cost_smoke";
    public static String CITY_SERVICE_COST_BABY_CHAIR = "city_service_cost_baby_chair";
    public static String CITY_SERVICE_COST_MEETING = "city_service_cost_meeting";


    /**
     * Null until assigned.
     */
    public static String STREET_DIALOG_GOOGLE;


    /**
     * Each text/id pair starts with the text null and the id 0. GET_USER_POINTS_ID_MESSAGE has no
     * initialiser but gets the same 0 default.
     */
    public static String GET_USER_FIREBASE_TOKEN_MESSAGE_TEXT;
    public static int GET_USER_FIREBASE_TOKEN_ID_MESSAGE = 0;

    public static String GET_DRIVER_RATING_MESSAGE_TEXT;
    public static int GET_DRIVER_RATING_ID_MESSAGE = 0;

    public static String GET_USER_POINTS_MESSAGE_TEXT;
    public static int GET_USER_POINTS_ID_MESSAGE;

    /**
     * Null until assigned, like userInfo above.
     */
    public static UserData userData;

    /**
     * ANONYMUS_USER, FORCE_CLOSE and INTENT_IS_FRIEND all start false and are never reset here.
     */
    public static boolean ANONYMUS_USER = false;

    public static boolean FORCE_CLOSE = false;

    public static boolean INTENT_IS_FRIEND = false;
}
