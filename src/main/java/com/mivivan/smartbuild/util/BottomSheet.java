package com.mivivan.smartbuild.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mivivan.smartbuild.activities.PDFTronViewCtrlActivity;
import com.mivivan.smartbuild.activities.PdftronViewerActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.MarkupListData;
import com.mivivan.smartbuild.model.MarkupListResponse;
import com.mivivan.smartbuild.recycler.OpenMarkUpAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The markup list sheet under the PDF viewers (PdftronViewerActivity, PDFTronViewCtrlActivity). It
 * loads the document's markups into an OpenMarkUpAdapter and applies the shown ones to the viewer:
 * a selected markup is one shown on the page. The switch shows or hides all markups; the rows'
 * hide/unhide buttons change single ones, which the viewer shows once the sheet is collapsed. After
 * a reload the markups named in the host's selected list are selected again. Edit from a row's menu
 * goes to the host.
 */
public class BottomSheet {

    Context mContext;
    RecyclerView mRecycler;
    TextView mNoData, mMarkupTitle;
    BottomSheetBehavior mBottomSheetBehavior;
    Switch mViewSwitch;
    /**
     * OpenMarkUpAdapter shows it while publishing a markup.
     */
    public ProgressBar mProgressBar;
    String mDocumentUid, mFilePath;
    Document mDocument;
    ImageView mBtnRefresh;
    private final ArrayList<MarkupListData> mListData = new ArrayList<>();
    private final OpenMarkUpAdapter mAdapter;
    private boolean mSkipCollapseUpdate;

    /**
     * The host wires the refresh button itself; document may be null (the editor screen passes
     * none), which leaves publish and delete without their document.
     */
    public BottomSheet(Context context, RecyclerView recycler, TextView noData, TextView markupTitle,
                       BottomSheetBehavior bottomSheetBehavior, Switch viewSwitch, ProgressBar progressBar,
                       String documentUid, String filePath, Document document, ImageView btnRefresh) {
        this.mContext = context;
        this.mRecycler = recycler;
        this.mNoData = noData;
        this.mMarkupTitle = markupTitle;
        this.mBottomSheetBehavior = bottomSheetBehavior;
        this.mViewSwitch = viewSwitch;
        this.mProgressBar = progressBar;
        this.mDocumentUid = documentUid;
        this.mFilePath = filePath;
        this.mDocument = document;
        this.mBtnRefresh = btnRefresh;

        mAdapter = new OpenMarkUpAdapter(context, viewSwitch, mListData, filePath, document, this);
        mRecycler.setLayoutManager(new LinearLayoutManager(context));
        mRecycler.setAdapter(mAdapter);

        // A click listener, not a checked-change one: the adapter sets the switch's state on
        // every bind, which must not change the markups.
        mViewSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean showAll = mViewSwitch.isChecked();
                for (MarkupListData data : mListData) {
                    data.setSelected(showAll);
                }
                mAdapter.notifyDataSetChanged();
                updateViewer();
            }
        });

        // The sheet's title expands and collapses it.
        mMarkupTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mBottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                } else {
                    mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        mBottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    if (mSkipCollapseUpdate) {
                        mSkipCollapseUpdate = false;
                    } else {
                        updateViewer();
                    }
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
    }

    /**
     * Loads the document's markups (ApiInterface.getMarkUpList). Only a 200 response with a body
     * fills the list; anything else shows the no-data label.
     */
    public void openMarkupList() {
        mProgressBar.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Quote characters are stripped from the uid, as the other markup calls do.
        Call<MarkupListResponse> call = apiInterface.getMarkUpList(mDocumentUid.replaceAll("\"", ""), AppConstants.projectId,
                AppConstants.activeRoleId, UserPreference.getInstance(mContext).getUserId());
        call.enqueue(new Callback<MarkupListResponse>() {
            @Override
            public void onResponse(Call<MarkupListResponse> call, Response<MarkupListResponse> response) {
                mProgressBar.setVisibility(View.GONE);
                mListData.clear();
                if (response.body() != null && response.code() == 200 && response.body().getMarkUpDetails() != null) {
                    mListData.addAll(response.body().getMarkUpDetails());
                }
                boolean anySelected = selectFromHostList();
                mAdapter.setData(mListData);
                mAdapter.notifyDataSetChanged();
                mNoData.setVisibility(mListData.isEmpty() ? View.VISIBLE : View.GONE);
                // A reload after an edit brings the edited markup back on the page.
                if (anySelected) {
                    updateViewer();
                }
            }

            @Override
            public void onFailure(Call<MarkupListResponse> call, Throwable t) {
                mProgressBar.setVisibility(View.GONE);
                mNoData.setVisibility(mListData.isEmpty() ? View.VISIBLE : View.GONE);
                if (!UtilityFunctions.isNetworkAvailable(mContext)) {
                    UtilityFunctions.showNetworkErrorSnackBar(mContext, mRecycler.getRootView());
                }
            }
        });
    }

    public ArrayList<MarkupListData> getAllMarkupList() {
        return mListData;
    }

    /**
     * Edit chosen in a row's menu. The viewer opens its create/edit screen for the markup; the
     * editor screen shows just that markup and starts editing it.
     */
    public void triggerEdit(MarkupListData item) {
        mSkipCollapseUpdate = mContext instanceof PDFTronViewCtrlActivity && mBottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED;
        mBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        if (mContext instanceof PdftronViewerActivity) {
            ((PdftronViewerActivity) mContext).editMarkUp(item);
        } else if (mContext instanceof PDFTronViewCtrlActivity) {
            ArrayList<MarkupListData> single = new ArrayList<>();
            single.add(item);
            AppConstants.markupList = single;
            PDFTronViewCtrlActivity activity = (PDFTronViewCtrlActivity) mContext;
            // update_viewer loads the markup and, for the user's own private one, turns on edit
            // mode, which actionBtnAdd keeps.
            activity.update_viewer();
            activity.actionBtnAdd();
        }
    }

    /**
     * Marks the markups whose names are in the host's selected list (case-insensitive). Returns
     * true if any is selected.
     */
    private boolean selectFromHostList() {
        ArrayList<String> selectedNames = null;
        if (mContext instanceof PdftronViewerActivity) {
            selectedNames = ((PdftronViewerActivity) mContext).getSelectedList();
        } else if (mContext instanceof PDFTronViewCtrlActivity) {
            selectedNames = ((PDFTronViewCtrlActivity) mContext).getSelectedList();
        }
        boolean anySelected = false;
        for (MarkupListData data : mListData) {
            boolean selected = false;
            if (selectedNames != null) {
                for (String name : selectedNames) {
                    if (name != null && name.equalsIgnoreCase(data.getMarkUpName())) {
                        selected = true;
                        break;
                    }
                }
            }
            data.setSelected(selected);
            anySelected |= selected;
        }
        return anySelected;
    }

    /**
     * Hands the selected markups to the host viewer through AppConstants.markupList.
     */
    private void updateViewer() {
        ArrayList<MarkupListData> selected = new ArrayList<>();
        for (MarkupListData data : mListData) {
            if (data.isSelected()) {
                selected.add(data);
            }
        }
        AppConstants.markupList = selected;
        if (mContext instanceof PdftronViewerActivity) {
            ((PdftronViewerActivity) mContext).update_viewer();
        } else if (mContext instanceof PDFTronViewCtrlActivity) {
            ((PDFTronViewCtrlActivity) mContext).update_viewer();
        }
    }
}
