/*
 * Turns JSON configuration objects and user lists into model items for selection lists.
 * getIssueTypeItem picks an entry under classification_tree.children by uid.
 * getSpinnerIssuePropertyData and getSpinnerRfiType read option arrays nested under property_sets.
 * getSpinnerProjectUsers wraps user records as OptionItem. The methods are static and share no
 * state, and the list methods start from a new empty list that is returned when their guard fails.
 */
package com.mivivan.smartbuild.issue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mivivan.smartbuild.model.IssueTypeItem;
import com.mivivan.smartbuild.model.OptionItem;
import com.mivivan.smartbuild.model.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class IssueUtils {

     /**
      * Returns the child whose uid equals key, ignoring case. With several matches the last one
      * wins, because the loop keeps overwriting fileItem. Example: children with uids A, b, B and
      * key "b" yield the third child. A null argument, a missing classification_tree or a missing
      * children array returns a blank new IssueTypeItem.
      */
     public static IssueTypeItem getIssueTypeItem(JsonObject jsonObject,String key){
         Gson gson = new Gson();
         IssueTypeItem fileItem = new IssueTypeItem();
        if(jsonObject!=null&&key!=null && jsonObject.has("classification_tree")) {


            JsonObject  jClassTree= jsonObject.getAsJsonObject("classification_tree");
            JsonArray jArray ;
            if(jClassTree.has("children")){
                int count=0;
                jArray=jClassTree.getAsJsonArray("children");
                for (int i = 0; i < jArray.size(); i++) {

                    // Each child is deserialized in full by Gson before its uid is compared.
                    IssueTypeItem fileItemnew = gson.fromJson(jArray.get(i).getAsJsonObject(), IssueTypeItem.class);
                    if(fileItemnew.getUid().equalsIgnoreCase(key)) {
                        fileItem=fileItemnew;
                        count++;
                    }

                }
                // No child matched: fall back to the tree root's property set and uid
                if(count==0){
                    fileItem.setProperty_set(jClassTree.get("property_set").getAsString());
                    fileItem.setUid(jClassTree.get("uid").getAsString());
                }

            }
        }

                return fileItem;

    }
    /**
     * Reads property_sets, then the object named by propertyName, then its member named by
     * propertySet. It copies each options entry's name and uid into a new OptionItem, in array
     * order. propertyName is the outer key and propertySet the inner one. Returns an empty list
     * when any argument is null or the inner key is absent.
     */
    public static List<OptionItem> getSpinnerIssuePropertyData(String propertySet, String propertyName, JsonObject mIssuePropertySetJsonObj){
         OptionItem optionItem;
        JsonArray mJsonArray;
        String path;
        path=propertyName;
         List<OptionItem> listSpinnerData = new ArrayList<>();


        if (propertySet != null && propertyName != null&&mIssuePropertySetJsonObj!=null) {

            if(mIssuePropertySetJsonObj.getAsJsonObject("property_sets").getAsJsonObject(path).has(propertySet)) {



                mJsonArray = mIssuePropertySetJsonObj.getAsJsonObject("property_sets").getAsJsonObject(path).getAsJsonObject(propertySet).getAsJsonArray("options");
                for (int m = 0; m < mJsonArray.size(); m++) {
                    optionItem = new OptionItem();
                    JsonObject jsonObjSpinnerItem = mJsonArray.get(m).getAsJsonObject();
                    String name = jsonObjSpinnerItem.get("name").getAsString();
                    String uid = jsonObjSpinnerItem.get("uid").getAsString();


                    optionItem.setName(name);
                    optionItem.setUid(uid);
                    listSpinnerData.add(optionItem);

                }
                return listSpinnerData;
            }

        }
        return listSpinnerData;
    }

    /**
     * Builds one OptionItem per user, passing uid then name to the constructor; a null or empty
     * list gives an empty result.
     */
    public static List<OptionItem> getSpinnerProjectUsers(ArrayList<UserInfo> mUsersInfo){
        OptionItem userItem;
        List<OptionItem> listUserProject = new ArrayList<>();
        if(mUsersInfo!=null && mUsersInfo.size()>0){
            for(UserInfo item : mUsersInfo){
                userItem = new OptionItem(item.getUid(),item.getName());
                listUserProject.add(userItem);
            }

        }
        return listUserProject;
    }


    /**
     * Deserializes the whole options array at property_sets/selectedPropertySet/rfi_type into
     * OptionItem objects with one Gson call, so each entry is mapped onto OptionItem's fields by
     * name. Without an rfi_type key the empty list is returned.
     */
    public static List<OptionItem> getSpinnerRfiType(JsonObject mJsonPropertiesSet,String selectedPropertySet){
        List<OptionItem> listOfRfiTypeItem = new ArrayList<>();

        if(mJsonPropertiesSet.getAsJsonObject("property_sets").getAsJsonObject(selectedPropertySet).has("rfi_type")){
            JsonArray rfiTypeArr = mJsonPropertiesSet.getAsJsonObject("property_sets").getAsJsonObject(selectedPropertySet).getAsJsonObject("rfi_type").getAsJsonArray("options");
            // The TypeToken subclass keeps the generic List<OptionItem> type that erasure would
            // otherwise lose, so Gson builds OptionItem elements.
            Type optionItemType = new TypeToken<List<OptionItem>>(){}.getType();
            listOfRfiTypeItem = new Gson().fromJson(rfiTypeArr.toString(),optionItemType);
        }
        return listOfRfiTypeItem;
    }
}
