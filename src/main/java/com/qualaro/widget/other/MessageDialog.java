/*
 * Builds and shows Android alert dialogs whose buttons and closing report to listeners held on the
 * instance. Each show call builds a new dialog and passes it to show, which adds the cancel and
 * dismiss hooks, keeps the dialog and displays it. Listeners are read when an event fires, not
 * when the dialog is built, and the dismiss hook runs on every close.
 */
package com.qualaro.widget.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert (one OK button) and confirm (OK and Cancel) popups. The listener may be set before or
 * after the popup is shown; OK calls onConfirm, Cancel or backing out calls onCancel.
 */
public class MessageDialog {

    private DialogListener listener;
    private PopupDismissListener dismissListener;
    /**
     * The most recently shown dialog; each show call replaces it.
     */
    private AlertDialog dialog;

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    public void setDismissListener(PopupDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void showMessage(Context context, String title, String message) {
        showMessage(context, title, message, false);
    }

    /**
     * With closeActivity true, the calling activity finishes once the alert is dismissed.
     */
    public void showMessage(final Context context, String title, String message, final boolean closeActivity) {
        // OK is the only button, so backing out reaches onCancel through the cancel hook added in
        // show.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) listener.onConfirm();
                    }
                });
        show(builder, context, closeActivity);
    }

    public void showConfirm(Context context, String title, String message) {
        // Cancel is a negative button, which dismisses the dialog without cancelling it, so
        // onCancel comes only from its click handler and is not called twice.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) listener.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) listener.onCancel();
                    }
                });
        show(builder, context, false);
    }

    private void show(AlertDialog.Builder builder, final Context context, final boolean closeActivity) {
        // Fires when the user backs out, not for button presses.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) listener.onCancel();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Runs after OK, Cancel or backing out alike; the activity is finished only when
                // closeActivity was set and the context really is an Activity, so any other
                // context just closes the dialog.
                if (dismissListener != null) dismissListener.onDismiss();
                if (closeActivity && context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    /** Told when the popup goes away, however it was closed. */
    public interface PopupDismissListener {
        /**
         * Has an empty default body, so an anonymous implementation may leave it out.
         */
        default void onDismiss() {
        }
    }
}
