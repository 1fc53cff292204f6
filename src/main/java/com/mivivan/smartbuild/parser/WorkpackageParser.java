/*
 * Turns work-step JSON objects into WorkPackage models, copying their links, relation counts,
 * routings, first calendar, resource items and a summed document count. Helper methods find the
 * logged-in user's routing status and self link, and map a status uid to an id through status
 * options parsed from routing metadata. getWorkPackageList fills the shared
 * AppConstants.mListRoutingstatus from AppConstants.routingMeta the first time a work step has
 * routings, and later calls reuse that cached list. The links and the fixed relation counts are
 * read without presence checks, so every work step must carry them.
 */
package com.mivivan.smartbuild.parser;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.AssigneeRoutingObjects;
import com.mivivan.smartbuild.model.OptionItem;
import com.mivivan.smartbuild.model.ResourceItem;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WpCalender;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WorkpackageParser {
    public WorkpackageParser() {
        super();
    }
    /**
     * The context is needed only to read the logged-in user's id from UserPreference when a work
     * step has routings.
     */
    public ArrayList<WorkPackage> getWorkPackageList(Context context, List<JsonObject> workStepsList) {
        ArrayList<WorkPackage> workPackageArrayList = new ArrayList<>();
        ResourceItem resourceItem;
        ArrayList<AssigneeRoutingObjects> routingObjectsLists;

        for (JsonObject object : workStepsList) {
            Gson gson = new Gson();
            WorkPackage workPackage = gson.fromJson(object.get("object"), WorkPackage.class);
            // The self and traversed links, and the counts of issues, comments, predecessors,
            // successors, planitems, taggeditems and hyperlinks, are read with no checks. Any one
            // missing throws and aborts the whole list.
            workPackage.setSelf(object.get("links").getAsJsonObject().get("self").getAsString());

            workPackage.setTraversed(object.get("links").getAsJsonObject().get("traversed").getAsString());

            workPackage.setIssueCount(object.getAsJsonObject("relations").getAsJsonObject("issues").get("count").getAsInt());
            workPackage.setCommentsCount(object.getAsJsonObject("relations").getAsJsonObject("comments").get("count").getAsInt());

            workPackage.setPredecessorsCount(object.getAsJsonObject("relations").getAsJsonObject("predecessors").get("count").getAsInt());
            workPackage.setSuccessorsCount(object.getAsJsonObject("relations").getAsJsonObject("successors").get("count").getAsInt());

            workPackage.setWorkstepsCount(object.getAsJsonObject("relations").getAsJsonObject("planitems").get("count").getAsInt());
            workPackage.setTaggedItemCount(object.getAsJsonObject("relations").getAsJsonObject("taggeditems").get("count").getAsInt());

            workPackage.setLinksCount(object.getAsJsonObject("relations").getAsJsonObject("hyperlinks").get("count").getAsInt());

            // A fresh list for each work step keeps routing lists from being shared between
            // packages.
            routingObjectsLists = new ArrayList<AssigneeRoutingObjects>();
            if (object.getAsJsonObject("relations").has("routings")) {
                // When routings exist but their objects array is empty, no routing, status, self
                // link or assignee is set on the package.
                if (object.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects").size() > 0) {
                    for (JsonElement routeObject : object.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects")) {
                        AssigneeRoutingObjects assigneeRoutingObjects = gson.fromJson(routeObject.getAsJsonObject().getAsJsonObject("object"), AssigneeRoutingObjects.class);
                        assigneeRoutingObjects.setSelfPath(routeObject.getAsJsonObject().getAsJsonObject("links").get("self").getAsString());
                        routingObjectsLists.add(assigneeRoutingObjects);
                    }

                    // The cache is filled once. A null routingMeta yields an empty, non-null list,
                    // which is then cached and never reloaded.
                    if (AppConstants.mListRoutingstatus == null) {
                        AppConstants.mListRoutingstatus = getStausMetaList(AppConstants.routingMeta);
                    }

                    String statusIdforLoggedInUser = getStatusUidForLoggedInUser(routingObjectsLists, UserPreference.getInstance(context).getUserId());
                    String selfPathForRoutingForLoggedInUser = getSelfLinkForLoggedInUser(routingObjectsLists, UserPreference.getInstance(context).getUserId());
                    workPackage.setRoutingSelfLinkLoggedInUser(selfPathForRoutingForLoggedInUser);
                    // An empty status uid means no routing matched the user, so "" is stored as is
                    // instead of being looked up. Otherwise the uid is mapped to an option id.
                    if (statusIdforLoggedInUser.equalsIgnoreCase("")){
                        workPackage.setRoutingStatusID(statusIdforLoggedInUser);
                    }else {
                        workPackage.setRoutingStatusID(getStatusId(AppConstants.mListRoutingstatus, statusIdforLoggedInUser));
                    }

                    workPackage.setRoutingObjects(routingObjectsLists);

                    // The assignee is taken from the first routing object, whatever its assignee
                    // flag and whoever the logged-in user is.
                    workPackage.setAssigneeUid(object.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects").get(0).getAsJsonObject().getAsJsonObject("object").get("recipient_uid").getAsString());
                    workPackage.setAssigneeName(object.getAsJsonObject("relations").getAsJsonObject("routings").getAsJsonArray("objects").get(0).getAsJsonObject().getAsJsonObject("object").get("recipient_name").getAsString());

                }
            }

            ArrayList<WpCalender> wpCalList = new ArrayList<>();
            Iterator<JsonElement> calender;
            // Calendar info is set only when a non-empty calendars array exists; otherwise the
            // package keeps whatever Gson parsed.
            if (object.getAsJsonObject("relations").has("calendars") && object.getAsJsonObject("relations").getAsJsonObject("calendars").has("objects") && object.getAsJsonObject("relations").getAsJsonObject("calendars").getAsJsonArray("objects").size() > 0) {
                calender = object.getAsJsonObject("relations").getAsJsonObject("calendars").getAsJsonArray("objects").iterator();
                // only the first calendar entry is used
                if (calender.hasNext()) {
                    WpCalender wpCalender = gson.fromJson(calender.next().getAsJsonObject().getAsJsonObject("object"), WpCalender.class);
                    wpCalList.add(wpCalender);

                }

                workPackage.setCalenderInfo(wpCalList);
            }

            // Resource items from every plan item go into one list. The same list is set again
            // after each plan item, so the package ends up with all of them. Every plan item must
            // carry relations.resourceitems.objects.
            if (object.getAsJsonObject("relations").getAsJsonObject("planitems").has("objects")) {
                ArrayList<ResourceItem> resourceList = new ArrayList<>();
                Iterator<JsonElement> planitems = object.getAsJsonObject("relations").getAsJsonObject("planitems").getAsJsonArray("objects").iterator();

                while (planitems.hasNext()) {
                    JsonElement objects = planitems.next();
                    JsonArray resourceItems = objects.getAsJsonObject().getAsJsonObject("relations").getAsJsonObject("resourceitems").getAsJsonArray("objects");
                    for (JsonElement jsonElement : resourceItems) {
                        resourceItem = gson.fromJson(jsonElement.getAsJsonObject().getAsJsonObject("object"), ResourceItem.class);
                        resourceList.add(resourceItem);
                    }
                    workPackage.setResourceItems(resourceList);
                }

            }

            // The document count is the project document count plus the tenant document count.
            // Example: 3 and 2 give 5. With only tenantdocuments present, its count is added to
            // the value Gson already parsed.
            if (object.getAsJsonObject("relations").has("projectdocuments")) {
               int projCount= object.getAsJsonObject("relations").getAsJsonObject("projectdocuments").get("count").getAsInt();
                workPackage.setDocumentsCount(projCount);
            }
            if (object.getAsJsonObject("relations").has("tenantdocuments")) {
                int tenantCount=object.getAsJsonObject("relations").getAsJsonObject("tenantdocuments").get("count").getAsInt();
                int count= workPackage.getDocumentsCount();
                count=count+tenantCount;
                workPackage.setDocumentsCount(count);
            }

            workPackageArrayList.add(workPackage);


        }
        return workPackageArrayList;
    }


    /**
     * Returns true only if some routing has its assignee flag set to true and its recipient uid
     * matches the given uid, ignoring case.
     */
    public boolean isAssigneeCurrentUser(ArrayList<AssigneeRoutingObjects> routingObjectses,String currentLoggedinUSerUid){
        boolean result=false;
        if (routingObjectses!=null && routingObjectses.size()>0 && currentLoggedinUSerUid!=null) {
            for (AssigneeRoutingObjects routeObject:routingObjectses) {
                if (routeObject.getAssignee()!=null  && (routeObject.getAssignee()==true) && routeObject.getRecipient_uid().equalsIgnoreCase(currentLoggedinUSerUid)){
                   result=true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * The first routing whose recipient uid matches, ignoring case, wins. The result is "" when
     * the list is empty or null, the uid is null, or nothing matches.
     */
    public String getStatusUidForLoggedInUser(ArrayList<AssigneeRoutingObjects> routingObjectses,String currentLoggedinUSerUid){
        String statusUid="";
        if (routingObjectses!=null && routingObjectses.size()>0 && currentLoggedinUSerUid!=null) {
            for (AssigneeRoutingObjects routeObject:routingObjectses) {
                if ( routeObject.getRecipient_uid()!=null && routeObject.getRecipient_uid().equalsIgnoreCase(currentLoggedinUSerUid)){
                    statusUid=routeObject.getStatus();
                    break;
                }
            }
        }
        return statusUid;
    }

    /**
     * Uses the same matching as the status lookup, so the status and the self link come from the
     * same routing object.
     */
    public String getSelfLinkForLoggedInUser(ArrayList<AssigneeRoutingObjects> routingObjectses,String currentLoggedinUSerUid){
        String selfLink="";
        if (routingObjectses!=null && routingObjectses.size()>0 && currentLoggedinUSerUid!=null) {
            for (AssigneeRoutingObjects routeObject:routingObjectses) {
                if ( routeObject.getRecipient_uid()!=null && routeObject.getRecipient_uid().equalsIgnoreCase(currentLoggedinUSerUid)){
                    selfLink=routeObject.getSelfPath();
                    break;
                }
            }
        }
        return selfLink;
    }


    /**
     * Reads property_set.status.options into OptionItems; a null string or any missing level gives
     * an empty list.
     */
    public ArrayList<OptionItem> getStausMetaList(String jsonString){
        ArrayList<OptionItem> optionItemList=new ArrayList<>();
        if (jsonString!=null){
            Gson gson = new Gson();
            // The string must hold a JSON object; getAsJsonObject throws for any other JSON value.
            JsonElement jsonElement = gson.fromJson(jsonString, JsonElement.class);
            JsonObject jsonObject=jsonElement.getAsJsonObject();
            if (jsonObject.has("property_set")){
                if (jsonObject.getAsJsonObject("property_set").has("status")){
                    JsonObject statusList=jsonObject.getAsJsonObject("property_set").getAsJsonObject("status");
                    if (statusList.has("options")){
                        JsonArray statusMetaObject=statusList.getAsJsonArray("options");
                        for (JsonElement element: statusMetaObject){
                            OptionItem item=gson.fromJson(element.getAsJsonObject(), OptionItem.class);
                            optionItemList.add(item);
                        }
                    }
                }
            }
        }

        return optionItemList;

    }
    /**
     * There is no break, so the last matching option wins. Example: options with uids "a" and "A"
     * and ids "1" and "2", given uid "a", return "2". The result is "" when nothing matches.
     */
    public String getStatusId(ArrayList<OptionItem> opitons,String statusUid){
        String statusId="";
        if (opitons!=null && opitons.size()>0&&statusUid!=null && !statusUid.equalsIgnoreCase("")){
            for (OptionItem op:opitons){
                if (op.getUid().equalsIgnoreCase(statusUid)){
                    statusId=op.getId();
                }
            }
        }
        return statusId;

    }

}
