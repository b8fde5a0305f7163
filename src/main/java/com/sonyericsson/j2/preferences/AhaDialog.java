package com.sonyericsson.j2.preferences;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * The Class AhaDialog.
 */
public class AhaDialog {

    /**
     * Show dialog
     *
     * @param context the context
     * @param titleId the title id
     * @param messageId the message id
     */
    public static void showDialog( Context context, int titleId, int messageId ) {
        AlertDialog.Builder builder = new AlertDialog.Builder( context );
        builder.setTitle( titleId );
        // The message resource is parsed as HTML, so it may hold markup.
        builder.setMessage( Html.fromHtml( context.getString( messageId ) ) );
        builder.setPositiveButton( android.R.string.ok, null );
        Dialog alert = builder.create();
        alert.show();
        // The message view exists only after show(), so linkify must run after it; links found are
        // made clickable in addition to the HTML ones.
        TextView message = (TextView)alert.findViewById( android.R.id.message );
        Linkify.addLinks( message,
                Linkify.ALL );
    }
}
