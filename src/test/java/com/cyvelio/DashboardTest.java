/*
 * Drives the dashboard under Robolectric against backend.Backend, whose recorded calls, stored
 * JSON and injected failures the assertions read. Most tests sign a client in through the
 * dashboard helper, which returns only once the first product fetch has landed. Each test then
 * acts on views by id or by visible text and checks the started intents, dialogs, toasts,
 * notifications and the data Backend kept. Backend.fail makes a named call fail until
 * Backend.reset, so the order of fail, open and reset inside a test decides which pane shows.
 */
package com.cyvelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvelio.Authentication.AuthenticationPhoneActivity;
import com.cyvelio.Setting.NotificationBoxActivity;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

/** The dashboard: catalogue, orders, search and sort, account state, menu, export and the notification badge. */
public class DashboardTest extends AppTest {

    /**
     * Signs the client in with LAST_COMMAND_ID 1, then opens the dashboard and asserts that
     * selectProduct2 was called and the product list is non-empty. Every caller therefore starts
     * from a loaded catalogue, and a failed load fails the test here rather than in a later, less
     * clear assertion.
     */
    private DashboardActivity dashboard(int clientId, String phone) {
        signedIn(clientId, phone).putInt("LAST_COMMAND_ID", 1).commit();
        DashboardActivity dashboard = open(DashboardActivity.class);
        assertTrue(until(() -> !Backend.calls("selectProduct2").isEmpty() && dashboard.listItemProduct.size() > 0));
        return dashboard;
    }

    /** The row at a position, scrolled into view as a user would. */
    private static View row(RecyclerView list, int position) {
        // Scrolling first matters because findViewHolderForAdapterPosition returns null for a row
        // that is not laid out, and itemView would then throw. The idle lets the scroll's layout
        // pass run before the lookup.
        list.scrollToPosition(position);
        idle(60);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void browseTheCatalogueFilterByCategoryAndOpenAProduct() {
        DashboardActivity dashboard = dashboard(1, "555123456");
        View products = dashboard.findViewById(R.id.recyclerView);
        assertTrue(until(() -> texts(products).contains("Écouteurs sans fil")));
        assertFalse("a model is not a product of its own", texts(products).contains("XL"));
        assertFalse("a level 2 product", texts(products).contains("Montre connectée"));
        // The Volley thread count is taken before the category tap so the later check can show
        // that the fetch reuses the existing request queue.
        long threads = volleyThreads();

        tap(dashboard.findViewById(R.id.recyclerViewCategory), "Beauté");
        assertTrue(until(() -> texts(products).contains("Crème hydratante") && !texts(products).contains("Écouteurs sans fil")));
        assertEquals("the fetch starts no new request queue", threads, volleyThreads());
        // Call index 1 is the category fetch, since index 0 was the initial load, and it must
        // carry the tapped category's FAMILY_ID of 3.
        assertEquals("3", Backend.calls("selectProduct2").get(1).params.get("FAMILY_ID"));

        tap(products, "Crème hydratante");
        // Tapping a product does nothing but start DetailProductActivity with the product's id in
        // PRODUCT_ID, which is 6 for the cream in Backend's data.
        Intent detail = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(DetailProductActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(6, detail.getIntExtra("PRODUCT_ID", 0));
    }

    @Test
    public void followOrdersOpenTheirLinesAndCancelAWaitingOne() throws Exception {
        DashboardActivity dashboard = dashboard(1, "555123456");
        dashboard.findViewById(R.id.layOrder).performClick();
        RecyclerView orders = dashboard.findViewById(R.id.recyclerViewOrder);
        // The badge reads 1 while three orders are listed, so it does not count every order.
        assertTrue(until(() -> orders.getAdapter().getItemCount() == 3));
        assertTrue(until(() -> text(dashboard.getWindow().getDecorView(), R.id.txtConOrder).equals("1")));

        ClipboardManager clipboard = (ClipboardManager) dashboard.getSystemService(ClipboardManager.class);
        View waitingRow = null;
        List<String> states = new ArrayList<>();
        // Each row is scrolled into view before it is read. The cancel icon must be visible
        // exactly when the state reads the waiting label, and that row is kept for the actions
        // below.
        for (int i = 0; i < 3; i++) {
            View row = row(orders, i);
            states.add(text(row, R.id.txtOrderState));
            boolean waiting = text(row, R.id.txtOrderState).equals("En attente");
            assertEquals("the cancel button shows only on a waiting order", waiting, row.findViewById(R.id.imgClose).getVisibility() == View.VISIBLE);
            if (waiting) waitingRow = row;
        }
        assertEquals(Arrays.asList("Livrée", "Confirmée", "En attente"), states);
        waitingRow.findViewById(R.id.txtOpenOrder).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(until(() -> texts(sheet.findViewById(R.id.recyclerViewCommand)).contains("Crème hydratante")));
        sheet.dismiss();
        waitingRow.findViewById(R.id.txtCopy).performClick();
        // The expected suffix is computed as 2 * 2513, that is 5026.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().endsWith("/order/" + 2 * 2513));

        // The waiting order is row 2 in the list but index 1 in Backend's commands array, so list
        // order is not storage order. After the confirmation, the stored state becomes -1 and the
        // reloaded row shows the cancelled label.
        waitingRow.findViewById(R.id.imgClose).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(until(() -> app.getString(R.string.sent_successfully).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(-1, Backend.data().getJSONArray("commands").getJSONObject(1).getInt("state"));
        assertTrue(until(() -> text(row(orders, 2), R.id.txtOrderState).equals("Annuler par vendeur")));
    }

    @Test
    public void theOrdersTabWithoutSessionLeadsToSignIn() {
        // No session is set here, so the orders tab shows an access button instead of orders.
        DashboardActivity dashboard = open(DashboardActivity.class);
        dashboard.findViewById(R.id.layOrder).performClick();
        dashboard.findViewById(R.id.txtCheckAccess).performClick();
        assertEquals(AuthenticationPhoneActivity.class.getName(), started(dashboard));
    }

    @Test
    public void searchByKeyThenSortByPrice() {
        DashboardActivity dashboard = dashboard(1, "555123456");
        dashboard.findViewById(R.id.laySearch).performClick();
        EditText search = dashboard.findViewById(R.id.editSearch);
        search.setText("e");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(until(() -> dashboard.listItemSearch.size() > 0));
        // The first selectSearchProduct2 call must send the typed key unchanged.
        assertEquals("e", Backend.calls("selectSearchProduct2").get(0).params.get("KEY"));
        StringBuilder found = new StringBuilder();
        // The names are joined into one string so that a failing assertion prints the whole
        // result.
        for (com.cyvelio.Listitem.ListItemProduct product : dashboard.listItemSearch) found.append(product.getName()).append(';');
        assertTrue(found.toString(), found.toString().contains("Crème hydratante"));
        assertFalse("pd 1 is hidden", found.toString().contains("Chargeur rapide"));
        assertFalse("another level is hidden", found.toString().contains("Montre connectée"));
        assertFalse("an invisible product is hidden", found.toString().contains("Lampe de bureau"));

        // sort(null) alternates. The first call requests sortASC and puts the cheapest of the four
        // visible results first, and the second requests sortDESC and puts the dearest first.
        dashboard.sort(null);
        assertTrue(until(() -> !Backend.calls("sortASC").isEmpty() && dashboard.listItemSearch.size() == 4
                && dashboard.listItemSearch.get(0).getName().equals("Crème hydratante")));
        dashboard.sort(null);
        assertTrue(until(() -> !Backend.calls("sortDESC").isEmpty() && dashboard.listItemSearch.get(0).getName().equals("Parfum ambre")));

        // Back from the search page must restore the home page and the home tab, not close the
        // activity.
        dashboard.onBackPressed();
        assertEquals("back from search goes home", View.VISIBLE, dashboard.findViewById(R.id.layHomePage).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.laySearchPage).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.layHome).getVisibility());
    }

    @Test
    public void accountStateBalanceCartBadgeAndDeliveredOrderDialog() throws Exception {
        DashboardActivity dashboard = dashboard(1, "555123456");
        View root = dashboard.getWindow().getDecorView();
        // The client's name, a balance of 2400 and a cart badge of 2 are all filled from Backend
        // after the dashboard opens.
        assertTrue(until(() -> text(root, R.id.txtClientName).equals("Amine Benali")));
        assertTrue(until(() -> text(root, R.id.txtBalance).equals("2400")));
        assertTrue(until(() -> text(root, R.id.txtConCart).equals("2")));
        // A delivered order raises a dialog with its message. The notification stored second for
        // it then has its st field set to 5.
        assertTrue(until(() -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("تم تسليم طلبك بنجاح")));
        assertTrue(until(() -> Backend.data().optJSONArray("notifications").optJSONObject(1).optInt("st") == 5));
    }

    @Test
    public void blockedAccountLevelUpAndNewVersion() throws Exception {
        // The company version is set before opening so the version check reads it, and a dialog
        // titled with the update string is then expected.
        Backend.data().getJSONObject("company").put("version", "1.9");
        dashboard(3, "770000000");
        // All shown dialogs are searched, not only the latest, because the update dialog and the
        // blocked-account dialog both appear for client 3.
        assertTrue(until(() -> ShadowAlertDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "تم حظر حسابك من طرف إدارة التطبيق.".equals(shadowOf((AlertDialog) d).getTitle().toString()))));
        assertTrue(ShadowAlertDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && app.getString(R.string.update).equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))));

        // Opening client 4 must post a notification whose text is the congratulations string, two
        // spaces, then the level, and must save CL_LEVEL as 2.
        dashboard(4, "550000000");
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertTrue(until(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(n ->
                (app.getString(R.string.congratulationsLevel) + "  2").equals(n.extras.getString(Notification.EXTRA_TEXT)))));
        assertEquals(2, prefs().getInt("CL_LEVEL", 0));
    }

    @Test
    public void menuEntriesLanguageAndLogOut() {
        DashboardActivity dashboard = dashboard(1, "555123456");
        View root = dashboard.getWindow().getDecorView();
        dashboard.findViewById(R.id.layMenu).performClick();
        // Each pair maps a string resource name, looked up by name at run time, to the class name
        // of the activity that its menu entry must start.
        String[][] entries = {{"profile", EditProfileActivity.class.getName()}, {"balance", "com.cyvelio.Setting.BalanceActivity"},
                {"cart", CartActivity.class.getName()}, {"about", "com.cyvelio.Setting.ValleycomActivity"},
                {"report", "com.cyvelio.Setting.ReportActivity"}, {"faq", FaqActivity.class.getName()}};
        for (String[] entry : entries) {
            tap(root, app.getString(app.getResources().getIdentifier(entry[0], "string", app.getPackageName())));
            assertEquals(entry[1], shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        }
        tap(root, app.getString(R.string.invite));
        assertEquals(Intent.ACTION_SEND, shadowOf(dashboard).getNextStartedActivity().getAction());
        tap(root, app.getString(R.string.how_to_use));
        assertEquals("https://retail-api.example/guide", shadowOf(dashboard).getNextStartedActivity().getDataString());
        // Contact and location use company info, so the test waits for selectCompanyInfo and idles
        // before tapping them.
        assertTrue(until(() -> !Backend.calls("selectCompanyInfo").isEmpty()));
        idle(200);
        tap(root, app.getString(R.string.contact_us));
        dashboard.findViewById(R.id.layMob).performClick();
        assertEquals("tel:0555000111", shadowOf(dashboard).getNextStartedActivity().getDataString());
        tap(root, app.getString(R.string.location));
        assertEquals("com.google.android.apps.maps", shadowOf(dashboard).getNextStartedActivity().getPackage());

        // The language toggle stores ar, sends it in settingClient and restarts the dashboard.
        dashboard.findViewById(R.id.layLanguage).performClick();
        assertEquals("ar", prefs().getString("LANGUAGE", ""));
        assertTrue(until(() -> !Backend.calls("settingClient").isEmpty()));
        assertEquals("ar", Backend.calls("settingClient").get(0).params.get("LANGUAGE"));

        // The switch restarts the dashboard in the new language; log out from there.
        assertEquals(DashboardActivity.class.getName(), started(dashboard));
        // A fresh instance is opened because the language switch restarted the old one. Confirming
        // log out clears SESSION and leads to phone sign-in.
        dashboard = open(DashboardActivity.class);
        dashboard.findViewById(R.id.layLogOut).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(prefs().getBoolean("SESSION", true));
        assertEquals(AuthenticationPhoneActivity.class.getName(), started(dashboard));
    }

    @Test
    public void exportMyOrdersAsAWorkbookInDownloads() throws Exception {
        DashboardActivity dashboard = dashboard(1, "555123456");
        // Storage permissions are granted before Export is called, so the workbook is written to
        // the public Downloads folder.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dashboard.Export(null);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "CASA SHOP/Mes Commandes");
        // Exactly one non-empty file must appear. Row 1, cell 1 of its first sheet must hold the
        // ordering client's name.
        assertTrue(until(() -> folder.listFiles() != null && folder.listFiles().length == 1 && folder.listFiles()[0].length() > 0));
        try (XSSFWorkbook workbook = new XSSFWorkbook(new FileInputStream(folder.listFiles()[0]))) {
            assertEquals("Nadia Mansouri", workbook.getSheetAt(0).getRow(1).getCell(1).getStringCellValue());
        }
        assertEquals("تم تحميل طلباتك بنجاح", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachListShowsItsEmptyAndErrorPanes() throws Exception {
        // With both calls failing, the catalogue shows its retry pane. The location entry has no
        // company location to open, so it toasts the low-connection string.
        Backend.fail("selectProduct2");
        Backend.fail("selectCompanyInfo");
        DashboardActivity catalogue = open(DashboardActivity.class);
        assertTrue(until(() -> catalogue.findViewById(R.id.layCheck).getVisibility() == View.VISIBLE));
        catalogue.findViewById(R.id.layLocation).performClick();
        assertEquals("no company location yet", app.getString(R.string.lowConnection), ShadowToast.getTextOfLatestToast());
        // After the reset, the retry link reloads and the product list becomes visible.
        Backend.reset();
        catalogue.findViewById(R.id.txtCheck).performClick();
        assertTrue(until(() -> catalogue.findViewById(R.id.recyclerView).getVisibility() == View.VISIBLE));

        // Client 2 has no orders, so the empty pane shows and the badge reads 0.
        DashboardActivity dashboard = dashboard(2, "661234567");
        dashboard.findViewById(R.id.layOrder).performClick();
        assertTrue(until(() -> dashboard.findViewById(R.id.layNoDataOrder).getVisibility() == View.VISIBLE));
        assertEquals("0", text(dashboard.getWindow().getDecorView(), R.id.txtConOrder));

        dashboard.findViewById(R.id.laySearch).performClick();
        EditText search = dashboard.findViewById(R.id.editSearch);
        // This key matches only a product of another level, so the search comes back empty rather
        // than failed. Failing the call and searching again then shows the retry pane instead.
        search.setText("Montre");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue("only a product of another level matches", until(() -> dashboard.findViewById(R.id.layNoDataSearch).getVisibility() == View.VISIBLE));
        Backend.fail("selectSearchProduct2");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(until(() -> dashboard.findViewById(R.id.layCheckSearch).getVisibility() == View.VISIBLE));
    }

    @Test
    public void theNotificationBadgeCountsUnseenNewsAndOpensTheBox() {
        DashboardActivity dashboard = dashboard(1, "555123456");
        View root = dashboard.getWindow().getDecorView();
        // The badge counts only unseen news, which is 1 for this client, and the notifications
        // entry opens the box.
        assertTrue(until(() -> text(root, R.id.txtConNotification).equals("1")));
        tap(root, app.getString(R.string.notifications));
        assertEquals(NotificationBoxActivity.class.getName(), started(dashboard));
    }
}
