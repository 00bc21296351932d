/*
 * Lets the user pick a PDF, type a comma-separated list of page numbers, and writes a copy of that
 * PDF with its pages in the typed order into a ReorderPages folder under external storage. The
 * chosen path comes back through onActivityResult into filepath and the name label. The floating
 * button checks both inputs and starts ReorderAsyntask, which reads the list in onPreExecute,
 * validates and writes the file in doInBackground, and reports in onPostExecute. The task stores
 * the output name in destination, which the snackbar's VIEW action later opens. On success the
 * flow goes through BackPressedAd, which either shows an interstitial whose close returns to
 * Generated_Pdf, or returns at once.
 */
package com.lannevo.pdftools.Activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import androidx.core.content.FileProvider;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;
import com.lannevo.pdftools.R;
import com.lannevo.pdftools.Utility.Ad_Global;
import com.lannevo.pdftools.Utility.AppPref;
import com.lannevo.pdftools.Utility.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class Reorder_Pages extends AppCompatActivity {

    TextView  selectedPdfName,view;
    Button selectFileButtton;
    EditText reorder_range_edittext;
    /**
     * filepath is set from the picker result and read by the task; destination is written by the
     * task only after the page check passes, and is read by the snackbar action to find the file
     * to open.
     */
    String filepath, destination;
    String TAG = "Reorder";
    String FolderName;
    /**
     * Output folder, built in onCreate; the task writes into it and the snackbar action reads from
     * it.
     */
    File dir;
    ProgressDialog pd;
    CoordinatorLayout main_layout;
    FloatingActionButton reorderButton;
    boolean isCanceled = false;
    ReorderAsyntask reorderAsyntask;

    AdRequest interstial_adRequest;
    InterstitialAd admob_interstitial;


    /**
     * Closes this screen and opens Generated_Pdf on its first pager page; it runs either straight
     * away when no ad is shown or from the ad's onAdClosed.
     */
    private void BackScreen() {
        finish();
        startActivity(new Intent(getApplicationContext(), Generated_Pdf.class).putExtra("PagerPosition",0));
    }

    /**
     * The interstitial is shown only when it exists and has loaded, and each showing adds one to
     * the count in AppPref; in that case BackScreen runs later from onAdClosed, otherwise it runs
     * at once.
     */
    private void BackPressedAd() {

        if (this.admob_interstitial == null) {
            BackScreen();
        } else if (this.admob_interstitial.isLoaded()) {
            AppPref.setCount(this, AppPref.getCount(this) + 1);
            this.admob_interstitial.show();
        } else {
            BackScreen();
        }
    }

    private void LoadAd() {

        try {
            // Once the stored show count exceeds Ad_Global.showcount no ad object is created, so
            // admob_interstitial stays null and BackPressedAd goes straight back.
            if (AppPref.getCount(this) > Ad_Global.showcount) {
                return;
            }
            admob_interstitial = new InterstitialAd(this);
            admob_interstitial.setAdUnitId(Ad_Global.AD_Full);

            // When the npa flag is set, the request carries the extra npa=1 through the AdMob
            // adapter bundle.
            if (Ad_Global.npaflag) {
                Log.d("NPA", "" + Ad_Global.npaflag);
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                interstial_adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();
            } else {
                Log.d("NPA", "" + Ad_Global.npaflag);
                interstial_adRequest = new AdRequest.Builder()
                        .build();
            }


            admob_interstitial.setAdListener(new AdListener() {
                                                 @Override
                                                 public void onAdLoaded() {
                                                 }

                                                 @Override
                                                 public void onAdFailedToLoad(int i) {
                                                 }

                                                 @Override
                                                 public void onAdClosed() {
                                                     super.onAdClosed();
                                                     // For the ad path, the return to Generated_Pdf
                                                     // happens here, after the user dismisses the ad.
                                                     BackScreen();
                                                 }
                                             }

            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    /**
     * The name goes into the layout's own title TextView while the toolbar's built-in title is
     * blanked; the navigation icon and onSupportNavigateUp both route to onBackPressed.
     */
    protected void setToolbar(String name) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView mytext = findViewById(R.id.title_text);
        mytext.setText(name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.back);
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
        setContentView(R.layout.activity_reorder_pages);
        selectFileButtton = findViewById(R.id.select_pdf);
        selectedPdfName = findViewById(R.id.name_of_pdf);
        view = findViewById(R.id.view2);
        reorder_range_edittext = findViewById(R.id.reorder_range);
        reorderButton = findViewById(R.id.reorderButton);
        main_layout = findViewById(R.id.main_layout);
        setToolbar("Reorder Pages");
        FolderName = "ReorderPages";
        // mkdir creates only the last folder, so the root folder under external storage must
        // already exist for the output folder to be made.
        dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MainActivity.roootFolderName + "/" + FolderName);
        if (!dir.exists()) {
            dir.mkdir();
        }
        reorderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    isCanceled = false;
                    // Both checks only test for non-empty text; the page numbers are parsed and
                    // range-checked later in the task.
                    if (selectedPdfName.getText().toString().length() != 0) {
                        if (reorder_range_edittext.getText().toString().length() != 0) {
                            reorderAsyntask = new ReorderAsyntask();
                            reorderAsyntask.execute();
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
        selectFileButtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker returns the chosen path in the Filepath extra, which onActivityResult
                // reads.
                Intent intent = new Intent(getApplicationContext(), select_file_click.class);
                Reorder_Pages.this.startActivityForResult(intent, Utils.select_file_request_code);
            }
        });
    }



    /**
     * Shows a long snackbar on a dark background; its action opens destination from dir in a PDF
     * viewer picked through a chooser.
     */
    public void CustomSnakbar(String message, String action, View layout) {
        Snackbar sn = Snackbar
                .make(layout, message, Snackbar.LENGTH_LONG)
                .setAction(action, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // From Android N on, a content Uri from the app's FileProvider is used,
                        // with read permission granted, because file Uris can't be shared across
                        // apps there; older versions use a plain file Uri.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            intent.setDataAndType
                                    (FileProvider.getUriForFile(getApplicationContext(),
                                            "com.lannevo.pdftools.provider", new File(dir.getAbsolutePath() + "/" + destination)), "application/pdf");
                        } else {
                            intent.setDataAndType
                                    (Uri.fromFile(new File(dir.getAbsolutePath() + "/" + destination)), "application/pdf");
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        Intent intent1 = Intent.createChooser(intent, "Open File");
                        try {
                            startActivity(intent1);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "No app to read PDF File", Toast.LENGTH_LONG).show();
                        }
                    }
                });
        sn.getView().setBackgroundColor(Color.DKGRAY);
        Button mybutton = sn.getView().findViewById(R.id.snackbar_action);
        mybutton.setTextColor(getResources().getColor(R.color.alphablue));
        TextView mytextview = sn.getView().findViewById(R.id.snackbar_text);
        mytextview.setTextColor(Color.WHITE);
        sn.show();
    }

    /**
     * Splits the range text, e.g. 1,2,3-6,9, into page numbers and a matching format string.
     */
    private void splitString() {
        // For 1,2,3-6,9 the loop gives mWhatToDoArray [1,1,2,1] (1 for a single page, 2 for a
        // range), mChunksArray [1,2,3,6,9] and mOutputFormat %s,%s,%s-%s,%s.
        ArrayList<Integer> mWhatToDoArray = new ArrayList<Integer>();
        ArrayList<Integer> mChunksArray = new ArrayList<Integer>();
        String mOutputFormat = null;

        String temp = reorder_range_edittext.getText().toString();
        String[] t1 = temp.split(",");

        for (int i = 0; i < t1.length; i++) {
            if (t1[i].contains("-")) {
                String[] t2 = t1[i].split("-");
                mWhatToDoArray.add(2);
                // Integer.valueOf throws NumberFormatException for a part holding spaces or other
                // text, e.g. "3 - 6".
                mChunksArray.add(Integer.valueOf(t2[0]));
                mChunksArray.add(Integer.valueOf(t2[1]));
                if (mOutputFormat == null) {
                    mOutputFormat = "%s-%s";
                } else {
                    mOutputFormat = mOutputFormat.concat(",%s-%s");
                }
            } else {
                if (mOutputFormat == null) {
                    mOutputFormat = "%s";
                } else {
                    mOutputFormat = mOutputFormat.concat(",%s");
                }
                mWhatToDoArray.add(1);
                mChunksArray.add(Integer.valueOf(t1[i]));

            }
        }


    }


    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // filepath keeps its old value when the extra is missing; an empty path shows a single
        // space in the label.
        if (requestCode == Utils.select_file_request_code) {
            filepath = data.getStringExtra("Filepath");
            if (filepath != null)
                if (filepath.length() != 0) {
                    selectedPdfName.setText(filepath);
                } else {
                    selectedPdfName.setText(" ");
                }
        }
    }

    public class ReorderAsyntask extends AsyncTask<String, String, String> {

        ProgressDialog main_dialog;
        private TextView header, progrss;
        private Button cancle;
        private NumberProgressBar bnp;
        PdfReader reader;
        /**
         * Starts true and turns false once any listed page is out of range.
         */
        boolean checkedPAge = true;
        /**
         * n is the source's page count. The field i is what the progress call sends and keeps its
         * default 0, so the dialog shows 0/n.
         */
        int n, i, invalidpage;
        String PageNoList[];

        @Override
        protected void onPreExecute() {
            try {
                Log.i(TAG, "onPreExecute: ");
                super.onPreExecute();

                main_dialog = new ProgressDialog(Reorder_Pages.this);
                main_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                main_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                main_dialog.setCancelable(false);
                main_dialog.setCanceledOnTouchOutside(false);

                // show() comes before setContentView so the custom layout replaces the one
                // ProgressDialog installs when first shown; the views are looked up only after
                // that.
                main_dialog.show();
                main_dialog.setContentView(R.layout.dialog);

                header = main_dialog.findViewById(R.id.title);
                progrss = main_dialog.findViewById(R.id.progress);
                cancle = main_dialog.findViewById(R.id.cancel_button);
                bnp = main_dialog.findViewById(R.id.number_progress_bar);

                String temp = reorder_range_edittext.getText().toString();
                // Splitting is on commas only, so a range such as 3-6 stays one entry and fails to
                // parse in doInBackground.
                PageNoList = temp.split(",");

                main_dialog.show();

                cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancelling dismisses the dialog, requests cancellation of the task and
                        // closes the activity.
                        main_dialog.dismiss();
                        isCanceled = true;
                        reorderAsyntask.cancel(true);
                        finish();

                    }
                });


            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @Override
        protected String doInBackground(String... args) {
            try {
                reader = new PdfReader(filepath);
                n = reader.getNumberOfPages();
                // Sends the field i, which is 0, so the dialog reads 0/n before any work.
                publishProgress(String.valueOf(i));
                ArrayList<Integer> reorderedList = new ArrayList<>();
                // The loop index i shadows the field i. Any entry that is not a plain integer,
                // such as 3-6 or " 2", throws here, and the task returns null.
                for (int i = 0; i < PageNoList.length; i++) {
                    reorderedList.add(Integer.valueOf(PageNoList[i]));
                }
                for (int i = 0; i < reorderedList.size(); i++) {
                    // A page below 1 or above n is invalid; if several are, the last one in the
                    // list is the one reported.
                    if (reorderedList.get(i) < 1 || reorderedList.get(i) > n) {
                        invalidpage = reorderedList.get(i);
                        checkedPAge = false;
                    }
                }

                // Example: for a 5-page file and the list 2,7,0, both 7 and 0 fail and 0 is
                // reported; nothing is written.
                if (!checkedPAge) {
                    return "notfound";
                }
                // E.g. /sdcard/docs/Report.PDF gives temp Report.PDF and destination Report.pdf,
                // since the name is cut at the first .pdf, ignoring case. A name without .pdf
                // makes indexOf return -1, so substring throws and the result is null.
                String temp = filepath.substring(filepath.lastIndexOf("/") + 1);
                destination = temp.substring(0, temp.toLowerCase().indexOf(".pdf")) + ".pdf";
                // The pages follow the list as typed, e.g. "3,1,2" gives pages 3, 1, 2.
                reader.selectPages(reorderedList);
                // Closing the stamper writes the selected pages to the output file in dir,
                // replacing any file of the same name.
                PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(dir.getAbsolutePath() + "/" + destination));
                stamper.close();
                return "Successful";
            }catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The reader is closed on every path, including the early notfound return.
                if (reader != null) {
                    reader.close();
                }
            }
            // Reached only after an exception, which onPostExecute reports as a creation error.
            return null;

        }


        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            String a = progress[0];
            Log.i(TAG, "onProgressUpdate: " + a);
            // The value is the number sent from doInBackground; for a 12-page file the label reads
            // 0/12.
            bnp.setProgress(Integer.parseInt(a));
            progrss.setText(Integer.parseInt(a) + "/" + n);
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Three outcomes: null from an exception shows a toast, notfound names the last
            // invalid page with a blank action, and success clears both inputs and leaves through
            // BackPressedAd.
            main_dialog.dismiss();
            if (result == null) {
                Toast.makeText(getApplicationContext(), "Error When Creating", Toast.LENGTH_SHORT).show();
            } else if (result.equals("notfound")) {
                CustomSnakbar("PDF does not contain Page No. " + invalidpage, " ", main_layout);
            } else {
              CustomSnakbar("Generated PDFs Files", "VIEW FILES", main_layout);
                reorder_range_edittext.setText("");
                selectedPdfName.setText("");
                BackPressedAd();
            }

        }
    }

    public void changePagesOrder()
    {
        /*Moves pages 13 to n-1 right after page 1, ahead of pages 2-12*/
        try {
            // Source and output paths are fixed under external storage, and any failure is
            // swallowed without a message.
            PdfReader reader = new PdfReader(Environment.getExternalStorageDirectory().getAbsolutePath()+"/ALA.pdf");

            int pages = reader.getNumberOfPages();
            // For a 20-page file the string is 1,13-19, 2-12, 20, giving page 1, pages 13 to 19,
            // pages 2 to 12, then page 20.
            reader.selectPages(String.format("1,%s-%s, 2-%s, %s", 13, pages - 1, 12, pages));
            PdfStamper stamper = new PdfStamper(reader, new FileOutputStream(Environment.getExternalStorageDirectory()+"/reorder.pdf"));
            stamper.close();



        } catch (Exception e) {

        }
    }
}
