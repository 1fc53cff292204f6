/*
 * Shows an issue's assignees in a list inside a dialog, reading its data from static fields of
 * other fragments rather than from arguments. When CreateIssueFragment.isEditable is set, or the
 * current issue has no uid, it shows IssuesFragment.usersList through the editable adapter.
 * Otherwise it shows IssueResponseDialogFragment.assigneeList through the read-only adapter. The
 * Done button dismisses the parent fragment, so this fragment must be hosted as a child of a
 * DialogFragment.
 */
package com.mivivan.smartbuild.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.UserInfo;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.recycler.AssigneeListAdapter;
import com.mivivan.smartbuild.recycler.AssigneeListAdapterUnEditable;

import java.util.ArrayList;

public class AssigneeListFragment extends Fragment {

    RecyclerView recyclerView;
    TextView textViewNoData;
    WorkStep workStep;
    Button btn_done;
    private ArrayList<UserInfo> userlist;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_assignee_list, container, false);
        // This is the same list object as the static field, not a copy, so changes the adapter
        // makes to it are seen through IssuesFragment.usersList.
        userlist = IssuesFragment.usersList;

        textViewNoData = rootView.findViewById(R.id.noData_label);

        recyclerView = rootView.findViewById(R.id.recycler_assignee_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        progressBar = rootView.findViewById(R.id.progressBar);


        btn_done = rootView.findViewById(R.id.done);
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast is unchecked: a parent that is not a DialogFragment throws
                // ClassCastException here, and having no parent gives a null dismiss call.
                DialogFragment frag = (DialogFragment) getParentFragment();
                frag.dismiss();


            }
        });

        // Java's short-circuit means issue is only read when isEditable is false, and it must then
        // be non-null. An issue whose getUid() is null stays editable even when isEditable is
        // false.
        if(CreateIssueFragment.isEditable || IssueResponseDialogFragment.issue.getUid()==null) {
            AssigneeListAdapter adapter = new AssigneeListAdapter((AppCompatActivity) getActivity(), userlist, null, null, CreateIssueFragment.isEditable);
            recyclerView.setAdapter(adapter);
        }else {
            AssigneeListAdapterUnEditable adapter = new AssigneeListAdapterUnEditable(getActivity(), IssueResponseDialogFragment.assigneeList);
            recyclerView.setAdapter(adapter);
        }

        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();

        // Runs on every resume. It hides the empty label and the progress bar and shows the list,
        // even when the list has no rows.
        textViewNoData.setVisibility(View.GONE);
        progressBar.setVisibility(View.INVISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
    }
}
