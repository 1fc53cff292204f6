/*
 * Binds a list of markup entries into rows that show the name, author, last-modified time and
 * public/private status, with a visibility toggle, a checkbox and an overflow menu for the
 * markup's owner. Each row's selection and expansion flags live on its MarkupListData item, so
 * they survive view recycling. Every toggle recounts the selected items and mirrors "all selected"
 * onto the optional Switch; inside OpenMarkupActivity it also enables or disables the open button.
 * Expanding a row converts the file at mFilePath to a PDF, merges the markup's XFDF into it and
 * hands the annotations to a nested LayersAdapter. Delete and publish are Retrofit calls that ask
 * the BottomSheet to reload its list: delete on a 204, publish on any response.
 */
package com.mivivan.smartbuild.recycler;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.OpenMarkupActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.MarkupListData;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.BottomSheet;
import com.mivivan.smartbuild.util.UtilityFunctions;
import com.pdftron.common.PDFNetException;
import com.pdftron.fdf.FDFDoc;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.Convert;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.PageIterator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OpenMarkUpAdapter extends RecyclerView.Adapter<OpenMarkUpAdapter.ViewHolder> {

    /**
     * Only the row at this position is marked selected in onBindViewHolder, and nothing in this
     * class changes the value, so that row is always row 0.
     */
    private int focusedItem = 0;
    Context mContext;
    ArrayList<MarkupListData> mListData;
    /**
     * Stays null with the three-argument constructor; setStateSwitch checks for null, so the
     * switch is optional.
     */
    Switch mSwitch;
    String mFilePath;
    private Document mDocument;
    BottomSheet mBottomSheet;


    /**
     * The list is held by reference, so the selection and expansion flags this adapter sets are
     * visible to the caller through its own list. mDocument and mBottomSheet are needed by the
     * overflow actions (delete, edit, publish), so rows whose menu can open need this constructor.
     */
    public OpenMarkUpAdapter(Context context, Switch mSwitch, ArrayList<MarkupListData> list, String filepath, Document document, BottomSheet bm) {
        this.mContext = context;
        this.mListData = list;
        this.mFilePath = filepath;
        this.mSwitch = mSwitch;
        this.mDocument = document;
        mBottomSheet = bm;
    }

    public OpenMarkUpAdapter(Context context, ArrayList<MarkupListData> list, String filepath) {
        this.mContext = context;
        this.mListData = list;
        this.mFilePath = filepath;
    }

    /**
     * Caches the row's child views once per inflated row, so binding does not repeat the
     * findViewById lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        TextView name;
        TextView dateTime, markupBy, txtMarkupType;
        CheckBox checkBox;
        RecyclerView recyclerView;
        LinearLayout btnExpandLayer, layoutHide;
        ImageView imgHideLayer, btnOverflow, icMarkupType;


        public ViewHolder(View v) {
            super(v);

            name = v.findViewById(R.id.title_markup);
            markupBy = v.findViewById(R.id.title_markup_by);
            dateTime = v.findViewById(R.id.title_markup_date);
            txtMarkupType = v.findViewById(R.id.txt_markup_type);
            checkBox = v.findViewById(R.id.checkbox_markup);
            recyclerView = v.findViewById(R.id.recycler_markup_layer_list);
            btnExpandLayer = v.findViewById(R.id.btn_expand_layer);

            layoutHide = v.findViewById(R.id.layout_hide);
            imgHideLayer = v.findViewById(R.id.img_hide_layer);
            btnOverflow = v.findViewById(R.id.btn_overflow);
            icMarkupType = v.findViewById(R.id.ic_markup_type);
        }

        @Override
        public void onClick(View v) {

        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // infalte the item Layout
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_list_markup, parent, false);
        ViewHolder vh = new ViewHolder(v); // pass the view to View Holder
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Captured by every listener below, so a click changes the item that was bound, not
        // whatever sits at this position later.
        MarkupListData mFilterData = mListData.get(position);

        // set the data in items
        holder.itemView.setSelected(focusedItem == position);
        holder.getLayoutPosition();


        holder.name.setText(mFilterData.getMarkUpName());
        holder.checkBox.setChecked(mFilterData.isSelected());

        if (mFilterData.getUserName() != null) {
            holder.markupBy.setText(mContext.getResources().getString(R.string.mark_by) + " " + mFilterData.getUserName());
        }

        // A new layout manager and, below, a new empty LayersAdapter are made on every bind, so a
        // recycled row never keeps the previous item's layer list.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The stored value is a numeric timestamp string; see getDateTime.
        holder.dateTime.setText(getDateTime(mFilterData.getLastModifiedDate()));


        /* Hide or Unhide Layer*/
        int icon;
        String color;
        // A selected (visible) markup gets the unhide icon on white, and an unselected one gets
        // the hide icon on the translucent colour. The same pair is repeated in the layoutHide
        // listener, so both places must change together.
        if (mFilterData.isSelected()) {
            icon = R.drawable.unhide_layer;
            color = "#FFFFFF";
        } else {
            icon = R.drawable.hide_layer;
            color = "#ADC8DAEF";
        }

        LayersAdapter mLayerAdapter = new LayersAdapter(mContext, new ArrayList<>(), mFilterData.getUserName());
        holder.recyclerView.setAdapter(mLayerAdapter);

        // The overflow button is shown only when the markup's user UID equals the logged-in user's
        // UID, ignoring case; a null UID on the item would throw here.
        String id = UserPreference.getInstance(mContext).getUserInfo().getUid();

        if (mFilterData.getUserUID().equalsIgnoreCase(id)) {
            holder.btnOverflow.setVisibility(View.VISIBLE);
        } else {
            holder.btnOverflow.setVisibility(View.GONE);
        }

        holder.layoutHide.setBackgroundColor(Color.parseColor(color));
        setEditIcon(holder.imgHideLayer, icon);

        /*Show Public or Private Status of Markup*/

        int markupTypeIcon;
        String publishType;
        if (mFilterData.isPublic()) {
            publishType = mContext.getResources().getString(R.string.publish);
            markupTypeIcon = R.drawable.globe;
        } else {
            publishType = mContext.getResources().getString(R.string.str_private);
            markupTypeIcon = R.drawable.security;
        }
        holder.txtMarkupType.setText(publishType);


        // Hidden first so that a recycled row never shows another item's layers; the expansion
        // flag then decides whether to show it again.
        holder.recyclerView.setVisibility(View.GONE);

        setEditIcon(holder.icMarkupType, markupTypeIcon);

        // Annotations are reloaded from the files on every bind of an expanded row. Any exception
        // leaves an empty list, so the row still expands but shows no layers.
        if (mFilterData.isExpanded()) {
            ArrayList<Annot> list = new ArrayList<>();
            try {
                list = getAnnotInfo(mFilterData.getMarkUp(), mFilePath);
            } catch (Exception e) {
            }
            expandLayers(holder.recyclerView, list, mLayerAdapter);
        } else {
            collapseLayers(holder.recyclerView);
        }

        holder.btnOverflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openPopUp(holder.btnOverflow, mFilterData.getMarkUpName(), mFilterData);
            }
        });

        // Recomputed on every bind by scanning the whole list, so the switch always reflects the
        // current flags.
        setStateSwitch(mSwitch, isAllChecked(mListData));


        holder.layoutHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the same flag the checkbox is bound to, then recounts for the switch
                // before redrawing the toggle.
                mFilterData.setSelected(!mFilterData.isSelected());
                setStateSwitch(mSwitch, isAllChecked(mListData));

                int icon;
                String color;
                if (mFilterData.isSelected()) {
                    icon = R.drawable.unhide_layer;
                    color = "#FFFFFF";
                } else {
                    icon = R.drawable.hide_layer;
                    color = "#ADC8DAEF";
                }
                holder.layoutHide.setBackgroundColor(Color.parseColor(color));
                setEditIcon(holder.imgHideLayer, icon);

            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.checkBox.isChecked()) {
                    mFilterData.setSelected(true);
                } else {
                    mFilterData.setSelected(false);
                }
                setStateSwitch(mSwitch, isAllChecked(mListData));

                // Only OpenMarkupActivity has an open button, enabled while at least one markup is
                // selected; the viewers' sheet applies the selection when it collapses.
                if (!(mContext instanceof OpenMarkupActivity)) {
                    return;
                }
                // The open button is enabled while at least one item, in any row, is selected.
                if (checkSelection(mListData)) {
                    ((OpenMarkupActivity) mContext).enableBtnOpen();
                } else {
                    ((OpenMarkupActivity) mContext).disableBtnOpen();
                }


            }
        });


        holder.btnExpandLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag is read before it is flipped at the end of this method: if it was
                // collapsed, the layers are loaded and shown, and only then is the flag set to
                // expanded.
                if (mFilterData.isExpanded()) {
                    collapseLayers(holder.recyclerView);
                } else {
                    ArrayList<Annot> list = new ArrayList<>();
                    try {
                        list = getAnnotInfo(mFilterData.getMarkUp(), mFilePath);
                    } catch (Exception e) {
                    }
                    expandLayers(holder.recyclerView, list, mLayerAdapter);
                }
                mFilterData.setExpanded(!mFilterData.isExpanded());
            }
        });


    }

    /**
     * Stops at the first selected item; a null or empty list gives false.
     */
    public boolean checkSelection(ArrayList<MarkupListData> list) {
        boolean isChecked = false;
        if (list != null && list.size() > 0) {
            for (MarkupListData data : list) {
                if (data.isSelected()) {
                    isChecked = true;
                    break;
                }
            }
        } else {
            isChecked = false;
        }
        return isChecked;
    }

    @Override
    public int getItemCount() {
        if (mListData != null) {
            return mListData.size();
        } else {
            return 0;
        }

    }

    /**
     * Empties the shared list in place, so the caller's list is cleared too; no notify is sent, so
     * the caller must refresh the view.
     */
    public void clearData() {
        mListData.clear();
    }

    /**
     * On API 21 and later the drawable is resolved with the context's theme; older versions use
     * the single-argument overload.
     */
    public void setEditIcon(ImageView imageView, int icon) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT >= 21) {
            drawable = mContext.getResources().getDrawable(icon, mContext.getTheme());
        } else {
            drawable = mContext.getResources().getDrawable(icon);
        }
        imageView.setImageDrawable(drawable);
    }


    /**
     * Sorts the given list in place by markup name, with null names first and a case-sensitive
     * compareTo for the rest. For example, [null, "b", "C", "A"] becomes [null, "A", "C", "b"]. No
     * notify is sent.
     */
    public void setData(ArrayList<MarkupListData> mListData) {

        if (mListData != null && mListData.size() > 0) {
            Collections.sort(mListData, new Comparator<MarkupListData>() {
                @Override
                public int compare(MarkupListData lhs, MarkupListData rhs) {
                    if (lhs.getMarkUpName() == null) {
                        return (rhs.getMarkUpName() == null) ? 0 : -1;
                    }
                    if (rhs.getMarkUpName() == null) {
                        return 1;
                    }
                    return lhs.getMarkUpName().compareTo(rhs.getMarkUpName());
                }
            });
        }

        this.mListData = mListData;
    }


    /**
     * Replaces the nested adapter's contents with the given annotations and redraws them.
     */
    public void expandLayers(RecyclerView recyclerView, ArrayList<Annot> list, LayersAdapter mLayerAdapter) {
        recyclerView.setVisibility(View.VISIBLE);
        mLayerAdapter.setAnnotList(list);
        mLayerAdapter.notifyDataSetChanged();
    }

    public void collapseLayers(RecyclerView recyclerView) {
        recyclerView.setVisibility(View.GONE);

    }


    /**
     * Public markups hide edit and publish from the menu. Delete passes the markup name, which
     * reaches deleteMarkupApi as its markupId argument.
     */
    public void openPopUp(ImageView btnOverflow, String markupName, MarkupListData selectedItem) {

        PopupMenu popup = new PopupMenu(mContext, btnOverflow);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.menu_markup_list, popup.getMenu());

        if (selectedItem.isPublic()) {
            popup.getMenu().findItem(R.id.action_edit).setVisible(false);
            popup.getMenu().findItem(R.id.action_publish).setVisible(false);
        }

        //adding click listener
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                //handle menu item click
                if (item.getItemId() == R.id.action_delete) {
                    openSaveAlertPopup(markupName, btnOverflow);
                }

                if (item.getItemId() == R.id.action_edit) {
                    mBottomSheet.triggerEdit(selectedItem);
                }

                if (item.getItemId() == R.id.action_publish) {
                    publishMarkup(selectedItem.getMarkupUID(), btnOverflow);
                }

                // Returns true for every item, so every menu click counts as handled here.
                return true;

            }
        });
        //displaying the popup
        popup.show();

    }


    /**
     * Reuses the generic popup_alert layout, putting the delete confirmation text in its text
     * field. Confirm starts the delete request and then dismisses the dialog; cancel only
     * dismisses it.
     */
    public void openSaveAlertPopup(String markupNameMark, ImageView btnOverflow) {

        String markupName = markupNameMark;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        final View layout = inflater.inflate(R.layout.popup_alert, null);

        AlertDialog.Builder dialog_builder = new AlertDialog.Builder(mContext);
        //this is set the view from XML inside AlertDialog
        dialog_builder.setView(layout);

        TextView confirmBtn = layout.findViewById(R.id.submit);
        TextView cancelBtn = layout.findViewById(R.id.cancel);
        TextView textView = layout.findViewById(R.id.et_imageName);
        textView.setText(mContext.getString(R.string.delete_confirmation));

        final AlertDialog alert = dialog_builder.create();
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMarkupApi(markupName, btnOverflow);
                alert.cancel();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.cancel();
            }
        });

        alert.show();
    }


    /**
     * The BottomSheet's progress bar is shown for the request and hidden in both callbacks. The
     * body {"is_public": true} publishes the markup, and any HTTP response, whatever its status,
     * reloads the markup list, while a transport failure shows the generic error.
     */
    public void publishMarkup(String markupUid, ImageView btnOverflow) {


        mBottomSheet.mProgressBar.setVisibility(View.VISIBLE);
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);
        String userId = UserPreference.getInstance(mContext).getUserId();

        // Every double quote is stripped from the stored self path before use, so a value held as
        // "\"/a/b\"" is sent as /a/b.
        String roleId = getActiveRoleId(AppConstants.roleAdmin, mDocument.getFileSelfpath().replaceAll("\"", ""));

        JsonObject mObject = new JsonObject();
        mObject.addProperty("is_public", true);
        Call<JsonObject> call = apiService.publishMarkup(roleId, userId, mDocument.getFileSelfpath().replaceAll("\"", ""), markupUid, mObject);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                int statusCode = response.code();

                mBottomSheet.mProgressBar.setVisibility(View.GONE);
                mBottomSheet.openMarkupList();

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                mBottomSheet.mProgressBar.setVisibility(View.GONE);

                UtilityFunctions.showErrorSnackBar(mContext, btnOverflow.getRootView(), mContext.getString(R.string.error_message_generic));

            }
        });


    }

    /**
     * The file name falls back from getName to getFileInfoName, and to an empty string when both
     * are null. Only a 204 counts as success: it shows a message with the id appended and reloads
     * the list, and any other status or a failure shows the generic error.
     */
    public void deleteMarkupApi(String markupId, ImageView btnOverflow) {

        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        String userId = UserPreference.getInstance(mContext).getUserId();
        String roleId = getActiveRoleId(AppConstants.roleAdmin, mDocument.getFileSelfpath().replaceAll("\"", ""));

        String name = "";
        if (mDocument.getName() != null) {
            name = mDocument.getName();
        } else if (mDocument.getFileInfoName() != null) {
            name = mDocument.getFileInfoName();
        }


        Call<JsonObject> call = apiService.deleteMarkup(roleId, userId,
                mDocument.getFileInfoUid().replaceAll("\"", ""), name,
                mDocument.getFileSelfpath().replaceAll("\"", ""), markupId, AppConstants.projectId);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                int statusCode = response.code();

                if (statusCode == 204) {

                    UtilityFunctions.showSuccessSnackBar(mContext, btnOverflow.getRootView(), mContext.getString(R.string.success_delete) + markupId);
                    mBottomSheet.openMarkupList();
                } else {
                    UtilityFunctions.showErrorSnackBar(mContext, btnOverflow.getRootView(), mContext.getString(R.string.error_message_generic));
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                UtilityFunctions.showErrorSnackBar(mContext, btnOverflow.getRootView(), mContext.getString(R.string.error_message_generic));

            }
        });

    }

    /**
     * Returns the admin role id only when isAdminUser is true and the path contains "tenant";
     * every other case gives AppConstants.activeRoleId.
     */
    public String getActiveRoleId(boolean isAdminUser, String view_token_path) {
        String activeId;
        if (isAdminUser) {
            if (view_token_path.contains("tenant")) {
                activeId = AppConstants.adminActiveID;

            } else {
                activeId = AppConstants.activeRoleId;
            }

        } else {
            activeId = AppConstants.activeRoleId;
        }
        return activeId;

    }


    /**
     * Returns true when the count of selected items equals the size, so an empty list counts as
     * all checked; a null list would throw.
     */
    public boolean isAllChecked(ArrayList<MarkupListData> mListData) {
        int count = 0;
        for (MarkupListData data : mListData) {
            if (data.isSelected()) {
                count++;
            }
        }

        if (mListData.size() == count) {
            return true;
        } else {
            return false;
        }
    }

    public void setStateSwitch(Switch mSwitch, boolean state) {
        if (mSwitch != null) {
            mSwitch.setChecked(state);
        }
    }

    /**
     * The string is parsed as a double and truncated to whole milliseconds since the epoch, so
     * "12345.9" becomes 12345. It is formatted in the default time zone before conversion for
     * display. A non-numeric string throws NumberFormatException, which onBindViewHolder does not
     * catch.
     */
    public String getDateTime(String date) {
        Long dateReplace = (long) Double.parseDouble(date);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        String currentDateandTime = sdf.format(new Date(dateReplace));
        return UtilityFunctions.getDisplayDateTimeFromServerFormat(currentDateandTime);
    }


    /**
     * Builds a fresh PDFDoc from the file at path, merges the markup's XFDF into it, and walks
     * every page in order. Annotations that are valid and not of type 15 are collected, so the
     * result holds all of them in page order.
     */
    public ArrayList<Annot> getAnnotInfo(String markupPath, String path) throws PDFNetException {

        ArrayList<Annot> mListLayer = new ArrayList<>();
        PDFDoc doc = new PDFDoc();
        Convert.toPdf(doc, path);

        doc.fdfMerge(FDFDoc.createFromXFDF(markupPath));

        PageIterator itr = doc.getPageIterator();
        while (itr.hasNext()) {
            Page page = itr.next();
            int nAnnots = page.getNumAnnots();
            for (int a = 0; a < nAnnots; ++a) {
                Annot annot = page.getAnnot(a);
                int annotType = annot.getType();
                if (annot.isValid() && annotType != 15) {
                    mListLayer.add(annot);
                }
            }
        }
        return mListLayer;
    }
}
