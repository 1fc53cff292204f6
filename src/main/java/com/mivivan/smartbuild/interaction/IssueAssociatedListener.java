/*
 * Reports the items associated with a named tab in one success call that carries four separate
 * lists (work packages, tagged items, documents and hyperlinks), or an error message on failure.
 */
package com.mivivan.smartbuild.interaction;

import com.mivivan.smartbuild.model.Document;
import com.mivivan.smartbuild.model.HyperLink;
import com.mivivan.smartbuild.model.TaggedItem;
import com.mivivan.smartbuild.model.WorkPackage;

import java.util.ArrayList;

public interface IssueAssociatedListener {
    void onSuccessRetrievingDataIssueAssociated(String tabName, ArrayList<WorkPackage> workPackagesAssociated, ArrayList<TaggedItem> tagableItemsAssociated, ArrayList<Document> documentsAssociated, ArrayList<HyperLink> hyperlinkAssociated);
    void onErrorGettingDataAssociated(String s);
}
