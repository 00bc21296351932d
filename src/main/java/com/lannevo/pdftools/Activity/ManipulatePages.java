/*
 * Lets the user pick one PDF and either drop or keep the pages they type, writing the result as a
 * new PDF in an app folder on external storage. The intent extra read in onCreate fixes the mode,
 * the output folder, the toolbar title and the tab later opened in Generated_Pdf. The picker
 * result sets filepath, and the action button validates the typed numbers and then calls
 * ManipulateDisposable, which loads and copies pages on an RxJava io thread and reports back on
 * the main thread. The worker and the result handler share fields (status, f1, destination,
 * invalidpage, n), and the progress dialog's cancel button stops the worker through isCanceled.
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
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ManipulatePages extends AppCompatActivity {

    /**
     * Registered as a field initializer, before the activity starts, because result launchers must
     * be registered that early; the picker launch below passes its own callback for each request.
     */
    protected final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);
    File dir, f1;
    Button selectFileButtton;
    CoordinatorLayout coordinatorLayout;
    EditText page_no_editText;
    TextView selectedPdfName;
    FloatingActionButton manipulateButton;
    /**
     * filepath is the chosen source PDF, destination the output file name inside dir, and mode the
     * raw "FindActivity" extra.
     */
    String filepath, destination, mode;
    LinearLayout pdfnamelayout;
    CompositeDisposable disposable = new CompositeDisposable();
    String TAG = "Split pdf";
    ProgressDialog pd;
    /**
     * Written by the worker on the io thread and read by the subscriber; the worker sets it to
     * "Successful", "Canceled", "notfound" or "Nopages".
     */
    String status;
    /**
     * invalidpage is the first out-of-range page in the one-based form the user typed; n is the
     * source page count, also read by the progress runnables.
     */
    int invalidpage, n;
    String FolderName;
    /**
     * Reset to true at the start of each run and cleared as soon as one entered page falls outside
     * the document.
     */
    boolean checkedPAge = true;
    /**
     * Tab index passed to Generated_Pdf: 2 in delete mode, 3 in extract mode.
     */
    int pagerPosition;
    FrameLayout frmShimmer, frmMainBannerView, bannerView;
    /**
     * Set on the main thread by the dialog's cancel button and polled once per page by the worker
     * loop.
     */
    private boolean isCanceled = false;
    /**
     * True means the listed pages are removed; false means only the listed pages are kept.
     */
    private boolean pageAction = false;

    /**
     * Blanks the toolbar's own title and writes the text into the separate title_text view, then
     * routes the up arrow to onBackPressed.
     */
    protected void setToolbar(String s) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView textView = findViewById(R.id.title_text);
        textView.setText(s);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_manipulate_pages);
            frmMainBannerView = findViewById(R.id.frmMainBannerView);
            frmShimmer = findViewById(R.id.frmShimmer);
            bannerView = findViewById(R.id.bannerView);
            Ad_Global.loadBannerAd(ManipulatePages.this, frmMainBannerView, frmShimmer, bannerView);
            mode = getIntent().getStringExtra("FindActivity");
            // Only the exact value "Delete" selects delete mode; any other value selects extract
            // mode with its own folder and tab.
            if (mode.equals("Delete")) {
                pageAction = true;
                pagerPosition = 2;
                setToolbar(getString(R.string.delete_page));
                FolderName = getString(R.string.delete_page_folder);
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MainActivity.roootFolderName + "/" + FolderName);
            } else {
                FolderName = getString(R.string.extract_page_folder);
                pageAction = false;
                pagerPosition = 3;
                setToolbar(getString(R.string.extract_page));
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MainActivity.roootFolderName + "/" + FolderName);
            }
            // mkdir creates only the last folder, so the root folder under external storage must
            // already exist for this to succeed.
            if (!dir.exists()) {
                dir.mkdir();
            }

            coordinatorLayout = findViewById(R.id.main_content);
            pdfnamelayout = findViewById(R.id.pdfnamelayout);
            selectFileButtton = findViewById(R.id.select_pdf);
            page_no_editText = findViewById(R.id.page_no_edittext);
            selectedPdfName = findViewById(R.id.name_of_pdf);
            manipulateButton = findViewById(R.id.splitButton);




            // Tapping the name row opens the currently selected source file.
            pdfnamelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AppConstants.openFile(ManipulatePages.this, filepath);

                }
            });
            selectFileButtton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Single selection is requested, yet the picker's answer is still read as a
                    // list under "SelectedItem".
                    Intent intent = new Intent(getApplicationContext(), FileMangerActivity.class);
                    intent.putExtra("multiSelection", false);
                    activityLauncher.launch(intent, new BetterActivityResult.OnActivityResult<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == RESULT_OK && result.getData() != null) {

                                boolean isEncrypted = false;
                                ArrayList<PdfModel> pdfModels = result.getData().getParcelableArrayListExtra("SelectedItem");
                                // Each item is loaded only to test for encryption; a file that
                                // fails to load sets the same flag as an encrypted one, so both
                                // end in the password toast and leave filepath at its previous
                                // value.
                                for (PdfModel item : pdfModels) {
                                    try (PDDocument document = PDDocument.load(new File(item.getFilepath()))) {
                                        if (!document.isEncrypted()) {
                                            filepath = item.getFilepath();
                                            if (filepath != null) {
                                                if (filepath.length() != 0) {
                                                    // The full path is shown, and textView_Visiblity
                                                    // then reveals the name row because the text is now
                                                    // non-empty.
                                                    selectedPdfName.setText(filepath);
                                                    textView_Visiblity();
                                                } else {
                                                    selectedPdfName.setText("");
                                                    textView_Visiblity();
                                                }
                                            }
                                        } else {
                                            isEncrypted = true;

                                        }
                                    } catch (IOException e) {
                                        isEncrypted = true;
                                        e.printStackTrace();
                                    }
                                }
                                if (isEncrypted) {
                                    Toast.makeText(ManipulatePages.this, "Password protected file not acceptable..!", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                    });
                }
            });
            manipulateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // Both the shown name and filepath must be non-empty; after a success the
                        // name is cleared, so a new pick is needed before another run.
                        if (selectedPdfName.getText().length() != 0 && !TextUtils.isEmpty(filepath)) {
                            if (page_no_editText.getText().length() != 0) {
                                // Only numbers separated by single commas pass, with spaces around
                                // them and an optional trailing comma. Anything else is rejected
                                // before parsing starts.
                                if (page_no_editText.getText().toString().matches(" *[0-9]+ *(, *[0-9]+ *)*,?")) {
                                    // Cleared here so a cancel flag left from an earlier run
                                    // cannot stop the new job at its first page.
                                    isCanceled = false;
                                    ManipulateDisposable();
                                } else {
                                    Toast.makeText(getApplicationContext(), "Enter valid string format", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), "Please Enter Page Numbers", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Select Files", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ManipulateDisposable() {
        // Back presses and outside taps cannot close this dialog; only its cancel button or the
        // result handlers dismiss it.
        final ProgressDialog main_dialog = new ProgressDialog(ManipulatePages.this);
        main_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        main_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        main_dialog.setCancelable(false);
        main_dialog.setCanceledOnTouchOutside(false);
        main_dialog.show();
        main_dialog.setContentView(R.layout.dialog);
        final TextView progrss = main_dialog.findViewById(R.id.progress);
        final Button btncancel = main_dialog.findViewById(R.id.cancel_button);
        final NumberProgressBar bnp = main_dialog.findViewById(R.id.number_progress_bar);
        // String.split drops trailing empty parts, so the optional trailing comma is harmless: "
        // 3, 5 ,7," gives "3", " 5 ", "7", which become indexes 2, 4, 6 below.
        String[] string_num = page_no_editText.getText().toString().split(",");
        main_dialog.show();
        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main_dialog.dismiss();
                // The page loop checks this flag on the io thread. A cancel seen there deletes any
                // existing output file and ends the job without saving or reporting.
                isCanceled = true;
                finish();
            }
        });

        // All document work runs on the io scheduler; every view change inside goes through
        // runOnUiThread, and the outcome is left in status for the subscriber.
        disposable.add(Observable.fromCallable(() -> {
                    checkedPAge = true;
                    PDDocument document = PDDocument.load(new File(filepath));
                    n = document.getPages().getCount();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The bar's maximum is the page count, so progress advances per source
                            // page, not per typed number.
                            bnp.setMax(n);
                        }
                    });
                    // convert the entered page numbers into zero-based page indexes
                    ArrayList<Integer> integerList = new ArrayList<>();
                    for (String s : string_num) {
                        // A number too large for int passes the format check but makes parseInt
                        // throw, which ends in the error handler's toast.
                        integerList.add(Integer.parseInt(s.trim()) - 1);
                    }
                    // Stops at the first bad entry: with n = 10 and "3,12,0", index 11 fails
                    // first, so invalidpage becomes 12 and status later becomes "notfound".
                    for (int i = 0; i < integerList.size(); i++) {
                        if (integerList.get(i) < 0 || integerList.get(i) >= n) {
                            invalidpage = integerList.get(i) + 1;
                            checkedPAge = false;
                            break;
                        }
                    }
                    // Checked after validation, so a one-page file always ends as "Nopages", even
                    // when a typed number was also out of range.
                    if(n<=1){
                        status="Nopages";
                        document.close();
                        return true;
                    }
                    if (checkedPAge) {
                        // Example: "/docs/Report.PDF" gives name "Report.PDF", the lowercase
                        // search finds ".pdf" at 6, so the output is "Report.pdf" prefixed with
                        // "Del_" or "Ext_"; a name without ".pdf" makes substring throw and goes
                        // to the error handler.
                        String name = filepath.substring(filepath.lastIndexOf("/") + 1);
                        String apppendext_name = name.substring(0, name.toLowerCase().indexOf(".pdf")) + ".pdf";
                        destination = pageAction ? "Del_" + apppendext_name : "Ext_" + apppendext_name;
                        // A file of the same name from an earlier run is overwritten when the new
                        // document is saved.
                        f1 = new File(dir.getAbsolutePath() + "/" + destination);
                        PDDocument manipulatePage = new PDDocument();
                        // The loop walks source pages rather than typed entries, so duplicates add
                        // a page once and output keeps source order: extracting "5,2" writes page
                        // 2, then page 5.
                        for (int i = 0; i < n; i++) {
                            final int finalI = i;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Shows the zero-based index, so for n = 5 the last update
                                    // before saving reads "4/5".
                                    main_dialog.setProgress(finalI);
                                    bnp.setProgress(finalI);
                                    progrss.setText(finalI + "/" + n);
                                }
                            });

                            if (!isCanceled) {

                                // copy the page without its annotations
                                COSDictionary cosObject = document.getPage(i).getCOSObject();
                                COSDictionary cosDictionary = new COSDictionary(cosObject);
                                cosDictionary.removeItem(COSName.ANNOTS);
                                // The new page still draws its content from the loaded source, so
                                // document must stay open until manipulatePage has been saved.
                                PDPage pdPage = new PDPage(cosDictionary);
                                // With n = 4 and "2", delete mode writes pages 1, 3 and 4, while
                                // extract mode writes page 2 only.
                                if (pageAction) {
                                    if (!integerList.contains(i)) {
                                        manipulatePage.addPage(pdPage);
                                    }
                                } else {
                                    if (integerList.contains(i)) {
                                        manipulatePage.addPage(pdPage);
                                    }
                                }
                            } else {
                                // Reset so the flag does not carry into a later run.
                                isCanceled = false;
                                if (f1.exists()) {
                                    f1.delete();
                                }
                                manipulatePage.close();
                                document.close();
                                status = "Canceled";
                                return true;
                            }
                        }
                        // Saving comes before closing either document, since the copied pages
                        // still refer to the source's objects.
                        manipulatePage.save(f1.getPath());
                        manipulatePage.close();
                        document.close();
                        status = "Successful";
                    } else {
                        document.close();
                        status = "notfound";
                    }

                    return true;
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ignored -> {
                            // Runs on the main thread after the callable returns; the dialog
                            // closes first for every status.
                            main_dialog.dismiss();
                            // A null status means the worker recorded no outcome; any output file
                            // is removed and an error is shown.
                            if (status == null) {
                                if (f1 != null && f1.exists()) {
                                    f1.delete();
                                }
                                Toast.makeText(getApplicationContext(), "Error When Creating", Toast.LENGTH_SHORT).show();
                            } else {
                                // "notfound" carries invalidpage into the message. "Canceled"
                                // shows nothing. Any other non-null value counts as success.
                                if (status.equals("notfound")) {
                                    CustomSnakbar("PDF does not contain Page No. " + invalidpage, " ", coordinatorLayout);
                                } else if (status.equals("Nopages")) {
                                    CustomSnakbar("PDF does not have sufficient pages.", " ", coordinatorLayout);
                                } else if (!status.equals("Canceled")) {
                                    if (f1 != null) {
                                        Utils.refreshFile(ManipulatePages.this, f1);
                                    }
                                    CustomSnakbar("Generated PDF File.", "VIEW FILES", coordinatorLayout);
                                    page_no_editText.setText("");
                                    selectedPdfName.setText("");
                                    textView_Visiblity();
                                    // pagerPosition opens the tab matching the mode chosen in
                                    // onCreate, and this screen is then closed.
                                    startActivity(new Intent(getApplicationContext(), Generated_Pdf.class).putExtra("PagerPosition", pagerPosition));
                                    finish();
                                }
                            }
                        }, throwable -> {
                            // Reached when loading, parsing or saving throws inside the callable;
                            // status is not consulted here.
                            main_dialog.dismiss();
                            Toast.makeText(getApplicationContext(), "Error When Creating", Toast.LENGTH_SHORT).show();
                        })
        );

    }

    @Override
    protected void onDestroy() {
        // Disposing the subscription on teardown means the result handlers are not called after
        // the activity is gone, for example after cancel calls finish.
        disposable.clear();
        super.onDestroy();
    }


    /**
     * Shows the name row only while the displayed file name is non-empty.
     */
    public void textView_Visiblity() {
        if (selectedPdfName.getText().toString().length() != 0) {
            pdfnamelayout.setVisibility(View.VISIBLE);
        } else {
            pdfnamelayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes back first and still returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Every message, including the error ones that pass a single space as action text, gets an
     * action that opens dir/destination in a PDF viewer.
     */
    public void CustomSnakbar(String msg, String buttontext, View view) {
        Snackbar snackbar1 = Snackbar.make(view, msg, Snackbar.LENGTH_LONG).setAction(buttontext, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Above API 23, file URIs cannot be handed to other apps, so a content URI from
                // the "<package>.provider" FileProvider authority is used; older releases get a
                // plain file URI.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    intent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider",
                            new File(dir.getAbsolutePath() + "/" + destination)), "application/pdf");
                } else {
                    intent.setDataAndType(Uri.fromFile(
                            new File(dir.getAbsolutePath() + "/" + destination)), "application/pdf");
                }
                // The chooser lets the user pick a viewer; if no app can take the intent, the
                // catch below shows a toast instead of crashing.
                Intent intent_open = Intent.createChooser(intent, "Open File");
                try {
                    startActivity(intent_open);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "No app to read PDF File", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Styles the bar with a dark gray background, white message text and the alphablue action
        // colour before showing it.
        View sbView = snackbar1.getView();
        sbView.setBackgroundColor(Color.DKGRAY);
        Button button = sbView.findViewById(R.id.snackbar_action);
        button.setTextColor(getResources().getColor(R.color.alphablue));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar1.show();
    }


}
