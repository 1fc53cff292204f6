package com.mivivan.smartbuild.ui;

/**
 * The drawer's footer item (help, about, settings, logout in MainActivity): the library's primary
 * drawer item, whose with... builders the caller chains.
 */
public class PrimaryDrawerItem extends com.mikepenz.materialdrawer.model.PrimaryDrawerItem {
}
