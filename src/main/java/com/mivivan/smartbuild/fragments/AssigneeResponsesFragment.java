/*
 * Lists only the assignees of the current issue who have responded, taken from the static
 * IssueResponseDialogFragment.assigneeList. The list is filtered once, when the view is created,
 * and handed to AssigneeResponsesAdapter. A null source gives an empty list. The view reuses the
 * labor layout and its recycler, empty-label and progress-bar ids.
 */
package com.mivivan.smartbuild.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.IssueAssignee;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.recycler.AssigneeResponsesAdapter;

import java.util.ArrayList;

public class AssigneeResponsesFragment extends Fragment {

    RecyclerView recyclerView;
    TextView textViewNoData;
    WorkStep workStep;
    private ArrayList<IssueAssignee> assigneeResponses;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_labor, container, false);

        // The filtered result is a new list, so later changes to the source list are not reflected
        // until the view is created again.
        if(IssueResponseDialogFragment.assigneeList!=null) {
            assigneeResponses = filterByResponses(IssueResponseDialogFragment.assigneeList);
        }else{
            assigneeResponses = new ArrayList<>();
        }

        textViewNoData = rootView.findViewById(R.id.noData_label);
        recyclerView = rootView.findViewById(R.id.recycler_labor);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        progressBar = rootView.findViewById(R.id.progressBar);

            AssigneeResponsesAdapter assigneeResponsesAdapter = new AssigneeResponsesAdapter(getActivity(), assigneeResponses);
            recyclerView.setAdapter(assigneeResponsesAdapter);

        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();

        // The empty label stays hidden even when no assignee has responded, so an empty result
        // shows as a blank list.
        textViewNoData.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Keeps the items whose assigneeResponded is Boolean true and drops both null and false. For
     * example, flags [true, null, false] give a one-item list. The null test comes first so that
     * unboxing a null Boolean cannot throw.
     */
    private ArrayList<IssueAssignee> filterByResponses(ArrayList<IssueAssignee> issueList){
        ArrayList<IssueAssignee> filteredList = new ArrayList<>();
        for(IssueAssignee item : issueList){
            if((item.getAssigneeResponded()!=null)&&(item.getAssigneeResponded())){
                filteredList.add(item);
            }
        }
        return  filteredList;
    }

}
