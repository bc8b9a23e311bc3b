/*
 * Drives AMap network locating and turns each fix into app state. startLocating registers a
 * listener with the proxy. Each fix goes through handleLocation, and a coordinate pair in a file
 * on external storage overrides the AMap result. handleLocation stores the fix in Config, posts a
 * sticky GetCurrentLocationEvent when the position moved, and uploads the zoom-14 tile center when
 * the tile changed. A connectivity receiver, registered at construction, requests location again
 * when Wi-Fi connects before any fix has succeeded. checkOpenStatus and the dialog helpers turn
 * the GPS and Wi-Fi switch state into a settings prompt.
 */
package com.lorrarex.doraemon.manager;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.lorrarex.doraemon.DoraemonApplication;
import com.lorrarex.doraemon.R;
import com.lorrarex.doraemon.api.DataClient;
import com.lorrarex.doraemon.api.PutCallback;
import com.lorrarex.doraemon.api.model.request.PutCurrent;
import com.lorrarex.doraemon.api.model.request.ZoomType;
import com.lorrarex.doraemon.api.model.response.FailResponse;
import com.lorrarex.doraemon.api.model.response.Tile;
import com.lorrarex.doraemon.customview.LocationDialog;
import com.lorrarex.doraemon.event.GetCurrentLocationEvent;
import com.lorrarex.doraemon.graphics.model.LatLong;
import com.lorrarex.doraemon.graphics.util.MapUtils;
import com.lorrarex.doraemon.util.Config;
import com.lorrarex.doraemon.util.NetworkUtils;
import com.lorrarex.doraemon.util.UDIDUtils;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DoraemonLocationManager {

    public enum LocationStatus {
        SUCCESS,
        FAIL,
        LOADING
    }

    public enum LocationOpenStatus{
        ALL_OPENED,
        WLAN_CLOSE_ONLY,
        GPS_CLOSE_ONLY,
        ALL_CLOSED
    }

    /**
     * The first line of this file is read as "latitude,longitude"; for example "31.2,121.5"
     * becomes LatLong(31.2, 121.5).
     */
    static final String locationFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/blink_doraemon/location";

    /**
     * Center of the zoom-14 tile that was last queued for upload, or null before the first fix.
     */
    private LatLong cachedLatLong;
    /**
     * Set once the server accepts the upload of cachedLatLong, and cleared whenever that tile
     * changes.
     */
    boolean currentUploaded;

    /**
     * Starts as LOADING. It becomes SUCCESS on a fix, or at start when the last success was
     * recent, and FAIL when AMap reports an error. Only a status other than SUCCESS lets the
     * connectivity receiver request again.
     */
    LocationStatus locationStatus = LocationStatus.LOADING;

    AMapLocationListener locationListener;
    LocationManagerProxy locationManagerProxy;
    private static DoraemonLocationManager instance;
    private LocationOpenStatus openStatus = LocationOpenStatus.ALL_OPENED;

    /**
     * Does nothing once the upload has been accepted. On failure it schedules itself on the main
     * looper after 10*1000 ms = 10 s and repeats until it succeeds. Each retry sends whatever
     * cachedLatLong holds at that moment, so a tile change in between is what gets uploaded.
     */
    final void uploadCurrentLocation() {
        if (!currentUploaded) {
            DataClient.updateCurrentLocation(new PutCurrent(new Tile(cachedLatLong, ZoomType.L14), UDIDUtils.getUDID()), new PutCallback() {
                @Override
                public void onSuccess() {
                    currentUploaded = true;
                }

                @Override
                public void onFailure(FailResponse error) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadCurrentLocation();
                        }
                    }, 10 * 1000);
                }
            });
        }
    }

    /**
     * Registering here means the receiver listens from the first getInstance() call.
     */
    private DoraemonLocationManager() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        DoraemonApplication.getInstance().registerReceiver(connectivityReceiver, intentFilter);

    }

    /**
     * Synchronized so the constructor, and with it the receiver registration, runs once even when
     * threads race.
     */
    public static synchronized DoraemonLocationManager getInstance() {
        if (instance == null) {
            instance = new DoraemonLocationManager();
        }
        return instance;
    }

    public void startLocating() {
        // The null check makes a second call without stopLocating do nothing, so no second
        // listener or request is created.
        if (locationManagerProxy == null) {
            locationListener = new AMapLocationListener() {

                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // A location stored in the local file takes precedence over the AMap result
                    BufferedReader reader = null;
                    // Any failure while reading falls through to the AMap result: an empty file
                    // (readLine gives null), a line without a comma, or a number that does not
                    // parse.
                    try {
                        File file = new File(locationFilePath);
                        if (file.exists() && file.isFile()) {
                            reader = new BufferedReader(new FileReader(file));
                            String locationStr = reader.readLine();
                            String locationArray[] = locationStr.split(",");
                            LatLong latLong = new LatLong(Double.parseDouble(locationArray[0]), Double.parseDouble(locationArray[1]));
                            handleLocation(latLong);
                            // The return still runs the finally block, which closes the reader.
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // An error code of 0 is treated as success. The coordinates are converted to
                    // WGS-84 before use, so every stored location is in that frame.
                    if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
                        LatLong latLong = MapUtils.toWgs84(new LatLong(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                        handleLocation(latLong);
                    } else {
                        locationStatus = LocationStatus.FAIL;
                    }
                }

                @Override
                public void onLocationChanged(Location location) {

                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            };

            // A success no older than 10*60*1000 ms = 10 minutes counts as SUCCESS, which keeps
            // the connectivity receiver from requesting again.
            if (System.currentTimeMillis() - Config.getLastLocationSuccessTime() <= 10 * 60 * 1000) {
                locationStatus = LocationStatus.SUCCESS;
            }
            locationManagerProxy = LocationManagerProxy.getInstance(DoraemonApplication.getInstance());
            // Requests network-provider updates with 10*60*1000 ms = 10 minutes and 200 as the
            // interval and distance arguments; the receiver repeats this same call.
            locationManagerProxy.requestLocationData(
                    LocationProviderProxy.AMapNetwork, 10 * 60 * 1000, 200, locationListener);
        }
    }

    final void handleLocation(LatLong latLong) {
        // The previous location is read before it is overwritten, so the event carries both the
        // old and the new position.
        LatLong oldLocation = Config.getLastKnownLocation();
        Config.setLastKnownLocation(latLong);
        Config.setLastLocationSuccessTime(System.currentTimeMillis());

        GetCurrentLocationEvent getCurrentLocationEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
        // Exact double comparison means any change in either coordinate posts a new sticky event,
        // while an identical fix posts none.
        if (getCurrentLocationEvent == null ||
                getCurrentLocationEvent.getCurrentLocation().latitude != latLong.latitude ||
                getCurrentLocationEvent.getCurrentLocation().longitude != latLong.longitude) {
            EventBus.getDefault().postSticky(new GetCurrentLocationEvent(latLong, oldLocation));
        }
        locationStatus = LocationStatus.SUCCESS;
        // Snapping to the zoom-14 tile center means moves within one tile cause no upload; a new
        // center resets currentUploaded and uploads at once.
        LatLong tileLatLong = MapUtils.getTileCenter(latLong, ZoomType.L14);
        if (cachedLatLong == null ||
                tileLatLong.latitude != cachedLatLong.latitude ||
                tileLatLong.longitude != cachedLatLong.longitude) {
            cachedLatLong = tileLatLong;
            currentUploaded = false;
            uploadCurrentLocation();
        }

    }

    /**
     * stopLocating clears the proxy, so startLocating's null check lets it build a new listener
     * and request.
     */
    public void restartLocating() {
        stopLocating();
        startLocating();
    }

    public void stopLocating() {
        if (locationManagerProxy != null) {
            locationManagerProxy.removeUpdates(locationListener);
            locationManagerProxy.destroy();
        }
        // With the proxy null, the connectivity receiver stops requesting until locating starts
        // again.
        locationManagerProxy = null;
    }

    public LatLong getCurrentLocation() {
        GetCurrentLocationEvent getCurrentLocationEvent = EventBus.getDefault().getStickyEvent(GetCurrentLocationEvent.class);
        // Falls back to the last location stored in Config, which can come from an earlier run.
        return getCurrentLocationEvent != null ? getCurrentLocationEvent.getCurrentLocation() : Config.getLastKnownLocation();
    }

    public LocationOpenStatus checkOpenStatus() {
        LocationManager locationManager = (LocationManager) DoraemonApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // True when Wi-Fi is off: the branches below read it that way.
        boolean isWifiEnable = NetworkUtils.isWifiDisabled(DoraemonApplication.getInstance());
        Log.d("location","GPS(" + isGPSEnable +"),WIFI(" + isWifiEnable +")");

        // Wi-Fi off with GPS on gives WLAN_CLOSE_ONLY, both off gives ALL_CLOSED, and GPS off
        // alone gives GPS_CLOSE_ONLY. The result is also kept in openStatus.
        if(isWifiEnable){
            if(isGPSEnable){
                openStatus = LocationOpenStatus.WLAN_CLOSE_ONLY;
            }else{
                openStatus = LocationOpenStatus.ALL_CLOSED;
            }
        }else{
            if(!isGPSEnable){
                openStatus = LocationOpenStatus.GPS_CLOSE_ONLY;
            }else{
                openStatus = LocationOpenStatus.ALL_OPENED;
            }
        }

        return openStatus;
    }

    public LocationStatus getLocationStatus(){
        return locationStatus;
    }

    /**
     * Returns null for ALL_OPENED. The message joins location_message with the names of the closed
     * switches, and Wi-Fi settings open whenever Wi-Fi is among them.
     */
    public Dialog createLocationDialog(LocationOpenStatus openStatus, Context context){
        LocationDialog dialog = null;
        if(openStatus == LocationOpenStatus.ALL_CLOSED){
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            dialog = new LocationDialog(context, context.getString(R.string.location_message)
                    + context.getString(R.string.wlan) + " "
                    + context.getString(R.string.gps), intent);
        } else if(openStatus == LocationOpenStatus.GPS_CLOSE_ONLY){
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            dialog = new LocationDialog(context, context.getString(R.string.location_message)
                    + context.getString(R.string.gps), intent);
        } else if(openStatus == LocationOpenStatus.WLAN_CLOSE_ONLY){
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            dialog = new LocationDialog(context, context.getString(R.string.location_message)
                    + context.getString(R.string.wlan), intent);
        }
        return dialog;
    }

    /**
     * ALL_OPENED takes the default branch, so show() is never called on the null dialog that
     * createLocationDialog returns for it.
     */
    public static void showLocationDialog(LocationOpenStatus openStatus, Context context){
        switch (openStatus){
            case ALL_CLOSED:
                getInstance().createLocationDialog(LocationOpenStatus.ALL_CLOSED, context).show();
                break;
            case GPS_CLOSE_ONLY:
                getInstance().createLocationDialog(LocationOpenStatus.GPS_CLOSE_ONLY, context).show();
                break;
            case WLAN_CLOSE_ONLY:
                getInstance().createLocationDialog(LocationOpenStatus.WLAN_CLOSE_ONLY, context).show();
                break;
            default:
                break;
        }

    }

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Requests again only when there is no success yet, Wi-Fi is connected and locating is
            // active.
            if (locationStatus != LocationStatus.SUCCESS && NetworkUtils.isWifiConnected(context) && locationManagerProxy != null) {
                locationManagerProxy.requestLocationData(
                        LocationProviderProxy.AMapNetwork, 10 * 60 * 1000, 200, locationListener);
            }
        }
    };

}
