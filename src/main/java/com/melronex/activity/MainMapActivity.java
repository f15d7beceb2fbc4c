/*
 * Builds a map-export request for a box around the chosen place and shows the returned image in a
 * full-screen WebView, titled with the place and the map reference. All inputs arrive as string
 * extras from MainActivity's submit.
 */
package com.melronex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.melronex.utils.Constants;

/**
 * Shows the image of the chosen map service ("Reference") for a box centred on lat/lon, sized by
 * the level that MainActivity sends as "type". COUNTRIES shows the whole country.
 */
public class MainMapActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra("type");
        String Reference = getIntent().getStringExtra("Reference");

        // COUNTRIES sends "0.0" coordinates: it shows the whole country under the map type alone.
        String bbox = "68,6,98,38";
        String title = Reference;
        if (!type.equals("COUNTRIES")) {
            // Half the width of the box in degrees, by level. The type is also the extra that
            // holds the deepest place's name.
            double size = type.equals("STAT") ? 3 : type.equals("DIST") ? 0.5 : 0.1;
            // lat and lon are read only in this branch, so the COUNTRIES case never parses its
            // coordinates.
            double lat = Double.parseDouble(getIntent().getStringExtra("lat"));
            double lon = Double.parseDouble(getIntent().getStringExtra("lon"));
            // The order is minLon,minLat,maxLon,maxLat. For example, Mulshi at lat 18.5246, lon
            // 73.5147 with size 0.1 gives about 73.4147,18.4246,73.6147,18.6246, and
            // double-to-string concatenation may leave floating tails.
            bbox = (lon - size) + "," + (lat - size) + "," + (lon + size) + "," + (lat + size);
            title = getIntent().getStringExtra(type) + " - " + Reference;
        }
        setTitle(title);

        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(Constants.mapUrl + Reference + "/MapServer/export?bbox=" + bbox + "&bboxSR=4326&f=image");
    }
}
