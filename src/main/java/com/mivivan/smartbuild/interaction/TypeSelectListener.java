/*
 * A single callback that gives the chosen OptionItem and the tag of the dropdown it came from.
 */
package com.mivivan.smartbuild.interaction;

import com.mivivan.smartbuild.model.OptionItem;

public interface TypeSelectListener {
    void onSelectDropdown(OptionItem option, String dropdownTag);
}
