package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.HierarchyData;
import com.mivivan.smartbuild.model.ResourceItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Resource items of a work step grouped by base classification id (ResourceHierarchyFragment). A
 * group is headed by the classification's path name ("A > B") from the hierarchy list, or by the id
 * when the hierarchy has no node with that uid; its children are the resource rows (name, quantity,
 * unit) in the layout the other resource lists use.
 */
public class CustomExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<String> expandableListTitle;
    private final HashMap<String, ArrayList<ResourceItem>> expandableListDetail;
    private final ArrayList<HierarchyData> hierarchyData;

    public CustomExpandableListAdapter(Context context, List<String> expandableListTitle,
                                       HashMap<String, ArrayList<ResourceItem>> expandableListDetail,
                                       ArrayList<HierarchyData> hierarchyData) {
        this.context = context;
        this.expandableListTitle = expandableListTitle;
        this.expandableListDetail = expandableListDetail;
        this.hierarchyData = hierarchyData;
    }

    @Override
    public int getGroupCount() {
        return expandableListTitle != null ? expandableListTitle.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<ResourceItem> items = getItems(groupPosition);
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return expandableListTitle.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getItems(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        TextView title = convertView.findViewById(android.R.id.text1);
        title.setText(getClassificationName(expandableListTitle.get(groupPosition)));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recyler_material, parent, false);
        }
        ResourceItem resourceItem = (ResourceItem) getChild(groupPosition, childPosition);
        TextView title = convertView.findViewById(R.id.title_resource);
        TextView quantity = convertView.findViewById(R.id.resource_quantity);
        TextView unit = convertView.findViewById(R.id.resource_unit);
        // Rows are reused, so a missing value is shown as empty rather than left as it was.
        title.setText(resourceItem.getName() != null ? resourceItem.getName() : "");
        quantity.setText(resourceItem.getQuantity() != null ? resourceItem.getQuantity().toString() : "");
        unit.setText(resourceItem.getUomName() != null ? resourceItem.getUomName() : "");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private ArrayList<ResourceItem> getItems(int groupPosition) {
        return expandableListDetail != null ? expandableListDetail.get(expandableListTitle.get(groupPosition)) : null;
    }

    /**
     * The path name of the first hierarchy node whose uid matches, ignoring case; otherwise the id.
     */
    private String getClassificationName(String classificationId) {
        if (hierarchyData != null && classificationId != null) {
            for (HierarchyData data : hierarchyData) {
                if (classificationId.equalsIgnoreCase(data.getUid())) {
                    return data.getName();
                }
            }
        }
        return classificationId;
    }
}
