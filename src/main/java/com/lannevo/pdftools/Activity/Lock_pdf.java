/*
 * Lets the user pick one PDF through FileMangerActivity and either add a password to it or remove
 * its password with PdfBox, depending on whether the "FindActivitys" extra is "Lock". onCreate
 * fixes the mode, toolbar title, field hints and output folder `dir`. The picker callback stores
 * the chosen path in `filepath`, and the floating button checks the fields before starting
 * OpenDisposable or UnlockDisposable. Those run LockPdf or UnLockPdf on an RxJava io thread, which
 * write a prefixed copy into `dir` and set `destination`. Back on the main thread they report the
 * outcome and, on success, open Generated_Pdf at `pagerPosition`.
 */
package com.lannevo.pdftools.Activity;

import android.app.Activity;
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
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.lannevo.pdftools.Model.PdfModel;
import com.lannevo.pdftools.R;
import com.lannevo.pdftools.Utility.Ad_Global;
import com.lannevo.pdftools.Utility.AppConstants;
import com.lannevo.pdftools.Utility.BetterActivityResult;
import com.lannevo.pdftools.Utility.Utils;
import com.lannevo.pdftools.Utility.adBackScreenListener;
import com.tom_roush.pdfbox.io.IOUtils;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.encryption.AccessPermission;
import com.tom_roush.pdfbox.pdmodel.encryption.StandardProtectionPolicy;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Lock_pdf extends AppCompatActivity {

    /**
     * Absolute path of the picked PDF, set by the picker callback and read by the name click
     * handler and by LockPdf/UnLockPdf; it stays null until a pick succeeds.
     */
    private String filepath;

    TextInputEditText pass, rpass;

    TextView selectedPdfName;

    Button selectFileButtton;
    File dir;
    TextInputLayout pass_textview, rpass_textview;

    FloatingActionButton lockButton;

    String TAG = "Lock-Unlock";

    ProgressBar progressBar;
    /**
     * Output file name such as "Lock_Report.pdf", written by the worker methods on the io thread
     * and later read by the snackbar's VIEW action to rebuild the full path under `dir`.
     */
    String destination;
    CoordinatorLayout coordinatorLayout;
    String FolderName;
    String mode;
    /**
     * Passed to Generated_Pdf as "PagerPosition": 4 after a lock and 5 after an unlock.
     */
    int pagerPosition;

    /**
     * Registered in a field initializer, so registration happens while the activity is being
     * constructed, before it starts, as activity-result registration requires.
     */
    protected final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult
            .registerActivityForResult(this);

    TextView view;

    /**
     * Holds both worker subscriptions so onDestroy can drop them in one call.
     */
    CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Written by the io-thread callable and read by the main-thread subscriber; it holds the same
     * value the subscriber receives as `b`.
     */
    boolean lockSucceeded = false;
    boolean unlockSucceeded = false;
    FrameLayout frmMainBannerView;
    FrameLayout frmShimmer;
    FrameLayout bannerView;

    /**
     * Uses the custom title_text view for the title and blanks the Toolbar's own title so the text
     * is not shown twice; the back arrow and the navigation click both lead to onBackPressed.
     */
    protected void setToolbar(String titles) {

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.title_text);
        title.setText(titles);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        // Show back icon
        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_back);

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
            setContentView(R.layout.activity_lock_pdf);

            frmMainBannerView = findViewById(R.id.frmMainBannerView);
            frmShimmer = findViewById(R.id.frmShimmer);
            bannerView = findViewById(R.id.bannerView);

            Ad_Global.loadBannerAd(Lock_pdf.this, frmMainBannerView, frmShimmer, bannerView);

            Intent intent = getIntent();
            // Any value other than exactly "Lock" selects unlock mode; if the extra is absent,
            // `mode` is null and the equals call below throws into the outer catch, leaving the
            // later listeners unset.
            mode = intent.getStringExtra("FindActivitys");

            coordinatorLayout = findViewById(R.id.main_content);
            selectFileButtton = findViewById(R.id.select_pdf);
            pass = findViewById(R.id.pass_edittext);
            rpass = findViewById(R.id.rpass_edittext);
            selectedPdfName = findViewById(R.id.name_of_pdf);
            view = findViewById(R.id.view2);
            pass_textview = findViewById(R.id.pass_edittext_input);
            rpass_textview = findViewById(R.id.rpass_edittext_input);

            lockButton = findViewById(R.id.lockButton);

            // Tapping the shown path opens the picked file itself, not the generated one.
            selectedPdfName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    AppConstants.openFile(Lock_pdf.this, filepath);

                }
            });
            if (mode.equals("Lock")) {

                setToolbar(getString(R.string.lock_page));
                pagerPosition = 4;
                pass_textview.setHint("Password");
                rpass_textview.setHint("Repassword");
                FolderName = getString(R.string.lock_page_folder);
                rpass_textview.setVisibility(View.VISIBLE);
                // Lock output goes to <external storage>/<root folder>/<lock folder>; unlock uses
                // the same shape with the unlock folder name.
                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                        + MainActivity.roootFolderName + "/" + FolderName);
            } else {
                setToolbar(getString(R.string.unlock_page));
                pagerPosition = 5;
                FolderName = getString(R.string.unlock_page_folder);
                pass_textview.setHint("Password of seleted PDF file");
                rpass_textview.setVisibility(View.GONE);

                dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                        + MainActivity.roootFolderName + "/" + FolderName);

            }

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // mkdir creates only the last path level, so this works only when the root folder
            // under external storage already exists.
            if (!dir.exists()) {
                dir.mkdir();
            }

            selectFileButtton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(getApplicationContext(), FileMangerActivity.class);
                    intent.putExtra("multiSelection", false);
                    activityLauncher.launch(intent,
                            new BetterActivityResult.OnActivityResult<ActivityResult>() {
                                @Override
                                public void onActivityResult(ActivityResult result) {
                                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {

                                        Intent data = result.getData();
                                        try {
                                            // The picker was opened with multiSelection false; if
                                            // it still returns several items, the loop leaves
                                            // `filepath` at the last one. A null list throws here
                                            // and lands in the catch, which clears the shown name.
                                            List<PdfModel> selectedItems = data.getParcelableArrayListExtra("SelectedItem");
                                            for (PdfModel item : selectedItems) {

                                                filepath = item.getFilepath();

                                            }

                                            // A null `filepath` leaves the displayed name
                                            // untouched, so an earlier selection stays visible.
                                            if (filepath != null) {
                                                if (filepath.length() != 0) {
                                                    selectedPdfName.setText(filepath);
                                                    textView_Visiblity();
                                                } else {
                                                    selectedPdfName.setText("");
                                                    textView_Visiblity();
                                                }
                                            }
                                        } catch (Exception e) {
                                            selectedPdfName.setText("");
                                            textView_Visiblity();
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });

                }
            });

            lockButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // The check reads the displayed name rather than `filepath`, so clearing
                        // the text in reset or in the picker's error path also blocks the action.
                        if (selectedPdfName.getText().length() != 0) {

                            if (mode.equals("Lock")) {

                                // Lock mode needs both fields filled and equal, for example
                                // "abc"/"abc" passes while "abc"/"abd" shows "Password must be
                                // same"; unlock mode needs only the first field.
                                if (pass.getText().toString().length() != 0 && rpass.getText().toString().length() != 0) {

                                    if (pass.getText().toString().equals(rpass.getText().toString())) {

                                        OpenDisposable();

                                    } else {
                                        Toast.makeText(getApplicationContext(),
                                                "Password must be same", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "Please Enter Password for PDF", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            } else {
                                if (pass.getText().toString().length() != 0) {

                                    UnlockDisposable();
                                } else {
                                    Toast.makeText(getApplicationContext(),
                                            "Please Enter Password for PDF", Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }

                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Please Select Files", Toast.LENGTH_SHORT).show();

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

    /**
     * Shows the name view and the view2 divider together when a name is present, and hides both
     * when the name text is empty.
     */
    public void textView_Visiblity() {

        if (selectedPdfName.getText().toString().length() != 0) {
            selectedPdfName.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        } else {
            selectedPdfName.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Clears both password fields and the displayed name after a lock; the caller runs
     * textView_Visiblity afterwards so the emptied name view is hidden.
     */
    public void reset() {

        pass.setText("");
        rpass.setText("");

        selectedPdfName.setText("");
        pass.setFocusable(true);
        rpass.setFocusable(false);

    }

    /**
     * The action button opens the generated file at dir/destination through a chooser titled "Open
     * File"; the toast covers devices with no app that handles "application/pdf".
     */
    public void CustomSnakbar(final String name, String button, View view) {
        Snackbar snackbar = Snackbar.make(view, name, Snackbar.LENGTH_LONG).setAction(button, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Above API level M the file is shared through the FileProvider whose authority is
                // the package name plus ".provider"; older levels use a plain file Uri.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    intent.setDataAndType(FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", new File(dir.getAbsolutePath() + "/" + destination)), "application/pdf");
                } else {
                    intent.setDataAndType(Uri.fromFile(new File(dir.getAbsolutePath() + "/" + destination)), "application/pdf");
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                Intent j = Intent.createChooser(intent, "Open File");
                try {
                    startActivity(j);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "No app to read PDF File", Toast.LENGTH_LONG).show();
                }
            }
        });

        // The snackbar colours are set after make() because the action and text views only exist
        // inside the built snackbar view.
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.DKGRAY);

        Button snackbarAction = snackbarView.findViewById(R.id.snackbar_action);
        snackbarAction.setTextColor(getResources().getColor(R.color.alphablue));


        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Clearing disposes the pending subscriptions, so their main-thread callbacks, which touch the
     * dialog and views, are not delivered after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.clear();
    }

    /**
     * Only passes the result to the superclass; file-picker results arrive through
     * activityLauncher instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Example: "/sdcard/Docs/Report.PDF" gives "Report.PDF", the lower-cased search finds ".pdf"
     * at index 6, so Name is "Report" and the output is "Lock_Report.pdf". If the name contains no
     * ".pdf", indexOf returns -1 and substring throws, which is not an IOException, so the
     * exception propagates to the caller's error handler.
     */
    public Boolean LockPdf() {
        PDDocument document = null;
        try {
            String filename1 = filepath.substring(filepath.lastIndexOf("/") + 1);
            String Name = filename1.substring(0, filename1.toLowerCase().indexOf(".pdf"));

            destination = "Lock_" + Name + ".pdf";

            File file = new File(filepath);
            document = PDDocument.load(file);

            File output_file = new File(dir.getAbsolutePath() + "/" + destination);
            AccessPermission accessPermissions = new AccessPermission();

            // The owner password comes from the repeat field and the user password from the first
            // field; the button handler only gets here when both are equal. A fresh
            // AccessPermission grants every permission, so the result only needs a password to
            // open.
            StandardProtectionPolicy stpp = new StandardProtectionPolicy(rpass.getText().toString(), pass.getText().toString(), accessPermissions);
            stpp.setEncryptionKeyLength(128);
            stpp.setPermissions(accessPermissions);

            // protect only attaches the policy; the encryption is applied when save writes the
            // file.
            document.protect(stpp);
            document.save(output_file);

            document.close();
            Utils.refreshFile(Lock_pdf.this, output_file);
            return true;

        } catch (IOException e) {
            // A load or save failure closes whatever was opened and reports false, which the
            // subscriber shows as "Error ".
            IOUtils.closeQuietly(document);
            return false;
        }
    }

    /**
     * Same name derivation as LockPdf with the "UnLock_" prefix, so "Report.pdf" becomes
     * "UnLock_Report.pdf" in the unlock folder.
     */
    protected Boolean UnLockPdf() {
        PDDocument document = null;
        try {
            String filename1 = filepath.substring(filepath.lastIndexOf("/") + 1);
            String Name = filename1.substring(0, filename1.toLowerCase().indexOf(".pdf"));

            destination = "UnLock_" + Name + ".pdf";

            File output_file = new File(dir.getAbsolutePath() + "/" + destination);
            File file = new File(filepath);
            // PdfBox reports a wrong password with an InvalidPasswordException, which is an
            // IOException; it reaches the catch below, so false here is shown as "Password does
            // not match".
            document = PDDocument.load(file, pass.getText().toString());
            // Tells save to write the document without any encryption dictionary, which removes
            // the password from the copy.
            document.setAllSecurityToBeRemoved(true);
            document.save(output_file);

            document.close();
            Utils.refreshFile(Lock_pdf.this, output_file);
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            IOUtils.closeQuietly(document);
            return false;
        }
    }

    /**
     * Shows a non-cancelable dialog with the dialog1 layout. The layout is set after show()
     * because the dialog window is built on the first show. The dialog stays up until one of the
     * subscriber branches dismisses it.
     */
    private void OpenDisposable() {
        final ProgressDialog dialog = new ProgressDialog(Lock_pdf.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(R.layout.dialog1);

        dialog.show();

        // fromCallable runs LockPdf on an io thread; observeOn moves the result back to the main
        // thread, where views and the dialog may be changed.
        disposable.add(Observable.fromCallable(() -> lockSucceeded = LockPdf())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    // On success this screen is replaced by Generated_Pdf. On failure the dialog
                    // is dismissed so the user can try again, also when the worker throws.
                    if (lockSucceeded) {
                        // The dialog is dismissed before finish() so it is not still attached when
                        // the activity's window goes away.
                        dialog.dismiss();
                        reset();
                        textView_Visiblity();

                        CustomSnakbar("Generated PDF File.", "VIEW FILES", coordinatorLayout);

                        // Generated_Pdf opens at the pager position for locked files, and finish()
                        // removes this screen from the back stack.
                        startActivity(new Intent(getApplicationContext(), Generated_Pdf.class)
                                .putExtra("PagerPosition", pagerPosition));
                        finish();
                    } else {

                        dialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Error ", Toast.LENGTH_SHORT).show();
                    }
                }, throwable -> {
                    // Reached when the worker throws something other than an IOException, for
                    // example from the file-name substring, so the dialog never stays up.
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Error ", Toast.LENGTH_SHORT).show();
                }));
    }

    /**
     * Same dialog and threading as OpenDisposable, but it runs UnLockPdf and reports a false
     * result as a password mismatch.
     */
    private void UnlockDisposable() {
        final ProgressDialog dialog = new ProgressDialog(Lock_pdf.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setContentView(R.layout.dialog1);

        dialog.show();

        disposable.add(Observable.fromCallable(() -> unlockSucceeded = UnLockPdf())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(b -> {
                    if (unlockSucceeded) {
                        // On success the snackbar, the switch to Generated_Pdf and finish() all
                        // happen inside the listener passed to MainActivity.BackPressedAd, so they
                        // take place only when that call invokes BackScreen.
                        MainActivity.BackPressedAd(this, new adBackScreenListener() {
                            @Override
                            public void BackScreen() {
                                CustomSnakbar("Generated PDF File.", "VIEW FILES", coordinatorLayout);

                                startActivity(new Intent(getApplicationContext(), Generated_Pdf.class)
                                        .putExtra("PagerPosition", pagerPosition));
                                finish();
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), "Password does not match", Toast.LENGTH_SHORT).show();
                    }
                    // Runs after either branch returns, so the dialog closes even while the
                    // BackPressedAd step is still pending.
                    dialog.dismiss();
                }, throwable -> {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Error ", Toast.LENGTH_SHORT).show();
                }));
    }

}
