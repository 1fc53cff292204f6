/*
 * Uploads a bitmap as a JPEG through a chain of asynchronous calls, each started from the previous
 * call's callback. The chain asks the server for a temp folder, posts the file there as multipart
 * data, and confirms completion. It then either reports the temp path or moves the file to the
 * vault and deletes the temp copy. The shouldmovetoVault flag, set by the two initiate methods,
 * picks that ending. Every outcome reaches the caller only through the listener, and an error code
 * of 0 means the call failed without an HTTP response.
 */
package com.mivivan.smartbuild.rest;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.gson.JsonObject;
import com.mivivan.smartbuild.model.PhotoEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileUploadService {

    /**
     * Receives every result. Callbacks call it without a null check, so it must be set before any
     * request starts.
     */
    private OnFileUploadServiceListener onFileUploadServiceListener;
    private ApiInterface apiService;
    private Bitmap bitmap;
    private String fileName;
    private String localFilePath;
    private String tenantUID;
    private String projectUID;
    Context context;

    /**
     * Leaves the bitmap and local path unset and fileName null, so a later move to the vault takes
     * its name from the PhotoEntity passed in.
     */
    public FileUploadService(Context context, OnFileUploadServiceListener onFileUploadServiceListener
            , String tenantUID, String projectUID) {
        this.onFileUploadServiceListener = onFileUploadServiceListener;
        this.fileName = null;
        this.tenantUID = tenantUID;
        this.projectUID = projectUID;
        apiService =
                ApiClient.getClient().create(ApiInterface.class);
        this.context=context;
    }

    public FileUploadService(Context context,OnFileUploadServiceListener onFileUploadServiceListener
            , String localFilePath, String fileName, String tenantUID, String projectUID, Bitmap bitmap) {
        this.onFileUploadServiceListener = onFileUploadServiceListener;
        this.localFilePath = localFilePath;
        // The extension matches the JPEG encoding used in the upload; for example, a name of
        // site_01 is sent as site_01.jpg.
        this.fileName =fileName+".jpg";
        this.tenantUID = tenantUID;
        this.projectUID = projectUID;
        apiService =
                ApiClient.getClient().create(ApiInterface.class);
        this.context=context;
        this.bitmap=bitmap;
    }
    /**
     * Read in checkUploadCompleteToTempPath once the upload is confirmed. True moves the file on
     * to the vault; false stops at the temp path.
     */
    boolean shouldmovetoVault = false;

    public void setOnFileUploadServiceListener(OnFileUploadServiceListener onFileUploadServiceListener){
        this.onFileUploadServiceListener = onFileUploadServiceListener;
    }

    /**
     * onInit fires right after the first request is queued and before any response, since enqueue
     * returns at once.
     */
    public void initiateFileUploadToTemp() {
        shouldmovetoVault = false;
        getTempFilePath();
        onFileUploadServiceListener.onInit();
    }
    public void initiateFileUpload() {
        shouldmovetoVault = true;
        getTempFilePath();
        onFileUploadServiceListener.onInit();
    }

    /**
     * Starts the chain: the filePath in the server's answer becomes the folder the file is
     * uploaded into. A response without a body ends the chain with onError and the HTTP status
     * code.
     */
    public void getTempFilePath() {
        apiService.getTempPathToUploadFile().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(response.body()!=null) {
                    JsonObject jsonObject = response.body();
                    String tempFilePath = jsonObject.get("filePath").getAsString();
                    upLoadFileToTempPath(tempFilePath);
                }else{
                    onFileUploadServiceListener.onError("Response is empty",response.code());
                }

            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onFileUploadServiceListener.onError(t.getMessage(),0);
            }
        });
    }

    private void upLoadFileToTempPath(String tempPath) {
        final String tempFilePath = tempPath;

        MultipartBody.Part body=null;
        try {
            body = MultipartBody.Part.createFormData("", "", null);
        }catch(Exception e){
            e.printStackTrace();
        }

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is encoded in memory at JPEG quality 90 and sent as raw bytes. The
        // localFilePath field is not read here.
        bitmap.compress(Bitmap.CompressFormat.JPEG,90,stream);
        byte byte_arr[] = stream.toByteArray();
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), byte_arr);
        // The part is named file and carries fileName, which already ends in .jpg when the
        // seven-argument constructor was used.
        body =
                MultipartBody.Part.createFormData("file", fileName , requestFile);

        String descriptionString = fileName;
        RequestBody description =
                RequestBody.create(
                        MediaType.parse("text/plain"), descriptionString);

        // The temp folder from the first call is sent back as a text part so the server knows
        // where the file belongs.
        RequestBody folderContainer =
                RequestBody.create(
                        MediaType.parse("text/plain"), tempFilePath);

        // The count is fixed at 1 because each call sends a single file.
        RequestBody count =
                RequestBody.create(
                        MediaType.parse("text/plain"), "1");

        Call<Void> call = apiService.multiUploadOfFileToTempPath(
                body, folderContainer, description, count);

        call.enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                // Only status 200 continues the chain. Any other code, including other 2xx codes,
                // is reported as an upload error.
                if(response.code()==200){
                    checkUploadCompleteToTempPath(fileName, tempFilePath);
                }else{
                    onFileUploadServiceListener.onError("uploading file is unsuccessful",response.code());
                }

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                onFileUploadServiceListener.onError(t.getMessage(),0);
            }
        });
    }

    /**
     * The server's confirmation carries the file's path in the temp location. That path goes
     * either to the vault move or to uploadSuccessToTempPath.
     */
    private void checkUploadCompleteToTempPath(String fileName, String tempFilePath){
        apiService.fileUploadComplete(fileName, tempFilePath).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {
                if(response.body()!=null) {

                    JsonObject jsonObject = response.body();
                    String filePathAtTempLocationOnServer = jsonObject.get("filePath").getAsString();

                    if(shouldmovetoVault) {
                        moveFileToVault(tenantUID, projectUID, filePathAtTempLocationOnServer, null);
                    }else {
                        onFileUploadServiceListener.uploadSuccessToTempPath(filePathAtTempLocationOnServer);
                    }
                }else if(response.errorBody()!=null) {
                    // The error body's text is passed as the message, so the caller sees the
                    // server's own error. If reading it throws, the listener is not called.
                    try {
                        onFileUploadServiceListener.onError(response.errorBody().string(),response.code());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }else{
                    onFileUploadServiceListener.onError("oops something went wrong",0);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                onFileUploadServiceListener.onError(t.getMessage(),0);
            }
        });
    }

    /**
     * Moves a temp file into the tenant and project vault. When an entity with a path is given,
     * that path wins over filePath; for example, filePath tmp/a.jpg with entity path tmp/b.jpg
     * moves tmp/b.jpg.
     */
    public void moveFileToVault(String tenantUid, String projectUid, String filePath, PhotoEntity entity){
        String logicalPriFilePathatTempServerLoc = filePath;

        if(entity!=null && entity.getPath()!=null) {
            logicalPriFilePathatTempServerLoc = entity.getPath();
        }

        // This final copy lets the callback delete exactly the path that was sent in the move
        // request.
        final String movedFilePath = logicalPriFilePathatTempServerLoc;
        JsonObject moveFileJsonObject = new JsonObject();
        moveFileJsonObject.addProperty("tenantUID", tenantUid);
        moveFileJsonObject.addProperty("projectUID", projectUid);
        moveFileJsonObject.addProperty("filePath", logicalPriFilePathatTempServerLoc);

        apiService.moveFileToVault("application/json",
                moveFileJsonObject)
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if(response.body()!= null) {
                            JsonObject jsonObject = response.body();

                            // The returned filePath is the file's new location and is passed to
                            // onSuccess as the private path.
                            String physicalFilePath = jsonObject.get("filePath").getAsString();
                            String fileName = "";
                            // The reported name comes from the entity when one is given, otherwise
                            // from this service's fileName. With neither, onSuccess is skipped,
                            // but the temp file is still deleted.
                            if(entity!=null) {
                                fileName = entity.getName();

                                onFileUploadServiceListener.onSuccess(physicalFilePath,fileName);
                            }else if(FileUploadService.this.fileName!=null){
                                fileName = FileUploadService.this.fileName;
                                onFileUploadServiceListener.onSuccess(physicalFilePath,fileName);
                            }
                            // Deletes the temp path that was moved, the entity's path when it
                            // has one.
                            deleteFileFromTempLocation(movedFilePath);
                        }else if(response.errorBody()!=null){
                            try {
                                onFileUploadServiceListener.onError(response.errorBody().string(), response.code());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        onFileUploadServiceListener.onError(t.getMessage(),0);
                    }
                });
    }

    /**
     * A 200 is reported as deletion success. Any other status is reported through onError, with a
     * message noting that the upload itself had already succeeded.
     */
    public void deleteFileFromTempLocation(String filePath) {
        apiService.deleteFileFromTemp(filePath).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                if(response.code()==200){
                    onFileUploadServiceListener.onSuccessTempFileDeletion("File Deleted SuccessFully from Temporary path",response.code());
                }

                if(response.code()!=200){
                    onFileUploadServiceListener.onError("Upload successful. But temporary file faced a problem while deletion",response.code());
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                onFileUploadServiceListener.onError(t.getMessage(),0);
            }
        });
    }

    /**
     * Retrofit on Android delivers these callbacks on the main thread, so implementations may
     * update views directly.
     */
    public interface OnFileUploadServiceListener{
        void onInit();
        void onError(String errorMsg, int errorCode);
        void onUploadProgress(int progress);
        void uploadSuccessToTempPath(String tempPath);
        void onSuccess(String privatePath, String fileName);
        void onSuccessTempFileDeletion(String message, int statusCode);
    }
}
