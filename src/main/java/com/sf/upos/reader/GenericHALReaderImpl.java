/*
 * Base for readers that show an Android ProgressDialog. It builds a dialog the user cannot
 * dismiss, and it forwards status text to the reader callback without GenericReader's debug
 * logging.
 */
package com.sf.upos.reader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

public abstract class GenericHALReaderImpl extends GenericReader {

    /**
     * These two fields hide the same-named fields of GenericReader, so GenericReader's own methods
     * see different variables from the ones createDialog sets.
     */
    protected Activity thisActivity;

    protected ProgressDialog dialog;

    @Override
    public void updateDialog(String message) {
        currentReaderCallback.updateDialog(message);
    }

    /**
     * Must run after thisActivity is set, because the dialog is built on that Activity.
     */
    protected void createDialog() {
        dialog = new ProgressDialog(thisActivity);
        dialog.setMessage("Iniciando lectura de tarjeta ...");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Returning true consumes every key, back included, so keys cannot close the dialog
        // either.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
    }

}
