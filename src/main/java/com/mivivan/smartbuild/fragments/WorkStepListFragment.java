/*
 * Shows the work steps of one work package as a list, loaded from the server with their first
 * calendar's working hours and name. The package arrives through the fragment arguments; every
 * reload (resume, pull-to-refresh, a message to the static handler, or reInitRecyclerView)
 * replaces the adapter with an empty one and then calls getDataWithPlanItems. That call parses the
 * JSON reply into WorkStep objects, stores them on the package, recomputes its average percentage
 * and hands both to the adapter. Marking a step done goes through updateWorkStepProgress, and the
 * menu can open a model view for the package or step group.
 */
package com.mivivan.smartbuild.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.HomeActivity;
import com.mivivan.smartbuild.activities.WorkPackageOverviewActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.StepGroup;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.recycler.WorkStepListAdapter;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkStepListFragment extends Fragment {


    RecyclerView recyclerView;
    ProgressBar progressBar;
    StepGroup stepGroup;
    WorkStepListAdapter workStepListAdapter;
    String toolbarTitle;
    private TextView textViewNoData;
    /**
     * Set in onAttach from the host activity, so it is null before attachment.
     */
    WorkPackageOverviewActivity callingActivity;

    private WorkPackage workPackage;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Static so code outside this fragment can trigger a reload by sending any message; each
     * onCreateView replaces it, so it always points at the most recently created view.
     */
    public static Handler updatetHandler;
    View rootView;


    public WorkStepListFragment() {
        // Required empty public constructor
    }

    /**
     * Only the work package is put into the arguments, so with this factory the stepGroup read in
     * onCreateView stays null and the toolbar title comes from the package.
     */
    public static WorkStepListFragment newInstance(WorkPackage workPackage) {
        WorkStepListFragment workPackageListFragment = new WorkStepListFragment();
        Bundle args = new Bundle();
        args.putParcelable("workPackage", workPackage);
        workPackageListFragment.setArguments(args);
        return workPackageListFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Options menu callbacks are left off here, so onCreateOptionsMenu and
        // onOptionsItemSelected only run if the menu is enabled elsewhere.
        setHasOptionsMenu(false);
        rootView = inflater.inflate(R.layout.fragment_work_step_list, container, false);
        progressBar = rootView.findViewById(R.id.progressBar);
        recyclerView = rootView.findViewById(R.id.dramaRV);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        textViewNoData = rootView.findViewById(R.id.noData_label);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.md_white_1000);
        mSwipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.accent);
        // Both values come from the arguments bundle; getArguments must be non-null, so the
        // fragment has to be built through newInstance or given arguments another way.
        stepGroup = (StepGroup) getArguments().get("stepGroup");
        workPackage = (WorkPackage) getArguments().get("workPackage");
        if (stepGroup != null) {
            toolbarTitle = stepGroup.getName();
        } else {
            toolbarTitle = workPackage.getName();
        }
        // Starts with an empty list; real rows arrive asynchronously through setData once the
        // request answers.
        workStepListAdapter = new WorkStepListAdapter(this
                , new ArrayList<>()
                , this.workPackage);
        recyclerView.setAdapter(workStepListAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Dropping the old views and adapter before the fetch keeps stale rows from
                // showing while the swipe spinner runs.
                recyclerView.removeAllViewsInLayout();
                recyclerView.setAdapter(null);
                workStepListAdapter = new WorkStepListAdapter(WorkStepListFragment.this
                        , new ArrayList<>()
                        , workPackage);
                recyclerView.setAdapter(workStepListAdapter);
                getDataWithPlanItems();
            }
        });

        // The no-argument Handler binds to the looper of the thread running onCreateView, the main
        // thread, so handleMessage may touch the views directly.
        updatetHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                recyclerView.removeAllViewsInLayout();
                recyclerView.setAdapter(null);
                workStepListAdapter = new WorkStepListAdapter(WorkStepListFragment.this
                        , new ArrayList<>()
                        , workPackage);
                recyclerView.setAdapter(workStepListAdapter);
                getDataWithPlanItems();
            }
        };

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a WorkPackageOverviewActivity, so
        // this fragment can only live inside that activity.
        callingActivity = (WorkPackageOverviewActivity) getActivity(); // this is the calling Activity

    }


    public AppCompatActivity getActivityInstance() {

        return callingActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list stays hidden until getDataWithPlanItems gets a non-empty reply and makes it
        // visible again, so returning to the screen never flashes old rows.
        recyclerView.setVisibility(View.INVISIBLE);
        recyclerView.setAdapter(null);
        workStepListAdapter = new WorkStepListAdapter(WorkStepListFragment.this
                , new ArrayList<>()
                , workPackage);
        recyclerView.setAdapter(workStepListAdapter);
        getDataWithPlanItems();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Locks the screen to portrait whenever a pager-style host reports this page as visible;
        // hiding it leaves the orientation unchanged.
        if (isVisibleToUser) // only execute on visible
        {
            if (getActivity() != null)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Same reset-and-reload sequence as onResume, but without hiding the list first.
     */
    public void reInitRecyclerView() {
        recyclerView.setAdapter(null);
        workStepListAdapter = new WorkStepListAdapter(WorkStepListFragment.this
                , new ArrayList<>()
                , workPackage);
        recyclerView.setAdapter(workStepListAdapter);
        getDataWithPlanItems();
    }


    /**
     * Fills the adapter from a ready list, or shows the empty label when the list is null or
     * empty.
     */
    private void populateData(ArrayList<WorkStep> steps) {
        progressBar.setVisibility(View.GONE);
        if (steps != null && !steps.isEmpty()) {

            // A blank WorkStep is inserted at index 0 as a leading row whenever the first element
            // has a uid; because the blank step has no uid, a second call with the same list adds
            // no further row. Example: [A(uid 1), B] becomes [blank, A, B].
            if (steps.get(0).getUid() != null) {
                steps.add(0, new WorkStep());
            }
            ((WorkStepListAdapter) (recyclerView.getAdapter())).setData(steps, workPackage);
            recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            if (textViewNoData.getVisibility() != View.GONE) {
                textViewNoData.setVisibility(View.GONE);
            }
        } else {
            textViewNoData.setVisibility(View.VISIBLE);

        }
    }


    /**
     * Sets the toolbar title and a left-arrow home button; the casts require the host to be a
     * HomeActivity.
     */
    private void setUpToolBar() {
        ((HomeActivity) getActivity()).setToolbarDisplay(toolbarTitle
                , ContextCompat.getDrawable(getActivity(), R.drawable.ic_vector_arrow_left)
                , true);
        ((HomeActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);
        ((HomeActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }



    public void getDataWithPlanItems() {

        // During a swipe refresh the swipe spinner already shows progress, so the central progress
        // bar is only shown for other reloads.
        if (!mSwipeRefreshLayout.isRefreshing()) {
            textViewNoData.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        // The self link is sent with all double quotes removed, so a stored value like
        // "\"/project/workpackages/5\"" becomes /project/workpackages/5.
        Call<List<JsonObject>> call = apiService.getStepsWithPlanItems(UserPreference.getInstance(getContext()).getUserId()
                , AppConstants.activeRoleId
                , workPackage.getSelf().replaceAll("\"", ""));

        Log.d("request url", call.request().url().toString());

        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, final Response<List<JsonObject>> response) {
                progressBar.setVisibility(View.GONE);
                if (response.body() != null) {
                    List<JsonObject> jsonObjectList = response.body();
                    ArrayList<WorkStep> workSteps = new ArrayList<>();
                    for (final JsonObject jsonObject : jsonObjectList) {
                        // Each reply element holds the step fields under "object", its own link
                        // under links.self, and optional calendars under
                        // relations.calendars.objects.
                        WorkStep step = new Gson().fromJson(jsonObject.get("object"), WorkStep.class);
                        step.setSelfLink(((JsonObject) jsonObject.get("links"))
                                .get("self").getAsString());
                        if (jsonObject.getAsJsonObject("relations").has("calendars")) {
                            if (jsonObject.getAsJsonObject("relations").getAsJsonObject("calendars").has("objects")
                                    && jsonObject.getAsJsonObject("relations").getAsJsonObject("calendars").getAsJsonArray("objects").size() > 0) {
                                JsonArray workHourJsonArray = jsonObject.getAsJsonObject("relations")
                                        .getAsJsonObject("calendars").getAsJsonArray("objects");
                                final Iterator<JsonElement> iterator = workHourJsonArray.iterator();
                                // Only the first calendar in the array is read; any further
                                // entries are ignored.
                                if (iterator.hasNext()) {
                                    JsonElement jsonElement = iterator.next();
                                    if (jsonElement.getAsJsonObject().getAsJsonObject("object").has("work_hours_per_day")) {
                                        // Work hours are stored as a string, whatever JSON type
                                        // the server sends.
                                        step.setWorkHourPerDay(jsonElement.getAsJsonObject().getAsJsonObject("object").get("work_hours_per_day").getAsString());
                                    }
                                    if (jsonElement.getAsJsonObject().getAsJsonObject("object").has("name")) {
                                        step.setCalendarName(jsonElement.getAsJsonObject().getAsJsonObject("object").get("name").getAsString());
                                    }
                                }
                            }
                        }
                        workSteps.add(step);
                    }
                    // The child steps must be set before computing the percentage, since the
                    // average is taken over workPackage.getChildWorkSteps().
                    if (!workSteps.isEmpty()) {
                        workPackage.setChildWorkSteps(workSteps);
                        // This is the only call of the average, and it runs only after the
                        // emptiness check, so the division there never sees zero steps.
                        workPackage.setPercentageDone(getWorkPackagePercentileOnStepProgressChange(workPackage, null));
                        ((WorkStepListAdapter) (recyclerView.getAdapter())).setData(workSteps, workPackage);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        if (textViewNoData.getVisibility() != View.GONE) {
                            textViewNoData.setVisibility(View.GONE);
                        }
                    } else {
                        textViewNoData.setVisibility(View.VISIBLE);
                    }


                }
                // Runs for both an empty and a filled body so the swipe spinner always stops after
                // a server reply.
                mSwipeRefreshLayout.setRefreshing(false);

            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // Skips UI work when the fragment has already left its activity, since getActivity
                // would then be null.
                if (!isAdded()) return;
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), mSwipeRefreshLayout);
                }
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

    }


    /**
     * Sends percentage_done 100 together with the step's name to the step's self link, again
     * stripped of double quotes. The position must still index the same step in the adapter when
     * the reply arrives.
     */
    void updateWorkStepProgress(final WorkStep workStep, final int position) {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        JsonObject requestBody = new JsonObject();
        requestBody.addProperty("percentage_done", 100);
        requestBody.addProperty("name", workStep.getName());
        Call<JsonObject> call = apiService.setProgressOfWorkStep(workStep.getSelfLink().replaceAll("\"", ""),
                AppConstants.activeRoleId, requestBody);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!isAdded()) return;
                if (response.body() != null) {
                    UtilityFunctions.showSuccessSnackBar(getActivity(), rootView, getString(R.string.prompt_progress_update));
                    // On success only the local copy at that position is set to 100, without
                    // reloading from the server.
                    workStepListAdapter.getData().get(position).setPercentageDone(100);
                    workStepListAdapter.notifyDataSetChanged();
                } else {
                    // Redrawing without changing data makes the rows show the adapter's unchanged
                    // values again, undoing any change shown only in the row views.
                    workStepListAdapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                if (!isAdded()) return;
                if (!UtilityFunctions.isNetworkAvailable(getActivity())) {
                    UtilityFunctions.showNetworkErrorSnackBar(getActivity(), mSwipeRefreshLayout);
                }
                progressBar.setVisibility(View.GONE);
                textViewNoData.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);
                workStepListAdapter.notifyDataSetChanged();

            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps entries added by the activity or other fragments from appearing
        // next to this fragment's model action.
        menu.clear();
        inflater.inflate(R.menu.menu_show_model, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            getActivity().onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.action_show_model) {
            String url;

            // Builds the query fragment for the model view. With work groups the step group's self
            // link is rewritten, e.g. /project/workpackages/12/stepgroups/3 becomes
            // &workpackageId=12&stepgroupId=3; this path needs stepGroup to be non-null.
            if (AppConstants.hasWorkGroups) {
                url = stepGroup.getSelf().replace("/project/workpackages/", "&workpackageId=")
                        .replace("/stepgroups/", "&stepgroupId=")
                        .replace("\"", "");
            } else if (AppConstants.hasPlanItems == 1) {
                // In the plan-item case the package self link is appended as is, with quotes left
                // in place.
                url = "&&workpackageSelfLink="
                        + workPackage.getSelf();
            } else {
                url = "&workpackageId=" + workPackage.getUid();
            }
            openModelFragment(url);
            return true;

        }
        return false;
    }


    /**
     * The model fragment replaces the shared content container, and adding the transaction to the
     * back stack lets Back return to this list with the reverse slide animations.
     */
    void openModelFragment(String workPackageNumber) {
        Fragment fragment = ModelFragment.newInstance(workPackageNumber);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left
                , R.anim.enter_from_left, R.anim.exit_to_right);
        fragmentTransaction.replace(R.id.content_id, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }


    /**
     * Returns the integer average of the child steps' percentages, truncated toward zero; only the
     * package's child steps affect the result. Example: 100, 50 and 0 give 150 / 3 = 50, while 100
     * and 33 give 133 / 2 = 66. The package must have at least one child step.
     */
    int getWorkPackagePercentileOnStepProgressChange(WorkPackage workPackage, WorkStep updatedWorkStep) {
        int workPackagePercentile = 0;
        for (WorkStep workStep : workPackage.getChildWorkSteps()) {
            workPackagePercentile += workStep.getPercentageDone();
        }
        return workPackagePercentile / workPackage.getChildWorkSteps().size();
    }
}
