/*
 * Shows either a message box with up to two buttons or an indeterminate progress spinner in a
 * dialog fragment, set up through AlertDialogFragmentBuilder and the button setters before it is
 * shown. The displayed values are saved and restored across recreation, and onCreateDialog builds
 * the dialog from them. A dismiss listener, if one is set, is called after the fragment's own
 * dismiss handling.
 */
package com.xiaomi.passport.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * An alert (type 1) or a progress message (type 2) shown as a dialog fragment.
 */
public class SimpleDialogFragment extends DialogFragment {
    /**
     * Type 2 gives a progress dialog; any other value gives an alert.
     */
    private int type;
    private String title;
    private String message;
    /**
     * Button labels are string resource ids, and 0 leaves the button out.
     */
    private int positiveText;
    private int negativeText;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private DialogInterface.OnDismissListener dismissListener;

    public static class AlertDialogFragmentBuilder {
        private final int type;
        private String title;
        private String message;
        /**
         * The dialog can be cancelled unless this is turned off; create applies the value to the
         * fragment.
         */
        private boolean cancelable = true;

        public AlertDialogFragmentBuilder(int type) {
            this.type = type;
        }

        public AlertDialogFragmentBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AlertDialogFragmentBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDialogFragmentBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public SimpleDialogFragment create() {
            SimpleDialogFragment fragment = new SimpleDialogFragment();
            fragment.type = type;
            fragment.title = title;
            fragment.message = message;
            fragment.setCancelable(cancelable);
            return fragment;
        }
    }

    /**
     * Only takes effect if called before the dialog is created, because onCreateDialog reads the
     * label and listener once.
     */
    public void setPositiveButton(int text, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
    }

    public void setNegativeButton(int text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    public void showAllowingStateLoss(FragmentManager fm, String tag) {
        // Commits even after the activity has saved its state, where a plain show would throw; the
        // dialog may then be lost if the activity is restored.
        fm.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    /**
     * A fragment that the system recreates, after a configuration change or in a restored
     * process, gets back what it shows; its listeners belong to the screen that made it and are not
     * kept.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
            title = savedInstanceState.getString("title");
            message = savedInstanceState.getString("message");
            positiveText = savedInstanceState.getInt("positiveText");
            negativeText = savedInstanceState.getInt("negativeText");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
        outState.putString("title", title);
        outState.putString("message", message);
        outState.putInt("positiveText", positiveText);
        outState.putInt("negativeText", negativeText);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The progress dialog uses only the message; title and buttons are ignored.
        if (type == 2) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(message);
            dialog.setIndeterminate(true);
            return dialog;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message);
        if (positiveText != 0) {
            builder.setPositiveButton(positiveText, positiveListener);
        }
        if (negativeText != 0) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A recreated fragment has no listener, so nothing is forwarded from it.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }
}
