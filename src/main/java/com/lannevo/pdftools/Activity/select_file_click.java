/*
 * A two-level PDF browser. The first list shows one entry per storage volume found through
 * getExternalFilesDirs; picking one switches to the second list, which getDir fills with that
 * folder's visible subfolders and .pdf files. flag tells onBackPressed which level is showing: at
 * the folder level back returns to the volume list, and at the volume level it finishes the
 * activity with result code 3 and the chosen path, or an empty string, in the "Filepath" extra.
 * Picking a file sets filepath, resets flag and calls onBackPressed, which closes the activity the
 * same way.
 */
package com.lannevo.pdftools.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.os.EnvironmentCompat;

import com.lannevo.pdftools.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class select_file_click extends AppCompatActivity {

    ListView list;
    TextView text;
    ListView list1;
    File file;

    String storage_directory;
    String root;
    private List<String> item;
    /**
     * 1 while the folder list (list1) is showing, 0 while the volume list is showing or right
     * after a file is picked; onBackPressed branches on it.
     */
    int flag = 0;
    /**
     * 1 when getDir is entered from the volume list, which suppresses the "../" row; 0 when
     * entered from inside the folder list.
     */
    int flaglist = 0;
    ArrayAdapter<String> fileList, fileList1;
    /**
     * Parallel to item: item holds the label ("SD Storage" or "Internal Storage") and path holds
     * the volume root at the same index.
     */
    private List<String> path;
    /**
     * Parallel lists for the folder view: item1 holds the displayed names and path1 the full paths
     * at the same positions, so a click position indexes both.
     */
    private List<String> item1 = null;
    private List<String> path1 = null;
    /**
     * Starts empty, so backing out without picking a file returns "" in the "Filepath" extra.
     */
    String filepath;

    protected  void setToolbar(String titllename){
        Toolbar toolbar =  findViewById(R.id.toolbar);
        TextView titile=findViewById(R.id.title_text);
        titile.setText(titllename);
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
        setContentView(R.layout.activity_pick_file);
        setToolbar("Select File to Convert");
        list = findViewById(R.id.listview);
        list1 = findViewById(R.id.listview1);
        text = findViewById(R.id.file_browser_path);
        root = Environment.getExternalStorageDirectory().getPath();
        item = new ArrayList<String>();
        path = new ArrayList<String>();
        item.clear();
        filepath = "";

        try {

            // getExternalFilesDirs returns one app folder per mounted volume, and null entries for
            // volumes that are unavailable, which are skipped below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Below codes helps in finding storage path
                for (File file : getExternalFilesDirs(null)) {
                    if (file != null) {
                        // Cuts the app-specific folder back to the volume root, e.g.
                        // "/storage/emulated/0/Android/data/…/files" becomes
                        // "/storage/emulated/0".
                        storage_directory = file.getPath().split("/Android")[0];
                        boolean sdAvailable = false;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            try {
                                // Removable volumes are labelled "SD Storage"; if the check
                                // throws, sdAvailable stays false and the volume is listed as
                                // internal.
                                sdAvailable = Environment.isExternalStorageRemovable(file);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // On KitKat only the mount state is available, so any volume that
                            // reports MEDIA_MOUNTED gets the "SD Storage" label.
                            String state = EnvironmentCompat.getStorageState(file);
                            sdAvailable = Environment.MEDIA_MOUNTED.equals(state);
                        }

                        if (sdAvailable) {
                            item.add("SD Storage");
                            path.add(storage_directory);
                        } else {
                            item.add("Internal Storage");
                            path.add(storage_directory);
                        }
                    }
                }
            } else {
                item.add("Internal Storage");
                storage_directory = Environment.getExternalStorageDirectory().getAbsolutePath();
                path.add(storage_directory);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter wraps item directly, so each row's position matches the path entry used in
        // the click handler.
        fileList = new ArrayAdapter<String>(select_file_click.this, R.layout.list_item_layout, R.id.list_item_tv, item);
        list.setAdapter(fileList);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                flaglist = 1;
                getDir(path.get(position));
            }
        });
        list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                flaglist = 0;
                // A "../" row at the top does not go to the parent folder: it goes through
                // onBackPressed, which returns to the volume list. The path label is cleared first
                // when it equals the first volume root.
                if (position == 0 && item1.get(0).equals("../") && path.size() > 0) {
                    if (text.getText().toString().equals(path.get(0))) {
                        text.setText("");
                    }
                    onBackPressed();
                } else {
                    // Readable folders are opened in place; unreadable ones show a dialog whose OK
                    // button does nothing but close it.
                    file = new File(path1.get(position));
                    if (file.isDirectory()) {
                        if (file.canRead()) {
                            getDir(path1.get(position));
                        } else {
                            //ContextThemeWrapper gives the dialog its theme
                            ContextThemeWrapper ctw = new ContextThemeWrapper(select_file_click.this, R.style.myDialog);
                            new AlertDialog.Builder(ctw)
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setTitle("[" + file.getName() + "] folder can't be read!")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).show();
                        }
                    } else {
                        // Resetting flag makes the following onBackPressed finish the activity
                        // with this path instead of just going back to the volume list.
                        flag = 0;
                        filepath = path1.get(position);
                        onBackPressed();
                    }
                }
            }
        });
    }

    /**
     * Replaces the folder list with the contents of dirPath and hides the volume list. flag is set
     * to 1 so that back returns to the volumes.
     */
    private void getDir(String dirPath) {
        flag = 1;
        list.setVisibility(View.GONE);
        text.setText(dirPath);
        item1 = new ArrayList<String>();
        path1 = new ArrayList<String>();
        File f = new File(dirPath);
        File[] files = f.listFiles();
        // The "../" row points at the parent path but is only added when the user came from inside
        // the folder list.
        if (flaglist != 1) {
            item1.add("../");
            path1.add(f.getParent());
        }

        // listFiles returns null when the path is not a listable folder, which triggers the
        // "Folder is empty" toast. A real empty folder gives a zero-length array, so it shows a
        // blank list without the toast.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                File child = files[i];
                // Check for files should not be hidden files
                if (child.isHidden()) {
                    continue;
                }
                if (child.isDirectory()) {
                    // Don't add the app's own output folder
                    if (!child.getAbsolutePath().equals(Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/" + MainActivity.roootFolderName)) {
                        path1.add(child.getPath());
                        item1.add(child.getName() + "/");
                    }
                } else if (child.getName().toLowerCase().endsWith(".pdf")) {
                    // The .pdf match is case-insensitive, so "Report.PDF" is listed; other files
                    // are left out.
                    path1.add(child.getPath());
                    item1.add(child.getName());
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "Folder is empty", Toast.LENGTH_SHORT).show();
        }
        list1.setVisibility(View.VISIBLE);
        fileList1 = new ArrayAdapter<String>(select_file_click.this, R.layout.list_item_layout, R.id.list_item_tv, item1);
        list1.setAdapter(fileList1);
    }




    /**
     * Unlike the toolbar's own listener it returns true after the back handling, consuming the up
     * event.
     */
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;

    }
    /**
     * Exceptions here are swallowed, so a failure in either branch leaves the screen unchanged.
     */
    @Override
    public void onBackPressed() {
        try {
            if (flag == 0) {
                Intent i = getIntent();
                i.putExtra("Filepath", filepath);
                // Result code 3 is set instead of RESULT_OK, and the original launch intent is
                // reused as the result data.
                setResult(3, i);
                finish();
            } else {
                list1.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);
                text.setText("");
                flag = 0;
            }
        } catch (Exception e) {

        }

    }
}
