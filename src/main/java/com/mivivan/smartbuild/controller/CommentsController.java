/*
 * Posts a comment to the resource named by self_path, then reloads that resource's comments and
 * reports progress and outcomes to a CommentsListner. issue_post_comments sends the Comments model
 * as a JSON body, and only a 200 response triggers update_comment_list, which parses each returned
 * entry back into Comments. Both requests run through Retrofit's enqueue, so listener calls arrive
 * later from the callbacks.
 */
package com.mivivan.smartbuild.controller;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.interaction.CommentsListner;
import com.mivivan.smartbuild.model.Comments;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsController{

    CommentsListner mlistner;
    ArrayList<Comments> mListComments;
    String self_path;
    private static int SPLASH_TIME_OUT = 3000;
    Context mContext;

    /**
     * self_path is stored as given. Each request strips double quotes from it, so a value still
     * wrapped in JSON quotes works.
     */
    public CommentsController( Context mContext,CommentsListner mlistner,String self_path){
        this.mContext=mContext;
        this.mlistner=mlistner;
        this.self_path=self_path;
    }

    public void issue_post_comments(Comments postComment) {
        mlistner.onCallStarted();
        Gson gson = new Gson();
        String jsonInString = gson.toJson(postComment);
        // Serialising with Gson and reparsing turns the model into a JsonObject request body whose
        // member names follow Gson's field mapping.
        JsonObject response = (JsonObject) new JsonParser().parse(jsonInString);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        // The role id and user id are read when the call is made, so the request uses whichever
        // role is active at that moment.
        Call<JsonObject> call = apiService.postComments(self_path.replaceAll("\"", ""),AppConstants.activeRoleId,UserPreference.getInstance(mContext).getUserId(),response);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                // Only status 200 counts as success. Any other code, including other 2xx codes,
                // reports an error and skips the reload.
                if(response.code()==200){
                    update_comment_list();
                }
                else {
                    mlistner.onErrorGettingData("Some thing went wrong.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mlistner.onErrorGettingData("Some thing went wrong");
            }
        });


    }

    private void update_comment_list() {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<List<JsonObject>> call = apiService.getComments(self_path.replaceAll("\"", ""),AppConstants.activeRoleId,UserPreference.getInstance(mContext).getUserId());
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {

                if(response.code()==200){
                    if(response.body()!=null) {
                        List<JsonObject> dataList = response.body();
                        // A new list is built on every load. Each entry's object member holds the
                        // comment fields, and an empty body array gives an empty list.
                        mListComments=new ArrayList<>();
                        for (JsonObject object: dataList) {
                            Comments comment = new Gson().fromJson(object.get("object"), Comments.class);
                            mListComments.add(comment);
                        }
                        mlistner.onSuccessRetrievingData(mListComments);
                    }else{
                        mlistner.onErrorGettingData("Some thing went wrong");
                    }
                }
                else {
                    mlistner.onErrorGettingData("Some thing went wrong");
                }
                mlistner.onErrorGettingData("No Error");
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                mlistner.onErrorGettingData("Error");
            }
        });
    }


}
