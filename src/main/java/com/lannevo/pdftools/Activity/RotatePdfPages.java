/*
 * Lets the user pick one unencrypted PDF, choose an angle and either all pages or a list of pages,
 * then writes a rotated copy named Rot_ plus the source name into a folder under external storage.
 * onCreate wires the views, and their listeners fill the shared fields filepath, selectPage and
 * rotation_Value. The rotate button checks the input and calls RotatePageDisposable. That method
 * does the PDF work on an io thread and posts progress to a dialog. It records the outcome in the
 * status field, which the main-thread subscriber reads to show an error, a snackbar or the
 * Generated_Pdf screen.
 */
package com.lannevo.pdftools.Activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.lannevo.pdftools.Model.PdfModel;
import com.lannevo.pdftools.R;
import com.lannevo.pdftools.Utility.Ad_Global;
import com.lannevo.pdftools.Utility.AppConstants;
import com.lannevo.pdftools.Utility.BetterActivityResult;
import com.lannevo.pdftools.Utility.Utils;
import com.lannevo.pdftools.Utility.adBackScreenListener;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class RotatePdfPages extends AppCompatActivity {
    FloatingActionButton rotateButton;
    FrameLayout bannerView, frmShimmer, frmMainBannerView;
    /**
     * Set on the worker thread from the loaded document, then read on the UI thread for the
     * progress bar maximum and the "n/total" text.
     */
    int pageCount;
    RadioButton all_pages, specific_page, d0, d90, d180, d270;
    RadioGroup r_group, rotation_radiogroup;
    RelativeLayout pageno_layout;
    CoordinatorLayout coordinatorLayout_rotate;
    Button selectFileButtton;
    TextView selectedPdfName, progrss;
    EditText pg_no;
    String filepath;
    File outputFile;
    File dir;
    String FolderName;
    String TAG = "Rotate";
    ProgressDialog pd;
    Button cancle;
    NumberProgressBar bnp;
    TextView header;
    ProgressDialog main_dialog;
    /**
     * Set by the dialog's cancel button on the main thread and polled by the worker's page loop,
     * which stops at the next page once it is true.
     */
    boolean isCanceled = false;
    /**
     * Raw pieces of the page field split on commas. String.split drops trailing empty pieces, so
     * "1,3," gives just "1" and "3".
     */
    String[] PageNoList;
    CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Cleared by the worker when any entered page lies outside the document; it then takes the
     * "notfound" path.
     */
    boolean checkedPAge = true;
    /**
     * The 1-based page number shown in the "does not contain Page No." snackbar.
     */
    int invalidpage;
    /**
     * Outcome handed from the worker to the subscriber: "notfound", "Canceled", "Successful", or
     * null if none was recorded.
     */
    String status;
    /**
     * Angle passed to PDPage.setRotation; it stays at 90 until a rotation radio button changes it.
     */
    int rotation_Value = 90;
    LinearLayout pdfnamelayout;


    /**
     * The title goes into a separate TextView while the toolbar's own title is blanked. The
     * navigation icon routes to onBackPressed.
     */
    protected void setToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView textView = findViewById(R.id.title_text);
        textView.setText(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_rotatepdfpages);
            frmMainBannerView = findViewById(R.id.frmMainBannerView);
            frmShimmer = findViewById(R.id.frmShimmer);
            bannerView = findViewById(R.id.bannerView);
            Ad_Global.loadBannerAd(RotatePdfPages.this, frmMainBannerView, frmShimmer, bannerView);
            selectFileButtton = findViewById(R.id.select_pdf);
            selectedPdfName = findViewById(R.id.name_of_pdf);
            pg_no = findViewById(R.id.page_no_edittext);
            r_group = findViewById(R.id.r_group);
            all_pages = findViewById(R.id.rb1);
            specific_page = findViewById(R.id.rb2);
            rotateButton = findViewById(R.id.rotatefButton);
            pageno_layout = findViewById(R.id.page_no_layout);
            coordinatorLayout_rotate = findViewById(R.id.main_content);
            rotation_radiogroup = findViewById(R.id.rotaton_radio_group);
            pdfnamelayout = findViewById(R.id.pdfnamelayout);


            d0 = findViewById(R.id.degree0);
            d90 = findViewById(R.id.degree90);
            d180 = findViewById(R.id.degree180);
            d270 = findViewById(R.id.degree270);
            setToolbar(getString(R.string.rotate_pdf));
            // Tapping the shown file name opens the currently chosen filepath.
            selectedPdfName.setOnClickListener(v -> {
                AppConstants.openFile(RotatePdfPages.this, filepath);
            });

            // Specific-page mode sets selectPage and shows the page number field; all-pages mode
            // clears it and hides the field.
            r_group.setOnCheckedChangeListener((radioGroup, i) -> {
                if (specific_page.isChecked()) {
                    selectPage = true;
                    pageno_layout.setVisibility(View.VISIBLE);
                }
                if (all_pages.isChecked()) {
                    selectPage = false;
                    pageno_layout.setVisibility(View.GONE);
                }
            });

            // Each button maps to a fixed angle; the 270 degree choice is stored as -90.
            rotation_radiogroup.setOnCheckedChangeListener((rotation_radiogroup, i) -> {
                if (d0.isChecked()) {
                    rotation_Value = 0;
                }
                if (d90.isChecked()) {
                    rotation_Value = 90;
                }
                if (d180.isChecked()) {
                    rotation_Value = 180;
                }
                if (d270.isChecked()) {
                    rotation_Value = -90;
                }
            });

            FolderName = getString(R.string.rotate_pdf_folder);
            // mkdir creates only the last directory, so the root folder named by MainActivity must
            // already exist for this call to succeed.
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MainActivity.roootFolderName + "/" + FolderName);
            if (!dir.exists()) {
                dir.mkdir();
            }

            rotateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        isCanceled = false;
                        boolean isError = false;
                        // The name label is empty until the file picker result sets it, so an
                        // empty label means no file is chosen.
                        if (selectedPdfName.getText().toString().length() == 0) {
                            Toast.makeText(getApplicationContext(), "Please Select Files", Toast.LENGTH_SHORT).show();
                            isError = true;
                        } else {
                            // The page list is only checked in specific-page mode; in all-pages
                            // mode the field's content is not used for rotation.
                            if (selectPage) {
                                if (pg_no.getText().toString().length() == 0) {
                                    Toast.makeText(getApplicationContext(), "Please Enter Page Numbers", Toast.LENGTH_SHORT).show();
                                    isError = true;
                                } else {
                                    // Allows only numbers separated by single commas, with spaces
                                    // around them and an optional trailing comma; a range such as
                                    // "2-4" or "1 3" is rejected here.
                                    if (pg_no.getText().toString().matches(" *[0-9]+ *(, *[0-9]+ *)*,?")) {
                                        isCanceled = false;
                                    } else {
                                        Toast.makeText(getApplicationContext(), "Enter valid string format", Toast.LENGTH_SHORT)
                                                .show();
                                        isError = true;
                                    }
                                }
                            }
                        }
                        // A failed check has only shown a toast; the rotation work starts only
                        // when every check passed.
                        if (!isError) {
                            RotatePageDisposable();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            selectFileButtton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file manager is opened for a single file, and its result comes back
                    // through activityLauncher.
                    Intent intent = new Intent(getApplicationContext(), FileMangerActivity.class);
                    intent.putExtra("multiSelection", false);
                    activityLauncher.launch(intent, new BetterActivityResult.OnActivityResult<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == RESULT_OK) {
                                if (result.getData() != null) {
                                    @SuppressWarnings("unchecked")
                                    ArrayList<PdfModel> PdfCurrentSelected = result.getData().getParcelableArrayListExtra("SelectedItem");
                                    boolean isError = false;
                                    // Each chosen file is loaded to test for encryption. An
                                    // encrypted or unreadable file sets isError and leaves
                                    // filepath unchanged, so only a readable file replaces the
                                    // current choice.
                                    for (PdfModel Current : PdfCurrentSelected) {
                                        try {
                                            PDDocument document = PDDocument.load(new File(Current.getFilepath()));
                                            if (document.isEncrypted()) {
                                                isError = true;
                                            } else {
                                                filepath = Current.getFilepath();

                                                // An empty path hides the name row and puts a single
                                                // space in the label.
                                                if (filepath != null) {
                                                    if (filepath.length() == 0) {
                                                        pdfnamelayout.setVisibility(View.GONE);
                                                        selectedPdfName.setText(" ");
                                                    } else {
                                                        pdfnamelayout.setVisibility(View.VISIBLE);
                                                        selectedPdfName.setText(filepath);
                                                    }
                                                }
                                            }
                                            document.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            isError = true;
                                        }
                                    }

                                    // Encrypted and unreadable files both produce the same
                                    // password message.
                                    if (isError) {
                                        Toast.makeText(RotatePdfPages.this, "Password protected file not acceptable..!", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a long, dark snackbar whose action opens dir/destination as a PDF through a chooser.
     * For the page-not-found message the label is a single space, but the same open-file action is
     * attached.
     */
    public void CustomSnakbar(String mess, String action, View view) {
        final Snackbar snackbar = Snackbar.make(view, mess, Snackbar.LENGTH_LONG).setAction(action,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent target = new Intent(Intent.ACTION_VIEW);
                        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        // Above Android M the file is shared through FileProvider with the
                        // authority packageName + ".provider"; older versions use a plain file
                        // Uri.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            target.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", new File(dir.getAbsolutePath() + "/" + destination)), "application/pdf");
                        } else {
                            target.setDataAndType(Uri.fromFile(new File(dir.getAbsolutePath() + "/" + destination)), "application/pdf");
                        }
                        Intent intent1 = Intent.createChooser(target, "Open File");
                        try {
                            startActivity(intent1);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "No app to read PDF File", Toast.LENGTH_LONG).show();
                        }
                    }
                });
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(Color.DKGRAY);
        // The action and message views are found by the snackbar library's own ids so their
        // colours can be changed.
        Button action_button = sbView.findViewById(R.id.snackbar_action);
        action_button.setTextColor(getResources().getColor(R.color.alphablue));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * File name of the output, set by the worker and read later by the snackbar's open action.
     */
    String destination;
    /**
     * True while "specific pages" is checked; both validation and the worker's page selection
     * depend on it.
     */
    private boolean selectPage = false;

    /**
     * Shows a non-cancelable progress dialog, then runs load, validate, rotate and save off the
     * main thread. The result is reported through status and handled on the main thread.
     */
    private void RotatePageDisposable() {
        main_dialog = new ProgressDialog(this);
        main_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        main_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog cannot be dismissed by back or outside taps, so its cancel button is the only
        // way out while work runs.
        main_dialog.setCancelable(false);
        main_dialog.setCanceledOnTouchOutside(false);
        main_dialog.show();
        main_dialog.setContentView(R.layout.dialog);
        header = main_dialog.findViewById(R.id.title);
        progrss = main_dialog.findViewById(R.id.progress);
        cancle = main_dialog.findViewById(R.id.cancel_button);
        bnp = main_dialog.findViewById(R.id.number_progress_bar);
        // The page text is read here on the main thread, so the worker never touches the EditText.
        PageNoList = pg_no.getText().toString().split(",");
        main_dialog.show();
        // Cancel sets the flag and closes the screen; the worker notices the flag between pages.
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                main_dialog.dismiss();
                isCanceled = true;
                finish();
            }
        });
        disposable.add(Observable.fromCallable(() -> {
            // The name after the last slash is cut at its first ".pdf", matched
            // case-insensitively. "Scan.PDF" becomes "Rot_Scan.pdf". A name without ".pdf" makes
            // substring throw, which reaches the error handler.
            String name = filepath.substring(filepath.lastIndexOf("/") + 1);
            destination = "Rot_" + name.substring(0, name.toLowerCase().indexOf(".pdf")) + ".pdf";
            outputFile = new File(dir.getAbsolutePath() + "/" + destination);
            // An earlier output with the same name is removed before writing.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            PDDocument document = PDDocument.load(new File(filepath));
            pageCount = document.getPages().getCount();
            // Views belong to the main thread, so the progress maximum is posted there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bnp.setMax(pageCount);
                }
            });
            // Page numbers are entered 1-based and stored as 0-based indices
            ArrayList<Integer> specifiedPages = new ArrayList<Integer>();
            if (selectPage) {
                for (String textCurrent : PageNoList) {
                    // The pattern guarantees digits, but a number too large for int makes parseInt
                    // throw, which ends in the error handler. Duplicates such as "2,2" only repeat
                    // an index.
                    specifiedPages.add(Integer.parseInt(textCurrent.trim()) - 1);
                }
            }
            checkedPAge = true;
            for (int i = 0; i < specifiedPages.size(); i++) {
                // With 5 pages, input "7" gives index 6 ≥ 5, so invalidpage becomes 7; "0" gives
                // index -1 and invalidpage 0. If several are invalid, the last one is reported.
                if (specifiedPages.get(i) < 0 || specifiedPages.get(i) >= pageCount) {
                    invalidpage = specifiedPages.get(i) + 1;
                    checkedPAge = false;
                }
            }

            if (!checkedPAge) {
                status = "notfound";
                document.close();
            } else {
                // With all pages selected every page gets the angle; otherwise only indices found
                // in specifiedPages do.
                for (int pageCurrent = 0; pageCurrent < pageCount && !isCanceled; pageCurrent++) {
                    if (selectPage) {
                        if (specifiedPages.contains(pageCurrent)) {
                            PDPage page = document.getDocumentCatalog().getPages().get(pageCurrent);
                            page.setRotation(rotation_Value);
                        }
                    } else {
                        PDPage page = document.getDocumentCatalog().getPages().get(pageCurrent);
                        page.setRotation(rotation_Value);
                    }
                    final int finalPageCurrent = pageCurrent;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Progress shows the index of the page just handled. With 5 pages it
                            // ends at "4/5".
                            bnp.setProgress(finalPageCurrent);
                            progrss.setText(finalPageCurrent + "/" + pageCount);

                        }
                    });
                }
                // A cancel leaves no output: the document is closed unsaved and nothing is shown.
                if (isCanceled) {
                    document.close();
                    status = "Canceled";
                    return false;
                }
                // The rotated document is written only on a completed, uncanceled pass.
                document.save(outputFile.getPath());
                document.close();
                status = "Successful";

            }
            // The emitted value is ignored; the outcome travels in the status field.
            return false;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(b -> {
                    // Runs on the main thread after the worker returns.
                    main_dialog.dismiss();
                    // A null status means no outcome was recorded, and any output file left behind
                    // is removed.
                    if (status == null) {
                        if (outputFile != null) {
                            if (outputFile.exists()) {
                                outputFile.delete();
                            }
                        }
                        Toast.makeText(getApplicationContext(), "Error When Creating", Toast.LENGTH_SHORT).show();
                    } else if (status.equals("notfound")) {
                        CustomSnakbar("PDF does not contain Page No. " + invalidpage, " ", coordinatorLayout_rotate);
                    } else if (!status.equals("Canceled")) {
                        // On success the work continues in the BackPressedAd callback. It
                        // refreshes the output file, shows the snackbar, clears the inputs, opens
                        // Generated_Pdf with PagerPosition 6 and closes this screen.
                        MainActivity.BackPressedAd(RotatePdfPages.this, new adBackScreenListener() {
                            @Override
                            public void BackScreen() {
                                if (outputFile != null) {
                                    Utils.refreshFile(RotatePdfPages.this, outputFile);
                                }
                                CustomSnakbar("Generated PDF File.", "VIEW FILES", coordinatorLayout_rotate);
                                pg_no.setText("");
                                selectedPdfName.setText("");
                                startActivity(new Intent(getApplicationContext(), Generated_Pdf.class).putExtra("PagerPosition", 6));
                                finish();
                            }
                        });
                    }
                }, throwable -> {
                    main_dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Error When Creating", Toast.LENGTH_SHORT).show();
                }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing disposes the subscription, so its result and error callbacks no longer run
        // after the screen is destroyed.
        disposable.clear();
    }

    /**
     * Created in a field initializer, so the launcher exists before onCreate and the picker button
     * can use it.
     */
    protected final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);

}
