/*
 * Lets the user pick a place on a Google map, turns it into a readable address, and hands it back
 * to the screen that started this one. After the layout loads, the map arrives asynchronously;
 * onMapReady then runs a location settings check, centers the camera on the device's cached or
 * fresh fix, and installs a tap listener that reverse-geocodes each tapped point. The geocoded
 * device fix and each tap both overwrite the shared result and fullAddress fields, so whichever
 * finishes last is the current selection. SaveLocation rebuilds fullAddress from result and
 * accepts it only when the first address line names the expected country. After the user confirms
 * in a bottom sheet, it returns both values with RESULT_OK.
 */
package com.cyvelio.Setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.cyvelio.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationActivity extends AppCompatActivity  implements
        OnMapReadyCallback, GoogleApiClient.OnConnectionFailedListener {
    /**
     * Set in onMapReady before getDeviceLocation is called, so both location paths can move its
     * camera.
     */
    GoogleMap mMap;
    FusedLocationProviderClient mFusedLocationProviderClient;
    /**
     * Latest device fix, either the cached one or the first live update.
     */
    Location lastlocation;
    /**
     * Kept in a field so the callback can unregister itself after its first result and onDestroy
     * can unregister it too.
     */
    LocationCallback locationCallback;
    /**
     * Most recent reverse-geocoded address from a tap or the device fix; stays null until one of
     * them succeeds, and SaveLocation refuses to continue while it is null.
     */
    Address result = null;
    /**
     * Comma-joined label built from result's parts by the shared rules below.
     */
    String fullAddress;
    /**
     * Created in onMapReady only once a location permission check passes; the tap listener
     * recreates it if it is still null.
     */
    Geocoder geo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Forces left-to-right layout even when the locale is right-to-left.
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_location);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.location_map);
        // The map is not usable until onMapReady runs later on the main thread.
        mapFragment.getMapAsync(this);

        // Created here, before getMapAsync can deliver the map, so getDeviceLocation finds the
        // client ready when onMapReady calls it.
        mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
    }


    @Override
    public void onMapReady(final GoogleMap googleMap) {
        mMap = googleMap;

        // Fixed starting view at zoom 5; getDeviceLocation later moves the camera to the device at
        // zoom 16 or 14.
        LatLng latLng = new LatLng(31, 2);
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 5));

        mMap.getUiSettings().setMyLocationButtonEnabled(true);

        // Both calls are asynchronous, so the settings dialog and the camera move may happen in
        // either order.
        displayLocationSettingsRequest(getApplicationContext());
        getDeviceLocation();

        // If neither fine nor coarse permission is granted, the method returns before enabling the
        // my-location layer, creating the geocoder or installing the tap listener.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        mMap.setMyLocationEnabled(true);


        mMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                displayLocationSettingsRequest(getApplicationContext());
                // Returning false lets the map also run its default centering on the device after
                // the settings check is started again.
                return false;
            }
        });

        if (mMap != null) {
            geo = new Geocoder(this, Locale.getDefault());

            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // Removes every earlier marker, including the one for the device fix, so at
                    // most one marker shows at a time.
                    googleMap.clear();
                    try {
                        if (geo == null) geo = new Geocoder(LocationActivity.this, Locale.getDefault());
                        // Asks for at most one match; an empty list leaves the map cleared and
                        // result unchanged.
                        List<Address> addresses = geo.getFromLocation(latLng.latitude, latLng.longitude, 1);
                        if (addresses.size() > 0) {
                            result = addresses.get(0);
                            // String.valueOf turns a null feature name into "null" instead of
                            // throwing, and equalsIgnoreCase with a null argument returns false.
                            // When the feature name repeats the street, the street is left out,
                            // and when it also repeats the admin area, the feature name is dropped
                            // as well.
                            if (String.valueOf(result.getFeatureName()).equalsIgnoreCase(result.getThoroughfare())) {
                                if (String.valueOf(result.getFeatureName()).equalsIgnoreCase(result.getAdminArea())) {
                                    fullAddress = (result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName());
                                } else {
                                    fullAddress = (result.getFeatureName() + ", " + result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName());
                                }
                                // Example: feature "5", thoroughfare null, locality "L", admin "A
                                // Province", country "C" gives "5, null, L, A Province, C".
                                // Removing "null," leaves "5,  L, A Province, C", and the next
                                // step makes it "5,  L, A, C". replaceAll takes a regex, but these
                                // patterns contain no special characters, so they match literally.
                                if (fullAddress.contains("null,"))
                                    fullAddress = fullAddress.replaceAll("null,", "");
                                if (fullAddress.contains("Unnamed Road, "))
                                    fullAddress = fullAddress.replaceAll("Unnamed Road, ", "");
                                if (fullAddress.contains(" Province,"))
                                    fullAddress = fullAddress.replaceAll(" Province,", ",");
                                // The check looks for "Algiers" but the replacement needs a
                                // leading space, so an occurrence at the very start of the string
                                // is left as is.
                                if (fullAddress.contains("Algiers"))
                                    fullAddress = fullAddress.replaceAll(" Algiers", " Alger");

                            } // end if feature same as thorough
                            else {
                                // Same idea as the branch above: a feature name equal to the admin
                                // area or the locality is dropped so the label doesn't name that
                                // place twice.
                                if (String.valueOf(result.getFeatureName()).equalsIgnoreCase(result.getAdminArea())) {
                                    fullAddress = (result.getThoroughfare() + ", " + result.getLocality()
                                            + ", " + result.getAdminArea() + ", " + result.getCountryName());
                                } else if (String.valueOf(result.getFeatureName()).equalsIgnoreCase(result.getLocality())) {
                                    fullAddress = (result.getThoroughfare() + ", " + result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName());
                                } else {
                                    fullAddress = (result.getFeatureName() + ", " + result.getThoroughfare() + ", " + result.getLocality()
                                            + ", " + result.getAdminArea() + ", " + result.getCountryName());
                                }

                                if (fullAddress.contains("null,"))
                                    fullAddress = fullAddress.replaceAll("null,", "");
                                if (fullAddress.contains("Unnamed Road, "))
                                    fullAddress = fullAddress.replaceAll("Unnamed Road, ", "");
                                if (fullAddress.contains(" Province,"))
                                    fullAddress = fullAddress.replaceAll(" Province,", ",");
                                if (fullAddress.contains("Algiers"))
                                    fullAddress = fullAddress.replaceAll(" Algiers", " Alger");
                            }

                            // The title joins the address string resource, " :" and fullAddress.
                            // showInfoWindow opens the label without a second tap.
                            mMap.addMarker(new MarkerOptions()
                                    .position(latLng)
                                    .title(getString(R.string.address)+" :"+fullAddress)).showInfoWindow();
                        }
                    } catch (IOException e) {
                        // A geocoder failure only shows a toast; the map stays cleared and result
                        // keeps its earlier value.
                        Toast.makeText(LocationActivity.this, getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }


    /**
     * Uses the cached last fix when there is one, and otherwise asks for live updates. It relies
     * on mMap being set, since both paths move its camera.
     */
    public void getDeviceLocation() {
        mFusedLocationProviderClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {

            @Override
            public void onComplete(@NonNull Task<Location> task) {
                // A failed task does nothing, so the camera stays at the starting view.
                if (task.isSuccessful()) {

                    lastlocation = task.getResult();


                    // getResult is null when no fix is cached; that case falls through to the live
                    // update request below.
                    if (lastlocation != null) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastlocation.getLatitude(), lastlocation.getLongitude()), 16));

                        try {
                            // Geocodes the fix with the same rules as a tap, so the device
                            // position becomes the selection and SaveLocation can work without any
                            // tap.
                            List<Address> addresses = geo.getFromLocation(lastlocation.getLatitude(), lastlocation.getLongitude(), 1);
                            if (addresses.size() > 0) {
                                result = addresses.get(0);

                                if (String.valueOf(result.getFeatureName()).equalsIgnoreCase(result.getThoroughfare())) {
                                    if (String.valueOf(result.getFeatureName()).equalsIgnoreCase(result.getAdminArea())) {
                                        fullAddress = (result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName());
                                    } else {
                                        fullAddress = (result.getFeatureName() + ", " + result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName());
                                    }
                                    if (fullAddress.contains("null,"))
                                        fullAddress = fullAddress.replaceAll("null,", "");
                                    if (fullAddress.contains("Unnamed Road, "))
                                        fullAddress = fullAddress.replaceAll("Unnamed Road, ", "");
                                    if (fullAddress.contains(" Province,"))
                                        fullAddress = fullAddress.replaceAll(" Province,", ",");
                                    if (fullAddress.contains("Algiers"))
                                        fullAddress = fullAddress.replaceAll(" Algiers", " Alger");

                                } // end if feature same as thorough
                                else {
                                    if (String.valueOf(result.getFeatureName()).equalsIgnoreCase(result.getAdminArea())) {
                                        fullAddress = (result.getThoroughfare() + ", " + result.getLocality()
                                                + ", " + result.getAdminArea() + ", " + result.getCountryName());
                                    } else if (String.valueOf(result.getFeatureName()).equalsIgnoreCase(result.getLocality())) {
                                        fullAddress = (result.getThoroughfare() + ", " + result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName());
                                    } else {
                                        fullAddress = (result.getFeatureName() + ", " + result.getThoroughfare() + ", " + result.getLocality()
                                                + ", " + result.getAdminArea() + ", " + result.getCountryName());
                                    }

                                    if (fullAddress.contains("null,"))
                                        fullAddress = fullAddress.replaceAll("null,", "");
                                    if (fullAddress.contains("Unnamed Road, "))
                                        fullAddress = fullAddress.replaceAll("Unnamed Road, ", "");
                                    if (fullAddress.contains(" Province,"))
                                        fullAddress = fullAddress.replaceAll(" Province,", ",");
                                    if (fullAddress.contains("Algiers"))
                                        fullAddress = fullAddress.replaceAll(" Algiers", " Alger");
                                }


                                // This title uses the geocoder's own first address line with " : "
                                // rather than fullAddress; SaveLocation rebuilds fullAddress from
                                // result anyway.
                                mMap.addMarker(new MarkerOptions()
                                        .position(new LatLng(lastlocation.getLatitude(), lastlocation.getLongitude()))
                                        .title(getString(R.string.address)+" : "+result.getAddressLine(0))).showInfoWindow();
                            }
                        } catch (IOException e) {
                            // A geocoder failure is only logged; the camera has already moved and
                            // result is unchanged.
                            e.printStackTrace();
                        }

                    } else {

                        // Updates every 10000 ms and at most every 5000 ms, at high accuracy.
                        // These are the same values displayLocationSettingsRequest checks against.
                        LocationRequest mLocationRequest = LocationRequest.create();
                        mLocationRequest.setInterval(10000);
                        mLocationRequest.setFastestInterval(5000);
                        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                        locationCallback = new LocationCallback() {
                            @Override
                            public void onLocationResult(LocationResult locationResult) {
                                super.onLocationResult(locationResult);
                                // Guards against a null result before reading a location from it.
                                if (locationResult == null) {
                                    return;
                                }

                                // A live fix only moves the camera, at zoom 14. It is not geocoded
                                // and gets no marker, so it does not set result.
                                lastlocation = locationResult.getLastLocation();
                                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastlocation.getLatitude(), lastlocation.getLongitude()), 14));
                                // Unregisters after the first result, so only one fix moves the
                                // camera.
                                mFusedLocationProviderClient.removeLocationUpdates(locationCallback);
                            }
                        };

                        // No last known location: request a single fresh update
                        mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, locationCallback, null);
                    }

                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true tells the toolbar that up navigation was handled by going back.
        onBackPressed();
        return true;
    }

    /**
     * Checks and confirms the current selection. The View parameter is not read.
     */
    public void SaveLocation(View v) {

        // result is still null when no tap or device fix has been geocoded yet.
        if (result == null) {
            Toast.makeText(this, getString(R.string.must_choose), Toast.LENGTH_LONG).show();
            return;
        }

        // Accepts the selection only if the geocoder's full first address line contains one of the
        // three listed country names; anything else gets the select_limit toast.
        if ((result.getAddressLine(0).contains("Algérie") || result.getAddressLine(0).contains("Algeria") || result.getAddressLine(0).contains("الجزائر"))) {
            // fullAddress is rebuilt from result with the same rules, so the dialog shows a label
            // for whichever path set result last.
            if (String.valueOf(result.getFeatureName()).equalsIgnoreCase(result.getThoroughfare())) {
                if (String.valueOf(result.getFeatureName()).equalsIgnoreCase(result.getAdminArea())) {
                    fullAddress = (result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName());
                } else {
                    fullAddress = (result.getFeatureName() + ", " + result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName());
                }
                if (fullAddress.contains("null,"))
                    fullAddress = fullAddress.replaceAll("null,", "");
                if (fullAddress.contains("Unnamed Road, "))
                    fullAddress = fullAddress.replaceAll("Unnamed Road, ", "");
                if (fullAddress.contains(" Province,"))
                    fullAddress = fullAddress.replaceAll(" Province,", ",");
                if (fullAddress.contains("Algiers"))
                    fullAddress = fullAddress.replaceAll(" Algiers", " Alger");
            } // end if feature same as thorough
            else {
                if (String.valueOf(result.getFeatureName()).equalsIgnoreCase(result.getAdminArea())) {
                    fullAddress = (result.getThoroughfare() + ", " + result.getLocality()
                            + ", " + result.getAdminArea() + ", " + result.getCountryName());
                } else if (String.valueOf(result.getFeatureName()).equalsIgnoreCase(result.getLocality())) {
                    fullAddress = (result.getThoroughfare() + ", " + result.getLocality() + ", " + result.getAdminArea() + ", " + result.getCountryName());
                } else {
                    fullAddress = (result.getFeatureName() + ", " + result.getThoroughfare() + ", " + result.getLocality()
                            + ", " + result.getAdminArea() + ", " + result.getCountryName());
                }

                if (fullAddress.contains("null,"))
                    fullAddress = fullAddress.replaceAll("null,", "");
                if (fullAddress.contains("Unnamed Road, "))
                    fullAddress = fullAddress.replaceAll("Unnamed Road, ", "");
                if (fullAddress.contains(" Province,"))
                    fullAddress = fullAddress.replaceAll(" Province,", ",");
                if (fullAddress.contains("Algiers"))
                    fullAddress = fullAddress.replaceAll(" Algiers", " Alger");
            } //end else if not the same

            // Nothing is returned until txt_select is tapped; dismissing the sheet leaves this
            // screen open.
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            bottomSheetDialog.setContentView(R.layout.dialog_location);

            TextView txtSelect = bottomSheetDialog.findViewById(R.id.txt_select);
            TextView edit_message = bottomSheetDialog.findViewById(R.id.edit_message);
            edit_message.setText(fullAddress);
            txtSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent result_intent = new Intent();
                    // Address is Parcelable, so it goes into the Intent directly under the key
                    // "result", next to the text under "fullAddress".
                    result_intent.putExtra("result",result);
                    result_intent.putExtra("fullAddress",fullAddress);
                    setResult(RESULT_OK, result_intent);
                    // Ends this screen so the caller receives RESULT_OK and the extras.
                    finish();
                }
            });


            bottomSheetDialog.show();
        } else {
            Toast.makeText(this, getString(R.string.select_limit), Toast.LENGTH_LONG).show();
        }
    }

    // Updates still asked for when the screen closes, before their first fix, end with it.
    @Override
    protected void onDestroy() {
        // locationCallback stays null when the cached fix was used and no updates were requested.
        if (locationCallback != null) mFusedLocationProviderClient.removeLocationUpdates(locationCallback);
        super.onDestroy();
    }

    /**
     * Empty body: connection failures reported here cause no action.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    // Ask the user to turn on location when the current settings don't satisfy the request
    private void displayLocationSettingsRequest(Context context) {
        // A new client is built for each check and disconnected in its callback.
        // checkLocationSettings is asynchronous, and the callback runs once the client has connected.
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        // Same priority and intervals as the live update request, so the check judges the settings
        // that request needs.
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        // setAlwaysShow(true) keeps the enable-location dialog from offering a never-ask choice.
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient,
                        builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                // The client served this one check.
                googleApiClient.disconnect();

                // Only RESOLUTION_REQUIRED is handled; every other status code, including success,
                // leads to no action.
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Request code 7 comes back through onActivityResult; a
                        // SendIntentException is caught and ignored, so no dialog appears.
                        try {
                            // Show the dialog by calling startResolutionForResult(),
                            status.startResolutionForResult(LocationActivity.this, 7);

                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes everything to super without checking the request code, so the user's answer to
        // the settings dialog does not re-run getDeviceLocation here.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
