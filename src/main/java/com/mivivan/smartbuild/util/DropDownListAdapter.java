/*
 * Supplies rows for an option list shown in a PopupWindow, each row showing an OptionItem's name.
 * When a selection exists, the row with the same uid is drawn dark and the others grey. Tapping a
 * row writes its name into the TextInputEditText, clears that field's error, and records the row
 * as the selection. It then reports the row to the TypeSelectListener with the type string and
 * dismisses the popup. setData swaps the list for one supplied later, and a redraw still needs
 * notifyDataSetChanged.
 */
package com.mivivan.smartbuild.util;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.interaction.TypeSelectListener;
import com.mivivan.smartbuild.model.OptionItem;

import java.util.List;

public class DropDownListAdapter extends BaseAdapter {
    Context mContext;
    List<OptionItem> mLIstOption;
    TextInputEditText selection;
    PopupWindow mPopupWindow;
    private LayoutInflater inflater;
    DropDownViewHolder holder;
    String selected;
    OptionItem mDefaultSelectionOption;
    TypeSelectListener mListener;
    String mListenerType;

    public DropDownListAdapter(Context context, List<OptionItem> mSpinnerList, TextInputEditText selection
            , PopupWindow mPopupWindow, OptionItem mDefaultSelectionOption, String type, TypeSelectListener mListener) {
        mContext = context;
        this.mLIstOption = mSpinnerList;
        this.inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.selection = selection;
        this.mDefaultSelectionOption = mDefaultSelectionOption;
        this.mListener = mListener;
        this.mListenerType = type;
        this.mPopupWindow = mPopupWindow;
        // The default option's name is shown in the field immediately, before the list is ever
        // opened.
        if (mDefaultSelectionOption != null)
            selection.setText(mDefaultSelectionOption.getName());
    }

    @Override
    public int getCount() {
        return mLIstOption.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the OptionItem; use getSelectedItem or the list for the
        // option.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public void setData(List<OptionItem> filteredList) {
        mLIstOption = filteredList;
    }

    @Override
    public View getView(final int i, View v, ViewGroup parent) {
        if (v == null) {
            // The holder is stored as the view's tag so recycled rows reuse their looked-up
            // children instead of searching again.
            v = inflater.inflate(R.layout.spinner_list_view, null);
            holder = new DropDownViewHolder();
            holder.title = v.findViewById(R.id.title);
            holder.mn_layout = v.findViewById(R.id.mn_layout);
            v.setTag(holder);
        } else {
            holder = (DropDownViewHolder) v.getTag();
        }
        holder.title.setText(mLIstOption.get(i).getName());
        if (mDefaultSelectionOption != null) {
            // Options are matched by uid ignoring case, so two options with the same uid are both
            // drawn dark.
            if (mLIstOption.get(i).getUid().equalsIgnoreCase(mDefaultSelectionOption.getUid())) {
                holder.title.setTextColor(Color.parseColor("#111111"));
            } else {
                holder.title.setTextColor(Color.parseColor("#B6B5B5"));
            }
        }

        // A fresh listener is bound on each call and reads mLIstOption when clicked, so the
        // position refers to whatever list setData last installed.
        holder.mn_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selection.setText(mLIstOption.get(i).getName());
                selected = mLIstOption.get(i).getName();
                mDefaultSelectionOption = mLIstOption.get(i);
                selection.setError(null);

                mListener.onSelectDropdown(mDefaultSelectionOption, mListenerType);
                mPopupWindow.dismiss();
            }
        });
        return v;
    }

    /**
     * Stays null until a row is tapped, even when a default option was given to the constructor.
     */
    public String getSelected() {
        return selected;
    }

    public OptionItem getSelectedItem() {
        return mDefaultSelectionOption;
    }

    private class DropDownViewHolder {

        TextView title;
        LinearLayout mn_layout;
    }
}
