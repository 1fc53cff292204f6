/*
 * Displays a PDF packaged in the app's assets inside a PDFView. The close button finishes the
 * activity without setting a result.
 */
package com.mivivan.smartbuild.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.mivivan.smartbuild.R;

public class SlaActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sla);

        PDFView pdfViewpdfView = findViewById(R.id.pdfView);
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);

        // The name must match a file in the assets folder for the load to find it.
        pdfViewpdfView.fromAsset("ppm_sla_app.pdf")
                .load();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_toolbar_close:
                finish();
                break;
        }
    }
}
