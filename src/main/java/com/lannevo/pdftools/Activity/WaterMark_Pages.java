/*
 * Collects the settings for stamping a text watermark on a PDF: one source file picked through
 * FileMangerActivity, the message, which pages get it, a rotation angle, whether it sits over or
 * under the page content, and font size, colour, family and style from spinners. The radio-group
 * listeners copy each choice into the fields specificpage, rotationValue and watermark_overlay,
 * which the watermark button's handler then reads alongside the text fields. onCreate also creates
 * the output folder dir under external storage. CustomSnackbar reports a result and offers to open
 * the PDF named by destination inside dir in another app.
 */
package com.lannevo.pdftools.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.lannevo.pdftools.Model.PdfModel;
import com.lannevo.pdftools.R;
import com.lannevo.pdftools.Utility.BetterActivityResult;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WaterMark_Pages extends AppCompatActivity {

    String TAG = "Rotate";
    File dir;
    boolean isCanceled = false;
    CoordinatorLayout coordinatorLayout_watermark;
    FloatingActionButton watermarkButton;
    ProgressDialog pd;
    /**
     * filepath is filled from the file-manager result and shown in selectedPdfName; destination is
     * only a file name, resolved against dir when the snackbar action opens it.
     */
    String filepath, FolderName, destination;
    Button selectFileButtton;
    TextView selectedPdfName;
    EditText pg_no, watermark_Message;
    RadioGroup r_group, roatation_group, overlay_group;
    RadioButton all_pages, specific_page, rotation0Button, rotation45Button, rotation90Button, rotation135Button;
    /**
     * Rotation in degrees, one of 0, 45, 90 or 135, kept in step with roatation_group; 0 matches
     * the default before any button is tapped.
     */
    int rotationValue = 0;
    RadioButton overcontent,undercontent;

    /**
     * Starts as all pages and watermark over the content; the radio listeners change these only
     * when the user taps a button.
     */
    private boolean specificpage=false;
    private boolean watermark_overlay = true;

    Spinner font_size,font_color,font_family,font_style;

    /**
     * Fills the four spinners: colour, family and style come from string-array resources, while
     * sizes come from a hard-coded int list. Family and style set no separate drop-down layout, so
     * ArrayAdapter uses my_spinner_item for their open list as well.
     */
    private void setSpinner() {

        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this, R.array.color_array, R.layout.my_spinner_item);
        adapter1.setDropDownViewResource(R.layout.my_spinner_item);
        font_color.setAdapter(adapter1);

        ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(this, R.array.fontfamily_array, R.layout.my_spinner_item);
        font_family.setAdapter(adapter2);

        ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(this, R.array.fontstyle_array, R.layout.my_spinner_item);
        font_style.setAdapter(adapter3);

        List<Integer> arrayList2 = new ArrayList<>();
        // Fifteen point sizes. The spinner shows them as integers, so a selected item is an
        // Integer and not a resource string.
        int[] font_arrays = {6, 8, 9, 10, 11, 12, 14, 18, 24, 30, 36, 48, 60, 72, 100};
        for (int i = 0; i < font_arrays.length; i++) {
            arrayList2.add(font_arrays[i]);
        }

        ArrayAdapter<Integer> adapter4 = new ArrayAdapter<>(this, R.layout.my_spinner_item, arrayList2);
        adapter4.setDropDownViewResource(R.layout.my_spinner_item);
        font_size.setAdapter(adapter4);

    }

    /**
     * Hides the toolbar's own title and shows the text in title_text instead. Both the back arrow
     * and onSupportNavigateUp route to onBackPressed.
     */
    protected  void setToolbar(String titllename){
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView titile=findViewById(R.id.title_text);
        titile.setText(titllename);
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

    /**
     * Registered while the activity is being constructed, so it already exists when onCreate
     * attaches it to the select button.
     */
    protected final BetterActivityResult<Intent, ActivityResult>
            activityLauncher = BetterActivityResult.registerActivityForResult(this);

    RelativeLayout pageno_layout,pdfname_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_mark__pages);

        // PDFBox-Android needs its resource loader set up with a Context before it loads fonts or
        // other built-in resources.
        PDFBoxResourceLoader.init(getApplicationContext());

        // Any exception during setup is printed and the rest of onCreate is skipped, so later
        // listeners or the output folder may never be set up.
        try {
            selectFileButtton=findViewById(R.id.select_pdf);
            pg_no=findViewById(R.id.page_no_edittext);
            watermark_Message=findViewById(R.id.watermark_message_edittext);

            selectedPdfName=findViewById(R.id.name_of_pdf);

            r_group=findViewById(R.id.r_group);
            all_pages=findViewById(R.id.rb1);
            specific_page=findViewById(R.id.rb2);

            roatation_group=findViewById(R.id.rotation_group);
            rotation0Button=findViewById(R.id.rotation0);
            rotation45Button=findViewById(R.id.rotation45);
            rotation90Button=findViewById(R.id.rotation90);
            rotation135Button=findViewById(R.id.rotation135);

            overlay_group=findViewById(R.id.content_overlay_group);
            overcontent=findViewById(R.id.overcontent);
            undercontent=findViewById(R.id.undercontent);

            font_color=findViewById(R.id.fontcolor_spinner);
            font_family=findViewById(R.id.fontfamily_spinner);
            font_size=findViewById(R.id.fontsize_spinner);
            font_style=findViewById(R.id.fontstyle_spinner);


            coordinatorLayout_watermark=findViewById(R.id.main_content);

            pageno_layout=findViewById(R.id.page_no_layout);
            pdfname_layout=findViewById(R.id.pdf_name_layout);

            watermarkButton=findViewById(R.id.rotatefButton);

            setToolbar(getString(R.string.add_watermark));
            setSpinner();

            /*
            For click in Page wise option
             */
            r_group.setOnCheckedChangeListener((group, checkedId) -> {
                // Reads isChecked on each button instead of using checkedId. The group allows only
                // one checked button, so at most one branch runs, and after clearCheck neither
                // runs and the flag is left as it was.
                if(specific_page.isChecked()){
                    specificpage=true;
                    pageno_layout.setVisibility(View.VISIBLE);
                }
                if(all_pages.isChecked()){
                    specificpage=false;
                    pageno_layout.setVisibility(View.GONE);
                }
            });

            // Maps the checked button to degrees, e.g. tapping rotation90 sets rotationValue to
            // 90. If none is checked the previous value stays.
            roatation_group.setOnCheckedChangeListener((group, checkedId) -> {
                if(rotation0Button.isChecked()){
                    rotationValue=0;
                }
                if(rotation45Button.isChecked()){
                    rotationValue=45;
                }
                if(rotation90Button.isChecked()){
                    rotationValue=90;
                }
                if(rotation135Button.isChecked()){
                    rotationValue=135;
                }
            });

            overlay_group.setOnCheckedChangeListener((group, checkedId) -> {
                if(overcontent.isChecked()){
                    watermark_overlay=true;
                }
                if(undercontent.isChecked()){
                    watermark_overlay=false;
                }
            });


            // The checks run in order: file chosen, message non-empty, then page list only when
            // specific pages is on. The first failure shows a toast and returns, so only one
            // message appears at a time.
            watermarkButton.setOnClickListener(view -> {
                try {

                    isCanceled = false;

                    // selectedPdfName is the only record of a chosen file that this check looks
                    // at, so an empty label is treated as no selection.
                    if (selectedPdfName.getText().toString().length()==0) {
                        Toast.makeText(getApplicationContext(),"Please Select Files",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Add validation for watermark
                    if(watermark_Message.getText().toString().length()==0){
                        Toast.makeText(getApplicationContext(),"Please Enter Watermark Message",Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Validate the page numbers when specific pages are chosen
                    if(specificpage){
                        if (pg_no.getText().toString().length()==0) {
                            Toast.makeText(getApplicationContext(),"Please Enter Page Numbers",Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The whole text must be digits, commas, spaces or slashes. For example
                        // "1,3 5" passes, while "2-4" fails on the hyphen and "a" fails outright.
                        if(!pg_no.getText().toString().matches("[0-9, /,]+")){
                            Toast.makeText(getApplicationContext(),"Enter valid string format",Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // For saving file
            FolderName = getString(R.string.add_watermark_folder);
            // Output goes to <external
            // storage>/<MainActivity.roootFolderName>/<add_watermark_folder>. mkdirs also creates
            // the parent folder if it is missing.
            dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MainActivity.roootFolderName + "/" + FolderName);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Opens the app's file manager in single-selection mode and handles the answer in the
            // callback below, not in onActivityResult.
            selectFileButtton.setOnClickListener(view -> {

                Intent intent =new Intent(getApplicationContext(),FileMangerActivity.class);
                intent.putExtra("multiSelection",false);

                // Receives the file chosen in the file manager
                activityLauncher.launch(intent,result -> {
                    // Anything but RESULT_OK, or a result without data, leaves the previous
                    // selection in place.
                    if(result.getResultCode() == Activity.RESULT_OK){
                        if (result.getData() != null) {
                            Intent intent_result = result.getData();
                            // Handle ActivityResult here
                            ArrayList<PdfModel> sleectedList = intent_result.getParcelableArrayListExtra("SelectedItem");
                            // Keeps the path of the last item in the list; with multiSelection
                            // false a single item is expected.
                            for (PdfModel pdf : sleectedList) {
                                filepath = pdf.getFilepath();
                            }

                            // An empty path shows a single space and hides the name row, while a
                            // non-empty one is shown in full.
                            if(filepath!=null){
                                if (filepath.length() != 0) {
                                    selectedPdfName.setText(filepath);
                                    pdfname_layout.setVisibility(View.VISIBLE);
                                } else {
                                    selectedPdfName.setText(" ");
                                    pdfname_layout.setVisibility(View.GONE);
                                }
                            }

                        }

                    }
                });
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the back handling first and then returns whatever the AppCompat default reports.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();

    }





    /**
     * Shows message for LENGTH_LONG on a dark-gray bar with white text and an alphablue action
     * label. Tapping the action tries to open dir/destination.
     */
    public void CustomSnackbar(String message, String action, View view) {
        final Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.setAction(action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent share = new Intent(Intent.ACTION_VIEW);
                share.setDataAndType(Uri.fromFile(new File(dir.getAbsolutePath() + "/" + destination)), "application/pdf");
                // NO_HISTORY keeps the viewer out of the back stack, so leaving it returns here.
                share.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // Forces the app chooser with the title "Open File" instead of a remembered
                // default viewer.
                share = Intent.createChooser(share, "Open File");
                try {
                    startActivity(share);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();

                    Toast.makeText(getApplicationContext(),"No app to read PDF File", Toast.LENGTH_LONG).show();
                }
            }
        });

        View snackbarView = snackbar.getView();

        snackbarView.setBackgroundColor(Color.DKGRAY);

        // The Material library's own ids for the Snackbar's action button and message text, used
        // here to recolour them.
        final Button snackbarActin = snackbarView.findViewById(R.id.snackbar_action);
        snackbarActin.setTextColor(getResources().getColor(R.color.alphablue));
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();

    }


}
