package com.lannevo.pdftools.Utility;

public class Constant {

    /**
     * Same pattern as the dates in the generated-files list, e.g. "03/15/2024 14:05".
     */
    public static final String FILE_DATE_FORMAT = "MM/dd/yyyy HH:mm";
}
