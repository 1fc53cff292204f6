/*
 * Loads work packages in two ways: the dependencies of one work package, or the project's work
 * packages together with their plan items. Both ways first make sure the work-package metadata is
 * cached in AppConstants.workpackageMeta. The WithMeta entry points call onCallStarted, then
 * either use the cache or call getWorkPackageMeta, whose callFrom tag routes back to
 * getDependencyData or getDataWithPlanItems once the metadata is stored. WorkpackageParser turns
 * the results into mListDependencies for the DependecyListner, and each failed call or non-200
 * status ends in onErrorGettingData.
 */
package com.mivivan.smartbuild.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.DependecyListner;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.parser.WorkpackageParser;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DependencyController {

    Context mContext;
    DependecyListner mListeners;
    /**
     * Both load paths share this list. If it already exists, a load clears it first, so a listener
     * still holding the previous reference sees that list emptied.
     */
    ArrayList<WorkPackage> mListDependencies;
    WorkpackageParser wpParser;
    String workPackageSelf;

    public DependencyController(Context mContext, DependecyListner mListeners, String workPackageSelf) {
        this.mContext = mContext;
        this.mListeners = mListeners;
        this.workPackageSelf = workPackageSelf;
        this.wpParser = new WorkpackageParser();
    }


    /**
     * Metadata is fetched only when nothing is cached yet. Unlike getPlanItemsWithMeta, this
     * method cannot force a refresh.
     */
    public void getDependencyWithMeta(final String depType) {
        mListeners.onCallStarted();
        if (AppConstants.workpackageMeta != null) {
            getDependencyData(depType);

        } else {
            getWorkPackageMeta("dependency", depType, "", "", false);
        }
    }

    /**
     * callFrom selects the follow-up: dependency continues with depType, and planitems continues
     * with the last three arguments. Any other value only refreshes the cache and leaves the
     * listener with no result. Callers pass empty strings or false for the arguments the other
     * path would use.
     */
    public void getWorkPackageMeta(final String callFrom, final String depType, final String planItemsFilter, final String orcstrator, final boolean isWbsSelected) {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiService.getMetaOfPlanItems(UserPreference.getInstance(mContext).getUserId(), AppConstants.activeRoleId);
        call.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {


                if (response.code() == 200) {

                    if (response.body() != null) {

                        JsonObject jsonObject = response.body();
                        // The whole body is cached as a JSON string before the follow-up call, so
                        // later WithMeta calls skip this request unless a refresh is forced.
                        AppConstants.workpackageMeta = jsonObject.toString();
                        if (callFrom.equalsIgnoreCase("dependency")) {
                            getDependencyData(depType);
                        } else if (callFrom.equalsIgnoreCase("planitems")) {
                            getDataWithPlanItems(planItemsFilter, orcstrator, isWbsSelected);
                        }
                    } else {
                        mListeners.onErrorGettingData("Workpackage meta not available");
                    }

                } else {
                    mListeners.onErrorGettingData("Workpackage meta not available");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mListeners.onErrorGettingData("Workpackage meta not available");
            }
        });
    }


    public void getDependencyData(final String depType) {

        ApiInterface api_service = ApiClient.getClient().create(ApiInterface.class);

        // For example, a self value of "/a/1" with depType x gives api/a/1/x once the quotes are
        // removed, so depType names the relation endpoint to read.
        String final_url = ("api" + workPackageSelf + "/" + depType).replaceAll("\"", "");
        // The orchestration argument lists the relations to include: plan items with their
        // resource items, routings and calendars.
        String orchestration = "{relations:{planitems:{relations:{resourceitems:{}}}, routings:{},calendars:{}}}";
        Call<List<JsonObject>> call = api_service.getSuccessors(UserPreference.getInstance(mContext).getUserId(), AppConstants.activeRoleId, final_url, orchestration);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.code() == 200) {

                    if (response.body() != null) {
                        if (mListDependencies == null) {
                            mListDependencies = new ArrayList<WorkPackage>();
                        } else {
                            mListDependencies.clear();
                        }
                        List<JsonObject> dataList = response.body();
                        // The parser's result replaces the list reference, and that new list is
                        // what the listener receives.
                        mListDependencies = wpParser.getWorkPackageList(mContext, dataList);
                        mListeners.onSuccessRetrievingData(mListDependencies);
                    } else {
                        mListeners.onErrorGettingData("Some thing went wrong");
                    }
                } else {
                    mListeners.onErrorGettingData("Some thing went wrong! Please try again");
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                mListeners.onErrorGettingData("Some thing went wrong! Please try again");
            }
        });
    }

    /**
     * Passing true for isMetaForcelyUpdated fetches the metadata again even when a cached copy
     * exists.
     */
    public void getPlanItemsWithMeta(boolean isMetaForcelyUpdated, String planItemsFilter, String orcstr, boolean isWbsSelected) {
        mListeners.onCallStarted();
        if (AppConstants.workpackageMeta != null && !isMetaForcelyUpdated) {
            getDataWithPlanItems(planItemsFilter, orcstr, isWbsSelected);
        } else {
            getWorkPackageMeta("planitems", "", planItemsFilter, orcstr, isWbsSelected);
        }
    }

    /**
     * Appends two three-item lists into one local list, giving a, b, c, d, e, f in that order.
     */
    public void testMergeArrayList(){

        ArrayList<String> testList = new ArrayList<String> ();

        for (int i = 0; i < 2; i++) {

            ArrayList<String> wp = new ArrayList<String>();
            if (i==0) {
                wp.add("a");
                wp.add("b");
                wp.add("c");
            }
            if (i==1) {
                wp.add("d");
                wp.add("e");
                wp.add("f");
            }

            testList.addAll(wp);
        }
    }

    /**
     * Callers pass their plan-items filter as orcstr and their orchestration as orcStabilise. Both
     * go into the request together with the project id and a fixed sort on planned_start_date,
     * descending.
     */
    public void getDataWithPlanItems(String orcstr, String orcStabilise, boolean isWbsSelected) {
        ApiInterface api_service = ApiClient.getClient().create(ApiInterface.class);
        Call<List<JsonObject>> call = api_service.getWorkPackagesWithPlanItemsV1(AppConstants.projectId, UserPreference.getInstance(mContext).getUserId(), AppConstants.activeRoleId, orcstr, "{property:planned_start_date,order:desc}", orcStabilise);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        if (mListDependencies == null) {
                            mListDependencies = new ArrayList<WorkPackage>();
                        } else {
                            mListDependencies.clear();
                        }


                        // In this case each top-level entry must contain
                        // relations.planitems.objects. Every entry's plan items are parsed and
                        // appended in order, so entries with 3 and 2 plan items give a list of 5.
                        if (isWbsSelected) {   // in case WBS selected: collect the plan items of every entry
                            for (JsonObject jsobj : response.body()) {


                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<JsonObject>>() {
                                }.getType();

                                // The array is converted back to JSON text and read into
                                // List<JsonObject>, because the parser takes a list of objects.
                                List<JsonObject> planItems = gson.fromJson(jsobj.get("relations").getAsJsonObject().get("planitems").getAsJsonObject().get("objects").getAsJsonArray().toString(), listType);

                                List<JsonObject> filteredPlanItems = new ArrayList<>();
                                ArrayList<WorkPackage> wpList = wpParser.getWorkPackageList(mContext, planItems);
                                mListDependencies.addAll(wpList);
                            }
                        } else {

                            //  in case group selected

                            List<JsonObject> dataList = response.body();
                            // Otherwise each body entry is itself a work package, and the parsed
                            // list replaces mListDependencies.
                            mListDependencies = wpParser.getWorkPackageList(mContext, dataList);
                        }

                        mListeners.onSuccessRetrievingData(mListDependencies);
                    } else {
                        mListeners.onErrorGettingData("Some thing went wrong.");
                    }
                } else {
                    mListeners.onErrorGettingData("Some thing went wrong.");
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                mListeners.onErrorGettingData("Some thing went wrong.");
            }
        });
    }
}
