/*
 * Sends the comment read and post requests for one work package and turns the replies into
 * Comments for the CommentsListner. Both public methods call onCallStarted first. They then
 * enqueue a Retrofit call whose path comes from getProjectRelativePath, together with the project
 * id and active role from AppConstants and the stored user id from UserPreference. A successful
 * post delivers nothing itself: it starts getWorkpackageComments again, so the listener sees
 * onCallStarted a second time and then the reloaded list. A non-200 code, an empty body or a
 * transport error all end in onErrorGettingData.
 */
package com.mivivan.smartbuild.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.CommentsListner;
import com.mivivan.smartbuild.model.Comments;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the comments of one work package and posts new ones, reporting through the listener. The
 * work-package self link may still carry its JSON quotes; the requests take it relative to the
 * active project ("planitems/&lt;uid&gt;" for "/tenant/projects/&lt;p&gt;/planitems/&lt;uid&gt;").
 */
public class WPCommentsController {

    Context mContext;
    CommentsListner mlistner;
    /**
     * Replaced by a new list on each successful read; this same object is what
     * onSuccessRetrievingData receives.
     */
    ArrayList<Comments> mListComments;

    public WPCommentsController(Context mContext, CommentsListner mlistner) {
        this.mContext = mContext;
        this.mlistner = mlistner;
    }

    /**
     * Reads the work package with its relations; the comments are
     * relations.comments.objects[].object, delivered in the server's order.
     */
    public void getWorkpackageComments(String workPackageSelf) {
        mlistner.onCallStarted();
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiService.getWorkpackageComments(AppConstants.projectId, getProjectRelativePath(workPackageSelf), AppConstants.activeRoleId, UserPreference.getInstance(mContext).getUserId());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.code() == 200) {
                    if (response.body() != null) {
                        mListComments = new ArrayList<>();
                        JsonObject relations = response.body().getAsJsonObject("relations");
                        // A work package without a comments relation still reports success, with
                        // an empty list, not an error.
                        if (relations != null && relations.has("comments")) {
                            for (JsonElement element : relations.getAsJsonObject("comments").getAsJsonArray("objects")) {
                                // Gson maps the keys of each wrapped comment straight onto the
                                // Comments fields of the same names.
                                Comments comment = new Gson().fromJson(element.getAsJsonObject().get("object"), Comments.class);
                                mListComments.add(comment);
                            }
                        }
                        mlistner.onSuccessRetrievingData(mListComments);
                    } else {
                        mlistner.onErrorGettingData("Some thing went wrong");
                    }
                } else {
                    mlistner.onErrorGettingData("Some thing went wrong");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mlistner.onErrorGettingData("Some thing went wrong");
            }
        });
    }

    /**
     * Posts the comment (serialised with Gson) and, on 200, reloads and delivers the full list.
     */
    public void wp_post_comments(Comments postComment, final String workPackageSelf) {
        mlistner.onCallStarted();
        String jsonInString = new Gson().toJson(postComment);
        // The comment becomes a Gson tree rather than a string because the request body parameter
        // is a JsonObject; Gson's default settings leave null fields out of it.
        JsonObject body = (JsonObject) new JsonParser().parse(jsonInString);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiService.postWorkpackageComments(AppConstants.projectId, getProjectRelativePath(workPackageSelf), AppConstants.activeRoleId, UserPreference.getInstance(mContext).getUserId(), body);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.code() == 200) {
                    // The post reply is not parsed; on 200 the list is fetched again, which is why
                    // workPackageSelf is final for use inside this callback.
                    getWorkpackageComments(workPackageSelf);
                } else {
                    mlistner.onErrorGettingData("Some thing went wrong.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mlistner.onErrorGettingData("Some thing went wrong");
            }
        });
    }

    /**
     * Strips the quotes, the "/tenant/projects/&lt;projectId&gt;/" prefix (the request templates
     * add it) or else the leading "/".
     */
    private String getProjectRelativePath(String self) {
        // self must not be null. Example with projectId 42:
        // "\"/tenant/projects/42/planitems/abc\"" loses its quotes, then the prefix, giving
        // "planitems/abc"; a link of another project, "/tenant/projects/7/planitems/abc", only
        // loses its leading slash.
        String path = self.replaceAll("\"", "");
        String projectPrefix = "/tenant/projects/" + AppConstants.projectId + "/";
        if (path.startsWith(projectPrefix)) {
            path = path.substring(projectPrefix.length());
        } else if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }
}
