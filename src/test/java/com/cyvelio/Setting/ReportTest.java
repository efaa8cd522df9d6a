/*
 * Opens ReportActivity for a signed-in client and taps submit twice, first with an empty message
 * and then with text, checking the toasts, the stored report and that the screen closes.
 */
package com.cyvelio.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.cyvelio.AppTest;
import com.cyvelio.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Reporting a problem. */
public class ReportTest extends AppTest {

    @Test
    public void aMessageIsSentAndAnEmptyOneRefused() throws Exception {
        signedIn(1, "555123456").commit();
        ReportActivity report = open(ReportActivity.class);
        report.findViewById(R.id.btnSubmit).performClick();
        // An empty message is refused on the device with a toast, so insertReport is never called.
        assertEquals(app.getString(R.string.fill_report), ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.calls("insertReport").isEmpty());

        ((EditText) report.findViewById(R.id.editMessage)).setText("Le panier ne se met pas à jour");
        report.findViewById(R.id.btnSubmit).performClick();
        assertTrue(until(() -> app.getString(R.string.thank_you_for_your_interest).equals(ShadowToast.getTextOfLatestToast())));
        // Index 0 holds this report, so the data file is expected to start with no reports.
        assertEquals("Le panier ne se met pas à jour", Backend.data().getJSONArray("reports").getJSONObject(0).getString("report"));
        assertTrue(report.isFinishing());
    }
}
