// Stand-in for the PDF SDK's checked exception com.pdftron.common.PDFNetException, written from the app's
// callers only. It is a plain checked Exception with a message; the stand-in classes throw it when a file
// cannot be read or written or when XFDF text cannot be parsed. It carries no SDK error codes.
package com.pdftron.common;

public class PDFNetException extends Exception
{
    public PDFNetException(String message)
    {
        super(message);
    }

    public PDFNetException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
