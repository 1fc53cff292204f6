/*
 * Shows a folder's child folders followed by its documents in one list. Tapping a folder row calls
 * setData, which replaces the list contents with that folder's contents and adds the folder to a
 * history list. When the host activity is FolderDocumentsListActivity, selection mode is on: each
 * document row gets a checkbox that adds the document to documentsToBeAttached or removes it, and
 * callers read the result through getDocumentsToBeAttached. Tapping a document that has an
 * extension opens NativeImageViewerActivity. Every row tap first clears the hosting fragment's
 * search, if a fragment was given.
 */
package com.mivivan.smartbuild.recycler;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.FolderDocumentsListActivity;
import com.mivivan.smartbuild.activities.NativeImageViewerActivity;
import com.mivivan.smartbuild.fragments.FolderDocumentsListFragment;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.Folder;

import java.util.ArrayList;
import java.util.Iterator;

public class FolderDocumentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    AppCompatActivity context;
    private Fragment fragment;
    /**
     * Mixed list with all folders first, then all documents; onBindViewHolder decides how to draw
     * each row from the element's runtime type.
     */
    ArrayList<Object> dataSet;
    Folder rootFolder;
    ArrayList<Folder> folders;
    ArrayList<Document> documents;
    boolean isSelectionMode=false;
    ImageView imageViewBack;
    ArrayList<Document>documentsToBeAttached;
    /**
     * Folders in the order they were first shown; duplicates are skipped by
     * addToRootFolderHistory.
     */
    private ArrayList<Folder> rootFolderHistory;
    /**
     * The folder passed to the constructor; it stays fixed while setData moves rootFolder during
     * navigation.
     */
    Folder finalRootFolder;


    public FolderDocumentListAdapter(AppCompatActivity context, Fragment fragment, Folder rootFolder, ImageView imageViewBack)
    {
        if(rootFolder!=null){
            finalRootFolder=rootFolder;
        }

        this.fragment=fragment;
        if(context instanceof FolderDocumentsListActivity) {
            isSelectionMode=true;
        }
        this.imageViewBack=imageViewBack;
        this.context=context;

        // With a null folder, dataSet stays null, and getItemCount reports 0 until setData is
        // called.
        if (rootFolder != null) {
            setData(rootFolder);
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Folders and documents share this one layout because getItemViewType is not overridden.
        View  view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyler_folder, parent, false);
        return new FolderDocumentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {


        if (holder instanceof FolderDocumentViewHolder) {
            final FolderDocumentViewHolder documentViewHolder = (FolderDocumentViewHolder) holder;
            if (dataSet.get(position) instanceof Folder) {
                final Folder folder = (Folder) dataSet.get(position);
                // The checkbox is hidden here because a recycled holder may have shown it for a
                // document row.
                documentViewHolder.checkBox_selection.setVisibility(View.GONE);
                documentViewHolder.title.setText(folder.getName());
                documentViewHolder.icon.setImageResource(R.drawable.ic_folder);
                documentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The fragment must be a FolderDocumentsListFragment, or this cast throws
                        // ClassCastException.
                        if(fragment!=null){
                            ((FolderDocumentsListFragment)fragment).clearSearch();
                        }
                        if(isSelectionMode) {

                            imageViewBack.setVisibility(View.VISIBLE);
                            setData(folder);
                        }else {
                            imageViewBack.setVisibility(View.VISIBLE);
                            setData(folder);
                            // The toast appears only when the child folder list is null and the
                            // document list is null or empty. A folder with an empty but non-null
                            // child list therefore gets no toast.
                            if ((folder.getChildFolders() == null) && ((folder.getDocuments() != null && folder.getDocuments().size() == 0) || folder.getDocuments() == null)) {
                                Toast.makeText(context, context.getString(R.string.label_no_data), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

            } else if (dataSet.get(position) instanceof Document) {
                final Document document = (Document) dataSet.get(position);

                if(isSelectionMode){
                    documentViewHolder.checkBox_selection.setVisibility(View.VISIBLE);
                    // The checked state is recomputed on every bind, so a recycled row shows this
                    // document's selection and not the state of the row it last showed.
                    documentViewHolder.checkBox_selection.setChecked(isSelectedFile(documentsToBeAttached,document.getUid()));
                    documentViewHolder.checkBox_selection.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // By the time this listener runs, the click has already toggled the
                            // checkbox, so isChecked is the new state.
                            if(documentViewHolder.checkBox_selection.isChecked()){
                                if(documentsToBeAttached==null){
                                    documentsToBeAttached=new ArrayList<>();
                                }
                                documentsToBeAttached.add(document);
                            }else {
                                if(documentsToBeAttached!=null){
                                    // List.remove(Object) finds the entry using Document.equals.
                                    documentsToBeAttached.remove(document);
                                }
                            }
                        }
                    });
                }else {
                    documentViewHolder.checkBox_selection.setVisibility(View.GONE);
                }



                documentViewHolder.title.setText(document.getName());
                documentViewHolder.icon.setImageResource(R.drawable.ic_document);
                documentViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if(fragment!=null){
                            ((FolderDocumentsListFragment)fragment).clearSearch();
                        }


                        if(document.getExtension()!=null){
                            NativeImageViewerActivity.startActivity(context,document,null,"");
                        }

                    }
                });

            }
        }
    }

    @Override
    public int getItemCount() {
        return dataSet != null ? dataSet.size() : 0;
    }

    /**
     * Compares uids without regard to case, so a list holding uid "AB12" matches "ab12". A null or
     * empty list returns false.
     */
    public boolean isSelectedFile(ArrayList<Document>documents,String documentId){
        if(documents!=null && documents.size() >0){

            for (Document document:documents) {
                if(document.getUid().equalsIgnoreCase(documentId)){
                    return true;
                }
            }

        }
        return false;
    }

    //sets dataset
    public void setData(Folder rootFolder) {
        this.rootFolder = rootFolder;
        folders= (ArrayList<Folder>) rootFolder.getChildFolders();
        documents= (ArrayList<Document>) rootFolder.getDocuments();

        if(dataSet==null) {
            dataSet = new ArrayList<>();
        }else {
            // The same dataSet instance is reused, so a reference obtained earlier from getDataSet
            // sees the new contents.
            dataSet.clear();
        }
        if (folders!= null) {
            dataSet.addAll(folders);
        }

        if (documents != null){
            dataSet.addAll(documents);
        }

        notifyDataSetChanged();
        // The history is updated after the refresh. A folder already in the history is not
        // appended again.
        addToRootFolderHistory(this.rootFolder);
    }

    public ArrayList<Object> getDataSet() {
        return dataSet;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the view is not refreshed until
     * the caller notifies.
     */
    public void setDataSet(ArrayList<Object> dataSet) {
        this.dataSet = dataSet;
    }

    public Folder getRootFolder() {
        return rootFolder;
    }

    public ArrayList<Folder> getRootFolderHistory() {
        return rootFolderHistory;
    }

    public void addToRootFolderHistory(Folder rootFolder) {
        if(rootFolderHistory == null) {
            rootFolderHistory = new ArrayList<>();
        }
        // contains uses Folder.equals. Going back to an earlier folder keeps the list in
        // first-visit order instead of appending that folder again.
        if(!rootFolderHistory.contains(rootFolder)) {
            rootFolderHistory.add(rootFolder);
        }
    }

    /**
     * Empties the list but keeps the instance, so getRootFolderHistory returns an empty list
     * afterward, not null.
     */
    public void clearRootFolderHistory(){
        if(rootFolderHistory != null && rootFolderHistory.size() >0) {
            rootFolderHistory.clear();
        }
    }

    public Folder getFinalRootFolder() {
        return finalRootFolder;
    }

    /**
     * Stays null until the first checkbox is checked.
     */
    public ArrayList<Document> getDocumentsToBeAttached() {
        return documentsToBeAttached;
    }
}
