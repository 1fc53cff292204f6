// Stand-in for the PDF SDK's helper class com.pdftron.pdf.utils.AnnotUtils, written from the app's callers only.
// It reads a stand-in Annot's XFDF attributes: the date ("date", else "creationdate", PDF date format
// D:YYYYMMDDHHmmSS with optional Z or +HH'mm' offset; the epoch if absent or unreadable), the colour ("color",
// #RRGGBB; black if absent) and the opacity ("opacity"; 1 if absent). getAnnotType is the annotation's type
// number. getAnnotImageResId gives an Android framework drawable (the SDK's own icons are not part of it).
package com.pdftron.pdf.utils;

import android.graphics.Color;

import com.pdftron.pdf.Annot;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnnotUtils
{
    private static final Pattern PDF_DATE =
            Pattern.compile("(?:D:)?(\\d{4})(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?(\\d{2})?(?:([Zz])|([+-])(\\d{2})'?(\\d{2})?'?)?");

    private AnnotUtils()
    {
    }

    public static Date getAnnotLocalDate(Annot annot)
    {
        Attributes attributes = new Attributes(annot);
        String date = attributes.get("date");
        if (date == null)
        {
            date = attributes.get("creationdate");
        }
        Matcher m = date == null ? null : PDF_DATE.matcher(date.trim());
        if (m == null || !m.lookingAt())
        {
            return new Date(0);
        }
        TimeZone zone = TimeZone.getDefault();
        if (m.group(7) != null)
        {
            zone = TimeZone.getTimeZone("UTC");
        }
        else if (m.group(8) != null)
        {
            zone = TimeZone.getTimeZone("GMT" + m.group(8) + m.group(9) + ":" + (m.group(10) != null ? m.group(10) : "00"));
        }
        Calendar calendar = Calendar.getInstance(zone);
        calendar.clear();
        calendar.set(Integer.parseInt(m.group(1)), number(m.group(2), 1) - 1, number(m.group(3), 1),
                number(m.group(4), 0), number(m.group(5), 0), number(m.group(6), 0));
        return calendar.getTime();
    }

    private static int number(String digits, int otherwise)
    {
        return digits == null ? otherwise : Integer.parseInt(digits);
    }

    public static int getAnnotType(Annot annot)
    {
        return annot.getType();
    }

    public static int getAnnotImageResId(int annotType)
    {
        return android.R.drawable.ic_menu_edit;
    }

    public static int getAnnotColor(Annot annot)
    {
        String color = new Attributes(annot).get("color");
        try
        {
            return color == null ? Color.BLACK : Color.parseColor(color.trim());
        }
        catch (IllegalArgumentException e)
        {
            return Color.BLACK;
        }
    }

    public static float getAnnotOpacity(Annot annot)
    {
        String opacity = new Attributes(annot).get("opacity");
        try
        {
            return opacity == null ? 1f : Float.parseFloat(opacity.trim());
        }
        catch (NumberFormatException e)
        {
            return 1f;
        }
    }

    /** Reads an annotation's XFDF attributes (through Annot's protected accessor). */
    private static final class Attributes extends Annot
    {
        Attributes(Annot annot)
        {
            super(annot);
        }

        String get(String name)
        {
            return attribute(name);
        }
    }
}
