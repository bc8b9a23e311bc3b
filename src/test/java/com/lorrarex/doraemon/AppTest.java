package com.lorrarex.doraemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrarex.doraemon.api.DataCallback;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.PutCallback;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.cache.OverviewCache;
import com.lorrarex.doraemon.cache.RegionMemoryStorage;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.CustomNameTileUtils;
import com.lorrarex.doraemon.manager.DoraemonLocationManager;
import com.lorrarex.doraemon.stub.Backend;
import com.lorrarex.doraemon.util.UDIDUtils;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import de.greenrobot.event.EventBus;

/**
 * Base of the app's tests: Robolectric with the backend stand-in, and the steps the tests share (a
 * location fix, waiting for server answers, reading and writing the server's state, finding texts).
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

    /** The app has taken the fix at lat/lon. */
    protected static boolean locatedAt(double lat, double lon) {
        LatLong current = DoraemonLocationManager.getInstance().getCurrentLocation();
        return current != null && Math.abs(current.latitude - lat) < 1e-6 && Math.abs(current.longitude - lon) < 1e-6;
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

    /** As until, with the main looper's clock moving a step each round (delayed posts, batched answers). */
    protected static void untilTimed(long step, TimeUnit unit, BooleanSupplier condition) {
        until(() -> {
            ShadowLooper.idleMainLooper(step, unit);
            return condition.getAsBoolean();
        });
    }

    /** One answer of a DataCallback or PutCallback. */
    protected static final class Answer<T> implements DataCallback<T>, PutCallback {
        T value;
        FailResponse fail;
        boolean done;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onSuccess() {
            done = true;
        }

        @Override
        public void onFailure(FailResponse failResponse) {
            fail = failResponse;
            done = true;
        }
    }

    /** Runs the DataClient call and returns what its callback got; fails on a failure. */
    protected static <T> T call(Consumer<Answer<T>> call) {
        Answer<T> answer = new Answer<>();
        call.accept(answer);
        until(() -> answer.done);
        if (answer.fail != null) {
            throw new AssertionError("failed: " + answer.fail.getVolleyError());
        }
        return answer.value;
    }

    /** Runs the DataClient call and returns the HTTP status of its failure. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected static int status(Consumer<Answer> call) {
        Answer answer = new Answer();
        call.accept(answer);
        until(() -> answer.done);
        assertNotNull("expected a failure", answer.fail);
        return answer.fail.getVolleyError().networkResponse.statusCode;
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

    /** A request to the backend stand-in, as from another device (json null: no body); asserts 200, answers its JSON. */
    protected static JsonElement send(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.server().url() + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** A topic posted straight to the server by the device with this udid; answers its id. */
    protected static long topic(String udid, double lat, double lon, String text, long regionId) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("udid", udid);
        body.addProperty("point", lat + "_" + lon);
        body.addProperty("text", text);
        body.addProperty("regionId", regionId);
        return send("POST", "/topic", body.toString()).getAsJsonObject().getAsJsonObject("post").get("id").getAsLong();
    }

    /** A comment on the thread, posted straight to the server by the device with this udid. */
    protected static void comment(String udid, double lat, double lon, long threadId, String text) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("udid", udid);
        body.addProperty("point", lat + "_" + lon);
        body.addProperty("threadId", threadId);
        body.addProperty("text", text);
        send("POST", "/comment", body.toString());
    }

    /** The first post of the newest thread the server lists for the tile, once there is one. */
    protected static JsonObject newest(String tile) {
        JsonArray[] threads = new JsonArray[1];
        until(() -> (threads[0] = server("/thread/recent?udid=x&tile=" + tile).getAsJsonObject()
                .getAsJsonArray("threads")).size() > 0);
        return threads[0].get(0).getAsJsonObject().getAsJsonArray("posts").get(0).getAsJsonObject();
    }

    /** Whether a shown TextView under root has exactly this text. */
    protected static boolean shows(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().equals(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** WeChat installed on the device, the target of the share buttons. */
    protected static void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        Shadows.shadowOf(app().getPackageManager()).installPackage(wechat);
    }

    /**
     * Makes the app generate a new UDID, i.e. run as a device the server hasn't seen; DataClient's
     * headers (read once per process) carry it, as on a phone.
     */
    @SuppressWarnings("unchecked")
    protected static void newDevice() throws Exception {
        new java.io.File("/data/local/tmp/.doraemon_config/.udid").delete();
        Field cached = UDIDUtils.class.getDeclaredField("cachedUDID");
        cached.setAccessible(true);
        cached.set(null, null);
        Field headers = DataClient.class.getDeclaredField("headers");
        headers.setAccessible(true);
        ((Map<String, String>) headers.get(null)).put("X-Gege-UDID", UDIDUtils.getUDID());
    }

    /**
     * Requests and the default EventBus outlive each test's application. A request whose answer
     * was never handed to the main looper stays in flight and holds back later requests to the same
     * URL, so the requests are cancelled and settled; the next test starts with a new EventBus, and
     * what the app subscribes to it once per process (the caches, the map's name subscriber) is
     * made again, as in a new process.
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
        for (Object[] reset : new Object[][]{{EventBus.class, "defaultInstance", null}, {OverviewCache.class, "instance", null},
                {RegionMemoryStorage.class, "instance", null}, {CustomNameTileUtils.class, "registered", false}}) {
            Field field = ((Class<?>) reset[0]).getDeclaredField((String) reset[1]);
            field.setAccessible(true);
            field.set(null, reset[2]);
        }
    }
}
