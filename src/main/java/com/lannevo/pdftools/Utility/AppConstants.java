package com.lannevo.pdftools.Utility;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppConstants {

    /**
     * All-files access, the storage check used from API 30 on.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    public static boolean checkStoragePermissionApi30(Context context) {
        return Environment.isExternalStorageManager();
    }

    /**
     * Both runtime storage permissions, the check used before API 30.
     */
    public static boolean checkStoragePermissionApi19(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens a PDF file path in a chooser of viewers, through the app's FileProvider with a read
     * grant. With no path nothing happens; with no viewer, or a file the provider does not
     * cover, a toast is shown.
     */
    public static void openFile(Activity activity, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            Uri uri = FileProvider.getUriForFile(activity, "com.lannevo.pdftools.provider", new File(path));
            target.setDataAndType(uri, "application/pdf");
            activity.startActivity(Intent.createChooser(target, "Open File"));
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            e.printStackTrace();
            Toast.makeText(activity, "No app to read PDF File", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Formats a time in milliseconds with the given SimpleDateFormat pattern.
     */
    public static String getFormattedDate(long millis, String format) {
        return new SimpleDateFormat(format).format(new Date(millis));
    }

    /**
     * Same style as the generated-files list: above 1 MB "2.50MB", otherwise whole kilobytes
     * such as "500KB"; below 1 KB the bytes, such as "100B".
     */
    public static String FileSizeWithUnits(long size) {
        if (size < 1024) {
            return size + "B";
        }
        double spaceinKB = size / 1024.0;
        double spaceinMB = spaceinKB / 1024;
        if (spaceinMB > 1) {
            return new DecimalFormat("0.00").format(spaceinMB).concat("MB");
        }
        return new DecimalFormat("0").format(Math.round(spaceinKB)).concat("KB");
    }
}
