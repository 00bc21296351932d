/*
 * Shows the PDFs produced by the app's tools in a tabbed pager, one tab per tool. On creation it
 * picks a loader by platform level. Above Q it queries MediaStore for PDF rows and sorts them by
 * bucket name; otherwise it walks the root folder on disk and sorts files by parent folder name.
 * Either loader runs on an IO thread through RxJava and fills the per-tool lists. Only when it
 * finishes does the main thread build the fragments, adapter and tabs and jump to the requested
 * tab. The disposable shared by both loaders is cleared in onDestroy, and leaving goes through
 * MainActivity's back-press ad hook.
 */
package com.lannevo.pdftools.Activity;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.lannevo.pdftools.Fragment.PdfDisplayFragment;
import com.lannevo.pdftools.Model.AllFileModel;
import com.lannevo.pdftools.R;
import com.lannevo.pdftools.Utility.adBackScreenListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Generated_Pdf extends AppCompatActivity {

    private ViewPager2 viewPager;
    private TabLayout tabLayout;
    ViewPagerAdapter adapter;
    ProgressBar progressBar;
    RelativeLayout rlContainer;
    /**
     * Tab index to open once the pager is built, read from the PagerPosition extra with 0 as the
     * default.
     */
    int PagerPosition;
    /**
     * Holds the loader subscription so onDestroy can cancel it before its main-thread callback
     * touches views.
     */
    CompositeDisposable disposable = new CompositeDisposable();
    /**
     * Fragments in tab order; the adapter reads this same list, so index i here is tab i and
     * tabTitle[i].
     */
    List<Fragment> listFragment = new ArrayList<>();

    /**
     * Per-tool result lists, created empty by setupArrayList and filled by whichever loader runs;
     * each list object is passed to its fragment's constructor in setupViewPager.
     */
    private ArrayList<AllFileModel> mergeFileList;
    private ArrayList<AllFileModel> splitFileList;
    private ArrayList<AllFileModel> deletePageFileList;
    private ArrayList<AllFileModel> extractPageFileList;
    private ArrayList<AllFileModel> lockFileList;
    private ArrayList<AllFileModel> unlockFileList;
    private ArrayList<AllFileModel> rotateFileList;
    private ArrayList<AllFileModel> addWatermarkFileList;
    String path;
    File rootFolder;
    /**
     * Titles by tab position; the order must match the order in which fragments are added in
     * setupViewPager, or tabs get the wrong labels.
     */
    String[] tabTitle = {"Merge PDF", "Split PDF", "Delete Page","Extract Page","Lock PDF","Unlock PDF","Rotate Page"};

    /**
     * Puts the text in the custom title TextView and blanks the toolbar's own title so it is not
     * drawn as well; the navigation click routes to onBackPressed, so the back ad flow applies
     * here too.
     */
    protected void setToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbarTitle = findViewById(R.id.title_text);
        toolbarTitle.setText(title);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(view -> {
            onBackPressed();
        });
    }

    /**
     * Must run before either loader starts, since both loaders add to these lists directly.
     */
    private void setupArrayList() {
        mergeFileList = new ArrayList<>();
        splitFileList = new ArrayList<>();
        deletePageFileList = new ArrayList<>();
        extractPageFileList = new ArrayList<>();
        lockFileList = new ArrayList<>();
        unlockFileList = new ArrayList<>();
        rotateFileList = new ArrayList<>();
        addWatermarkFileList = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_generated_pdf);
            setToolbar("Generated PDF Files");
            setupArrayList();

            PagerPosition = getIntent().getIntExtra("PagerPosition",0);
            progressBar = findViewById(R.id.progressBar_cyclic);
            viewPager = findViewById(R.id.viewpager);
            tabLayout = findViewById(R.id.tabs);
            rlContainer = findViewById(R.id.rlCOntainer);
            // Root of the disk scan used on the legacy branch: external storage plus
            // MainActivity's root folder name.
            rootFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + MainActivity.roootFolderName);

            // Newer Android versions read the files through MediaStore, older ones scan the folder directly
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                openDisposal();
            } else {
                // Legacy branch: scan the folder off the main thread, then hide the spinner and
                // build the pager on the main thread; the false return only satisfies fromCallable
                // and is ignored.
                progressBar.setVisibility(View.VISIBLE);
                disposable.add(Observable.fromCallable(() -> {
                    get_directory(rootFolder.getPath());
                    return false;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((aBoolean) -> {
                    progressBar.setVisibility(View.GONE);
                    setpagger();
                }));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * MediaStore branch: disables the content area and shows the spinner, runs the query on an IO
     * thread, then re-enables the UI and builds the pager once it completes. Unlike the legacy
     * branch, it also blocks input while loading.
     */
    private void openDisposal() {
        showProgressBar();
        disposable.add(Observable.fromCallable(() -> {

            getDatabyUri();
            return false;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((aBoolean) -> {
            hideProgressBar();
            setpagger();
        }));
    }

    /**
     * Sets the enabled state on a view and, depth first, on every descendant when it is a
     * ViewGroup, so a whole layout can be locked or unlocked with one call.
     */
    private void setViewInteract(View v, boolean b) {


        v.setEnabled(b);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {

                setViewInteract(((ViewGroup) v).getChildAt(i), b);
            }
        }
    }


    private void showProgressBar() {

        setViewInteract(rlContainer, false);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {

        setViewInteract(rlContainer, true);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Builds the pager from the filled lists and then selects PagerPosition; the selection must
     * follow setAdapter, because before that the pager has no items to move to.
     */
    public void setpagger() {
        setupViewPager(viewPager);
        viewPager.setCurrentItem(PagerPosition);
    }

    /**
     * Runs on an IO thread. Queries external MediaStore files for PDF MIME types, newest first.
     * Each kept row goes into the list whose folder string resource equals its bucket display
     * name; rows in any other bucket are dropped.
     */
    private void getDatabyUri() {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");
        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PDFTools";

        // Matches MIME types that start with the type MimeTypeMap gives for the extension, trying
        // both letter cases of the extension.
        String selection =
                MediaStore.Files.FileColumns.MIME_TYPE + " LIKE '" + MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf") + "%'" + " OR " + MediaStore.Files.FileColumns.MIME_TYPE + " LIKE '" + MimeTypeMap.getSingleton().getMimeTypeFromExtension("PDF") + "%' ";

        String[] projection = {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Files.FileColumns.BUCKET_ID,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.SIZE

        };
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";

        // DATE_MODIFIED DESC means each list receives its entries newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Files.getContentUri("external"), projection, selection, null, sortOrder);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME));
                    long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
                    long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    Uri uriPath = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), id);
                    long date_Modified = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_MODIFIED));
                    String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.BUCKET_DISPLAY_NAME));
                    // On this branch the model's path field holds the content URI string built
                    // from the row id, not a file system path.
                    String absolutePath = String.valueOf(uriPath);

                    // Rows without a bucket name or with zero size are skipped.
                    if (!TextUtils.isEmpty(bucketName) && size > 0) {
                        Log.d("TAG", "getDatabyUri: " + name + "===>" + bucketName);
                        String fileSize = "";
                        // Sizes over 1 MB show two decimals in MB, others whole KB. For example,
                        // 1,572,864 bytes is 1536 KB or 1.5 MB, giving 1.50MB, and 524,288 bytes
                        // gives 512KB. Exactly 1,048,576 bytes is not over 1, so it shows 1024KB.
                        double spaceinKB = size / 1024.0;
                        double spaceinMB = spaceinKB / 1024;
                        if (spaceinMB > 1) {
                            DecimalFormat twoDForm = new DecimalFormat("0.00");
                            fileSize = twoDForm.format(spaceinMB).concat("MB");
                        } else {
                            DecimalFormat twoDForm = new DecimalFormat("0");
                            fileSize = twoDForm.format(Math.round(spaceinKB)).concat("KB");
                        }
                        if (bucketName.equals(getString(R.string.merge_pdf_folder))) {
                            // DATE_MODIFIED is in seconds, so it is scaled to milliseconds before
                            // formatting.
                            mergeFileList.add(new AllFileModel(name, simpleDateFormat.format(date_Modified * 1000L), fileSize, absolutePath));

                        } else if (bucketName.equals(getString(R.string.split_pdf_folder))) {
                            splitFileList.add(new AllFileModel(name, simpleDateFormat.format(date_Modified * 1000L), fileSize, absolutePath));

                        } else if (bucketName.equals(getString(R.string.delete_page_folder))) {
                            deletePageFileList.add(new AllFileModel(name, simpleDateFormat.format(date_Modified * 1000L), fileSize, absolutePath));

                        } else if (bucketName.equals(getString(R.string.extract_page_folder))) {
                            extractPageFileList.add(new AllFileModel(name, simpleDateFormat.format(date_Modified * 1000L), fileSize, absolutePath));

                        } else if (bucketName.equals(getString(R.string.lock_page_folder))) {
                            lockFileList.add(new AllFileModel(name, simpleDateFormat.format(date_Modified * 1000L), fileSize, absolutePath));

                        } else if (bucketName.equals(getString(R.string.unlock_page_folder))) {
                            unlockFileList.add(new AllFileModel(name, simpleDateFormat.format(date_Modified * 1000L), fileSize, absolutePath));

                        } else if (bucketName.equals(getString(R.string.rotate_pdf_folder))) {
                            rotateFileList.add(new AllFileModel(name, simpleDateFormat.format(date_Modified * 1000L), fileSize, absolutePath));

                        } else if (bucketName.equals(getString(R.string.add_watermark_folder))) {
                            addWatermarkFileList.add(new AllFileModel(name, simpleDateFormat.format(date_Modified * 1000L), fileSize, absolutePath));

                        }


                    }

                } while (cursor.moveToNext());

            }
        }
        // Closed after the if so that a cursor with no rows is released too.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Creates one PdfDisplayFragment per tab in tabTitle order, wires the adapter to the
     * activity's fragment manager and lifecycle, then attaches the mediator so each tab's label
     * comes from tabTitle by position.
     */
    private void setupViewPager(ViewPager2 viewPager) {
        try {

            listFragment.add(new PdfDisplayFragment(mergeFileList));
            listFragment.add(new PdfDisplayFragment(splitFileList));
            listFragment.add(new PdfDisplayFragment(deletePageFileList));
            listFragment.add(new PdfDisplayFragment(extractPageFileList));
            listFragment.add(new PdfDisplayFragment(lockFileList));
            listFragment.add(new PdfDisplayFragment(unlockFileList));
            listFragment.add(new PdfDisplayFragment(rotateFileList));


            adapter = new ViewPagerAdapter(getSupportFragmentManager(), getLifecycle(), listFragment);
            viewPager.setAdapter(adapter);

            new TabLayoutMediator(tabLayout, viewPager,
                    (tab, position) -> tab.setText(tabTitle[position])
            ).attach();
            // Tabs exist only after attach, so replacing each tab's view with the custom_tab
            // layout has to come after it.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.custom_tab, null);
                tabLayout.getTabAt(i).setCustomView(textView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Serves the prebuilt fragment instances by position instead of creating new ones, so the item
     * count is just the list size.
     */
    public class ViewPagerAdapter extends FragmentStateAdapter {

        private List<Fragment> listFragment;


        public ViewPagerAdapter(@NonNull FragmentManager fm, Lifecycle lifecycle, List<Fragment> listFragment) {
            super(fm,lifecycle);
            this.listFragment = listFragment;

        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return listFragment.get(position);
        }

        @Override
        public int getItemCount() {
            return listFragment.size();
        }
    }



    /**
     * Routes the toolbar up action into the back ad flow.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Runs on an IO thread. Recursively walks a folder, sorting each directory's entries newest
     * first and skipping hidden entries. Each .pdf or .PDF file is matched by its parent
     * directory's name against the tool folder strings. Returns false only when listFiles gives
     * null, and true otherwise, including for an empty folder.
     */
    private boolean get_directory(String str_folder) {

        final File folder = new File(str_folder);
        File list_file[] = folder.listFiles();
        if (list_file != null) {
            if (list_file.length != 0) {
                // Descending by lastModified; equal times compare as 0, and Arrays.sort on objects
                // is stable, so ties keep their listing order.
                Arrays.sort(list_file, new Comparator<File>() {
                    @Override
                    public int compare(File o1, File o2) {
                        if (o1.lastModified() > o2.lastModified()) {
                            return -1;
                        } else if (o1.lastModified() < o2.lastModified()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });

                for (int int_index = 0; int_index < list_file.length; int_index++) {
                    File file = list_file[int_index];
                    if (file.isHidden()) {
                        continue;
                    } else if (file.isDirectory()) {

                        // Subfolders are scanned in place, so their files are added to the lists
                        // at that subfolder's sorted position among its siblings.
                        get_directory(file.getAbsolutePath());

                    } else {
                        if (file.getName().endsWith(".pdf") || file.getName().endsWith(".PDF")) {

                            String fileSize = "";
                            double spaceinKB = file.length() / 1024.0;
                            double spaceinMB = spaceinKB / 1024;
                            if (spaceinMB > 1) {
                                DecimalFormat twoDForm = new DecimalFormat("0.00");
                                fileSize = twoDForm.format(spaceinMB).concat("MB");
                            } else {
                                DecimalFormat twoDForm = new DecimalFormat("0");
                                fileSize = twoDForm.format(Math.round(spaceinKB)).concat("KB");
                            }

                            // File.lastModified is already in milliseconds, so unlike the
                            // MediaStore branch no scaling is needed.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm");

                            // Separate ifs rather than else-if, so a file goes into every list
                            // whose folder string equals its parent's name.
                            if (file.getParentFile().getName().equals(getString(R.string.merge_pdf_folder))) {
                                mergeFileList.add(new AllFileModel(file.getName(), simpleDateFormat.format(file.lastModified()), fileSize, file.getAbsolutePath()));
                            }
                            if (file.getParentFile().getName().equals(getString(R.string.split_pdf_folder))) {
                                splitFileList.add(new AllFileModel(file.getName(), simpleDateFormat.format(file.lastModified()), fileSize, file.getAbsolutePath()));
                            }
                            if (file.getParentFile().getName().equals(getString(R.string.delete_page_folder))) {
                                deletePageFileList.add(new AllFileModel(file.getName(), simpleDateFormat.format(file.lastModified()), fileSize, file.getAbsolutePath()));
                            }
                            if (file.getParentFile().getName().equals(getString(R.string.extract_page_folder))) {
                                extractPageFileList.add(new AllFileModel(file.getName(), simpleDateFormat.format(file.lastModified()), fileSize, file.getAbsolutePath()));
                            }
                            if (file.getParentFile().getName().equals(getString(R.string.lock_page_folder))) {
                                lockFileList.add(new AllFileModel(file.getName(), simpleDateFormat.format(file.lastModified()), fileSize, file.getAbsolutePath()));
                            }
                            if (file.getParentFile().getName().equals(getString(R.string.unlock_page_folder))) {
                                unlockFileList.add(new AllFileModel(file.getName(), simpleDateFormat.format(file.lastModified()), fileSize, file.getAbsolutePath()));
                            }
                            if (file.getParentFile().getName().equals(getString(R.string.rotate_pdf_folder))) {
                                rotateFileList.add(new AllFileModel(file.getName(), simpleDateFormat.format(file.lastModified()), fileSize, file.getAbsolutePath()));
                            }
                            if (file.getParentFile().getName().equals(getString(R.string.add_watermark_folder))) {
                                addWatermarkFileList.add(new AllFileModel(file.getName(), simpleDateFormat.format(file.lastModified()), fileSize, file.getAbsolutePath()));
                            }
                        }


                    }
                }
            }
        } else {
            // listFiles returns null when the path is not a readable directory; the toast is
            // posted to the UI thread because this method runs on an IO thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), "Folder is empty", Toast.LENGTH_SHORT).show();
                }
            });
            return false;

        }
        return true;
    }


    /**
     * Clears pending loader subscriptions so a late result does not call setpagger after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.clear();
    }

    /**
     * Back does not finish directly; the activity closes only when MainActivity.BackPressedAd
     * calls BackScreen on the listener.
     */
    @Override
    public void onBackPressed() {
        MainActivity.BackPressedAd(this, new adBackScreenListener() {
            @Override
            public void BackScreen() {
                finish();
            }
        });
    }

}
