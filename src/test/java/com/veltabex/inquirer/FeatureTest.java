/*
 * Robolectric tests for the feature page, which finds the device's position through GPSTracker;
 * the location manager is shadowed so each test chooses which providers are enabled and what last
 * fix they hold, then checks the loaded URL, the logged statistics line, and what happens when
 * location is off.
 */
package com.veltabex.inquirer;

import static com.veltabex.inquirer.TestSupport.ext;
import static com.veltabex.inquirer.TestSupport.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** The feature page, with the device's location through GPSTracker. */
@RunWith(RobolectricTestRunner.class)
public class FeatureTest
{
    /**
     * Sets both providers' enabled state on the application's shadowed manager and returns the
     * shadow so a test can also plant a last known fix.
     */
    private static ShadowLocationManager location(boolean network, boolean gps)
    {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        shadow.setProviderEnabled(LocationManager.NETWORK_PROVIDER, network);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        return shadow;
    }

    @Test
    public void featurePageLoadsWithTheLastKnownLocationAndIsLogged()
    {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(14.5);
        fix.setLongitude(121.0);
        // Only GPS has a fix, so GPSTracker gets null from the network provider first and then
        // takes the GPS fix, putting 14.5 and 121.0 into the URL.
        location(true, true).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        WebFeatureActivity activity = Robolectric.setupActivity(WebFeatureActivity.class);
        // The expected URL appends lat and lon query values to Global.url, with the longitude
        // written as 121.0.
        assertEquals(Global.url + "?lat=14.5&lon=121.0", shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
        // Opening the page logs exactly one line starting with 16 and 0, with a loosely matched
        // third field.
        assertTrue(Global.ReadFile(ext("statistics.txt")).matches("16,0,[^,\n]+\n"));
    }

    @Test
    public void locationOffAsksToTurnItOnAndCloses()
    {
        // With both providers off canGetLocation is false, so the screen shows the toast, opens
        // the location settings screen and finishes.
        location(false, false);
        WebFeatureActivity activity = Robolectric.setupActivity(WebFeatureActivity.class);
        assertEquals("Please turn on Location Services!", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextScreen(activity));
        assertTrue(activity.isFinishing());
    }
}
