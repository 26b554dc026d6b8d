/*
 * Signs a customer in, through StorefrontRequests when AppConfig.platform is "Shopify", or
 * otherwise by posting email, password and app id to "/v1/login". The "source" extra decides what
 * the screen offers and where it goes next. From the cart with guest checkout enabled, it shows
 * register and guest buttons, and a successful cart login opens an address or order summary screen
 * before finishing. The login button validates the input, then attemptLogin picks the backend,
 * with showProgress and hideProgress bracketing the request through the shared progressDialog
 * field. On success the email is saved in Prefs, and onCreate uses it to prefill the field next
 * time.
 */
package com.qualaro.robin.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crafterscorner.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Customer;
import com.qualaro.model.Settings;
import com.qualaro.robin.db.ActivityHelper;
import com.qualaro.robin.storage.Prefs;
import com.qualaro.robin.parser.Callback;
import com.qualaro.robin.parser.StorefrontRequests;
import com.qualaro.robin.parser.StoreApi;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.FontButton;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.other.MessageDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login Activity for user
 * <p>
 */
public class LoginActivity extends AppCompatActivity {

    EditText emailEditText, passwordEditText;
    FontButton loginButton, registerButton , guestButton;
    FontTextView newUserTextView, newUserLabel, guestUserTextView, forgotPasswordText, havingTroubleText;
    ActivityHelper sessionHelper;
    LinearLayout registerLayout, formLayout;
    /**
     * showProgress replaces this dialog on every call, so hideProgress can only dismiss the most
     * recent one.
     */
    AlertDialog progressDialog;
    /**
     * This value is forwarded to every screen opened from here and compared with "cart" to pick
     * the layout and the post-login route.
     */
    String source = "";
    RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailEditText = findViewById(R.id.email_edittext);
        passwordEditText = findViewById(R.id.user_password);
        loginButton = findViewById(R.id.login_button);
        registerButton = findViewById(R.id.reg_button);
        guestButton = findViewById(R.id.guest_button);
        forgotPasswordText = findViewById(R.id.forgot_password_text);
        newUserTextView = findViewById(R.id.newuser_textview);
        newUserLabel = findViewById(R.id.new_user);
        guestUserTextView = findViewById(R.id.guest_user_textview);
        registerLayout = findViewById(R.id.linear);
        formLayout = findViewById(R.id.linear_layout);
        havingTroubleText = findViewById(R.id.having_trouble_text);
        rootLayout = findViewById(R.id.root_login_layout);
        // The screen needs a non-null "source" extra, because source is dereferenced below without
        // a null check.
        source = getIntent().getStringExtra("source");

        // session helper to manage session of activity
        sessionHelper = new ActivityHelper(this);

        // These parseColor calls are outside any try, so the AppConfig colours must be valid
        // colour strings or onCreate throws.
        newUserTextView.setTextColor(Color.parseColor(AppConfig.accentColor));
        forgotPasswordText.setTextColor(Color.parseColor(AppConfig.accentColor));
        registerButton.setTextColor(Color.parseColor(AppConfig.primaryColor));
        guestButton.setTextColor(Color.parseColor(AppConfig.primaryColor));

        // A single GradientDrawable with a 3px primary-colour stroke is shared by both buttons. No
        // fill colour is set, so only the outline shows.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setStroke(3, Color.parseColor(AppConfig.primaryColor));

        guestButton.setBackground(gradientDrawable);
        registerButton.setBackground(gradientDrawable);
        // Password reset is offered only on Shopify, which matches the backend chosen in
        // attemptLogin.
        if(!AppConfig.platform.equals("Shopify")) {
            forgotPasswordText.setVisibility(View.GONE);
            havingTroubleText.setVisibility(View.GONE);
        }else{
            forgotPasswordText.setVisibility(View.VISIBLE);
            havingTroubleText.setVisibility(View.VISIBLE);
        }

        // This passes an empty source and finishes, so going back from the reset screen does not
        // return here.
        forgotPasswordText.setOnClickListener(v -> {
            Intent i = new Intent(LoginActivity.this, ResetPasswordActivity.class);
            i.putExtra("source","");
            startActivity(i);
            finish();
        });

        // setting up things based on the source from which user has come for login
        if (source.equalsIgnoreCase("cart") && Settings.guestCheckoutEnabled) {
            // In this mode the keyboard starts hidden, and the register and guest buttons replace
            // the new-user link. This check ignores case, but the post-login routing uses equals,
            // so only the exact "cart" opens the address screens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            registerButton.setVisibility(View.VISIBLE);
            guestButton.setVisibility(View.VISIBLE);
            newUserTextView.setVisibility(View.GONE);
            newUserLabel.setVisibility(View.GONE);
        } else {
            registerButton.setVisibility(View.GONE);
            guestButton.setVisibility(View.GONE);
            newUserTextView.setVisibility(View.VISIBLE);
            newUserLabel.setVisibility(View.VISIBLE);
        }
        try {
            // A saved email is prefilled and focus moves to the password field. The cast below
            // assumes the button background is a GradientDrawable; any other type throws, and the
            // exception is printed after the prefill has happened.
            if (Prefs.getString("CustomerEmailPrefs").length() > 0) {
                emailEditText.setText(Prefs.getString("CustomerEmailPrefs"));
                passwordEditText.requestFocus();
            }
            ((GradientDrawable) loginButton.getBackground()).setColor(Color.parseColor(AppConfig.primaryColor));
        } catch (Exception e) {
            e.printStackTrace();
        }


        // method handling for EditorActionListener in password edittext on keyboard
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action on the password field runs the same validation as a tap.
                // Returning false reports the action as not consumed.
                loginButton.performClick();
                return false;
            }
        });

        ////////////////////////////////////////////////////////////////////////////////
        // events performs on different views
        ///////////////////////////////////////////////////////////////////////////////

        guestButton.setOnClickListener(view -> {
            // Guest checkout reuses RegisterActivity with "guestcheckout" true. Calling finish
            // removes the login screen from the back stack.
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            intent.putExtra("source", source);
            intent.putExtra("guestcheckout", true);
            startActivity(intent);
            finish();
        });

        // Unlike the new-user link and the register button, this route does not set
        // FLAG_ACTIVITY_CLEAR_TOP.
        registerLayout.setOnClickListener(view -> {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            intent.putExtra("source", source);
            startActivity(intent);

            finish();
        });

        loginButton.setOnClickListener(view -> {
            String email = emailEditText.getText().toString();
            String password = passwordEditText.getText().toString();

            if (email.isEmpty()) {
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.enter_your_email_message),
                        Toast.LENGTH_LONG).show();
            } else if (password.isEmpty()) {
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.enter_your_password_message),
                        Toast.LENGTH_LONG).show();
            } else {
                if(ViewUtils.isValidEmail(email))
                    attemptLogin();
                else
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.invalid_email_message),
                            Toast.LENGTH_LONG).show();
            }
        });

        newUserTextView.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            intent.putExtra("source", source);
            // With CLEAR_TOP, an existing RegisterActivity in the task is brought forward and the
            // activities above it are closed.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });

        registerButton.setOnClickListener(view -> {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            intent.putExtra("source", source);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });

        // This makes a second attempt to colour the button, this time through a ShapeDrawable
        // cast. Any failure is caught and printed.
        tintLoginButton();
        // ViewUtils.trackScreen receives the login screen title as the screen name.
        ViewUtils.trackScreen(this,getResources().getString(R.string.title_activity_login));
    }

    @Override
    public void onBackPressed() {
        // Back only closes this screen; no other activity is started.
        finish();
    }

    private void tintLoginButton() {
        try {
            ((ShapeDrawable) loginButton.getBackground()).setTint(Color.parseColor(AppConfig.primaryColor));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void attemptLogin() {
        String email = emailEditText.getText().toString();
        String password = passwordEditText.getText().toString();

        if (email != null && password != null) {

            try {
                // This uses the same platform test that controls the forgot-password link in
                // onCreate.
                if(AppConfig.platform.equals("Shopify")) {
                    loginShopify();
                }else{
                    loginCustomer();

                }

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void loginShopify(){
        try {   //Shopify Login
            // The dialog is shown before the request so the user cannot interact while it runs.
            // Both callbacks dismiss it.
            showProgress();
            StorefrontRequests.login(emailEditText.getText().toString(), passwordEditText.getText().toString(), new Callback<Customer>() {
                @Override
                public void onSuccess(Customer customer) {
                    // Only the email and access token are stored, and any saved "CustomerPassword"
                    // entry is removed.
                    StoreApi.updateCustomerTags();
                    Prefs.putString("CustomerEmailPrefs", customer.email);
                    Prefs.putString("CustomerAccessToken", customer.accessToken);
                    Prefs.remove("CustomerPassword"); // kept in plain text by earlier builds
                    // This uses case-sensitive equals. A cart login goes to MyAddressActivity if
                    // the customer has addresses, otherwise to NewAddressActivity marked "New
                    // User". Other sources just finish and return to the caller.
                    if (source.equals("cart")) {
                        if (customer.addresses.size() > 0) {
                            Intent intent = new Intent(LoginActivity.this, MyAddressActivity.class);
                            intent.putExtra("source", source);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(LoginActivity.this, NewAddressActivity.class);
                            intent.putExtra("userDetail", "New User");
                            intent.putExtra("source", source);
                            startActivity(intent);
                        }
                    }
                    hideProgress();
                    finish();
                }

                @Override
                public void onError(final String message) {
                    // The error callback explicitly posts to the main looper before touching
                    // toasts and views.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // All three substrings must appear, case-sensitively; for example,
                                // "login attempt limit exceeded" gets the limit message and
                                // anything else gets the invalid-credentials message. A null
                                // message throws in contains, which is caught, and the
                                // invalid-credentials toast is shown.
                                if (message.contains("login") && message.contains("attempt") && message.contains("limit")) {
                                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.login_limit_exceeded_msg),
                                            Toast.LENGTH_LONG).show();

                                } else {
                                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.invalid_credentials_message),
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(LoginActivity.this, getResources().getString(R.string.invalid_credentials_message),
                                        Toast.LENGTH_LONG).show();
                            }
                            // After any error the password is cleared and the email is kept for a
                            // retry.
                            passwordEditText.setText("");
                            hideProgress();
                        }
                    });
                }
            });

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loginCustomer(){
        // The request body carries the typed email and password plus AppConfig.appId.
        showProgress();
        JSONObject body = new JSONObject();
        try {
            body.put("email", emailEditText.getText().toString());
            body.put("password", passwordEditText.getText().toString());
            body.put("appid", AppConfig.appId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StoreApi.postJson(AppConfig.baseUrl + "/v1/login", body, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // The dialog is hidden before parsing. Any exception while loading the customer or
                // starting the next screen is passed to this callback's onError, which shows the
                // error dialog instead.
                hideProgress();
                try {
                    Customer.load(object);
                    // The saved email is the one sent in the request body, not one read from the
                    // response.
                    Prefs.putString("CustomerEmailPrefs", body.getString("email"));
                    Prefs.putString("CustomerPassword", passwordEditText.getText().toString());

                    if (source.equals("cart")) {

                        // A default address is stored in Settings and skips address selection,
                        // going straight to OrderSummaryActivity. Otherwise, saved addresses lead
                        // to MyAddressActivity and none lead to NewAddressActivity.
                        if (Customer.getInstance().defaultAddress != null) {
                            Settings.getInstance().setAddress(Customer.getInstance().defaultAddress);
                            Intent i = new Intent(LoginActivity.this, OrderSummaryActivity.class);
                            i.putExtra("source", source);
                            startActivity(i);
                        } else if (Customer.getInstance().addresses.size() > 0) {
                            Intent i = new Intent(LoginActivity.this, MyAddressActivity.class);
                            i.putExtra("source", source);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(LoginActivity.this, NewAddressActivity.class);
                            i.putExtra("userDetail", "New User");
                            i.putExtra("source", source);
                            startActivity(i);
                        }
                    }
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    onError(e.getMessage());
                }

            }

            @Override
            public void onError(final String message) {
                hideProgress();
                // The dialog always shows the generic login_error_message, and the server's
                // message is not displayed. Confirming closes the login screen; cancelling leaves
                // it open for another attempt.
                MessageDialog md = new MessageDialog();
                md.showMessage(LoginActivity.this, "Message:", getResources().getString(R.string.login_error_message));
                md.setListener(new MessageDialog.DialogListener() {
                    @Override
                    public void onConfirm() {
                        finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });

            }
        });
    }

    private void hideProgress() {
        // The null check covers a call before any showProgress, and isShowing skips a dialog that
        // is already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * This builds a non-cancelable dialog from template_progress_popup. The field keeps only the
     * newest dialog, so callers pair each call with one hideProgress.
     */
    private void showProgress() {

        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View progressView = inflater.inflate(R.layout.template_progress_popup, null, false);
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, R.style.MyDialogTheme);
            builder.setView(progressView);
            builder.setCancelable(false);
            progressDialog = builder.create();
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
