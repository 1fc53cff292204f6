/*
 * Shows work breakdown items as checkable rows and keeps the chosen items in a selection list that
 * is shared with the caller and passed on when a row is opened. Binding reads each item's name and
 * description. It sets the checkbox from a case-insensitive uid match against the selection list.
 * Ticking a box appends the item, and unticking removes it by uid. Tapping a row opens
 * WBSFilterActivity for that item's uid with a breadcrumb string and the same selection list.
 * setDataSet sorts a new list before storing it, and animateTo reshapes the current list toward a
 * target list with one change notification per item.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.WBSFilterActivity;
import com.mivivan.smartbuild.model.CommonWpFilterData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WBSAdapter extends RecyclerView.Adapter<WBSAdapter.WBSViewHolder> {

    /**
     * Nothing here changes this value, so only the row at position 0 is drawn in the selected
     * state.
     */
    private int focusedItem = 0;
    Context mContext;
    AppCompatActivity callingActivity;
    /**
     * Rows in display order. animateTo and the add, remove and move methods change this list in
     * place.
     */
    ArrayList<CommonWpFilterData> mWbsFilterData;
    /**
     * Selection shared by reference with the caller, so checkbox changes are visible through
     * getSelectedWbs and in the list handed to WBSFilterActivity.
     */
    ArrayList<CommonWpFilterData> mSelectedWbsFilterData;
    /**
     * prev_path is handed on unchanged to the next screen, and hot_link_path is the HTML
     * breadcrumb that a row click extends.
     */
    String prev_path,hot_link_path;

    public WBSAdapter(Context context, AppCompatActivity callingActivity, ArrayList<CommonWpFilterData> mWbsFilterData,String prev_path,String hot_link_path,ArrayList<CommonWpFilterData> mSelectedWbsFilterData) {
        this.mContext = context;
        this.callingActivity = callingActivity;
        this.mWbsFilterData = mWbsFilterData;
        this.prev_path = prev_path;
        this.hot_link_path = hot_link_path;
        this.mSelectedWbsFilterData=mSelectedWbsFilterData;
    }

    @Override
    public WBSViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView = inflater.inflate(R.layout.item_recycler_wbs, parent, false);
        WBSViewHolder recyclerViewHolder = new WBSViewHolder(itemView);
        return recyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(final WBSViewHolder holder, int position) {
        final CommonWpFilterData mFilterData = mWbsFilterData.get(position);

        // Set selected state
        holder.itemView.setSelected(focusedItem == position);
        holder.getLayoutPosition();

        // Reset to visible first, because a recycled row may still have the description hidden for
        // an earlier item.
        holder.description.setVisibility(View.VISIBLE);
        // With a name, the name goes in the title and the description below it. Without one, the
        // description moves into the title and the second line is hidden.
        if (mFilterData.getName() != null) {
            holder.name.setText(mFilterData.getName());
            if (mFilterData.getDescription() != null) {
                holder.description.setText(mFilterData.getDescription());
            }else{
                holder.description.setVisibility(View.GONE);
            }
        }else {
            if (mFilterData.getDescription() != null) {
                holder.name.setText(mFilterData.getDescription());
                holder.description.setVisibility(View.GONE);
            }else{
                holder.description.setVisibility(View.GONE);
            }
        }

        // The tick comes from the selection list, not from the view, so a recycled row shows the
        // state of its current item.
        if (wbs_item_selected(mFilterData.getUid())) {
            holder.checkBoxPermission.setChecked(true);
        } else {
            holder.checkBoxPermission.setChecked(false);
        }


        holder.layout_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Breadcrumb markup: the hot link path is turned from HTML into plain text,
                // wrapped in a coloured font tag, then " / " and this item's name (or its
                // description when it has no name) are appended.
                // With path "A" and name "B": <font color=#25e6f4>A</font> / <font ...>B</font>.
                String prev_path_with_hotlink = "<font color=#25e6f4>"+Html.fromHtml(hot_link_path).toString()+"</font>"+" / "+"<font color=#111>"+(mFilterData.getName() != null ? mFilterData.getName() : mFilterData.getDescription())+"</font>";
                // Opens the next level for this item's uid with request code 105 and passes the
                // shared selection list, so choices carry across levels.
                WBSFilterActivity.startActivityForResult(callingActivity,prev_path,mFilterData.getUid(),prev_path_with_hotlink,mSelectedWbsFilterData,105);
            }
        });

        holder.checkBoxPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox has already toggled itself when its click listener runs, so this is
                // the new state.
                final boolean isChecked = holder.checkBoxPermission.isChecked();
                if (isChecked) {
                    holder.checkBoxPermission.setChecked(true);
                    mSelectedWbsFilterData.add(mFilterData);
                } else {
                    holder.checkBoxPermission.setChecked(false);
                    // Removes by uid rather than by object, so an entry whose uid matches ignoring
                    // case is taken out even if it is a different instance.
                    int position=getPosition(mFilterData.getUid());
                    mSelectedWbsFilterData.remove(position);
                }
            }
        });
    }

    /**
     * Returns the index of the last selected entry whose uid equals the given one ignoring case,
     * or 1000000 when none matches. With selected uids [a, B, b] and "b", the result is 2.
     */
    private int getPosition(String uid) {
        int position=1000000;
        for (int i=0;i<mSelectedWbsFilterData.size();i++){
            if (mSelectedWbsFilterData.get(i).getUid().equalsIgnoreCase(uid)){
                  position=i;
            }
        }
        return position;
    }

    /**
     * Returns true at the first selected entry with this uid, ignoring case. A null selection list
     * counts as nothing selected.
     */
    private boolean wbs_item_selected(String uid) {
        boolean result=false;
        if (mSelectedWbsFilterData!=null) {
            for (int i = 0; i < mSelectedWbsFilterData.size(); i++) {
                if (uid.equalsIgnoreCase(mSelectedWbsFilterData.get(i).getUid())) {

                    return true;
                }
            }
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return mWbsFilterData != null ? mWbsFilterData.size() : 0;
    }


    public class WBSViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        TextView name, description;
        CheckBox checkBoxPermission;
        RelativeLayout layout_row;

        public WBSViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.title_wbs);
            description = itemView.findViewById(R.id.description);
            checkBoxPermission = itemView.findViewById(R.id.checkbox_wbs);
            layout_row = itemView.findViewById(R.id.row_layout);
        }

        @Override
        public void onClick(View view) {


        }
    }

    /**
     * Sorts the given list in place before storing it. Items without a name come first, then
     * shorter names before longer ones, then names by string order. For example, "B2" comes before
     * "A10" because it is shorter, and "A1" comes before "B1" by compareTo. Empty or null lists
     * are stored as they are, and no redraw is requested.
     */
    public void setDataSet(ArrayList<CommonWpFilterData> mWbsFilterData) {
        if (mWbsFilterData != null && mWbsFilterData.size() > 0) {
            Collections.sort(mWbsFilterData, new Comparator<CommonWpFilterData>() {
                @Override
                public int compare(CommonWpFilterData lhs, final CommonWpFilterData rhs) {
                    String s1 = lhs.getName();
                    String s2 = rhs.getName();
                    if (s1 == null) {

                        if (s2 == null) {
                            return 0;
                        } else {
                            return -1;
                        }
                    } else if (s2 == null) {
                        return 1;
                    }
                    if (lhs.getName().length() > rhs.getName().length()) {
                        return 1;
                    }
                    if (rhs.getName().length() > lhs.getName().length()) {
                        return -1;
                    }
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
        }
        this.mWbsFilterData = mWbsFilterData;
    }

    /**
     * Stores the list as given, without sorting it or requesting a redraw.
     */
    public void setData(ArrayList<CommonWpFilterData> tempWbswFilterList) {
        this.mWbsFilterData = tempWbswFilterList;
    }

    /**
     * The order of steps matters. Removals run first, then additions at their target indexes, then
     * moves, so the current list ends up matching models item by item. Membership is decided by
     * the model's equals.
     */
    public void animateTo(ArrayList<CommonWpFilterData> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(ArrayList<CommonWpFilterData> newModels) {
        // Walks backwards so that removing item i does not shift the indexes still to be visited.
        for (int i = mWbsFilterData.size() - 1; i >= 0; i--) {
            final CommonWpFilterData model = mWbsFilterData.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(ArrayList<CommonWpFilterData> newModels) {

        // Inserting at i in ascending order puts each new item at its final index, because the
        // items before it already match the target.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final CommonWpFilterData model = newModels.get(i);
            if (!mWbsFilterData.contains(model)) {
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(ArrayList<CommonWpFilterData> newModels) {
        // Looks up each model's current index fresh on every step, because earlier moves shift
        // other items.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final CommonWpFilterData model = newModels.get(toPosition);
            final int fromPosition = mWbsFilterData.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    public CommonWpFilterData removeItem(int position) {
        final CommonWpFilterData model = mWbsFilterData.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, CommonWpFilterData model) {
        mWbsFilterData.add(position, model);
        notifyItemInserted(position);
    }

    /**
     * notifyItemMoved gets the same from and to positions as the list change, so the animation
     * matches the data.
     */
    public void moveItem(int fromPosition, int toPosition) {
        final CommonWpFilterData model = mWbsFilterData.remove(fromPosition);
        mWbsFilterData.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }
    /**
     * Returns the live selection list held by this adapter, not a copy.
     */
    public ArrayList<CommonWpFilterData> getSelectedWbs(){
        return mSelectedWbsFilterData;
    }
    public void setSelectedData(ArrayList<CommonWpFilterData> mSelectedWbsList) {
        this.mSelectedWbsFilterData=mSelectedWbsList;
    }
}
