/*
 * Lets the user pick a PDF, shows its path, and can open files from a dedicated output folder.
 * onCreate inflates the layout, sets up the toolbar and makes sure dir exists under external
 * storage. It then wires two listeners: the picker callback writes filepath and the name label,
 * and the compress button inspects that label. CustomSnakbar builds a path from dir and
 * destination, so both must hold usable values before its action is tapped.
 */
package com.lannevo.pdftools.Activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.lannevo.pdftools.R;
import com.lannevo.pdftools.Utility.BetterActivityResult;

import java.io.File;

public class Compress_pdf extends AppCompatActivity {
    CoordinatorLayout coordinatorLayout;
    TextView pdf_name;
    String filepath;
    TextView view;
    File dir;
    String FolderName = "CompressPDFs";
    ProgressDialog pd;
    FloatingActionButton compressButton;
    Button selectFileButtton;
    String destination;
    /**
     * Registered while the activity is being constructed, the same way BaseActivity does it,
     * rather than inside onCreate.
     */
    protected final BetterActivityResult<Intent, ActivityResult> activityLauncher = BetterActivityResult.registerActivityForResult(this);
    private boolean isCanceled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_compress_pdf);
            setToolbar();
            coordinatorLayout = findViewById(R.id.main_content);
            selectFileButtton = findViewById(R.id.select_pdf);
            pdf_name = findViewById(R.id.name_of_pdf);
            compressButton = findViewById(R.id.compressButton);
            view = findViewById(R.id.view2);
            // The path is the external storage root, then MainActivity.roootFolderName, then
            // "CompressPDFs". File.mkdir creates only this last folder, so if the parent folder is
            // absent it returns false and dir stays missing.
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MainActivity.roootFolderName + "/" + FolderName);
            if (!dir.exists()) {
                dir.mkdir();
            }

            // This opens select_file_click, which answers with result code 3 and "Filepath" on the
            // Intent it hands back.
            selectFileButtton.setOnClickListener(view -> activityLauncher.launch(new Intent(getApplicationContext(), select_file_click.class), new BetterActivityResult.OnActivityResult<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only result code 3 is handled. Any other code, including a cancelled pick,
                    // leaves filepath and the label unchanged.
                    if (result.getResultCode() == 3) {
                        // Handle the Intent
                        Intent intent = result.getData();
                        if (intent != null) {
                            filepath = intent.getStringExtra("Filepath");
                            if (filepath != null) {
                                // An empty path becomes a single space, which has length 1.
                                // textView_Visiblity therefore still shows both views, and the
                                // compress check finds the text non-empty.
                                if (filepath.length() == 0) {
                                    pdf_name.setText(" ");
                                    textView_Visiblity();
                                } else {
                                    pdf_name.setText(filepath);
                                    textView_Visiblity();

                                }
                            }
                        }
                    }
                }
            }));
            compressButton.setOnClickListener(view -> {
                try {
                    // This tests the displayed label, not filepath. So after an empty pick, the
                    // single space set above counts as a selection and no toast appears.
                    if (pdf_name.getText().toString().length() == 0) {
                        Toast.makeText(getApplicationContext(), "Please Select Files", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both the name label and view2 are shown when the label has any text, and hidden with GONE,
     * which frees their layout space, when it is empty.
     */
    public void textView_Visiblity() {
        if (pdf_name.getText().toString().length() != 0) {
            pdf_name.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
        } else {
            pdf_name.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
        }
    }


    protected void setToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = findViewById(R.id.title_text);
        title.setText("Compress PDF");
        // The visible title comes from title_text, so the toolbar's own title is cleared to avoid
        // showing it twice.
        toolbar.setTitle("");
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
    public boolean onSupportNavigateUp() {
        // Both the toolbar arrow and the Up action end in onBackPressed, which simply defers to
        // the default back handling.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows a long snackbar on anchor whose action opens dir/destination in a PDF viewer.
     */
    public void CustomSnakbar(String message, String button_txt, View anchor) {
        Snackbar snackbar = Snackbar
                .make(anchor, message, Snackbar.LENGTH_LONG)
                .setAction(button_txt, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The read grant lets the chosen viewer open the content URI, which it
                        // could not read on its own.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Uri uri;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            uri = FileProvider.getUriForFile(getApplicationContext(),
                                    getApplicationContext().getPackageName() + ".provider",
                                    new File(dir.getAbsolutePath() + "/" + destination));
                            intent.setDataAndType(uri, "application/pdf");
                        } else {
                            uri = Uri.fromFile(new File(dir.getAbsolutePath() + "/" + destination));
                            intent.setDataAndType(uri, "application/pdf");
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        // The chooser lets the user pick a viewer. If no app handles PDFs, the
                        // catch shows a toast instead of crashing.
                        Intent i = Intent.createChooser(intent, "Open File");
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "No app to read PDF File", Toast.LENGTH_LONG).show();
                        }

                    }
                });

// Changing message text color
        View sbView = snackbar.getView();
        // The snackbar's colours are overridden by reaching into its internal action and text
        // views by id.
        sbView.setBackgroundColor(Color.DKGRAY);
        Button sbAction = sbView.findViewById(R.id.snackbar_action);
        sbAction.setTextColor(getResources().getColor(R.color.alphablue));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
    }

}
