/*
 * Lets a user choose which store app to preview. On launch it checks connectivity, then either
 * forwards a saved app id to ClientProfileActivity or sets up a live store search. Each edit of
 * the search field queries StoreApi and fills the list with "name (website)" rows, kept
 * index-aligned with the App objects in searchResults. A tapped row either launches
 * SplashScreenActivity in developer mode, opens a store at once after saving its id, or first
 * demands a four-digit passcode matching the chosen App. The choice is shared through
 * AppConfig.appId, Prefs "APP_ID" and the static ClientProfileActivity.storeInfo, which openClient
 * reads to pick its target screen.
 */
package com.qualaro.robin.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crafterscorner.R;
import com.qualaro.model.App;
import com.qualaro.model.AppConfig;
import com.qualaro.robin.db.ActivityHelper;
import com.qualaro.robin.storage.Prefs;
import com.qualaro.robin.parser.Callback;
import com.qualaro.robin.parser.StoreApi;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.FontButton;
import com.qualaro.widget.other.MessageDialog;

import io.intercom.android.sdk.Intercom;

import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends AppCompatActivity {

    /*******variables for store setup*****/
    EditText searchTextField;
    /**
     * Manual app-id entry widgets, bound only in initViews, so they stay null until that runs.
     */
    EditText appIdEditText;
    SearchView searchView;
    ListView searchList;
    EditText searchEditText;
    ArrayAdapter resultsAdapter;
    RelativeLayout searchViewContainer;
    LinearLayout passcodeLayout;
    LinearLayout searchBar;
    FontButton submitAppIdButton;
    /**
     * Counts taps on the hidden frame for the activity's whole life and is never reset, so the
     * developer-mode toggle fires on the 5th, 10th, 15th tap and so on.
     */
    int tapCount;
    /**
     * One-character passcode fields, looked up only in showPasscodeScreen; they and passcodeLayout
     * stay null until a passcode store is chosen.
     */
    EditText passcodeDigit1, passcodeDigit2, passcodeDigit3, passcodeDigit4;


    String searchQuery;
    String appId;
    ActivityHelper activityHelper;
    /**
     * Kept index-aligned with the list rows: searchClients builds row i from element i, so a
     * clicked position indexes straight into this list. Each non-empty search result replaces it.
     */
    List<App> searchResults = new ArrayList<>();
    /**
     * The App picked from the list; verifyPasscode compares typed digits against its passcode, and
     * it stays null until openResultAt sets it.
     */
    App selectedClient = null;


    Button hiddenButton;
    FrameLayout hiddenFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        searchViewContainer = (RelativeLayout) findViewById(R.id.searchview_container);
        searchBar = (LinearLayout) findViewById(R.id.linearlayout_searchbar);
        LinearLayout appIdLayout = (LinearLayout) findViewById(R.id.linearlayout_appid);
        searchEditText = (EditText) findViewById(R.id.search_edit_txt);
        // Hides the Intercom messenger launcher while this screen is shown.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
        searchViewContainer.setVisibility(View.GONE);
        searchList = (ListView) findViewById(R.id.srch_list);
        activityHelper = new ActivityHelper(this);

        try {
            // When offline the warning dialog is shown and onCreate returns before the saved-id
            // check and setupSearch, so no search listeners are attached.
            if (!ViewUtils.isConnected(this)) {

                new MessageDialog().showMessage(this
                        , getResources().getString(R.string.popup_title_warning)
                        , getResources().getString(R.string.internet_unavailable_message), true);
                return;
            }


        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

            appIdLayout.setVisibility(View.GONE);
            searchBar.setVisibility(View.VISIBLE);
            // A previously chosen app id from Prefs; when present the search is skipped,
            // ClientProfileActivity opens with it as "appid", and finish() removes this screen
            // from the back stack.
            String id = Prefs.getString("APP_ID", "");

            if (!id.equalsIgnoreCase("")) {
                Intent intent = new Intent(this, ClientProfileActivity.class);
                intent.putExtra("appid", id);
                startActivity(intent);
                finish();
            } else {
                setupSearch();
            }

    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time: the results overlay first, then the passcode screen,
        // which restores the search bar and clears the query; otherwise default back.
        // passcodeLayout is assigned only in showPasscodeScreen, so before that its check throws
        // and the catch falls back to the default behaviour.
        try {
            if (searchViewContainer.getVisibility() == View.VISIBLE) {
                searchViewContainer.setVisibility(View.GONE);
            } else if (passcodeLayout.getVisibility() == View.VISIBLE) {
                passcodeLayout.setVisibility(View.GONE);
                searchBar.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.GONE);
                // Clearing the text fires the TextWatcher; searchClients ignores the empty query,
                // so no request is sent.
                searchEditText.setText("");
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }

    }

    /**
     * Binds the manual app-id field, prefilled from the saved "APP_ID", and routes both the submit
     * button and the keyboard's editor action to submitAppId.
     */
    private void initViews() {

        appIdEditText = (EditText) findViewById(R.id.application_id);
        submitAppIdButton = (FontButton) findViewById(R.id.submit_appid);
        appIdEditText.setText(Prefs.getString("APP_ID"));
        ViewUtils.setStatusBarColor(this, getResources().getColor(R.color.preview_toolbar_color));

        submitAppIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitAppId();
            }
        });

        appIdEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                submitAppId();
                // Returning false leaves the editor action unconsumed, so its default handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * The id is lowercased, e.g. "MyStore" becomes "mystore", and written to AppConfig and Prefs
     * before openClient runs, because openClient reads AppConfig.appId; with isApp true an id
     * longer than one character launches SplashScreenActivity.
     */
    private void submitAppId() {
        if (appIdEditText.getText() != null) {
            appId = appIdEditText.getText().toString().toLowerCase();
            AppConfig.appId = appId;
            Prefs.putString("APP_ID", appId);
            openClient("", true);
        }
    }

    /**
     * Swaps the search bar for four single-digit passcode fields, focuses the first and raises the
     * soft keyboard; the key listeners then move focus forward as digits arrive and backward on
     * delete, and a filled last field triggers verifyPasscode.
     */
    private void showPasscodeScreen() {

        searchTextField.setVisibility(View.GONE);
        searchBar.setVisibility(View.GONE);
        passcodeLayout = (LinearLayout) findViewById(R.id.passcode_layout);

        passcodeLayout.setVisibility(View.VISIBLE);
        passcodeDigit1 = (EditText) findViewById(R.id.passcode1_textview);
        passcodeDigit2 = (EditText) findViewById(R.id.passcode2_textview);
        passcodeDigit3 = (EditText) findViewById(R.id.passcode3_textview);
        passcodeDigit4 = (EditText) findViewById(R.id.passcode4_textview);

        // setShowSoftInputOnFocus exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            passcodeDigit1.setShowSoftInputOnFocus(true);
            passcodeDigit2.setShowSoftInputOnFocus(true);
            passcodeDigit3.setShowSoftInputOnFocus(true);
            passcodeDigit4.setShowSoftInputOnFocus(true);
        }

        passcodeDigit1.requestFocus();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(passcodeDigit1, InputMethodManager.SHOW_IMPLICIT);


        // Shared by all four fields; it always returns false, so the EditText still processes
        // every key itself and this listener only moves focus or starts verification.
        View.OnKeyListener onKeyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                EditText editText = (EditText) view;
                // An empty field with Delete steps back, e.g. Delete in an empty third field
                // focuses the second; the first field has no predecessor, so focus stays put.
                if (editText.getText().length() == 0) {
                    Log.e("key event", keyEvent.getNumber() + "");
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                        if (editText == passcodeDigit2) {
                            passcodeDigit1.requestFocus();
                        } else if (editText == passcodeDigit3) {
                            passcodeDigit2.requestFocus();
                        } else if (editText == passcodeDigit4) {
                            passcodeDigit3.requestFocus();
                        }

                    }

                    return false;

                } else {
                    if (editText == passcodeDigit1) {
                        passcodeDigit2.requestFocus();
                    } else if (editText == passcodeDigit2) {
                        passcodeDigit3.requestFocus();
                    } else if (editText == passcodeDigit3) {
                        passcodeDigit4.requestFocus();
                    } else if (editText == passcodeDigit4) {
                        verifyPasscode();

                    }

                }
                return false;
            }
        };

        // The keyboard's done action on the last field verifies only when that field holds exactly
        // one character.
        passcodeDigit4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (passcodeDigit4.length() == 1) {
                    verifyPasscode();
                }
                return false;
            }
        });


        passcodeDigit1.setOnKeyListener(onKeyListener);
        passcodeDigit2.setOnKeyListener(onKeyListener);
        passcodeDigit3.setOnKeyListener(onKeyListener);
        passcodeDigit4.setOnKeyListener(onKeyListener);


    }

    /**
     * Concatenates the four fields in order, e.g. "4","0","2","7" gives "4027"; it proceeds only
     * with a selected client and exactly four characters, and a mismatch does nothing, leaving the
     * digits for the user to change.
     */
    private void verifyPasscode() {
        String passcodeText = passcodeDigit1.getText().toString() + passcodeDigit2.getText().toString()
                + passcodeDigit3.getText().toString() + passcodeDigit4.getText().toString();
        if (selectedClient != null && passcodeText.length() == 4) {
            if (selectedClient.getPasscode().equals(passcodeText)) {

                if (passcodeLayout != null) {
                    passcodeLayout.setVisibility(View.GONE);
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(passcodeDigit4, InputMethodManager.SHOW_IMPLICIT);

                // The selection is published to the static ClientProfileActivity.storeInfo and to
                // AppConfig.appId before openClient, which checks both to choose its target.
                ClientProfileActivity.storeInfo = selectedClient;
                appId = selectedClient.getAppId();
                AppConfig.appId = appId;
                // With developer mode on, openClient starts SplashScreenActivity; otherwise it
                // opens ClientProfileActivity, which depends on the storeInfo set above.
                openClient("", Prefs.getBoolean("developer_mode_enabled"));
                Prefs.putString("APP_ID", selectedClient.getAppId());
            }

        }
    }

    /**
     * Looks up the search widgets and attaches every listener inside one try, so a missing view
     * stops the wiring at that point and is only logged.
     */
    private void setupSearch() {
        try {
            searchEditText = (EditText) findViewById(R.id.search_edit_txt);
            searchView = (SearchView) findViewById(R.id.searchview);
            searchTextField = (EditText) findViewById(R.id.search_text);
            searchBar = (LinearLayout) findViewById(R.id.linearlayout_searchbar);
            hiddenButton = (Button) findViewById(R.id.button_hidden);
            hiddenFrame = (FrameLayout) findViewById(R.id.hidden_frame);

            searchView.setQueryHint("Enter Your Store Name ");
            searchEditText.setFocusable(true);


            // The clicked position indexes searchResults directly because the rows were built from
            // it in the same order.
            searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // Developer mode opens the store directly; a Shopify store asks for its passcode first
                    if (Prefs.getBoolean("developer_mode_enabled") && !searchResults.get(index).getPlatform().equalsIgnoreCase("Shopify")) {
                        AppConfig.appId = searchResults.get(index).getAppId();
                        Intent splashScreen = new Intent(PreviewActivity.this, SplashScreenActivity.class);
                        splashScreen.putExtra("preview", false);
                        startActivity(splashScreen);
                    } else {
                        openResultAt(index);
                    }

                }
            });

            // Every fifth tap on the hidden frame toggles developer mode
            hiddenFrame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tapCount++;
                    // Example: taps one to four do nothing, the fifth sets the flag to the
                    // opposite of its stored value, and the tenth flips it back.
                    if (tapCount % 5 == 0) {

                        if (Prefs.getBoolean("developer_mode_enabled")) {
                            Prefs.putBoolean("developer_mode_enabled", false);
                            Toast.makeText(PreviewActivity.this, "Developer mode is disabled", Toast.LENGTH_SHORT).show();
                        } else {
                            Prefs.putBoolean("developer_mode_enabled", true);
                            Toast.makeText(PreviewActivity.this, "Developer mode is enabled", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

            // Every edit starts a new StoreApi lookup with the whole current text of the field.
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    searchEditText.setCursorVisible(true);
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // afterTextChanged runs right after this and hides the list again;
                    // searchClients makes it visible once results arrive.
                    searchList.setVisibility(View.VISIBLE);
                    searchQuery = searchEditText.getText().toString();
                    searchClients(searchQuery);
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    searchList.setVisibility(View.GONE);
                }
            });


            // Tapping the bar focuses the search field, raises the keyboard and shows the overlay
            // that holds the results list.
            searchBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchEditText.requestFocus();
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
                            searchViewContainer.setVisibility(View.VISIBLE);
                            searchEditText.setFocusable(true);
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the chosen App and its platform in AppConfig and hides the overlay. It then either
     * opens a store that needs no passcode at once, saving its id wherever openClient and later
     * screens read it, or shows the passcode screen for a "Shopify" store.
     */
    private void openResultAt(int index) {
        String currentName = searchResults.get(index).toString();

        if (searchResults.size() > index) {

            searchViewContainer.setVisibility(View.GONE);
            selectedClient = searchResults.get(index);
            AppConfig.platform = selectedClient.getPlatform();

            if (!selectedClient.getPlatform().toLowerCase().equals("Shopify".toLowerCase())) {

                // A 300 ms delayed task repeats the save and calls openClient("", false), but only
                // if the selected client's name still appears in the string captured from the
                // tapped App before the delay.
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currentName.contains(selectedClient.getName())) {
                            ClientProfileActivity.storeInfo = selectedClient;
                            appId = selectedClient.getAppId();
                            AppConfig.appId = appId;
                            Prefs.putString("APP_ID", selectedClient.getAppId());
                            openClient("", false);
                        }
                    }
                },300);
                ClientProfileActivity.storeInfo = selectedClient;
                appId = selectedClient.getAppId();
                Log.e("app_id","is" + appId);
                AppConfig.appId = appId;
                Prefs.putString("APP_ID", selectedClient.getAppId());

                Intent intent = new Intent(this, ClientProfileActivity.class);
                intent.putExtra("query", searchQuery);
                intent.putExtra("query", appId);
                startActivity(intent);


            } else {
                showPasscodeScreen();
            }

        } else {
            openClient(currentName.split("\\(")[0].trim().toLowerCase().split(" ")[0], false);
        }

    }

    /**
     * Ignores empty queries; an empty result list returns early, leaving the previous rows and
     * searchResults in place.
     */
    private void searchClients(String query) {
        if (query.length() < 1) return;
        StoreApi.fetchAppInfo(query, true, new Callback<List>() {
            @Override
            public void onSuccess(List data) {
                if (data.size() == 0) {
                    return;
                }

                // searchResults and the adapter rows are rebuilt together so their indexes stay
                // aligned; each row is the name plus the website in parentheses, e.g. name "Blue
                // Fox" and website "bluefox.com" give "Blue Fox (bluefox.com)".
                searchResults = data;
                List dataList = new ArrayList();
                for (int i = 0; i < data.size(); i++) {
                    App app = ((App) data.get(i));
                    dataList.add(app.getName() + " (" + app.getWebsite() + ")");
                }
                // A fresh adapter is built for every result set instead of updating the previous
                // one.
                resultsAdapter = new ArrayAdapter(PreviewActivity.this, android.R.layout.simple_list_item_1, dataList);
                searchList.setVisibility(View.VISIBLE);
                searchList.setAdapter(resultsAdapter);
                resultsAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMsg) {
                Log.d("Client Profile", errorMsg);
            }
        });
    }

    /**
     * A non-empty query opens ClientProfileActivity with it as "query". Otherwise AppConfig.appId
     * must have at least two characters: isApp starts SplashScreenActivity, else
     * ClientProfileActivity opens only when storeInfo is set, and nothing happens when it is null.
     * A shorter id, such as "a", shows the invalid-id message.
     */
    private void openClient(String query, boolean isApp) {
        if (query.length() > 0) {
            Intent intent = new Intent(this, ClientProfileActivity.class);
            intent.putExtra("query", query);
            startActivity(intent);
        } else if (AppConfig.appId.length() > 1) {
            if (isApp) {
                Intent intent = new Intent(this, SplashScreenActivity.class);
                // NEW_TASK with CLEAR_TASK makes the started screen the root of a fresh task,
                // finishing this activity and everything beneath it, so back cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("preview",false);
                startActivity(intent);
            } else if (ClientProfileActivity.storeInfo != null) {
                Intent intent = new Intent(this, ClientProfileActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("query", appId);
                startActivity(intent);
            }

        } else {
            new MessageDialog().showMessage(this, "Message", "Please enter a valid app id");
        }
    }


}
