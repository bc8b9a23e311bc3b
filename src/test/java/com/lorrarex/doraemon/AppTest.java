package com.lorrarex.doraemon;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.android.volley.RequestQueue;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.stub.Backend;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's tests: Robolectric with the backend stand-in, and the few steps every test
 * needs (a location fix, waiting for server answers, reading the server's state).
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The device's position, as a network fix. */
    protected static void fix(double lat, double lon) {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        Shadows.shadowOf(manager).simulateLocation(location);
    }

    /** Runs the main looper until the condition holds (answers come from Volley's threads). */
    protected static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** GET on the backend stand-in, e.g. server("/thread/recent?tile=...&udid=..."). */
    protected static JsonElement server(String pathAndQuery) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Backend.server().url() + pathAndQuery).openConnection();
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Makes the app generate a new UDID, i.e. run as a device the server hasn't seen. */
    protected static void newDevice() throws Exception {
        new java.io.File("/data/local/tmp/.doraemon_config/.udid").delete();
        Field cached = com.lorrarex.doraemon.util.UDIDUtils.class.getDeclaredField("cachedUDID");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    /**
     * Requests and the default EventBus outlive each test's application. A request whose answer
     * was never handed to the main looper stays in flight and holds back later requests to the same
     * URL, so the requests are cancelled and settled; the next test starts with a new EventBus.
     */
    @After
    public void cleanUp() throws Exception {
        Field queueField = DataClient.class.getDeclaredField("requestQueue");
        queueField.setAccessible(true);
        RequestQueue queue = (RequestQueue) queueField.get(null);
        queue.cancelAll((RequestQueue.RequestFilter) request -> true);
        Field currentField = RequestQueue.class.getDeclaredField("mCurrentRequests");
        currentField.setAccessible(true);
        Set<?> current = (Set<?>) currentField.get(queue);
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            synchronized (current) {
                if (current.isEmpty()) {
                    break;
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }
}
