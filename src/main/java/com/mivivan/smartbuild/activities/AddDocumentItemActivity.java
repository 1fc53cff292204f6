/*
 * Lets the user add an item to an issue from one of three sources shown as a list: existing
 * documents, a gallery pick or a new camera photo. A tap in the inner adapter starts the documents
 * list or calls openGallery or openCamera. The gallery and camera paths first check runtime
 * permissions and continue in onRequestPermissionsResult once they are granted. A camera capture
 * writes to a file made by getOutFile; its path and URI are kept in fields, saved across
 * recreation and read by saveSendData before it hands off to DrawOnBitmapActivity. Results that
 * come back carrying an uploaded file path or a document list are copied into this activity's own
 * result, and the activity then finishes.
 */
package com.mivivan.smartbuild.activities;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.model.Issue;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Add Item (from camera,gallery,reference) for an issue
 */
public class AddDocumentItemActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request codes for the camera capture and the gallery pick; onActivityResult tells the two
     * returns apart by these values.
     */
    private static final int CAMERA_REQUEST = 1888;
    private static final int RESULT_LOAD_IMG = 1999;
    private static final String TAG = "MediaActivity";
    /**
     * Permission request codes; onRequestPermissionsResult uses them to decide which grant array
     * layout to inspect.
     */
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    private static final int MY_STORAGE_PERMISSION_CODE = 1000;
    private Toolbar toolbar;
    /**
     * Absolute path of the last camera output file, set by getOutFile, read by saveSendData and
     * passed along to DrawOnBitmapActivity.
     */
    protected String selectedImagePath;
    Issue issue;
    /**
     * Content URI string for that same file, as produced by the FileProvider in getOutFile.
     */
    String img_uri;
    private RecyclerView recyclerView;
    private AddDocumentItemAdapter itemsAdapter;

    public AddDocumentItemActivity() {
    }

    /**
     * Launches this screen with the issue as a serializable extra under request code 2999, so the
     * caller's onActivityResult receives the uploaded-file or document-list result set below.
     */
    public static void startActivityForResult(AppCompatActivity context, Issue issue) {
        Intent intent = new Intent(context, AddDocumentItemActivity.class);
        intent.putExtra("issue", issue);
        context.startActivityForResult(intent, 2999);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_item);

        // Without this extra, issue stays null and is passed on as null to the drawing screen.
        if(getIntent().hasExtra("issue")){
            issue = (Issue) getIntent().getSerializableExtra("issue");
        }

        // Restores the camera output path and URI, because the activity can be recreated while the
        // camera app is in front, and saveSendData needs both when the capture returns.
        if (savedInstanceState != null) {
            img_uri = savedInstanceState.getString("img_uri");
            selectedImagePath = savedInstanceState.getString("selectedImagePath");
        }


        toolbar = findViewById(R.id.wp_overview_toolbar);
        setSupportActionBar(toolbar);

        View closeButton = findViewById(R.id.btn_toolbar_close);
        closeButton.setOnClickListener(this);

        recyclerView = findViewById(R.id.recycler_new_items);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is given this activity and calls openGallery and openCamera on it directly
        // from item clicks.
        itemsAdapter = new AddDocumentItemAdapter(this);
        recyclerView.setAdapter(itemsAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("img_uri", img_uri);
        outState.putString("selectedImagePath", selectedImagePath);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_toolbar_close) {
            onBackPressed();
        }
    }

    void openCamera() {

        // From Android M on, both CAMERA and READ_EXTERNAL_STORAGE must already be granted;
        // otherwise all three permissions are requested and the capture is started later from
        // onRequestPermissionsResult. Below M, permissions are granted at install time, so the
        // intent is sent at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                openCameraIntent.putExtra("android.intent.extra.quickCapture", true);
                try {
                    // getOutFile also sets selectedImagePath and img_uri, which saveSendData reads
                    // when the camera returns. If file creation throws, the capture is not started.
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getOutFile());
                } catch (IOException e) {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
                    return;
                }
                openCameraIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
                startActivityForResult(openCameraIntent, CAMERA_REQUEST);
            } else {
                // The request order matters: onRequestPermissionsResult reads grantResults[0] and
                // [1] as CAMERA and READ_EXTERNAL_STORAGE.
                requestPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_CAMERA_PERMISSION_CODE);

            }
        } else {
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            openCameraIntent.putExtra("android.intent.extra.quickCapture", true);
            try {
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getOutFile());
            } catch (IOException e) {
                Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
                return;
            }
            openCameraIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(openCameraIntent, CAMERA_REQUEST);
        }


    }

    private boolean hasPermission(String permission) {
        // Below M there are no runtime permissions, so this reports true without checking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || this.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void openGallery() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only READ_EXTERNAL_STORAGE is checked before picking. On grant,
            // onRequestPermissionsResult calls openGallery again, which now takes the else branch.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_STORAGE_PERMISSION_CODE);
            } else {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                {
                    photoPickerIntent.setType("image/*");
                    startActivityForResult(photoPickerIntent, RESULT_LOAD_IMG);
                }
            }
        } else {
            Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            startActivityForResult(photoPickerIntent, RESULT_LOAD_IMG);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == MY_CAMERA_PERMISSION_CODE) {
            // Needs at least two results with the first two granted; the third,
            // WRITE_EXTERNAL_STORAGE, is not consulted. A cancelled dialog gives an empty array,
            // which falls into the denied branch.
            if (grantResults.length > 1 && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED))
            {
                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();
                Intent openCameraIntent = new Intent (MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getOutFile());
                } catch (IOException e) {
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
                    return;
                }
                openCameraIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

                startActivityForResult(openCameraIntent, CAMERA_REQUEST);
            }
            else{
                Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();

            }
        }

        // Only the first result, READ_EXTERNAL_STORAGE, decides whether the gallery opens.
        if(requestCode == MY_STORAGE_PERMISSION_CODE){
            if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
                openGallery();
            else
                Toast.makeText(this, "Permission denied", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Non-OK results, such as a cancelled capture or pick, are ignored, and the screen stays
        // open.
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {

                // A capture sent with EXTRA_OUTPUT returns no image data, so the photo is read
                // from the file named in selectedImagePath.
                saveSendData();
            } else if (requestCode == RESULT_LOAD_IMG) {

                try {
                    // The picked image's content URI goes to the drawing screen. A missing intent
                    // or URI throws here, and the catch turns that into the error toast.
                    Uri imageUri = data.getData();
                    DrawOnBitmapActivity.startActivityResult(this, issue, imageUri.toString(),"",selectedImagePath);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, "Something went wrong", Toast.LENGTH_LONG).show();
                }
            } else if(data != null && data.hasExtra("uploadedFilePath")) {
                String uploadedFilePath = data.getStringExtra("uploadedFilePath");
                String imageDesc = data.getStringExtra("imageDesc");

                Intent intent = new Intent();
                intent.putExtra("uploadedFilePath", uploadedFilePath);
                intent.putExtra("imageDesc", imageDesc);
                setResult(RESULT_OK, intent);
                finish();
            } else if(data != null && data.hasExtra("documentsToBeAttached")) {
                ArrayList<String> selectedItems = (ArrayList<String>) data.getSerializableExtra("documentsToBeAttached");

                Intent intent = new Intent();
                intent.putExtra("documentsToBeAttached", selectedItems);
                setResult(RESULT_OK, intent);
                finish();

            }

        }
    }

    /**
     * Reads the captured file's dimensions without decoding its pixels, derives an inSampleSize
     * from the shorter side, decodes with it, and then opens DrawOnBitmapActivity with the file's
     * content URI and path.
     */
    private void saveSendData() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(selectedImagePath, options);
        int width = options.outWidth;
        int height = options.outHeight;
        Log.d(TAG, "MediaActivity : image size : " + width + " ; " + height);

        int max = getResources().getDimensionPixelSize(R.dimen.image_loader_post_width);
        int scaleFactor = 1;
        // Scales only when either side exceeds max, dividing the shorter side by max and rounding.
        // With max 1000 px, a 4000 x 3000 photo is wider than tall, so the factor is round(3000 /
        // 1000) = 3; a 900 x 800 image keeps factor 1. The decoder rounds inSampleSize down to a
        // power of two.
        if (height > max || width > max) {
            if (width > height) {
                scaleFactor = Math.round((float) height / (float) max);
            } else {
                scaleFactor = Math.round((float) width / (float) max);
            }
        }
        Log.d(TAG, "MediaActivity : scaling image by factor : " + scaleFactor);

        BitmapFactory.Options decodingOptions = new BitmapFactory.Options();
        decodingOptions.inSampleSize = scaleFactor;

        Bitmap image = BitmapFactory.decodeFile(selectedImagePath, decodingOptions);

        // img_uri was set by getOutFile before the capture, or restored in onCreate after
        // recreation.
        DrawOnBitmapActivity.startActivityResult(this, issue, img_uri.toString(),"",selectedImagePath);
    }

    /**
     * Writes the bitmap as a new MediaStore image, named from the package name plus a millisecond
     * timestamp, then opens the drawing screen with the new entry's URI. Nothing happens if
     * WRITE_EXTERNAL_STORAGE is missing on M and above or if the bitmap is null. Write failures
     * are only logged.
     */
    void saveImage(Bitmap bitmap) {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

            if (bitmap != null) {

                ContentValues contentValues = new ContentValues(3);
                contentValues.put(MediaStore.Images.Media.DISPLAY_NAME,
                        getPackageName() + UtilityFunctions.getCurrentDatewithFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"));

                Uri imageFileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                try (OutputStream outputStream = getContentResolver().openOutputStream(imageFileUri)) {
                    // Quality 100 is the highest JPEG setting; the output stream closes when the
                    // try block ends.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                    DrawOnBitmapActivity.startActivityResult(this, issue, imageFileUri.toString(),"",selectedImagePath);
                } catch (Exception e) {
                    Log.v("EXCEPTION", e.getMessage());
                }

            }
        }
    }

    /**
     * Creates an empty file in the app-specific Pictures directory and returns a FileProvider
     * content URI for it, so the camera app can write there. createTempFile adds random digits
     * between prefix and suffix, so two captures in the same second still get distinct names. The
     * authority must match a FileProvider declared for the app, or getUriForFile throws.
     */
    protected Uri getOutFile() throws IOException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStamp = dateFormat.format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File outDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File out = File.createTempFile(imageFileName, ".jpg", outDir);

        //save the path inside the location of the file
        selectedImagePath = out.getAbsolutePath();

        Uri uri = FileProvider.getUriForFile(this, "com.smartbuild.android.fileprovider", out);
        img_uri=uri.toString();

        return uri;
    }

    /**
     * Holds the single label view of one source row.
     */
    class AddDocumentItemViewHolder extends RecyclerView.ViewHolder{
        TextView name;

        public AddDocumentItemViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.item_name);
        }
    }

    /**
     * Shows the three source labels. Each row's click action is chosen by its position, so the
     * order added in the constructor must stay 0 documents, 1 gallery, 2 camera.
     */
    class AddDocumentItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<String> items = new ArrayList<>();
        Context context;
        AppCompatActivity callingActivity;

        public AddDocumentItemAdapter(AppCompatActivity context){
            callingActivity = context;
            this.context = context;

            items.add(context.getResources().getString(R.string.from_documents));
            items.add(context.getResources().getString(R.string.from_device_photos));
            items.add(context.getResources().getString(R.string.take_a_photo));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View holderView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_new_document, parent, false);

            AddDocumentItemViewHolder holder = new AddDocumentItemViewHolder(holderView);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            String item = items.get(position);
            ((AddDocumentItemViewHolder)holder).name.setText(item);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position == 0){
                        // Started on this activity itself, so the chosen documents come back to
                        // its onActivityResult under request code 4999.
                        FolderDocumentsListActivity.startActivityForResult(callingActivity, 4999);

                    } else if(position == 1){
                        openGallery();

                    } else if(position == 2){
                        openCamera();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Replaces only the labels; clicks still map by position 0 to 2, regardless of the text
         * shown.
         */
        public void setData(ArrayList<String> items){
            this.items = items;
        }
    }
}
