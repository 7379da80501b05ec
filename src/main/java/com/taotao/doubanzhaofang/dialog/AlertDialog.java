/*
 * Builds a message dialog from the dialog_alert layout. Builder collects the title, the message,
 * up to two labelled buttons and cancelability, and show creates, fills and displays the dialog in
 * one step. Each button passes the dialog and its DialogInterface constant to its listener.
 * Nothing else closes the dialog on a tap, so listeners call dismiss themselves.
 */
package com.taotao.doubanzhaofang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taotao.doubanzhaofang.R;

/**
 * A title, a message and up to two buttons. A button does not dismiss the dialog by itself; its
 * listener does, so a dialog whose listener keeps it (a forced update) stays up.
 */
public class AlertDialog extends Dialog {

    private AlertDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView or the framework throws. It removes
        // the window's own title bar, since the layout has its own title view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_alert);
    }

    /**
     * A button with no text stays hidden.
     */
    private void setButton(int id, CharSequence text, final DialogInterface.OnClickListener listener, final int which) {
        TextView button = (TextView) findViewById(id);
        // A null text leaves the button untouched, so it keeps the visibility set in the layout.
        if (text != null) {
            button.setText(text);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A button that has text but no listener shows on screen and does nothing when
                    // tapped, not even dismiss.
                    if (listener != null) {
                        listener.onClick(AlertDialog.this, which);
                    }
                }
            });
        }
    }

    public static class Builder {
        private Context context;
        private CharSequence title;
        private CharSequence message;
        /**
         * The dialog is cancelable by default, so the back key closes it unless
         * setCancelable(false) is called.
         */
        private boolean cancelable = true;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener negativeListener;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Everything is applied to a new dialog, so the same builder can call show again to make
         * another.
         */
        public AlertDialog show() {
            AlertDialog dialog = new AlertDialog(context);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
            ((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
            // which is BUTTON_NEGATIVE or BUTTON_POSITIVE, so one listener can serve both buttons
            // and tell them apart.
            dialog.setButton(R.id.dialog_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setButton(R.id.dialog_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            dialog.setCancelable(cancelable);
            dialog.show();
            return dialog;
        }
    }
}
