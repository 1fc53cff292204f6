/*
 * Pulls login-related values out of Gson JSON trees: the user object, a field nested under the
 * active role, project lists with their self links, a top-level string value and the language
 * options. Most methods fall back to an empty string or an empty list when the input is null or an
 * expected key is missing. The methods keep no state between calls, so a single instance can be
 * reused for any number of calls.
 */
package com.mivivan.smartbuild.parser;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mivivan.smartbuild.model.Language;
import com.mivivan.smartbuild.model.Project;
import com.mivivan.smartbuild.model.UserInfo;

import java.util.ArrayList;

public class LoginDataParser {
    public LoginDataParser() {
        super();
    }

    public UserInfo getUserData(final JsonObject jsonObject) {
        UserInfo userInfo = new UserInfo();
        if ((jsonObject != null)) {
            // A missing "object" member makes get return null, and Gson maps a null tree to null,
            // so in that case the default UserInfo is replaced by null.
            userInfo = new Gson().fromJson(jsonObject.get("object"), UserInfo.class);
        }


        return userInfo;

    }

    /**
     * Walks relations, then activerole, then object, then object again, and reads param there as a
     * string; any missing level leaves the result as "". Example:
     * {"relations":{"activerole":{"object":{"object":{"name":"x"}}}}} with param "name" returns
     * "x".
     */
    public String getProjectsParam(final JsonObject jsonObject, String param) {
        String tenantId = "";
        if ((jsonObject != null) && jsonObject.has("relations")) {
            if (jsonObject.get("relations").getAsJsonObject().has("activerole")) {
                if (jsonObject.get("relations").getAsJsonObject().get("activerole").getAsJsonObject().has("object")) {
                    JsonObject objectJsonObject = jsonObject.get("relations").getAsJsonObject().get("activerole").getAsJsonObject().get("object").getAsJsonObject();
                    if (objectJsonObject.has("object")) {
                        JsonObject objJsonObject = objectJsonObject.get("object").getAsJsonObject();
                        if (objJsonObject.has(param)) {
                            tenantId = objJsonObject.get(param).getAsString();
                        }
                    }
                }
            }
        }

        return tenantId;

    }

    public ArrayList<Project> getProjectLists(JsonArray jsonArray) {
        ArrayList<Project> projectList = new ArrayList<>();
        if (jsonArray != null && jsonArray.size() > 0) {
            Gson gson = new Gson();
            for (JsonElement element : jsonArray) {
                // Elements without an "object" member are skipped, so the result can be shorter
                // than the array.
                if (element.getAsJsonObject().has("object")) {
                    Project project = gson.fromJson(element.getAsJsonObject().getAsJsonObject("object"), Project.class);

                    // The self link is set only when links.self exists; otherwise the project
                    // keeps whatever Gson parsed into that field.
                    if (element.getAsJsonObject().has("links")) {
                        if (element.getAsJsonObject().getAsJsonObject("links").has("self")) {
                            String location = element.getAsJsonObject().getAsJsonObject("links").get("self").getAsString();
                            project.setSelf(location);
                        }
                    }
                    projectList.add(project);
                }
            }
        }
        return projectList;
    }

    public String getTenantIdName(final JsonObject jsonObject, String key) {
        String value = "";
        // Returns "" for a null object or a missing key.
        if ((jsonObject != null) && jsonObject.has(key)) {
            value = jsonObject.get(key).getAsString();
        }
        return value;

    }

    public ArrayList<Language> getLanguageList(JsonObject jsonObject) {
        ArrayList<Language> languageArrayList = new ArrayList<>();
        JsonArray languageListJson = null;
        if (jsonObject != null) {
            // getAsJsonArray returns null when "options" is absent, so the method returns the
            // empty list created above.
            languageListJson = jsonObject.getAsJsonArray("options");
        }

        if (languageListJson != null) {
            languageArrayList = new Gson().fromJson(languageListJson, new TypeToken<ArrayList<Language>>() {
            }.getType());
        }
        return languageArrayList;
    }
}
