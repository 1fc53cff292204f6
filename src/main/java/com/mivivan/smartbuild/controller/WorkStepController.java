/*
 * Fetches the child steps of one work package in a single request and builds WorkStep objects for
 * WorkStepListener. getWorkStepList calls onCallStarted, strips JSON quotes from the self link and
 * sends it with the user and role ids. Each array element supplies the step fields under "object",
 * its self link under links, and optionally calendar data under relations. Non-200 codes, a null
 * body and transport failures all end in onErrorGettingData.
 */
package com.mivivan.smartbuild.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.WorkStepListener;
import com.mivivan.smartbuild.model.WorkStep;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the work steps (child plan items) of one work package and reports them through the
 * listener.
 */
public class WorkStepController {

    Context mContext;
    WorkStepListener mListener;
    ArrayList<WorkStep> mListWorkSteps;

    public WorkStepController(Context mContext, WorkStepListener mListener) {
        this.mContext = mContext;
        this.mListener = mListener;
    }

    public void getWorkStepList(String workPackageSelf) {
        mListener.onCallStarted();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // The self link goes whole, minus its quotes, unlike WPCommentsController, which makes it
        // project-relative first.
        Call<List<JsonObject>> call = apiService.getStepsWithPlanItems(UserPreference.getInstance(mContext).getUserId(), AppConstants.activeRoleId, workPackageSelf.replaceAll("\"", ""));
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        mListWorkSteps = new ArrayList<>();
                        for (JsonObject jsonObject : response.body()) {
                            // The self link is set separately because it sits beside "object" in
                            // the element, not inside it, so Gson cannot map it.
                            WorkStep step = new Gson().fromJson(jsonObject.get("object"), WorkStep.class);
                            // Unquoted self link: PopupAllWsProgress uses it as the batch path.
                            step.setSelfLink(jsonObject.getAsJsonObject("links").get("self").getAsString());
                            JsonObject relations = jsonObject.getAsJsonObject("relations");
                            // These checks let a step with no calendars relation, one without
                            // objects, or an empty objects array keep whatever Gson set, instead
                            // of failing on calendars.get(0).
                            if (relations != null && relations.has("calendars")
                                    && relations.getAsJsonObject("calendars").has("objects")
                                    && relations.getAsJsonObject("calendars").getAsJsonArray("objects").size() > 0) {
                                // Only the first calendar is read.
                                JsonArray calendars = relations.getAsJsonObject("calendars").getAsJsonArray("objects");
                                JsonObject calendar = calendars.get(0).getAsJsonObject().getAsJsonObject("object");
                                if (calendar.has("work_hours_per_day")) {
                                    // Read with getAsString, so a numeric value such as 8 arrives
                                    // as the string "8".
                                    step.setWorkHourPerDay(calendar.get("work_hours_per_day").getAsString());
                                }
                                if (calendar.has("name")) {
                                    step.setCalendarName(calendar.get("name").getAsString());
                                }
                            }
                            // Steps keep the order the server returned them in.
                            mListWorkSteps.add(step);
                        }
                        mListener.onSuccessRetrievingData(mListWorkSteps);
                    } else {
                        mListener.onErrorGettingData("Some thing went wrong");
                    }
                } else {
                    mListener.onErrorGettingData("Some thing went wrong! Please try again");
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                mListener.onErrorGettingData("Some thing went wrong! Please try again");
            }
        });
    }
}
