/*
 * Has no layout and shows nothing: it does its work in onResume and finishes. It returns RESULT_OK
 * with an address, or RESULT_CANCELED with a toast when no location or no address is found. The
 * GPS fix is tried first, then the network fix, and the first geocoder match is used.
 */
package com.lordadex.Setting;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lordadex.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/** Turns the device's last known location into an address and returns it to the caller. */
public class LocationActivity extends AppCompatActivity {

    LocationManager locationManager;
    Geocoder geocoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both helpers are made once here and reused on every resume.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        geocoder = new Geocoder(this, Locale.getDefault());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // getLastKnownLocation returns a cached fix and requests no new one, so the location may
        // be old or missing.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.location_not_found), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        List<Address> addresses = null;
        try {
            // Asks for at most one result. An IOException leaves addresses null, which falls into
            // the not-found branch below.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (addresses == null || addresses.isEmpty()) {
            Toast.makeText(getApplicationContext(), getString(R.string.address_not_found), Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        Address address = addresses.get(0);
        Intent intent = new Intent();
        // Address is Parcelable, so the caller can read the whole object from "result".
        // "fullAddress" carries only its first address line as text.
        intent.putExtra("result", address);
        intent.putExtra("fullAddress", address.getAddressLine(0));
        setResult(RESULT_OK, intent);
        finish();
    }
}
