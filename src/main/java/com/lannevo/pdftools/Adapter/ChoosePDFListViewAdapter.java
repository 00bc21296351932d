package com.lannevo.pdftools.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.lannevo.pdftools.CallbackListener.RecycleViewCallBackListener;
import com.lannevo.pdftools.Model.PdfModel;
import com.lannevo.pdftools.R;
import com.lannevo.pdftools.Utility.AppConstants;
import com.lannevo.pdftools.Utility.Constant;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists PDF entries with a text filter. Multi-selection keeps state in each model's checked flag;
 * single selection tracks one row by its position in filterList.
 */
public class ChoosePDFListViewAdapter extends RecyclerView.Adapter<ChoosePDFListViewAdapter.DataViewHolder> implements Filterable {
    Context context;
    public RecycleViewCallBackListener listener;
    List<PdfModel> PdfFileList;
    /**
     * This is the list on screen. It starts as the same object as PdfFileList, and an empty query
     * points it back to that object rather than copying it.
     */
    List<PdfModel> filterList;
    private int selectedItem;
    boolean isMultiSelection;

    public ChoosePDFListViewAdapter(Context context, List<PdfModel> pdfFileList, boolean isMultiSelection, RecycleViewCallBackListener listener) {
        this.context = context;
        this.PdfFileList = pdfFileList;
        this.filterList = pdfFileList;
        this.listener = listener;
        this.isMultiSelection = isMultiSelection;
        // -1 means no row has been picked yet in single-selection mode.
        this.selectedItem = -1;
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_pdf, parent, false));
    }

    @Override
    public void onBindViewHolder(DataViewHolder holder, int position) {
        PdfModel pdfModel = filterList.get(position);
        holder.textName.setText(pdfModel.getFilename());
        holder.textDate.setText(String.format("%s   %s", AppConstants.getFormattedDate(pdfModel.getFileDateTime(), Constant.FILE_DATE_FORMAT),
                (AppConstants.FileSizeWithUnits(pdfModel.getFileLength()))));
        // In single-selection mode the highlight follows a position; publishResults moves
        // selectedItem to the picked model's new row (-1 when the filter hides it).
        if (isMultiSelection)
            holder.cardView.setStrokeColor(pdfModel.isChecked() ? context.getResources().getColor(R.color.colorPrimary) : context.getResources().getColor(R.color.cardview_shadow_end_color));
        else
            holder.cardView.setStrokeColor(selectedItem == position ? context.getResources().getColor(R.color.colorPrimary) : context.getResources().getColor(R.color.cardview_shadow_end_color));
    }

    @Override
    public int getItemCount() {
        return filterList.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String newText = charSequence.toString().trim();
                // This runs on a worker thread, so it only builds the result; filterList is
                // replaced on the UI thread in publishResults. An empty or all-space query shows
                // the full list again.
                List<PdfModel> result;
                if (TextUtils.isEmpty(newText)) {
                    result = PdfFileList;
                } else {
                    List<PdfModel> filteredList = new ArrayList<>();
                    for (PdfModel pdfModel : PdfFileList) {
                        // The match is a case-insensitive substring, so "inv" matches
                        // "Invoice.pdf". Null entries and null names never match.
                        if (pdfModel != null && pdfModel.getFilename() != null && pdfModel.getFilename().toLowerCase().contains(newText.toLowerCase())) {
                            filteredList.add(pdfModel);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The single-selection index is moved to where the picked model sits in the new
                // list, or -1 when the query hides it.
                PdfModel picked = selectedItem == -1 ? null : filterList.get(selectedItem);
                filterList = (List<PdfModel>) results.values;
                selectedItem = picked == null ? -1 : filterList.indexOf(picked);
                notifyDataSetChanged();
            }
        };
    }

    class DataViewHolder extends RecyclerView.ViewHolder {

        TextView textName, textDate;
        MaterialCardView cardView;

        public DataViewHolder(View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.txtFilename);
            textDate = itemView.findViewById(R.id.txtFileDate);
            cardView = itemView.findViewById(R.id.card_parent);
            cardView.setOnClickListener(view -> {
                if (isMultiSelection) {
                    // Flips this model's flag and recolours only this card, without a rebind.
                    PdfModel model = filterList.get(getAdapterPosition());
                    model.setChecked(!model.isChecked());
                    cardView.setStrokeColor(model.isChecked() ? context.getResources().getColor(R.color.colorPrimary) : context.getResources().getColor(R.color.cardview_shadow_end_color));
                } else {
                    // Single selection: clear the previous pick and set the newly selected one
                    int temp=selectedItem;
                    selectedItem = getAdapterPosition();
                    // The earlier pick may be hidden by the filter, so every model's flag is
                    // cleared and then the tapped row is set; tapping the selected row keeps it.
                    for (PdfModel model : PdfFileList) {
                        if (model != null) model.setChecked(false);
                    }
                    filterList.get(selectedItem).setChecked(true);
                    // Both the old and the new row are redrawn so their stroke colours follow
                    // selectedItem.
                    notifyItemChanged(temp);
                    notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }
}
