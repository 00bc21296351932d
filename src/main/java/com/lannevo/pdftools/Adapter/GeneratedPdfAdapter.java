/*
 * Shows a list of PDF entries as cards and lets the user open, share, rename, delete or inspect
 * each one. Binding fills each card from its AllFileModel and highlights it when its position is
 * in selected_allfilesList. Tapping a card opens an action dialog whose choices call openFile,
 * shareFile, renameFile or remove with that row's position and path. Above Q each stored path is
 * used as a content URI through the ContentResolver and MediaStore; on Q and below it is a
 * filesystem path used through java.io.File and FileProvider. Rename and delete change dirList in
 * place and then notify the RecyclerView so the rows are bound again.
 */
package com.lannevo.pdftools.Adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevo.pdftools.Model.AllFileModel;
import com.lannevo.pdftools.R;
import com.lannevo.pdftools.Utility.Utils;

import java.io.File;
import java.util.ArrayList;

public class GeneratedPdfAdapter extends RecyclerView.Adapter<GeneratedPdfAdapter.GeneratedPdf> {

    /**
     * Rows in display order, indexed by adapter position; the constructor keeps the caller's list
     * object rather than a copy, so edits made here are seen by the caller.
     */
    public ArrayList<AllFileModel> dirList = new ArrayList<>();
    /**
     * Positions, not models, that get the selected border in onBindViewHolder; this adapter only
     * reads it.
     */
    public ArrayList<Integer> selected_allfilesList = new ArrayList<>();
    /**
     * Overwritten on every bind, so it holds the most recently bound row rather than any
     * particular row.
     */
    AllFileModel allfile;
    /**
     * Set by remove on Q and below to the path of the row being deleted.
     */
    String targetPath;
    private Context context;
    /**
     * Scratch list rebuilt from dirList on each rename attempt above Q.
     */
    ArrayList<String> listName =new ArrayList<>();
    /** The empty-list message of the page that shows this adapter; set by that page. */
    public TextView default_msg;
    public GeneratedPdfAdapter(ArrayList<AllFileModel> dirList, ArrayList<Integer> selected_allfilesList, Context context) {
        this.dirList = dirList;
        this.selected_allfilesList = selected_allfilesList;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return dirList.size();
    }

    @Override
    public GeneratedPdf onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pdf_display_layout, null);
        return new GeneratedPdf(view);
    }

    @Override
    public void onBindViewHolder(GeneratedPdf holder, final int position) {
        // The fields are copied into final locals so the click listeners below keep this row's
        // values even after allfile is overwritten by later binds.
        allfile = dirList.get(position);
        final String pdf_name = allfile.getPdf_name();
        final String pdf_path = allfile.getPdf_path();
        final String pdf_date = allfile.getPdf_date();
        final String pdf_size = allfile.getPdf_size();

        holder.pdfname.setText(pdf_name);
        holder.pdfdate.setText(pdf_date);
        holder.pdfsize.setText(pdf_size);
        // position is autoboxed, so contains compares Integer values, not references.
        if (selected_allfilesList.contains(position)) {
            holder.pdf.setBackgroundResource(R.drawable.select_item_border_layout);
        } else {
            holder.pdf.setBackgroundResource(R.drawable.shape_rectengle);
        }

        holder.info_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File_Info_Dialog(pdf_name, pdf_path,pdf_date,pdf_size);
            }
        });


        holder.click_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener keeps the position from bind time; after a deletion, remove's
                // notifyItemRangeChanged rebinds the rows that follow so their listeners get their
                // new positions.
                Show_Dialog(position, pdf_path);
            }
        });

    }

    /**
     * Builds a new action dialog on each tap; every action dismisses it before it acts on position
     * and path. Any exception while the dialog is built is printed and no dialog appears.
     */
    public void Show_Dialog(int position, String path) {
        try {

            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.pdf_layout);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(true);

            TextView open = dialog.findViewById(R.id.open);
            TextView delete1 = dialog.findViewById(R.id.delete1);
            TextView rename1 = dialog.findViewById(R.id.rename1);
            TextView share1 = dialog.findViewById(R.id.share1);
            TextView txt = dialog.findViewById(R.id.txt);

            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    openFile(context, path);
                }
            });

            delete1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // Deletion needs a confirmation: the positive button calls remove(position),
                    // and the neutral button closes without changing anything. The button is
                    // turned red only after show(), because an AlertDialog has no buttons before
                    // it is shown.
                    new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                            .setTitle("Delete PDF File")
                            .setMessage("Are you sure you want to delete this File?")
                            .setPositiveButton(context.getText(R.string.action_delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    remove(position);
                                }
                            })

                            .setNeutralButton(context.getText(R.string.action_cancle), null).show()
                            .getButton(DialogInterface.BUTTON_POSITIVE)
                            .setTextColor(Color.RED);
                }
            });

            rename1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // renameFile only shows the name prompt and returns at once; the rename itself
                    // happens later in its OK handler, which notifies the adapter again when it
                    // succeeds.
                    renameFile(path, position);
                    notifyItemChanged(position);
                }
            });

            share1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    GeneratedPdfAdapter.this.shareFile(path);
                }
            });

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it needs only a Context. Above Q the stored path is already a content URI and is
     * passed unchanged; on Q and below, including SDK 29 itself, the file is wrapped by
     * FileProvider. The read-grant flag lets the viewer that is picked read that URI, and the
     * chooser turns a missing viewer into a toast.
     */
    public static void openFile(Context context, String path) {
        File pdfFile = new File(path);
        Intent target = new Intent(Intent.ACTION_VIEW);
        target.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            target.setDataAndType(Uri.parse(path), "application/pdf");
        } else {
            Uri uri = FileProvider.getUriForFile(context, "com.lannevo.pdftools.provider", pdfFile);
            target.setDataAndType(uri, "application/pdf");
        }
        Intent intent = Intent.createChooser(target, "Open File");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app to read PDF File", Toast.LENGTH_LONG).show();
        }
    }

    public void shareFile(String path) {
        File pdfFile = new File(path);
        Intent intentshare = new Intent(Intent.ACTION_SEND);
        intentshare.setType("*/*");
        intentshare.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intentshare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            intentshare.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        } else {
            Uri uri = FileProvider.getUriForFile(context, "com.lannevo.pdftools.provider", pdfFile);
            intentshare.putExtra(Intent.EXTRA_STREAM, uri);
        }

        Intent intent = Intent.createChooser(intentshare, "Share File ");

        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No app to read PDF File", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * On OK the typed text always gets ".pdf" appended: "report" targets "report.pdf", while
     * "report.pdf" targets "report.pdf.pdf". The prompt stays open after a blank or duplicate name
     * so the user can try again, and closes after a rename that succeeds or fails.
     */
    public void renameFile(String path, int pos) {

        View view = LayoutInflater.from(context).inflate(R.layout.pdf_name_prompt_menu, null);
        EditText pdfname = view.findViewById(R.id.inputpdfname);
        Button btn_ok = view.findViewById(R.id.btn_ok1);
        Button btn_cancel = view.findViewById(R.id.btn_cancel1);
        final Dialog builder = new Dialog(context, R.style.MyAlertDialogStyle);
        builder.setContentView(view);
        builder.setCancelable(true);
        builder.show();

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String filename = pdfname.getText().toString();
                if(Build.VERSION.SDK_INT>Build.VERSION_CODES.Q) {
                    // The names of the listed PDFs, for the duplicate check below.
                    listName.clear();
                    for (AllFileModel file : dirList) listName.add(file.getPdf_name());
                    // Only the exact empty string counts as blank here.
                    if (filename.equals("")) {
                        Toast.makeText(context, "Name cannot be blank", Toast.LENGTH_LONG).show();

                    } else if(!listName.contains(filename+".pdf")){

                        // The MediaStore entry is looked up by its URI and current name, so this
                        // must run before setPdf_name overwrites it. A failed rename changes nothing.
                        if (!renameFiles(context, filename + ".pdf", dirList.get(pos).getPdf_name(), path)) {
                            Toast.makeText(context, "File can't be renamed.", Toast.LENGTH_LONG).show();
                            builder.dismiss();
                            return;
                        }
                        // Only the name changes; the stored path is kept as it is.
                        dirList.get(pos).setPdf_name(filename + ".pdf");
                        GeneratedPdfAdapter.this.notifyDataSetChanged();
                        Toast.makeText(context, "File renamed", Toast.LENGTH_LONG).show();
                        builder.dismiss();
                    }else{
                        Toast.makeText(context,"Name Already Exist", Toast.LENGTH_SHORT).show();
                    }
                }
                    else {
                        if (filename.equals("")) {
                            Toast.makeText(context, "Name cannot be blank", Toast.LENGTH_LONG).show();

                        } else {

                            // vpath keeps everything up to and including the last '/', so the file
                            // stays in its folder: path "/docs/a.pdf" with input "b" gives
                            // "/docs/b.pdf".
                            File oldfile = new File(path);
                            String vpath = path.substring(0, path.lastIndexOf("/") + 1);
                            File path_file_name = new File(vpath + filename + ".pdf");

                            // Checking first means an existing file of that name is never
                            // replaced; that case shows a toast and leaves the prompt open.
                            if (!path_file_name.exists()) {
                                if (oldfile.renameTo(path_file_name)) {
                                    Utils.refreshFile(context, oldfile);
                                    Utils.refreshFile(context, path_file_name);
                                    // Both the name and the path are updated because the file now
                                    // lives at a new path; the rebind from notifyDataSetChanged
                                    // gives the listeners that new path for later open, share and
                                    // delete.
                                    dirList.get(pos).setPdf_name(path_file_name.getName());
                                    dirList.get(pos).setPdf_path(path_file_name.getPath());
                                    GeneratedPdfAdapter.this.notifyItemChanged(pos);
                                    GeneratedPdfAdapter.this.notifyDataSetChanged();

                                    Toast.makeText(context, "File renamed", Toast.LENGTH_LONG).show();
                                    builder.dismiss();

                                } else {
                                    Toast.makeText(context, "File can't be renamed.", Toast.LENGTH_LONG).show();
                                    builder.dismiss();
                                }

                            } else {

                                Toast.makeText(context, "File name already exists", Toast.LENGTH_LONG).show();
                            }
                            // The keyboard is hidden on every non-blank attempt on this branch,
                            // whether or not the rename succeeded.
                            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(pdfname.getWindowToken(), 0);

                        }


                }
            }
        });
    }


    // Renames a MediaStore entry by marking it pending, changing its display name and releasing it again
    boolean renameFiles(Context context,String displayNameNew,String displayNameOld,String path){
        // The entry's id comes from a lookup by the old name; the entry is then marked pending and
        // renamed in a second update that also releases it.
        try {

            // If the entry at path no longer has the old name, the null id fails on unboxing
            // below and the method returns false.
            Long id = getIdFromDisplayName(context, displayNameOld, path);
            ContentResolver contentResolver = context.getContentResolver();

            // The update URI is rebuilt from the external Files collection plus the id: id 42
            // gives that collection's URI ending in "/42".
            Uri collection = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
            Uri PathNew = ContentUris.withAppendedId(collection, id);


            ContentValues contentValues = new ContentValues();

            contentValues.put(MediaStore.Files.FileColumns.IS_PENDING, 1);

            contentResolver.update(PathNew, contentValues, null, null);
            // The values are cleared so the second update sends only the two columns put after
            // this.
            contentValues.clear();


            contentValues.put(MediaStore.Files.FileColumns.DISPLAY_NAME, displayNameNew);
            contentValues.put(MediaStore.Files.FileColumns.IS_PENDING, 0);
            int renamed = contentResolver.update(PathNew, contentValues, null, null);


            // True only when the rename update reports the entry as changed.
            return renamed > 0;
        }catch (Exception e){
            // Any exception, such as the unboxing failure from a missing id, ends here as false,
            // which renameFile reports as "File can't be renamed."
            e.printStackTrace();
            return false;

        }
    }

    /**
     * Returns a boxed Long so that "no matching entry" can be null. The projection asks only for
     * the "_id" column, and the Range suppression covers getColumnIndex, which lint flags because
     * it may return -1.
     */
    @SuppressLint("Range")
    Long getIdFromDisplayName(Context context,String displayName,String path){
        String projection[] = {MediaStore.Audio.Media._ID};
        ContentResolver contentResolver = context.getContentResolver();

        // path is this row's own content URI, so only that entry is read, and only while its
        // name still equals displayName exactly (a parameter, so no character is a wildcard).
        Uri collection = Uri.parse(path);

        Cursor cursor = contentResolver.query(collection,
                projection,
                MediaStore.Files.FileColumns.DISPLAY_NAME + " = ?",
                new String[]{displayName},
                null);

        // With zero rows moveToFirst just returns false; the count check then takes the null
        // branch, and the cursor is closed on both branches.
        cursor.moveToFirst();
        if(cursor.getCount() > 0){
            long id = cursor.getLong((cursor.getColumnIndex(projection[0])));
            cursor.close();
            return id;
        }else{
            cursor.close();
            return null;
        }

    }

    /**
     * Shows name, path, date and size in a dialog; any exception while building it is printed and
     * no dialog appears.
     */
    public void File_Info_Dialog(String name, String path,String date,String fsize) {

        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.file_info_layout);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            Button btn_yes = dialog.findViewById(R.id.btn_ok);
            final TextView f_name = dialog.findViewById(R.id.f_name);
            final TextView f_path = dialog.findViewById(R.id.f_path);
            final TextView f_date = dialog.findViewById(R.id.f_date);
            final TextView f_size = dialog.findViewById(R.id.f_size);

            f_name.setText(name);


            // Above Q the stored path is a content URI, so a readable location is built from the
            // name instead: "a.pdf" is shown as "/PDFTools/a.pdf".
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                f_path.setText("/PDFTools/" + name);
            }
            else {
                f_path.setText(path);
            }
            f_date.setText(date);
            f_size.setText(fsize);

            btn_yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    public void remove(int position) {
        // Above Q the entry is deleted through the ContentResolver using the stored URI, and the
        // row is then dropped. If anything throws, the list is left unchanged and a failure toast
        // is shown.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {

            try {
                ContentResolver resolver = context.getContentResolver();
                resolver.delete(Uri.parse(dirList.get(position).getPdf_path()), null, null);
                dirList.remove(position);
                notifyItemRemoved(position);
                // Rebinding from position onward refreshes the positions the later rows' listeners
                // captured: deleting row 2 of 5 rebinds the rows now at 2 and 3.
                notifyItemRangeChanged(position, dirList.size());
            } catch (Exception ex) {
                ex.printStackTrace();
                Toast.makeText(context, "File can't be deleted.", Toast.LENGTH_SHORT).show();
            }
        } else {

            targetPath = dirList.get(position).getPdf_path();
            File file = new File(targetPath);
            try {
                // A file that no longer exists is neither deleted nor dropped from the list, and
                // no toast is shown.
                if (file.exists()) {
                    if (file.delete()) {
                        dirList.remove(position);
                        notifyDataSetChanged();
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, dirList.size());
                        Utils.refreshFile(context, file);
                        Utils.refreshFile(context, file.getParentFile());
                        Toast.makeText(context, "File deleted.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "File can't be deleted.", Toast.LENGTH_SHORT).show();
                    }
                }

                // default_msg must already be set by the page before a delete empties the list on
                // this branch; if it is not, the NullPointerException is caught and only printed.
                if (getItemCount() == 0) {
                    if (default_msg.getVisibility() != View.VISIBLE) {
                        default_msg.setVisibility(View.VISIBLE);
                    }

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }


    /**
     * Looks up a card's views once per inflated item. click_layout receives the taps that open the
     * action dialog, and pdf receives the selection background.
     */
    public static class GeneratedPdf extends RecyclerView.ViewHolder {
        RelativeLayout click_layout,pdf;
        ImageView pdflogo, info_button;
        TextView pdfname, pdfsize, pdfdate;


        public GeneratedPdf(View itemView) {
            super(itemView);
            click_layout = itemView.findViewById(R.id.click_layout);
            pdf = itemView.findViewById(R.id.pdf);
            pdflogo = itemView.findViewById(R.id.pdf_logo);
            info_button = itemView.findViewById(R.id.info_button);
            pdfname = itemView.findViewById(R.id.pdfname);
            pdfsize = itemView.findViewById(R.id.pdfsize);
            pdfdate = itemView.findViewById(R.id.date);
        }
    }
}
