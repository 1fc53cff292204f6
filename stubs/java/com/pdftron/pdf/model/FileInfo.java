// Stand-in for the PDF SDK's com.pdftron.pdf.model.FileInfo, written from the app's callers only. The app uses it
// only as a parameter type of TabHostListener.onTabPaused; the stand-in host never calls that, so it has no members.
package com.pdftron.pdf.model;

public class FileInfo
{
}
