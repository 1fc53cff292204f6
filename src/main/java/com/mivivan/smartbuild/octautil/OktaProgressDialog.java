/*
 * Shows a non-cancelable progress dialog built from a layout with one message text view. The
 * dialog is built on the first show call and reused until hide discards it. The context is held
 * through a weak reference, so if it has been collected, no dialog is built and show does nothing.
 */
package com.mivivan.smartbuild.octautil;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivivan.smartbuild.R;

import java.lang.ref.WeakReference;

public class OktaProgressDialog {

    WeakReference<Context> mContext;
    AlertDialog dialog;

    public OktaProgressDialog(Context context) {
        mContext = new WeakReference<>(context);
    }

    public void show() {
        show(null);
    }

    /**
     * A message passed while a dialog already exists is ignored, because the cached dialog is
     * reused; call hide first to show different text.
     */
    public void show(String message) {
        if (dialog == null) {
            dialog = createAlertDialog(message);
        }

        if (dialog != null) {
            dialog.show();
        }
    }

    public void hide() {
        if (dialog != null) {
            // Clearing the field after cancel makes the next show build a fresh dialog instead of
            // reusing the cancelled one.
            dialog.cancel();
            dialog = null;
        }
    }

    private AlertDialog createAlertDialog(String message) {
        AlertDialog dialog = null;

        if (mContext.get() != null) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext.get());
            alertDialogBuilder.setCancelable(false);

            LayoutInflater inflater =
                    (LayoutInflater) mContext.get().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.layout_progress_dialog, null, false);

            // A null message falls back to the string resource, so show() with no argument still
            // displays text.
            if (message == null) {
                message = mContext.get().getString(R.string.progress_dialog_message);
            }

            TextView messageText = contentView.findViewById(R.id.text_message);
            messageText.setText(message);

            alertDialogBuilder.setView(contentView);
            dialog = alertDialogBuilder.create();
        }

        return dialog;
    }
}
