package com.lannevo.pdftools.Utility;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public class Utils {

    /**
     * Request code for the select_file_click folder browser. That screen answers with result
     * code 3 and the chosen path in the "Filepath" extra.
     */
    public static final int select_file_request_code = 101;

    /**
     * Asks the media index to (re)scan the path, so a written, renamed or deleted file shows up
     * correctly in MediaStore queries.
     */
    public static void refreshFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
    }
}
