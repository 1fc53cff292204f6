/*
 * Lets the user pick a sort order, a start and end date and document classifications for a
 * document list. The applied filter is kept in public static fields, so it outlives this screen
 * and can be read elsewhere. The classification list arrives as a serializable argument, and the
 * tree adapter works on a shallow clone of it. When isFiltered is set, the previously applied
 * selections and dates are restored from the static fields. Apply copies the widget state into
 * those statics and computes isFiltered; Clear resets them; both then leave through onBackPressed.
 */
package com.mivivan.smartbuild.fragments;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.HomeActivity;
import com.mivivan.smartbuild.model.Child;
import com.mivivan.smartbuild.recycler.DocumentTreeAdapter;
import com.mivivan.smartbuild.recycler.SortAdapter;
import com.mivivan.smartbuild.ui.ExpandedListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DocumentFilterFragment extends Fragment {

    private static final String ARG_PARAM1 = "classification";

    public final static String DATE_RANGE_FORMAT_PATTERN = "yyyy-MM-dd";
    /**
     * These are the positions of the four rows in the sort list, matching the order of the string
     * array built in onCreateView.
     */
    public final static int ORDER_A_TO_Z = 0;
    public final static int ORDER_Z_TO_Y = 1;
    public final static int ORDER_NEWEST_TO_OLDEST = 2;
    public final static int ORDER_OLDEST_TO_NEWEST = 3;

    /**
     * Holds one of the ORDER_ positions, or -1 for no sort. Because it is static, it is shared by
     * every instance of this fragment and is changed immediately on tap, not only on Apply.
     */
    public static int SORTING_ORDER = -1;
    /**
     * Applied dates as yyyy-MM-dd text; an empty string means that bound is not set.
     */
    public static String startDate = "";
    public static String endDate = "";
    /**
     * Snapshot of the tree's list taken on Apply. It is null before the first Apply and after
     * Clear.
     */
    public static ArrayList<Child> filrededDocClassifications;
    /**
     * isFiltered is true when any of the four filters is active. hasClassificationFilter is true
     * when at least one classification is selected.
     */
    public static boolean isFiltered = false, hasClassificationFilter = false;

    private int mYear, mMonth, mDay;
    private EditText editTextEndDate, editTextStartDate;
    private Button buttonClearEndDate, buttonClearStartDate;
    TextInputLayout textInput_StartDate, textInput_EndDate;

    ExpandedListView documentTree = null;
    DocumentTreeAdapter documentTreeAdapter = null;
    private SortAdapter orderOrderListAdapter;
    private ArrayList<Child> docClassifications;
    private ExpandedListView sortOrder;

    View rootView;

    public DocumentFilterFragment() {
    }

    /**
     * The list travels through the arguments Bundle, so it is available again when the fragment is
     * recreated.
     */
    public static DocumentFilterFragment newInstance(ArrayList<Child> param1) {
        DocumentFilterFragment fragment = new DocumentFilterFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without arguments, docClassifications stays null and the clone call in onCreateView
        // throws, so instances must come from newInstance.
        if (getArguments() != null) {
            docClassifications = (ArrayList<Child>) getArguments().getSerializable(ARG_PARAM1);
        }
        super.onCreate(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Required for onCreateOptionsMenu to be called, which supplies the apply and clear
        // actions.
        setHasOptionsMenu(true);

        rootView = inflater.inflate(R.layout.fragment_document_filter, container, false);

        //GET WIDGETS FROM LAYOUT
        editTextEndDate = rootView.findViewById(R.id.et_endDate);
        editTextStartDate = rootView.findViewById(R.id.et_startDate);
        textInput_StartDate = rootView.findViewById(R.id.input_et_startDate);
        textInput_EndDate = rootView.findViewById(R.id.input_et_endDate);
        buttonClearEndDate = rootView.findViewById(R.id.btn_clear_end_date);
        buttonClearStartDate = rootView.findViewById(R.id.btn_clear_start_date);


        //SET CLICK LISTENER TO DATE FIELDS
        editTextEndDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openDatePicker((EditText) v);

            }
        });
        editTextStartDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openDatePicker((EditText) v);

            }
        });

        buttonClearEndDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                editTextEndDate.setText("");

            }
        });
        buttonClearStartDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                editTextStartDate.setText("");

            }
        });

        //SET SORT ORDER LIST ADAPTER
        sortOrder = rootView.findViewById(R.id.listView_sort);
        orderOrderListAdapter = new SortAdapter(getContext(), R.layout.item_sort_order, new String[]{getString(R.string.sort_a_to_z), getString(R.string.sort_z_to_a), getString(R.string.sort_newest_to_oldest), getString(R.string.sort_oldest_to_newest)});
        sortOrder.setAdapter(orderOrderListAdapter);
        sortOrder.setExpanded(true);

        //SET FILTER BY CLASSIFICATION ADAPTER
        documentTree = rootView.findViewById(R.id.expandable_list_doc_tree);
        documentTree.setExpanded(true);
        // ArrayList.clone is shallow: the adapter gets a new list holding the same Child objects,
        // so selection stored on a Child is shared with docClassifications.
        documentTreeAdapter = new DocumentTreeAdapter(getActivity(), (ArrayList<Child>) docClassifications.clone(), null);

        //RESTORE SELECTED OPTIONS IF FILTERED
        if (isFiltered) {
            // After an earlier Apply, the tree shows the snapshot taken then instead of the
            // argument list, and the date fields show the applied dates.
            documentTreeAdapter.setData(filrededDocClassifications);
            editTextStartDate.setText(startDate);
            editTextEndDate.setText(endDate);
        }

        //SET ADAPTER TO DOCUMENT TREE LIST
        documentTree.setAdapter(documentTreeAdapter);

        //OPTION SELECTION EVENT
        sortOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Tapping the selected row again clears the sort, and tapping another row selects
                // that row. For example, with SORTING_ORDER 2, tapping position 2 gives -1 and
                // tapping position 0 gives 0.
                if (SORTING_ORDER == -1 || SORTING_ORDER != position) {
                    SORTING_ORDER = position;
                } else {
                    SORTING_ORDER = -1;
                }
                orderOrderListAdapter.notifyDataSetChanged();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {

        super.onResume();
        setUpToolBar();
    }

    @Override
    public void onDetach() {

        super.onDetach();
        documentTree = null;
        documentTreeAdapter = null;

    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void setUpToolBar() {

        //Set Filter Toolbar
        HomeActivity homeActivity = (HomeActivity) getActivity();
        // The hosting activity must be a HomeActivity; its option toolbar holds this screen's menu.
        homeActivity.setToolbarWithOptionTitle(getActivity().getResources().getString(R.string.title_filter), null, true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The host's menu items are cleared first, so only this screen's filter menu is shown.
        menu.clear();
        inflater.inflate(R.menu.menu_filter_document, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_apply_filter: {
                // Shallow copy of the tree's current list, taken so that later changes to the
                // adapter's list object do not alter the applied snapshot.
                filrededDocClassifications = (ArrayList<Child>) documentTreeAdapter.getData().clone();
                startDate = editTextStartDate.getText().toString();
                endDate = editTextEndDate.getText().toString();

                //HAS CLASSIFICATION FILTER
                hasClassificationFilter = false;
                // Stops at the first selected classification; an empty list leaves the flag false.
                for (Child classification : filrededDocClassifications) {
                    if (classification.isSelected()) {
                        hasClassificationFilter = true;
                        break;
                    }
                }
                // For example, with no classification selected, both dates empty and SORTING_ORDER
                // 3, the result still counts as filtered because a sort was chosen.
                isFiltered = hasClassificationFilter || !startDate.isEmpty() || !endDate.isEmpty() || SORTING_ORDER != -1;
                getActivity().onBackPressed();

                return false;
            }
            case R.id.action_clear_filter: {
                //CLEAR ALL THE FILTERS VALUES;
                isFiltered = false;
                SORTING_ORDER = -1;
                startDate = "";
                endDate = "";
                filrededDocClassifications = null;
                // Unselects every Child in the argument list. These objects are shared with the
                // tree's shallow copy.
                for (Child classification : docClassifications) {
                    if (classification.isSelected()) {
                        classification.setSelected(false);
                    }
                }

                //REFRESH ALL THE VALUES IN ADAPTER
                documentTreeAdapter.setData(docClassifications);
                documentTreeAdapter.notifyDataSetChanged();
                orderOrderListAdapter.notifyDataSetChanged();
                editTextStartDate.setText(startDate);
                editTextEndDate.setText(endDate);
                getActivity().onBackPressed();
            }
        }
        return false;
    }

    //OPEN DATE PICKER
    public void openDatePicker(final EditText editTextDate) {

        // Get Current Date
        final Calendar c = Calendar.getInstance();
        // The dialog always opens on today's date, not on the date already in the field.
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, so monthOfYear 0 with dayOfMonth 7 gives
                        // "-01-07" after the year, matching DATE_RANGE_FORMAT_PATTERN.
                        String date = year + "-" + String.format("%02d", (monthOfYear + 1)) + "-"
                                + String.format("%02d", dayOfMonth);

                        SimpleDateFormat sdf = new SimpleDateFormat(DATE_RANGE_FORMAT_PATTERN);
                        // The start date must be strictly before a non-empty end date. A pick
                        // equal to or after the end shows the error and leaves the field's text
                        // unchanged.
                        if (editTextDate.getId() == R.id.et_startDate) {
                            try {
                                if (!editTextEndDate.getText().toString().isEmpty() &&
                                        !sdf.parse(date).before(sdf.parse(editTextEndDate.getText().toString()))) {
                                    editTextDate.requestFocus();
                                    textInput_StartDate.setError(getString(R.string.error_start_date_earlier_than_enddate));
                                } else {
                                    // A previous error is cleared only when a valid date is
                                    // written.
                                    textInput_StartDate.setErrorEnabled(false);
                                    editTextDate.setText(date);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // Mirror rule for the end date: it must be strictly after a
                                // non-empty start date, so equal dates are rejected here too.
                                if (!editTextStartDate.getText().toString().isEmpty() &&
                                        !sdf.parse(date).after(sdf.parse(editTextStartDate.getText().toString()))) {
                                    editTextDate.requestFocus();
                                    textInput_EndDate.setError(getString(R.string.error_enddate_later_than_startdate));
                                } else {
                                    textInput_EndDate.setErrorEnabled(false);
                                    editTextDate.setText(date);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, mYear, mMonth, mDay);

        datePickerDialog.show();
    }


}
