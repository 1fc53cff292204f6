// Stand-in for the PDF SDK's helper class com.pdftron.pdf.utils.Utils, written from the app's callers only:
// isNullOrEmpty(String) is true for null or "".
package com.pdftron.pdf.utils;

public class Utils
{
    private Utils()
    {
    }

    public static boolean isNullOrEmpty(String string)
    {
        return string == null || string.isEmpty();
    }
}
