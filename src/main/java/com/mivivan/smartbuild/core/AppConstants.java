package com.mivivan.smartbuild.core;

import com.mivivan.smartbuild.model.Language;
import com.mivivan.smartbuild.model.MarkupListData;
import com.mivivan.smartbuild.model.OptionItem;

import java.util.ArrayList;

/**
 * Values shared by the screens for the running session, and the fixed keys and paths they use.
 * Strings that callers use without a null check start empty.
 */
public class AppConstants {

    /* ----- server and sign-in ----- */
    public static String server = "";
    public static String loginUrl = "";
    public static String authType = "";
    public static String accessToken = "";
    public static String cookies = "";
    public static String client_id = "";
    public static String discovery_uri = "";

    /* ----- user, role, project, tenant ----- */
    public static String activeRoleId = "";
    public static String projectId = "";
    public static String ProjectName = "";
    public static String tenantID = "";
    public static String tenantName = "";
    public static boolean roleAdmin = false;
    public static String adminActiveID = "";
    public static boolean isProjectManager = false;
    public static boolean isProjectPlanner = false;
    public static String usersActiveRole = "";

    /* ----- modes and meta data loaded after sign-in (null = not loaded) ----- */
    public static int hasPlanItems = -1;
    public static boolean hasWorkGroups = false;
    public static String workpackageMeta = null;
    public static String referenceDataSet = null;
    public static String routingMeta = null;
    public static ArrayList<OptionItem> mListRoutingstatus = null;
    public static String worpackagestatus = "";
    public static Language language = null;
    public static ArrayList<Language> languageList = null;

    /* ----- markups ----- */
    public static MarkupListData editMarkupData = null;
    public static ArrayList<MarkupListData> markupList = null;

    /* ----- intent extra keys ----- */
    public static final String document = "document";
    public static final String document_id = "document_uid";
    public static final String path = "path";
    public static final String markup_message = "markup_message";
    public static final String selected_markup = "selected_markup";

    /* ----- JSON keys of progress updates ----- */
    public static final String percentageDone = "percentage_done";
    public static final String installedQty = "installed_quantity";
    public static final String updateEstimatedStartDate = "estimated_start_date";
    public static final String updateEstimatedEndDate = "estimated_end_date";

    /* ----- servers that still use the old document endpoints (none known) ----- */
    public static String[] OLD_FILE_SYSTEM = {};

    /* ----- labels ----- */
    public static final String version = "Version";

    /* ----- sub-paths of the sign-in batch (api/ left out) ----- */
    public static final String getAdminRolePath = "user/roles?filter={id:\\\"Admin\\\"}";
    public static String getAdminRoleOfUserPath = "tenant/projects/rolegroups";
    public static final String getProjectNamePath = "user/projects";
    public static final String getTenantIdPath = "tenant";
    public static final String getUsersMeta = "meta/user";
}
