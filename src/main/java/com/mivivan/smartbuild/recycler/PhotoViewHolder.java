/*
 * Holds the title text, type label and delete button of one photo row, looked up once by id so an
 * adapter can bind them without searching the layout again.
 */
package com.mivivan.smartbuild.recycler;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;

class PhotoViewHolder extends RecyclerView.ViewHolder {

    TextView name;
    TextView type;
    ImageButton buttonDelete;

    public PhotoViewHolder(View itemView) {
        super(itemView);

        name = itemView.findViewById(R.id.title_photo);
        type = itemView.findViewById(R.id.photo_type);
        buttonDelete = itemView.findViewById(R.id.btn_image_delete);
    }
}
