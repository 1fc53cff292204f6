/*
 * Shows a dialog in which the user picks how a document is exported: with the markup now visible,
 * with every stored markup, or with none. The constructor builds the dialog once, showPopup resets
 * the choice and shows it, and Export runs action_export, which calls one of three download
 * methods. The two markup options first build a flattened PDF in the app's own Downloads directory
 * from XFDF held by the hosting activity. The result is copied out through MediaStore on Android
 * 10 and above, or by a direct file write below that.
 */
package com.mivivan.smartbuild.util;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.activities.PdftronViewerActivity;
import com.mivivan.smartbuild.model.MarkupListData;
import com.pdftron.fdf.FDFDoc;
import com.pdftron.pdf.Convert;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.sdf.SDFDoc;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FilenameUtils;

/**
 * Serves as the click listener for both dialog buttons, so a single onClick routes Cancel and
 * Export.
 */
public class PopupExport implements View.OnClickListener {

    /**
     * Must be a PdftronViewerActivity: onClick and both generate methods cast it to reach the
     * bottom bar, the viewer and the markup list.
     */
    private Context mContext;
    private Dialog mPopupDialog;
    View mPopView;
    /**
     * Used only to find a root view on which the success snackbar is shown.
     */
    ImageButton mBtnDownload;
    private TextView mBtnExport, mBtnCancel;
    private RadioGroup mRadioExportGroup;
    private RadioButton mRadioVisibleMarkup, mRadioAllMarkup, mRadioNoMarkup;

    /**
     * mFilePath is the source document given to Convert.toPdf, or copied byte for byte when
     * exporting without markup; mDocName only supplies the output base name.
     */
    private String mFilePath, mDocName;
    /**
     * Base name of mDocName without extension, so "plan.dwg" becomes "plan"; every exported file
     * is named from it plus ".pdf".
     */
    String mFilenameWithoutExt;

    public PopupExport(Context mContext, String mDocName, String mFilePath, ImageButton mBtnDownload) {
        this.mContext = mContext;
        this.mDocName = mDocName;
        this.mFilePath = mFilePath;
        this.mBtnDownload = mBtnDownload;

        mFilenameWithoutExt = FilenameUtils.getBaseName(mDocName);

        // The dialog is built once here and reused by each showPopup call.
        init_popup();
    }

    public void init_popup() {
        mPopupDialog = new Dialog(mContext, R.style.MaterialDialogSheet);
        // inflate the layout of the popup window
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout params are not applied; the window size is
        // set explicitly below instead.
        mPopView = inflater.inflate(R.layout.popup_export, null);

        //fetch view from layout
        mBtnExport = mPopView.findViewById(R.id.btn_export);
        mBtnCancel = mPopView.findViewById(R.id.btn_cancel);
        mRadioExportGroup = mPopView.findViewById(R.id.export_radio_group);
        mRadioVisibleMarkup = mPopView.findViewById(R.id.visible_markup);
        mRadioAllMarkup = mPopView.findViewById(R.id.all_markup);
        mRadioNoMarkup = mPopView.findViewById(R.id.no_markup);

        //set click listeners
        mBtnCancel.setOnClickListener(this);
        mBtnExport.setOnClickListener(this);

        //default check button
        mRadioVisibleMarkup.setChecked(true);

        // set popup content view
        mPopupDialog.setContentView(mPopView);
        // Not cancelable, so back press and outside taps leave it open; only Cancel or Export
        // dismiss it and hide the activity's bottom bar.
        mPopupDialog.setCancelable(false);
        mPopupDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //position popup using gravity
        mPopupDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
    }

    public void showPopup() {
        // Resets the choice on every show, so the previous selection does not carry over to the
        // next export.
        mRadioVisibleMarkup.setChecked(true);

        mPopupDialog.show();
    }

    public void dissmissPopup() {
        mPopupDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                dissmissPopup();
                ((PdftronViewerActivity) mContext).hideBottombar();
                break;
            case R.id.btn_export:
                // The export runs synchronously before the dialog closes; IO failures are printed
                // inside the download methods, so the dialog still closes afterwards.
                action_export();

                dissmissPopup();
                ((PdftronViewerActivity) mContext).hideBottombar();
                break;
            default:
                break;
        }

    }

    private void action_export() {
        // The first checked button wins; the log branch runs only when none of the three is
        // checked.
        if (mRadioVisibleMarkup.isChecked()) {
            downloadfileWithVisibleMarkup();
        } else if (mRadioNoMarkup.isChecked()) {
            downloadOnlyPdf();
        } else if (mRadioAllMarkup.isChecked()) {
            downloadWithAllMarkup();
        } else {
            Log.i("Error", "No Selection");
        }
    }

    //Download file with all markup
    public void downloadWithAllMarkup() {
        // This local shadows the field: from here on mFilePath is the generated PDF, not the
        // source document.
        File mFilePath = generateWithAllMarkup();
        try {
            // From API 29 the file goes through MediaStore Downloads; older versions write
            // straight into the public Downloads directory.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                //Android 10 and above
                InputStream in = new FileInputStream(mFilePath);
                saveFile(mContext, in, "application/pdf", mFilenameWithoutExt);
            } else {
                // Below Android 10
                saveFileBelowVersionQ(mFilenameWithoutExt, mFilePath.getAbsolutePath());
            }
            // Reached only when saving returned without an IOException.
            showSuccessMessage();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void showSuccessMessage() {
        UtilityFunctions.showSuccessSnackBar(mContext, mBtnDownload.getRootView(), mContext.getString(R.string.download_success_msg));
    }

    //Download file with all visible markup
    public void downloadfileWithVisibleMarkup() {
        File mFilePath = generateFileWithVisibleMarkup();

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                //Android 10 and above
                InputStream in = new FileInputStream(mFilePath);
                saveFile(mContext, in, "application/pdf", mFilenameWithoutExt);
            } else {
                // Below Android 10
                saveFileBelowVersionQ(mFilenameWithoutExt, mFilePath.getAbsolutePath());
            }
            showSuccessMessage();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Download only pdf without markup
    public void downloadOnlyPdf() {
        // Uses the field mFilePath as is, with no conversion, so the saved bytes are those of the
        // source document under a ".pdf" name.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                //Android 10 and above
                InputStream in = new FileInputStream(mFilePath);
                saveFile(mContext, in, "application/pdf", mFilenameWithoutExt);
            } else {
                // Below Android 10
                saveFileBelowVersionQ(mFilenameWithoutExt, mFilePath);
            }
            showSuccessMessage();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //Generate the file with visible markup
    public File generateFileWithVisibleMarkup() {
        // Same path that generateWithAllMarkup uses, so each export overwrites the previous
        // intermediate file, for example the app's external Download folder plus "plan.pdf".
        String fdfFilePath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + mFilenameWithoutExt + ".pdf";
        File fdfFile = new File(fdfFilePath);

        PDFDoc pdfdoc = null;
        PDFDoc pdfDoc_pdf = null;
        try {
            pdfdoc = new PDFDoc();
            // Converts the source into an in-memory PDF and saves it without unused objects, so
            // the next step can reopen it from disk.
            Convert.toPdf(pdfdoc, mFilePath);
            pdfdoc.save(fdfFilePath, SDFDoc.SaveMode.REMOVE_UNUSED, null);

            // Only the markup currently in the viewer is taken, read as XFDF from the activity's
            // PDFViewCtrl.
            FDFDoc fin = FDFDoc.createFromXFDF(((PdftronViewerActivity) mContext).getXfdfmarkup(((PdftronViewerActivity) mContext).getPdfViewCtrl()));

            pdfDoc_pdf = new PDFDoc(fdfFile.getAbsolutePath());
            pdfDoc_pdf.fdfMerge(fin);

            // Flattening turns the merged annotations into page content before the final
            // linearized save over the same path.
            pdfDoc_pdf.flattenAnnotations(false);
            pdfDoc_pdf.save(fdfFile.getAbsolutePath(), SDFDoc.SaveMode.LINEARIZED, null);

        } catch (Exception e) {
            e.printStackTrace();
            // Deletes any partial output so a later read cannot pick up a half-written document.
            fdfFile.delete();
        } finally {
            // Both documents are closed on every path; closeDoc skips the null that is left when a
            // step threw before assignment.
            closeDoc(pdfdoc);
            closeDoc(pdfDoc_pdf);
        }

        // Returned even if a step above threw. The file is then removed, so the caller's read of
        // it fails.
        return fdfFile;
    }

    //generate pdf file with all markup
    public File generateWithAllMarkup() {
        String fdfFilePath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + File.separator + mFilenameWithoutExt + ".pdf";
        File fdfFile = new File(fdfFilePath);

        PDFDoc pdfdoc = null;
        PDFDoc pdfDoc_pdf = null;
        try {
            pdfdoc = new PDFDoc();
            Convert.toPdf(pdfdoc, mFilePath);
            pdfdoc.save(fdfFilePath, SDFDoc.SaveMode.REMOVE_UNUSED, null);

            pdfDoc_pdf = new PDFDoc(fdfFile.getAbsolutePath());
            // Each stored markup entry is parsed and merged onto the same document in list order;
            // an empty list yields the plain converted PDF.
            for (MarkupListData entry : ((PdftronViewerActivity) mContext).getAllMarkupList()) {
                FDFDoc fin = FDFDoc.createFromXFDF(entry.getMarkUp());
                pdfDoc_pdf.fdfMerge(fin);
            }

            pdfDoc_pdf.flattenAnnotations(false);
            pdfDoc_pdf.save(fdfFile.getAbsolutePath(), SDFDoc.SaveMode.LINEARIZED, null);

        } catch (Exception e) {
            e.printStackTrace();
            fdfFile.delete();
        } finally {
            closeDoc(pdfdoc);
            closeDoc(pdfDoc_pdf);
        }

        return fdfFile;
    }

    /**
     * Close errors are printed and swallowed so that closing one document cannot stop the other
     * from closing.
     */
    private static void closeDoc(PDFDoc doc) {
        if (doc == null) return;
        try {
            doc.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file into memory, writes it under a free name in public Downloads, then asks
     * the media scanner to index it. The buffer is sized by file.length() cast to int, so the file
     * must stay below 2 GB.
     */
    public void saveFileBelowVersionQ(String mFilenameWithoutExt, String filePath) throws IOException {
        File file = new File(filePath);
        FileInputStream fileInputStream = new FileInputStream(file);
        byte[] buf = new byte[(int) file.length()];
        DataInputStream dis = new DataInputStream(new BufferedInputStream((fileInputStream)));
        try {
            dis.readFully(buf);
        } finally {
            dis.close();
        }
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + File.separator;
        // getNewFile supplies a name that does not clash with an existing file.
        File myPath = getNewFile(path, mFilenameWithoutExt);
        try {
            FileOutputStream fo = null;
            fo = new FileOutputStream(myPath, true);

            fo.write(buf);

            fo.close();

            Log.i("saveData", "Data Saved");
        } catch (IOException e) {
            Log.e("SAVE DATA", "Could not write file " + e.getMessage());
            // Rethrown so the caller skips the success message.
            throw e;
        }
        // The scan broadcast makes the new file show up in media and download listings.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(myPath));
        mContext.sendBroadcast(intent);
    }

    /**
     * Returns path+filename.pdf, or else the first free name among "filename (1).pdf", "filename
     * (2).pdf" and so on. For example, if plan.pdf and plan (1).pdf exist, the loop tries (1) and
     * then (2) and returns plan (2).pdf. Only the unnumbered name is created here; a numbered one
     * is left for the writer to create.
     */
    public static File getNewFile(String path, String filename) throws IOException {
        File file = new File(path + filename + ".pdf");
        //If the file already exists, pick a numbered name; otherwise create it
        if (file.exists() && !file.isDirectory()) {
            int i = 0;
            while (file.exists()) {
                file = new File(path + filename + " (" + ++i + ")" + ".pdf");
            }
        } else if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /**
     * Asks MediaStore whether the top level of Downloads already holds an entry with this display
     * name; despite the parameter name, the argument is a display name, not a path.
     */
    public boolean fileExists(String filePath) {
        String[] projection = {
                MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Downloads.RELATIVE_PATH, MediaStore.Downloads.DATE_MODIFIED
        };
        // quotes in the name are doubled so they stay inside the SQL string literal
        String selection = MediaStore.Downloads.RELATIVE_PATH + "='" + Environment.DIRECTORY_DOWNLOADS + File.separator + "'" + " AND " + MediaStore.MediaColumns.DISPLAY_NAME + "='" + filePath.replace("'", "''") + "'";
        Uri image = CheckIfUriExistOnPublicDirectory(mContext, projection, selection);
        if (image != null) {
            return true;
        }
        return false;
    }

    /**
     * Picks a free display name, inserts a pending Downloads entry, copies the stream into it in
     * 4096-byte chunks, then clears IS_PENDING. If "plan.pdf" is taken it tries "plan (1).pdf",
     * then "plan (2).pdf", and so on.
     */
    private Uri saveFile(Context context, InputStream input, String mimeType, String displayName) throws IOException {
        //first check if file exist. if so change file name
        String newFileName = displayName + ".pdf";
        int nameVersionNumber = 1;
        while (fileExists(newFileName)) {
            newFileName = displayName + " (" + nameVersionNumber + ")" + ".pdf";
            nameVersionNumber++;
        }

        ContentResolver resolver = context.getContentResolver();
        Uri root = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        ContentValues details = new ContentValues();
        details.put(MediaStore.MediaColumns.DISPLAY_NAME, newFileName);
        details.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // While IS_PENDING is set, the entry stays hidden from other apps during writing.
        details.put(MediaStore.Downloads.IS_PENDING, true);
        Uri contentUri = null;
        OutputStream output = null;
        try {
            contentUri = resolver.insert(root, details);
            try {
                //try to write file to downloads folder
                ParcelFileDescriptor parcelFileDescriptor = mContext.getContentResolver().openFileDescriptor(contentUri, "w");
                FileOutputStream fileOutputStream = new FileOutputStream(parcelFileDescriptor.getFileDescriptor());
                byte[] data = new byte[4096];
                int count;
                while ((count = input.read(data)) > 0) {
                    fileOutputStream.write(data, 0, count);
                }
                fileOutputStream.close();
                input.close();
                parcelFileDescriptor.close();
            } catch (Exception e) {
                // Wrapped as an IOException so that the outer handler deletes the entry.
                throw new IOException(e);
            }
            details.clear();
            // Clearing the pending flag publishes the finished file.
            details.put(MediaStore.MediaColumns.IS_PENDING, 0);
            context.getContentResolver().update(contentUri, details, null, null);
            // The entry is reopened in append mode only to check that it can be written; nothing
            // is written and the finally block closes the stream.
            output = resolver.openOutputStream(contentUri, "wa");
            if (output == null) throw new IOException("Failed to get output stream.");
        } catch (IOException e) {
            // Don't leave an orphan entry in the MediaStore
            resolver.delete(contentUri, null, null);
            throw e;
        } finally {
            if (output != null) {
                output.close();
            }
        }
        return contentUri;
    }

    /**
     * Returns a URI built from the _ID of the first matching row, or null when the cursor is null
     * or empty; fileExists only checks it against null.
     */
    public static Uri CheckIfUriExistOnPublicDirectory(Context context, String[] projection, String selection) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                projection, selection, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {   // file present
                cursor.getString(0);
                long _id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Downloads.RELATIVE_PATH));
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Downloads.DATE_MODIFIED));
                // The cursor is closed on both the found and not-found paths.
                cursor.close();
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, _id);
            }
            cursor.close();
        }
        return null;
    }
}
