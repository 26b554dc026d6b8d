/*
 * Collects sign-up details and creates a customer account through one of two backends chosen by
 * AppConfig.platform. For "Shopify" it validates the fields and calls StorefrontRequests.register,
 * saving the returned access token. For "StoreHippo" it posts a JSON body to AppConfig.baseUrl +
 * "/v1/register" through StoreApi.postJson. Intent extras drive the layout and route:
 * "guestcheckout" hides the name and password fields and fills the password with random text, and
 * a "source" of "cart" sends the user on to NewAddressActivity after success. A non-cancelable
 * progress dialog is shown before each request and dismissed in its callbacks.
 */
package com.qualaro.robin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.crafterscorner.R;
import com.qualaro.model.AppConfig;
import com.qualaro.model.Customer;
import com.qualaro.robin.storage.Prefs;
import com.qualaro.robin.parser.Callback;
import com.qualaro.robin.parser.StoreApi;
import com.qualaro.robin.parser.StorefrontRequests;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.FontButton;
import com.qualaro.widget.other.FontTextView;
import com.qualaro.widget.other.MessageDialog;

import java.security.SecureRandom;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that handles the creation of new customer account
 */
public class RegisterActivity extends AppCompatActivity {

    /**
     * First name, last name and password are hidden in guest checkout; phone is sent only by the
     * StoreHippo request.
     */
    EditText firstNameField, lastNameField, emailField, passwordField, phoneField;
    FontButton registerButton;
    FontTextView loginLink;
    FontTextView alreadyAccountText;
    /**
     * Where the user came from; only "cart" changes the route after registration.
     */
    String source = "";
    Boolean guestCheckout = false;
    LinearLayout loginContainer;
    /**
     * Null until showProgress runs; each call replaces it with a new dialog.
     */
    android.support.v7.app.AlertDialog progressDialog;

    /**
     * This method handles the initialization of the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        firstNameField = findViewById(R.id.user_first_name);
        lastNameField = findViewById(R.id.user_last_name);
        emailField = findViewById(R.id.email_edittext);
        passwordField = findViewById(R.id.user_password);
        phoneField = findViewById(R.id.user_phonenumber);

        registerButton = findViewById(R.id.register_button);
        loginLink = findViewById(R.id.login_textview);
        alreadyAccountText = findViewById(R.id.already_account_text);
        loginContainer = findViewById(R.id.linear);
        loginLink.setTextColor(Color.parseColor(AppConfig.primaryColor));

        // Switches to login with an empty source and finishes, so back from login skips this form.
        loginContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                intent.putExtra("source", "");
                RegisterActivity.this.startActivity(intent);
                finish();

            }
        });


        Intent intent = getIntent();
        source = intent.getStringExtra("source");
        guestCheckout = intent.getBooleanExtra("guestcheckout",false);
        // getStringExtra returns null when the extra is absent; defaulting to "" keeps the later
        // source.equals("cart") checks from throwing.
        if(source==null){
            source = "";
        }
        // Guest mode hides the names and password and fills the password with ten random
        // characters, so the request still carries a password and the StoreHippo check, which
        // always requires a non-empty password, passes.
        if(guestCheckout){
            loginLink.setVisibility(View.GONE);
            alreadyAccountText.setVisibility(View.GONE);
            passwordField.setVisibility(View.GONE);
            firstNameField.setVisibility(View.GONE);
            lastNameField.setVisibility(View.GONE);
            passwordField.setText(randomString(10));
            registerButton.setText(getResources().getString(R.string.proceed_text));
            ViewUtils.setTitle(this, getResources().getString(R.string.title_guest_checkout));
        }else {
            loginLink.setVisibility(View.VISIBLE);
            alreadyAccountText.setVisibility(View.VISIBLE);
            lastNameField.setVisibility(View.VISIBLE);
            firstNameField.setVisibility(View.VISIBLE);
            passwordField.setVisibility(View.VISIBLE);
            registerButton.setText(getResources().getString(R.string.register_text));
            ViewUtils.setTitle(this, getResources().getString(R.string.title_activity_register));

        }
        // Tints only when the background is a ShapeDrawable; any other drawable type, or an
        // unparsable color string, throws and is logged.
        try{
            ShapeDrawable buttonBackground = (ShapeDrawable) registerButton.getBackground();
            buttonBackground.setTint(Color.parseColor(AppConfig.buttonColor));

        }catch (Exception e){
            e.printStackTrace();
        }

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The platform decides the backend: "Shopify" validates and calls
                // registerCustomer, "StoreHippo" calls registerUser.
                if(AppConfig.platform.equals("Shopify")) {
                    String firstName = firstNameField.getText().toString();
                    String lastName = lastNameField.getText().toString();
                    String email = emailField.getText().toString();
                    String password = passwordField.getText().toString();
                    // && binds tighter than ||, so this passes when first name, last name and
                    // password are all non-empty, or in guest checkout whatever they hold; the
                    // email is validated either way. Example: a guest with blank names still
                    // reaches the email check.
                    if (firstName.length() > 0 && lastName.length() > 0 && password.length() > 0 || guestCheckout) {
                        if (ViewUtils.isValidEmail(email)) {
                            registerCustomer(firstName, lastName, email, password);
                        } else {
                            Toast.makeText(RegisterActivity.this, getResources().getString(R.string.invalid_email_message), Toast.LENGTH_LONG).show();
                        }
                    } else if (firstName.isEmpty()) {
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.enter_your_first_name_message), Toast.LENGTH_LONG).show();
                    } else if (lastName.isEmpty()) {
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.enter_your_last_name_message), Toast.LENGTH_LONG).show();
                    } else if (email.isEmpty()) {
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.enter_your_email_message), Toast.LENGTH_LONG).show();
                    } else if (password.isEmpty()) {
                        Toast.makeText(RegisterActivity.this, getResources().getString(R.string.enter_your_password_message), Toast.LENGTH_LONG).show();
                    }
                }else if(AppConfig.platform.equals("StoreHippo")){
                    // Email and password must be non-empty, and the names only outside guest mode;
                    // the email format is not checked here and phone is optional.
                    if (!emailField.getText().toString().equalsIgnoreCase("") && !passwordField.getText().toString().equalsIgnoreCase("") && (guestCheckout || !firstNameField.getText().toString().equalsIgnoreCase("") && !lastNameField.getText().toString().equalsIgnoreCase(""))) {
                        registerUser();
                    } else {
                        Toast.makeText(RegisterActivity.this, "Kindly enter values for all the fields",Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(RegisterActivity.this,getResources().getString(R.string.invalid_email_message),Toast.LENGTH_LONG).show();
                }


            }
        });

        // Casts the background to GradientDrawable, so for any one background at most one of this
        // and the ShapeDrawable tint above succeeds; this one uses primaryColor rather than
        // buttonColor.
        applyButtonColor();

    }


    private void applyButtonColor(){
        try {
            GradientDrawable background = (GradientDrawable) registerButton.getBackground();
            background.setColor(Color.parseColor(AppConfig.primaryColor));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This method dismisses the progressdialog.
     */
    private void dismissProgress() {
        // The null and isShowing checks make repeat calls, or calls before showProgress, do
        // nothing.
        try {
            if(!(progressDialog==null))
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method shows the progressdialog.
     */
    private void showProgress() {
        // Not cancelable, so back and outside taps cannot close it; each request path has to call
        // dismissProgress from its callbacks.
        try{
            LayoutInflater inflater = (LayoutInflater) getSystemService ( Context.LAYOUT_INFLATER_SERVICE );
            View progressBarView = inflater.inflate(R.layout.template_progress_popup, null, false);
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.MyDialogTheme);
            builder.setView(progressBarView);
            builder.setCancelable(false);
            progressDialog = builder.create();
            progressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * This method handles the registration of customer
     */
    private void registerCustomer(final String firstName, final String lastName, final String email, final  String password) {
        // On success stores the email and the returned access token, sends cart users to
        // NewAddressActivity with the "New User" detail and the guest flag, and finishes in every
        // case.
        showProgress();
        StorefrontRequests.register(firstName, lastName, email, password, new Callback<Customer>() {
            @Override
            public void onSuccess(Customer data) {
                StoreApi.updateCustomerTags();
                Prefs.putString("CustomerEmailPrefs", email);
                Prefs.putString("CustomerAccessToken", data.accessToken);
                Prefs.remove("CustomerPassword"); // kept in plain text by earlier builds
                if(source.equals("cart")) {
                    Intent intent =new Intent(RegisterActivity.this, NewAddressActivity.class);
                    intent.putExtra("userDetail","New User");
                    intent.putExtra("guestcheckout",guestCheckout);
                    RegisterActivity.this.startActivity(intent);
                }
                finish();
                dismissProgress();
            }
            @Override
            public void onError(final String errorMsg) {

                    // Posts to the main looper so the dismissal and toast run on the UI thread
                    // whichever thread delivers the error.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            dismissProgress();
                            Toast.makeText(RegisterActivity.this,errorMsg,Toast.LENGTH_SHORT).show();

                        }
                    });
                    Log.d("Register error", errorMsg);

            }
        });
    }

    /* StoreHippo register*/

    private void registerUser()
    {
        // Builds the body from the current field values plus AppConfig.appId; a failing put is
        // only logged, so the request still goes out with the keys added before it.
        showProgress();
        JSONObject jsObj = new JSONObject();
        try{
            jsObj.put("email", emailField.getText().toString());
            jsObj.put("password", passwordField.getText().toString());
            jsObj.put("appid", AppConfig.appId);
            jsObj.put("first_name", firstNameField.getText().toString());
            jsObj.put("last_name", lastNameField.getText().toString());
            jsObj.put("phone", phoneField.getText().toString());
        }catch (JSONException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Success fills a Customer from the form, lets populateFromJson add the response fields,
        // and saves email and password to Prefs. Cart users go to NewAddressActivity with this
        // form left on the back stack; all others finish.
        StoreApi.postJson(AppConfig.baseUrl + "/v1/register", jsObj, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
              dismissProgress();

                try {
                    Customer customer = new Customer();
                    customer.email = emailField.getText().toString();
                    customer.firstName = firstNameField.getText().toString();
                    customer.lastName = lastNameField.getText().toString();
                    customer.password = passwordField.getText().toString();
                    Customer.populateFromJson(response, customer);

                    Prefs.putString("CustomerEmailPrefs", emailField.getText().toString());
                    Prefs.putString("CustomerPassword", passwordField.getText().toString());

                    if(source.equals("cart")){
                        Intent intent =new Intent(RegisterActivity.this, NewAddressActivity.class);
                        intent.putExtra("source",source);
                        RegisterActivity.this.startActivity(intent);
                    }else{
                        finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(String errorMsg) {
                // Confirming the error dialog closes the form; cancelling leaves it open for
                // another attempt.
                dismissProgress();
                MessageDialog msgDialog = new MessageDialog();
                msgDialog.showMessage(RegisterActivity.this, "Message:", getResources().getString(R.string.reg_error_message));
                msgDialog.setListener(new MessageDialog.DialogListener() {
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

    /**
     * Draws len characters uniformly from the 62 letters and digits with SecureRandom; len 10
     * gives 62^10 possible strings, and zero or a negative len gives an empty string because the
     * loop never runs.
     */
    public String randomString(int len) {

        char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();

        StringBuilder sb = new StringBuilder();
        Random random = new SecureRandom();
        for (int i = 0; i < len; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }

        return sb.toString();
    }

}
