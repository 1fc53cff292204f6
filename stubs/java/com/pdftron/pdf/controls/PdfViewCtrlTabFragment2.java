// Stand-in for the PDF SDK's com.pdftron.pdf.controls.PdfViewCtrlTabFragment2, written from the app's callers
// only. An androidx Fragment, made and added by the stand-in PdfViewCtrlTabHostFragment2 for its one file: its view
// is a stand-in PDFViewCtrl (file name and page count, no rendering) showing a PDFDoc opened from the file, with a
// ToolManager for that view; if the file cannot be opened, the error text is shown instead. It then tells its host,
// which calls the TabHostListeners. getPdfDoc() is the document the PDFViewCtrl shows now.
package com.pdftron.pdf.controls;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pdftron.common.PDFNetException;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.config.ToolManagerBuilder;
import com.pdftron.pdf.tools.ToolManager;

public class PdfViewCtrlTabFragment2 extends Fragment
{
    private static final String ARG_FILE_PATH = "file_path";

    private PDFViewCtrl mPdfViewCtrl;
    private ToolManager mToolManager;
    private boolean mOpened;

    public PdfViewCtrlTabFragment2()
    {
    }

    static PdfViewCtrlTabFragment2 newTab(String filePath)
    {
        PdfViewCtrlTabFragment2 tab = new PdfViewCtrlTabFragment2();
        Bundle args = new Bundle();
        args.putString(ARG_FILE_PATH, filePath);
        tab.setArguments(args);
        return tab;
    }

    /** The tag given to onTabDocumentLoaded: the file path. */
    String getTabTag()
    {
        Bundle args = getArguments();
        String path = args == null ? null : args.getString(ARG_FILE_PATH);
        return path == null ? "" : path;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        Context context = container != null ? container.getContext() : requireContext();
        FrameLayout frame = new FrameLayout(context);
        mPdfViewCtrl = new PDFViewCtrl(context);
        frame.addView(mPdfViewCtrl, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        mToolManager = ToolManagerBuilder.from().build(requireActivity(), mPdfViewCtrl);
        try
        {
            mPdfViewCtrl.setDoc(new PDFDoc(getTabTag()));
            mOpened = true;
        }
        catch (PDFNetException e)
        {
            mOpened = false;
            TextView error = new TextView(context);
            error.setGravity(Gravity.CENTER);
            error.setText(e.getMessage());
            frame.addView(error, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return frame;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (getParentFragment() instanceof PdfViewCtrlTabHostFragment2)
        {
            ((PdfViewCtrlTabHostFragment2) getParentFragment()).onTabReady(this, mOpened);
        }
    }

    public PDFViewCtrl getPDFViewCtrl()
    {
        return mPdfViewCtrl;
    }

    public ToolManager getToolManager()
    {
        return mToolManager;
    }

    public PDFDoc getPdfDoc()
    {
        return mPdfViewCtrl == null ? null : mPdfViewCtrl.getDoc();
    }
}
