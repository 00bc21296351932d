/*
 * Lets the user pick one PDF and split it into two new PDFs in an app folder on external storage:
 * the pages the user names go into a file ending in -1.pdf and all other pages into one ending in
 * -2.pdf. onCreate wires the views, the picker callback stores the chosen path in filepath, and
 * the split button checks the page text against the mode chosen by the radio group before calling
 * SplitPdfObservable, which does the work on an io thread. Fields carry state between these steps:
 * filepath, split_type, PageNoList, the page count n, the output files f1 and f2, isCanceled and
 * status.
 */
package com.lannevo.pdftools.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.lannevo.pdftools.Model.PdfModel;
import com.lannevo.pdftools.R;
import com.lannevo.pdftools.Utility.Ad_Global;
import com.lannevo.pdftools.Utility.AppConstants;
import com.lannevo.pdftools.Utility.BetterActivityResult;
import com.lannevo.pdftools.Utility.Utils;
import com.lannevo.pdftools.Utility.adBackScreenListener;
import com.tom_roush.pdfbox.cos.COSDictionary;
import com.tom_roush.pdfbox.cos.COSName;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.PDPage;
import com.tom_roush.pdfbox.pdmodel.PDPageTree;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class Split_Pdf extends AppCompatActivity {
    /**
     * Raw page text split on commas or hyphens by SplitPdfObservable; the worker parses these
     * strings into selectpages.
     */
    String[] PageNoList;
    private Button cancle;
    Button selectFileButtton;
    EditText page_no_editText;

    RadioButton r1, r2;
    TextView selectedPdfName, hint_tv;

    ProgressDialog main_dialog;
    RadioGroup radioGroup;
    FloatingActionButton splitButton;
    /**
     * filename is the last path segment of filepath; filename2 is reused for each output name in
     * turn.
     */
    String filename, filepath, filename2;
    String FolderName;
    File dir;
    /**
     * f1 receives the requested pages and f2 every remaining page; both sit in dir.
     */
    File f1, f2;
    /**
     * Outcome of the last split run, one of "Nopages", "notfound", "Canceled" or "Successful"; the
     * subscriber branches on it.
     */
    String status;
    ProgressDialog pd;
    String TAG = "Split pdf";
    /**
     * True for the comma list mode, false for the range mode; stays in list mode until the radio
     * group changes it.
     */
    boolean split_type = true;
    // Zero-based indices of the pages entered by the user
    ArrayList<Integer> selectpages;
    private TextView progrss;
    LinearLayout pdfnamelayout;
    private NumberProgressBar bnp;
    /**
     * n is the page count, written on the worker and read inside posted UI runnables; invalidpage
     * is the 1-based number of the last requested page found outside 1..n.
     */
    int n, invalidpage;
    CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Set true at the start of each check and cleared if any requested page falls outside the
     * document.
     */
    boolean checkedPAge = true;
    CoordinatorLayout coordinatorLayout;
    private TextView header;
    /**
     * Set by the dialog's cancel button on the main thread and polled once per page by the worker;
     * the split button resets it before each run.
     */
    private boolean isCanceled = false;
    /**
     * Launches the file picker and hands its result to the callback passed at launch time.
     */
    protected final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);
    FrameLayout bannerView, frmShimmer, frmMainBannerView;

    /**
     * Clears the toolbar's own title and writes the text into the title_text view; the back arrow
     * routes to onBackPressed.
     */
    protected void setToolbar(String s) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView tv = findViewById(R.id.title_text);
        tv.setText(s);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_split_pdf);
            frmMainBannerView = findViewById(R.id.frmMainBannerView);
            frmShimmer = findViewById(R.id.frmShimmer);
            bannerView = findViewById(R.id.bannerView);
            Ad_Global.loadBannerAd(this, frmMainBannerView, frmShimmer, bannerView);
            FolderName = getString(R.string.split_pdf_folder);
            // Output folder is the storage root, then MainActivity.roootFolderName, then the split
            // folder name from resources.
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MainActivity.roootFolderName + "/" + FolderName);
            // mkdir creates only the last folder, so it succeeds only when the parent folder
            // already exists.
            if (!dir.exists()) {
                dir.mkdir();
            }

            coordinatorLayout = findViewById(R.id.main_content);
            pdfnamelayout = findViewById(R.id.pdfnamelayout);
            selectFileButtton = findViewById(R.id.select_pdf);
            r1 = findViewById(R.id.rb1);
            r2 = findViewById(R.id.rb2);
            radioGroup = findViewById(R.id.radio_group);
            page_no_editText = findViewById(R.id.page_no_edittext);
            selectedPdfName = findViewById(R.id.name_of_pdf);
            hint_tv = findViewById(R.id.hint_tv);
            splitButton = findViewById(R.id.splitButton);

            setToolbar(getString(R.string.split_pdf));

            // Tapping the shown file name opens whatever filepath currently holds.
            pdfnamelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppConstants.openFile(Split_Pdf.this, filepath);
                }
            });
            selectFileButtton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single selection is requested, though the result is still read as a list.
                    Intent intent = new Intent(getApplicationContext(), FileMangerActivity.class);
                    intent.putExtra("multiSelection", false);
                    activityLauncher.launch(intent, new BetterActivityResult.OnActivityResult<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            boolean password = false;
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                if (result.getData() != null) {
                                    // Each picked file is first opened with PDFBox only to test
                                    // it; try-with-resources closes that copy again.
                                    ArrayList<PdfModel> resultsAL = result.getData().getParcelableArrayListExtra("SelectedItem");
                                    for (PdfModel modell : resultsAL) {

                                        try (PDDocument document = PDDocument.load(new File(modell.getFilepath()))) {
                                            if (document.isEncrypted()) {
                                                password = true;
                                                continue;
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            // A file that cannot be loaded is treated like an
                                            // encrypted one: skipped and counted toward the
                                            // warning.
                                            password = true;
                                            continue;
                                        }

                                        // Only accepted files reach here; if several arrive, the
                                        // last accepted one becomes the selection.
                                        filepath = modell.getFilepath();
                                        String name = modell.getFilename();
                                        if (filepath != null) {
                                            if (filepath.length() != 0) {
                                                selectedPdfName.setText(name);
                                                textView_Visiblity();
                                            } else {
                                                selectedPdfName.setText("");
                                                textView_Visiblity();
                                            }
                                        }
                                    }
                                    // The warning is shown once after the loop, however many files
                                    // were refused.
                                    if (password) {
                                        Toast.makeText(Split_Pdf.this, "Password protected file not acceptable..!", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }
                    });
                }
            });

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {

                    // Both checks run on every change, so the checked button alone decides
                    // split_type and the hint text.
                    if (r1.isChecked()) {
                        split_type = true;
                        hint_tv.setText("*Insert commas for multiple numbers(e.g 4,8,12).Each file will start from these page numbers");

                    }
                    if (r2.isChecked()) {
                        split_type = false;
                        hint_tv.setText("*Insert range(e.g 4-12).Each file will start from these range");

                    }

                }
            });

            splitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The name view and filepath must both be non-empty, then the page text,
                        // then its format, in that order.
                        if (selectedPdfName.getText().length() != 0 && !TextUtils.isEmpty(filepath)) {
                            if (page_no_editText.getText().length() != 0) {
                                String regex;
                                if (split_type) {
                                    // Comma mode accepts numbers separated by single commas, with an
                                    // optional trailing comma. Range
                                    // mode accepts numbers separated by single hyphens, with an
                                    // optional trailing hyphen. Spaces are refused, as the parse
                                    // does not trim them.
                                    regex = "[0-9]+(,[0-9]+)*,?";
                                } else
                                    regex = "[0-9]+(-[0-9]+)*-?";

                                if (page_no_editText.getText().toString().matches(regex)) {
                                    isCanceled = false;
                                    if (!split_type) {
                                        // A value such as "4-" passes the regex but splits into
                                        // just ["4"] because String.split drops trailing empty
                                        // parts, so it is refused here; "4-12" gives two parts.
                                        if (page_no_editText.getText().toString().split("-").length > 1) {
                                            SplitPdfObservable();

                                        } else {
                                            page_no_editText.setError("Enter valid range");
                                        }
                                    } else {
                                        SplitPdfObservable();

                                    }

                                } else {
                                    // Logs the failed match result together with the raw input.
                                    Log.d("split", page_no_editText.getText().toString().matches(regex) + " " + page_no_editText.getText());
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


    @SuppressLint("CheckResult")
    private void SplitPdfObservable() {
        main_dialog = new ProgressDialog(this);
        main_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        main_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        main_dialog.setCancelable(false);
        // Keep the dialog open until the split finishes or is cancelled
        main_dialog.setCanceledOnTouchOutside(false);
        main_dialog.show();
        main_dialog.setContentView(R.layout.dialog);
        header = main_dialog.findViewById(R.id.title);
        progrss = main_dialog.findViewById(R.id.progress);
        cancle = main_dialog.findViewById(R.id.cancel_button);
        bnp = main_dialog.findViewById(R.id.number_progress_bar);

        // Trailing separators vanish in the split, so "4,8," becomes ["4","8"] and "4-12-" becomes
        // ["4","12"].
        if (split_type) {
            Log.i(TAG, "onPreExecute: " + PageNoList);
            PageNoList = page_no_editText.getText().toString().split(",");

        } else {
            Log.i(TAG, "onPreExecute: 1" + PageNoList);

            PageNoList = page_no_editText.getText().toString().split("-");
        }
        Log.i(TAG, "onPreExecute: 2" + PageNoList);
        main_dialog.show();
        // Cancel closes the dialog, flags the worker and finishes the activity; the worker notices
        // the flag at its next page.
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                main_dialog.dismiss();
                isCanceled = true;
                finish();
            }
        });

        // Loading, splitting and saving run off the main thread. The result is reported through
        // the status field, which the subscriber reads on the main thread.
        disposable.add(Observable.fromCallable(() -> {
                    // Any IOException from loading, or any exception later in this callable, goes
                    // to the error handler of the subscription.
                    PDDocument document = PDDocument.load(new File(filepath));
                    PDPageTree allPages = document.getPages();
                    n = allPages.getCount();
                    // Progress bar views may only be touched on the main thread, so the maximum is
                    // posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bnp.setMax(n);
                        }
                    });
                    selectpages = new ArrayList<Integer>();

                    // A one-page document cannot be divided into two files, so nothing is parsed
                    // or written.
                    if (n <= 1) {

                        status = "Nopages";
                        document.close();
                        return false;
                    }
                    Log.i(TAG, "doInBackground: " + PageNoList);

                    // Each number is made zero-based; with "2,4" selectpages is [1,3]. A number
                    // too large for an int makes parseInt throw, which lands in the error handler.
                    if (split_type) {
                        for (String s1 : PageNoList) {
                            selectpages.add(Integer.parseInt(s1) - 1);
                        }

                    } else {
                        // Only the first two numbers are used, so "3-5-9" acts as "3-5" and gives
                        // [2,3,4]. When the first number is larger, the loop adds nothing and
                        // selectpages stays empty.
                        for (int i = Integer.parseInt(PageNoList[0]); i <= Integer.parseInt(PageNoList[1]); i++) {
                            selectpages.add(i - 1);
                        }
                    }

                    checkedPAge = true;
                    // The whole list is scanned without stopping, so invalidpage ends up as the
                    // last bad entry; with 5 pages, "0,7" reports 7.
                    for (int j= 0;j< selectpages.size();j++) {
                        if (selectpages.get(j) < 0 || selectpages.get(j) >= n) {
                            checkedPAge = false;
                            invalidpage = selectpages.get(j) + 1;
                        }
                    }


                    if (checkedPAge) {

                        // For "/x/Report.PDF", filename is "Report.PDF", the case-insensitive
                        // ".pdf" search finds index 6, and the outputs are "Report-1.pdf" and
                        // "Report-2.pdf". A name without ".pdf" makes substring throw.
                        filename = filepath.substring(filepath.lastIndexOf("/") + 1);
                        filename2 = filename.substring(0, filename.toLowerCase().indexOf(".pdf")) + "-1.pdf";
                        f1 = new File(dir.getAbsolutePath() + "/" + filename2);

                        filename2 = filename.substring(0, filename.toLowerCase().indexOf(".pdf")) + "-2.pdf";
                        f2 = new File(dir.getAbsolutePath() + "/" + filename2);


                        // Both output documents exist in memory only until the saves after the
                        // loop.
                        PDDocument document1 = new PDDocument();
                        PDDocument document2 = new PDDocument();

                        for (int i = 0; i < n; i++) {
                            if (!isCanceled) {
                                PDPage page = document.getPage(i);
                                // The page dictionary is copied and the annotations entry removed
                                // from the copy, so links and other annotations are not carried
                                // into the outputs while the source page keeps them.
                                COSDictionary cos = page.getCOSObject();
                                COSDictionary cosNew = new COSDictionary(cos);
                                cosNew.removeItem(COSName.ANNOTS);
                                PDPage newPage = new PDPage(cosNew);

                                // With 5 pages and selectpages [1,3], pages 2 and 4 go to the -1
                                // file and pages 1, 3 and 5 to the -2 file.
                                if (selectpages.contains(i)) {
                                    document1.addPage(newPage);

                                } else {
                                    document2.addPage(newPage);
                                }
                                // finalI captures the loop index for the posted runnable; the bar
                                // reaches n-1, showing "4/5" on the last of 5 pages.
                                int finalI = i;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bnp.setProgress(finalI);
                                        progrss.setText(finalI + "/" + n);
                                    }
                                });

                            } else {
                                // The flag is reset so a later run starts uncancelled; the
                                // existence checks remove output files of the same name already in
                                // the folder.
                                isCanceled = false;
                                if (f1.exists()) {
                                    f1.delete();
                                }
                                if (f2.exists()) {
                                    f2.delete();
                                }
                                // A cancel saves nothing and reports nothing.
                                document.close();
                                document1.close();
                                document2.close();
                                status = "Canceled";
                                return false;

                            }
                        }
                        // Files are written only after every page is placed, so a cancel leaves no
                        // partial output from this run.
                        document2.save(f2.getPath());
                        document1.save(f1.getPath());
                        document.close();
                        document1.close();
                        document2.close();
                        status = "Successful";
                    } else {
                        document.close();
                        status = "notfound";

                    }
                    // The Boolean result is not used by the subscriber; status carries the outcome
                    // instead.
                    return false;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    // The dialog is dismissed first on every outcome, including cancel.
                    main_dialog.dismiss();

                    // A null status means no outcome was recorded, so any output files are deleted
                    // and a generic error shown.
                    if (status == null) {
                        if (f1 != null && f1.exists()) {
                            f1.delete();
                        }
                        if (f2 != null && f2.exists()) {
                            f2.delete();
                        }

                        Toast.makeText(getApplicationContext(), "Error When Creating", Toast.LENGTH_SHORT).show();

                    } else if (status.equals("Nopages")) {

                        // The snackbar action is a blank label but still opens the generated files
                        // list.
                        CustomSnakbar("PDF File must contain more than 1 pages.", " ", coordinatorLayout);

                    } else if (status.equals("notfound")) {

                        // invalidpage is already 1-based, matching what the user typed.
                        CustomSnakbar("PDF does not contain Page No. " + invalidpage, " ", coordinatorLayout);

                    } else if (!status.equals("Canceled")) {
                        // Only "Successful" reaches here; the follow-up work waits for
                        // MainActivity.BackPressedAd to call BackScreen.
                        MainActivity.BackPressedAd(this, new adBackScreenListener() {
                            @Override
                            public void BackScreen() {
                                if (f1 != null) {
                                    // Each output file is passed to Utils.refreshFile before the
                                    // user is sent to the list.
                                    Utils.refreshFile(Split_Pdf.this, f1);
                                }
                                if (f2 != null) {
                                    Utils.refreshFile(Split_Pdf.this, f2);
                                }
                                CustomSnakbar("Generated PDF", "OPEN FILE", coordinatorLayout);
                                page_no_editText.setText("");
                                selectedPdfName.setText("");
                                textView_Visiblity();
                                // Pager position 1 is passed to Generated_Pdf before this activity
                                // finishes.
                                startActivity(new Intent(getApplicationContext(), Generated_Pdf.class).putExtra("PagerPosition", 1));
                                finish();
                            }
                        });
                    }

                }, throwable -> {
                    // Reached for load errors, number parsing failures or a file name without
                    // ".pdf"; no status branch runs here.
                    main_dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Error When Creating", Toast.LENGTH_SHORT).show();
                }));
    }

    @Override
    protected void onDestroy() {
        // Clearing disposes the running split's subscription, so its result callbacks do not run
        // after the activity is gone.
        disposable.clear();
        super.onDestroy();
    }

    /**
     * The name row is shown only while a file name is displayed.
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

        // Picker results arrive through activityLauncher, so nothing is handled here.
        super.onActivityResult(requestCode, resultCode, data);


    }

    @Override
    public boolean onSupportNavigateUp() {
        // Back handling runs first, then the default up navigation result is returned.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void CustomSnakbar(String text, String btntext, View layout) {
        // The action always opens the generated files list at pager position 1 and finishes,
        // whatever btntext says.
        Snackbar snackbar = Snackbar.make(layout, text, BaseTransientBottomBar.LENGTH_LONG).setAction(btntext, new View.OnClickListener() {
            @Override
            public void onClick(View v) //Its Called When Action Button Clicked
            {
                startActivity(new Intent(getApplicationContext(), Generated_Pdf.class).putExtra("PagerPosition", 1));
                finish();
            }
        });
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.DKGRAY);

        Button btn = snackbarView.findViewById(R.id.snackbar_action);

        // The action button takes the app's alphablue colour on the dark grey bar; the message
        // text is white.
        btn.setTextColor(this.getResources().getColor(R.color.alphablue));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show(); //Show Snakbar
    }


}
