/*
 * Callback for a two-button dialog: onOk receives a boolean, onCancel nothing.
 */
package com.lannevo.pdftools.CallbackListener;

public interface TwoButtonDialogListener {
    void onOk(boolean confirmed);
    void onCancel();
}
