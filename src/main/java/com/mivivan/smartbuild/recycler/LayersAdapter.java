/*
 * Binds PDF annotations to list rows showing a page label, user name, date, type icon and text
 * contents. Rows are bound from mListAnnot by position, and the page label appears only when an
 * annotation's page differs from the previous entry's, so same-page annotations that sit next to
 * each other read as one group. Text fields are filled inside a try block that blanks them on any
 * exception, while the icon's tint and opacity are applied afterwards for every row.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.annots.Markup;
import com.pdftron.pdf.utils.AnnotUtils;
import com.pdftron.pdf.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LayersAdapter extends RecyclerView.Adapter<LayersAdapter.ViewHolder> {

    Context mContext;
    ArrayList<Annot> mListAnnot;
    String mUserID;

    public LayersAdapter(Context context, ArrayList<Annot> listAnnot, String userID) {
        this.mContext = context;
        this.mListAnnot = listAnnot;
        this.mUserID = userID;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layer, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Annot annot = mListAnnot.get(position);

        // A recycled holder may have the label hidden, so it is reset to visible before the page
        // check.
        holder.pageNum.setVisibility(View.VISIBLE);
        try {
            // Show the page number only on the first annotation of each page
            if (position > 0) {
                Annot previousAnnot = mListAnnot.get(position - 1);

                // For pages 1, 1, 2 the label shows on positions 0 and 2 only.
                if (annot.getPage().getIndex() == previousAnnot.getPage().getIndex()) {
                    holder.pageNum.setVisibility(View.GONE);
                }
            }

            Markup markup = new Markup(annot);
            final String title = markup.getTitle();
            if (mUserID != null) {
                // Every row shows the same adapter-wide userID, or "NA" when it is null.
                holder.userName.setText(mUserID);
            } else {
                holder.userName.setText("NA");
            }
            holder.pageNum.setText(mContext.getResources().getString(R.string.page) + " " + (annot.getPage().getIndex()));

            int annotType = annot.getType();
            Date date = AnnotUtils.getAnnotLocalDate(annot);
            // Medium-length date plus short time, in the default locale.
            java.text.DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
            String dateStr = df.format(date);
            holder.date.setText(dateStr);

            holder.icon.setImageResource(AnnotUtils.getAnnotImageResId(AnnotUtils.getAnnotType(annot)));
            if (Utils.isNullOrEmpty(annot.getContents())) {
                holder.textContents.setVisibility(View.GONE);
            } else {
                holder.textContents.setText(annot.getContents());
                holder.textContents.setVisibility(View.VISIBLE);
            }


        } catch (Exception e) {
            // The page label, date and contents are cleared so text left from a recycled row is
            // not shown.
            Log.e("LayersAdapter", "Failed to bind annotation at position " + position, e);
            holder.pageNum.setVisibility(View.GONE);
            holder.date.setText("");
            holder.textContents.setVisibility(View.GONE);
        }

        int annotColor = AnnotUtils.getAnnotColor(annot);
        // A white annotation colour is swapped for black before it tints the icon.
        if (annotColor == Color.WHITE) {
            annotColor = Color.BLACK;
        }
        // Tint and opacity run outside the try, so they apply even when the text binding failed.
        holder.icon.setColorFilter(annotColor);

        float opacity = AnnotUtils.getAnnotOpacity(annot);
        holder.icon.setAlpha(opacity);
    }

    @Override
    public int getItemCount() {
        return mListAnnot.size();
    }

    /**
     * Replaces the list without notifying; the caller must call a notify method.
     */
    public void setAnnotList(ArrayList<Annot> listAnnot) {
        this.mListAnnot = listAnnot;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView pageNum;
        TextView date;
        ImageView icon;
        TextView textContents;
        TextView userName;

        public ViewHolder(View itemView) {
            super(itemView);
            pageNum = itemView.findViewById(R.id.page_num);
            date = itemView.findViewById(R.id.date);
            icon = itemView.findViewById(R.id.icon);
            textContents = itemView.findViewById(R.id.annot_text);
            userName = itemView.findViewById(R.id.user_name);
        }

        @Override
        public void onClick(View v) {
        }

    }
}
