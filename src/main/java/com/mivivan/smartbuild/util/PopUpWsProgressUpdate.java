/*
 * Builds a bottom-anchored progress-update sheet for a single work step. init_popup creates a
 * non-cancelable Dialog with the sheet style, inflates the popup layout into it, and stores each
 * child view in a field. Because every view field is set only by init_popup, it must run before
 * any code reads those fields. mContext must already hold a Context when init_popup runs, since it
 * is used for both the dialog and the inflater.
 */
package com.mivivan.smartbuild.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.WorkStep;

public class PopUpWsProgressUpdate {

    /**
     * Supplies the theme host for the Dialog and the LayoutInflater system service in init_popup,
     * so it must be set before that call.
     */
    Context mContext;
    ImageView icPlanitemType;
    View mPopView;
    private Dialog mBottomSheetDialog;
    private WorkStep mWorkStep;
    TextView mPopWpId;
    TextView popWpName;
    TextView uom;
    TextView progressLabel;
    SeekBar simpleSeekbar;
    TextView popDueDate;
    TextView wpAcctualStartDate;
    TextView wpAcctualEndDate;
    TextView btnUpdate;
    TextView btnCancel;
    LinearLayout layoutInstalledQty;
    EditText percentage_edit;
    EditText quantity;
    TextView mErrorStartDate;
    TextView mErrorEndDate;
    TextView plannedQty;
    TextView remainingQty;
    TextView label_qty_used;
    RelativeLayout layoutPercentageLabel;
    LinearLayout layoutQuantityLabel;
    ProgressBar popupProgressBar;
    FrameLayout layoutAccEndDate;


    public void init_popup() {
        mBottomSheetDialog = new Dialog(mContext, R.style.MaterialDialogSheet);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root layout's size params, which is why the
        // dialog window size is set explicitly a few lines below.
        mPopView = inflater.inflate(R.layout.popup_progress_update, null);
        mBottomSheetDialog.setContentView(mPopView);
        // With cancel disabled, neither the back key nor an outside touch closes the sheet, so
        // closing has to come from code.
        mBottomSheetDialog.setCancelable(false);

        // Full width with wrap-content height, combined with bottom gravity, makes the dialog sit
        // at the bottom of the screen like a sheet.
        mBottomSheetDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

        // Each lookup returns null if the id is not in the inflated layout, so these ids must
        // match popup_progress_update.
        mPopWpId = mPopView.findViewById(R.id.pop_wp_id);
        popWpName = mPopView.findViewById(R.id.pop_wp_name);
        progressLabel = mPopView.findViewById(R.id.progress_label);
        wpAcctualStartDate = mPopView.findViewById(R.id.ws_acc_start_date);
        popDueDate = mPopView.findViewById(R.id.wp_due_date);
        btnUpdate = mPopView.findViewById(R.id.update);
        btnCancel = mPopView.findViewById(R.id.cancel);

        icPlanitemType = mPopView.findViewById(R.id.ic_planitem_type);
        uom = mPopView.findViewById(R.id.qty_uom);
        simpleSeekbar = mPopView.findViewById(R.id.simpleSeekBar1);
        layoutInstalledQty = mPopView.findViewById(R.id.layout_installed_qty);
        plannedQty = mPopView.findViewById(R.id.planned_qty);
        remainingQty = mPopView.findViewById(R.id.remaining_qty);
        label_qty_used = mPopView.findViewById(R.id.label_qty_used);
        percentage_edit = mPopView.findViewById(R.id.percentage_edit);
        quantity = mPopView.findViewById(R.id.quantity);
        mErrorStartDate = mPopView.findViewById(R.id.error_start_date);
        mErrorEndDate = mPopView.findViewById(R.id.error_end_date);
        layoutPercentageLabel = mPopView.findViewById(R.id.layout_percentage_label);
        layoutQuantityLabel = mPopView.findViewById(R.id.layout_quantity_label);
        popupProgressBar = mPopView.findViewById(R.id.poup_progressbar);
        layoutAccEndDate = mPopView.findViewById(R.id.layout_acctual_end_date);
        wpAcctualEndDate = mPopView.findViewById(R.id.ws_acc_end_date);


    }

    public void bindWpData(WorkStep workStep) {
    }


}
