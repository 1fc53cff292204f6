// Stand-in for the PDF SDK's enum com.pdftron.pdf.widget.toolbar.builder.ToolbarButtonType, written from the
// app's callers only: the button kinds the app puts on its annotation toolbars. The stand-in ToolManager maps the
// annotation-making kinds to an XFDF element; PAN, MULTI_SELECT, UNDO and REDO get no button in the stand-in.
package com.pdftron.pdf.widget.toolbar.builder;

public enum ToolbarButtonType
{
    PAN,
    TEXT_HIGHLIGHT,
    TEXT_UNDERLINE,
    TEXT_STRIKEOUT,
    TEXT_SQUIGGLY,
    STICKY_NOTE,
    INK,
    SQUARE,
    CIRCLE,
    POLYGON,
    POLY_CLOUD,
    LINE,
    POLYLINE,
    ARROW,
    SIGNATURE,
    STAMP,
    IMAGE,
    ATTACHMENT,
    FREE_TEXT,
    MULTI_SELECT,
    UNDO,
    REDO
}
