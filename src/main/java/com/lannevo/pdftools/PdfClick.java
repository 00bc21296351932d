/*
 * Callback passing a clicked item's int index to OnPDFClick.
 */
package com.lannevo.pdftools;

public interface PdfClick {

    void OnPDFClick(int index);
}
