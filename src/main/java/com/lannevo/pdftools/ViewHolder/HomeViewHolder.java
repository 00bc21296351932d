package com.lannevo.pdftools.ViewHolder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lannevo.pdftools.R;

/**
 * One tool row of the home list (view_home_category): its name, its image and the card that
 * takes the tap.
 */
public class HomeViewHolder extends RecyclerView.ViewHolder {
    public TextView textView;
    public ImageView imageView;
    public CardView cardView;

    public HomeViewHolder(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.home_text);
        imageView = itemView.findViewById(R.id.home_image);
        cardView = itemView.findViewById(R.id.card_view);
    }
}
