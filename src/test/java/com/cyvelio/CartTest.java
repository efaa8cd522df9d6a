/*
 * Drives CartActivity against the test backend. Each test loads a signed-in cart, acts on its
 * rows, its order button or its bottom sheet, and then checks the screen together with what the
 * backend stored or was sent. Any data a test changes before calling cart() is what the screen
 * reads, because the backend starts from its data file for every test.
 */
package com.cyvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvelio.Setting.LocationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

import backend.Backend;
import backend.Backend.Call;

/** The cart, and an order placed from it. */
public class CartTest extends AppTest {

    private CartActivity cart() {
        // Client 1, with command 1 as the last one. The wait ends only once the backend has seen a
        // SumCommand call and totalT is positive, so the lines and the total are loaded before a
        // test acts.
        signedIn(1, "555123456").putInt("LAST_COMMAND_ID", 1).commit();
        CartActivity cart = open(CartActivity.class);
        assertTrue(until(() -> !Backend.calls("SumCommand").isEmpty() && cart.totalT > 0));
        return cart;
    }

    @Test
    public void changeAQuantityAndDeleteALine() throws Exception {
        CartActivity cart = cart();
        RecyclerView lines = cart.findViewById(R.id.recyclerViewCart);
        assertTrue(until(() -> lines.getChildCount() == 1));
        View line = lines.getChildAt(0);
        assertEquals("Écouteurs sans fil", text(line, R.id.txtProductName));
        // One line of quantity 2 at 2,500 each gives the 5,000 total.
        assertEquals("5,000 DA", text(cart.getWindow().getDecorView(), R.id.txtTotal));
        // Counted before any edit, for the check at the end.
        long threads = volleyThreads();

        line.findViewById(R.id.imgAdd).performClick();
        // One tap takes the quantity from 2 to 3 on screen at once, and 3 × 2,500 = 7,500, before
        // the backend has answered.
        assertEquals("3", text(line, R.id.txtCon));
        assertEquals("7,500", text(line, R.id.txtProductPrice));
        assertTrue(until(() -> Backend.data().optJSONArray("commands").optJSONObject(0).optJSONArray("lines").optJSONObject(0).optInt("quantity") == 3));
        assertTrue("the total is fetched after the new quantity is saved",
                until(() -> "7,500 DA".equals(text(cart.getWindow().getDecorView(), R.id.txtTotal))));
        // Three taps from 3 give 2, then 1, then 1 again, because the last tap is refused.
        line.findViewById(R.id.imgMinus).performClick();
        line.findViewById(R.id.imgMinus).performClick();
        line.findViewById(R.id.imgMinus).performClick();
        assertEquals("the quantity stays at 1 at least", "1", text(line, R.id.txtCon));
        assertTrue(until(() -> Backend.data().optJSONArray("commands").optJSONObject(0).optJSONArray("lines").optJSONObject(0).optInt("quantity") == 1));

        line.findViewById(R.id.layDelete).performClick();
        // The delete asks first; only the dialog's positive button removes the line.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> cart.findViewById(R.id.layNoDataCart).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, cart.findViewById(R.id.btnCommander).getVisibility());
        assertEquals(0, Backend.data().getJSONArray("commands").getJSONObject(0).getJSONArray("lines").length());
        assertEquals("the calls start no new request queue", threads, volleyThreads());
    }

    @Test
    public void plusAtTheStockLeavesTheCommission() throws Exception {
        // With stock at 2, equal to the line's quantity, the plus tap is refused: the quantity
        // stays 2 and CommissionTotal stays 600.
        Backend.data().getJSONArray("products").getJSONObject(0).put("stock", 2);
        CartActivity cart = cart();
        RecyclerView lines = cart.findViewById(R.id.recyclerViewCart);
        assertTrue(until(() -> lines.getChildCount() == 1));
        assertEquals(600.0, cart.CommissionTotal, 0);
        lines.getChildAt(0).findViewById(R.id.imgAdd).performClick();
        assertEquals("2", text(lines.getChildAt(0), R.id.txtCon));
        assertEquals(600.0, cart.CommissionTotal, 0);
    }

    @Test
    public void aCartThatCouldNotBeReadTakesNoOrder() throws Exception {
        // Without delivery_1 on the product, the cart is not read, so ordering is refused with
        // try_again.
        Backend.data().getJSONArray("products").getJSONObject(0).remove("delivery_1");
        CartActivity cart = cart();
        cart.findViewById(R.id.btnCommander).performClick();
        assertEquals(app.getString(R.string.try_again), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(cart.bottomSheetDialog.isShowing());
    }

    @Test
    public void placeAnOrderOfTwoLinesWithDeliveryAndAnAddress() throws Exception {
        // A second line for product 6 with quantity 1, so the order carries two references.
        Backend.data().getJSONArray("commands").getJSONObject(0).getJSONArray("lines")
                .put(new JSONObject().put("cart_id", 9).put("product_id", 6).put("quantity", 1));
        CartActivity cart = cart();
        assertTrue(until(() -> cart.listItemCart.size() == 2));
        cart.findViewById(R.id.btnCommander).performClick();
        View sheet = cart.bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        Button confirm = sheet.findViewById(R.id.btnConfirm);
        Spinner wilaya = sheet.findViewById(R.id.spinnerWilaya);
        Spinner delivery = sheet.findViewById(R.id.spinnerDelivery);
        // Waits until the wilaya list has loaded its entries.
        assertTrue(until(() -> wilaya.getCount() == 17));

        ((EditText) sheet.findViewById(R.id.editClientName)).setText("Rania Belkacem");
        ((EditText) sheet.findViewById(R.id.editClientMob)).setText("0661998877");
        // Confirm stays off until the name, mobile, wilaya, commune and delivery are all set.
        // Clearing the name or the mobile later turns it off again.
        assertFalse("no wilaya and no delivery yet", confirm.isEnabled());
        wilaya.setSelection(16);
        Spinner commune = sheet.findViewById(R.id.spinnerCommune);
        idle(300);
        // Choosing a wilaya loads its communes, so this waits for the list to hold Hydra at
        // position 3.
        assertTrue(until(() -> commune.getAdapter().getCount() >= 4 && "Hydra".equals(commune.getAdapter().getItem(3))));
        commune.setSelection(3);
        assertFalse("no delivery yet", confirm.isEnabled());
        delivery.setSelection(2);
        idle(100);
        assertTrue(confirm.isEnabled());
        ((EditText) sheet.findViewById(R.id.editClientName)).setText("");
        assertFalse("no name", confirm.isEnabled());
        ((EditText) sheet.findViewById(R.id.editClientName)).setText("Rania Belkacem");
        ((EditText) sheet.findViewById(R.id.editClientMob)).setText("");
        assertFalse("no mobile", confirm.isEnabled());
        ((EditText) sheet.findViewById(R.id.editClientMob)).setText("0661998877");
        assertTrue(confirm.isEnabled());
        // The cart's cost "outside Algiers" is the highest of its lines' delivery_2: 600, added to 6,200.
        assertEquals("600", text(sheet, R.id.txtCostDelivery));
        // The lines alone come to 6,200: 5,000 for the first line and 1,200 for the second.
        assertEquals("6,800", text(sheet, R.id.txtFinalTotal));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With location granted, the address field opens LocationActivity for a result. The faked
        // result carries an Address and its full text.
        sheet.findViewById(R.id.txtEdit).performClick();
        assertEquals(LocationActivity.class.getName(), started(cart));
        Address address = new Address(Locale.FRANCE);
        address.setLatitude(36.75);
        address.setLongitude(3.04);
        shadowOf(cart).receiveResult(shadowOf(cart).getNextStartedActivityForResult().intent, CartActivity.RESULT_OK,
                new Intent().putExtra("result", address).putExtra("fullAddress", "Hydra, Alger, Algérie"));
        assertEquals("Hydra, Alger, Algérie", text(sheet, R.id.editAddress));

        confirm.performClick();
        // The order is sent on confirm. The wait ends when a dialog with btnSend shows.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnSend) != null));
        Call order = Backend.calls("insertCommend2").get(0);
        // Each line is sent as reference:quantity, in cart order, joined by " ,".
        assertEquals("EC-100:2 ,CR-300:1", order.params.get("PRODUCT"));
        // The wilaya chosen at position 16 is sent as code 16, the delivery at position 2 as id 2,
        // and the delivery price as the double 600.0.
        assertEquals("16", order.params.get("WILAYA_CODE"));
        assertEquals("Hydra", order.params.get("CLIENT_COMMUNE"));
        assertEquals("2", order.params.get("DELIVERY_ID"));
        assertEquals("600.0", order.params.get("PRICE_DELIVERY"));
        // The latitude is the one from the Address returned by LocationActivity.
        assertEquals("36.75", order.params.get("LATITUDE_ADDRESS"));
        JSONObject placed = Backend.data().getJSONArray("commands").getJSONObject(0);
        // After the order, the stored command is no longer active and is at state 1.
        // LAST_COMMAND_ID has been replaced, here by 5.
        assertEquals(0, placed.getInt("active"));
        assertEquals(1, placed.getInt("state"));
        assertEquals(5, prefs().getInt("LAST_COMMAND_ID", 0));

        Dialog done = ShadowDialog.getLatestDialog();
        // The done dialog's button leads to DashboardActivity with VALUE 1.
        done.findViewById(R.id.btnSend).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("VALUE", 0));
    }

    @Test
    public void aFailingCartShowsTheRetryPane() {
        // selectCart is made to fail before the screen opens. cart() is not used here because it
        // waits for a total that never arrives.
        Backend.fail("selectCart");
        signedIn(1, "555123456").putInt("LAST_COMMAND_ID", 1).commit();
        CartActivity cart = open(CartActivity.class);
        assertTrue(until(() -> cart.findViewById(R.id.layCheckCart).getVisibility() == View.VISIBLE));
        // The retry pane replaces the cart, and the order button stays hidden.
        assertEquals(View.GONE, cart.findViewById(R.id.btnCommander).getVisibility());
    }

    @Test
    public void aClosedShopTakesNoOrder() throws Exception {
        // With the company's state at 0, the order button shows the stateApp message instead of
        // the sheet.
        Backend.data().getJSONObject("company").put("state", 0);
        CartActivity cart = cart();
        cart.findViewById(R.id.btnCommander).performClick();
        assertEquals(app.getString(R.string.stateApp), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(cart.bottomSheetDialog.isShowing());
    }
}
