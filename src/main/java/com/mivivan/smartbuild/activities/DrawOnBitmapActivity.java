/*
 * Shows an image loaded from a content Uri in a DrawableImageView, lets the user toggle markup,
 * rename the image and save it, then uploads it through FileUploadService. On save,
 * finalBitmapTobeUploaded is written as a JPEG back to the source Uri and handed to the upload
 * service, whose callbacks this activity implements. With an issue id the uploaded file is then
 * attached to that issue by a REST call, which switches to a second endpoint once on a 404.
 * Without one the upload goes to a temporary path. Either way the uploaded path and fileName go
 * back to the caller through setResult. fileName, the Uris, both bitmaps and the save button's
 * enabled flag are shared between the click handler, the upload callbacks and the attach call.
 */
package com.mivivan.smartbuild.activities;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.loader.content.CursorLoader;

import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.core.UserPreference;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.rest.FileUploadService;
import com.mivivan.smartbuild.ui.DrawableImageView;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DrawOnBitmapActivity extends Activity implements View.OnClickListener, FileUploadService.OnFileUploadServiceListener {

    /**
     * Source image Uri from the "picUri" extra. Saving also overwrites this same Uri with the JPEG
     * output.
     */
    private Uri picUri;
    String fileName;
    String selected_path;
    /**
     * Starts disabled and is enabled only while markup mode is on, toggled through the markUp
     * button.
     */
    DrawableImageView choosenImageView;
    /**
     * bmp holds the decoded source image. alteredBitmap is not assigned in this class.
     */
    Bitmap alteredBitmap, bmp;
    Button savePicture, cancel, markUp;
    EditText editTextComment;
    /**
     * Blank bitmap with bmp's width, height and config, passed to the image view together with
     * bmp. It is the bitmap that is compressed and uploaded on save.
     */
    private Bitmap finalBitmapTobeUploaded;
    private Uri imageFileUri;
    ProgressBar imageloadingProgress;
    private TextView displayImageName;
    private ImageView editImageName;
    private String issueId;
    /**
     * Set to the saved image's Uri on every save, before the upload starts, so it is readable
     * statically even if the upload later fails.
     */
    public static Uri IMAGE_ATTACHMENT_PATH;
    public static String IMAGE_DESCRIPTION;
    private EditText popupEditName;
    /**
     * Selects the attach endpoint. It starts false, so the first attach uses
     * attachImageToIssueWithImagePath. A 404 flips it to true for the rest of this activity's
     * life.
     */
    boolean isIssueImageApiUpdated = false;


    /**
     * Launches the editor for a result with request code 3999. The issueId extra is added only
     * when the issue and its uid are non-null, and onCreate treats its absence as the temp-upload
     * case.
     */
    public static void startActivityResult(AppCompatActivity context, Issue issue, String picUri, String imageDesc, String path) {
        Intent i = new Intent(context, DrawOnBitmapActivity.class);
        i.putExtra("issue", issue);
        if (issue != null && issue.getUid() != null) {
            i.putExtra("issueId", issue.getUid());
        }
        i.putExtra("picUri", picUri);
        i.putExtra("imageDesc", imageDesc);
        i.putExtra("path", path);
        context.startActivityForResult(i, 3999);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_draw);

        choosenImageView = findViewById(R.id.ChoosenImageView);
        choosenImageView.setEnabled(false);
        cancel = findViewById(R.id.cancel);
        savePicture = findViewById(R.id.SavePictureButton);
        markUp = findViewById(R.id.add_image_mark_up);
        markUp.setText(getString(R.string.enble_markup));
        editTextComment = findViewById(R.id.et_image_marku_up_comment);

        editTextComment.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editTextComment.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editImageName = findViewById(R.id.edit_image_name);
        imageloadingProgress = findViewById(R.id.image_load_progress);
        displayImageName = findViewById(R.id.display_image_name);
        savePicture.setOnClickListener(this);
        editImageName.setOnClickListener(this);
        cancel.setOnClickListener(this);
        markUp.setOnClickListener(this);

        // A missing issueId leaves the field null, which later routes the save to the temporary
        // upload and skips the issue attach.
        if (getIntent().hasExtra("issueId")) {
            issueId = getIntent().getStringExtra("issueId");
        }

        if (getIntent().hasExtra("path")) {
            selected_path = getIntent().getStringExtra("path");
        }

        // Image loading starts only when a picUri extra is present. Without one both bitmaps stay
        // null, and save shows the generic error instead.
        if (getIntent().hasExtra("picUri")) {
            picUri = Uri.parse(getIntent().getStringExtra("picUri"));

            loadImage(picUri);
        }

        if (getIntent().hasExtra("imageDesc")) {
            editTextComment.setText(getIntent().getStringExtra("imageDesc"));
        }
        // Default name is "IMG_" plus a 15-character yyyyMMdd_HHmmss timestamp. This name, not the
        // comment text, is what gets uploaded and returned as imageDesc.
        String fileName = "IMG_";
        fileName += new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        this.fileName = fileName;
        displayImageName.setText(fileName);
    }

    /**
     * Decodes the image off the main thread and shows the progress bar while it runs. Any decode
     * failure is only logged, so onPostExecute may pass null bitmaps to the view.
     */
    private void loadImage(Uri picUri) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                imageloadingProgress.setVisibility(View.VISIBLE);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, decodeStream only reads the size into options
                    // and returns null. The second decode below replaces bmp with the full bitmap.
                    options.inJustDecodeBounds = true;

                    bmp = decodeUri(picUri, options);


                    options.inJustDecodeBounds = false;

                    bmp = decodeUri(picUri, options);


                    // The blank copy gets exactly the source dimensions, e.g. a 4000x3000 image
                    // yields a 4000x3000 empty bitmap in the same config.
                    finalBitmapTobeUploaded = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());


                } catch (Exception e) {
                    Log.v("ERROR", e.toString());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread, so the view is updated only after both bitmaps have
                // been built.
                choosenImageView.setNewImage(finalBitmapTobeUploaded, bmp);

                imageloadingProgress.setVisibility(View.GONE);
            }
        }.execute();
    }

    @Override
    public void onClick(View v) {
        if (v == cancel) {
            finish();
        } else if (v == markUp) {
            // The button's label doubles as the markup state. It is compared case-insensitively
            // against the enable string, so changing either string resource changes which branch
            // runs.
            if (markUp.getText().toString().equalsIgnoreCase(getString(R.string.enble_markup))) {
                choosenImageView.setEnabled(true);
                markUp.setText(getString(R.string.disable_markup));
            } else {
                choosenImageView.setEnabled(false);
                markUp.setText(getString(R.string.enble_markup));
            }
        } else if (v == editImageName) {
            openPopupForEdit();
        } else if (v == savePicture) {
            // With no network the button stays enabled and only a snackbar is shown, so nothing is
            // written to the Uri.
            if (UtilityFunctions.isNetworkAvailable(this)) {
                // Disabled to stop duplicate uploads. It is re-enabled on upload error, on network
                // failure, when permission must be requested and when no image has been loaded.
                v.setEnabled(false);
                permissionsToRequest = findUnAskedPermissions(new ArrayList<>(Arrays.asList(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})));
                //keep the permissions not granted yet, checked again in onRequestPermissionsResult

                if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Null when loading failed or no picUri was given.
                    if (finalBitmapTobeUploaded != null) {
                        // The output target is the same Uri the image was loaded from, so the
                        // original content is replaced.
                        imageFileUri = picUri;
                        OutputStream imageFileOutStream = null;
                        try {
                            // Compresses at quality 100. A failure here is only logged, and the
                            // broadcast and upload below still go ahead with whatever was written.
                            imageFileOutStream = getContentResolver().openOutputStream(imageFileUri);
                            finalBitmapTobeUploaded.compress(Bitmap.CompressFormat.JPEG, 100, imageFileOutStream);
                        } catch (Exception e) {
                            Log.v("EXCEPTION", e.getMessage());
                        } finally {
                            if (imageFileOutStream != null) {
                                try {
                                    imageFileOutStream.close();
                                } catch (IOException e) {
                                    Log.v("EXCEPTION", e.toString());
                                }
                            }
                        }
                        // Asks the media scanner to rescan the overwritten Uri so galleries pick
                        // up the new content.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageFileUri));
                        IMAGE_ATTACHMENT_PATH = imageFileUri;
                        IMAGE_DESCRIPTION = fileName;
                        // With an issue the upload continues in onSuccess and then
                        // attachPhotoToIssue. Without one it ends in uploadSuccessToTempPath.
                        if (issueId != null)
                            new FileUploadService(this, this, selected_path, fileName, AppConstants.tenantID, AppConstants.projectId, finalBitmapTobeUploaded).initiateFileUpload();
                        else
                            new FileUploadService(this, this, selected_path, fileName, AppConstants.tenantID, AppConstants.projectId, finalBitmapTobeUploaded).initiateFileUploadToTemp();
                    } else {
                        Toast.makeText(this, R.string.error_message_generic, Toast.LENGTH_SHORT).show();
                        v.setEnabled(true);
                    }
                } else {
                    // Re-enabled right away because the upload does not start here.
                    // onRequestPermissionsResult calls onClick(savePicture) again once the
                    // permission is granted.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ALL_PERMISSIONS_RESULT);
                    v.setEnabled(true);
                }
            } else
                UtilityFunctions.showNetworkErrorSnackBar(this, editTextComment.getRootView());
        }
    }

    /**
     * Opens a fresh stream for each call, since a decoded stream cannot be rewound for the second
     * pass. The finally block closes it even when decoding throws.
     */
    private Bitmap decodeUri(Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }

    private boolean checkFileNameSingleExtension(String fileNameL) {
        int count = 0;
        for (char ch : fileNameL.toCharArray()) {
            if (ch == '.') {
                count = count + 1;
            }
        }
        return count == 1;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles every request code the same way. Only the result code is checked, and the decode
        // here runs on the main thread, unlike loadImage.
        if (resultCode == Activity.RESULT_OK) {
            // The picked image's Uri. It replaces the displayed bitmaps but not picUri, so a later
            // save still writes to the original Uri.
            Uri path = data.getData();
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;

                bmp = decodeUri(path, options);

                options.inJustDecodeBounds = false;

                bmp = decodeUri(path, options);


                finalBitmapTobeUploaded = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());

                choosenImageView.setNewImage(finalBitmapTobeUploaded, bmp);

            } catch (Exception e) {
                Log.v("ERROR", e.toString());
            }
        }
    }


    /*****************************************
     * Permission Request
     **************************************/

    private final static int ALL_PERMISSIONS_RESULT = 107;
    private ArrayList<String> permissionsToRequest;
    private ArrayList<String> permissionsRejected = new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();

    /**
     * Returns the subset of wanted that is not yet granted, e.g. [WRITE_EXTERNAL_STORAGE] before a
     * grant and an empty list after.
     */
    private ArrayList<String> findUnAskedPermissions(ArrayList<String> wanted) {
        ArrayList<String> result = new ArrayList<>();

        for (String perm : wanted) {
            if (!hasPermission(perm)) {
                result.add(perm);
            }
        }

        return result;
    }

    /**
     * Below API 23 permissions are granted at install time, so true is returned without checking.
     * From 23 up the runtime grant state decides.
     */
    private boolean hasPermission(String permission) {
        if (canMakeSmores()) {
            return Build.VERSION.SDK_INT < 23 || checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    private void showMessageOKCancel(String message, DialogInterface.OnClickListener onClickListener) {
        new androidx.appcompat.app.AlertDialog.Builder(DrawOnBitmapActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", onClickListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * True from API 23 (Marshmallow) up, the first level with runtime permissions.
     */
    private boolean canMakeSmores() {
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        switch (requestCode) {

            case ALL_PERMISSIONS_RESULT:
                // permissionsToRequest was filled in onClick before the request was made. It is
                // re-checked here rather than read from grantResults.
                for (String perms : permissionsToRequest) {
                    if (hasPermission(perms)) {
                        // Each permission now granted replays the save click, which runs the whole
                        // save and upload from the start.
                        onClick(savePicture);
                    } else {
                        permissionsRejected.add(perms);
                    }
                }

                if (permissionsRejected.size() > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The rationale dialog appears only if the system says one should be shown
                        // for the first rejected permission. Its OK button asks again for every
                        // rejected permission under the same request code.
                        if (shouldShowRequestPermissionRationale(permissionsRejected.get(0))) {
                            showMessageOKCancel("These permissions are mandatory for the application. Please allow access.",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                requestPermissions(permissionsRejected.toArray(new String[permissionsRejected.size()]), ALL_PERMISSIONS_RESULT);
                                            }
                                        }
                                    });
                        }

                    }
                }

                break;
        }

    }

    @Override
    public void onUploadProgress(int percentage) {
        // Upload progress reuses the bar that shows while the image loads.
        imageloadingProgress.setProgress(percentage);
    }

    @Override
    public void onInit() {
        imageloadingProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(String uploadedFilePath, String uploadedFileName) {
        imageloadingProgress.setVisibility(View.GONE);
        // Only the issue upload attaches here. Temp uploads finish in uploadSuccessToTempPath.
        if (issueId != null) {
            attachPhotoToIssue(issueId, uploadedFileName, uploadedFilePath);
        }
    }

    /**
     * Posts the uploaded file's name, path and size to the issue attach endpoint chosen by
     * isIssueImageApiUpdated. A 404 on the first endpoint calls this method again with the flag
     * set, so at most one retry happens.
     */
    private void attachPhotoToIssue(final String issueId, final String fileName, final String uploadedFilePath) {
        File file = new File(imageFileUri.toString());
        long fileSize = 0;
        byte[] byteArray = new byte[(int) file.length()];
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(byteArray);
            fileInputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();

        // The reported size is the byte length of a fresh quality-100 JPEG compression of the
        // bitmap, not the size of the stored file.
        finalBitmapTobeUploaded.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream2);
        fileSize = byteArrayOutputStream2.size();

        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        JsonObject jsonObject = new JsonObject();
        // add the object key values
        jsonObject.addProperty("extension", "jpeg");
        jsonObject.addProperty("name", fileName);
        jsonObject.addProperty("path", uploadedFilePath);
        jsonObject.addProperty("size", fileSize);
        Call<JsonObject> call;
        if (isIssueImageApiUpdated) {
            call = apiInterface.attachImageToIssue(AppConstants.projectId, UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, issueId, jsonObject);
        } else {
            call = apiInterface.attachImageToIssueWithImagePath(AppConstants.projectId, UserPreference.getInstance(this).getUserId(), AppConstants.activeRoleId, issueId, jsonObject);
        }
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                imageloadingProgress.setVisibility(View.GONE);
                // Success needs a non-null body and no error body. The caller then gets the upload
                // path, fileName and the old Uri, and the activity closes.
                if (response.body() != null && response.errorBody() == null) {
                    Intent intent = new Intent();
                    intent.putExtra("uploadedFilePath", uploadedFilePath);
                    // The retry passes this same field as the name, while the first attach uses
                    // the name reported by onSuccess.
                    intent.putExtra("imageDesc", DrawOnBitmapActivity.this.fileName);
                    intent.putExtra("previousFileUri", imageFileUri.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (response.code() == 404 && !isIssueImageApiUpdated) {
                    // retry once with the other attach endpoint
                    isIssueImageApiUpdated = true;
                    attachPhotoToIssue(issueId, DrawOnBitmapActivity.this.fileName, uploadedFilePath);
                } else {
                    // Any other failure, including a second 404, shows "code : message" and
                    // re-enables save so the user can try again.
                    Toast.makeText(DrawOnBitmapActivity.this, response.code() + " : " + response.message(), Toast.LENGTH_LONG).show();
                    savePicture.setEnabled(true);
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Log error here since request failed
                imageloadingProgress.setVisibility(View.GONE);
                Toast.makeText(DrawOnBitmapActivity.this, t.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                Log.e("retro fail", t.toString());
                savePicture.setEnabled(true);
            }
        });
    }

    @Override
    public void onError(String error, int errorCode) {
        // Error callback from FileUploadService. It hides the progress bar and re-enables save for
        // another attempt.
        Toast.makeText(DrawOnBitmapActivity.this, error, Toast.LENGTH_SHORT).show();
        imageloadingProgress.setVisibility(View.GONE);
        Log.e("DrawOnBitmapActivity", error);
        savePicture.setEnabled(true);
    }

    @Override
    public void uploadSuccessToTempPath(String uploadedFilePath) {
        // Temp uploads return only the uploaded path and fileName. The previousFileUri extra is
        // set only in the issue attach path.
        Intent intent = new Intent();
        intent.putExtra("uploadedFilePath", uploadedFilePath);
        intent.putExtra("imageDesc", fileName);
        setResult(RESULT_OK, intent);
        DrawOnBitmapActivity.this.finish();
    }

    /**
     * Shows a dialog preset with the current fileName. Only submit with a non-blank name changes
     * it, and cancel keeps the old name.
     */
    public void openPopupForEdit() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.popup_edit_image_name, null);

        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        this.popupEditName = promptsView.findViewById(R.id.et_imageName);
        popupEditName.setText(fileName);
        final TextView submit = promptsView
                .findViewById(R.id.submit);

        final TextView cancel = promptsView
                .findViewById(R.id.cancel);

        final TextView errorString = promptsView
                .findViewById(R.id.error_string);
        // create alert dialog
        final androidx.appcompat.app.AlertDialog alertD = alertDialogBuilder.create();

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input counts as empty, so the error shows and the dialog stays
                // open.
                if (popupEditName.getText().toString().trim().equalsIgnoreCase("")) {
                    errorString.setVisibility(View.VISIBLE);
                } else {
                    errorString.setVisibility(View.GONE);
                    // The name is trimmed before use, e.g. "  site photo " becomes "site photo".
                    // That name is what is uploaded and returned as imageDesc.
                    fileName = popupEditName.getText().toString().trim();
                    displayImageName.setText(fileName);

                    alertD.cancel();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertD.cancel();
            }
        });

        alertD.show();

    }

    public String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        CursorLoader loader = new CursorLoader(this, uri, projection, null, null, null);
        Cursor cursor = loader.loadInBackground();
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String result = cursor.getString(column_index);
        return result;
    }

    @Override
    public void onSuccessTempFileDeletion(String message, int code) {
    }
}
