/*
 * Lets the user pick PDF files from shared storage and hands the chosen ones back to the activity
 * that started it. init needs the layout from setBinding, since it looks up views. It then checks
 * storage access. On Android 11 and later it leads the user to the all-files access settings
 * screen. On Android 6 to 10 it asks for the read and write runtime permissions. Once access is
 * confirmed, getAllPDf starts a MediaStore cursor loader that fills PDFFilesList. The adapter, the
 * empty-state view, the search filter and the Done action all work from that one list.
 */
package com.lannevo.pdftools.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lannevo.pdftools.Adapter.ChoosePDFListViewAdapter;
import com.lannevo.pdftools.Model.PdfModel;
import com.lannevo.pdftools.R;
import com.lannevo.pdftools.Utility.AppConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class FileMangerActivity extends BaseActivity {

    ProgressBar pdfProgress;
    RecyclerView rvChoosePdfList;
    ConstraintLayout noDataLayout;

    ChoosePDFListViewAdapter adapter;
    /**
     * Holds the PDFs found by the loader. onLoadFinished rebuilds it, each new adapter is given
     * it, and noDataView and the Done action read it.
     */
    List<PdfModel> PDFFilesList = new ArrayList<>();

    /**
     * Set by the storage check in init and only read there to choose between asking for access and
     * loading files.
     */
    public boolean permissionNotify = false;
    /**
     * Comes from the "multiSelection" intent extra, false when absent, and is passed unchanged to
     * every adapter built in setRecyclerView.
     */
    public boolean isMultiSelection = false;

    @Override
    public void setBinding() {
        setContentView(R.layout.activity_file_manger);
        isMultiSelection = getIntent().getBooleanExtra("multiSelection", false);
    }

    @Override
    public void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titleText = findViewById(R.id.title_text);
        titleText.setText("Select File");
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The action bar cannot be null here because setSupportActionBar was called just above
        // with the layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
    }

    @Override
    public void init() {

        pdfProgress = findViewById(R.id.pdfProgress);
        rvChoosePdfList = findViewById(R.id.rvChoosePdfList);
        noDataLayout = findViewById(R.id.nodata);

        // Android 11 and later are checked with the API 30 helper, which matches the all-files
        // access screen opened later. Older versions use the API 19 helper, which matches the
        // runtime permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissionNotify = AppConstants.checkStoragePermissionApi30(mContext);
        } else {
            permissionNotify = AppConstants.checkStoragePermissionApi19(mContext);
        }

        if (!permissionNotify) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                openDialogPermission();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Request code 1001 is the one onRequestPermissionsResult checks. The write
                // permission is index 0 of the results and read is index 1, following this array's
                // order.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1001);
            }
        } else {
            getAllPDf();
        }
    }

    @Override
    public void setViewListener() {

    }

    //set pdf data in adapter
    public void setRecyclerView() {

        rvChoosePdfList.setHasFixedSize(true);
        rvChoosePdfList.setLayoutManager(new LinearLayoutManager(this));

        // A new adapter is built each time a load finishes. The item callback does nothing, so the
        // Done action reads the choices from each model's checked state instead.
        adapter = new ChoosePDFListViewAdapter(this, PDFFilesList, isMultiSelection, (position, pdfModel) -> {

        });

        rvChoosePdfList.setAdapter(adapter);

    }

    public void noDataView() {
        // Shows the empty-state layout only when the list holds no entries, and hides it
        // otherwise.
        noDataLayout.setVisibility(PDFFilesList.size() > 0 ? View.GONE : View.VISIBLE);
    }

    // get all pdf files
    public void getAllPDf() {
        getDirectoryList();
    }

    public void getDirectoryList() {
        getPdfFiles();
    }

    private void getPdfFiles() {
        // Loader id 1 is fixed. If a loader with that id already exists, initLoader reuses it
        // instead of creating another. That is why a second call, such as after returning from
        // settings, reaches onLoadFinished again without a new loader.
        LoaderManager.getInstance(FileMangerActivity.this).initLoader(1, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                // Per row only DATA, DATE_ADDED and SIZE feed the model. DISPLAY_NAME and
                // BUCKET_DISPLAY_NAME only appear in the log.
                String[] projection = {MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME};
                // Keeps rows whose MIME type contains the type MimeTypeMap gives for "pdf", or the
                // one it gives for "PDF", using a LIKE pattern with wildcards on both sides.
                String selection = MediaStore.Files.FileColumns.MIME_TYPE + " LIKE '%" + MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf") + "%' OR " +
                        MediaStore.Files.FileColumns.MIME_TYPE + " LIKE '%" + MimeTypeMap.getSingleton().getMimeTypeFromExtension("PDF") + "%' ";
                // Queries the "external" volume, and the sort order below puts the newest
                // additions first.
                Uri queryUri = MediaStore.Files.getContentUri("external");
                return new CursorLoader(mContext, queryUri, projection, selection, null,
                        MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
            }

            @SuppressLint("Range")
            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                try {
                    if (data != null && !data.isClosed()) {
                        Log.d("TAG", "onLoadFinished: " + data.getCount());
                        // The loader delivers its cursor again after a recreation or a change, so
                        // the list is rebuilt rather than appended to.
                        PDFFilesList.clear();
                        if (data.moveToFirst()) {
                            String title = data.getString(data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                            // Column indexes are looked up once, before the loop, and reused for
                            // every row.
                            int mFilePathIndex = data.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                            int mDateAddedIndex = data.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);
                            int mSizeIndex = data.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
                            String bucketName = data.getString(data.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
                            do {

                                PdfModel pdfModel = new PdfModel();

                                // The file name is the text after the last slash, so
                                // "/sdcard/docs/report.pdf" becomes "report.pdf". A path with no
                                // slash gives lastIndexOf -1, plus 1 is 0, so the whole string is
                                // kept.
                                pdfModel.setFilename(data.getString(mFilePathIndex).substring(data.getString(mFilePathIndex).lastIndexOf("/") + 1));

                                pdfModel.setFilepath(data.getString(mFilePathIndex));

                                // Rows with an empty size or date-added value are skipped before
                                // any parsing.
                                if (!TextUtils.isEmpty(data.getString(mSizeIndex)) && !TextUtils.isEmpty(data.getString(mDateAddedIndex))) {

                                    // DATE_ADDED is in seconds and the model stores milliseconds.
                                    // For example, 1650000000 becomes 1650000000000.
                                    pdfModel.setFileDateTime(Long.parseLong(data.getString(mDateAddedIndex)) * 1000);
                                    pdfModel.setFileLength(Long.parseLong(data.getString(mSizeIndex)));

                                    // Zero-byte files are left out of the list even though they
                                    // matched the query.
                                    if (pdfModel.getFileLength() > 0) {
                                        Log.d("TAG", "getDatabyUri: " + title + "===>" + bucketName);
                                        PDFFilesList.add(pdfModel);
                                    }
                                }
                            } while (data.moveToNext());
                        }
                        // The loader owns the cursor and closes it; closing it here would leave a
                        // recreated activity with a closed cursor and an empty list.
                    }
                } catch (NumberFormatException e) {
                    // A non-numeric size or date ends the loop early. Entries already added stay
                    // in the list, and the screen is still updated below.
                    e.printStackTrace();
                }

                // These steps run even when the cursor is null or closed, so the progress bar
                // always goes away and an empty list shows the no-data layout.
                noDataView();
                setRecyclerView();
                pdfProgress.setVisibility(View.GONE);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }

        });
    }

    /**
     * Explains all-files access on Android 11 and later. The dialog cannot be dismissed by
     * touching outside it. The save card moves on to the settings screen, while the cancel card
     * closes the activity without setting a result.
     */
    private void openDialogPermission() {
        View view = getLayoutInflater().inflate(R.layout.dialog_permissions, null, false);
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        ImageView imgPermission = view.findViewById(R.id.imgPermission);
        CardView cardSave = view.findViewById(R.id.cardSave);
        CardView cardCancel = view.findViewById(R.id.cardCancel);

        // Glide loads the raw resource into the image view, so the dialog shows that animation or
        // image instead of a static drawable.
        Glide.with(this).load(R.raw.permission_switch).into(imgPermission);

        cardSave.setOnClickListener(v -> {
            dialog.dismiss();
            showPermissionNotifyDialog();
        });

        cardCancel.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
    }

    public void showPermissionNotifyDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Uri uri = Uri.parse("package:com.lannevo.pdftools");
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
            // Runs when the user comes back from settings. Access is re-checked, and without it
            // the explainer dialog opens again, so the loop only ends with access or a cancel.
            activityLauncher.launch(intent, result -> {
                if (AppConstants.checkStoragePermissionApi30(mContext)) {
                    getAllPDf();
                } else {
                    openDialogPermission();
                }
            });
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1001);
        }
    }

    /**
     * Builds a storage dialog from the same layout with its texts replaced. A val of -1 hides the
     * "ok" card so only Settings remains, while 0 shows both cards.
     */
    private void alertStoragePermission(int val) {
        View view = getLayoutInflater().inflate(R.layout.dialog_permissions, null, false);
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        ImageView imgPermission = view.findViewById(R.id.imgPermission);
        CardView cardSave = view.findViewById(R.id.cardSave);
        CardView cardCancel = view.findViewById(R.id.cardCancel);
        TextView txtCancel = view.findViewById(R.id.txtCancel);
        TextView txtPermissionMsg = view.findViewById(R.id.txtPermissionMsg);
        TextView txtSave = view.findViewById(R.id.txtSave);

        imgPermission.setVisibility(View.GONE);
        txtPermissionMsg.setText("Storage permission is required in order to provide manage and edit PDF feature, please enable permission.");
        txtCancel.setText("ok");
        txtSave.setText("Settings");

        if (val == -1) {
            cardCancel.setVisibility(View.INVISIBLE);
        }

        // The "ok" card dismisses the dialog and asks for the runtime permissions again with code
        // 1001.
        cardCancel.setOnClickListener(v -> {
            dialog.dismiss();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1001);
            }
        });

        cardSave.setOnClickListener(v -> {
            dialog.dismiss();

            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.lannevo.pdftools"));
            // On return from the app's settings page, files are loaded if the API 19 check passes.
            // Otherwise this dialog reopens with the same val.
            activityLauncher.launch(intent, result -> {
                if (AppConstants.checkStoragePermissionApi19(mContext)) {
                    getAllPDf();
                } else {
                    alertStoragePermission(val);
                }
            });
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty arrays; it is treated as cancelled.
        if (requestCode == 1001 && grantResults.length > 0) {
            // Both permissions must be granted. Index 0 is write and index 1 is read, in the order
            // they were requested.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                getAllPDf();
            } else {
                // If the system reports a rationale should be shown for either permission, the
                // dialog offers both asking again and Settings.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    alertStoragePermission(0);
                } else {
                    // With no rationale and write denied, the dialog is opened with -1, which
                    // offers only the Settings card.
                    if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        alertStoragePermission(-1);
                    } else {
                        // Reached when write was granted but read was not. The app's settings page
                        // opens directly, and on return files load or the request is repeated.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.lannevo.pdftools"));
                        activityLauncher.launch(intent, result -> {
                            if (AppConstants.checkStoragePermissionApi19(mContext)) {
                                getAllPDf();
                            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1001);
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.all_files_menu, menu);
        return true;
    }

    @SuppressLint("UseCompatLoadingForColorStateLists")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_Done) {
            pdfProgress.setVisibility(View.VISIBLE);
            // Collects every model in PDFFilesList whose checked flag is set.
            List<PdfModel> selectedPdfList = PDFFilesList.stream().filter(PdfModel::isChecked).collect(Collectors.toList());
            if (selectedPdfList.size() == 0) {
                showToast("Select 0 Items.");
                pdfProgress.setVisibility(View.GONE);
                // Returning false with nothing selected keeps the activity open after the toast.
                return false;
            } else {
                // The launching intent is reused as the result, so its own extras go back along
                // with "SelectedItem".
                Intent intent = getIntent();
                intent.putParcelableArrayListExtra("SelectedItem", (ArrayList<? extends Parcelable>) selectedPdfList);
                setResult(RESULT_OK, intent);
                pdfProgress.setVisibility(View.GONE);
                finish();
                return true;
            }
        } else if (item.getItemId() == R.id.search) {

            // Runs each time the search item is selected. It restyles the search field's close
            // button and text in white and attaches a fresh query listener.
            SearchView searchView = (SearchView) item.getActionView();
            ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
            searchClose.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            EditText edtSearch = searchView.findViewById(R.id.search_src_text);
            edtSearch.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.white)));
            edtSearch.setHint("Search here");
            edtSearch.setHintTextColor(getResources().getColor(R.color.whiteOpacity));

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // The adapter stays null until the first load finishes, so typing before then
                    // filters nothing.
                    if (adapter == null) {
                        return false;
                    } else {
                        adapter.getFilter().filter(newText);
                        // Filtering happens in the adapter as each character changes. Both
                        // branches return false, as does submitting.
                        return false;
                    }
                }
            });
            return true;
        }

        return false;

    }
}
