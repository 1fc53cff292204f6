/*
 * Lists the available languages, marks the current app language with a check image, and switches
 * language when a row is tapped. The current language is the shared static AppConstants.language:
 * each bind compares against it, and changeLanguage sets it, redraws the list, records the uid on
 * the user info, then sends the uid to the server. Localization is applied only after the server
 * replies with a body.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Language;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LanguageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Language> languages;
    Context context;

    public LanguageListAdapter(Context context, ArrayList<Language> languages) {
        this.context = context;
        this.languages = languages;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyler_language, parent, false);
        return new LanguageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((LanguageViewHolder) holder).name.setText(languages.get(position).getName());
        final Language language = languages.get(position);
        // A case-insensitive identifier match against the shared current language decides the
        // check image; both branches set visibility because holders are recycled.
        if (languages.get(position).getIdentifier().equalsIgnoreCase(AppConstants.language.getIdentifier())) {
            ((LanguageViewHolder) holder).ivSelected.setVisibility(View.VISIBLE);
        } else {
            ((LanguageViewHolder) holder).ivSelected.setVisibility(View.GONE);
        }

        ((LanguageViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // language is captured per bind, so each row's listener switches to its own entry.
                changeLanguage(language);
            }
        });
    }

    @Override
    public int getItemCount() {
        return languages.size();
    }

    class LanguageViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView ivSelected;

        public LanguageViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.language_name);
            ivSelected = view.findViewById(R.id.iv_language_selected);
        }

    }

    void changeLanguage(Language language) {
        AppConstants.language = language;
        // Redraws every row so the check image moves to the new choice before the server call.
        LanguageListAdapter.this.notifyDataSetChanged();
        UserPreference.getInstance(context).getUserInfo().setLanguagePreference(AppConstants.language.getUid());
        upDateLanguageToServer(AppConstants.language.getUid());
    }

    private void upDateLanguageToServer(String selectedLanguageUid) {

        ApiInterface rest_client = ApiClient.getClient().create(ApiInterface.class);
        JsonObject jj = new JsonObject();
        // The body is a JSON object with one property, language_preference, holding the uid, sent
        // for the current user id as application/json.
        jj.addProperty("language_preference", selectedLanguageUid);
        Call<JsonObject> pageCallBack = rest_client.setPreferedLanguage(UserPreference.getInstance(context).getUserId(), "application/json", jj);

        pageCallBack.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Localization uses AppConstants.language as it is when the reply arrives, which
                // can differ from selectedLanguageUid if the user tapped again meanwhile.
                if (response.body() != null) {
                    UtilityFunctions.setUpLocalization(context, AppConstants.language.getIdentifier());

                }
            }

            // On failure nothing happens: the local choice stays set but localization is not
            // applied.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });

    }
}
