/*
 * Shows the user's projects in a RecyclerView, with a header row at position 0 and a check mark on
 * the row whose uid matches AppConstants.projectId. Tapping another project opens a progress
 * dialog and starts a chain of three requests: getCurrentUsersRole finds the user's role in the
 * tapped project, changeProject switches to it, and getProjectInfo reloads the active role and
 * project. Each step starts only from the previous step's success callback, and a failure at any
 * step dismisses the dialog, mostly with an error toast. The results are written to static fields
 * in AppConstants and ProjectsActivity, which other screens share, and the list is then redrawn so
 * the check mark moves.
 */
package com.mivivan.smartbuild.recycler;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.ProjectsActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Project;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProjectListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    private ArrayList<Project> projects;
    /**
     * Progress dialog of the project switch now running; it is set on each click and later
     * dismissed by getProjectInfo, which has no dialog parameter and reads this field.
     */
    ProgressDialog dialog;

    public ProjectListAdapter(Context context, ArrayList<Project> projects) {

        this.context = context;
        this.projects = projects;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View viewItem;


        // Type 1 is the header row and type 0 a project row; getItemViewType returns only these
        // two values.
        switch (viewType) {

            case 0:

                viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyler_project, parent, false);

                viewHolder = new ProjectViewHolder(viewItem);
                break;

            case 1:

                viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyler_empty_top_20dp, parent, false);

                viewHolder = new EmptyHeaderHolderProjects(viewItem);
                break;

        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ProjectViewHolder) {

            final ProjectViewHolder itemViewHolder = (ProjectViewHolder) holder;
            // The position is used directly as the list index, so the list's element 0 sits under
            // the header and is never bound as a project row.
            final Project project = projects.get(position);
            itemViewHolder.title.setText(project.getName());

            // INVISIBLE, unlike GONE, keeps the icon's space in the layout, so the row keeps the
            // same size whether or not it is checked.
            if (project.getUid().equals(AppConstants.projectId)) {
                itemViewHolder.imgSelected.setVisibility(View.VISIBLE);
            } else {
                itemViewHolder.imgSelected.setVisibility(View.INVISIBLE);
            }

            itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping the current project does nothing; otherwise the dialog stays up
                    // until some step of the request chain dismisses it.
                    if (!project.getUid().equals(AppConstants.projectId)) {
                        dialog = ProgressDialog.show(context, null, context.getString(R.string.change_project_text));
                        // The bound position is captured here and used later by changeProject to
                        // read the project's name.
                        getCurrentUsersRole(dialog, project.getUid(), position);
                    }
                }
            });

        } else if (holder instanceof EmptyHeaderHolderProjects) {
            ((EmptyHeaderHolderProjects) holder).itemView.findViewById(R.id.empty_holder_text).setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header; with three projects, positions 1 and 2 show projects
        // and position 0 the header.
        if (position <= 0) { //For empty list resource holder
            return 1;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // The count is the list size, so the header takes the place of element 0 rather than
        // adding an extra row.
        return projects.size();
    }

    public void setData(ArrayList<Project> projectArrayList) {

        // Sorts the given list in place by name, ascending, with null names first; names "B",
        // null, "a" become null, "B", "a", since String.compareTo puts uppercase before lowercase.
        // The adapter then keeps the caller's list itself, not a copy, and no change is signalled
        // to the RecyclerView here.
        if (projectArrayList != null && projectArrayList.size() > 0) {
            Collections.sort(projectArrayList, new Comparator<Project>() {
                public int compare(Project obj1, Project obj2) {

                    // ## Ascending order
                    if (obj1.getName() == null) {
                        return (obj2.getName() == null) ? 0 : -1;
                    }

                    if (obj2.getName() == null) {
                        return 1;
                    }

                    return obj1.getName().compareTo(obj2.getName());
                }

            });
        }

        this.projects = projectArrayList;

    }

    void getCurrentUsersRole(final ProgressDialog dialog, String projectUid, final int position) {

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        // The project uid is spliced into the filter text as is; for uid p1 the text ends with
        // {project:{uid:p1}}}}}}.
        String includeProj = "{relations:{roles:{filter:{relations:{project:{uid:" + projectUid + "}}}}}}";
        String user = "{uid:" + UserPreference.getInstance(context).getUserId() + "}";

        Call<List<JsonObject>> call = apiService.getLoggedInUserRole(projectUid, includeProj, user, AppConstants.activeRoleId);
        call.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {
                // Needs a non-empty body whose first element has a non-empty
                // relations.roles.objects array; the first role's object.uid becomes
                // AppConstants.usersActiveRole, which changeProject sends next. Otherwise the
                // dialog closes with no message.
                if (response.body() != null && !response.body().isEmpty()
                        && response.body().get(0).getAsJsonObject("relations").getAsJsonObject("roles").getAsJsonArray("objects").size() > 0) {
                    AppConstants.usersActiveRole = response.body().get(0).getAsJsonObject("relations").getAsJsonObject("roles").getAsJsonArray("objects").get(0).getAsJsonObject().getAsJsonObject("object").get("uid").getAsString();
                    changeProject(dialog, position);    //To change project for the selected user
                } else {
                    dialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                dialog.dismiss();
                Log.e("retro fail", t.toString());
            }

        });
    }

    void changeProject(final ProgressDialog dialog, final int position) {

        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);

        // Sends the role found by getCurrentUsersRole together with the current activeRoleId, so
        // the two calls must run in this order.
        Call<JsonObject> call = apiService.changeProject(AppConstants.usersActiveRole, AppConstants.activeRoleId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.body() != null) {
                    AppConstants.projectId = response.body().getAsJsonObject("object").get("project_uid").getAsString();
                    // The name comes from the row position captured when the row was bound, not
                    // from the response.
                    AppConstants.ProjectName = projects.get(position).getName();
                    UserPreference pref = UserPreference.getInstance(context);
                    // The dialog stays open here; getProjectInfo dismisses it through the dialog
                    // field once the project details arrive.
                    getProjectInfo(pref.getUserId());    //To change project for the selected user

                } else {
                    dialog.dismiss();
                    Toast.makeText(context,
                            context.getString(R.string.change_project_error), Toast.LENGTH_LONG)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(context, context.getString(R.string.change_project_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    void getProjectInfo(String userId) {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        Call<JsonObject> call = apiService.getProjects(userId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.body() != null) {

                    // The response's object must carry both uid and project_uid; uid becomes the
                    // active role id and project_uid the current project.
                    JsonObject jsonResponse = (JsonObject) response.body().get("object");
                    if (jsonResponse != null && jsonResponse.get("uid") != null && jsonResponse.get("project_uid") != null) {
                        AppConstants.activeRoleId = jsonResponse.get("uid").getAsString();
                        Log.d("activeRoleId", AppConstants.activeRoleId);
                        AppConstants.projectId = jsonResponse.get("project_uid").getAsString();
                        // Clear current reference data
                        AppConstants.referenceDataSet = null;

                        // Both role flags come from UtilityFunctions.getRoleFlag applied to the id
                        // string; without an id the user is neither manager nor planner.
                        if (jsonResponse.has("id")) {
                            AppConstants.isProjectManager = UtilityFunctions.getRoleFlag(jsonResponse.get("id").getAsString(), "ProjectManager");
                            AppConstants.isProjectPlanner = UtilityFunctions.getRoleFlag(jsonResponse.get("id").getAsString(), "Planner");

                        } else {
                            AppConstants.isProjectManager = false;
                            AppConstants.isProjectPlanner = false;
                        }
                        // Flags ProjectsActivity that the project changed; rebinding every row
                        // moves the check mark to the row now matching AppConstants.projectId.
                        ProjectsActivity.isProjectChanged = true;
                        notifyDataSetChanged();
                    } else {

                        Toast.makeText(context,
                                context.getString(R.string.change_project_error), Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(context,
                            context.getString(R.string.change_project_error), Toast.LENGTH_LONG)
                            .show();
                }
                // Runs after every branch of a received response, so the dialog closes whether or
                // not the switch succeeded.
                dialog.dismiss();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dialog.dismiss();
                Toast.makeText(context,
                        context.getString(R.string.change_project_error), Toast.LENGTH_LONG)
                        .show();
                Log.e("retro fail", t.toString());

            }
        });
    }
}
