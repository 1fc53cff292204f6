/*
 * Shows a list of work-package filter categories (status, date, discipline, purpose, wbs), each
 * with a count of its active selections, and returns the edited selections to the caller. onCreate
 * reads the current option lists, date bounds and selection type from the launching intent, builds
 * one row per category and hands the same state to WorkPackageFilterAdapter. Results that come
 * back through onActivityResult replace the matching field, recount that row and push the new data
 * into the adapter. The clear button resets everything. Back, or the close button, sends all state
 * back under the same extra keys onCreate reads, so the caller can pass it in again next time.
 */
package com.mivivan.smartbuild.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.model.CommonWpFilterData;
import com.mivivan.smartbuild.model.WPFilterOptionData;
import com.mivivan.smartbuild.recycler.WorkPackageFilterAdapter;

import java.util.ArrayList;

/**
 * Acts as its own click listener, so the close and clear buttons both go through onClick.
 */
public class WorkPackageFilterActivity extends AppCompatActivity implements View.OnClickListener  {

    private Toolbar toolbar;
    private TextView tvToolbarTitle;
    private RecyclerView recyclerView;
    private WorkPackageFilterAdapter mAdapter;
    private AppBarLayout appBarLayout;
    private TextView btn_clear;

    /**
     * onActivityResult matches these codes to decide which field the returned "filteredData" or
     * date extras replace.
     */
    private static final int REQUEST_CODE_STATUS_ITEM = 101;
    private static final int REQUEST_CODE_DISCIPLINE_ITEM = 102;
    private static final int REQUEST_CODE_PURPOSE_ITEM = 103;

    /**
     * Rows shown by the adapter, one per category; onActivityResult finds a row by its filter_type
     * key, not by position, to update its section_count.
     */
    private ArrayList<WPFilterOptionData> mFilterList;

    /**
     * Option lists whose entries carry a selected flag; for status, discipline and purpose the row
     * count is the number selected, while wbs counts every entry in its list.
     */
    ArrayList<CommonWpFilterData> mListStatus,mListDiscipline,mListPurpose,mListUsers;

    private static final int REQUEST_CODE_DATE_ITEM = 107;

    /**
     * Date bounds as strings, where an empty string means unset; a range adds to the date count
     * only when both its ends are non-empty.
     */
    private String planned_start_date_begin, planned_start_date_end, planned_end_date_begin, planned_end_date_end;

    /**
     * Passed through to the adapter and back to the caller unchanged, except that clearAllFilter
     * resets it to "planned".
     */
    String  mSelectionType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workpackage_filter);


        // Rows are added after all extras are read, because the counts depend on them.
        mFilterList = new ArrayList<>();

        // Each extra is read only when present; a missing one leaves its field null.
        if(getIntent().hasExtra("status_list") ){
            mListStatus = (ArrayList<CommonWpFilterData>) getIntent().getSerializableExtra("status_list");
        }
        if(getIntent().hasExtra("purpose_list") ){
            mListPurpose = (ArrayList<CommonWpFilterData>) getIntent().getSerializableExtra("purpose_list");
        }


        if(getIntent().hasExtra("discipline_list") ){
            mListDiscipline = (ArrayList<CommonWpFilterData>) getIntent().getSerializableExtra("discipline_list");
        }

        if(getIntent().hasExtra("wbs_list") ){
            mListWbs = (ArrayList<CommonWpFilterData>) getIntent().getSerializableExtra("wbs_list");
        }

        if(getIntent().hasExtra("selection_type") ){
            mSelectionType = getIntent().getStringExtra("selection_type");
        }

        if(getIntent().hasExtra("start_day_begin") ){
            planned_start_date_begin = getIntent().getStringExtra("start_day_begin");
        }

        if(getIntent().hasExtra("start_day_end") ){
            planned_start_date_end = getIntent().getStringExtra("start_day_end");
        }

        if(getIntent().hasExtra("end_day_begin") ){
            planned_end_date_begin = getIntent().getStringExtra("end_day_begin");
        }

        if(getIntent().hasExtra("end_day_end") ){
            planned_end_date_end = getIntent().getStringExtra("end_day_end");
        }

        // Status count is the number of selected entries, e.g. 5 options with 2 selected gives 2.
        WPFilterOptionData wpFilterOptionData  = new WPFilterOptionData();
        wpFilterOptionData.setFilter_type("status");
        wpFilterOptionData.setSection_count(getSelectedCommonFilterData(mListStatus).size());
        wpFilterOptionData.setTitle(getString(R.string.filter_status));

        // one count for each complete date range
        int date_section_count = 0;
        // Example: start begin and end both set, end range with only a begin date, gives a count
        // of 1.
        if(!planned_start_date_begin.equalsIgnoreCase("") && !planned_start_date_end.equalsIgnoreCase("") ){
            date_section_count ++;
        }
        if(!planned_end_date_begin.equalsIgnoreCase("") && !planned_end_date_end.equalsIgnoreCase("") ){
            date_section_count ++;
        }


        WPFilterOptionData wpFilterOptionData1  = new WPFilterOptionData();
        wpFilterOptionData1.setFilter_type("date");
        wpFilterOptionData1.setSection_count(date_section_count);
        wpFilterOptionData1.setTitle(getString(R.string.filter_date));


        WPFilterOptionData wpFilterOptionData2  = new WPFilterOptionData();
        wpFilterOptionData2.setFilter_type("discipline");
        wpFilterOptionData2.setSection_count(getSelectedCommonFilterData(mListDiscipline).size());
        wpFilterOptionData2.setTitle(getString(R.string.discipline));


        WPFilterOptionData wpFilterOptionData3  = new WPFilterOptionData();
        wpFilterOptionData3.setFilter_type("purpose");
        wpFilterOptionData3.setSection_count(getSelectedCommonFilterData(mListPurpose).size());
        wpFilterOptionData3.setTitle(getString(R.string.filter_purpose));


        WPFilterOptionData wpFilterOptionData4  = new WPFilterOptionData();
        wpFilterOptionData4.setFilter_type("wbs");
        // Unlike the other lists, wbs entries are counted by list size rather than by selected
        // flag.
        wpFilterOptionData4.setSection_count(mListWbs.size());
        wpFilterOptionData4.setTitle(getString(R.string.filter_wbs));


        WPFilterOptionData wpFilterOptionData5  = new WPFilterOptionData();
        wpFilterOptionData5.setFilter_type("Users");
        wpFilterOptionData5.setSection_count(0);
        wpFilterOptionData5.setTitle("Users");

        // The add order fixes the on-screen order: status, date, discipline, purpose, wbs.
        mFilterList.add(wpFilterOptionData);
        mFilterList.add(wpFilterOptionData1);
        mFilterList.add(wpFilterOptionData2);
        mFilterList.add(wpFilterOptionData3);
        mFilterList.add(wpFilterOptionData4);

        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.overview_toolbar);
        setSupportActionBar(toolbar);
        tvToolbarTitle = findViewById(R.id.toolbar_title);

        btn_clear = findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(this);
        tvToolbarTitle.setText(getString(R.string.filter));
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);

        recyclerView = findViewById(R.id.recycler_filter_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter receives the current list references and date strings; since later code
        // reassigns these fields, every change is pushed to it again through setStatusDataSet,
        // setListDataSet or setDates.
        mAdapter = new WorkPackageFilterAdapter(WorkPackageFilterActivity.this,WorkPackageFilterActivity.this,mFilterList,mListStatus
                ,mListDiscipline,mListPurpose,mListWbs,planned_start_date_begin,planned_start_date_end,planned_end_date_begin,planned_end_date_end,mSelectionType);
        recyclerView.setAdapter(mAdapter);
    }

    /**
     * Parses AppConstants.workpackageMeta and appends one purpose entry per child of
     * classification_tree (uid, display_key_name as name, id); it appends to mListPurpose, so that
     * list must already exist, and adds nothing when children is absent or empty.
     */
    private void setPurposeList(){
        String responseString = AppConstants.workpackageMeta;
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(responseString, JsonElement.class).getAsJsonObject();
        JsonObject classificationTreeObject = (JsonObject) jsonObject.get("classification_tree");

        if(classificationTreeObject.has("children") && classificationTreeObject.get("children").getAsJsonArray().size()>0) {

            for (JsonElement jsonElement :classificationTreeObject.get("children").getAsJsonArray()){
                JsonObject object = (JsonObject) jsonElement;
                CommonWpFilterData wpFilterData = new CommonWpFilterData();
                wpFilterData.setUid(object.get("uid").getAsString());
                wpFilterData.setName(object.get("display_key_name").getAsString());
                wpFilterData.setId(object.get("id").getAsString());

                mListPurpose.add(wpFilterData);
            }
        }
    }

    ArrayList<CommonWpFilterData> mListWbs;
    /**
     * Reads property_sets.planitemWP.discipline.options, mapping each option's name to id,
     * description to name and uid to uid, and appends them to mListDiscipline; nothing happens
     * when planitemWP or discipline is absent.
     */
    private void setDisciplineList(){
        String responseString = AppConstants.workpackageMeta;
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(responseString, JsonElement.class).getAsJsonObject();
        JsonObject propertySets = jsonObject.getAsJsonObject("property_sets");
        if(propertySets.has("planitemWP")){
            if(propertySets.getAsJsonObject("planitemWP").has("discipline")) {
                JsonObject discipline_obj = propertySets.getAsJsonObject("planitemWP").getAsJsonObject("discipline");
                JsonArray optionsArray = discipline_obj.getAsJsonArray("options");
                for(JsonElement jsonElement:optionsArray){
                    JsonObject object = jsonElement.getAsJsonObject();
                    CommonWpFilterData wpFilterData = new CommonWpFilterData();
                    wpFilterData.setId(object.get("name").getAsString());
                    wpFilterData.setName(object.get("description").getAsString());
                    wpFilterData.setUid(object.get("uid").getAsString());
                    mListDiscipline.add(wpFilterData);
                }
            }
        }
    }

    /**
     * Looks for the classification_tree child whose id is "WorkPackage", uses its property_set
     * string as the key into property_sets, and appends every option under that set's status entry
     * to mListStatus.
     */
    private void setStatusList(){
        String responseString = AppConstants.workpackageMeta;
        Gson gson = new Gson();
        JsonObject jsonObject = gson.fromJson(responseString, JsonElement.class).getAsJsonObject();
        JsonObject classificationTreeObject = (JsonObject) jsonObject.get("classification_tree");

        if(classificationTreeObject.has("children") && classificationTreeObject.get("children").getAsJsonArray().size()>0) {

            for (JsonElement jsonElement :classificationTreeObject.get("children").getAsJsonArray()){
                JsonObject object = (JsonObject) jsonElement;
               if(object.get("id").getAsString().equals("WorkPackage")) {
                   String propertySet = object.get("property_set").getAsString();
                   JsonObject propertySets = jsonObject.getAsJsonObject("property_sets");
                   if(propertySets.has(propertySet)){
                       if(propertySets.getAsJsonObject(propertySet).has("status")){
                           JsonObject status_obj = propertySets.getAsJsonObject(propertySet).getAsJsonObject("status");
                           JsonArray statusOptionsArray = status_obj.getAsJsonArray("options");
                           for(JsonElement statusObjElement : statusOptionsArray){
                               // Here Gson fills the whole object from the option's JSON keys by
                               // field name, instead of the setter calls used in the other two
                               // parsers.
                               CommonWpFilterData commonWpFilterData = gson.fromJson(statusObjElement.getAsJsonObject(),CommonWpFilterData.class);
                               mListStatus.add(commonWpFilterData);
                           }
                       }
                   }
               }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Any other view id falls through the switch without effect.
        switch (v.getId()){
            case R.id.btn_toolbar_close:
                onBackPressed();
                break;
            case R.id.btn_clear:
                clearAllFilter();
                break;
        }
    }

    /**
     * Unselects status, discipline and purpose entries so their options stay available, but
     * empties the wbs list, since its count is its size; all rows go to 0, dates to empty and the
     * selection type to "planned" before the adapter is refreshed.
     */
    private void clearAllFilter(){
        if(mListStatus!=null)
        for(int i = 0;i<mListStatus.size();i++){
            mListStatus.get(i).setSelected(false);
        }
        if(mListDiscipline!=null)
        for(int i = 0;i<mListDiscipline.size();i++){
            mListDiscipline.get(i).setSelected(false);
        }
        if(mListPurpose!=null)
        for(int i = 0;i<mListPurpose.size();i++){
            mListPurpose.get(i).setSelected(false);
        }

        // Zeroes every row, the date row included.
        for(int j=0;j<mFilterList.size();j++){
            mFilterList.get(j).setSection_count(0);
        }

        // Cleared in place, so the adapter and any other holder of this list reference see it
        // empty too.
        mListWbs.clear();

        mAdapter.setStatusDataSet(mListStatus,"status");
        mAdapter.setListDataSet(mFilterList);
        mAdapter.setStatusDataSet(mListDiscipline,"discipline");
        mAdapter.setStatusDataSet(mListPurpose,"purpose");
        mAdapter.setStatusDataSet(mListWbs,"wbs");
        // Empty strings are the unset value the date-count checks test for, so a cleared screen
        // counts 0 date ranges when results come back later.
        planned_start_date_begin = "";planned_start_date_end= "";planned_end_date_begin = "";planned_end_date_end = "";
        mSelectionType = "planned";
        mAdapter.setDates("","","","",mSelectionType);
        mAdapter.notifyDataSetChanged();


    }

    /**
     * Recomputes only the three selection-based counts; date and wbs rows keep their current
     * values.
     */
    private void updateMenuCount(){
        int status_count = getListCount("status");
        int discipline_count = getListCount("discipline");
        int purpose_count = getListCount("purpose");

        for(int i=0;i<mFilterList.size();i++){
            if(mFilterList.get(i).getFilter_type().equalsIgnoreCase("status")){
                mFilterList.get(i).setSection_count(status_count);
            }
            if(mFilterList.get(i).getFilter_type().equalsIgnoreCase("discipline")){
                mFilterList.get(i).setSection_count(discipline_count);
            }
            if(mFilterList.get(i).getFilter_type().equalsIgnoreCase("purpose")){
                mFilterList.get(i).setSection_count(purpose_count);
            }
        }

    }


    /**
     * The type match ignores case; an unknown type or a null list gives 0.
     */
    public int getListCount(String type){
        int count = 0;
        if(type.equalsIgnoreCase("status")){
            if(mListStatus!=null)
                count  = getSelectedCommonFilterData(mListStatus).size();
        }
        else if(type.equalsIgnoreCase("discipline")){
            if(mListDiscipline!=null)
                count  = getSelectedCommonFilterData(mListDiscipline).size();
        }
        else if(type.equalsIgnoreCase("purpose")){
            if(mListPurpose!=null)
                count  = getSelectedCommonFilterData(mListPurpose).size();
        }
        return count;
    }


    /**
     * Returns a new list holding the same entry objects whose isSelected is true, in their
     * original order; null or empty input gives an empty list, never null.
     */
    public ArrayList<CommonWpFilterData> getSelectedCommonFilterData(ArrayList<CommonWpFilterData> allList) {
        ArrayList<CommonWpFilterData> filteredList = new ArrayList<>();
        if (allList != null && allList.size() > 0) {
            for (int i = 0; i < allList.size(); i++) {
                if (allList.get(i).isSelected())
                    filteredList.add(allList.get(i));
            }
        }
        return filteredList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled sub-screen leaves all state and counts
        // as they were.
        if(resultCode == RESULT_OK) {
            // Each branch replaces the whole list with the returned one rather than merging, then
            // gives the adapter the new reference before recounting the row.
            if (requestCode == REQUEST_CODE_STATUS_ITEM  && data!=null) {
                mListStatus = (ArrayList<CommonWpFilterData>) data.getSerializableExtra("filteredData");
                mAdapter.setStatusDataSet(mListStatus,"status");
                int status_count = getSelectedCommonFilterData(mListStatus).size();
                for(int i=0;i<mFilterList.size();i++){
                    if(mFilterList.get(i).getFilter_type().equalsIgnoreCase("status")){
                        mFilterList.get(i).setSection_count(status_count);
                    }
                }
            }

            if (requestCode == REQUEST_CODE_DISCIPLINE_ITEM && data!=null) {
                mListDiscipline = (ArrayList<CommonWpFilterData>) data.getSerializableExtra("filteredData");
                mAdapter.setStatusDataSet(mListDiscipline,"discipline");
                int discipline_count = getSelectedCommonFilterData(mListDiscipline).size();
                for(int i=0;i<mFilterList.size();i++){
                    if(mFilterList.get(i).getFilter_type().equalsIgnoreCase("discipline")){
                        mFilterList.get(i).setSection_count(discipline_count);
                    }
                }
            }
            
            if (requestCode == REQUEST_CODE_PURPOSE_ITEM && data!=null) {
                mListPurpose = (ArrayList<CommonWpFilterData>) data.getSerializableExtra("filteredData");
                mAdapter.setStatusDataSet(mListPurpose,"purpose");
                int purpose_count = getSelectedCommonFilterData(mListPurpose).size();
                for(int i=0;i<mFilterList.size();i++){
                    if(mFilterList.get(i).getFilter_type().equalsIgnoreCase("purpose")){
                        mFilterList.get(i).setSection_count(purpose_count);
                    }
                }
            }

            // Result for request code 104 replaces the wbs list, and its row count becomes the
            // returned list's size.
            if (requestCode == 104 && data!=null) {
                mListWbs = (ArrayList<CommonWpFilterData>) data.getSerializableExtra("filteredData");
                mAdapter.setStatusDataSet(mListWbs,"wbs");
                for(int i=0;i<mFilterList.size();i++){
                    if(mFilterList.get(i).getFilter_type().equalsIgnoreCase("wbs")){
                        mFilterList.get(i).setSection_count(mListWbs.size());
                    }
                }
            }

            // Example: start begin and end returned, end bounds empty, gives date_count 1; the
            // adapter gets all five values before the row is recounted.
            if (requestCode == REQUEST_CODE_DATE_ITEM && data!=null) {
                planned_start_date_begin = data.getStringExtra("start_day_begin");
                planned_start_date_end = data.getStringExtra("start_day_end");
                planned_end_date_begin = data.getStringExtra("end_day_begin");
                planned_end_date_end = data.getStringExtra("end_day_end");
                mSelectionType = data.getStringExtra("selection_type");
                mAdapter.setDates(planned_start_date_begin,planned_start_date_end,planned_end_date_begin,planned_end_date_end,mSelectionType);
                int date_count = 0;
                if(!planned_start_date_begin.equalsIgnoreCase("") && !planned_start_date_end.equalsIgnoreCase("") ){
                    date_count ++;
                }
                if(!planned_end_date_begin.equalsIgnoreCase("") && !planned_end_date_end.equalsIgnoreCase("") ){
                    date_count ++;
                }

                for(int i=0;i<mFilterList.size();i++){
                    if(mFilterList.get(i).getFilter_type().equalsIgnoreCase("date")){
                        mFilterList.get(i).setSection_count(date_count);
                    }
                }
            }

            // Runs for any OK result, even one whose code matched no branch, so the adapter always
            // redraws with the current rows.
            mAdapter.setListDataSet(mFilterList);
            mAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Also reached from the close button. The result is RESULT_OK on every exit, so the caller
     * always receives the current state under the keys onCreate reads.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("status_list",mListStatus);
        intent.putExtra("purpose_list",mListPurpose);
        intent.putExtra("discipline_list",mListDiscipline);
        intent.putExtra("wbs_list",mListWbs);
        intent.putExtra("selection_type", mSelectionType);
        intent.putExtra("start_day_begin", planned_start_date_begin);
        intent.putExtra("start_day_end", planned_start_date_end);
        intent.putExtra("end_day_begin", planned_end_date_begin);
        intent.putExtra("end_day_end", planned_end_date_end);
        // setResult has to come before super.onBackPressed, which finishes the activity and
        // delivers whatever result is set at that point.
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }



}
