/*
 * Reads a project metadata JSON string with Gson and extracts option values from the property set
 * that the classification tree links to a named node. Both methods walk the top-level children of
 * "classification_tree" and match a child by its "id". They then look up that child's
 * "property_set" name under "property_sets" and iterate the "options" array of one field there.
 * Nothing is shared between calls, and a null input yields an empty result.
 */
package com.mivivan.smartbuild.util.helper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.model.WorkPackageStatus;

import java.util.ArrayList;

public class WorkPackageMetaHelper {

    /**
     * Returns the "uid" of the option whose "id" equals "Quantity", ignoring case, found in the
     * "update_progress_by" field of the WorkStep property set; otherwise returns an empty string.
     */
    public static String getQuantityId(String project_metadata) {
        String quantityId = "";
        if (project_metadata != null) {
            Gson gson = new Gson();
            // Input that is not a JSON object, or lacks "classification_tree", ends in an
            // exception rather than an empty result.
            JsonObject project_metadata_obj = gson.fromJson(project_metadata, JsonElement.class).getAsJsonObject();
            JsonObject classificationTree = (JsonObject) project_metadata_obj.get("classification_tree");
            if (classificationTree.has("children") && classificationTree.get("children").getAsJsonArray().size() > 0) {
                for (JsonElement rawChildren : classificationTree.get("children").getAsJsonArray()) {
                    JsonObject child = (JsonObject) rawChildren;
                    // The node id must match "WorkStep" exactly, unlike the option id check below,
                    // which ignores case.
                    if (child.get("id").getAsString().equals("WorkStep")) {
                        String propertySetName = child.get("property_set").getAsString();
                        JsonObject propertySetObject = project_metadata_obj.getAsJsonObject("property_sets");
                        if (propertySetObject.has(propertySetName)
                                && propertySetObject.getAsJsonObject(propertySetName).has("update_progress_by")) {
                            JsonObject progressObject = propertySetObject.getAsJsonObject(propertySetName).getAsJsonObject("update_progress_by");
                            JsonArray progressOptions = progressObject.getAsJsonArray("options");
                            for (JsonElement option : progressOptions) {
                                JsonObject optionObject = option.getAsJsonObject();
                                if (optionObject.get("id").getAsString().equalsIgnoreCase("Quantity")) {
                                    // The loop never breaks, so the last match wins: options
                                    // [Quantity/uid "a", quantity/uid "b"] give "b".
                                    quantityId = optionObject.get("uid").getAsString();
                                }
                            }

                        }
                    }
                }
            }
        }
        return quantityId;
    }

    /**
     * Maps each option object in the "status" field of the WorkPackage property set onto
     * WorkPackageStatus by Gson's field-name binding, keeping the options' order.
     */
    public static ArrayList<WorkPackageStatus> populateWorkpackageStatus(String project_metadata) {
        ArrayList<WorkPackageStatus> workPackageStatusArrayList = new ArrayList<>();
        if (project_metadata != null) {
            Gson gson = new Gson();
            JsonObject project_metadata_obj = gson.fromJson(project_metadata, JsonElement.class).getAsJsonObject();
            JsonObject classificationTree = (JsonObject) project_metadata_obj.get("classification_tree");
            if (classificationTree.has("children") && classificationTree.get("children").getAsJsonArray().size() > 0) {
                for (JsonElement rawChildren : classificationTree.get("children").getAsJsonArray()) {
                    JsonObject child = (JsonObject) rawChildren;
                    // When several top-level children have the id "WorkPackage", the options of
                    // each are appended in turn, so the list can hold repeats.
                    if (child.get("id").getAsString().equals("WorkPackage")) {
                        String propertySetName = child.get("property_set").getAsString();
                        JsonObject propertySetObject = project_metadata_obj.getAsJsonObject("property_sets");
                        // A property set without "status" adds nothing, and the list can come back
                        // empty.
                        if (propertySetObject.has(propertySetName)
                                && propertySetObject.getAsJsonObject(propertySetName).has("status")) {
                            JsonObject statusObject = propertySetObject.getAsJsonObject(propertySetName).getAsJsonObject("status");
                            JsonArray progressOptions = statusObject.getAsJsonArray("options");
                            for (JsonElement option : progressOptions) {
                                JsonObject optionObject = option.getAsJsonObject();
                                WorkPackageStatus workPackageStatus = gson.fromJson(optionObject, WorkPackageStatus.class);
                                workPackageStatusArrayList.add(workPackageStatus);
                            }
                        }
                    }
                }
            }
        }
        return workPackageStatusArrayList;
    }
}
