/*
 * Lists PDF entries and lets the user select several by long press, then delete them. A
 * GeneratedPdfAdapter shows pdfList on a RecyclerView. A long press opens a contextual action
 * mode. The chosen positions are kept in multiselect_list, and refreshAdapter hands that list and
 * pdfList to the adapter to redraw highlights. The action menu confirms deletion in a dialog,
 * selects every row, or cancels. Ending the mode by any route runs onDestroyActionMode, which
 * clears all selection state.
 */
package com.lannevo.pdftools.Fragment;

import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevo.pdftools.Adapter.GeneratedPdfAdapter;
import com.lannevo.pdftools.Model.AllFileModel;
import com.lannevo.pdftools.R;
import com.lannevo.pdftools.Utility.RecyclerItemClickListener;

import java.util.ArrayList;

public class PdfDisplayFragment extends Fragment {

    public TextView default_msg;
    private View view;
    /**
     * Stays empty when the no-argument constructor is used; otherwise it is the caller's list
     * object, later also given to the adapter.
     */
    private ArrayList<AllFileModel> pdfList = new ArrayList<>();
    RelativeLayout main_layout;
    private GeneratedPdfAdapter generatedPdfAdapter;
    /**
     * Holds adapter positions, not files, so it is only valid while pdfList keeps its order.
     */
    private ArrayList<Integer> multiselect_list = new ArrayList<>();
    /**
     * Null whenever no contextual mode is open; multi_select ignores taps while it is null.
     */
    public ActionMode mActionMode;
    boolean isMultiSelect = false;
    /**
     * Set by a long press and cleared when the mode ends; a plain tap toggles a row only when this
     * and isMultiSelect are both true.
     */
    boolean flag = false;


    public PdfDisplayFragment(){

    }

    public PdfDisplayFragment(ArrayList<AllFileModel> pdfList) {
        this.pdfList = pdfList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pdf_display, container, false);
        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        main_layout = view.findViewById(R.id.main_layout_fragment);
        default_msg = view.findViewById(R.id.default_msg);
        RecyclerView recyclerView = view.findViewById(R.id.pdflist);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        generatedPdfAdapter = new GeneratedPdfAdapter(pdfList,multiselect_list,getContext());
        // The adapter gets the empty-list message view too, so it can show or hide it itself.
        generatedPdfAdapter.default_msg = default_msg;
        recyclerView.setAdapter(generatedPdfAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getActivity().getResources().getDrawable(R.drawable.item_decoration));
        recyclerView.addItemDecoration(dividerItemDecoration);

        // Shows the placeholder message only when there is nothing to list.
        if (pdfList.size()!=0) {
            default_msg.setVisibility(View.GONE);
        }
        else {
            default_msg.setVisibility(View.VISIBLE);
        }

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (flag) {
                    if (isMultiSelect) {
                        multi_select(position);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                flag = true;
                if (!isMultiSelect) {
                    // A fresh list replaces the old reference, and the adapter only sees it after
                    // refreshAdapter, which multi_select below calls.
                    multiselect_list = new ArrayList<Integer>();
                    isMultiSelect = true;
                    // Each page keeps its own action mode; starting one ends another page's
                    // open mode.
                    if (mActionMode == null) {
                        mActionMode = getActivity().startActionMode(mActionModeCallback);
                    }
                }
                multi_select(position);
            }
        }));
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            mode.getMenuInflater().inflate(R.menu.action_menu, menu);
            MenuItem menuItem=menu.findItem(R.id.action_share);
            // The shared menu resource includes a share action that this screen hides.
            menuItem.setVisible(false);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false means the menu built in onCreateActionMode is left as is.
            return false;
        }


        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.action_delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Delete PDF");
                    builder.setMessage("Are you sure you want to delete this File?");

                    builder.setPositiveButton(R.string.ok, (dialog, which) -> {

                        // after each removal, shift the later selected positions above it down by one
                        for (int i = 0; i < multiselect_list.size(); i++) {
                            for (int j = i + 1; j < multiselect_list.size(); j++) {
                                if (multiselect_list.get(i) < multiselect_list.get(j)) {
                                    multiselect_list.set(j,multiselect_list.get(j) - 1);
                                }
                            }
                            // For a selection of 1, 3, 2, the shifting passes 1, then 2, then 1 to
                            // remove, which deletes the original rows 1, 3 and 2 in turn.
                            generatedPdfAdapter.remove(multiselect_list.get(i));
                        }

                        generatedPdfAdapter.notifyDataSetChanged();

                        // After the deletions, the placeholder is shown again if no rows remain.
                        if (generatedPdfAdapter.getItemCount() == 0) {
                            default_msg.setVisibility(View.VISIBLE);
                        }
                        generatedPdfAdapter.notifyDataSetChanged();
                        mode.finish();
                    });
                    builder.setNegativeButton(R.string.cancel,null);

                    final AlertDialog dialog = builder.create();
                    // Button colours are set in the show listener, since getButton only returns
                    // the buttons once the dialog has been shown.
                    dialog.setOnShowListener(shownDialog -> {
                        Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                        negativeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        positiveButton.setTextColor(getResources().getColor(R.color.colorPrimary));

                    });
                    dialog.show();
                    return true;

                case R.id.action_selectall:
                    SelectAll();
                    return true;

                case R.id.action_cancle:
                    mode.finish();
                    return true;

                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // This runs for cancel, delete, and an emptied selection alike, so every exit path
            // resets flag, isMultiSelect and the selection here.
            generatedPdfAdapter.notifyDataSetChanged();
            mActionMode = null;
            isMultiSelect = false;
            flag = false;
            multiselect_list = new ArrayList<Integer>();
            // Pushes the new empty list to the adapter so highlighted rows are redrawn unselected.
            refreshAdapter();
        }
    };

    /**
     * Toggles one position. The title shows the count, and deselecting the last row finishes the
     * mode. With [4, 7] selected, tapping row 7 leaves [4] and the title "1 Selected".
     */
    public void multi_select(int position) {
        if (mActionMode != null) {
            if (multiselect_list.contains(position)) {
                // indexOf turns the position value into its list index, because remove(int)
                // removes by index, not by value.
                multiselect_list.remove(multiselect_list.indexOf(position));
            } else {
                multiselect_list.add(position);
            }
            if (multiselect_list.size() > 0)
                mActionMode.setTitle(multiselect_list.size() + " Selected");
            else {
                mActionMode.finish();
            }
            refreshAdapter();
        }
    }


    public void refreshAdapter() {
        // Both lists are handed over by reference, so later changes to them show on the next
        // notify.
        generatedPdfAdapter.selected_allfilesList = multiselect_list;
        generatedPdfAdapter.dirList = pdfList;
        generatedPdfAdapter.notifyDataSetChanged();
    }


    /**
     * Rebuilds the selection as positions 0 through getItemCount() minus one. With an empty
     * adapter the selection stays empty and the mode is finished.
     */
    private void SelectAll() {
        multiselect_list.clear();
        for (int i = 0; i < generatedPdfAdapter.getItemCount(); i++) {
            if (mActionMode != null) {
                if (!multiselect_list.contains(i)) {
                    multiselect_list.add(i);
                }
            }
        }
        if (multiselect_list.size() > 0)
            mActionMode.setTitle(multiselect_list.size() + " Selected");
        else {
            mActionMode.finish();
        }
        refreshAdapter();
    }
}
