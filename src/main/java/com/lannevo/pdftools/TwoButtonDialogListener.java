/*
 * Callback pair for a two-button dialog: OK with a flag, or cancel.
 */
package com.lannevo.pdftools;

public interface TwoButtonDialogListener {
    void onOk(boolean open);

    void onCancel();
}
