/*
 * Shows a bottom-sheet dialog where the user edits a work package's percent done and its estimated
 * start and end dates, then sends them to the server. The constructor builds the views and fills
 * them from the work package; the seek bar and the percentage field keep each other in step. The
 * end-date row appears only at 100%. Update validates the input, posts it with Retrofit, and if
 * the package has predecessors or successors makes a second milestone call before it notifies the
 * caller. The caller is the list fragment, the dependency activity, or the overview fragment
 * through its static Handler.
 */
package com.mivivan.smartbuild.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.WPDependenciesActivity;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.fragments.NewWorkPackageOverViewFragment;
import com.mivivan.smartbuild.fragments.WorkPackageListFragment;
import com.mivivan.smartbuild.interaction.DateTimeListener;
import com.mivivan.smartbuild.model.ErrorReq;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopupWpProgressUpdate implements View.OnClickListener {
	TextView mPopWpId,mPopWpName,mBtnUpdate,mPopDueDate,mWpAcctualStartDate,mWpAcctualEndDate,mBtnCancel ;
	/**
	 * Hold the chosen dates in server format, the form sent in the request body; an empty start
	 * means no start date has been picked yet.
	 */
	String mUserSelectedStartDate = "",mUserSelectedEndDate ="";
	SeekBar mSimpleSeekbar;
	EditText mPercentageEdit;
	TextView mProgressLabel,mErrorStartDate,mErrorEndDate,mLblRemainingLateBy,mRemaingLateBy ;
	private Dialog mBottomSheetDialog;
	FrameLayout mLayoutAccEndDate;
	ProgressDialog mProgressDialog;
	/**
	 * True while the typed percentage rounds to more than 100; updateWithValidation refuses to
	 * send while it is set.
	 */
	boolean mErrorFlag = false ;
	private WorkPackage mWorkpackage ;
	Context mContext ;
	WorkPackageListFragment mWpFragment ;
	String mCallFrom ;
	View mPopView ;

	/**
	 * init_popup must run before bindWpData, because binding writes into the views that init_popup
	 * looks up.
	 */
	public PopupWpProgressUpdate(Context context, WorkPackage wp,WorkPackageListFragment mFragment,String mCallFrom){
		mContext = context ;
		mWorkpackage = wp ;
		mWpFragment = mFragment ;
		this.mCallFrom = mCallFrom ;
		init_popup();
		bindWpData(mWorkpackage);
	}

	public void init_popup(){
		mBottomSheetDialog = new Dialog (mContext, R.style.MaterialDialogSheet);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopView = inflater.inflate(R.layout.popup_wp_progress_update, null);
		mBottomSheetDialog.setContentView(mPopView);
		mBottomSheetDialog.setCancelable(false);
		mBottomSheetDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mBottomSheetDialog.getWindow().setGravity(Gravity.BOTTOM);

		mPopWpId = mPopView.findViewById(R.id.pop_wp_id);
		mPopWpName = mPopView.findViewById(R.id.pop_wp_name);
		mWpAcctualStartDate = mPopView.findViewById(R.id.ws_acc_start_date);
		mWpAcctualEndDate = mPopView.findViewById(R.id.ws_acc_end_date);
		mLayoutAccEndDate = mPopView.findViewById(R.id.layout_acctual_end_date);
		mPopDueDate = mPopView.findViewById(R.id.wp_due_date);

		mBtnUpdate = mPopView.findViewById(R.id.update);
		mBtnCancel = mPopView.findViewById(R.id.cancel);
		mSimpleSeekbar = mPopView.findViewById(R.id.simpleSeekBar);

		mPercentageEdit = mPopView.findViewById(R.id.percentage_edit);

		mErrorStartDate = mPopView.findViewById(R.id.error_start_date);
		mErrorEndDate = mPopView.findViewById(R.id.error_end_date);
		mLblRemainingLateBy = mPopView.findViewById(R.id.lbl_remaining_late_by);
		mRemaingLateBy        = mPopView.findViewById(R.id.remaing_late_by);

		// A non-cancelable spinner shared by the progress call and the milestone call.
		mProgressDialog = new ProgressDialog(mContext,false);

		mBtnUpdate.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		mWpAcctualStartDate.setOnClickListener(this);
		mWpAcctualEndDate.setOnClickListener(this);


		mSimpleSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {

				// Mirrors the seek bar into the text field, which fires the TextWatcher below; it
				// sets the same progress back, and the seek bar treats an unchanged value as no
				// change, so the two listeners do not loop.
				String mPercentage = progress+"";
				mPercentageEdit.setText(mPercentage);
				mPercentageEdit.setSelection(mPercentage.length());

				// Only at exactly 100 is the end-date row shown, prefilled with the estimated end
				// date or else the current time; below 100 the row is hidden, so the end date is
				// neither validated nor sent.
				if(progress == 100){

					mLayoutAccEndDate.setVisibility(View.VISIBLE);
					if(mWorkpackage.getEstimatedEndDate() != null)
						mUserSelectedEndDate = mWorkpackage.getEstimatedEndDate() ;
					else
						mUserSelectedEndDate = UtilityFunctions.getCurrentDateTime() ;
					String expDate = UtilityFunctions.getDisplayDateTimeFromServerFormat(mUserSelectedEndDate);
					mWpAcctualEndDate.setText(expDate);
				}
				else{
					mLayoutAccEndDate.setVisibility(View.GONE);
				}

			}
		});

		mPercentageEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String mProgress = mPercentageEdit.getText().toString().trim() ;
				if(!mProgress.equalsIgnoreCase("")) {
					int value;
					try {
						// Parses as a float and rounds, so "45.6" becomes 46; text that does not
						// parse, such as ".", is ignored and changes nothing.
						value = Math.round(Float.parseFloat(mProgress));
					} catch (NumberFormatException e) {
						return;
					}
					// "80" moves the seek bar to 80 and clears the error; "150" turns the text red
					// and sets mErrorFlag while the seek bar keeps its old value.
					if (value <= 100) {
						mPercentageEdit.setTextColor(Color.parseColor("#111111"));
						mSimpleSeekbar.setProgress(value);
						mErrorFlag  = false ;
					} else {
						mPercentageEdit.setTextColor(Color.parseColor("#FF0000"));
						mErrorFlag = true ;
					}
				}else{
					// Clearing the field moves the seek bar to 0; if that changes the bar,
					// onProgressChanged writes "0" back into the field.
					mSimpleSeekbar.setProgress(0);
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}


	public void bindWpData(WorkPackage wp){
		if(wp != null){
			if(wp.getName() != null)
				mPopWpId.setText(wp.getName());
			else
				mPopWpId.setText("-");

			if(wp.getDescription() != null && !wp.getDescription().equalsIgnoreCase("")){
				mPopWpName.setText(wp.getDescription());
			}else{
				mPopWpName.setText(mContext.getResources().getString(R.string.no_description));
			}

			// The cast truncates, so 45.7 puts the bar at 45; the text set next fires the watcher,
			// which rounds the shown text and sets the bar again. At 100 this also triggers
			// onProgressChanged, which shows the end-date row.
			mSimpleSeekbar.setProgress((int) wp.getPercentageDone());
			mPercentageEdit.setText("" + UtilityFunctions.getRoundedToZeroDec(wp.getPercentageDone()));

			if(wp.getEstimatedStartDate()!= null){
				mWpAcctualStartDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(wp.getEstimatedStartDate()));
				mUserSelectedStartDate = wp.getEstimatedStartDate();
			}else{
				// The label left here is what updateWithValidation compares against to detect that
				// no start date was chosen.
				mWpAcctualStartDate.setText(mContext.getResources().getString(R.string.choose_date));
			}


			if(wp.getEstimatedEndDate()!= null){
				mWpAcctualEndDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(wp.getEstimatedEndDate()));
				mUserSelectedEndDate = wp.getEstimatedEndDate();
			}else{
				// With no estimated end date, the current time is used as the end date that would
				// be sent.
				mUserSelectedEndDate = UtilityFunctions.getCurrentDateTime();
				String expDate = UtilityFunctions.getDisplayDateTimeFromServerFormat(mUserSelectedEndDate);
				mWpAcctualEndDate.setText(expDate);
			}


			if(wp.getPlannedEndDate()!= null){
				mPopDueDate.setText(UtilityFunctions.getDisplayDateTimeFromServerFormat(wp.getPlannedEndDate()));
				String mCurrentDate = UtilityFunctions.getCurrentDate();
				// getDifferenceValue returns a day count as text, or an empty string when there is
				// none; the count is parsed and passed to setRemainingDays for display.
				String remain = UtilityFunctions.getDifferenceValue(wp.getStatus(),mCurrentDate,
						UtilityFunctions.convertDateAsAppStandard(wp.getEstimatedEndDate()), UtilityFunctions.convertDateAsAppStandard(wp.getPlannedEndDate()), AppConstants.workpackageMeta);
				if(!remain.equalsIgnoreCase("")){
					int day = Integer.parseInt(remain);
					UtilityFunctions.setRemainingDays(mContext, mLblRemainingLateBy, mRemaingLateBy, day);
				}else{
					mRemaingLateBy.setText("-");
				}
			}else{
				mPopDueDate.setText("-");
				mRemaingLateBy.setText("-");
			}

		}

	}
	/**
	 * The dialog is shown only when a work package was given.
	 */
	public void showPopUp(){
		if(mWorkpackage != null)
			mBottomSheetDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Routes the two buttons and the two date fields, all registered in init_popup, to their
		// actions.
		switch (v.getId()){
			case R.id.cancel:
				mBottomSheetDialog.dismiss();
				break;
			case R.id.update:
				updateWithValidation();
				break;
			case R.id.ws_acc_start_date:
				openDateTimePicker("start_date", mWorkpackage);
				break;
			case R.id.ws_acc_end_date:
				openDateTimePicker("end_date", mWorkpackage);
				break;
		}

	}

	/**
	 * Checks run in order: a start date is chosen, the percentage is not over 100, and, only when
	 * the end-date row is visible, the start is not after the end. The progress sent comes from
	 * the seek bar, not the text field.
	 */
	public void updateWithValidation(){
		String buttonLabel = mContext.getResources().getString(R.string.choose_date) ;
		if(mWpAcctualStartDate.getText().toString().equalsIgnoreCase(buttonLabel)){
			UtilityFunctions.showErrorSnackBar(mContext, mWpAcctualStartDate.getRootView(), mContext.getResources().getString(R.string.update_error_msg));
		}else if(mErrorFlag){
			UtilityFunctions.showErrorSnackBar(mContext, mWpAcctualStartDate.getRootView(), mContext.getResources().getString(R.string.error_input));
		}
		else if(mLayoutAccEndDate.getVisibility() ==  View.VISIBLE && UtilityFunctions.compareDateTime(mUserSelectedStartDate,mUserSelectedEndDate).equalsIgnoreCase("greater")){
			UtilityFunctions.showErrorSnackBar(mContext, mWpAcctualStartDate.getRootView(), mContext.getResources().getString(R.string.error_input));
		}else{
			updateProgress(mUserSelectedStartDate,String.valueOf(mSimpleSeekbar.getProgress()),mUserSelectedEndDate);
		}
	}

	public void openDateTimePicker(String date_type, WorkPackage wp){
		String maxDate ="";
		String defaultDate ="";
		String minDate ="";

		// For start_date, maxDate carries the current time and minDate stays empty. For end_date,
		// minDate carries the chosen start date, or now if none is set, and maxDate stays empty.
		if(date_type.equalsIgnoreCase("start_date")){
			if(mUserSelectedStartDate.equalsIgnoreCase("") && wp.getEstimatedStartDate() != null){
				mUserSelectedStartDate = wp.getEstimatedStartDate() ;
			}
			maxDate = UtilityFunctions.getCurrentDateTime();
			defaultDate = mUserSelectedStartDate;
		}
		else{
			if(!mUserSelectedStartDate.equalsIgnoreCase("")) {
				minDate = mUserSelectedStartDate ;
			}else{
				minDate = UtilityFunctions.getCurrentDateTime();
			}
			defaultDate = mUserSelectedEndDate;
		}

		// The picker uses the default date as its starting value; date_type, captured by the
		// callback, decides which field the result updates.
		DateTimePicker datePickerDialog = new DateTimePicker(mContext,date_type, defaultDate, maxDate , minDate, new DateTimeListener() {

			@Override
			public void onDateTimeSelect(String date, String sDate,String formatedRemainingDateTime) {

				if(date_type.equalsIgnoreCase("start_date")){
					mWpAcctualStartDate.setText(date);
					// The displayed text and the stored server-format value come from separate
					// callback arguments.
					mUserSelectedStartDate = formatedRemainingDateTime;

					// The start date is checked against the end date only when the end-date row is
					// visible, while a new end date is always checked. A valid pair clears the
					// error markers on both fields.
					if(mLayoutAccEndDate.getVisibility() == View.VISIBLE ){
						if(UtilityFunctions.compareDateTime(mUserSelectedStartDate,mUserSelectedEndDate).equalsIgnoreCase("greater")){
							mErrorStartDate.setVisibility(View.VISIBLE);
							mWpAcctualStartDate.setError("");
						}else{
							mErrorStartDate.setVisibility(View.GONE);
							mWpAcctualStartDate.setError(null);
							mErrorEndDate.setVisibility(View.GONE);
							mWpAcctualEndDate.setError(null);
						}
					}
				}else {
					mWpAcctualEndDate.setText(date);
					mUserSelectedEndDate = formatedRemainingDateTime;
					if(UtilityFunctions.compareDateTime(mUserSelectedStartDate,mUserSelectedEndDate).equalsIgnoreCase("greater")){
						mErrorEndDate.setVisibility(View.VISIBLE);
						mWpAcctualEndDate.setError("");
					}else{
						mErrorEndDate.setVisibility(View.GONE);
						mWpAcctualEndDate.setError(null);
						mErrorStartDate.setVisibility(View.GONE);
						mWpAcctualStartDate.setError(null);
					}
				}

			}
		});
		datePickerDialog.showCalender();
	}

	/**
	 * Shows the spinner, then sends estimated_start_date and percentage_done; estimated_end_date
	 * is added only when the end-date row is visible, which means at 100%.
	 */
	private void updateProgress(String st_date,String value,String end_date){
		mProgressDialog.showDialog();
		ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);

		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("estimated_start_date",st_date);
		int percentage = Integer.parseInt(value) ;
		jsonObject.addProperty("percentage_done", percentage);
		if(mLayoutAccEndDate.getVisibility() == View.VISIBLE){
			String endDate = end_date ;
			jsonObject.addProperty("estimated_end_date", endDate);
		}

		// The work package's self value, with any double quotes removed, and the active role id
		// are passed along with the body.
		Call<JsonObject> call = apiInterface.setProgressOfWorkStep(mWorkpackage.getSelf().replaceAll("\"",""),AppConstants.activeRoleId,jsonObject);
		call.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				// A non-null body counts as success. With predecessors or successors, the spinner
				// and popup stay up until updateMilestone finishes; otherwise the list fragment is
				// notified first, then the dependency activity, then the overview Handler.
				if(response.body() !=null){
					if(mWorkpackage.getPredecessorsCount() > 0 || mWorkpackage.getSuccessorsCount() > 0){
						updateMilestone();

					}else{
						if(mWpFragment != null){
							mWpFragment.refreshList();
							mWpFragment.showMessage(mContext.getString(R.string.prompt_progress_update));
						}
						else if(mCallFrom.equalsIgnoreCase("dependency")){
							((WPDependenciesActivity)mContext).refreshList();
						}
						else{
							Handler handler = NewWorkPackageOverViewFragment.updatetHandler;
							if(handler !=null) {
								// The overview fragment receives a message whose bundle maps "wp"
								// to "show".
								Message m = handler.obtainMessage();
								Bundle b = new Bundle();
								b.putString("wp","show");
								m.setData(b);
								handler.sendMessage(m);
							}
						}
						mBottomSheetDialog.dismiss();
						mProgressDialog.dismissDialog();
					}
				}else{
					// On an error response, the server's error description is shown in a toast
					// when one can be read, and the popup stays open for another try.
					ErrorReq err = UtilityFunctions.readError(response.errorBody());
					if(err!= null && err.getErrorDesc()!= null){
						Toast.makeText(mContext, err.getErrorDesc(), Toast.LENGTH_SHORT).show();

					}
					mProgressDialog.dismissDialog();
				}

			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				// On network failure the spinner is hidden and the popup stays open with an error.
				mProgressDialog.dismissDialog();
				UtilityFunctions.showErrorSnackBar(mContext,mBottomSheetDialog.getWindow().findViewById(R.id.update),mContext.getString(R.string.error_message_generic));
			}
		});
	}

	/**
	 * Sends the active role, the user id, the project id and an array with the package uid in its
	 * first slot. Success is judged by HTTP 200 alone, and only then is the caller notified the
	 * same way as in updateProgress and the popup closed.
	 */
	public void updateMilestone(){
		ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
		String[] uids = new String[11];
		uids[0] = mWorkpackage.getUid();
		Call<JsonArray> call = apiService.upDateMileStone(AppConstants.activeRoleId,UserPreference.getInstance(mContext).getUserId(),AppConstants.projectId,
				uids);
		call.enqueue(new Callback<JsonArray>() {
			@Override
			public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
				if(response.code() == 200){
					if(mWpFragment != null){
						mWpFragment.refreshList();
						mWpFragment.showMessage(mContext.getString(R.string.prompt_progress_update));
					}else if(mCallFrom.equalsIgnoreCase("dependency")){
						((WPDependenciesActivity)mContext).refreshList();
					}
					else{
						Handler handler = NewWorkPackageOverViewFragment.updatetHandler;
						if(handler !=null) {
							Message m = handler.obtainMessage();
							Bundle b = new Bundle();
							b.putString("wp","show");
							m.setData(b);
							handler.sendMessage(m);
						}
					}
					mBottomSheetDialog.dismiss();

				}else{
					UtilityFunctions.showErrorSnackBar(mContext,mBottomSheetDialog.getWindow().findViewById(R.id.update),mContext.getString(R.string.error_message_generic));

				}

				// Reached on every response, so the spinner left showing by updateProgress is
				// always dismissed here.
				mProgressDialog.dismissDialog();
			}

			@Override
			public void onFailure(Call<JsonArray> call, Throwable t) {
				mProgressDialog.dismissDialog();
				UtilityFunctions.showErrorSnackBar(mContext,mBottomSheetDialog.getWindow().findViewById(R.id.update),mContext.getString(R.string.error_message_generic));

			}
		});
	}



}
