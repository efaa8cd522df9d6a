/*
 * Checks that the profile screen prefills the stored CLIENT_NAME and refuses a blank name with a
 * toast and no updateProfile call. On a valid name it must update both the preference and
 * Backend's first client, then finish.
 */
package com.cyvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Editing the client's name. */
public class EditProfileTest extends AppTest {

    @Test
    public void theNewNameIsSentAndSavedAndAnEmptyOneRefused() throws Exception {
        signedIn(1, "555123456").putString("CLIENT_NAME", "Amine Benali").commit();
        EditProfileActivity profile = open(EditProfileActivity.class);
        EditText name = profile.findViewById(R.id.editClientName);
        assertEquals("Amine Benali", name.getText().toString());

        // A lone space is refused the same way as an empty name.
        name.setText(" ");
        profile.findViewById(R.id.btnConfirm).performClick();
        assertEquals(app.getString(R.string.fill_name), ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.calls("updateProfile").isEmpty());

        name.setText("Amine Benali Kaci");
        profile.findViewById(R.id.btnConfirm).performClick();
        assertTrue(until(() -> "Amine Benali Kaci".equals(prefs().getString("CLIENT_NAME", ""))));
        assertEquals("Amine Benali Kaci", Backend.data().getJSONArray("clients").getJSONObject(0).getString("cl_name"));
        assertTrue(profile.isFinishing());
    }
}
