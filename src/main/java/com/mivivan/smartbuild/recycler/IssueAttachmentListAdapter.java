/*
 * Shows one kind of issue attachment (work packages, model elements or documents) in a
 * RecyclerView and, in edit mode, lets the user select or deselect rows. The attachment type
 * string given at construction picks the row layout, while binding picks its branch from the
 * item's class or that same string. Selection lives not in the rows but in a shared list of
 * EditableIssueItem entries. That list must be supplied through setEditableIssueItemArrayList
 * before work-package or model-element rows are bound. Binding reads it to restore each row's
 * state, and clicks flip an entry's added and deleted flags or append a new entry. animateTo
 * reshapes the shown list in place with per-item change notifications.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.EditableIssueItem;
import com.mivivan.smartbuild.model.TaggedItem;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WorkPackageStatus;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class IssueAttachmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Selection records shared with the caller by reference; each entry is matched to a row by its
     * item type string plus uid, and clicks change entries in place, so the caller sees every
     * change through the same list.
     */
    ArrayList<EditableIssueItem> editableIssueItemArrayList;
    /**
     * Points at the same list object as editableIssueItemArrayList, not a snapshot, so it reflects
     * every later change made through clicks.
     */
    ArrayList<EditableIssueItem> previouslyAddedList;
    /**
     * When false, rows only display: selection controls are hidden or invisible, and the click
     * handlers return without touching the entry list.
     */
    boolean isEditMode;
    /**
     * Both this and context hold the activity passed to the constructor; context serves resource
     * lookups.
     */
    AppCompatActivity callingActivity;
    Context context;
    /**
     * Expected to be "WorkPackages", "Documents" or "Model Elements" to match the branches below;
     * any other value gets the tag row layout.
     */
    String attachmentType;
    /**
     * Holds the caller's list itself (see setData), so removals, insertions and moves done here
     * also change that list.
     */
    ArrayList<Object> itemList;
    /**
     * Set when an existing issue is edited; then entries flagged previously added stay selected
     * when clicked, and selected work-package checkboxes get a distinct tint.
     */
    boolean isIssueEdit;
    /**
     * Does not set the selection list; call setEditableIssueItemArrayList before binding rows of
     * work packages or model elements, since binding iterates that list.
     */
    public IssueAttachmentListAdapter(String issueAttachmentList, boolean editMode, boolean isissuEdit, AppCompatActivity activity , ArrayList<?> items) {
        this.isEditMode = editMode;
        this.isIssueEdit = isissuEdit;
        this.callingActivity = activity;
        this.context = activity;
        this.attachmentType = issueAttachmentList;
        setData(items);
    }

    public  ArrayList<EditableIssueItem> getEditableIssueItemArrayList () {
        return editableIssueItemArrayList;
    }
    /**
     * Both fields receive the same reference, and no change is notified, so visible rows keep
     * their old selection state until they are rebound.
     */
    public void setEditableIssueItemArrayList (ArrayList<EditableIssueItem> items ) {
        this.previouslyAddedList = items;
        editableIssueItemArrayList =items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout depends only on attachmentType, while binding casts the holder by item class,
        // so the items must be of the kind that attachmentType names for the casts to hold.
        if (attachmentType.equals("WorkPackages")) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recycler_asscoiated_wp, parent, false);
            return new IssueAttachmentWorkPackageViewHolder(view);
        } else if (attachmentType.equals("Documents")) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyler_document, parent, false);
            return new DocumentViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyler_issue_associated_items, parent, false);
            return new IssueAttachmentTAGViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Branch order matters: a WorkPackage item is handled first whatever attachmentType says,
        // then model elements by type string, then documents by holder class; an item matching
        // none leaves the row as it was.
        if (WorkPackage.class.isInstance(itemList.get(position))) {
            WorkPackage workPackage = (WorkPackage)itemList.get(position);
            IssueAttachmentWorkPackageViewHolder workPackageViewHolder = (IssueAttachmentWorkPackageViewHolder) holder;
            workPackageViewHolder.title.setText(workPackage.getName());
            // A null or empty description hides the view entirely, so it takes no space in the
            // row.
            if (workPackage.getDescription() != null && !workPackage.getDescription().equals("")) {
                workPackageViewHolder.description.setVisibility(View.VISIBLE);
                workPackageViewHolder.description.setText(workPackage.getDescription());
            } else {
                workPackageViewHolder.description.setVisibility(View.GONE);
            }
            // Example: wbsID "W1" with name "Site" gives "WBS : W1 - Site"; with both null the
            // text is "WBS :  - - ".
            String wbsIDNameString = "";
            if (workPackage.getWbsID() != null) {
                wbsIDNameString = "WBS : " + workPackage.getWbsID();
            } else {
                wbsIDNameString = "WBS :  -";
            }
            if (workPackage.getWbsName() != null) {
                wbsIDNameString = wbsIDNameString + " - " + workPackage.getWbsName();
            } else {
                wbsIDNameString = wbsIDNameString + " - ";
            }
            workPackageViewHolder.wbsIdName.setText(wbsIDNameString);
            if(isEditMode){
                workPackageViewHolder.checkBox.setVisibility(View.VISIBLE);
            }else{
                workPackageViewHolder.checkBox.setVisibility(View.GONE);
            }
            // Only an exact 0.0 hides the progress row; any positive value, such as 0.4, shows it.
            if (workPackage.getPercentageDone() == 0.0) {
                workPackageViewHolder.layoutProgressbar.setVisibility(View.GONE);
            } else {
                workPackageViewHolder.layoutProgressbar.setVisibility(View.VISIBLE);
            }

            if (workPackage.getStatusName() != null) {
                workPackageViewHolder.statusName.setText(workPackage.getStatusName());
            } else {
                workPackageViewHolder.statusName.setText("-");
            }
            // Zero or negative counts hide both the number and its icon rather than showing a
            // zero.
            if (workPackage.getIssueCount() > 0) {
                workPackageViewHolder.issuesCount.setVisibility(View.VISIBLE);
                workPackageViewHolder.issueIcon.setVisibility(View.VISIBLE);
                workPackageViewHolder.issuesCount.setText(UtilityFunctions.getCountTwoDigit(workPackage.getIssueCount()));
            } else {
                workPackageViewHolder.issuesCount.setVisibility(View.GONE);
                workPackageViewHolder.issueIcon.setVisibility(View.GONE);
            }
            if (workPackage.getCommentsCount() > 0) {
                workPackageViewHolder.chatCount.setVisibility(View.VISIBLE);
                workPackageViewHolder.chatIcon.setVisibility(View.VISIBLE);
                workPackageViewHolder.chatCount.setText(UtilityFunctions.getCountTwoDigit(workPackage.getCommentsCount()));
            } else {
                workPackageViewHolder.chatCount.setVisibility(View.GONE);
                workPackageViewHolder.chatIcon.setVisibility(View.GONE);
            }
            workPackageViewHolder.discipline.setText(UtilityFunctions.getDisciplineName(workPackage.getDiscipline(), AppConstants.referenceDataSet));
            context.getResources().getString(R.string.issue);
            context.getResources().getString(R.string.due);
            context.getResources().getString(R.string.completion);
            if (workPackage.getPlannedStartDate() != null) {
                String startDate = UtilityFunctions.convertDateAsAppStandard(workPackage.getPlannedStartDate());
                workPackageViewHolder.startDate.setText(startDate);
            } else {
                workPackageViewHolder.startDate.setText("");
            }
            // convertDateFormat turns a null or unparseable end date into empty text instead of
            // failing the bind.
            String dueDate = convertDateFormat(workPackage.getPlannedEndDate());
            workPackageViewHolder.dueDate.setText(dueDate);
            workPackageViewHolder.percentageDone.setText(UtilityFunctions.getRoundedToZeroDec(workPackage.getPercentageDone()) + "%");
            // The int cast truncates: 42.7 percent sets the bar to 42.
            workPackageViewHolder.progressbar.setProgress((int) workPackage.getPercentageDone());
            workPackageViewHolder.issuesCount.setText(UtilityFunctions.getCountTwoDigit(workPackage.getIssueCount()));
            // The listener captures this row's workPackage and holder; since holders are recycled,
            // each bind replaces the previous listener on topLayout.
            workPackageViewHolder.topLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isEditMode) {
                        // The current checkbox state, not the entry list, decides whether this
                        // click deselects or selects.
                        if (workPackageViewHolder.checkBox.isChecked()) {
                            boolean isAddedPreviously = false;
                            for (EditableIssueItem item : editableIssueItemArrayList) {
                                if (item.getTypeOfItem().equals("WorkPackages")) {
                                    if (item.getUid().equals(workPackage.getUid())) {
                                        // Entries flagged previously added keep their flags here,
                                        // so this click leaves their stored selection unchanged.
                                        if (!item.isPreviouslyAdded()) {
                                            item.setDeleted(true);
                                            item.setAdded(false);
                                        }
                                        isAddedPreviously = item.isPreviouslyAdded();
                                        break;
                                    }
                                }
                            }
                            // When editing an issue, previously attached items cannot be unchecked
                            if (isIssueEdit) {
                                // isAddedPreviously stays false when no entry matched, so such
                                // rows are also unchecked and greyed.
                                if (!isAddedPreviously) {
                                    workPackageViewHolder.checkBox.setChecked(false);
                                    workPackageViewHolder.checkBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#c9c5c5")));
                                }
                            } else {
                                // Outside issue edit the checkbox always clears, even for an entry
                                // flagged previously added whose flags were left unchanged above.
                                workPackageViewHolder.checkBox.setChecked(false);
                            }
                        } else {
                            workPackageViewHolder.checkBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#026BE3")));
                            workPackageViewHolder.checkBox.setChecked(true);
                            boolean isAvailableInList = false;
                            // Reuses an existing entry with the same type and uid, so deselecting
                            // and reselecting never adds a duplicate.
                            for (EditableIssueItem item : editableIssueItemArrayList) {
                                if (item.getTypeOfItem().equals("WorkPackages")) {
                                    if (item.getUid().equals(workPackage.getUid())) {
                                        item.setDeleted(false);
                                        item.setAdded(true);
                                        isAvailableInList = true;
                                        break;
                                    }
                                }
                            }
                            if (!isAvailableInList) {
                                // No entry yet: append one typed "WorkPackages" carrying the
                                // package's traversed, self and uid values.
                                editableIssueItemArrayList.add(new EditableIssueItem(workPackage.getTraversed(), workPackage.getSelf(), workPackage.getUid(), true, false, "WorkPackages", false));
                            }
                        }
                    }
                }
            });
            // Restores the checkbox from the entry list on every bind, because recycled holders
            // keep the previous row's state. An entry counts as selected when it is added or not
            // deleted, and no matching entry means unselected. A match also copies the package's
            // current self value into the entry.
            boolean isAdded = false;
            for (EditableIssueItem item : editableIssueItemArrayList) {
                if (item.getTypeOfItem().equals("WorkPackages")) {
                    if (item.getUid().equals(workPackage.getUid())) {
                        if (item.isAdded() || !item.isDeleted()) {
                            isAdded = true;
                            item.setSelf(workPackage.getSelf());
                            break;
                        }

                    }
                }
            }
            workPackageViewHolder.checkBox.setChecked(isAdded);
            // Three tints: one for selected rows in issue edit, another for selected rows
            // otherwise, and grey for unselected.
            if (isAdded) {
                if (isIssueEdit) {
                    workPackageViewHolder.checkBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#66026BE3")));
                } else {
                    workPackageViewHolder.checkBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#026BE3")));
                }
            } else {
                workPackageViewHolder.checkBox.setButtonTintList(ColorStateList.valueOf(Color.parseColor("#c9c5c5")));
            }
        }
        else if(attachmentType.equals("Model Elements")){
            // The cast assumes that a "Model Elements" list holds only TaggedItem objects.
            final TaggedItem taggedItem = (TaggedItem) itemList.get(position);
            final IssueAttachmentTAGViewHolder issueAttachmenttagViewHolder = (IssueAttachmentTAGViewHolder)holder;
            issueAttachmenttagViewHolder.title.setText(taggedItem.getName());
            boolean isAdded = false;
            for (EditableIssueItem tagItem : editableIssueItemArrayList) {
                if (tagItem.getTypeOfItem().equals("Model Elements")) {
                    if (tagItem.getUid().equals(taggedItem.getUid())) {
                        // Unlike the work-package check, this test uses isUpdated instead of
                        // isDeleted: an entry counts when it is not updated or when it is added.
                        if (!tagItem.isUpdated() || tagItem.isAdded()) {
                            isAdded = true;
                            tagItem.setSelf(taggedItem.getSelf());
                            break;
                        }
                    }
                }
            }
            // The icon doubles as the selection flag read by the click handler below; outside edit
            // mode it is always invisible.
            issueAttachmenttagViewHolder.selectedIcon.setVisibility(isAdded && isEditMode?View.VISIBLE:View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isEditMode){
                        // Icon visibility decides the toggle direction, as the checkbox does for
                        // work packages.
                        if(issueAttachmenttagViewHolder.selectedIcon.getVisibility()==View.VISIBLE){
                            boolean isAddedPreviously = false;
                            for(EditableIssueItem item : editableIssueItemArrayList){
                                if(item.getTypeOfItem().equals("Model Elements")) {
                                    if (item.getUid().equals(taggedItem.getUid())) {
                                        if(!item.isPreviouslyAdded()) {
                                            item.setDeleted(true);
                                            item.setAdded(false);
                                        }
                                        isAddedPreviously = item.isPreviouslyAdded();
                                        break;
                                    }
                                }
                            }
                            // Same rule as for work packages: in issue edit, rows whose entry is
                            // flagged previously added stay selected.
                            if (isIssueEdit) {
                                if (!isAddedPreviously) {
                                    issueAttachmenttagViewHolder.selectedIcon.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                issueAttachmenttagViewHolder.selectedIcon.setVisibility(View.INVISIBLE);
                            }
                        }
                        else {

                            issueAttachmenttagViewHolder.selectedIcon.setVisibility(View.VISIBLE);
                            boolean isAvailableInList = false;
                            for(EditableIssueItem item : editableIssueItemArrayList){
                                if(item.getTypeOfItem().equals("Model Elements")) {
                                    if (item.getUid().equals(taggedItem.getUid())) {
                                        item.setDeleted(false);
                                        item.setAdded(true);
                                        isAvailableInList = true;
                                        break;
                                    }
                                }
                            }
                            if(!isAvailableInList){
                                // Appends a new entry typed "Model Elements" when no entry with
                                // this uid exists.
                                editableIssueItemArrayList.add(new EditableIssueItem(taggedItem.getTraversed(), taggedItem.getSelf(), taggedItem.getUid(), true, false, "Model Elements", false));
                            }
                        }

                    }
                }
            });
        }
        else if (holder instanceof DocumentViewHolder) {
            // Document rows are display-only: no selection state and no click handling; the
            // classification name fills the type field.
            DocumentViewHolder documentHolder = (DocumentViewHolder) holder;
            Document document = (Document) itemList.get(position);
            documentHolder.title.setText(document.getName());
            documentHolder.type.setText(document.getClassificationName());
            if (document.getDescription() != null && !document.getDescription().isEmpty()) {
                documentHolder.description.setVisibility(View.VISIBLE);
                documentHolder.description.setText(document.getDescription());
            } else {
                documentHolder.description.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts itemList, which the constructor sets through setData.
        return itemList.size();
    }

    /**
     * Three passes in this order turn itemList into models while sending single-item
     * notifications. Example: [A, B, C] to [C, A, D] removes B to give [A, C], inserts D at 2 to
     * give [A, C, D], then moves A from 0 to 1 to give [C, A, D]. Matching relies on the models'
     * equals.
     */
    public void animateTo(ArrayList<?> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    private void applyAndAnimateRemovals(ArrayList<?> newModels) {
        // Walks backwards, so removing index i leaves the indices of entries not yet visited
        // unchanged.
        for (int i = itemList.size() - 1; i >= 0; i--) {
            final Object model = itemList.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(ArrayList<?> newModels) {
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final Object model = newModels.get(i);
            if (!itemList.contains(model)) {
                // The insert index comes from the new list; surviving items may still be out of
                // order here, and the move pass puts them right.
                addItem(i, model);
            }
        }
    }

    private void applyAndAnimateMovedItems(ArrayList<?> newModels) {
        // Works from the last target position down, moving each model that sits at a different
        // index in itemList.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final Object model = newModels.get(toPosition);
            final int fromPosition = itemList.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Each mutator changes itemList first and then sends the matching notification, keeping the
     * RecyclerView's positions in step with the data.
     */
    public Object removeItem(int position) {
        final Object model = itemList.remove(position);
        notifyItemRemoved(position);
        return model;
    }

    public void addItem(int position, Object model) {
        itemList.add(position, model);
        notifyItemInserted(position);
    }

    public void moveItem(int fromPosition, int toPosition) {
        final Object model = itemList.remove(fromPosition);
        itemList.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * Returns a shallow copy: callers can change the returned list without affecting the adapter,
     * but the items themselves are shared.
     */
    public ArrayList<Object> getData () {
        return (ArrayList<Object>)itemList.clone();
    }

    /**
     * Stores the argument itself, with no copy and no notification; the unchecked cast accepts any
     * element type, and binding later casts by class.
     */
    public void setData(ArrayList<?> items){
        this.itemList = (ArrayList<Object>) items;
    }

    // Converts a server timestamp to "yyyy-MM-dd"; returns an empty string for null input
    private String convertDateFormat(String date) {
        Date dt = null;
        String spd = "";
        if (date != null) {
            // A new parser per call; parse reads from the start of the text, so trailing text
            // after the milliseconds is ignored, and it uses the device's default time zone.
            SimpleDateFormat parser = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            try {
                dt = parser.parse(date);
            } catch (
                    ParseException e) {
                // Unparseable input is logged and becomes an empty string rather than an
                // exception.
                e.printStackTrace();
                return spd;
            }
            SimpleDateFormat LocalFormat = new SimpleDateFormat(
                    "yyyy-MM-dd");
            spd = LocalFormat.format(dt).toString();
        }
        return spd;
    }

    /**
     * Walks the workpackageMeta JSON: classification_tree.children, then the child whose id is
     * "WorkPackage", then its property_set name, then that set under property_sets, then its
     * discipline options. The first option whose uid equals disciplineKey, ignoring case, supplies
     * the name. A break in the path or no match returns "-". The JSON is parsed again on every
     * call.
     */
    private String getDiscipline(String disciplineKey) {
        if (AppConstants.workpackageMeta != null) {
            String workPackageMeta = AppConstants.workpackageMeta;

            Gson gson = new Gson ();
            JsonObject jobj = gson.fromJson(workPackageMeta, JsonElement.class).getAsJsonObject();
            JsonObject classificationTree = (JsonObject) jobj.get("classification_tree");

            if (classificationTree.has("children")) {
                JsonArray children = classificationTree.get("children").getAsJsonArray();

                if (children.size() > 0) {

                    for (JsonElement child : children) {
                        JsonObject lastChild = (JsonObject) child;

                        if (lastChild.get("id").getAsString().equals("WorkPackage")) {
                            String childPropertySet = lastChild.get("property_set").getAsString();
                            JsonObject propertySets = jobj.getAsJsonObject("property_sets");

                            if (propertySets.has(childPropertySet)) {
                                JsonObject ChildPropertySet = propertySets.getAsJsonObject(childPropertySet);

                                if (ChildPropertySet.has("discipline")) {
                                    JsonObject disciplineObj = ChildPropertySet.getAsJsonObject("discipline");
                                    JsonArray optionsArray = disciplineObj.getAsJsonArray("options");

                                    for (JsonElement option : optionsArray) {
                                        WorkPackageStatus statusObj = gson.fromJson(option.getAsJsonObject(), WorkPackageStatus.class);
                                        if (statusObj.getUid().equalsIgnoreCase(disciplineKey)) {
                                            return statusObj.getName();
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return "-";
    }

    /**
     * Tints the view's current background with SRC_ATOP and sets the status text. "Active" and "In
     * Progress" are compared ignoring case and the rest exactly, and anything unmatched falls back
     * to the active color; for example, "completed" gets the active color.
     */
    private void getColorOfStatus (String statusString, TextView progress) {
        Drawable background = progress.getBackground();

        if (statusString.equalsIgnoreCase("Active")) {
            background.setColorFilter(context.getResources().getColor(R.color.status_active), PorterDuff.Mode.SRC_ATOP);
        }
        else if (statusString.equalsIgnoreCase("In Progress")) {
            background.setColorFilter(context.getResources().getColor(R.color.status_in_progress), PorterDuff.Mode.SRC_ATOP);
        }
        else if (statusString.equals("Completed")) {
            background.setColorFilter(context.getResources().getColor(R.color.status_completed), PorterDuff.Mode.SRC_ATOP);
        }
        else if (statusString.equals("Not Started")) {
            background.setColorFilter(context.getResources().getColor(R.color.status_not_started), PorterDuff.Mode.SRC_ATOP);
        }
        else if (statusString.equals("Closed")) {
            background.setColorFilter(context.getResources().getColor(R.color.status_closed), PorterDuff.Mode.SRC_ATOP);
        }
        else if (statusString.equals("On-Hold")) {
            background.setColorFilter(context.getResources().getColor(R.color.status_on_hold), PorterDuff.Mode.SRC_ATOP);
        }
        else if (statusString.equals("Reserved")) {
            background.setColorFilter(context.getResources().getColor(R.color.status_reserved), PorterDuff.Mode.SRC_ATOP);
        }
        else if (statusString.equals("Cancelled")) {
            background.setColorFilter(context.getResources().getColor(R.color.status_cancelled), PorterDuff.Mode.SRC_ATOP);
        }
        else {
            background.setColorFilter(context.getResources().getColor(R.color.status_active), PorterDuff.Mode.SRC_ATOP);
        }

        progress.setText(statusString);
        progress.setBackground(background);
    }
}
