package com.lannevo.pdftools.Utility;

/**
 * Called when the screen may move on, after an interstitial is closed or when none is shown.
 */
public interface adBackScreenListener {
    void BackScreen();
}
