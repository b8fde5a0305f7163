package com.sonyericsson.j2.preferences;

import android.app.ProgressDialog;
import android.content.Context;

import com.sonyericsson.j2.R;

/**
 * A progress dialog that shows a bare spinner in the middle of the screen.
 */
public class CentralizedProgressDialog extends ProgressDialog {

    /**
     * Instantiates a new dialog.
     *
     * @param context the context
     */
    public CentralizedProgressDialog( Context context ) {
        // The style gives the bare centred spinner the class describes.
        super( context, R.style.CentralizedProgressDialog );
    }

    /**
     * Creates and shows a dialog that the user cannot cancel; the caller dismisses it.
     *
     * @param context the context
     * @param title the title, empty for none
     * @param message the message, empty for none
     * @return the dialog shown
     */
    public static CentralizedProgressDialog show( Context context, CharSequence title,
            CharSequence message ) {
        CentralizedProgressDialog dialog = new CentralizedProgressDialog( context );
        dialog.setTitle( title );
        dialog.setMessage( message );
        // Indeterminate, so the dialog shows a spinning wheel and no progress value.
        dialog.setIndeterminate( true );
        // The back key cannot close it, so the dialog stays up until the caller dismisses it.
        dialog.setCancelable( false );
        dialog.show();
        return dialog;
    }
}
