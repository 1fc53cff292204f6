/*
 * Holds a context, a category id and that category's list of CommonWpFilterData entries; it
 * extends no adapter class and draws nothing itself.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.mivivan.smartbuild.model.CommonWpFilterData;

import java.util.ArrayList;

public class SubCategoryAdapter {

    private int focusedItem = 0;
    Context mContext;
    AppCompatActivity callingActivity;
    ArrayList<CommonWpFilterData> mSubCategoryList;
    String categoryId;

    public SubCategoryAdapter(Context context, String categoryId, ArrayList<CommonWpFilterData> subCategoryList) {

        // Set the context
        this.mContext = context;
        // The list is kept by reference, not copied.
        mSubCategoryList = subCategoryList;
        this.categoryId = categoryId;
    }

}
