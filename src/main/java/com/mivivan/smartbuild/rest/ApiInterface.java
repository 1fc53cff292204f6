/*
 * Declares the Retrofit endpoints the app uses for users and roles, projects, issues, plan items
 * and steps, documents and folders, markups, comments, routings and file transfer. Retrofit builds
 * the implementation, and each method yields a Call that the caller executes or enqueues. JSON
 * bodies are mapped to Gson trees or model classes by the converter on the Retrofit instance. Most
 * calls send a user name in logged-in-user and a role in active-role; HTTP header names ignore
 * case, so the differing capitalizations here send the same header. Many methods splice an
 * object's self path into the URL without escaping it.
 */
package com.mivivan.smartbuild.rest;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.model.MarkupListResponse;
import com.mivivan.smartbuild.model.UserInfoResponse;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Main interface to query the java Api
 *
 */
public interface ApiInterface {

    /*
    Method  : getProjects()
    Details : Gets the active role of the user*/
    @GET("api/user/activerole")
    Call<JsonObject> getProjects(@Header("Logged-In-User") String UserName);

    /*
    *Method  : getUserInfo()
    * Details : Gets the user details
    * */

    @GET("api/user")
    Call<UserInfoResponse> getUserInfo();

    /**
     * Reads the same api/user resource as getUserInfo, adding fixed no_link_data, no_relation_data
     * and orchestrate query parameters, and leaves the reply as a raw JsonObject instead of a
     * UserInfoResponse. The braces here hold quoted text rather than a bare name, so Retrofit does
     * not take them as a placeholder and sends them as literal text.
     */
    @GET("api/user?no_link_data=true&no_relation_data=true&orchestrate={\"relations\":{\"activerole\":{}}}")
    Call<JsonObject> getUserInfoNew();

    /*
    Method  :   setPreferedLanguage()
    Details :   Sets the preferred language of the user
     */

    @PUT("api/user")
    Call<JsonObject> setPreferedLanguage(@Header("logged-in-user") String token,
                                         @Header("content-type") String type,
                                         @Body JsonObject object);

    /*
    Method  :   changeProject()
    Details :   Puts a project as active on selection*/

    @PUT("api/user/$activerole/user/roles/{roleId}")
    Call<JsonObject> changeProject(@Path(value = "roleId", encoded = true) String id,@Header("active-role") String groupId);


    // Gets the user meta
    @GET("api/meta/user")
    Call<JsonObject> getUserMeta(@Header("logged-in-user") String token,
                                 @Header("active-role") String activeRole);

    // Gets the Okta client details
    @GET("auth/info")
    Call<JsonObject> getOktaClientDetails();

    // Gets the tenant
    @GET("api/tenant")
    Call<JsonObject> getTanant(@Header("logged-in-user") String token,
                               @Header("active-role") String activeRole);

    // Method : getRoleView()
    // Details : Get role data
    @GET("api/user/roles?filter={id:\"Admin\"}")
    Call<List<JsonObject>> getRoleView();

    // Method  :   getAllProjects()
    // Details :   Gets all the projects assigned to the user.

    @GET("api/user/projects")
    Call<List<JsonObject>> getAllProjects();

    /**
     * Reads issue metadata at tenant level: no project id goes into the path, so only the two
     * headers vary between calls. The second header is filled from a parameter named token, but it
     * is sent as active-role.
     */
    @GET("api/meta/tenant/projects/issues")
    Call<JsonObject> getIssuesMeta(@Header("logged-in-user") String userName,
                                   @Header("active-role") String token);

    /**
     * The template is the path alone, with no "api" prefix and no leading slash, so the caller's
     * value is resolved against the Retrofit base URL and must already hold every segment it
     * needs. With encoded=true its slashes stay segment separators. The orchestrate value is also
     * inserted without Retrofit escaping it first, so percent escapes already in it are kept, not
     * escaped twice.
     */
    @GET("{selfPath}")
    Call<List<JsonObject>> getSuccessors(@Header("Logged-In-User") String userName, @Header("active-role") String token,
                                         @Path(value = "selfPath", encoded = true) String workPackagetList,
                                         @Query(value = "orchestrate", encoded = true) String queryParam
    );

    // Method  :   getIssuesOfObject()
    // Details :   get issue list of selected workPackage/Steps.

    @GET("api{path}/issues?orchestrate={relations:{routings:{},comments:{},planitems:{}}}}}")
    Call<List<JsonObject>> getIssuesOfObject(@Path(value = "path", encoded = true) String workPackagetList,
                                             @Header("active-role") String token);

    @DELETE("api/tenant/projects/{projectID}/issues/{issueUid}")
    Call<JsonObject> deleteIssue(@Path("projectID") String projectId,
                                 @Header("logged-in-user") String userName,
                                 @Header("active-role") String token,
                                 @Path("issueUid") String issueUid);

    @PUT("api/tenant/projects/{projectID}/issues/{issueUid}")
    Call<JsonObject> editIssue(@Path("projectID") String projectId,
                               @Header("logged-in-user") String userName,
                               @Header("active-role") String token,
                               @Path("issueUid") String issueUid,
                               @Body JsonObject projectObj);

    /**
     * Lists a project's issues, with routings, comments, hyperlinks and plan items named in the
     * fixed orchestrate query. The project id is encoded=true, so a value containing slashes adds
     * path segments instead of being escaped.
     */
    @GET("api/tenant/projects/{projectId}/issues?orchestrate={relations:{routings:{},comments:{},hyperlinks:{},planitems:{}}}}}")
    Call<List<JsonObject>> getIssueListOfProject(@Path(value = "projectId", encoded = true) String projectID,
                                                 @Header("active-role") String token);

    /**
     * Overloads the previous method with the same template plus a filter query. Retrofit appends
     * the filter after the fixed orchestrate parameter with an ampersand, and with encoded=true it
     * does not escape the filter text again. A null filter is left out entirely, which gives the
     * same request as the overload without it.
     */
    @GET("api/tenant/projects/{projectId}/issues?orchestrate={relations:{routings:{},comments:{},hyperlinks:{},planitems:{}}}}}")
    Call<List<JsonObject>> getIssueListOfProject(@Path(value = "projectId", encoded = true) String projectID,
                                                 @Query(value = "filter", encoded = true) String filter,
                                                 @Header("active-role") String token);

    // Method  :   getWorkPackages()

    // Details :   Gets all the workPackages assigned to the user and specific Project.
    //             Pass the projectID and proper parameters into the function.

    @Deprecated
    @GET("api/tenant/projects/{projectID}/workpackages")
    Call<List<JsonObject>> getWorkPackages(@Path("projectID") String projectId,
                                           @Header("Logged-In-User") String userName,
                                           @Header("active-role") String token,
                                           @Query(value = "filter", encoded = true) String filterCondition);

    @Deprecated
    @GET("api/tenant/projects/{projectID}/issues/{issueUid}/associatedworkpackages")
    Call<List<JsonObject>> getWorkPackagesOfIssues(@Path("projectID") String projectId,
                                                   @Path(value = "issueUid", encoded = true) String issueUid,
                                                   @Header("logged-in-user") String userName,
                                                   @Header("active-role") String token);

    /**
     * The issue uid is encoded=true but the project id is not, so only the issue part may carry
     * extra segments or escapes that are already present. The %20 in the fixed query is already an
     * escape and goes out as it stands.
     */
    @GET("api/tenant/projects/{projectID}/issues/{issueUid}/planitems?orchestrate={relations:{planitems:{relations:{resourceitems:{}}},%20routings:{},parent:{},calendars:{}}}")
    Call<List<JsonObject>> getWorkPackagesOfIssuesWithPlanItems(@Path("projectID") String projectId,
                                                                @Path(value = "issueUid", encoded = true) String issueUid,
                                                                @Header("logged-in-user") String userName,
                                                                @Header("active-role") String token);

    // Method  : getAdminRole()
    // Details : Calling service to get admin role
    @GET("api/tenant/projects/{project_id}/rolegroups?orchestrate={relations:{roles:{relations:{commands:{}},sort={\"property\":\"name\",\"order\":\"asc\"}}}}&sort={\"property\":\"created_date\",\"order\":\"asc\"}")
    Call<List<JsonObject>> getAdminRole(@Header("logged-in-user") String userName,
                                        @Header("active-role") String token,
                                        @Path("project_id") String projectId);


    // Method : hasWorkGroups()
    // Details : Get work group meta
    @GET("api/meta/tenant/projects/workpackages/stepgroups")
    Call<JsonObject> hasWorkGroups(@Header("logged-in-user") String userName,
                                   @Header("active-role") String token);

    /**
     * Lists the step groups of one work package and sends only active-role, with no logged-in-user
     * header. Retrofit escapes both ids, so they must be bare ids rather than self paths.
     */
    @GET("api/tenant/projects/{projectID}/workpackages/{workPackageId}/stepgroups")
    Call<List<JsonObject>> getStepGroups(@Path("projectID") String projectId,
                                         @Path("workPackageId") String workPackageId,
                                         @Header("active-role") String token);

    /**
     * Uses the same URL as getWBSRootList, but the reply is a raw JsonArray rather than a
     * List<JsonObject>. Elements are therefore not forced to be objects, and the caller checks
     * each one. The orchestrate value, unescaped by Retrofit, is the only query parameter added.
     */
    @GET("api/tenant/projects/{projectID}/planitems")
    Call<JsonArray> getWorkPackagesWithPlanItems(@Path("projectID") String projectId,
                                                 @Header("Logged-In-User") String userName,
                                                 @Header("active-role") String token,
                                                 @Query(value = "orchestrate", encoded = true) String queryParam);

    // Method  : getStepsWithWP()
    // Details : get steps of the work package.
    @GET("api/tenant/projects/{projectID}/workpackages/{workPackageId}/steps?sort={'property':'sequence','order':'asc'}")
    Call<List<JsonObject>> getStepsWithWP(@Path("projectID") String projectId,
                                          @Path(value = "workPackageId", encoded = true) String workPackageId,
                                          @Header("active-role") String token);

    /**
     * The template joins "api" and the path directly, so the path must begin with a slash: "/a/b"
     * gives "api/a/b/steps" followed by the fixed sort. The sort text uses single quotes and is
     * sent literally, so steps come back in ascending sequence order if the server honours it.
     */
    @GET("api{path}/steps?sort={'property':'sequence','order':'asc'}")
    Call<List<JsonObject>> getStepsWithGroup(@Path(value = "path", encoded = true) String path,
                                             @Header("active-role") String token);

    // Method  : updateWorkpackageStatus()
    // Details : updating workpackage status(completed status).

    @PUT("api{selfPath}")
    Call<JsonObject> updateWorkpackageStatus(@Header("logged-in-user") String userName,
                                             @Header("active-role") String token,
                                             @Path(value = "selfPath", encoded = true) String workPackageId,
                                             @Body JsonObject param);

    // Method : getDocumentsOfIssues
    // Details : get all documents of selected issue

    @GET("api/tenant/projects/{projectID}/issues/{issueUid}/documents")
    Call<List<JsonObject>> getDocumentsOfIssues(@Path("projectID") String projectId,
                                                @Path(value = "issueUid", encoded = true) String issueUid,
                                                @Header("logged-in-user") String userName,
                                                @Header("active-role") String token);

    // Method : getImagesOfIssues

    @GET("api/tenant/projects/{projectID}/issues/{issueUid}/files")
    Call<List<JsonObject>> getImagesOfIssues(@Path("projectID") String projectId,
                                             @Path(value = "issueUid", encoded = true) String issueUid,
                                             @Header("logged-in-user") String userName,
                                             @Header("active-role") String token);

    /**
     * Deprecated variant that lists the issue's images resource. getImagesOfIssues sends the same
     * ids and headers to the issue's files resource instead.
     */
    @Deprecated
    @GET("api/tenant/projects/{projectID}/issues/{issueUid}/images")
    Call<List<JsonObject>> getImagesOfIssuesWithImagePath(@Path("projectID") String projectId,
                                                          @Path(value = "issueUid", encoded = true) String issueUid,
                                                          @Header("logged-in-user") String userName,
                                                          @Header("active-role") String token);

    @GET
    Call<ResponseBody> getImageDetails(@Url String url);

    // Method  :  deleteImageOfIssue()

    @DELETE("api/tenant/projects/{projectID}/issues/{issueUid}/files/{imageUid}")
    Call<JsonObject> deleteImageOfIssue(@Path("projectID") String projectId,
                                        @Header("logged-in-user") String userName,
                                        @Header("active-role") String token,
                                        @Path("issueUid") String issueUid,
                                        @Path("imageUid") String imageUid
    );

    /**
     * Deprecated delete against an issue's images resource. deleteImageOfIssue sends the same
     * headers and ids to the files resource instead.
     */
    @Deprecated
    @DELETE("api/tenant/projects/{projectID}/issues/{issueUid}/images/{imageUid}")
    Call<JsonObject> deleteImageOfIssueWithImagePath(@Path("projectID") String projectId,
                                                     @Header("logged-in-user") String userName,
                                                     @Header("active-role") String token,
                                                     @Path("issueUid") String issueUid,
                                                     @Path("imageUid") String imageUid
    );

    /**
     * Deprecated POST of a JSON body to an issue's images resource. attachImageToIssue posts to
     * the files resource with the same parameter list.
     */
    @Deprecated
    @POST("api/tenant/projects/{projectID}/issues/{issueUid}/images")
    Call<JsonObject> attachImageToIssueWithImagePath(@Path("projectID") String projectId,
                                                     @Header("logged-in-user") String userName,
                                                     @Header("active-role") String token,
                                                     @Path("issueUid") String issueUid,
                                                     @Body JsonObject body);

    // Method  :   createIssue
    // Details :   creating issue

    @POST("api/tenant/projects/{projectID}/issues")
    Call<JsonObject> createIssue(@Path("projectID") String projectId,
                                 @Header("logged-in-user") String userName,
                                 @Header("active-role") String token,
                                 @Body JsonObject projectObj);

    /**
     * Sends several operations in one request as a JSON array and reads a JSON array back, so the
     * set costs one round trip. Nothing in this declaration pairs each reply element with its
     * request; the caller has to do that from the array contents.
     */
    @POST("api/batch")
    Call<JsonArray> callBatch(@Header("logged-in-user") String userName,
                              @Header("active-role") String token,
                              @Body JsonArray body);

    /**
     * Posts to the same batch endpoint as callBatch, plus an ignoreAction query. Retrofit escapes
     * that value, and it drops the parameter when the value is null, in which case the request
     * matches callBatch exactly.
     */
    @POST("api/batch")
    Call<JsonArray> callBatchWithIgnoreActions(@Header("logged-in-user") String userName,
                                               @Header("active-role") String token,
                                               @Body JsonArray body,
                                               @Query("ignoreAction") String ignoreAction);

    @Multipart
    @POST("api/uploaddownloadservices/multiUpload")
    Call<Void> multiUploadOfFileToTempPath(@Part MultipartBody.Part file,
                                           @Part("filePath") RequestBody filePath,
                                           @Part("fileName") RequestBody fileName,
                                           @Part("chunkID") RequestBody id);

    /**
     * Retrofit escapes the file name into a single path segment, so a name containing a slash or
     * space stays in one segment. filePath is an ordinary escaped query parameter, the same
     * parameter that multiUploadOfFileToTempPath and deleteFileFromTemp take.
     */
    @POST("api/uploaddownloadservices/uploadComplete/{fileName}")
    Call<JsonObject> fileUploadComplete(@Path("fileName") String fileName,
                                        @Query("filePath") String filePath);

    /**
     * The path is inserted unescaped right after "api", so it must start with a slash. The JSON
     * body is posted to that object's comments collection, and the reply comes back as one
     * JsonObject.
     */
    @POST("api{path}/comments")
    Call<JsonObject> postComments(@Path(value = "path", encoded = true) String getLinks,
                                  @Header("active-role") String token,
                                  @Header("logged-in-user") String userName,
                                  @Body JsonObject body);

    /**
     * Reads the comments collection at the URL postComments writes to, with the same path and
     * header parameters in the same order. The reply is a list with one JsonObject per comment.
     */
    @GET("api{path}/comments")
    Call<List<JsonObject>> getComments(@Path(value = "path", encoded = true) String getLinks,
                                       @Header("active-role") String token,
                                       @Header("logged-in-user") String userName);

    /**
     * DELETE whose reply is read as Void, so only the status and headers come back. Retrofit
     * escapes filePath as a query value, so it can contain slashes without changing the request
     * path.
     */
    @DELETE("api/uploaddownloadservices/deleteFromTemp")
    Call<Void> deleteFileFromTemp(@Query("filePath") String filePath);

    /**
     * Takes no parameters and sends no user or role header. The reply is a raw JsonObject whose
     * fields the caller reads itself.
     */
    @GET("api/fileservices/getPathToUpload")
    Call<JsonObject> getTempPathToUploadFile();

    // Method  :   moveFileToVault

    @POST("api/fileservices/moveFileToVault")
    Call<JsonObject> moveFileToVault(@Header("Content-Type") String token,
                                     @Body JsonObject body);

    // Method  :   downloadFiles

    @GET("api/fileservices/downloadfile")
    @Streaming
    Call<ResponseBody> downloadFiles(@Header("active-role") String activeRole,
                                     @Header("logged-in-user") String userName,
                                     @Query(value = "filePath", encoded = true) String fileNamePath,
                                     @Query(value = "fileName", encoded = true) String fileName
    );

    // Method  :   getMarkUpList()
    // Details :   markup listing

    @GET("api/services/renditions/markups/document/{fileUID}/markupslist/{projectUID}")
    Call<MarkupListResponse> getMarkUpList(@Path(value = "fileUID", encoded = true) String fileUID,
                                           @Path(value = "projectUID", encoded = true) String projectUID,
                                           @Header("active-role") String activeRole,
                                           @Header("logged-in-user") String userName);

    /**
     * Uses the same endpoint and parameters as getMarkUpList, but leaves the reply as a Gson
     * JsonObject instead of mapping it to MarkupListResponse. Fields that the model class does not
     * declare therefore stay readable.
     */
    @GET("api/services/renditions/markups/document/{fileUID}/markupslist/{projectUID}")
    Call<JsonObject> getMarkUpList1(@Path(value = "fileUID", encoded = true) String fileUID,
                                    @Path(value = "projectUID", encoded = true) String projectUID,
                                    @Header("active-role") String activeRole,
                                    @Header("logged-in-user") String userName);

    // Method  :   getMarkupContent()
    // Details :   get markUp content

    @GET("api/services/renditions/markups/document/{documentUID}")
    Call<ResponseBody> getMarkupContent(@Header("active-role") String activeRole,
                                        @Header("logged-in-user") String userName,
                                        @Path(value = "documentUID", encoded = true) String documentUID,
                                        @Query(value = "markUpName", encoded = true) String markupName);

    // Method  :   updateMarkUp()
    // Details :   updating markUp

    @PUT("api/services/renditions/markups/update")
    Call<JsonObject> updateMarkUp(@Header("active-role") String activeRole,
                                  @Header("logged-in-user") String userName,
                                  @Body JsonObject markUpObject);

    // Method  :   saveMarkUp()
    // Details :   saving markUp

    @POST("api/services/renditions/markups/save")
    Call<JsonObject> saveMarkUp(@Header("active-role") String activeRole,
                                @Header("logged-in-user") String userName,
                                @Body JsonObject markUpObject);

    // Method  :   deleteMarkup()
    // Details :   deleting markUp

    @DELETE("api/services/renditions/markups/delete/document/{documentUID}")
    Call<JsonObject> deleteMarkup(@Header("active-role") String activeRole,
                                  @Header("logged-in-user") String userName,
                                  @Path(value = "documentUID", encoded = true) String documentUID,
                                  @Query(value = "documentName", encoded = true) String documentName,
                                  @Query(value = "fileSelfLink", encoded = true) String selfLink,
                                  @Query(value = "markupName", encoded = true) String markupName,
                                  @Query(value = "projectUID", encoded = true) String projectUID);

    // Method  :   publishMarkup()
    // Details :   published markUp

    @PUT("api{path}/markups/{markupUID}")
    Call<JsonObject> publishMarkup(@Header("active-role") String activeRole,
                                   @Header("logged-in-user") String userName,
                                   @Path(value = "path", encoded = true) String selectedIssue,
                                   @Path(value = "markupUID", encoded = true) String uid,
                                   @Body JsonObject markUpObject);

    // Method  :   getConvertedFilesPath()
    // Details :   gets the path of the converted rendition of a file
    @GET("api/services/renditions/fetch")
    Call<JsonObject> getConvertedFilesPath(@Header("active-role") String activeRole,
                                           @Header("logged-in-user") String userName,
                                           @Query(value = "filePath", encoded = true) String pathFile,
                                           @Query(value = "extension", encoded = true) String fileExtension
    );

    // Method : getTaggedItemMeta
    // Details : Get taggedItem meta
    @GET("api/meta/project/taggeditems")
    Call<List<JsonObject>> getTaggedItemMeta(@Header("logged-in-user") String userName,
                                             @Header("active-role") String token);

    // Method  :   getTaggedItemsOfIssues
    // Details :   get tagged list of selected Issue

    @GET("api/tenant/projects/{projectID}/issues/{issueUid}/associatedtaggeditems")
    Call<List<JsonObject>> getTaggedItemsOfIssues(@Path("projectID") String projectId,
                                                  @Path(value = "issueUid", encoded = true) String issueUid,
                                                  @Header("logged-in-user") String userName,
                                                  @Header("active-role") String token);

    /**
     * Posts a routing to the object at the self path. As with the other "api{...}" templates the
     * path needs a leading slash: "/a/b" becomes "api/a/b/routings".
     */
    @POST("api{selfPath}/routings")
    Call<JsonObject> postRoutingToObject(@Header("logged-in-user") String userName,
                                         @Header("active-role") String token,
                                         @Path(value = "selfPath", encoded = true) String workPackage,
                                         @Body JsonObject routingObject
    );

    /**
     * Unlike the "api{path}" templates, a slash already follows the project id here, so the path
     * value must not start with one, or the URL gets an empty segment. Because it is encoded=true,
     * it may still span several segments.
     */
    @POST("api/tenant/projects/{projectid}/{path}/comments")
    Call<JsonObject> postWorkpackageComments(@Path(value = "projectid", encoded = true) String projectId,
                                             @Path(value = "path", encoded = true) String workPackage,
                                             @Header("active-role") String token,
                                             @Header("logged-in-user") String userName,
                                             @Body JsonObject str);

    // Method  :    updateRoutingToObject()
    // Details :   updates the routing of an object

    @PUT("api{selfPath}")
    Call<JsonObject> updateRoutingToObject(@Header("logged-in-user") String userName,
                                           @Header("active-role") String token,
                                           @Path(value = "selfPath", encoded = true) String route,
                                           @Body JsonObject routeObject);

    // Method  :   getWBSRootList()
    // Details :   get wbs top level folder list

    @GET("api/tenant/projects/{projectID}/planitems")
    Call<List<JsonObject>> getWBSRootList(@Path("projectID") String projectId,
                                          @Header("active-role") String token,
                                          @Header("logged-in-user") String userName,
                                          @Query(value = "filter", encoded = true) String filterCondition);

    // Method  :   getChildWBSList()
    // Details :   get wbs child list

    @GET("api/tenant/projects/{projectID}/{wbsuid}planitems")
    Call<List<JsonObject>> getChildWBSList(@Path("projectID") String projectId,
                                           @Path(value = "wbsuid", encoded = true) String wbsUid,
                                           @Header("active-role") String token,
                                           @Header("logged-in-user") String userName,
                                           @Query(value = "filter", encoded = true) String filterCondition);

    // Method  :   attachImageToIssue()
    // Details :   attaches an uploaded image to the issue.

    @POST("api/tenant/projects/{projectID}/issues/{issueUid}/files")
    Call<JsonObject> attachImageToIssue(@Path("projectID") String projectId,
                                        @Header("logged-in-user") String userName,
                                        @Header("active-role") String token,
                                        @Path("issueUid") String issueUid,
                                        @Body JsonObject body);

    /**
     * The body is a Java String array, which a JSON converter writes as an array of strings, and
     * the reply is read as a raw JsonArray. The project id goes in the projectUID query rather
     * than the path, and Retrofit does not escape it.
     */
    @PUT("api/services/schedule/planitem/managemilestoneprogressanddates")
    Call<JsonArray> upDateMileStone(@Header("active-role") String token,
                                    @Header("logged-in-user") String userName,
                                    @Query(value = "projectUID", encoded = true) String projectId,
                                    @Body String[] jsonObjectArray);

    /**
     * Lists resource items under the self path, which must begin with a slash. Only active-role is
     * sent.
     */
    @GET("api{path}/resourceitems")
    Call<List<JsonObject>> getResourceItemsOfPlanItems(@Path(value = "path", encoded = true) String workpackage,
                                                       @Header("active-role") String token);

    /**
     * Reads resource classifications at tenant level, so no path value is taken. The only variable
     * parts are the two headers and the orchestrate query, which Retrofit inserts without
     * escaping.
     */
    @GET("api/tenant/resourceclassifications")
    Call<List<JsonObject>> getResourceClassification(@Header("Logged-In-User") String userName,
                                                     @Header("active-role") String token,
                                                     @Query(value = "orchestrate", encoded = true) String queryParam
    );

    /**
     * Has the same shape as getMaterialForStep, with the same self path and header; only the last
     * segment differs, labour here instead of materials.
     */
    @GET("api{path}/labour")
    Call<List<JsonObject>> getLabourForStep(@Path(value = "path", encoded = true) String workpackage,
                                            @Header("active-role") String token);

    /**
     * Lists materials under the self path with only active-role sent. A path without a leading
     * slash would join onto "api" as a single segment.
     */
    @GET("api{path}/materials")
    Call<List<JsonObject>> getMaterialForStep(@Path(value = "path", encoded = true) String workpackage,
                                              @Header("active-role") String token);

    // Method  :   getTenantDocumentsForPlanItemsWithFileInfo()
    // Details :   get tenant documents for selected workPackage.

    @GET("api{path}/tenantdocuments?orchestrate={relations:{fileinfo:{}}}}}")
    Call<List<JsonObject>> getTenantDocumentsForPlanItemsWithFileInfo(@Path(value = "path", encoded = true) String workpackage,
                                                                      @Header("active-role") String token);

    // Method  :   getTenantDocumentsForPlanItemsWithFileInfo1()
    // Details :   get tenant documents for a fixed workPackage.

    @GET("api/tenant/projects/292227b4-ac53-4e18-b0ea-a5f2cae49a30/planitems/06e54eca-c8b0-443d-aeb7-8bba56c2a5a9/planitems/b0e24a24-e6b9-4bed-ab3f-5bc55557eb56/tenantdocuments?orchestrate={relations:{fileinfo:{}}}}}")
    Call<List<JsonObject>> getTenantDocumentsForPlanItemsWithFileInfo1(@Header("active-role") String token);

    // Method  :   getProjectDocumentsForPlanItemsWithFileInfo()
    // Details :   get project documents for selected workPackage.
    @GET("api{path}/projectdocuments?orchestrate={relations:{fileinfo:{}}}}}")
    Call<List<JsonObject>> getProjectDocumentsForPlanItemsWithFileInfo(@Path(value = "path", encoded = true) String workpackage,
                                                                       @Header("active-role") String token);

    /**
     * The whole path is fixed text with no placeholders. Unlike
     * getProjectDocumentsForPlanItemsWithFileInfo, every call therefore reads the same
     * projectdocuments resource, and only the active-role header changes between calls.
     */
    @GET("api/tenant/projects/292227b4-ac53-4e18-b0ea-a5f2cae49a30/planitems/06e54eca-c8b0-443d-aeb7-8bba56c2a5a9/planitems/b0e24a24-e6b9-4bed-ab3f-5bc55557eb56/projectdocuments?orchestrate={relations:{fileinfo:{}}}}}")
    Call<List<JsonObject>> getProjectDocumentsForPlanItemsWithFileInfo1(@Header("active-role") String token);

    // Method  :   getDocumentForTenant()
    // Details :   get project documents for tenant level.
    @Deprecated
    @GET("api/tenant/documents")
    Call<List<JsonObject>> getDocumentForTenant(@Header("active-role") String token);

    // Method  :   getDocumentsWithFileInfoOfTenant()
    // Details :   get project documents for tenant level with file property.
    @GET("api/tenant/documents?orchestrate={relations:{fileinfo:{}}}}}")
    Call<List<JsonObject>> getDocumentsWithFileInfoOfTenant(@Header("active-role") String token);

    // Method  :   getDocumentForProject()
    // Details :   get project documents from project level.
    @Deprecated
    @GET("api/tenant/projects/{projectID}/documents")
    Call<List<JsonObject>> getDocumentForProject(@Path("projectID") String projectId,
                                                 @Header("active-role") String token);

    // Method  :   getDocumentsWithFileInfoOfProject()
    // Details :   get project documents from project level with file property

    @GET("api/tenant/projects/{projectID}/documents?orchestrate={relations:{fileinfo:{}}}}}")
    Call<List<JsonObject>> getDocumentsWithFileInfoOfProject(@Path("projectID") String projectId,
                                                             @Header("active-role") String token);

    // Method  :   getTenantFoldersOfWorkPackageWithProjectFolder1()
    // Details :   get tenant folders of selected workpackage.
    @GET("api/tenant/projects/{projectid}/{selfPath}/tenantfolders?orchestrate={relations:{folders:{tree:{},relations:{documents:{relations:{fileinfo:{}}}}},documents:{relations:{fileinfo:{}}}}}")
    Call<List<JsonObject>> getTenantFoldersOfWorkPackageWithProjectFolder1(@Path(value = "projectid", encoded = true) String projectId,
                                                                           @Header("active-role") String token,
                                                                           @Path(value = "selfPath", encoded = true) String selfPath);

    // Method  :   getFoldersOfWorkPackageWithProjectFolder1()
    // Details :   get folders of selected workpackage and project folder.
    @GET("api/tenant/projects/{projectid}/{selfPath}/projectfolders?orchestrate={relations:{folders:{tree:{},relations:{documents:{relations:{fileinfo:{}}}}},documents:{relations:{fileinfo:{}}}}}")
    Call<List<JsonObject>> getFoldersOfWorkPackageWithProjectFolder1(@Path(value = "projectid", encoded = true) String projectId,
                                                                     @Header("active-role") String token,
                                                                     @Path(value = "selfPath", encoded = true) String selfPath);

    // Method  :   getFoldersOfWorkPackageWithProjectFolder()
    // Details :   get folders of selected workpackage and project folder.
    @GET("api{selfPath}/projectfolders?orchestrate={relations:{folders:{tree:{},relations:{documents:{relations:{fileinfo:{}}}}},documents:{relations:{fileinfo:{}}}}}")
    Call<List<JsonObject>> getFoldersOfWorkPackageWithProjectFolder(@Header("active-role") String token,
                                                                    @Path(value = "selfPath", encoded = true) String selfPath);

    // Method  :   getFoldersOfObject()
    // Details :   get folder of selected workpackage.
    @GET("api{selfPath}/folders?orchestrate={tree:{},relations:{documents:{relations:{fileinfo:{}}}}}")
    Call<List<JsonObject>> getFoldersOfObject(@Header("active-role") String token,
                                              @Path(value = "selfPath", encoded = true) String selfPath);

    // Method  :   getTenantDocumentsForPlanItemsWithFileInfoForAdmin()
    // Details :   get tenant documents for selected workPackage.
    @GET("api/tenant/projects/{projectid}/{path}/tenantdocuments?orchestrate={relations:{fileinfo:{}}}}}")
    Call<List<JsonObject>> getTenantDocumentsForPlanItemsWithFileInfoForAdmin(@Path(value = "projectid", encoded = true) String projectId,
                                                                              @Path(value = "path", encoded = true) String workpackage,
                                                                              @Header("active-role") String token);

    // Method  :   getDocumentsWithFilesOfIssues()
    // Details :   get documents of files with document and file properties.

    @GET("api{self}?orchestrate={relations:{documents:{relations:{fileinfo:{}}},files:{}}}")
    Call<JsonObject> getDocumentsWithFilesOfIssues(@Path(value = "self", encoded = true) String issueUid,
                                                   @Header("logged-in-user") String userName,
                                                   @Header("active-role") String token);

    /**
     * Deprecated list of the documents under the self path. Its URL has no orchestrate query,
     * whereas the tenantdocuments and projectdocuments methods above ask for the fileinfo
     * relation.
     */
    @Deprecated
    @GET("api{path}/documents")
    Call<List<JsonObject>> getDocumentsForStep(@Path(value = "path", encoded = true) String workpackage,
                                               @Header("active-role") String token);

    // Method  :   getHyperlinkOfIssues()
    // Details :   get hyperlinks of issues.

    @GET("api/tenant/projects/{projectID}/issues/{issueUid}/hyperlinks")
    Call<List<JsonObject>> getHyperlinkOfIssues(@Path("projectID") String projectId,
                                                @Path(value = "issueUid", encoded = true) String issueUid,
                                                @Header("logged-in-user") String userName,
                                                @Header("active-role") String token);

    /**
     * Reads a project's reference dataset as a single JsonObject. Retrofit escapes the project id,
     * but the orchestrate query is inserted as given.
     */
    @GET("api/tenant/projects/{projectID}/referencedataset")
    Call<JsonObject> getReferenceData(@Path("projectID") String projectId,
                                      @Header("Logged-In-User") String userName,
                                      @Header("active-role") String token,
                                      @Query(value = "orchestrate", encoded = true) String queryParam
    );

    /**
     * Sends exactly the same request as getLinksOfObject: the same URL template, the same path
     * handling and the same single header.
     */
    @GET("api{path}/hyperlinks")
    Call<List<JsonObject>> getHyperLinksForStep(@Path(value = "path", encoded = true) String workpackage,
                                                @Header("active-role") String token);

    // Method  :   getLinksOfObject()
    // Details :   get hyperlinks of an object.

    @GET("api{path}/hyperlinks")
    Call<List<JsonObject>> getLinksOfObject(@Path(value = "path", encoded = true) String workpackage,
                                            @Header("active-role") String token);

    // Method  :   getUsersOfProjectWithRoles()
    // Details :   get users for selected projects.

    @GET("api/tenant/projects/{projectId}/users?")
    Call<List<JsonObject>> getUsersOfProjectWithRoles(@Path(value = "projectId", encoded = true) String idOfTheProject,
                                                      @Header("active-role") String token,
                                                      @Header("Logged-In-User") String userName,
                                                      @Query(value = "orchestrate", encoded = true) String queryParam
    );

    /**
     * Reads the same users resource as getUsersOfProjectWithRoles and getLoggedInUserRole, but its
     * template has no trailing "?". Its project id is escaped by Retrofit, whereas those two pass
     * it unescaped.
     */
    @GET("api/tenant/projects/{project_id}/users")
    Call<List<JsonObject>> getListOfUsersofProject(@Header("logged-in-user") String userName,
                                                   @Header("active-role") String token,
                                                   @Path("project_id") String projectId,
                                                   @Query(value = "orchestrate", encoded = true) String queryParam);

    // Method  :   getFoldersTenantLevel()
    // Details :   get folder list from tenant level with folder, file properties.

    @GET("api/tenant/folders?orchestrate={tree:{},relations:{documents:{relations:{fileinfo:{}}}}}")
    Call<List<JsonObject>> getFoldersTenantLevel(@Header("active-role") String token);

    // Method  :   getFoldersProjectLevel()
    // Details :   get folder list from project level with folder, file properties.

    @GET("api/tenant/projects/{projectID}/folders?orchestrate={tree:{},relations:{documents:{relations:{fileinfo:{}}}}}")
    Call<List<JsonObject>> getFoldersProjectLevel(@Path("projectID") String projectId,
                                                  @Header("active-role") String token);

    // Method  :   setProgressOfWorkStep()
    // Details :   put for milestones

    @PUT("api{path}")
    Call<JsonObject> setProgressOfWorkStep(@Path(value = "path", encoded = true) String workStepObjectPath,
                                           @Header("active-role") String token, @Body JsonObject JsonObject);

    /**
     * GETs the object at the self path itself and returns a single JsonObject.
     * setProgressOfWorkStep PUTs to this same URL.
     */
    @GET("api{path}")
    Call<JsonObject> getWorkPackageWithSelf(@Path(value = "path", encoded = true) String workpackage,
                                            @Header("active-role") String token);

    /**
     * Like getSuccessors, the template has no "api" prefix, so the caller supplies the full
     * relative path. The reply is read as a list even though the path names one object.
     */
    @GET("{selfPath}")
    Call<List<JsonObject>> getIssueAssigneeRoutingObject(@Header("logged-in-user") String userName,
                                                         @Header("active-role") String token,
                                                         @Path(value = "selfPath", encoded = true) String route);

    // Method  :   getRoutingStatusData()
    // Details :   routing meta

    @GET("api/meta/tenant/projects/planitems/routings")
    Call<JsonObject> getRoutingStatusData(@Header("Logged-In-User") String userName,
                                          @Header("active-role") String token);

    // Method  :   getPermissionMatrix()
    // Details :   Use this to get all permissions based on role and based on assigned user

    @GET("api/role/commands")
    Call<List<JsonObject>> getPermissionMatrix(@Header("active-role") String token,
                                               @Header("logged-in-user") String userName);

    // Method  :   getStepsWithPlanItems()
    // Details :   list of planItems of the selected object

    @GET("api{selfPath}/planitems?sort={'property':'sequence','order':'asc'}&no_relation_data=true&orchestrate={relations:{calendars:{}}}&fields={calendars:[name,work_hours_per_day]}")
    Call<List<JsonObject>> getStepsWithPlanItems(@Header("Logged-In-User") String userName,
                                                 @Header("active-role") String token,
                                                 @Path(value = "selfPath", encoded = true) String workPackageId
    );

    // Method  :   getWorkPackagesWithPlanItemsV11()
    // Details :   list of planItems of the project

    @GET("api/tenant/projects/{projectID}/planitems/treelist={}")
    Call<List<JsonObject>> getWorkPackagesWithPlanItemsV11(@Path("projectID") String projectId,
                                                           @Header("Logged-In-User") String userName,
                                                           @Header("active-role") String token,
                                                           @Query(value = "filter", encoded = true) String filter,
                                                           @Query(value = "orchestrate", encoded = true) String queryParam
    );

    @GET("api/tenant/projects/{projectID}/planitems/treelist={}?no_relation_data=true")
    Call<List<JsonObject>> getWorkPackagesWithPlanItemsV1(@Path("projectID") String projectId,
                                                          @Header("Logged-In-User") String userName,
                                                          @Header("active-role") String token,
                                                          @Query(value = "filter", encoded = true) String filter,
                                                          @Query(value = "sort", encoded = true) String sort,
                                                          @Query(value = "orchestrate", encoded = true) String queryParam
    );

    // Method  :   getTaggedItemList()
    // Details :   listing the tagged items of the project.
    @GET("api/tenant/projects/{projectId}/pbsitems/treelist={}/taggeditems/treelist={}?orchestrate={relations:{decomposedby:{tree:{}}}}")
    Call<List<JsonObject>> getTaggedItemList(@Path(value = "projectId", encoded = true) String wastZoneId,
                                             @Header("logged-in-user") String userName,
                                             @Header("active-role") String token);

    // Method  :   getTaggedItemListAssociatedWP()
    // Details :   Get tagged item list

    @GET("api{path}/taggeditems")
    Call<List<JsonObject>> getTaggedItemListAssociatedWP(@Path(value = "path", encoded = true) String workpackage,
                                                         @Header("logged-in-user") String userName,
                                                         @Header("active-role") String token);

    /**
     * Uses the same URL as getTaggedItemListAssociatedWP, but sends only active-role, with no
     * logged-in-user header.
     */
    @GET("api{path}/taggeditems")
    Call<List<JsonObject>> getTaggedItemOfObject(@Path(value = "path", encoded = true) String workpackage,
                                                 @Header("active-role") String token);

    /**
     * Joins the project id and path with a slash, so the path must not start with one. The fixed
     * orchestrate query asks for routings with their user, plan items with resource items,
     * predecessors and comments, all returned in one JsonObject.
     */
    @GET("api/tenant/projects/{projectid}/{path}?orchestrate={relations:{routings:{relations:{user:{}}},planitems:{relations:{resourceitems:{}}},predecessors:{},comments:{}}}")
    Call<JsonObject> getWorkpackageComments(@Path(value = "projectid", encoded = true) String projectId,
                                            @Path(value = "path", encoded = true) String workpackage,
                                            @Header("active-role") String token,
                                            @Header("logged-in-user") String userName);

    /**
     * Reads document metadata at project scope with no path values; only active-role is sent.
     */
    @GET("api/meta/project/documents")
    Call<JsonObject> getDocumentMetaForProject(@Header("active-role") String token);

    /**
     * Reads plan item metadata with both the user and role headers. It takes no project id, so the
     * reply does not depend on a path value.
     */
    @GET("api/meta/project/planitems")
    Call<JsonObject> getMetaOfPlanItems(@Header("Logged-In-User") String userName,
                                        @Header("active-role") String token);

    // Method  :   markAsReadUnread()
    // Details :   update the object

    @PUT("api{selfPath}")
    Call<JsonObject> markAsReadUnread(@Header("logged-in-user") String userName,
                                      @Header("active-role") String token,
                                      @Path(value = "selfPath", encoded = true) String selfPath,
                                      @Body JsonObject projectObj);

    // Method  :   getLoggedInUserRole()

    @GET("api/tenant/projects/{projectId}/users?")
    Call<List<JsonObject>> getLoggedInUserRole(@Path(value = "projectId", encoded = true) String idOfTheProject,
                                               @Query(value = "orchestrate", encoded = true) String queryParam,
                                               @Query(value = "filter", encoded = true) String filterCondition,
                                               @Header("active-role") String token);

}
