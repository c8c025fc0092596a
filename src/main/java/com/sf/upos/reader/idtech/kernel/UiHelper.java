/*
 * Shows a single-choice list dialog and blocks a worker thread until the user closes it, then
 * returns the chosen index. createSelectionDialog builds the dialog around a one-element array
 * that holds the selection and also serves as the lock. selectDialogItemOnThread posts the
 * dialog's creation to the UI thread and waits on that array until the dismiss listener sets the
 * done flag. It then returns the stored index, or -1.
 */
package com.sf.upos.reader.idtech.kernel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

public abstract class UiHelper {

    /**
     * pResult[0] is both the item checked at first and the place where each tap writes its index;
     * Cancel overwrites it with -1.
     */
    public static Dialog createSelectionDialog(final Activity pActivity, final int pTitleId, final String[] pList, final Integer[] pResult) {
        final AlertDialog.Builder lAlertBuilder = new AlertDialog.Builder(pActivity);
        lAlertBuilder.setTitle(pTitleId);
        lAlertBuilder.setCancelable(false);
        lAlertBuilder.setSingleChoiceItems(pList, pResult[0], new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface pDialog, final int pWich) {
                pResult[0] = pWich;
            }
        });

        lAlertBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                synchronized (pResult) {
                    pResult.notify();
                }
            }
        });

        lAlertBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                pResult[0] = -1;
                synchronized (pResult) {
                    pResult.notify();
                }

            }
        });
        return lAlertBuilder.create();
    }


    /**
     * Must be called off the UI thread, because there runOnUiThread would run the runnable inline
     * and the wait below would block the thread that delivers the dismiss callback.
     */
    public static int selectDialogItemOnThread(final Activity pActivity, final int pResTitle, final String[] list) {
        final Integer[] result = new Integer[1];
        // Item 0 starts checked, so pressing OK without tapping an item returns 0.
        result[0] = 0;
        final boolean[] done = new boolean[1];
        final Dialog[] dialog = new Dialog[1];
        pActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (result) {
                    // If the waiting thread was interrupted before this runs, done is already set
                    // and no dialog is created.
                    if (done[0]) {
                        return;
                    }
                    dialog[0] = createSelectionDialog(pActivity, pResTitle, list, result);
                }
                dialog[0].setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface pDialog) {
                        synchronized (result) {
                            // Both buttons close the dialog, so this listener, not the buttons'
                            // notify, is what releases the wait loop.
                            done[0] = true;
                            result.notifyAll();
                        }
                    }
                });
                dialog[0].show();
            }
        });

        // Block until the dialog is closed by its OK or Cancel button
        synchronized (result) {
            try {
                while (!done[0]) {
                    result.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
                done[0] = true;
                pActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog[0] != null) {
                            dialog[0].dismiss();
                        }
                    }
                });
                return -1;
            }
        }
        // After an interrupt, the dialog is closed and -1 is returned as for Cancel.
        return result[0];
    }

}
