/*
 * Shows a full-screen sheet listing the work steps of one work package, lets the user edit their
 * progress, and submits all edited rows in one batch request. The four-argument constructor builds
 * the sheet and a spinner dialog, reads the quantity update id, and creates a WorkStepController
 * whose WorkStepListener callbacks fill the adapter after showPopupAllWsProgress starts the fetch.
 * Pressing update runs the adapter's error flag and isValidInput, then sends a JSON array of PUT
 * sub-requests. A 207 reply either refreshes the caller directly or, when the package has
 * predecessors or successors, first calls updateMilestone. A one-way switch replaces the rows with
 * copies marked 100 % complete.
 */
package com.mivivan.smartbuild.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.WPDependenciesActivity;
import com.mivivan.smartbuild.controller.WorkStepController;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.fragments.NewWorkPackageOverViewFragment;
import com.mivivan.smartbuild.fragments.WorkPackageListFragment;
import com.mivivan.smartbuild.interaction.WorkStepListener;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.recycler.PopuppWorkStepAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.helper.WorkPackageMetaHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopupAllWsProgress implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, WorkStepListener {

    View pop_view;
    private RecyclerView mRcView;
    private Dialog mBottomSheetDialog;
    private TextView popWpName;
    private TextView update;
    private TextView cancel;
    private Dialog mDialog = null;
    private TextView progressLabel;
    private Context mContext;
    private WorkPackage workpackage;
    private PopuppWorkStepAdapter mAdapter;
    ArrayList<WorkStep> mListWorkStep;
    ArrayList<WorkStep> mCompleteListWorkStep;
    /**
     * Value of a step's update-progress-by name that marks it as quantity-tracked; compared
     * case-insensitively in validation, request building and completion.
     */
    String uidQuantity = "";
    private WorkStepController mController;
    private Switch completeSwitch;
    /**
     * Latches the completion switch, so its list rewrite happens at most once per popup.
     */
    private boolean isMakecompleteChecked = false;
    WorkPackageListFragment wpFragment;
    String callFrom;

    /**
     * Sets only the context: no dialogs, adapter or controller are built, so the other methods
     * need the four-argument constructor.
     */
    public PopupAllWsProgress(Context context) {
        mContext = context;
    }

    /**
     * Order matters: workpackage and mListWorkStep must exist before init_popup, which reads the
     * package name and percentage and hands the list to the adapter. The controller is created
     * afterwards with this as its listener.
     */
    public PopupAllWsProgress(Context context, WorkPackage workpackage, WorkPackageListFragment fragment, String origin) {
        mContext = context;
        this.workpackage = workpackage;
        mListWorkStep = new ArrayList<>();
        init_popup();
        init_progress_dialog();
        // Derived from the shared work-package metadata, so that metadata must be loaded before
        // this popup is built.
        uidQuantity =WorkPackageMetaHelper.getQuantityId(AppConstants.workpackageMeta);
        mController = new WorkStepController(mContext, this);
        wpFragment = fragment;
        callFrom = origin;

    }

    public void init_popup() {
        mBottomSheetDialog = new Dialog(mContext, R.style.MaterialDialogSheet);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pop_view = inflater.inflate(R.layout.popup_all_ws_update, null);
        mBottomSheetDialog.setContentView(pop_view);
        mBottomSheetDialog.setCancelable(false);

        // Unlike a wrap-content sheet, this one fills the whole window, leaving room for the step
        // list.
        mBottomSheetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);
        popWpName = pop_view.findViewById(R.id.pop_wp_name);
        mRcView = pop_view.findViewById(R.id.wsRV);
        popWpName = pop_view.findViewById(R.id.pop_wp_name);
        update = pop_view.findViewById(R.id.update);
        cancel = pop_view.findViewById(R.id.cancel);
        progressLabel = pop_view.findViewById(R.id.progress_label);
        completeSwitch = pop_view.findViewById(R.id.switch_complete);
        update.setOnClickListener(this);
        cancel.setOnClickListener(this);
        completeSwitch.setOnCheckedChangeListener(this);
        popWpName.setText(workpackage.getName());
        progressLabel.setText(workpackage.getPercentageDone() + " %");
        mRcView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts with the still-empty mListWorkStep and is filled later by
        // onSuccessRetrievingData through setData.
        mAdapter = new PopuppWorkStepAdapter(mContext, mListWorkStep, workpackage);
        mRcView.setAdapter(mAdapter);


    }

    /**
     * One spinner dialog, shared by the fetch callbacks and the update requests. Every response
     * and failure path below dismisses it.
     */
    public void init_progress_dialog() {
        mDialog = new Dialog(mContext);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(false);

    }

    public void showPopupAllWsProgress() {
        // Without the package's self link there is nothing to fetch, so a generic toast is shown
        // and the sheet stays hidden.
        if (workpackage.getSelf() != null) {
            mBottomSheetDialog.show();
            mController.getWorkStepList(workpackage.getSelf());
        } else {
            showToast(mContext.getString(R.string.error_message_generic), mContext);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update:
                // A null or empty update list means no row was edited, so the user is asked to
                // update a row. A set adapter errorFlag blocks the submit before isValidInput is
                // even reached.
                mAdapter.getUpdateData();
                if (mAdapter.getUpdateData() != null && mAdapter.getUpdateData().size() > 0) {
                    if (mAdapter.errorFlag) {
                        UtilityFunctions.showErrorSnackBar(mContext,
                                mBottomSheetDialog.getWindow().findViewById(R.id.update),
                                mContext.getString(R.string.error_input));
                    } else {
                        updateWorkStepProgress(mAdapter.getUpdateData(), uidQuantity);
                    }

                } else {
                    UtilityFunctions.showErrorSnackBar(mContext,
                            mBottomSheetDialog.getWindow().findViewById(R.id.update),
                            mContext.getString(R.string.update_single_row));
                }
                break;
            case R.id.cancel:
                mBottomSheetDialog.dismiss();
                break;
        }
    }

    @Override
    public void onCallStarted() {
        mDialog.show();
    }

    /**
     * Keeps the fetched list as the source the completion switch copies from, as well as feeding
     * it to the adapter.
     */
    @Override
    public void onSuccessRetrievingData(ArrayList<WorkStep> data) {
        mListWorkStep = data;
        mAdapter.setData(data);
        mAdapter.notifyDataSetChanged();
        mDialog.dismiss();
    }


    @Override
    public void onErrorGettingData(String message) {
        showToast(message, mContext);
        mDialog.dismiss();
    }


    /**
     * Nothing is sent unless every step passes its per-mode validation; otherwise a single
     * input-error snackbar is shown.
     */
    public void updateWorkStepProgress(ArrayList<WorkStep> updateData, String uidQuantity) {

        if (isValidInput(updateData, uidQuantity)) {
            upDateWorkStepProgressToServer(updateData, uidQuantity);
        } else {
            UtilityFunctions.showErrorSnackBar(mContext,
                    mBottomSheetDialog.getWindow().findViewById(R.id.update), mContext.getString(R.string.error_input));

        }
    }


    /**
     * Joins the per-step JSON strings into array text and parses it with Gson. The comma check
     * effectively tests only whether something follows "[", because indexOf of a listed element is
     * always below size. For example, two steps give "[{...},{...}]" and an empty list gives "[]".
     * Malformed text would make the parser throw.
     */
    public JsonArray getWSUpdateRequestObject(ArrayList<WorkStep> updateData, String uidQuantity) {
        StringBuilder mJsonArrayRequestBuilder = new StringBuilder();
        String nextObject = "";
        mJsonArrayRequestBuilder.append("[");
        for (WorkStep wS : updateData) {
            nextObject = getSingleUpdateQuery(wS, uidQuantity);

            if (!mJsonArrayRequestBuilder.toString().equals("[") && updateData.indexOf(wS) < updateData.size()) {
                mJsonArrayRequestBuilder.append(",");
            }
            mJsonArrayRequestBuilder.append(nextObject);
        }
        mJsonArrayRequestBuilder.append("]");

        JsonParser parser = new JsonParser();
        JsonArray jsonArray = (JsonArray) parser.parse(mJsonArrayRequestBuilder.toString());
        return jsonArray;
    }

    /**
     * Each sub-request is {"path": selfLink, "method": "PUT", "body": {...}}, with double quotes
     * stripped from the link so it cannot break the string literal. Quantity-tracked steps send
     * the installed quantity plus a derived percentage. Others send the percentage cast to int,
     * which truncates 55.9 to 55.
     */
    public String getSingleUpdateQuery(WorkStep wS, String uidQuantity) {
        String body = "";
        if (wS.getUpdateProgressByName() != null && wS.getUpdateProgressByName().equalsIgnoreCase(uidQuantity)) {
            body = getbodyStringByQuantity(wS.getEstimatedStartDate(), wS.getInstalledQuantity(),
                    getpercentageDone(wS.getPlannedQuantity(), wS.getInstalledQuantity()), wS.getEstimatedEndDate());

        } else {
            body = getbodyStringByPercentage(wS.getEstimatedStartDate(), (int) wS.getPercentageDone(), wS.getEstimatedEndDate());
        }
        StringBuilder singleQueryBuilder = new StringBuilder()
                .append("{")
                .append("\"path\"")
                .append(":")
                .append("\"" + wS.getSelfLink().replaceAll("\"", "") + "\"")
                .append(",")
                .append("\"method\"")
                .append(":")
                .append("\"PUT\"")
                .append(",")
                .append("\"body\"")
                .append(":")
                .append(body)
                .append("}");
        return singleQueryBuilder.toString();
    }

    /**
     * Planned "40" and installed "10" give 10 / 40 * 100 = 25.0. A null argument gives 0. A
     * planned value of 0 or blank gives float Infinity, or NaN if installed is also 0, instead of
     * throwing.
     */
    public float getpercentageDone(String plannedQty, String installedQty) {
        float percent = 0.0f;
        if (plannedQty != null && installedQty != null) {
            float planned = getStringFloat(plannedQty);
            float installed = getStringFloat(installedQty);
            percent = (installed / planned) * 100;
        }
        return percent;
    }

    public String getbodyStringByPercentage(String startDate, int percentage, String endDate) {
        JsonObject mPost = new JsonObject();
        mPost.addProperty(AppConstants.updateEstimatedStartDate, startDate);
        mPost.addProperty(AppConstants.percentageDone, percentage);
        // The estimated end date is sent only when the step is exactly 100 % done.
        if (percentage == 100) {
            mPost.addProperty(AppConstants.updateEstimatedEndDate, endDate);
        }
        return mPost.toString();
    }

    public String getbodyStringByQuantity(String startDate, String installedQty, float percentageDone1, String endDate) {
        JsonObject mPost = new JsonObject();

        // The installed quantity is sent as a number, not as the entered string. Blank input
        // becomes 0.
        mPost.addProperty(AppConstants.installedQty, getStringFloat(installedQty));
        mPost.addProperty(AppConstants.percentageDone, percentageDone1);
        mPost.addProperty(AppConstants.updateEstimatedStartDate, startDate);

        // Exact float comparison: installed 10 of planned 10 yields 100.0 and includes the end
        // date, while 99.99 does not.
        if (percentageDone1 == 100) {
            mPost.addProperty(AppConstants.updateEstimatedEndDate, endDate);
        }
        return mPost.toString();
    }

    /**
     * Null or "" become 0. Any other text that is not a float makes Float.parseFloat throw
     * NumberFormatException.
     */
    public float getStringFloat(String string) {
        float f = 0.0f;
        if (string != null && !string.equalsIgnoreCase("")) {
            f = Float.parseFloat(string);
        }
        return f;
    }

    /**
     * More than two digits after the point counts as invalid. "12.345" has 3 and is rejected;
     * "12.5" passes.
     */
    public boolean invalidDecimal(String s) {
        int strLength = 0;
        strLength = decLength(s);
        if (strLength > 2) {
            return true;
        } else
            return false;
    }

    /**
     * Counts the characters between the first and second dot. "12." splits to ["12"] and gives 0,
     * and "1.2.3" gives 1. Calling this with null throws.
     */
    public int decLength(String s) {
        String x[];
        int length = 0;
        if (s.contains(".")) {
            x = s.split("\\.");
            if (x.length > 1)
                length = x[1].length();
        }
        return length;
    }

    //    to validate the list of workstep list before update
    public boolean isValidInput(ArrayList<WorkStep> updateData, String uidQuantity) {
        ArrayList<String> mErrorList = new ArrayList<>();
        if (updateData != null && uidQuantity != null) {
            for (WorkStep wS : updateData) {
                String s = "";
                if (wS.getUpdateProgressByName() != null && wS.getUpdateProgressByName().equalsIgnoreCase(uidQuantity)) {
                    //                    Validation by quantity starts here
                    s = isValidByQuantity(wS);
                    if (!s.equalsIgnoreCase(""))
                        mErrorList.add(s);
                } else {
                    //                    Validation by percentage starts here
                    s = isValidByPercentage(wS);
                    if (!s.equalsIgnoreCase(""))
                        mErrorList.add(s);

                }

            }
        } else
            return false;
        if (mErrorList.size() == 0)
            return true;
        return false;
    }

    /**
     * Only one message survives, because later checks overwrite s. A start date after the end date
     * is reported only if none of the quantity checks below fails. A missing start date wins over
     * the quantity checks.
     */
    public String isValidByQuantity(WorkStep wS) {
        String s = "";
        if (wS != null) {
            /* Validation start date not after end date */
            if (wS.getEstimatedStartDate() != null && wS.getEstimatedEndDate() != null) {
                if (UtilityFunctions.compareDateTime(wS.getEstimatedStartDate()
                        , wS.getEstimatedEndDate()).equalsIgnoreCase("greater")) {
                    s = mContext.getString(R.string.error_start_date);
                }
            }
            /*    Validation for start date not null*/
            if (wS.getEstimatedStartDate() == null) {
                s = mContext.getString(R.string.update_error_msg);
            } else {
/*validation for installed quantity*/
                if (wS.getInstalledQuantity() != null) {
                    if (wS.getInstalledQuantity().equalsIgnoreCase("")) {
                        s = "Can not be blank";
                    } else {
//                        validation for the installed quantity cannot be greater than planned
                        if (getStringFloat(wS.getPlannedQuantity()) < getStringFloat(wS.getInstalledQuantity())) {
                            s = mContext.getResources().getString(R.string.error_msg_installed_qty);
                        } else {
//                            Validation for the installed quantity decimal length cant exceed 2 decimal
                            if (invalidDecimal(wS.getInstalledQuantity())) {
                                s = "Invalid Decimal";
                            }

                        }
                    }
                } else
                    s="Error with quantity";
            }
        } else
            s="Not a valid workstep";

        return s;
    }

    /**
     * Checks only that the start date is present and not after the end date; here a date-order
     * error overwrites the missing-start message.
     */
    public String isValidByPercentage(WorkStep wS) {
        String s = "";
        if (wS != null) {

            if (wS.getEstimatedStartDate() == null) {
                s = mContext.getString(R.string.update_error_msg);
            }
            if (wS.getEstimatedStartDate() != null && wS.getEstimatedEndDate() != null) {
                //       verify the enddate not behind startdate
                if (UtilityFunctions.compareDateTime(wS.getEstimatedStartDate()
                        , wS.getEstimatedEndDate()).equalsIgnoreCase("greater")) {
                    s =mContext.getString(R.string.error_start_date);
                }

            }

        } else{
            s =mContext.getString(R.string.invalid_workstep);
        }
        return s;

    }


    void upDateWorkStepProgressToServer(ArrayList<WorkStep> updateData, String uidQuantity) {

        mDialog.show();
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        // The whole edit set travels in one call, tagged with the stored user id and the active
        // role id.
        Call<JsonArray> call = apiService.callBatch(UserPreference.getInstance(mContext).getUserId(),
                AppConstants.activeRoleId, getWSUpdateRequestObject(updateData, uidQuantity));

        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                int responseCode = response.code();
                mDialog.dismiss();
                // Only 207 counts as success; any other status shows the generic error and leaves
                // the sheet open for another try.
                if(responseCode == 207) {
                    // With no predecessors or successors, the views refresh right away. Otherwise
                    // the milestone update runs first, and the sheet closes only after it succeeds.
                    if(workpackage.getSuccessorsCount() <= 0 && workpackage.getPredecessorsCount() <= 0) {
                        // The refresh target is picked in this order: the list fragment if one was
                        // given, then the dependencies activity when callFrom is "dependency", and
                        // otherwise a "toast"="show" message to the overview fragment's static
                        // handler.
                        if (wpFragment != null) {
                            wpFragment.refreshList();
                            wpFragment.showMessage(mContext.getString(R.string.prompt_progress_update));
                        } else if(callFrom.equalsIgnoreCase("dependency")) {
                            ((WPDependenciesActivity)mContext).refreshList();
                        }else {
                            Handler updatetHandler = NewWorkPackageOverViewFragment.updatetHandler;
                            // The static handler is null when that fragment has not set it, and
                            // then nobody is notified.
                            if (updatetHandler != null) {
                                Message msg = updatetHandler.obtainMessage();
                                Bundle b = new Bundle();
                                b.putString("toast", "show");
                                msg.setData(b);
                                updatetHandler.sendMessage(msg);
                            }
                        }
                        mDialog.dismiss();
                        mBottomSheetDialog.dismiss();
                    }else{
                        // The spinner was already dismissed above, so the milestone request runs
                        // without it. The sheet stays open until that request returns 200.
                        updateMilestone();
                    }
                } else {
                    UtilityFunctions.showErrorSnackBar(mContext,
                            mBottomSheetDialog.getWindow().findViewById(R.id.update),
                            mContext.getString(R.string.error_message_generic));
                }
            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                mDialog.dismiss();
                // A failure while the network is up shows the generic error message.
                if (!UtilityFunctions.isNetworkAvailable(mContext)) {
                    UtilityFunctions.showNetworkErrorSnackBar(mContext,
                            mBottomSheetDialog.getWindow().findViewById(R.id.update));
                } else {
                    UtilityFunctions.showErrorSnackBar(mContext,
                            mBottomSheetDialog.getWindow().findViewById(R.id.update),
                            mContext.getString(R.string.error_message_generic));
                }


            }
        });
    }


    /**
     * Sends the package uid in slot 0 of an eleven-slot array, leaving the other slots null, with
     * the role, user and project ids. Only a 200 reply refreshes the caller, using the same
     * routing as the batch path, and closes both dialogs. Any other status or a failure shows the
     * generic error and keeps the sheet open.
     */
    public void updateMilestone() {
        String[] uids = new String[11];

        uids[0] = workpackage.getUid();
         ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<JsonArray> call = apiService.upDateMileStone(AppConstants.activeRoleId, UserPreference.getInstance(mContext).getUserId(),
                AppConstants.projectId, uids);
        call.enqueue(new Callback<JsonArray>() {
            @Override
            public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                if (response.code()==200){
                    if (wpFragment != null) {
                        wpFragment.refreshList();
                        wpFragment.showMessage(mContext.getString(R.string.prompt_progress_update));
                    }else if(callFrom.equalsIgnoreCase("dependency")) {
                        ((WPDependenciesActivity)mContext).refreshList();
                    } else {
                        Handler updatetHandler = NewWorkPackageOverViewFragment.updatetHandler;
                        if (updatetHandler != null) {
                            Message msg = updatetHandler.obtainMessage();
                            Bundle b = new Bundle();
                            b.putString("toast", "show");
                            msg.setData(b);
                            updatetHandler.sendMessage(msg);
                        }

                    }
                    mDialog.dismiss();
                    mBottomSheetDialog.dismiss();
                }else{
                    UtilityFunctions.showErrorSnackBar(mContext,
                            mBottomSheetDialog.getWindow().findViewById(R.id.update),
                            mContext.getString(R.string.error_message_generic));
                    mDialog.dismiss();

                }


            }

            @Override
            public void onFailure(Call<JsonArray> call, Throwable t) {
                UtilityFunctions.showErrorSnackBar(mContext,
                        mBottomSheetDialog.getWindow().findViewById(R.id.update),
                        mContext.getString(R.string.error_message_generic));
                mDialog.dismiss();
            }
        });

    }

    /**
     * The new ArrayList copies only references, so the setters below change the same WorkStep
     * objects held in mListWorkStep. Missing dates become the current date-time. Quantity-tracked
     * steps get installed equal to planned and 100 %, and all others just 100 %.
     */
    public ArrayList<WorkStep> getCompleWorkStepList(final ArrayList<WorkStep> updateData, String uidQuantity) {

        final ArrayList<WorkStep> completeWorkStepList = new ArrayList<>(updateData);

        if (updateData != null && updateData.size() > 0) {
            for (WorkStep wS : completeWorkStepList) {
                if (wS.getEstimatedStartDate() == null) {
                    wS.setEstimatedStartDate(UtilityFunctions.getCurrentDateTime());
                }
                if (wS.getEstimatedEndDate() == null) {
                    wS.setEstimatedEndDate(UtilityFunctions.getCurrentDateTime());
                }

                if (wS.getUpdateProgressByName() != null && wS.getUpdateProgressByName().equalsIgnoreCase(uidQuantity)) {

                    wS.setInstalledQuantity(wS.getPlannedQuantity());
                    wS.setPercentageDone(100);
                } else {
                    wS.setPercentageDone(100);
                }

            }

        }
        return completeWorkStepList;
    }

    public void showToast(String message, Context context) {

        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A first check swaps in a fresh adapter showing the completed copies, enables input, and
        // passes the same list to setUpdateList. The latch stops repeats.
        if (isChecked) {
            if (!isMakecompleteChecked) {
                isMakecompleteChecked = true;
                ArrayList<WorkStep> mutableWSList = new ArrayList<>();
                mutableWSList.addAll(mListWorkStep);
                mCompleteListWorkStep = getCompleWorkStepList(mutableWSList, uidQuantity);
                mRcView.removeAllViewsInLayout();
                mRcView.setAdapter(null);
                mAdapter = new PopuppWorkStepAdapter(mContext, new ArrayList<>(), workpackage);
                mRcView.setAdapter(mAdapter);
                mAdapter.setData(mCompleteListWorkStep);
                mAdapter.setDisableInputData(false);
                mAdapter.setUpdateList(mCompleteListWorkStep);
                mAdapter.notifyDataSetChanged();


            }
        } else {
            // The switch is one-way: unchecking forces it back on. That re-fires this listener
            // with isChecked true, but the latch makes it a no-op.
            completeSwitch.setChecked(true);
        }


    }
}
