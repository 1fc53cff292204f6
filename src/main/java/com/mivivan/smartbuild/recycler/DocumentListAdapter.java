package com.mivivan.smartbuild.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.NativeImageViewerActivity;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;

/**
 * Lists documents: name, classification and description. A tap opens the document through
 * NativeImageViewerActivity. A blank Document (no self link, as DocumentsListFragment puts at index
 * 0) is drawn as the empty top header, like the other lists with a header row.
 */
public class DocumentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_DOCUMENT = 0;
    private static final int TYPE_HEADER = 1;

    AppCompatActivity context;
    private ArrayList<Document> documents;

    public DocumentListAdapter(AppCompatActivity context, ArrayList<Document> documents) {
        this.context = context;
        this.documents = documents;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyler_empty_top_20dp, parent, false);
            return new EmptyHeaderHolder(view);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyler_document, parent, false);
        return new DocumentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DocumentViewHolder) {
            DocumentViewHolder documentHolder = (DocumentViewHolder) holder;
            final Document document = documents.get(position);
            documentHolder.title.setText(UtilityFunctions.getDocumentName(document));
            documentHolder.type.setText(document.getClassificationName());
            if (document.getDescription() != null && !document.getDescription().isEmpty()) {
                documentHolder.description.setVisibility(View.VISIBLE);
                documentHolder.description.setText(document.getDescription());
            } else {
                documentHolder.description.setVisibility(View.GONE);
            }
            // NativeImageViewerActivity downloads a document with an extension into the viewer
            // and hands one without an extension to DocumentViewerActivity.
            documentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NativeImageViewerActivity.startActivity(context, document, null, "");
                }
            });
        } else if (holder instanceof EmptyHeaderHolder) {
            holder.itemView.findViewById(R.id.empty_holder_text).setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return documents != null ? documents.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return documents.get(position).getSelf() == null ? TYPE_HEADER : TYPE_DOCUMENT;
    }

    /**
     * Swaps the list reference without notifying; the callers call notifyDataSetChanged.
     */
    public void setData(ArrayList<Document> documents) {
        this.documents = documents;
    }
}
