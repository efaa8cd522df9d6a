/*
 * Opens LocationActivity, sets its result field to a hand-built Address as if a map tap had been
 * geocoded, and calls SaveLocation directly. The confirmation sheet's text and the activity's
 * result are then read through Robolectric's dialog and activity shadows.
 */
package com.cyvelio.Setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.location.Address;
import android.widget.TextView;

import com.cyvelio.AppTest;
import com.cyvelio.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/**
 * Picking a delivery address. Google's map and geocoder can't be had here, so the test
 * plays their part: the address that a tap on the map is geocoded to is what the activity holds.
 */
public class LocationTest extends AppTest {

    /**
     * Every address gets the same coordinates, 36.75 and 3.04, and an address line built from
     * thoroughfare, locality and country; only the fields passed in differ.
     */
    private static Address address(String feature, String thoroughfare, String locality, String admin, String country) {
        Address address = new Address(Locale.FRANCE);
        address.setFeatureName(feature);
        address.setThoroughfare(thoroughfare);
        address.setLocality(locality);
        address.setAdminArea(admin);
        address.setCountryName(country);
        address.setAddressLine(0, thoroughfare + ", " + locality + ", " + country);
        address.setLatitude(36.75);
        address.setLongitude(3.04);
        return address;
    }

    @Test
    public void aPickInAlgeriaIsConfirmedAndReturned() {
        LocationActivity location = open(LocationActivity.class);
        location.result = address("12", "Rue Larbi Ben M'hidi", "Alger Centre", "Algiers Province", "Algérie");
        // SaveLocation gets a null view, so it must not use its argument.
        location.SaveLocation(null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The province "Algiers Province" is expected to appear as "Alger" in the shown text,
        // between the locality and the country.
        String shown = "12, Rue Larbi Ben M'hidi, Alger Centre, Alger, Algérie";
        assertEquals(shown, ((TextView) sheet.findViewById(R.id.edit_message)).getText().toString());
        // Tapping select is what sets the result; before the tap it is still unset.
        sheet.findViewById(R.id.txt_select).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(location).getResultCode());
        assertEquals(shown, shadowOf(location).getResultIntent().getStringExtra("fullAddress"));
        // A delta of 0 asks for exactly the latitude the address was built with.
        assertEquals(36.75, ((Address) shadowOf(location).getResultIntent().getParcelableExtra("result")).getLatitude(), 0);
    }

    @Test
    public void nothingPickedOrOutsideAlgeriaIsRefused() {
        LocationActivity location = open(LocationActivity.class);
        // result is still null here, so nothing has been picked.
        location.SaveLocation(null);
        assertEquals(app.getString(R.string.must_choose), ShadowToast.getTextOfLatestToast());
        // A country other than Algeria is refused with its own message, and no result is set.
        location.result = address("Rue de Rivoli", "Rue de Rivoli", "Paris", "Île-de-France", "France");
        location.SaveLocation(null);
        assertEquals(app.getString(R.string.select_limit), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(location).getResultCode());
    }

    @Test
    public void aRepeatedFeatureNameIsWrittenOnce() {
        LocationActivity location = open(LocationActivity.class);
        location.result = address("Rue Didouche Mourad", "Rue Didouche Mourad", "Alger Centre", "Alger", "Algeria");
        location.SaveLocation(null);
        // Feature name and thoroughfare are the same here, so the street must be written once, not
        // twice.
        assertEquals("Rue Didouche Mourad, Alger Centre, Alger, Algeria",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_message)).getText().toString());

        location.result = address(null, "Rue Hassiba Ben Bouali", "Sidi M'Hamed", "Alger", "Algérie");
        location.SaveLocation(null);
        // With a null feature name no "null" may lead the text; trim() allows surrounding blanks
        // in this case only.
        assertEquals("an address without a feature name", "Rue Hassiba Ben Bouali, Sidi M'Hamed, Alger, Algérie",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit_message)).getText().toString().trim());
    }
}
