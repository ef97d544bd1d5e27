package com.fenbevik.fenbevik;

import app.ui.IntentLauncher;
import de.solnotia.intercomlib.activities.MainContainerActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;

public class FenbeVikActivity extends Activity {
    private static final String VERSION = "5.44";

    /**
     * Opens the main screen, whose first tab is the live (intercom) fragment. With a null intent
     * the target starts without an intercom_id extra. A given intent is handed on as the main
     * screen reads it: a shared text as the SEND it is, a live route's intercom_id in a VIEW.
     * finish() drops this activity, so Back does not return to it.
     */
    public final void startIntercom(Intent intent) {
        Intent i = new Intent(this, MainContainerActivity.class);
        i.putExtra("VERSION", VERSION);
        if (intent != null) {
            i.setAction(intent.getAction() != null ? intent.getAction() : Intent.ACTION_VIEW);
            i.setType(intent.getType());
            i.putExtras(intent);
        }
        startActivity(i);
        finish();
    }

    public static final int DEFAULT_CODE = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Only ACTION_SEND with type text/plain forwards the incoming intent. SEND with any other
        // or a null type, and any other action except VIEW, fall through to startIntercom(null).
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                startIntercom(intent);
                return;
            }
        } else if (Intent.ACTION_VIEW.equals(action)) {
            HashMap<String, IntentLauncher> urlCustoms = new HashMap<>();
            IntentLauncher intentLauncher = new IntentLauncher(this, 3);
            urlCustoms.put("live".toLowerCase(), intentLauncher);
            // <scheme>://<route>/<path>, as in MainContainerActivity; an unknown route opens the
            // main screen plainly.
            Uri uri = intent.getData();
            String[] uriParts = uri != null ? uri.toString().split("://") : new String[0];
            if (uriParts.length >= 2) {
                String[] routeParts = uriParts[1].split("/", 2);
                IntentLauncher launcher = urlCustoms.get(routeParts[0].toLowerCase());
                if (launcher != null && routeParts.length >= 2) {
                    launcher.launch(routeParts[1]);
                    return;
                }
            }
        }
        startIntercom(null);
    }
}
