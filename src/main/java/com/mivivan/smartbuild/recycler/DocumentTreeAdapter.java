package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.Child;

import java.util.ArrayList;

/**
 * The document classification tree of the document filter (DocumentFilterFragment), as the callers
 * flatten it: parents before their children. Each row is a checkbox with the classification name,
 * indented by its level; checking it sets that node's selected flag, which the filter reads from
 * getData().
 */
public class DocumentTreeAdapter extends BaseAdapter {

    private static final int INDENT_DP = 16;

    Context mContext;
    private ArrayList<Child> data;
    /**
     * Told after a row's selection changes, when not null (the callers pass null).
     */
    private final View.OnClickListener selectionListener;

    public DocumentTreeAdapter(Context context, ArrayList<Child> data, View.OnClickListener selectionListener) {
        this.mContext = context;
        this.data = data;
        this.selectionListener = selectionListener;
    }

    public ArrayList<Child> getData() {
        return data;
    }

    /**
     * Swaps the list reference and redraws.
     */
    public void setData(ArrayList<Child> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_document_tree, parent, false);
        }
        final Child child = data.get(position);
        CheckBox checkBox = convertView.findViewById(R.id.checkbox_doc_classification);
        int indent = (int) (child.getLevel() * INDENT_DP * mContext.getResources().getDisplayMetrics().density);
        convertView.setPadding(indent, convertView.getPaddingTop(), convertView.getPaddingRight(), convertView.getPaddingBottom());
        checkBox.setText(child.getDisplayKeyName());
        checkBox.setChecked(child.isSelected());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                child.setSelected(((CheckBox) v).isChecked());
                if (selectionListener != null) {
                    selectionListener.onClick(v);
                }
            }
        });
        return convertView;
    }
}
