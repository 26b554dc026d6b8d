/*
 * Shows a store's profile (logo, name, description, owner, email and website) and lets the user
 * open the app or log out. The store data comes from the first source available: the static
 * storeInfo left by an earlier load, then a "query" URL extra, then an "appid" extra. If none of
 * these exists, the activity closes. A successful fetch stores the first App in storeInfo and its
 * id in AppConfig.appId, then fills the views and registers the user with Intercom. Failures on
 * the appid path, and logging out, remove the saved "APP_ID" preference and return to
 * PreviewActivity.
 */
package com.qualaro.robin.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crafterscorner.R;
import com.squareup.picasso.Picasso;
import com.qualaro.model.App;
import com.qualaro.model.AppConfig;
import com.qualaro.robin.storage.Prefs;
import com.qualaro.robin.parser.Callback;
import com.qualaro.robin.parser.StoreApi;
import com.qualaro.widget.other.FontTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.identity.Registration;

import java.util.List;

public class ClientProfileActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity; a later launch reuses it and makes no network request.
     */
    public static App storeInfo;
    String appId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client_profile);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent i = getIntent();

        String apiUrl = i.getStringExtra("query");
        appId = i.getStringExtra("appid");

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);

        // Views are filled only after storeInfo is set, because populateViews and
        // registerIntercomUser read it without null checks.
        if (storeInfo != null) {
            populateViews();
            registerIntercomUser();

        } else if (apiUrl != null) {

            StoreApi.fetchAppInfo(apiUrl, true, new Callback<List>() {
                @Override
                public void onSuccess(List result) {

                    // An empty result on the query path leaves the screen unfilled, with no
                    // message.
                    if(result.size() > 0) {
                        storeInfo = (App) result.get(0);
                        AppConfig.appId = storeInfo.getAppId();
                        populateViews();
                        registerIntercomUser();
                    }
                }

                @Override
                public void onError(String msg) {

                    // The query path only reports a failure; the saved app id is kept and the
                    // activity stays open.
                    Log.d("Client Profile", msg);
                    Toast.makeText(ClientProfileActivity.this, getResources().getString(R.string.generic_error_message), Toast.LENGTH_LONG).show();
                }
            });

        }
        else if(appId != null){
            StoreApi.fetchAppInfo(appId, false, new Callback<List>() {
                @Override
                public void onSuccess(List result) {

                    if(result.size() > 0) {
                        storeInfo = (App) result.get(0);
                        AppConfig.appId = storeInfo.getAppId();
                        populateViews();
                        registerIntercomUser();

                    }else{
                        Prefs.remove("APP_ID");
                        finish();
                        Intent i = new Intent(ClientProfileActivity.this, PreviewActivity.class);
                        startActivity(i);
                    }

                }

                @Override
                public void onError(String msg) {

                    Log.d("Client Profile", msg);

                    Prefs.remove("APP_ID");
                    finish();
                    Intent i = new Intent(ClientProfileActivity.this, PreviewActivity.class);
                    startActivity(i);
                }
            });

        }

        else{
            finish();
        }

    }

    /**
     * Binds storeInfo to the layout and sets the two click handlers. It requires storeInfo to be
     * non-null.
     */
    private void populateViews() {

        CircleImageView storeLogo = (CircleImageView) findViewById(R.id.store_logo);
        FrameLayout open_layout = (FrameLayout) findViewById(R.id.openapp_layout);
        FontTextView app_name = (FontTextView) findViewById(R.id.app_name_textview);
        FontTextView desc_text = (FontTextView) findViewById(R.id.desc_textview);
        FontTextView name_text = (FontTextView) findViewById(R.id.name_textview);
        FontTextView email_text = (FontTextView) findViewById(R.id.email_textview);
        FontTextView website_text = (FontTextView) findViewById(R.id.website_textview);
        FontTextView logOutTxt = (FontTextView) findViewById(R.id.log_out_txt);
        LinearLayout logOutLayout = (LinearLayout) findViewById(R.id.log_out_linear);


        // Picasso is called only for a non-empty logo URL, so an empty one leaves the default
        // image.
        if (storeInfo.getLogoUrl().length() > 0)
            Picasso.with(this).load(storeInfo.getLogoUrl()).into(storeLogo);

        app_name.setText(storeInfo.getName());
        desc_text.setText(storeInfo.getDescription());
        name_text.setText(storeInfo.getOwnerName());
        email_text.setText(storeInfo.getEmail());
        website_text.setText(storeInfo.getWebsite());


        open_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The app opens only when AppConfig.appId is longer than one character; otherwise
                // the tap does nothing.
                if (AppConfig.appId.length() > 1) {

                    Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
                    Intent intent = new Intent(ClientProfileActivity.this, SplashScreenActivity.class);
                    intent.putExtra("preview", false);
                    startActivity(intent);
                }

            }
        });

        logOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ClientProfileActivity.this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.popup_title_warning));
                alertDialogBuilder
                        .setMessage(getResources().getString(R.string.logout_confirm_message))
                        .setPositiveButton("YES",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {

                                // The launcher is hidden before the Intercom logout, and the saved
                                // id is removed before the activity closes, so the next start goes
                                // to PreviewActivity.
                                Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
                                Intercom.client().logout();
                                Prefs.remove("APP_ID");
                                finish();
                                Intent i = new Intent(ClientProfileActivity.this, PreviewActivity.class);
                                startActivity(i);
                            }
                        })
                        .setNegativeButton("NO",new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.dismiss();
                            }
                        });

                alertDialogBuilder.show();
            }
        });

    }

    /**
     * Registers an identified Intercom user by the store email and shows the launcher. This
     * happens only when the platform matches the literal, ignoring case, so other platforms get
     * neither step.
     */
    private void registerIntercomUser(){

        if(storeInfo.getPlatform().toLowerCase().equals("Shopify".toLowerCase())) {

            Registration registration = Registration.create()
                    .withEmail(storeInfo.getEmail());

            Intercom.client().registerIdentifiedUser(registration);
            Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);

        }

    }

}
