/*
 * Lets the user pick markups of a document and hands the picks back through a shared static field.
 * onCreate reads the document uid, the preselected markup names and a file path from the intent,
 * shows a blocking progress dialog, and starts a request, while the adapter starts on an empty
 * list. openMarkupList is the request that fills the adapter and marks preselected names, whereas
 * openMark, the one onCreate starts, only closes the dialog. Leaving by Back, the close button or
 * a confirmed Open copies the selected items into AppConstants.markupList and sets RESULT_OK.
 */
package com.mivivan.smartbuild.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.MarkupListData;
import com.mivivan.smartbuild.model.MarkupListResponse;
import com.mivivan.smartbuild.recycler.OpenMarkUpAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OpenMarkupActivity extends AppCompatActivity {
    TextView mToolbarTitle, mBtnOpen, noData_label;
    ImageButton mBtnToolbarClose;
    RecyclerView mRecycler;
    ArrayList<MarkupListData> mListData, mListSelected;
    /**
     * document_uid defaults to an empty string so the replaceAll calls in the requests never run
     * on null when the extra is absent.
     */
    String mFilePath, document_uid = "";
    boolean isOpen = false;
    Dialog mDialog = null;
    OpenMarkUpAdapter mMarkUpAdapter;
    /**
     * Names of markups to preselect. It stays null when the intent lacks the extra, and then
     * nothing is preselected.
     */
    ArrayList<String> selectedList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_markup);
        mToolbarTitle = findViewById(R.id.toolbar_title);
        mRecycler = findViewById(R.id.recycler_markup_list);
        mBtnToolbarClose = findViewById(R.id.btn_toolbar_close);
        mBtnOpen = findViewById(R.id.btn_open);
        noData_label = findViewById(R.id.noData_label);


        mToolbarTitle.setText(R.string.open_markup_title);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));

        if (getIntent().hasExtra("document_uid") && getIntent().getStringExtra("document_uid") != null) {
            document_uid = getIntent().getStringExtra("document_uid");
        }

        if (getIntent().hasExtra(AppConstants.selected_markup)) {
            selectedList = getIntent().getExtras().getStringArrayList(AppConstants.selected_markup);
        }


        if (getIntent().hasExtra(AppConstants.path) && getIntent().getStringExtra(AppConstants.path) != null) {
            mFilePath = getIntent().getStringExtra(AppConstants.path);
        }

        // The dialog cannot be cancelled, so it stays until a response or failure callback
        // dismisses it.
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(false);
        mDialog.show();
        // The request's callbacks run on the main thread after onCreate returns, so the list and
        // adapter below already exist by then.
        openMark();
        mListData = new ArrayList<>();

        noData_label.setVisibility(View.GONE);
        // The adapter starts with the same list object as mListData. Later loads replace both
        // through setData.
        mMarkUpAdapter = new OpenMarkUpAdapter(this, mListData, mFilePath);
        mRecycler.setAdapter(mMarkUpAdapter);

        mBtnToolbarClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mBtnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open only proceeds when the adapter's checkSelection accepts the list. Otherwise
                // the screen stays open.
                if (mMarkUpAdapter.checkSelection(mListData)) {
                    isOpen = true;
                    onBackPressed();
                }
            }
        });
    }

    public void showDialog() {
        mDialog.show();
    }

    public void hideDialog() {
        mDialog.dismiss();
    }

    /**
     * Builds a new list of the items flagged as selected, in their original order. Null or empty
     * input gives an empty list.
     */
    public ArrayList<MarkupListData> getSelectedMarkups(ArrayList<MarkupListData> markupListData) {
        ArrayList<MarkupListData> list = new ArrayList<>();
        if (markupListData != null) {
            if (markupListData.size() > 0) {
                for (MarkupListData data : markupListData) {
                    if (data.isSelected()) {
                        list.add(data);
                    }
                }
            }
        }
        return list;
    }

    public void enableBtnOpen() {
        // Enabling also changes the background colour, so the look of the button matches its
        // state.
        mBtnOpen.setBackgroundColor(Color.parseColor("#0389CF"));
        mBtnOpen.setEnabled(true);
    }

    public void disableBtnOpen() {
        mBtnOpen.setEnabled(false);
        mBtnOpen.setBackgroundColor(Color.parseColor("#B8B5B5"));
    }

    public void openMark() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // All double quotes are stripped from the uid first. For example, "\"abc\"" is sent as
        // abc.
        Call<JsonObject> call = apiInterface.getMarkUpList1(document_uid.replaceAll("\"", ""), AppConstants.projectId, AppConstants.activeRoleId, UserPreference.getInstance(this).getUserId());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The reply only closes the dialog. Nothing from the body reaches the list.
                mDialog.dismiss();
                int re = response.code();

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mDialog.dismiss();

            }
        });
    }

    public void openMarkupList() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<MarkupListResponse> call = apiInterface.getMarkUpList(document_uid.replaceAll("\"", ""), AppConstants.projectId, AppConstants.activeRoleId, UserPreference.getInstance(this).getUserId());
        call.enqueue(new Callback<MarkupListResponse>() {
            @Override
            public void onResponse(Call<MarkupListResponse> call, Response<MarkupListResponse> response) {
                int code = response.code();
                // The list is filled only on code 200 with a body. Any other code, a null body or
                // an empty list shows the no-data label instead.
                if (response.body() != null && response.code() == 200) {
                    response.code();
                    mListData = response.body().getMarkUpDetails();
                    if (mListData != null && mListData.size() > 0) {
                        // Preselected names are marked before the adapter receives the list, so
                        // they appear already checked.
                        mListData = setSelectedMarkupList(mListData, selectedList);
                        mMarkUpAdapter.setData(mListData);
                        mMarkUpAdapter.notifyDataSetChanged();
                    } else {
                        noData_label.setVisibility(View.VISIBLE);
                    }
                } else {
                    noData_label.setVisibility(View.VISIBLE);
                }
                mDialog.dismiss();
            }

            @Override
            public void onFailure(Call<MarkupListResponse> call, Throwable t) {
                // On failure only the dialog closes. The no-data label stays hidden and the list
                // stays empty.
                mDialog.dismiss();

            }
        });
    }

    /**
     * Marks matching items as selected in place and returns that same list. The null and size
     * checks use the field selectedList, while matching uses the parameter. A null field leaves
     * the list unmarked; a null list gives an empty list.
     */
    public ArrayList<MarkupListData> setSelectedMarkupList(ArrayList<MarkupListData> markupListData, ArrayList<String> selectedList) {
        ArrayList<MarkupListData> list = new ArrayList<>();
        if (markupListData != null && this.selectedList != null) {
            if (this.selectedList.size() > 0) {
                for (MarkupListData data : markupListData) {
                    // Matching ignores case, so a preselected "Beam" marks an item named "beam".
                    if (isPresentMarkup(data.getMarkUpName(), selectedList)) {
                        data.setSelected(true);
                    }
                }
            }
        } else if (markupListData == null) {
            return list;
        }
        return markupListData;
    }

    public boolean isPresentMarkup(String markUpName, ArrayList<String> selectedList) {
        // A null or empty name list always gives false. Otherwise the first case-insensitive match
        // returns true.
        if (selectedList != null && selectedList.size() > 0) {
            for (String name : selectedList) {
                if (name.equalsIgnoreCase(markUpName)) return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The selection goes into the static field, not the result intent, which carries no
        // extras. The caller must read AppConstants.markupList after RESULT_OK.
        AppConstants.markupList = getSelectedMarkups(mListData);
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }
}
