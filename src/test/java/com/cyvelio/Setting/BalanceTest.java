/*
 * Opens BalanceActivity for a signed-in client with a saved CCP account and payment mode 1, then
 * waits for the account fetch. It drives the withdrawal bottom sheet and checks what
 * insertRequestPayment stored in Backend.data().
 */
package com.cyvelio.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvelio.AppTest;
import com.cyvelio.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** The balance, its history and a withdrawal request. */
public class BalanceTest extends AppTest {

    /**
     * Every test needs the client's balance above zero once selectInfoAccount2 has answered.
     * ADDRESS is left empty so that address mode starts with nothing to send.
     */
    private BalanceActivity balance(int clientId, String phone) {
        signedIn(clientId, phone).putString("CLIENT_NAME", "Amine Benali").putString("CCP", "0012345678 90")
                .putInt("MODE_PAYMENT", 1).putString("ADDRESS", "").commit();
        BalanceActivity balance = open(BalanceActivity.class);
        assertTrue(until(() -> !Backend.calls("selectInfoAccount2").isEmpty() && balance.balance > 0));
        return balance;
    }

    @Test
    public void askForTheBalanceByCcp() throws Exception {
        BalanceActivity balance = balance(1, "555123456");
        // Order 1 appears as number 1 × 2513 = 2513 in the history.
        assertTrue(until(() -> texts(balance.findViewById(R.id.recyclerView)).contains("الطلب رقم 2513")));
        // The balance is shown as a double, so 2400 reads "2400.0 DA".
        assertEquals("2400.0 DA", ((TextView) balance.findViewById(R.id.txtBalance)).getText().toString());

        balance.findViewById(R.id.layRequest).performClick();
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.design_bottom_sheet);
        assertEquals("0012345678 90", ((EditText) sheet.findViewById(R.id.editClientCCP)).getText().toString());
        // Confirm starts enabled because CCP mode is chosen and the saved account fills the field.
        assertTrue(sheet.findViewById(R.id.btnConfirm).isEnabled());
        sheet.findViewById(R.id.btnConfirm).performClick();
        // A dialog holding btnSend is expected once the request has gone through.
        assertTrue(until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btnSend) != null));
        // Index 1: the data file's own request sits at index 0 and the new one is appended after
        // it.
        JSONObject request = Backend.data().getJSONArray("requests").getJSONObject(1);
        // The whole balance, 2400, is asked for; the server keeps ccp_account only when
        // mode_payment is 1.
        assertEquals(2400, request.getInt("value"));
        assertEquals(1, request.getInt("mode_payment"));
        assertEquals("0012345678 90", request.getString("ccp_account"));
        assertEquals(0, request.getInt("payed"));
    }

    @Test
    public void underFifteenHundredTheRequestIsRefused() {
        // Client 2 is expected to have a positive balance under 1500, so the request is refused
        // before any call is made.
        BalanceActivity balance = balance(2, "661234567");
        balance.findViewById(R.id.layRequest).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("رصيدك غير كافي", ((TextView) dialog.findViewById(R.id.txt)).getText().toString());
        assertTrue(Backend.calls("insertRequestPayment").isEmpty());
    }

    @Test
    public void eachModeAsksForItsOwnFields() {
        BalanceActivity balance = balance(1, "555123456");
        balance.findViewById(R.id.layRequest).performClick();
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.design_bottom_sheet);
        View confirm = sheet.findViewById(R.id.btnConfirm);
        ((EditText) sheet.findViewById(R.id.editClientCCP)).setText("");
        assertFalse("CCP mode needs the account", confirm.isEnabled());
        ((RadioButton) sheet.findViewById(R.id.radio2)).setChecked(true);
        assertFalse("address mode needs the address", confirm.isEnabled());
        // In address mode the CCP field is disabled and confirm waits for an address.
        assertFalse(sheet.findViewById(R.id.editClientCCP).isEnabled());
        ((EditText) sheet.findViewById(R.id.editAddress)).setText("Rue Didouche Mourad, Alger");
        assertTrue(confirm.isEnabled());
        ((RadioButton) sheet.findViewById(R.id.radio1)).setChecked(true);
        // Back in CCP mode the account field is still empty, so confirm turns off again even
        // though an address was typed.
        assertFalse(confirm.isEnabled());
    }

    @Test
    public void theHistoryHasItsEmptyAndErrorPanes() throws Exception {
        // Without the request at index 0, client 1 is expected to have no transactions, so
        // selectTransaction answers no_data and the empty pane must show.
        Backend.data().getJSONArray("requests").remove(0);
        BalanceActivity empty = balance(1, "555123456");
        assertTrue(until(() -> empty.findViewById(R.id.layNoData).getVisibility() == View.VISIBLE));

        // From here until the next reset selectTransaction answers 500, which must show the retry
        // pane in place of the list.
        Backend.fail("selectTransaction");
        BalanceActivity broken = balance(1, "555123456");
        assertTrue(until(() -> broken.findViewById(R.id.layCheck).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, broken.findViewById(R.id.recyclerView).getVisibility());
    }
}
