/*
 * Callback for an item click in a list, passing two integer values.
 */
package com.lannevo.pdftools.CallbackListener;

public interface RecycleViewCallBackListener {
    void onItemClicked(int i, int j);
}
