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
        double lat = Double.parseDouble(getIntent().getStringExtra("lat"));
        double lon = Double.parseDouble(getIntent().getStringExtra("lon"));

        // Half the width of the box in degrees, and the place the title names
        double size;
        String place;
        if (type.equals("STAT")) {
            size = 3;
            place = getIntent().getStringExtra("STAT");
        } else if (type.equals("DIST")) {
            size = 0.5;
            place = getIntent().getStringExtra("DIST");
        } else {
            size = 0.1;
            place = getIntent().getStringExtra("BLOCK");
        }
        String bbox = (lon - size) + "," + (lat - size) + "," + (lon + size) + "," + (lat + size);
        if (type.equals("COUNTRIES")) {
            bbox = "68,6,98,38";
            setTitle(Reference);
        } else {
            setTitle(place + " - " + Reference);
        }

        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(Constants.mapUrl + Reference + "/MapServer/export?bbox=" + bbox + "&bboxSR=4326&f=image");
    }
}
