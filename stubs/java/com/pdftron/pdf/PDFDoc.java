// Stand-in for the PDF SDK's com.pdftron.pdf.PDFDoc, written from the app's callers only. It is not a PDF
// renderer or writer. What it does:
// - PDFDoc(path) reads the file's bytes (it must start like a PDF) and counts its pages from those bytes
//   (page objects, also inside compressed object streams; else the largest /Count; at least 1).
// - Annotations are held as XFDF: fdfMerge(FDFDoc) splits the XFDF's <annots> into one Annot per top-level
//   element, keeping each element's exact text; fdfExtract(int) rebuilds XFDF from those texts inside the frame
//   (text before and after the annotations) of the first merged XFDF. So one merged XFDF comes back out as the
//   same string, and several merged ones come out as one XFDF holding all their annotations in merge order.
// - save(path, mode, null) writes the opened PDF bytes unchanged (annotations are not written into the file);
//   a document made by Convert.toPdf from a non-PDF file is written as a PDF of blank pages.
// - flattenAnnotations and close do nothing. The SaveMode and the fdfExtract flag are ignored.
package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;
import com.pdftron.fdf.FDFDoc;
import com.pdftron.sdf.SDFDoc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Inflater;

public class PDFDoc
{
    /** File name shown by PDFViewCtrl. */
    String mName = "";
    int mPageCount;
    /** Annotations in merge order. */
    final List<Annot> mAnnots = new ArrayList<>();
    /** The view showing this document, told about changes. */
    PDFViewCtrl mViewer;

    /** Bytes of the opened PDF, or null when there is no PDF file behind this document. */
    private byte[] mBytes;
    /** Frame of the first merged XFDF, reused by fdfExtract. */
    private XfdfText mFrame;

    public PDFDoc()
    {
    }

    public PDFDoc(String path) throws PDFNetException
    {
        byte[] bytes = read(path);
        if (!isPdf(bytes))
        {
            throw new PDFNetException("Not a PDF file: " + path);
        }
        mBytes = bytes;
        mPageCount = countPages(bytes);
        mName = new File(path).getName();
    }

    /** Convert.toPdf: a PDF file is taken as it is; any other file becomes one blank page. */
    void convertFrom(String path) throws PDFNetException
    {
        byte[] bytes = read(path);
        boolean pdf = isPdf(bytes);
        mBytes = (pdf && mPageCount == 0) ? bytes : null;
        mPageCount += pdf ? countPages(bytes) : 1;
        mName = new File(path).getName();
        changed();
    }

    public void fdfMerge(FDFDoc fdfDoc) throws PDFNetException
    {
        XfdfText xfdf = XfdfText.split(fdfDoc.saveAsXFDF());
        if (mFrame == null)
        {
            mFrame = xfdf;
        }
        for (String segment : xfdf.mSegments)
        {
            mAnnots.add(new Annot(this, segment));
        }
        changed();
    }

    public FDFDoc fdfExtract(int flag) throws PDFNetException
    {
        List<String> segments = new ArrayList<>();
        for (Annot annot : mAnnots)
        {
            segments.add(annot.mRaw);
        }
        return FDFDoc.createFromXFDF((mFrame != null ? mFrame : XfdfText.DEFAULT).compose(segments));
    }

    public PageIterator getPageIterator()
    {
        return new PageIterator(this);
    }

    public void save(String path, SDFDoc.SaveMode mode, Object progressMonitor) throws PDFNetException
    {
        byte[] bytes = mBytes != null ? mBytes : blankPdf(Math.max(1, mPageCount));
        try (OutputStream out = new FileOutputStream(path))
        {
            out.write(bytes);
        }
        catch (IOException e)
        {
            throw new PDFNetException("Cannot write " + path + ": " + e.getMessage(), e);
        }
    }

    public void flattenAnnotations(boolean formFieldsOnly)
    {
    }

    /** Lets go of the document; it holds no native handle here. */
    public void close()
    {
    }

    List<Annot> snapshot()
    {
        return new ArrayList<>(mAnnots);
    }

    void restore(List<Annot> annots)
    {
        mAnnots.clear();
        mAnnots.addAll(annots);
        changed();
    }

    private void changed()
    {
        if (mViewer != null)
        {
            mViewer.refresh();
        }
    }

    private static byte[] read(String path) throws PDFNetException
    {
        try
        {
            return Files.readAllBytes(new File(path).toPath());
        }
        catch (Exception e)
        {
            throw new PDFNetException("Cannot open " + path + ": " + e.getMessage(), e);
        }
    }

    private static boolean isPdf(byte[] bytes)
    {
        String head = new String(bytes, 0, Math.min(bytes.length, 1024), StandardCharsets.ISO_8859_1);
        return head.contains("%PDF-");
    }

    private static final Pattern OBJECT = Pattern.compile("(\\d+)\\s+\\d+\\s+obj\\b");
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");

    /** Distinct page objects, also those inside compressed object streams; else the largest /Count; at least 1. */
    static int countPages(byte[] bytes)
    {
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        Set<String> pageObjects = new HashSet<>();
        int inStreams = 0;
        Matcher object = OBJECT.matcher(text);
        while (object.find())
        {
            int end = text.indexOf("endobj", object.end());
            String body = text.substring(object.end(), end < 0 ? text.length() : end);
            int stream = body.indexOf("stream");
            String dictionary = stream < 0 ? body : body.substring(0, stream);
            if (PAGE.matcher(dictionary).find())
            {
                pageObjects.add(object.group(1));
            }
            else if (stream >= 0 && dictionary.contains("/ObjStm") && dictionary.contains("/FlateDecode"))
            {
                int start = stream + "stream".length();
                if (body.startsWith("\r", start)) start++;
                if (body.startsWith("\n", start)) start++;
                int stop = body.indexOf("endstream", start);
                String inflated = inflate(body.substring(start, stop < 0 ? body.length() : stop));
                Matcher page = PAGE.matcher(inflated);
                while (page.find())
                {
                    inStreams++;
                }
            }
        }
        int pages = pageObjects.size() + inStreams;
        if (pages == 0)
        {
            Matcher count = COUNT.matcher(text);
            while (count.find())
            {
                pages = Math.max(pages, Integer.parseInt(count.group(1)));
            }
        }
        return Math.max(1, pages);
    }

    private static String inflate(String data)
    {
        Inflater inflater = new Inflater();
        inflater.setInput(data.getBytes(StandardCharsets.ISO_8859_1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try
        {
            while (!inflater.finished())
            {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                {
                    break;
                }
                out.write(buffer, 0, n);
            }
        }
        catch (Exception e)
        {
            // Undecodable stream: whatever was inflated so far is used.
        }
        finally
        {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** A minimal valid PDF with the given number of empty A4 pages. */
    private static byte[] blankPdf(int pages)
    {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        offsets.add(pdf.length());
        pdf.append("1 0 obj\n<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++)
        {
            kids.append(3 + i).append(" 0 R ");
        }
        offsets.add(pdf.length());
        pdf.append("2 0 obj\n<< /Type /Pages /Kids [ ").append(kids).append("] /Count ").append(pages).append(" >>\nendobj\n");
        for (int i = 0; i < pages; i++)
        {
            offsets.add(pdf.length());
            pdf.append(3 + i).append(" 0 obj\n<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << >> >>\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(offsets.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets)
        {
            pdf.append(String.format(Locale.US, "%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * XFDF text split into the text of each top-level element inside <annots> (each with the whitespace and
     * comments before it) and the frame around them, so that compose(segments) gives the text back exactly.
     */
    static final class XfdfText
    {
        static final XfdfText DEFAULT = new XfdfText(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xfdf xmlns=\"http://ns.adobe.com/xfdf/\" xml:space=\"preserve\">",
                "<annots>", "", "</annots>", "</xfdf>", null);

        final String mPrefix, mOpenTag, mInnerTail, mCloseTag, mSuffix;
        /** What stands where <annots> is when there are no annotations: "<annots/>", "" or null (use open+close). */
        final String mEmptyForm;
        final List<String> mSegments = new ArrayList<>();

        private XfdfText(String prefix, String openTag, String innerTail, String closeTag, String suffix, String emptyForm)
        {
            mPrefix = prefix;
            mOpenTag = openTag;
            mInnerTail = innerTail;
            mCloseTag = closeTag;
            mSuffix = suffix;
            mEmptyForm = emptyForm;
        }

        String compose(List<String> segments)
        {
            if (segments.isEmpty() && mEmptyForm != null)
            {
                return mPrefix + mEmptyForm + mSuffix;
            }
            StringBuilder text = new StringBuilder(mPrefix).append(mOpenTag);
            for (String segment : segments)
            {
                text.append(segment);
            }
            return text.append(mInnerTail).append(mCloseTag).append(mSuffix).toString();
        }

        private static final Pattern ANNOTS_OPEN = Pattern.compile("<annots(\\s[^>]*)?>");
        private static final Pattern ANNOTS_CLOSE = Pattern.compile("</annots\\s*>");
        private static final Pattern XFDF_CLOSE = Pattern.compile("</([\\w.-]+:)?xfdf\\s*>");

        static XfdfText split(String xfdf)
        {
            Matcher open = ANNOTS_OPEN.matcher(xfdf);
            if (!open.find())
            {
                Matcher close = XFDF_CLOSE.matcher(xfdf);
                if (!close.find())
                {
                    return new XfdfText(DEFAULT.mPrefix, DEFAULT.mOpenTag, "", DEFAULT.mCloseTag, DEFAULT.mSuffix, null);
                }
                return new XfdfText(xfdf.substring(0, close.start()), "<annots>", "", "</annots>",
                        xfdf.substring(close.start()), "");
            }
            String prefix = xfdf.substring(0, open.start());
            if (open.group().endsWith("/>"))
            {
                return new XfdfText(prefix, "<annots>", "", "</annots>", xfdf.substring(open.end()), open.group());
            }
            Matcher close = ANNOTS_CLOSE.matcher(xfdf);
            boolean closed = close.find(open.end());
            String body = xfdf.substring(open.end(), closed ? close.start() : xfdf.length());
            List<String> segments = new ArrayList<>();
            int segmentStart = 0;
            int position = 0;
            while (true)
            {
                int lt = body.indexOf('<', position);
                if (lt < 0)
                {
                    break;
                }
                if (body.startsWith("<!--", lt))
                {
                    position = after(body, lt, "-->");
                    continue;
                }
                if (body.startsWith("<?", lt))
                {
                    position = after(body, lt, "?>");
                    continue;
                }
                int end = elementEnd(body, lt);
                segments.add(body.substring(segmentStart, end));
                segmentStart = position = end;
            }
            XfdfText text = new XfdfText(prefix, open.group(), body.substring(segmentStart),
                    closed ? close.group() : "</annots>", closed ? xfdf.substring(close.end()) : "", null);
            text.mSegments.addAll(segments);
            return text;
        }

        private static int after(String s, int from, String end)
        {
            int i = s.indexOf(end, from);
            return i < 0 ? s.length() : i + end.length();
        }

        /** Index just after the element that starts at start (nested elements, comments, CDATA, quoted '>'). */
        private static int elementEnd(String s, int start)
        {
            int depth = 0;
            int i = start;
            while (i < s.length())
            {
                int lt = s.indexOf('<', i);
                if (lt < 0)
                {
                    return s.length();
                }
                if (s.startsWith("<!--", lt))
                {
                    i = after(s, lt, "-->");
                    continue;
                }
                if (s.startsWith("<![CDATA[", lt))
                {
                    i = after(s, lt, "]]>");
                    continue;
                }
                if (s.startsWith("<?", lt))
                {
                    i = after(s, lt, "?>");
                    continue;
                }
                int gt = tagEnd(s, lt);
                if (s.startsWith("</", lt))
                {
                    depth--;
                }
                else if (s.charAt(gt - 1) != '/')
                {
                    depth++;
                }
                i = gt + 1;
                if (depth <= 0)
                {
                    return Math.min(i, s.length());
                }
            }
            return s.length();
        }

        private static int tagEnd(String s, int lt)
        {
            char quote = 0;
            for (int i = lt + 1; i < s.length(); i++)
            {
                char c = s.charAt(i);
                if (quote != 0)
                {
                    if (c == quote) quote = 0;
                }
                else if (c == '"' || c == '\'')
                {
                    quote = c;
                }
                else if (c == '>')
                {
                    return i;
                }
            }
            return s.length() - 1;
        }
    }
}
