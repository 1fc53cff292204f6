// Stand-in for the PDF SDK's com.pdftron.pdf.tools.ToolManager, written from the app's callers only. It has no
// drawing tools. It keeps the annotation modification listeners, the AnnotManager user and syncing listener,
// the read-only flag and the set of disabled ToolModes. The stand-in AnnotationToolbar's buttons call
// createAnnotation (stand-in plumbing, not called by the app): unless read-only or the button's tool mode is
// disabled, it merges one XFDF element of that kind (page 1, fixed rectangle, red, author = the AnnotManager
// user id, current date) into the shown PDFDoc, then calls onAnnotationsAdded on every listener and onLocalChange
// on the syncing listener. Nothing else calls the listeners (no modify or remove happens in the stand-in).
package com.pdftron.pdf.tools;

import android.os.Bundle;

import com.pdftron.common.PDFNetException;
import com.pdftron.fdf.FDFDoc;
import com.pdftron.pdf.Annot;
import com.pdftron.pdf.PDFDoc;
import com.pdftron.pdf.PDFViewCtrl;
import com.pdftron.pdf.Page;
import com.pdftron.pdf.PageIterator;
import com.pdftron.pdf.widget.toolbar.builder.ToolbarButtonType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ToolManager
{
    private static final Map<ToolbarButtonType, ToolMode> MODES = new EnumMap<>(ToolbarButtonType.class);
    private static final Map<ToolbarButtonType, String> ELEMENTS = new EnumMap<>(ToolbarButtonType.class);

    private static void tool(ToolbarButtonType type, ToolMode mode, String element)
    {
        MODES.put(type, mode);
        ELEMENTS.put(type, element);
    }

    static
    {
        tool(ToolbarButtonType.TEXT_HIGHLIGHT, ToolMode.TEXT_HIGHLIGHT, "highlight");
        tool(ToolbarButtonType.TEXT_UNDERLINE, ToolMode.TEXT_UNDERLINE, "underline");
        tool(ToolbarButtonType.TEXT_STRIKEOUT, ToolMode.TEXT_STRIKEOUT, "strikeout");
        tool(ToolbarButtonType.TEXT_SQUIGGLY, ToolMode.TEXT_SQUIGGLY, "squiggly");
        tool(ToolbarButtonType.STICKY_NOTE, ToolMode.TEXT_ANNOT_CREATE, "text");
        tool(ToolbarButtonType.INK, ToolMode.INK_CREATE, "ink");
        tool(ToolbarButtonType.SQUARE, ToolMode.RECT_CREATE, "square");
        tool(ToolbarButtonType.CIRCLE, ToolMode.OVAL_CREATE, "circle");
        tool(ToolbarButtonType.POLYGON, ToolMode.POLYGON_CREATE, "polygon");
        tool(ToolbarButtonType.POLY_CLOUD, ToolMode.CLOUD_CREATE, "polygon");
        tool(ToolbarButtonType.LINE, ToolMode.LINE_CREATE, "line");
        tool(ToolbarButtonType.POLYLINE, ToolMode.POLYLINE_CREATE, "polyline");
        tool(ToolbarButtonType.ARROW, ToolMode.ARROW_CREATE, "line");
        tool(ToolbarButtonType.SIGNATURE, ToolMode.SIGNATURE, "ink");
        tool(ToolbarButtonType.STAMP, ToolMode.RUBBER_STAMPER, "stamp");
        tool(ToolbarButtonType.IMAGE, ToolMode.STAMPER, "stamp");
        tool(ToolbarButtonType.ATTACHMENT, ToolMode.FILE_ATTACHMENT_CREATE, "fileattachment");
        tool(ToolbarButtonType.FREE_TEXT, ToolMode.TEXT_CREATE, "freetext");
    }

    private final PDFViewCtrl mPdfViewCtrl;
    private final List<AnnotationModificationListener> mListeners = new ArrayList<>();
    private final Set<ToolMode> mDisabled = EnumSet.noneOf(ToolMode.class);
    private boolean mReadOnly;
    private String mUserId = "";
    private AnnotManager.AnnotationSyncingListener mSyncingListener;

    /** Stand-in plumbing: made by ToolManagerBuilder.build. */
    public ToolManager(PDFViewCtrl pdfViewCtrl)
    {
        // Stores the view and nothing else; the SDK's ToolManager constructor also installs itself
        // as the PDFViewCtrl's tool manager, while this stub hooks nothing into the view.
        mPdfViewCtrl = pdfViewCtrl;
    }

    public void enableAnnotManager(String userId, String userName, AnnotManager.AnnotationSyncingListener listener)
    {
        mUserId = userId == null ? "" : userId;
        mSyncingListener = listener;
    }

    public void addAnnotationModificationListener(AnnotationModificationListener listener)
    {
        if (!mListeners.contains(listener))
        {
            mListeners.add(listener);
        }
    }

    public void removeAnnotationModificationListener(AnnotationModificationListener listener)
    {
        mListeners.remove(listener);
    }

    public void disableToolMode(ToolMode[] modes)
    {
        for (ToolMode mode : modes)
        {
            mDisabled.add(mode);
        }
    }

    public void enableToolMode(ToolMode[] modes)
    {
        for (ToolMode mode : modes)
        {
            mDisabled.remove(mode);
        }
    }

    public void setReadOnly(boolean readOnly)
    {
        mReadOnly = readOnly;
    }

    /**
     * Stand-in plumbing for the AnnotationToolbar buttons: adds one annotation of the button's kind to page 1
     * of the shown document and tells the listeners. Returns false when nothing was added.
     */
    public boolean createAnnotation(ToolbarButtonType type)
    {
        ToolMode mode = MODES.get(type);
        PDFDoc doc = mPdfViewCtrl == null ? null : mPdfViewCtrl.getDoc();
        if (mReadOnly || mode == null || mDisabled.contains(mode) || doc == null)
        {
            return false;
        }
        PageIterator pages = doc.getPageIterator();
        if (!pages.hasNext())
        {
            return false;
        }
        String name = UUID.randomUUID().toString();
        String date = pdfDate(new Date());
        String element = "<" + ELEMENTS.get(type) + " page=\"0\" rect=\"100,100,200,200\" color=\"#FF0000\""
                + " name=\"" + name + "\" title=\"" + escape(mUserId) + "\" subject=\"" + escape(type.name()) + "\""
                + " date=\"" + date + "\" creationdate=\"" + date + "\"/>";
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xfdf xmlns=\"http://ns.adobe.com/xfdf/\" xml:space=\"preserve\">";
        List<AnnotationModificationListener> listeners = new ArrayList<>(mListeners);
        try
        {
            doc.fdfMerge(FDFDoc.createFromXFDF(head + "<annots>" + element + "</annots></xfdf>"));
        }
        catch (PDFNetException e)
        {
            for (AnnotationModificationListener listener : listeners)
            {
                listener.annotationsCouldNotBeAdded(e.getMessage());
            }
            return false;
        }
        Page page = pages.next();
        Annot annot = page.getAnnot(page.getNumAnnots() - 1);
        Map<Annot, Integer> added = new HashMap<>();
        added.put(annot, page.getIndex());
        for (AnnotationModificationListener listener : listeners)
        {
            listener.onAnnotationsAdded(added);
        }
        if (mSyncingListener != null)
        {
            mSyncingListener.onLocalChange(head + "<add>" + element + "</add><modify /><delete /></xfdf>", name, mUserId);
        }
        return true;
    }

    private static String pdfDate(Date date)
    {
        String offset = new SimpleDateFormat("Z", Locale.US).format(date);
        return "D:" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(date)
                + offset.charAt(0) + offset.substring(1, 3) + "'" + offset.substring(3, 5) + "'";
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    public interface AnnotationModificationListener
    {
        void onAnnotationsAdded(Map<Annot, Integer> annots);

        void onAnnotationsPreModify(Map<Annot, Integer> annots);

        void onAnnotationsModified(Map<Annot, Integer> annots, Bundle extra);

        void onAnnotationsPreRemove(Map<Annot, Integer> annots);

        void onAnnotationsRemoved(Map<Annot, Integer> annots);

        void onAnnotationsRemovedOnPage(int pageNum);

        void annotationsCouldNotBeAdded(String errorMessage);
    }

    public enum ToolMode
    {
        ANNOT_EDIT,
        ANNOT_EDIT_LINE,
        ANNOT_EDIT_TEXT_MARKUP,
        ANNOT_EDIT_ADVANCED_SHAPE,
        ANNOT_EDIT_RECT_GROUP,
        FORM_FILL,
        RECT_LINK,
        INK_CREATE,
        FREE_HIGHLIGHTER,
        LINE_CREATE,
        ARROW_CREATE,
        RULER_CREATE,
        PERIMETER_MEASURE_CREATE,
        AREA_MEASURE_CREATE,
        RECT_AREA_MEASURE_CREATE,
        POLYLINE_CREATE,
        RECT_CREATE,
        OVAL_CREATE,
        SOUND_CREATE,
        FILE_ATTACHMENT_CREATE,
        POLYGON_CREATE,
        CLOUD_CREATE,
        TEXT_CREATE,
        CALLOUT_CREATE,
        TEXT_ANNOT_CREATE,
        TEXT_LINK_CREATE,
        FORM_CHECKBOX_CREATE,
        FORM_COMBO_BOX_CREATE,
        FORM_LIST_BOX_CREATE,
        FORM_SIGNATURE_CREATE,
        FORM_TEXT_FIELD_CREATE,
        FORM_RADIO_GROUP_CREATE,
        SIGNATURE,
        STAMPER,
        RUBBER_STAMPER,
        INK_ERASER,
        TEXT_HIGHLIGHT,
        TEXT_SQUIGGLY,
        TEXT_STRIKEOUT,
        TEXT_UNDERLINE,
        TEXT_REDACTION,
        RECT_REDACTION,
        FREE_TEXT_SPACING_CREATE,
        FREE_TEXT_DATE_CREATE
    }
}
