/*
 * Receives a document or photo, downloads its file with a progress bar, then opens the downloaded
 * path in PdftronViewerActivity. onCreate reads the file details and, when an extension is known,
 * makes sure storage read permission is held before starting DownloadController. The controller
 * reports back through onSuccessDownload or onErrorDownload. Items without an extension go to
 * DocumentViewerActivity instead. Back presses are refused, so the screen closes only on success,
 * from the error dialog, or after a permission refusal.
 */
package com.mivivan.smartbuild.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.controller.DownloadController;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.interaction.FileDownLoadListner;
import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.PhotoEntity;

public class NativeImageViewerActivity extends AppCompatActivity implements FileDownLoadListner {

    private String image_Path, fileObjectUid, fileObjectName, filePath, callType, extension, docPath;
    AlertDialog.Builder alert;
    private ProgressBar progressBar;
    TextView percent;
    private Document document;
    private PhotoEntity photoEntity;

    public static void startActivity(AppCompatActivity context, Document mDocument, PhotoEntity mImage, String callType) {

        Intent mIntent = new Intent(context, NativeImageViewerActivity.class);
        Bundle mBundle = new Bundle();
        // Either object may be omitted; onCreate checks the document first, so when both are
        // passed the photo is ignored.
        if (mDocument != null) mBundle.putSerializable("document", mDocument);
        if (mImage != null) mBundle.putSerializable("image", mImage);
        mBundle.putString("call_type", callType);
        mIntent.putExtras(mBundle);
        context.startActivity(mIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_image_viewer);
        progressBar = findViewById(R.id.progressBar);
        percent = findViewById(R.id.percent);

        if (getIntent().hasExtra("document")) {
            document = (Document) getIntent().getSerializableExtra("document");
            filePath = document.getFileInfoPath();
            // The document's own name is preferred, with the file info name used when it is null.
            if (document.getName() != null) {
                fileObjectName = document.getName();
            } else {
                fileObjectName = document.getFileInfoName();
            }
            callType = getIntent().getStringExtra("call_type");
            extension = document.getExtension();
            fileObjectUid = document.getFileInfoUid();
            // Quotes are removed and the first character dropped, e.g. "\"/docs/7\"" becomes
            // "docs/7".
            docPath = document.getSelf().replaceAll("\"", "").substring(1);
        } else if (getIntent().hasExtra("image")) {
            photoEntity = (PhotoEntity) getIntent().getSerializableExtra("image");
            filePath = photoEntity.getPath();
            fileObjectName = photoEntity.getName();
            fileObjectUid = photoEntity.getUid();
            extension = photoEntity.getExtension();
            docPath = photoEntity.getSelf().replaceAll("\"", "").substring(1);
        }

        // A null extension, which is also the case when neither extra was passed, skips the
        // download and hands both objects, either possibly null, to DocumentViewerActivity.
        if (extension != null) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
            } else {

                DownloadController mDownloadController = new DownloadController(this, this, progressBar, percent, fileObjectName);
                mDownloadController.getConvertedFilePath(fileObjectName, filePath, extension);
            }

        } else {
            DocumentViewerActivity.startActivity(this, document, photoEntity);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        String infoMsg = getResources().getString(R.string.error_wait_message);
        Toast.makeText(getApplicationContext(), infoMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            DownloadController mDownloadController = new DownloadController(this, this, progressBar, percent, fileObjectName);
            mDownloadController.getConvertedFilePath(fileObjectName, filePath, extension);
        } else if (permissions.length > 0 && !shouldShowRequestPermissionRationale(permissions[0])) {
            Toast.makeText(this, "Please grant storage permission from settings.", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }


    @Override
    public void onSuccessDownload(String image_Path) {
        Intent intent = new Intent(this, PdftronViewerActivity.class);
        intent.putExtra(AppConstants.path, image_Path);
        Bundle mCbundle = new Bundle();
        if (document != null) mCbundle.putSerializable("document", document);
        intent.putExtras(mCbundle);
        startActivity(intent);
        finish();
    }

    @Override
    public void onErrorDownload(String errorMsg) {
        showErrorAlert();
    }

    /**
     * The dialog cannot be dismissed without pressing OK, and OK closes the activity.
     */
    public void showErrorAlert() {
        alert = new AlertDialog.Builder(this, R.style.DialogTheme);
        alert.setTitle(R.string.error_message);
        alert.setMessage(R.string.error_download_file);
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
            }
        });
        alert.show();
    }

}
