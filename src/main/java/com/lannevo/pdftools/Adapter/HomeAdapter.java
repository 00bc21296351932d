/*
 * Shows the app's PDF tools as cards, each taking its name and icon from two lists at the same
 * index, and starts the matching screen when a card is tapped. The position of the tapped card
 * alone decides which activity starts. The Delete and Extract cards share one activity and differ
 * only by an intent extra, and so do the Lock and Unlock cards. The item count comes from the
 * names list, so the icons list must be at least as long.
 */
package com.lannevo.pdftools.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevo.pdftools.Activity.Lock_pdf;
import com.lannevo.pdftools.Activity.ManipulatePages;
import com.lannevo.pdftools.Activity.Merge_Pdf;
import com.lannevo.pdftools.Activity.RotatePdfPages;
import com.lannevo.pdftools.Activity.Split_Pdf;
import com.lannevo.pdftools.R;
import com.lannevo.pdftools.ViewHolder.HomeViewHolder;

import java.util.ArrayList;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Parallel to pdfFunctionImage: index i gives both the label and the icon of card i.
     */
    ArrayList<String>  pdfFunctionName;
    ArrayList<Integer> pdfFunctionImage;
    Context  mcontext;


    public HomeAdapter(Context mcontext,ArrayList<String>  pdfFunctionName,ArrayList<Integer> pdfFunctionImage) {
        this.mcontext = mcontext;

        this.pdfFunctionName = pdfFunctionName;
        this.pdfFunctionImage = pdfFunctionImage;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View mview = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_home_category,null);
        return new HomeViewHolder(mview);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final HomeViewHolder homeViewHolder = (HomeViewHolder)holder;
        homeViewHolder.textView.setText(pdfFunctionName.get(position));
        homeViewHolder.imageView.setImageResource(pdfFunctionImage.get(position));
        setCardClickListener(homeViewHolder,position);
    }

    /**
     * The mapping is fixed by position (0 to 6), so the names passed in must follow this order; a
     * position above 6 does nothing. For example, position 3 opens ManipulatePages with
     * FindActivity set to "Extract".
     */
    private void setCardClickListener(final HomeViewHolder homeViewHolder, final int position) {

        homeViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (position==0){
                    mcontext.startActivity(new Intent(mcontext, Merge_Pdf.class));
                }
                if (position==1){
                    mcontext.startActivity(new Intent(mcontext, Split_Pdf.class));
                }
                if (position==2){
                    mcontext.startActivity(new Intent(mcontext, ManipulatePages.class)
                            .putExtra("FindActivity","Delete"));
                }
                if (position==3){
                    mcontext.startActivity(new Intent(mcontext, ManipulatePages.class)
                            .putExtra("FindActivity","Extract"));
                }
                if (position==4){
                    // Lock_pdf gets its mode under the key "FindActivitys", a different key from
                    // the "FindActivity" given to ManipulatePages.
                    mcontext.startActivity(new Intent(mcontext, Lock_pdf.class)
                            .putExtra("FindActivitys","Lock"));
                }
                if (position==5){
                    mcontext.startActivity(new Intent(mcontext, Lock_pdf.class)
                            .putExtra("FindActivitys","Unlock"));
                }
                if (position==6){
                    mcontext.startActivity(new Intent(mcontext, RotatePdfPages.class));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return pdfFunctionName.size();
    }
}
