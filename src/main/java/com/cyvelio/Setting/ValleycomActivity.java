/*
 * Shows admin contact details saved in the "DataSaved" preferences and opens them in other apps.
 * onCreate reads the about text and three contact strings. It hides each contact row whose stored
 * value is the literal text "null", and hides the whole contact block when all three are. The web
 * and Facebook rows open their stored address as a link, while the number stored under ADMIN_IN
 * drives both the WhatsApp and the Viber rows. layValleyCom opens one fixed page.
 */
package com.cyvelio.Setting;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvelio.R;

public class ValleycomActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;

    LinearLayout layContact;
    RelativeLayout layWeb;
    RelativeLayout layFacebook;
    RelativeLayout layViber;
    RelativeLayout layLinkedin;

    TextView txtAbout;

    /**
     * Filled from preferences in onCreate and read later by the click lambdas.
     */
    String wb = "";
    String fb = "";
    String in = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        setContentView(R.layout.activity_valleycom);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        layContact = findViewById(R.id.layContact);
        layWeb = findViewById(R.id.layWeb);
        layFacebook = findViewById(R.id.layFacebook);
        layViber = findViewById(R.id.layViber);
        layLinkedin = findViewById(R.id.layLinkedin);

        txtAbout = findViewById(R.id.txtAbout);

        sharedPreferences = getSharedPreferences("DataSaved", Context.MODE_PRIVATE);

        txtAbout.setText(sharedPreferences.getString("ADMIN_ABOUT", ""));
        wb = sharedPreferences.getString("ADMIN_WEB", "");
        fb = sharedPreferences.getString("ADMIN_FB", "");
        in = sharedPreferences.getString("ADMIN_IN", "");

        // Values are compared to "null" after trimming and ignoring case, so "NULL" and " null "
        // also hide a row.
        if (wb.trim().equalsIgnoreCase("null") && fb.trim().equalsIgnoreCase("null") && in.trim().equalsIgnoreCase("null")) {
            layContact.setVisibility(View.GONE);
        } else {

            if (wb.trim().equalsIgnoreCase("null")) {
                layWeb.setVisibility(View.GONE);
            }
            if (fb.trim().equalsIgnoreCase("null")) {
                layFacebook.setVisibility(View.GONE);
            }
            // One stored number feeds both rows, so they hide together.
            if (in.trim().equalsIgnoreCase("null")) {
                layLinkedin.setVisibility(View.GONE);
                layViber.setVisibility(View.GONE);
            }
        }

        layWeb.setOnClickListener(view -> {
            try {
                String url = "" + wb;
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;
                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
                openUrlIntent.setData(Uri.parse(url));
                startActivity(openUrlIntent);
            } catch (ActivityNotFoundException e) {
                // Only a missing handler app is caught here.
                Toast.makeText(getApplicationContext(), getString(R.string.url_invalid), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        });

        layFacebook.setOnClickListener(view -> {
            try {
                String url = "" + fb;
                if (!url.startsWith("http://") && !url.startsWith("https://"))
                    url = "http://" + url;
                Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
                openUrlIntent.setData(Uri.parse(url));
                startActivity(openUrlIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), getString(R.string.url_invalid), Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        });

        // Opens a WhatsApp chat with the stored number, prefixed with calling code 213
        layLinkedin.setOnClickListener(view -> {
            // formatNumber may regroup the combined digits, and its result is used unchanged to
            // build the jid below.
            String url = PhoneNumberUtils.formatNumber("213" + in);
            try {
                Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "");
                sendIntent.putExtra("jid", url + "@s.whatsapp.net");
                sendIntent.setPackage("com.whatsapp");
                startActivity(sendIntent);
            } catch (Exception e) {
                // Any failure, including a missing app, shows the exception text.
                Toast.makeText(getApplicationContext(), "Error : " + e.toString(), Toast.LENGTH_SHORT).show();
            }
        });

        layViber.setOnClickListener(view -> {
            String url = PhoneNumberUtils.formatNumber("213" + in);
            try {
                // The number is URL-encoded into a tel: URI and sent to Viber's WelcomeActivity by
                // class name; if that cannot start, the catch shows a fixed message.
                Uri uri = Uri.parse("tel:" + Uri.encode(url));
                Intent vibeIntent = new Intent(Intent.ACTION_VIEW);
                vibeIntent.setClassName("com.viber.voip", "com.viber.voip.WelcomeActivity");
                vibeIntent.setData(uri);
                startActivity(vibeIntent);
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "Viber app not found", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void layBack(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Opens a fixed page link through whichever app handles ACTION_VIEW for it; as with layBack,
     * the View parameter fits a layout click handler.
     */
    public void layValleyCom(View view) {
        Intent openUrlIntent = new Intent(Intent.ACTION_VIEW);
        openUrlIntent.setData(Uri.parse("https://www.facebook.com/example.page/"));
        startActivity(openUrlIntent);
    }
}
