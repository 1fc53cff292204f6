/*
 * Lists an issue's photos as rows with a name, an extension and a delete button, the button being
 * hidden when the issue is closed. Deletion first calls the image-path endpoint; a 404 switches
 * the adapter for good to the other endpoint and retries once, and a 204 removes the row. setData
 * inserts a blank placeholder at index 0, which getItemViewType reports as type 1, though
 * onCreateViewHolder builds the same holder for every type.
 */
package com.mivivan.smartbuild.recycler;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.fragments.PhotosFragment;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.model.PhotoEntity;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.util.UtilityFunctions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private final String issueId;
	Issue issue;
	PhotosFragment fragment;

	ArrayList<PhotoEntity> photoEntities;
	ImageLoader imageLoader;
	/**
	 * False means the image-path delete endpoint is used. The first 404 sets it to true, and it
	 * stays true for every later deletion made through this adapter.
	 */
	private boolean isIssueImageApiUpdated = false;


	public PhotoListAdapter(Issue issue, PhotosFragment fragment, ArrayList<PhotoEntity> photoEntities) {
		this.issue = issue;
		this.fragment = fragment;
		this.photoEntities = photoEntities;
		// Initialises the shared ImageLoader singleton with a default configuration built from the
		// fragment's activity, so the fragment must be attached when the adapter is made.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(fragment.getActivity()));
		this.issueId = issue.getUid();
	}

	public ArrayList<PhotoEntity> getPhotoEntities() {
		return photoEntities;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// infalte the item Layout
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyler_photos, parent, false);
		return new PhotoViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

		if (holder instanceof PhotoViewHolder) {
			PhotoViewHolder photoHolder = (PhotoViewHolder) holder;
			final PhotoEntity photoEntity = photoEntities.get(position);

			// set the data in items
			photoHolder.name.setText(photoEntity.getName());
			photoHolder.type.setText("" + photoEntity.getExtension());

			// The button is only hidden here, never made visible again in this method.
			if (issue.isClosed()) {
				photoHolder.buttonDelete.setVisibility(View.GONE);
			}
			photoHolder.buttonDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position captured at bind time is the one removed when the server
					// answers 204.
					deleteImage(photoEntity, position);
				}
			});

			photoHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	private void deleteImage(final PhotoEntity photoEntity, int position) {
		ApiInterface apiService =
				ApiClient.getClient().create(ApiInterface.class);

		Call<JsonObject> call;
		if (isIssueImageApiUpdated) {
			call = apiService.deleteImageOfIssue(
					AppConstants.projectId, UserPreference.getInstance(fragment.getContext()).getUserId()
					, AppConstants.activeRoleId, issueId, photoEntity.getUid());

		} else {
			call = apiService.deleteImageOfIssueWithImagePath(
					AppConstants.projectId, UserPreference.getInstance(fragment.getContext()).getUserId()
					, AppConstants.activeRoleId, issueId, photoEntity.getUid());
		}

		call.enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				// On 204 the entry at the captured position is removed and just that row is
				// animated out.
				if (response.code() == 204) {
					photoEntities.remove(position);
					notifyItemRemoved(position);
				} else if (response.code() == 404 && !isIssueImageApiUpdated) {
					// retry once with the other delete endpoint
					isIssueImageApiUpdated = true;
					// The recursive call runs with the flag now true, so it uses the other
					// endpoint. A second 404 shows a toast with the code and message, and other
					// status codes are ignored.
					deleteImage(photoEntity, position);
				} else if (isIssueImageApiUpdated && response.code() == 404) {
					Toast.makeText(fragment.getActivity(), response.code() + " : " + response.message(), Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				// The snackbar appears only when no network is available; every failure is logged.
				if (!UtilityFunctions.isNetworkAvailable(fragment.getActivity())) {
					UtilityFunctions.showNetworkErrorSnackBar(fragment.getActivity(), fragment.getView());
				}
				Log.e("retro fail", t.toString());
			}
		});

	}


	@Override
	public int getItemCount() {
		if (photoEntities != null) {
			return photoEntities.size();
		} else {
			return 0;
		}
	}

	/**
	 * Inserts into the caller's list, which is changed in place. Three photos become four items,
	 * and index 0 is an empty PhotoEntity.
	 */
	public void setData(ArrayList<PhotoEntity> photoEntities) {
		photoEntities.add(0, new PhotoEntity());
		this.photoEntities = photoEntities;
	}

	/**
	 * Fits the width to targetSize and scales the height by the aspect ratio: a 400x200 bitmap
	 * with target 100 gives ratio 2 and a 100x50 result. The else branch runs only when the ratio
	 * is not positive.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int targetSize) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float ratio = (float) width / height;

		Bitmap b;
		int newWidth;
		int newHeight;
		if (ratio > 0) {
			newWidth = targetSize;
			newHeight = (int) (targetSize / ratio);
		} else {
			newHeight = targetSize;
			newWidth = (int) (targetSize * ratio);
		}
		b = Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
		return b;
	}


	/**
	 * Anchors the menu on the btn_option_menu view inside v. The click listener returns false for
	 * every item.
	 */
	private void showPopup(View v, int position) {
		//creating a popup menu
		View btnOptionOfImage = v.findViewById(R.id.btn_option_menu);
		PopupMenu popup = new PopupMenu(fragment.getActivity(), btnOptionOfImage);
		//inflating menu from xml resource
		popup.getMenuInflater().inflate(R.menu.menu_photo_item, popup.getMenu());
		//adding click listener
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				item.getItemId();
				return false;
			}
		});
		//displaying the popup
		popup.show();
	}

	/**
	 * Position 0, where setData puts the placeholder, gets type 1, and every other position gets
	 * type 0.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position > 0) return 0;
		else return 1;
	}
}
