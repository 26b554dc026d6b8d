/*
 * Validates the typed email, disables the button and hands the address to
 * StorefrontRequests.recoverPassword. Both callbacks go through tell, which turns the button back
 * on and shows a message dialog. The dialog's close flag is true only on success.
 */
package com.qualaro.robin.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.crafterscorner.R;
import com.qualaro.robin.parser.Callback;
import com.qualaro.robin.parser.StorefrontRequests;
import com.qualaro.utils.ViewUtils;
import com.qualaro.widget.other.MessageDialog;

/**
 * Asks the store to mail a password reset link (extra "source", from LoginActivity). The screen
 * closes once the sent link is told.
 */
public class ResetPasswordActivity extends AppCompatActivity {

    /**
     * Read once per tap. The text is trimmed before it is checked or sent.
     */
    EditText emailField;
    View resetButton;

    /**
     * Wires the single button to resetPassword. No request is made until it is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        HomeActivity.setupToolbar(this, getString(R.string.title_reset_password));
        emailField = (EditText) findViewById(R.id.reset_email_edittext);
        resetButton = findViewById(R.id.reset_password_button);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    void resetPassword() {
        // Trimming keeps leading or trailing spaces from failing the email check or reaching the
        // request.
        final String email = emailField.getText().toString().trim();
        // An invalid address stops here with a warning, so no request is sent and the button stays
        // enabled.
        if (!ViewUtils.isValidEmail(email)) {
            new MessageDialog().showMessage(this, getString(R.string.popup_title_warning), getString(R.string.invalid_email_message));
            return;
        }
        // Disabled so repeated taps cannot start more requests while one is pending. Only tell
        // turns it back on.
        resetButton.setEnabled(false);
        StorefrontRequests.recoverPassword(email, new Callback<Boolean>() {
            @Override
            public void onSuccess(Boolean sent) {
                tell(getString(R.string.reset_password_sent_message, email), true);
            }

            @Override
            public void onError(String error) {
                tell(getString(R.string.reset_password_failed_message), false);
            }
        });
    }

    /**
     * runOnUiThread keeps the button and dialog work on the main thread, whichever thread the
     * callback runs on. close is passed straight to MessageDialog.
     */
    void tell(final String message, final boolean close) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-enabled before the dialog on both outcomes, so a failed attempt can be
                // retried.
                resetButton.setEnabled(true);
                new MessageDialog().showMessage(ResetPasswordActivity.this, getString(R.string.popup_title_message), message, close);
            }
        });
    }
}
