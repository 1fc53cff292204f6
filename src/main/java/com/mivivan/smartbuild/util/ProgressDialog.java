/*
 * Wraps a title-less Dialog with a transparent background that shows the progress layout;
 * cancelFlag decides whether the user can cancel it. Show and dismiss do nothing if no dialog
 * exists.
 */
package com.mivivan.smartbuild.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.mivivan.smartbuild.R;

public class ProgressDialog{
	private Dialog mDialog = null;
	private Context mContext;
	private boolean mCancelFlag;

	public ProgressDialog(Context activity, boolean cancelFlag){
		mContext = activity;
		mCancelFlag = cancelFlag;

		mDialog = new Dialog(mContext);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_progress);
		mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mDialog.setCancelable(mCancelFlag);

	}

	public void showDialog(){
		if (mDialog != null){
			mDialog.show();
		}
	}

	public void dismissDialog(){
		if (mDialog != null){
			mDialog.dismiss();
		}
	}
}
