/*
 * Lists work step groups under a header row and opens a group's steps when it is tapped. Position
 * 0 always uses the header view type, and every later position uses a group row. Binding reads the
 * group at the same position in the list, so the list's first element fills the header slot and is
 * not shown as a group. Tapping a named group replaces the activity's content container with a
 * WorkStepListFragment for that group and adds the change to the back stack.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.fragments.WorkGroupListFragment;
import com.mivivan.smartbuild.fragments.WorkStepListFragment;
import com.mivivan.smartbuild.model.StepGroup;

import java.util.ArrayList;

public class WorkGroupListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    /**
     * Used to reach the hosting activity's fragment manager when a row is tapped.
     */
    Fragment callingFragment;
    private ArrayList<StepGroup> workStepGroups;
    public WorkGroupListAdapter(WorkGroupListFragment callingFragment, ArrayList<StepGroup> workStepGroups) {
        this.callingFragment = callingFragment;
        this.workStepGroups = workStepGroups;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        // Type 0 is a group row and type 1 is the header, as chosen by getItemViewType.
        switch (viewType) {
            case 0:
                LayoutInflater inflaterdoc = LayoutInflater.from(parent.getContext());
                View itemView = inflaterdoc.inflate(R.layout.item_recycler_workgroup, parent, false);
                viewHolder = new WorkGroupViewHolder(itemView);
                break;
            case 1:
                LayoutInflater inflate2ra = LayoutInflater.from(parent.getContext());
                View itemView2ra = inflate2ra.inflate(R.layout.item_recyler_empty_top_20dp, parent, false);
                viewHolder = new EmptyHeaderHolderWorkGroup(itemView2ra);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {

        final StepGroup stepGroup = workStepGroups.get(position);
        // At position 0 the holder is a header, so both group branches are skipped and the header
        // text is set instead.
        if (stepGroup.getName() != null && holder instanceof WorkGroupViewHolder) {
            ((WorkGroupViewHolder) holder).title.setText(stepGroup.getName());

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                        WorkStepListFragment workStepListFragment = new WorkStepListFragment();
                        Bundle b = new Bundle();
                        // The group is passed as a Serializable under the key "stepGroup" for the
                        // step list to read.
                        b.putSerializable("stepGroup", stepGroup);

                        workStepListFragment.setArguments(b);
                        FragmentManager fragmentManager = callingFragment.getActivity().getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setCustomAnimations(
                                R.anim.enter_from_right,  // enter
                                R.anim.exit_to_left,  // exit
                                R.anim.enter_from_left,   // popEnter
                                R.anim.exit_to_right  // popExit
                        );
                        fragmentTransaction.replace(R.id.content_id, workStepListFragment);
                        // Adding the change to the back stack lets Back return to this list, using
                        // the pop animations set above.
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                }
            });
        } else if (holder instanceof WorkGroupViewHolder) {
            ((WorkGroupViewHolder) holder).title.setText("");
            // Clears the title and any click handler a recycled row may still carry from a named
            // group.
            holder.itemView.setOnClickListener(null);
        }else  if (holder instanceof EmptyHeaderHolderWorkGroup ) {
            TextView textView = holder.itemView.findViewById(R.id.empty_holder_text);
            textView.setText(R.string.work_groups);
        }

    }


    @Override
    public int getItemCount() {
        // The count includes the header slot, since the header uses element 0. An empty list shows
        // no rows at all.
        return workStepGroups.size();
    }

    public void setData(ArrayList<StepGroup> documentFolders) {
        this.workStepGroups = documentFolders;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header, and every later position is a group row.
        if (position <= 0) {
            return 1;
        } else {
            return 0;
        }
    }



}
