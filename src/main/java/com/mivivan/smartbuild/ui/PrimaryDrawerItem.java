package com.mivivan.smartbuild.ui;

/**
 * The drawer's footer item (help, about, settings, logout in MainActivity): the library's primary
 * drawer item, whose with... builders the caller chains. Written for the class missing from the
 * first commit; members as its caller uses them.
 */
public class PrimaryDrawerItem extends com.mikepenz.materialdrawer.model.PrimaryDrawerItem {
}
