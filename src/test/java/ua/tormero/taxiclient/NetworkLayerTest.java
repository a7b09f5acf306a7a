package ua.tormero.taxiclient;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import taxiservice.TaxiService;
import ua.tormero.taxiclient.client.JsonClient;
import ua.tormero.taxiclient.utils.DirectionsJSONParser;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NetworkLayerTest {

    @Test
    public void routeFromTheServiceIsParsedIntoOneLegPerStop() throws Exception {
        TestSupport.service().addUser("380500000001", "1111");
        String authorization = TaxiService.authorization("380500000001", "1111", "cash");
        JSONObject route = JsonClient.getRoute(authorization, "1", Arrays.asList(
                new LatLng(50.4501, 30.5234), new LatLng(50.4410, 30.5150), new LatLng(50.4300, 30.5000)));

        List<List<HashMap<String, String>>> legs = new DirectionsJSONParser().parseRoute(route);

        assertEquals(2, legs.size());
        assertEquals(50.4501, Double.parseDouble(legs.get(0).get(0).get("lat")), 1e-6);
        List<HashMap<String, String>> last = legs.get(1);
        assertEquals(30.5000, Double.parseDouble(last.get(last.size() - 1).get("lng")), 1e-6);
    }
}
