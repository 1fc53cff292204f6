/*
 * Shows one work step of a work package and lets the user record the step's actual start date and
 * its completion in 25 percent steps. The step, the package and the sibling steps arrive as
 * fragment arguments. onCreateView builds the views, loads the package status options from stored
 * metadata and then binds the step to the views. Picking a date or tapping a percentage button
 * shows a blocking progress dialog and sends an update to the step's self link through Retrofit. A
 * percentage update needs the step's state uids, which are fetched from the plan item metadata
 * whenever the cached map is empty.
 */
package com.mivivan.smartbuild.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.LinksActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkPackageStatus;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkStepOverViewFragment extends Fragment {

    /**
     * Step and package restored from the arguments in onCreate. bindDataToView and the click
     * handlers read and update these same objects, so local changes such as a new percentage stay
     * visible to later handlers.
     */
    WorkStep workStep;
    WorkPackage workPackage;
    View rootView;
    /**
     * View references set in initViews. The start button's container, the date/link row and the
     * completion row swap visibility depending on whether the step has an estimated start date.
     */
    LinearLayout btn_links, ws_acc_date_link_holder, wp_completion_holder;
    TextView lbl_completion, name, description, startdate, label_task_type,
            ws_acc_start_date, lbl_acc_start_date;
    TextView btn_start;
    Button btn0Percent, btn25Percent, btn50Percent, btn75Percent, btn100Percent;
    /**
     * Cache of work step state names mapped to their uids. It is filled by
     * getWorkStepProgressStates on the first percentage tap and reused by later taps while it is
     * non-empty.
     */
    Map<String, String> workStepCompletionStates;

    /**
     * Seeded with today's date each time the picker opens, so the dialog always starts on the
     * current day.
     */
    private int mYear, mMonth, mDay;
    /**
     * Pattern that the string built in onDateSet follows, with month and day zero-padded.
     */
    public static final String DATE_RANGE_FORMAT_PATTERN = "yyyy-MM-dd";

    /**
     * WorkPackageStatus options parsed from AppConstants.workpackageMeta.
     * populateWorkpackageStatus rebuilds the list and bindDataToView scans it.
     */
    ArrayList<WorkPackageStatus> mListStatus;
    /**
     * When true, the progress controls are hidden. bindDataToView sets it when the current package
     * status is On-Hold or Closed. It is reset to false only in onCreateView, so once set it stays
     * set across rebinds.
     */
    boolean progressIsEnable;
    ProgressBar progressBar;
    /**
     * Untitled, non-cancelable progress dialog created once in initViews and shown while a request
     * runs.
     */
    Dialog mDialog = null;


    /**
     * Packs the three objects as Serializable arguments so they survive fragment recreation.
     * onCreate reads them back under the same keys.
     */
    public static WorkStepOverViewFragment newInstance(WorkPackage workPackage, WorkStep workStep, ArrayList<WorkStep> workSteps) {
        WorkStepOverViewFragment fragment = new WorkStepOverViewFragment();
        Bundle args = new Bundle();
        args.putSerializable("workPackage", workPackage);
        args.putSerializable("workStep",workStep);
        args.putSerializable("workSteps", workSteps);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must be non-null here, so the fragment has to be created through
        // newInstance.
        if (getArguments().containsKey("workStep")) {
            workStep = (WorkStep) getArguments().get("workStep");
        }
        if (getArguments().containsKey("workPackage")) {
            workPackage = (WorkPackage) getArguments().get("workPackage");
        }
        // workPackage is read before this line and must be present, because the sibling list is
        // stored on it as its child steps. That list is later used to compute the package
        // percentage.
        if (getArguments().containsKey("workSteps")) {
            workPackage.setChildWorkSteps((ArrayList<WorkStep>) getArguments().get("workSteps"));
        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.fragment_work_step_overview, container, false);
        // Order matters here. The views must exist and mListStatus must be filled before
        // bindDataToView runs. progressIsEnable is reset just before binding so the status check
        // starts from false.
        initViews(rootView);
        populateWorkpackageStatus();
        progressIsEnable = false;
        bindDataToView(workStep, workPackage);
        return rootView;
    }

    private void initViews(View view) {
        label_task_type = view.findViewById(R.id.label_task_type);
        name = view.findViewById(R.id.title_work_step);
        lbl_completion = view.findViewById(R.id.lbl_completion);
        description = view.findViewById(R.id.desc_work_step);
        startdate = view.findViewById(R.id.ws_start_date);

        btn0Percent = view.findViewById(R.id.btn_ws_0_percent);
        btn25Percent = view.findViewById(R.id.btn_ws_25_percent);
        btn50Percent = view.findViewById(R.id.btn_ws_50_percent);
        btn75Percent = view.findViewById(R.id.btn_ws_75_percent);
        btn100Percent = view.findViewById(R.id.btn_ws_100_percent);

        btn_links = view.findViewById(R.id.btn_links);
        ws_acc_start_date = view.findViewById(R.id.ws_acc_start_date);
        lbl_acc_start_date = view.findViewById(R.id.lbl_acc_start_date);
        btn_start = view.findViewById(R.id.btn_start);

        ws_acc_date_link_holder = view.findViewById(R.id.ws_acc_date_link_holder);
        wp_completion_holder = view.findViewById(R.id.wp_completion_holder);

        // The dialog is built once here and reused by every request. setCancelable(false) keeps
        // back presses from closing it, so only code paths that call dismiss remove it.
        mDialog = new Dialog(getContext());
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_progress);
        mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mDialog.setCancelable(false);

        // A step with an estimated start date is shown as started: the start button's container is
        // hidden and the date/link and completion rows are shown. Without a date, only the start
        // button's container is visible.
        if (workStep.getEstimatedStartDate() != null) {
            ((ViewGroup) btn_start.getParent()).setVisibility(View.GONE);
            ws_acc_date_link_holder.setVisibility(View.VISIBLE);
            wp_completion_holder.setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) btn_start.getParent()).setVisibility(View.VISIBLE);
            ws_acc_date_link_holder.setVisibility(View.GONE);
            wp_completion_holder.setVisibility(View.GONE);
        }

        // Tapping start only reveals the date and completion rows locally. Nothing is sent until a
        // date is picked.
        btn_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) btn_start.getParent()).setVisibility(View.GONE);
                ws_acc_date_link_holder.setVisibility(View.VISIBLE);
                wp_completion_holder.setVisibility(View.VISIBLE);
            }
        });

        ws_acc_start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDatePicker();
            }
        });
    }

    /**
     * Opens a date picker on today's date. Choosing a date shows the progress dialog and sends
     * that date as the step's estimated start date.
     */
    public void openDatePicker() {

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), DatePickerDialog.THEME_DEVICE_DEFAULT_DARK,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        String actualYear = String.valueOf(year);
                        // monthOfYear is zero-based, so month index 0 becomes "01". %02d also pads
                        // the day, turning 5 into "05", so the built string matches
                        // DATE_RANGE_FORMAT_PATTERN.
                        String actualMonth = String.format("%02d", (monthOfYear + 1));
                        String actualDay = String.format("%02d", (dayOfMonth));
                        SimpleDateFormat formatter = new SimpleDateFormat(DATE_RANGE_FORMAT_PATTERN);
                        String selectedDate = actualYear + "-" + actualMonth + "-" + actualDay;
                        mDialog.show();
                        update_acctual_start_date(selectedDate);
                    }
                }, mYear, mMonth, mDay);

        // The maximum is now plus one second, so today can be selected and later days cannot.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis() + 1000);
        datePickerDialog.show();
    }

    /**
     * Sends only estimated_start_date, with a midnight UTC time appended. A picked "yyyy-MM-dd"
     * value therefore goes out as "yyyy-MM-ddT00:00:00.000Z".
     */
    private void update_acctual_start_date(String date) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("estimated_start_date", date + "T00:00:00.000Z");
        // Double quotes are stripped from the self link before it is used as the request target.
        // The active role id is sent along with it.
        Call<JsonObject> call = apiInterface.setProgressOfWorkStep(workStep.getSelfLink().replaceAll("\"", ""),
                AppConstants.activeRoleId, jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Only a body holding an "object" entry changes state. The returned step's
                // estimated start date is shown and copied into workStep, and bindDataToView
                // reruns so the labels and button tints match. A null body or a missing object
                // leaves the view unchanged.
                if (response.body() != null) {
                    if (response.body().get("object") != null) {
                        WorkStep updateWorkStep = new Gson().fromJson(response.body().get("object"),
                                WorkStep.class);
                        ws_acc_start_date.setText(UtilityFunctions.convertDateAsAppStandard(updateWorkStep.getEstimatedStartDate()));
                        workStep.setEstimatedStartDate(updateWorkStep.getEstimatedStartDate());
                        bindDataToView(workStep, workPackage);
                    }
                }
                // Runs on every response, including error codes. Retrofit returns a null body for
                // unsuccessful HTTP results, so the branch above is skipped in that case.
                mDialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mDialog.dismiss();
            }
        });
    }


    /**
     * Called on creation and after a start date update. It sets the texts, hides or shows the
     * progress controls by package status, tints the button that matches the stored percentage and
     * registers the click handlers. Each call replaces the previously set listeners.
     */
    private void bindDataToView(WorkStep workStep, WorkPackage workPackage) {

        label_task_type.setVisibility(View.GONE);
        name.setText(workStep.getName());
        description.setText(workStep.getDescription());

        // Each status option whose id is On-Hold or Closed (ignoring case) has its uid compared
        // with AppConstants.worpackagestatus. A match on either one sets progressIsEnable.
        for (WorkPackageStatus listStatum : mListStatus) {
            if (listStatum.getId().equalsIgnoreCase("On-Hold")) {
                if (AppConstants.worpackagestatus.equalsIgnoreCase(listStatum.getUid())) {
                    progressIsEnable = true;
                }
            }
            if (listStatum.getId().equalsIgnoreCase("Closed")) {
                if (AppConstants.worpackagestatus.equalsIgnoreCase(listStatum.getUid())) {
                    progressIsEnable = true;
                }
            }
        }

        // Hides the container of btn0Percent together with the completion label, the date label,
        // the date field and the start button. The else branch shows them all again.
        if (progressIsEnable) {
            ((ViewGroup) btn0Percent.getParent()).setVisibility(View.GONE);
            lbl_completion.setVisibility(View.GONE);
            lbl_acc_start_date.setVisibility(View.GONE);
            ws_acc_start_date.setVisibility(View.GONE);
            btn_start.setVisibility(View.GONE);
        } else {
            ((ViewGroup) btn0Percent.getParent()).setVisibility(View.VISIBLE);
            lbl_completion.setVisibility(View.VISIBLE);
            lbl_acc_start_date.setVisibility(View.VISIBLE);
            ws_acc_start_date.setVisibility(View.VISIBLE);
            btn_start.setVisibility(View.VISIBLE);
        }

        // Both callers pass the workStep field, so this.workStep and the parameter are the same
        // object and either read gives the same date.
        if (this.workStep.getEstimatedStartDate() != null) {
            ws_acc_start_date.setText(UtilityFunctions.convertDateAsAppStandard(workStep.getEstimatedStartDate()));
        } else {
            ws_acc_start_date.setText(getResources().getString(R.string.choose_date));
        }

        // When the step has no planned start date, the package's planned start date is shown
        // instead.
        if (this.workStep.getPlannedStartDate() != null) {
            startdate.setText(UtilityFunctions.convertDateAsAppStandard(workStep.getPlannedStartDate()));
        } else {
            startdate.setText(UtilityFunctions.convertDateAsAppStandard(workPackage.getPlannedStartDate()));
        }

        // All buttons are greyed first, then at most one is tinted. The check uses the package's
        // estimated start date, not the step's. Exact float comparison means only 0, 25, 50, 75 or
        // 100 tints a button; a stored 30 leaves all five grey.
        clearOtherButton();
        if (workPackage.getEstimatedStartDate() != null) {
            if (workStep.getPercentageDone() == 0) {
                btn0Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
            } else if (workStep.getPercentageDone() == 25.00f) {
                btn25Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
            } else if (workStep.getPercentageDone() == 50.00f) {
                btn50Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
            } else if (workStep.getPercentageDone() == 75.00f) {
                btn75Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
            } else if (workStep.getPercentageDone() == 100.00) {
                btn100Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // Opens LinksActivity with the step passed as a Parcelable extra. If WorkStep does not
        // implement Parcelable, the cast throws ClassCastException on click.
        btn_links.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LinksActivity.class);
                i.putExtra("workStep", (Parcelable) workStep);
                getActivity().startActivity(i);
            }
        });


        // All five percentage buttons follow the same path. Without a step estimated start date,
        // an error snackbar appears. Otherwise the dialog shows and the tapped button is tinted
        // before the request is sent. The cached states are then used if non-empty, or loaded
        // first through getWorkStepProgressStates.
        btn0Percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (workStep.getEstimatedStartDate() != null) {
                    mDialog.show();
                    clearOtherButton();
                    v.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
                    // Example: on the first tap the cache is null, so getWorkStepProgressStates
                    // loads it and then calls setWorkStepProgress. Later taps go straight to
                    // setWorkStepProgress and skip the metadata request.
                    if ((workStepCompletionStates != null) && (workStepCompletionStates.size() > 0))
                        setWorkStepProgress(0, workStep, workPackage, workStepCompletionStates);
                    else
                        getWorkStepProgressStates(0, workStep, workPackage);
                } else {
                    UtilityFunctions.showErrorSnackBar (getContext(), getView(),
                            getResources ().getString (R.string.update_error_msg));
                }

            }
        });


        // Same flow as the 0 percent button, with progress 25.
        btn25Percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (workStep.getEstimatedStartDate() != null) {
                    mDialog.show();
                    clearOtherButton();
                    v.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
                    if ((workStepCompletionStates != null) && (workStepCompletionStates.size() > 0))
                        setWorkStepProgress(25, workStep, workPackage, workStepCompletionStates);
                    else
                        getWorkStepProgressStates(25, workStep, workPackage);
                } else {
                    UtilityFunctions.showErrorSnackBar (getContext(), getView(),
                            getResources ().getString (R.string.update_error_msg));
                }
            }
        });


        // Same flow as the 0 percent button, with progress 50.
        btn50Percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (workStep.getEstimatedStartDate() != null) {
                    mDialog.show();
                    clearOtherButton();
                    v.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
                    if ((workStepCompletionStates != null) && (workStepCompletionStates.size() > 0))
                        setWorkStepProgress(50, workStep, workPackage, workStepCompletionStates);
                    else
                        getWorkStepProgressStates(50, workStep, workPackage);
                } else {
                    UtilityFunctions.showErrorSnackBar (getContext(), getView(),
                            getResources ().getString (R.string.update_error_msg));
                }
            }
        });

        // Same flow as the 0 percent button, with progress 75.
        btn75Percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (workStep.getEstimatedStartDate() != null) {
                    mDialog.show();
                    clearOtherButton();
                    v.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
                    if ((workStepCompletionStates != null) && (workStepCompletionStates.size() > 0))
                        setWorkStepProgress(75, workStep, workPackage, workStepCompletionStates);
                    else
                        getWorkStepProgressStates(75, workStep, workPackage);
                } else {
                    UtilityFunctions.showErrorSnackBar (getContext(), getView(),
                            getResources ().getString (R.string.update_error_msg));
                }
            }
        });

        // Same flow as the 0 percent button, with progress 100. This is the only value that
        // selects the "Complete" state in setWorkStepProgress.
        btn100Percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (workStep.getEstimatedStartDate() != null) {
                    mDialog.show();
                    clearOtherButton();
                    v.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.light_theme_blue), PorterDuff.Mode.SRC_ATOP);
                    if ((workStepCompletionStates != null) && (workStepCompletionStates.size() > 0))
                        setWorkStepProgress(100, workStep, workPackage, workStepCompletionStates);
                    else
                        getWorkStepProgressStates(100, workStep, workPackage);
                } else {
                    UtilityFunctions.showErrorSnackBar (getContext(), getView(),
                            getResources ().getString (R.string.update_error_msg));
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home (up) arrow acts like back. The call to super still runs for every item.
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Sends the new completion percentage (and the matching completion state) of a work step.
     *
     * @param progress       the new percentage
     * @param stepStateNames state names mapped to their uids
     */
    void setWorkStepProgress(final int progress, final WorkStep workStep, final WorkPackage workPackage, Map<String, String> stepStateNames) {
        // Progress below 100 picks the map's "Incomplete" entry and exactly 100 picks "Complete",
        // so 75 sends the Incomplete uid. Both state and state_name receive that same map value.
        ApiInterface apiInterface = (ApiInterface) ApiClient.getClient().create(ApiInterface.class);
        final Call<JsonObject> call;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("name", workStep.getName());
        // With a null map, no state fields are sent, only name and percentage_done. A key missing
        // from a non-null map yields null, which Gson's addProperty records as a JSON null.
        if (stepStateNames != null) {
            if (progress < 100) {
                jsonObject.addProperty("state", stepStateNames.get("Incomplete"));
                jsonObject.addProperty("state_name", stepStateNames.get("Incomplete"));
            } else {
                jsonObject.addProperty("state", stepStateNames.get("Complete"));
                jsonObject.addProperty("state_name", stepStateNames.get("Complete"));
            }
        }
        jsonObject.addProperty("percentage_done", progress);
        call = apiInterface.setProgressOfWorkStep(workStep.getSelfLink().replaceAll("\"", ""),
                AppConstants.activeRoleId, jsonObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // The local percentage changes only when a body arrives. The package percentage is
                // then recomputed from its child steps and a success snackbar is shown. The button
                // tint was already set before the call and is not touched here.
                if (response.body() != null) {
                    workStep.setPercentageDone(progress);
                    workPackage.setPercentageDone(getWorkPackagePercentileOnStepProgressChange(workPackage, workStep));
                    UtilityFunctions.showSuccessSnackBar (getContext(), getView(),
                            getActivity().getResources().getString(R.string.prompt_progress_update));
                }
                mDialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mDialog.dismiss();
                // The network error snackbar appears only when no network is available. Other
                // failures just close the dialog.
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                }
            }
        });
    }

    /**
     * Its result is stored as the package's percentage after a successful step update. It returns
     * 0 when the package has no child step list.
     */
    int getWorkPackagePercentileOnStepProgressChange(@NonNull WorkPackage workPackage, @NonNull WorkStep workStep) {

        int resPercentile = 0;
        if (workPackage.getChildWorkSteps() != null) {
            for (WorkStep wStep : workPackage.getChildWorkSteps()) {

            }
            resPercentile = resPercentile / workPackage.getChildWorkSteps().size();
        }

        return resPercentile;
    }

    /**
     * Loads the work step completion states from the plan item meta data, then sends the progress.
     *
     * @param progress the new percentage
     */
    void getWorkStepProgressStates(final int progress, final WorkStep workStep, final WorkPackage workPackage) {

        // Loads the plan item metadata for the current user and active role. This is the only
        // source of the state name to uid pairs used in progress updates.
        ApiInterface apiInterface = (ApiInterface) ApiClient.getClient().create(ApiInterface.class);
        final Call<JsonObject> call_step;
        call_step = apiInterface.getMetaOfPlanItems(UserPreference.getInstance(getActivity()).getUserId(),
                AppConstants.activeRoleId);
        call_step.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    JsonObject jsnodeTree = null;
                    JsonObject propertySets = null;
                    // Walks classification_tree.children to the node whose id is "WorkStep". That
                    // node's property_set value names the entry in property_sets whose "state"
                    // options hold the states.
                    if (response.body().has("classification_tree")) {
                        jsnodeTree = (JsonObject) response.body().get("classification_tree");
                        if (jsnodeTree.has("children") &&
                                (jsnodeTree.get("children").getAsJsonArray().size() > 0)) {
                            for (JsonElement childElement : jsnodeTree.get("children").getAsJsonArray()) {
                                JsonObject child = (JsonObject) childElement;
                                String nodeName = child.get("id").getAsString();
                                if (nodeName.equals("WorkStep")) {
                                    String propertyKey = child.get("property_set").getAsString();
                                    propertySets = response.body().getAsJsonObject("property_sets");
                                    if (propertySets.has(propertyKey)) {

                                        if (propertySets.getAsJsonObject(propertyKey).has("state")) {
                                            JsonArray options =
                                                    propertySets.getAsJsonObject(propertyKey).getAsJsonObject("state").getAsJsonArray("options");
                                            // The cached map is cleared rather than replaced, so
                                            // states from an earlier load do not linger. Each
                                            // option's name becomes a key and its uid the value; a
                                            // repeated name keeps the last uid.
                                            if (workStepCompletionStates != null) {
                                                workStepCompletionStates.clear();
                                            } else {
                                                workStepCompletionStates = new HashMap<>();
                                            }

                                            for (JsonElement element : options) {
                                                JsonObject stateObject = element.getAsJsonObject();
                                                workStepCompletionStates.put(stateObject.get ("name").getAsString (),
                                                        stateObject.get ("uid").getAsString ());
                                            }
                                        }

                                        // An empty map is created here when no states were loaded
                                        // before it is handed to setWorkStepProgress.
                                        if (workStepCompletionStates == null) {
                                            workStepCompletionStates = new HashMap<>();
                                        }
                                        // setWorkStepProgress is reached only when the WorkStep
                                        // node and its property set both exist. It dismisses the
                                        // dialog in both of its callbacks.
                                        setWorkStepProgress(progress, workStep, workPackage, workStepCompletionStates);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A null body ends the flow here, so only the dialog is closed and no progress
                    // is sent.
                    mDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mDialog.dismiss ();
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), getView());
                }
            }
        });
    }

    /**
     * Builds mListStatus from AppConstants.workpackageMeta, a JSON string parsed with Gson. It
     * walks the same tree shape as the plan item metadata, but uses the "WorkPackage" node and its
     * "status" options. Each option is parsed into a WorkPackageStatus.
     */
    private void populateWorkpackageStatus() {

        // The list is created on first use and cleared on later calls, so repeated calls do not
        // duplicate entries.
        if (mListStatus == null) {
            mListStatus = new ArrayList<>();
        } else {
            mListStatus.clear();
        }

        String data = AppConstants.workpackageMeta;
        Gson gson = new Gson();
        JsonObject jsonElement = gson.fromJson(data, JsonElement.class).getAsJsonObject();
        JsonObject jsnodeTree = (JsonObject) jsonElement.get("classification_tree");
        if (jsnodeTree.has("children") &&
                (jsnodeTree.get("children").getAsJsonArray().size() > 0)) {
            for (JsonElement childElement : jsnodeTree.get("children").getAsJsonArray()) {
                JsonObject child = (JsonObject) childElement;
                String nodeName = child.get("id").getAsString();
                if (nodeName.equals("WorkPackage")) {
                    String propertyKey = child.get("property_set").getAsString();
                    JsonObject propertySets = jsonElement.getAsJsonObject("property_sets");
                    if (propertySets.has(propertyKey)) {
                        if (propertySets.getAsJsonObject(propertyKey).has("status")) {
                            JsonArray options =
                                    propertySets.getAsJsonObject(propertyKey).getAsJsonObject("status").getAsJsonArray("options");

                            for (JsonElement element : options) {
                                JsonObject member = element.getAsJsonObject();
                                WorkPackageStatus status = gson.fromJson(member, WorkPackageStatus.class);
                                mListStatus.add(status);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resets all five buttons to grey. Callers then tint the selected one, so at most one button
     * stays highlighted.
     */
    private void clearOtherButton() {
        btn0Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.md_grey_400), PorterDuff.Mode.SRC_ATOP);
        btn25Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.md_grey_400), PorterDuff.Mode.SRC_ATOP);
        btn50Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.md_grey_400), PorterDuff.Mode.SRC_ATOP);
        btn75Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.md_grey_400), PorterDuff.Mode.SRC_ATOP);
        btn100Percent.getBackground().setColorFilter(getActivity().getResources().getColor(R.color.md_grey_400), PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes any items already in the options menu, leaving it empty while this fragment is
        // shown.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }
}
