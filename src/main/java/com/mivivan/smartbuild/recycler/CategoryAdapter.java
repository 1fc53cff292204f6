package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.CommonFilterViewActivity;
import com.mivivan.smartbuild.activities.IssueCategoryFilter;
import com.mivivan.smartbuild.model.CommonWpFilterData;

import java.util.ArrayList;

/**
 * Category rows of the issue category filter (IssueCategoryFilter). A sub-category belongs to the
 * category whose id equals its own id. The checkbox selects or clears a whole category with all its
 * sub-categories; a tap on the row opens the category's sub-categories in CommonFilterViewActivity
 * (request 105, which the host handles). The row shows how many of them are selected, so a partly
 * selected category can be told apart.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

    /**
     * The request code IssueCategoryFilter.onActivityResult handles for a sub-category list.
     */
    private static final int REQUEST_CODE_SUB_CATEGORY = 105;

    AppCompatActivity callingActivity;
    Context mContext;
    ArrayList<CommonWpFilterData> mCategoryList, mSubCategoryList;

    public CategoryAdapter(AppCompatActivity callingActivity, Context context, ArrayList<CommonWpFilterData> categoryList,
                           ArrayList<CommonWpFilterData> subCategoryList) {
        this.callingActivity = callingActivity;
        this.mContext = context;
        setDataSet(categoryList, subCategoryList);
    }

    /**
     * Keeps both lists by reference; the caller calls notifyDataSetChanged.
     */
    public void setDataSet(ArrayList<CommonWpFilterData> categoryList, ArrayList<CommonWpFilterData> subCategoryList) {
        this.mCategoryList = categoryList;
        this.mSubCategoryList = subCategoryList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_issue_category, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final CommonWpFilterData category = mCategoryList.get(position);
        final ArrayList<CommonWpFilterData> subCategories = getSubCategories(category.getId());

        holder.name.setText(category.getName());
        int selectedCount = 0;
        for (CommonWpFilterData subCategory : subCategories) {
            if (subCategory.isSelected()) {
                selectedCount++;
            }
        }
        if (subCategories.isEmpty()) {
            holder.count.setText("");
        } else {
            holder.count.setText(selectedCount + "/" + subCategories.size());
        }
        holder.checkBox.setChecked(category.isSelected());

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = holder.checkBox.isChecked();
                for (CommonWpFilterData subCategory : subCategories) {
                    subCategory.setSelected(checked);
                }
                ((IssueCategoryFilter) callingActivity).update_category_list(category.getId(), checked, false);
                notifyDataSetChanged();
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host reads the parent category from the first returned item, so an empty
                // list is not opened.
                if (!subCategories.isEmpty()) {
                    CommonFilterViewActivity.startActivityForResult(callingActivity, "sub_category", category.getName(),
                            subCategories, REQUEST_CODE_SUB_CATEGORY);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCategoryList != null ? mCategoryList.size() : 0;
    }

    /**
     * The sub-categories whose id matches the category id, ignoring case, in list order.
     */
    private ArrayList<CommonWpFilterData> getSubCategories(String categoryId) {
        ArrayList<CommonWpFilterData> subCategories = new ArrayList<>();
        if (mSubCategoryList != null && categoryId != null) {
            for (CommonWpFilterData subCategory : mSubCategoryList) {
                if (categoryId.equalsIgnoreCase(subCategory.getId())) {
                    subCategories.add(subCategory);
                }
            }
        }
        return subCategories;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name, count;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.title_category);
            count = itemView.findViewById(R.id.category_selection_count);
            checkBox = itemView.findViewById(R.id.checkbox_category);
        }
    }
}
