/*
 * Opens a web feature page in a WebView and adds the device's location as query parameters.
 * onCreate first stores the coordinates in Global through GetCoordinates, then logs a statistics
 * record, then loads Global.url with lat and lon appended.
 */
package com.veltabex.inquirer;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

public class WebFeatureActivity extends Activity
{
    private ImageView imageBack;
    private WebView webView;
    /**
     * Read from Global.url when the activity is constructed, so later changes to Global.url do not
     * affect this screen.
     */
    private String urlStr = Global.url;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        imageBack = (ImageView)findViewById(R.id.imageBack);
        imageBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });

        // Must run before loadUrl, which reads Global.latitude and Global.longitude. If no fix is
        // taken, the values already stored in Global are used.
        GetCoordinates();

        // Statistics record: code 16, id 0 and timestamp.
        String logStr = "16" + "," + "0" + "," + Global.GetTimeStamp();
        Global.UpdateStatistics(logStr);

        webView = (WebView)findViewById(R.id.webView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        }
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // For example, a URL "u" with lat "14.5" and lon "121.0" loads "u?lat=14.5&lon=121.0".
        webView.loadUrl(urlStr + "?lat=" + Global.latitude + "&lon=" + Global.longitude);
    }

    /**
     * Stores the coordinates in Global as strings. When location is off, it opens the location
     * settings and finishes the activity. If an exception is thrown, it only shows a toast and
     * Global keeps its old values.
     */
    public void GetCoordinates()
    {
        try {
            GPSTracker gps = new GPSTracker(WebFeatureActivity.this);

            if (gps.canGetLocation()) {
                Global.latitude = Double.toString(gps.getLatitude());
                Global.longitude = Double.toString(gps.getLongitude());
            }
            else {
                Toast.makeText(getApplicationContext(), "Please turn on Location Services!", Toast.LENGTH_LONG).show();
                Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(settingsIntent);
                finish();
            }
        }
        catch (Exception e) {
            Toast.makeText(getApplicationContext(), "Unable to get location!", Toast.LENGTH_LONG).show();
        }
    }
}
