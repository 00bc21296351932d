/*
 * Collects PDF paths picked in FileMangerActivity and shows them in a list that the user can
 * reorder by dragging and prune by swiping. It then merges them, in list order, into one new PDF
 * in the app's merge folder. The static path list is the shared state: onCreate creates it, the
 * Adapter edits the same object, and the merge reads it on a background thread. The merge button
 * needs two or more paths, createPdf asks for a name, and CreatingPdfDisposable runs
 * PDFMergerUtility on the io scheduler. The main thread reads the status field to decide between
 * an error toast and moving on to Generated_Pdf.
 */
package com.lannevo.pdftools.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.lannevo.pdftools.Model.PdfModel;
import com.lannevo.pdftools.PdfClick;
import com.lannevo.pdftools.R;
import com.lannevo.pdftools.Utility.Ad_Global;
import com.lannevo.pdftools.Utility.AppConstants;
import com.lannevo.pdftools.Utility.BetterActivityResult;
import com.lannevo.pdftools.Utility.SimpleItemTouchHelperCallback;
import com.lannevo.pdftools.Utility.Utils;
import com.tom_roush.pdfbox.io.MemoryUsageSetting;
import com.tom_roush.pdfbox.multipdf.PDFMergerUtility;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class Merge_Pdf extends AppCompatActivity {
    /**
     * Static, and replaced with an empty list on each onCreate; the Adapter and the merge loop use
     * this same object, so the order the user drags into is the order of the merge.
     */
    static ArrayList<String> filePathArrayList;
    String TAG = "Merge_pdf";
    Button selectFileButtton;
    RecyclerView filePathListView;
    Adapter adapter;
    FloatingActionButton mergePdf;
    CoordinatorLayout coordinatorLayout;
    CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Written on the main thread by the cancel button and read by the merge loop on an io thread,
     * hence volatile; set back to false just before each merge starts.
     */
    private volatile boolean isCanceled = false;
    FrameLayout bannerView, frmMainBannerView,frmShimmer;

    protected final BetterActivityResult<Intent, ActivityResult>
            activityLauncher = BetterActivityResult.registerActivityForResult(this);

    /**
     * Blanks the toolbar's own title and shows the text in title_text instead; the toolbar's back
     * arrow goes through onBackPressed.
     */
    protected void setToolbar(String title) {

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView titletext = findViewById(R.id.title_text);
        titletext.setText(title);
        toolbar.setTitle("");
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
            setContentView(R.layout.activity_merge_pdf);
            frmMainBannerView = findViewById(R.id.frmMainBannerView);
            frmShimmer = findViewById(R.id.frmShimmer);
            bannerView = findViewById(R.id.bannerView);
            Ad_Global.loadBannerAd(this,frmMainBannerView,frmShimmer,bannerView);

            coordinatorLayout = findViewById(R.id.main_content);

            selectFileButtton = findViewById(R.id.select_pdf);
            filePathListView = findViewById(R.id.filepathlistview);
            // A new list per creation; the adapter receives this reference, so adds here and
            // removes or swaps in the adapter act on one list.
            filePathArrayList = new ArrayList<>();
            // A tap opens the path currently stored at the tapped row's position.
            adapter = new Adapter(filePathArrayList, new PdfClick() {
                @Override
                public void OnPDFClick(int position) {
                    AppConstants.openFile(Merge_Pdf.this,filePathArrayList.get(position));
                }
            });
            // Drag and swipe handling is wired through a callback built on the adapter, whose
            // onItemMove and onItemDismiss edit the shared path list.
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(filePathListView);
            filePathListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
            mergePdf = findViewById(R.id.mergeButton);

            setToolbar(getString(R.string.merge_pdf));

            // Output folder is the external storage root, then MainActivity.roootFolderName, then
            // the merge folder name; createPdf builds the destination path with the same three
            // parts.
            FolderName = getString(R.string.merge_pdf_folder);
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + MainActivity.roootFolderName + "/" + FolderName);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            mergePdf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A merge needs at least two paths; with zero or one only a toast is
                        // shown.
                        if (filePathArrayList.size() > 1) {
                            createPdf();
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Please Select atleast 2 Files", Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            selectFileButtton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), FileMangerActivity.class);
                    // Asks the picker for multiple selection; the chosen items come back as
                    // PdfModel parcelables under the SelectedItem extra.
                    intent.putExtra("multiSelection", true);

                    activityLauncher.launch(intent,
                            new BetterActivityResult.OnActivityResult<ActivityResult>() {
                                @Override
                                public void onActivityResult(ActivityResult result) {
                                    if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                                        boolean isEncrypted = false;
                                        ArrayList<PdfModel> parcelableArrayListExtra = result.getData().getParcelableArrayListExtra("SelectedItem");
                                        Iterator<PdfModel> iterator = parcelableArrayListExtra.iterator();
                                        while (iterator.hasNext()) {
                                            PdfModel model = iterator.next();
                                            try {
                                                // Each pick is opened fully with PDFBox only to read
                                                // its encryption flag, and closed again before its
                                                // path is accepted.
                                                PDDocument load = PDDocument.load(new File(model.getFilepath()));
                                                boolean encrypted = load.isEncrypted();
                                                load.close();
                                                if (!encrypted) {
                                                    // Nothing checks for a path already in the list, so
                                                    // picking the same file twice adds it twice and it
                                                    // is merged twice. The adapter is set and refreshed
                                                    // again after each accepted path.
                                                    filePathArrayList.add(model.getFilepath());
                                                    filePathListView.setAdapter(adapter);
                                                    adapter.notifyDataSetChanged();

                                                } else {
                                                    isEncrypted = true;


                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                // files that cannot be opened are treated like protected ones
                                                isEncrypted = true;
                                            }
                                        }
                                        // One toast covers every rejected file in the batch, while
                                        // accepted files from the same batch stay in the list.
                                        if (isEncrypted) {
                                            Toast.makeText(Merge_Pdf.this, "Password protected file not acceptable..!", Toast.LENGTH_SHORT).show();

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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing disposes the merge subscription so no result reaches this destroyed screen;
        // dismissing the progress dialog also stops its timer through the dismiss listener.
        disposable.clear();
        if (main_dialog != null) {
            main_dialog.dismiss();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    AlertDialog mMyDialog;
    ProgressDialog main_dialog;
    ProgressDialog pd;
    NumberProgressBar bnp;
    TextView progrss;
    /**
     * f1 holds the same path as mergefilename; it is set inside the background job and used by the
     * loop and the subscriber to delete or refresh the output.
     */
    File f1;
    /**
     * Stays null unless the final merge returns normally; the subscriber uses it, not the
     * callable's return value, to tell success from failure.
     */
    String status;
    File dir, mergefilename;
    String FolderName;

    /**
     * Shows message s with an action labelled s1 that offers mergefilename to a chooser of PDF
     * viewers. Above API level M the file goes through this app's FileProvider authority, package
     * name plus .provider, with read permission granted; otherwise it is a plain file Uri.
     */
    public void CustomSnakbar(String s, String s1, View view1) {
        final Snackbar snackbar = Snackbar.make(view1, s, Snackbar.LENGTH_LONG)
                .setAction(s1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", mergefilename);
                            intent.setDataAndType(photoURI, "application/pdf");
                        } else {
                            intent.setDataAndType(Uri.fromFile(mergefilename), "application/pdf");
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

// Changing background and action button text color
        View sbview = snackbar.getView();
        sbview.setBackgroundColor(Color.DKGRAY);
        Button button = sbview.findViewById(R.id.snackbar_action);
        button.setTextColor(getResources().getColor(R.color.alphablue));

// Changing message text color
        TextView textView = sbview.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);


        snackbar.show();

    }



    /**
     * Asks for the output name in a dialog that cannot be cancelled by back or outside taps, and
     * starts the merge only for a non-empty name whose file does not exist yet.
     */
    void createPdf() {

        if (filePathArrayList.size() > 0) {


            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.pdf_name_prompt_menu);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            Button btn_cancel = dialog.findViewById(R.id.btn_cancel1);
            Button btn_ok = dialog.findViewById(R.id.btn_ok1);

            final EditText name = dialog.findViewById(R.id.inputpdfname);


            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (dialog != null) {
                        // The prompt closes before the name is checked, so after a blank or taken
                        // name the user must press merge again to reopen it.
                        dialog.dismiss();
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
                    String folderName = name.getText().toString();
                    Log.i(TAG, "onClick: name" + folderName);
                    if (folderName.equals("")) {
                        Toast.makeText(getApplicationContext(), "Name cannot be blank", Toast.LENGTH_LONG).show();

                    } else {
                        // For the name report the target is the merge folder plus report.pdf; the
                        // suffix is always appended, so typing report.pdf gives report.pdf.pdf.
                        mergefilename = new File(Environment.getExternalStorageDirectory() + "/" + MainActivity.roootFolderName + "/" + FolderName + "/" + folderName + ".pdf");
                        // An existing file is never overwritten; a taken name only shows a toast.
                        if (!mergefilename.exists()) {
                            dialog.dismiss();
                            isCanceled = false;

                            CreatingPdfDisposable();

                        } else {
                            Toast.makeText(getApplicationContext(), "File name already exists", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });


            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();


        }
    }

    /**
     * Shows the progress dialog, runs the merge off the main thread and handles the outcome on the
     * main thread; the job is added to disposable so onDestroy can drop it.
     */
    private void CreatingPdfDisposable() {
        try {
            main_dialog = new ProgressDialog(this);

            main_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            main_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            main_dialog.setCancelable(false);
            main_dialog.setCanceledOnTouchOutside(false);
            main_dialog.show();
            main_dialog.setContentView(R.layout.dialog);
            progrss = main_dialog.findViewById(R.id.progress);
            Button btn_cancel = main_dialog.findViewById(R.id.cancel_button);
            bnp = main_dialog.findViewById(R.id.number_progress_bar);
            // The bar has one step per source path, for example 5 paths give max 5 and the label
            // starts at 0/5.
            bnp.setMax(filePathArrayList.size());
            bnp.setProgress(0);
            progrss.setText("0/" + filePathArrayList.size());


            // The bar advances by time, not by merge work: one step every 100 ms after a 1 s
            // delay, posted to the UI thread, so it does not show how many sources were added.
            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bnp.incrementProgressBy(1);
                        }
                    });
                }
            }, 1000, 100);
            // The timer stops when the dialog goes: on cancel, at the end of the merge, or in onDestroy.
            main_dialog.setOnDismissListener(d -> t.cancel());


            // Cancelling only sets the flag; the background loop checks it before each source and
            // then returns without writing the destination.
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first stops the timer, then the flag is raised and the screen
                    // closes; the subscriber later sees the flag and does nothing more.
                    main_dialog.dismiss();
                    isCanceled = true;
                    finish();
                }
            });

            main_dialog.show();
        } catch (Exception e) {

            e.printStackTrace();
        }




        disposable.add(Observable.fromCallable(() -> {
            PDFMergerUtility pdfMergerUtility = new PDFMergerUtility();
            pdfMergerUtility.setDestinationFileName(mergefilename.getAbsolutePath());
            // f1 mirrors the destination so the loop can delete it on cancel and the subscriber
            // can delete or refresh it.
            f1 = new File(mergefilename.getAbsolutePath());

            pdfMergerUtility.mergeDocuments(null);

            int i = 0;
            // Sources are added in list order, which is the order the user arranged by dragging.
            while (i < filePathArrayList.size()) {
                if (isCanceled) {
                    if (f1.exists()) {
                        f1.delete();
                    }
                    return false;


                } else {
                    // A path that addSource rejects is skipped and the merge goes on with the
                    // rest; the bar jumps to that index plus one, so a failure at index 2 of 4
                    // shows 3/4.
                    try {
                        pdfMergerUtility.addSource(filePathArrayList.get(i));
                    } catch (Exception e) {

                        // i keeps changing, so the Runnable captures a final copy of it.
                        int finalI = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progrss.setText(finalI + 1 + "/" + filePathArrayList.size());
                                bnp.setProgress(finalI + 1);
                                Toast.makeText(getApplicationContext(), "Some PDF in Your list is Currupted..!!", Toast.LENGTH_SHORT).show();
                            }
                        });


                    }
                    i++;

                }

            }

            try {
                // The whole merge is buffered in main memory. An IOException here leaves status
                // null, so the subscriber deletes the file and reports the error.
                pdfMergerUtility.mergeDocuments(MemoryUsageSetting.setupMainMemoryOnly());
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }

            // Success is signalled only through this field; the callable returns false on every
            // path, so b in the subscriber carries no meaning.
            status = "Successful";
            return false;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

                .subscribe(b -> {
                    // Dismissing here also stops the progress timer through the dismiss listener.
                    main_dialog.dismiss();
                    // A cancelled merge has already closed this screen.
                    if (isCanceled) {
                        return;
                    }
                    // status null means the final merge threw; the output file is deleted if it
                    // exists.
                    if (status == null) {

                        if (f1 != null && f1.exists()) {
                            f1.delete();
                        }
                        Toast.makeText(getApplicationContext(), "Error When Creating", Toast.LENGTH_SHORT).show();
                    } else {
                        if (f1 != null) {
                            // The new file is passed to Utils.refreshFile before the snackbar is
                            // shown.
                            Utils.refreshFile(this, f1);
                        }
                        CustomSnakbar("Generated PDF", "OPEN FILE", coordinatorLayout);
                        // The list is emptied, then Generated_Pdf opens on pager page 0 and this
                        // screen finishes.
                        filePathArrayList.clear();
                        adapter.notifyDataSetChanged();
                        startActivity(new Intent(getApplicationContext(), Generated_Pdf.class)
                                .putExtra("PagerPosition", 0));
                        finish();


                    }
                }, throwable -> {
                    // Reached for exceptions not caught inside the callable, such as one thrown by
                    // the first mergeDocuments call.
                    main_dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Error When Creating", Toast.LENGTH_SHORT).show();
                }));


    }


    /**
     * Binds each path string as plain text and applies drag and swipe edits directly to the list
     * it was given, which is the activity's path list.
     */
    public class Adapter extends RecyclerView.Adapter implements ItemTouchHelperAdapter {
        ArrayList<String> stringArrayList;
        PdfClick pdfClick;

        public Adapter(ArrayList<String> stringArrayList, PdfClick pdfClick) {
            this.stringArrayList = stringArrayList;
            this.pdfClick = pdfClick;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Viewholder(LayoutInflater.from(getApplicationContext()).inflate
                    (R.layout.list_item_layout, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof Viewholder) {
                ((Viewholder) holder).textView.setText(stringArrayList.get(position));
            }

        }

        @Override
        public int getItemCount() {
            return stringArrayList.size();
        }

        /**
         * A swipe removes the path from the shared list, so it is left out of the next merge.
         */
        @Override
        public void onItemDismiss(int position) {
            stringArrayList.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Moves one item by adjacent swaps so the items between shift by one; moving from 0 to
            // 2 in [A,B,C] swaps 0 with 1, then 1 with 2, giving [B,C,A].
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(stringArrayList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(stringArrayList, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
        }

        public class Viewholder extends RecyclerView.ViewHolder {
            TextView textView;
            LinearLayout cardMain;

            /**
             * Card clicks report getAdapterPosition(), the row's current position after any moves,
             * so a tap opens the path now shown in that row.
             */
            public Viewholder(@NonNull View itemView) {
                super(itemView);

                textView = itemView.findViewById(R.id.list_item_tv);
                cardMain = itemView.findViewById(R.id.cardMain);
                cardMain.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pdfClick.OnPDFClick(getAdapterPosition());
                    }
                });

            }
        }
    }

    /**
     * Implemented by Adapter and handed to SimpleItemTouchHelperCallback through the adapter; one
     * method removes the row at a position, the other moves a row between two positions.
     */
    public interface ItemTouchHelperAdapter {

        void onItemDismiss(int position);

        void onItemMove(int fromPosition, int toPosition);
    }
}
