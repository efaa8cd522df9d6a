/*
 * Opens DetailProductActivity for a product id as signed-in client 1 and checks its fields, the
 * quantity limits, cart insert and update, models, copying, sharing and downloads. The product
 * helper returns only when the product panel is visible, selectQuantityProduct has run and the
 * quantity field holds text. Every test therefore starts with any quantity already in the cart
 * loaded. Assertions read both the views and Backend's recorded calls and stored commands.
 */
package com.cyvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** A product's page, and adding it to the cart. */
public class DetailProductTest extends AppTest {

    private DetailProductActivity product(int productId) {
        signedIn(1, "555123456").commit();
        DetailProductActivity detail = open(DetailProductActivity.class, new Intent(app, DetailProductActivity.class).putExtra("PRODUCT_ID", productId));
        assertTrue(until(() -> detail.findViewById(R.id.layProduct).getVisibility() == View.VISIBLE
                && !Backend.calls("selectQuantityProduct").isEmpty() && ((EditText) detail.findViewById(R.id.editCon)).length() > 0));
        return detail;
    }

    /**
     * Reads a view's text from the whole window so that any id on the page can be checked.
     */
    private static String text(DetailProductActivity detail, int id) {
        return text(detail.getWindow().getDecorView(), id);
    }

    @Test
    public void seeAProductAlreadyInTheCartAndUpdateItsQuantity() throws Exception {
        DetailProductActivity detail = product(1);
        assertEquals("Écouteurs sans fil", text(detail, R.id.txtProductName));
        assertEquals("EC-100", text(detail, R.id.txtProductReference));
        // Product 1 is already in the cart with quantity 2, so the field starts at 2 and the
        // button offers an update rather than an add.
        assertEquals("the quantity already in the cart", "2", text(detail, R.id.editCon));
        assertEquals(app.getString(R.string.update), text(detail, R.id.btnAddToCard));
        assertEquals(1, Backend.calls("viewProduct").size());
        long threads = volleyThreads();

        // Pressing + gives 3. The shown price of 7,500 and commission of 900 are the per-unit
        // 2,500 and 300 times three.
        detail.findViewById(R.id.imgAdd).performClick();
        assertEquals("3", text(detail, R.id.editCon));
        assertEquals("7,500", text(detail, R.id.txtProductPriceMain));
        assertEquals("900", text(detail, R.id.txtCommission));
        // The update writes quantity 3 to the first line of the first command and switches the
        // button to open the cart. A second tap then starts CartActivity.
        detail.findViewById(R.id.btnAddToCard).performClick();
        assertTrue(until(() -> app.getString(R.string.addToCartProductMessUpdatedSuccess).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(3, Backend.data().getJSONArray("commands").getJSONObject(0).getJSONArray("lines").getJSONObject(0).getInt("quantity"));
        assertEquals(app.getString(R.string.openCart), text(detail, R.id.btnAddToCard));
        assertTrue("the cart's total", until(() -> text(detail, R.id.txtBalance).equals("7500")));
        assertEquals("the calls start no new request queue", threads, volleyThreads());
        detail.findViewById(R.id.btnAddToCard).performClick();
        assertEquals(CartActivity.class.getName(), started(detail));
    }

    @Test
    public void copyShareLinksAndMediaDownload() throws Exception {
        // Product 6 sits at array index 5. Giving it an image_1 before opening makes the download
        // produce two requests.
        Backend.data().getJSONArray("products").getJSONObject(5).put("image_1", "creme_1");
        DetailProductActivity detail = product(6);
        // Tapping the name copies the name, and CopyText copies the description.
        detail.findViewById(R.id.txtProductName).performClick();
        ClipboardManager clipboard = detail.getSystemService(ClipboardManager.class);
        assertEquals("Crème hydratante", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        detail.CopyText(null);
        assertEquals("Crème pour le visage, 50 ml.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        detail.layShare(null);
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("Crème hydratante Oasis\nRéf.: CR-300"));
        detail.findViewById(R.id.layAttachment).performClick();
        assertEquals("https://shop.example/docs/creme.pdf", shadowOf(detail).getNextStartedActivity().getDataString());
        // This product has no video, so the player stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.youtube_player_view).getVisibility());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Download queues one request per image with distinct destinations. Only the target folder
        // is created; the file itself does not exist yet.
        detail.findViewById(R.id.layDownload).performClick();
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        assertEquals(2, shadowOf(downloads).getRequestCount());
        assertEquals("https://shop.example/Images/creme.png", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        java.io.File first = new java.io.File(shadowOf(shadowOf(downloads).getRequest(0)).getDestination().getPath());
        java.io.File second = new java.io.File(shadowOf(shadowOf(downloads).getRequest(1)).getDestination().getPath());
        assertNotEquals("each image has its own file", first, second);
        assertTrue("its folder is made", first.getParentFile().isDirectory() && !first.exists());
    }

    @Test
    public void theQuantityStaysWithinStockAndTen() {
        // With stock 4, the stock is the ceiling. With product 1's stock of 25, the ceiling is ten
        // instead.
        DetailProductActivity small = product(6);   // stock 4
        EditText quantity = small.findViewById(R.id.editCon);
        for (int i = 0; i < 5; i++) small.findViewById(R.id.imgAdd).performClick();
        assertEquals("+ stops at the stock", "4", quantity.getText().toString());
        // Typing 5 into the emptied field is refused as over stock, which leaves it empty. A 1 is
        // then accepted, and minus cannot go below 1.
        quantity.setText("");
        quantity.append("5");
        assertEquals("typing over the stock is refused", "", quantity.getText().toString());
        quantity.append("1");
        for (int i = 0; i < 3; i++) small.findViewById(R.id.imgMinus).performClick();
        assertEquals("- stops at 1", "1", quantity.getText().toString());

        DetailProductActivity large = product(1);   // stock 25
        EditText typed = large.findViewById(R.id.editCon);
        typed.setText("");
        // Typing 1 then 0 gives 10, and another 1 would make 101, which is refused.
        typed.append("1");
        typed.append("0");
        assertEquals("10", typed.getText().toString());
        typed.append("1");
        assertEquals("over ten is refused", "10", typed.getText().toString());
        large.findViewById(R.id.imgAdd).performClick();
        assertEquals("+ stops at ten", "10", typed.getText().toString());
        // Replacing the whole value with 7 is allowed. Deleting its only digit is undone, so the
        // field is never left empty.
        typed.getText().replace(0, 2, "7");
        assertEquals("typing over the selected quantity", "7", typed.getText().toString());
        typed.getText().delete(0, 1);
        assertEquals("the field is not left empty", "7", typed.getText().toString());
    }

    @Test
    public void aModelMustBeChosenThenItIsAddedAsANewLine() throws Exception {
        DetailProductActivity detail = product(2);
        RecyclerView models = detail.findViewById(R.id.recyclerViewProduct);
        // Product 2 has models. Position 1 holds the out-of-stock model, M, whose row is disabled.
        assertTrue(until(() -> texts(models).contains("XL")));
        View empty = models.findViewHolderForAdapterPosition(1).itemView;
        assertFalse("an empty model can't be tapped, even first", empty.findViewById(R.id.layModel).isEnabled());
        // Adding with no model chosen only toasts and sends no insertProductCart.
        detail.findViewById(R.id.btnAddToCard).performClick();
        assertEquals(app.getString(R.string.choseOption), ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.calls("insertProductCart").isEmpty());

        tap(models, "XL");
        idle(100);
        // The row is fetched again after the selection so the assertion reads the rebound view.
        TextView outOfStock = (TextView) ((RecyclerView) models).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.txtModel);
        assertEquals("M", outOfStock.getText().toString());
        assertTrue("an empty model is struck through", (outOfStock.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        detail.findViewById(R.id.btnAddToCard).performClick();
        assertTrue(until(() -> app.getString(R.string.addToCartProductMessSuccess).equals(ShadowToast.getTextOfLatestToast())));
        // Choosing XL adds a new cart line under the model's own product id 5, so the first
        // command now has two lines.
        assertEquals("5", Backend.calls("insertProductCart").get(0).params.get("PRODUCT_ID"));
        assertEquals("a product with models keeps adding", app.getString(R.string.add_to_cart), text(detail, R.id.btnAddToCard));
        assertEquals(2, Backend.data().getJSONArray("commands").getJSONObject(0).getJSONArray("lines").length());
    }

    @Test
    public void anOutOfStockProductCannotBeAdded() {
        // Product 10 is out of stock, so the state label shows and the add button is hidden.
        DetailProductActivity detail = product(10);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.txtProductState).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.btnAddToCard).getVisibility());
    }
}
