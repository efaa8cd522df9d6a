/*
 * Lets the dashboard fetch selectCompanyInfo and save it in prefs, then opens ValleycomActivity
 * and checks its text and the intents its link rows start.
 */
package com.cyvelio.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cyvelio.AppTest;
import com.cyvelio.DashboardActivity;
import com.cyvelio.R;

import org.junit.Test;

import backend.Backend;

/** The company's page, from the values the dashboard saved from selectCompanyInfo. */
public class ValleycomTest extends AppTest {

    @Test
    public void showsTheCompanyAndOpensItsLinks() {
        signedIn(1, "555123456").commit();
        open(DashboardActivity.class);
        // ValleycomActivity reads the company values from prefs, so the test waits until the
        // dashboard has saved them, ADMIN_IN among them.
        assertTrue(until(() -> !Backend.calls("selectCompanyInfo").isEmpty() && prefs().contains("ADMIN_IN")));

        ValleycomActivity about = open(ValleycomActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.txtAbout)).getText().toString().startsWith("CASA SHOP vend en gros"));
        about.findViewById(R.id.layWeb).performClick();
        assertEquals("https://shop.example", shadowOf(about).getNextStartedActivity().getDataString());
        about.findViewById(R.id.layFacebook).performClick();
        assertEquals("https://facebook.com/casashop", shadowOf(about).getNextStartedActivity().getDataString());
        // The row named layLinkedin is expected to open a WhatsApp chat: an intent for that
        // package whose jid ends in the WhatsApp user suffix.
        about.findViewById(R.id.layLinkedin).performClick();
        Intent whatsapp = shadowOf(about).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsapp.getPackage());
        assertTrue(whatsapp.getStringExtra("jid").endsWith("@s.whatsapp.net"));
        about.findViewById(R.id.layViber).performClick();
        // Viber is expected to be started by component, so the package is read from the component.
        assertEquals("com.viber.voip", shadowOf(about).getNextStartedActivity().getComponent().getPackageName());
    }
}
