package com.mivivan.smartbuild.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivivan.smartbuild.R;
import com.mivivan.smartbuild.controller.WpUpdateStatusController;
import com.mivivan.smartbuild.core.AppConstants;
import com.mivivan.smartbuild.fragments.DocumentsListFragment;
import com.mivivan.smartbuild.fragments.FolderDocumentsListFragment;
import com.mivivan.smartbuild.fragments.LinksFragment;
import com.mivivan.smartbuild.fragments.ModelFragment;
import com.mivivan.smartbuild.fragments.NewWorkPackageOverViewFragment;
import com.mivivan.smartbuild.fragments.ResourceItemStepFragment;
import com.mivivan.smartbuild.fragments.TaggedItemsFragment;
import com.mivivan.smartbuild.fragments.WorkStepListFragment;
import com.mivivan.smartbuild.interaction.RoutingStatusChangeListener;
import com.mivivan.smartbuild.model.AssigneeRoutingObjects;
import com.mivivan.smartbuild.model.ResourceItem;
import com.mivivan.smartbuild.model.WorkPackage;
import com.mivivan.smartbuild.model.WpCalender;
import com.mivivan.smartbuild.rest.ApiClient;
import com.mivivan.smartbuild.rest.ApiInterface;
import com.mivivan.smartbuild.ui.SlidingTabLayout;
import com.mivivan.smartbuild.util.ProgressDialog;
import com.mivivan.smartbuild.util.UtilityFunctions;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Hosts the work package tabs. The pager's titles and the adapter's fragment list are kept in the
 * same order, and the fragment at index 0 is always the overview.
 */
public class WorkPackageOverviewActivity extends AppCompatActivity implements View.OnClickListener, RoutingStatusChangeListener {

    public WorkPackage workPackage;
    private ViewPager mPager;
    private NavigationAdapter mPagerAdapter;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;
    private TextView tvToolbarTitle;
    ProgressDialog mProgressDialog;
    SlidingTabLayout slidingTabLayout;
    private String title;
    private ArrayList<ResourceItem> resourceItems;
    private ArrayList<AssigneeRoutingObjects> routings;
    private ArrayList<WpCalender> calenders;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The work package extra is required: its name, counts and self link are read without a
        // null check. The other three extras are optional and stay null when absent.
        workPackage = getIntent().getParcelableExtra("workPackage");
        if (getIntent().hasExtra("resourceItems")) {
            resourceItems = (ArrayList<ResourceItem>) getIntent().getSerializableExtra("resourceItems");
        }
        if (getIntent().hasExtra("routings")) {
            routings = (ArrayList<AssigneeRoutingObjects>) getIntent().getSerializableExtra("routings");
        }
        if (getIntent().hasExtra("calendars")) {
            calenders = (ArrayList<WpCalender>) getIntent().getSerializableExtra("calendars");
        }
        // Routings and calendars must be read before the adapter is built, because its constructor
        // creates the overview fragment with them.
        setContentView(R.layout.activity_wp_overview);
        appBarLayout = findViewById(R.id.appbar);
        toolbar = findViewById(R.id.wp_overview_toolbar);
        // The app bar and toolbar are flattened and raised above the pager. The only shadow comes
        // from the tab strip below.
        appBarLayout.setElevation(0f);
        appBarLayout.bringToFront();
        toolbar.setElevation(0f);
        toolbar.bringToFront();
        setSupportActionBar(toolbar);
        getSupportActionBar().setElevation(0);

        tvToolbarTitle = findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText(workPackage.getName());
        findViewById(R.id.btn_toolbar_close).setOnClickListener(this);
        findViewById(R.id.btn_toolbar_add).setOnClickListener(this);
        mProgressDialog = new ProgressDialog(this, false);

        if (mPagerAdapter == null)
            mPagerAdapter = new NavigationAdapter(this, getSupportFragmentManager(), workPackage);

        mPager = findViewById(R.id.pager);
        mPager.setAdapter(mPagerAdapter);
        // Keeps four pages on each side of the current one alive, so most tabs are not rebuilt
        // while swiping.
        mPager.setOffscreenPageLimit(4);

        slidingTabLayout = findViewById(R.id.sliding_tabs);
        ViewCompat.setElevation(slidingTabLayout, getResources().getDimension(R.dimen.toolbar_elevation));

        slidingTabLayout.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        slidingTabLayout.setSelectedIndicatorColors(ContextCompat.getColor(this, R.color.new_light_theme_blue));
        slidingTabLayout.setDistributeEvenly(false);
        slidingTabLayout.setViewPager(mPager);
    }

    /**
     * The list must not be null. An empty list leaves the tabs unchanged. Setting the adapter
     * again makes the pager and tab strip pick up the inserted titles.
     */
    void getTitlesOfResourceItemsAndPopulateTab(ArrayList<ResourceItem> resourceItems) {
        if (resourceItems.size() > 0) {
            mPagerAdapter.setTitles(getTitlesFromResourceItemList(resourceItems));
            mPagerAdapter.setResourceItems(resourceItems);
            mPager.setAdapter(mPagerAdapter);
            slidingTabLayout.setViewPager(mPager);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_toolbar_close:
                finish();
                break;
            case R.id.btn_toolbar_add:
                openPopUp((ImageView) findViewById(R.id.btn_toolbar_add), workPackage);
                break;
        }
    }

    /**
     * Builds one "id(count)" title per base classification id. For example, items A, B, A give
     * [A(1), B(1)], and then A(1) is removed and re-added as A(2), giving [B(1), A(2)]. A counted
     * id therefore moves to the end. Matching compares the text before "(" for equality.
     */
    public ArrayList<String> getTitlesFromResourceItemList(ArrayList<ResourceItem> resourceItems) {
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> heading = new ArrayList<>();
        if (resourceItems != null) {
            if (resourceItems.size() > 0) {
                for (ResourceItem item : resourceItems) {
                    if (heading.isEmpty()) {
                        heading.add(item.getBaseClassificationId() + "(" + 1 + ")");
                    } else {
                        int count = 1;
                        for (String head : heading) {
                            if (head.substring(0, head.indexOf("(")).equals(item.getBaseClassificationId())) {
                                // Removing inside the for-each is only allowed because the loop
                                // breaks straight after.
                                heading.remove(head);
                                // The count is parsed from between the first "(" and the first
                                // ")", so "A(2)" gives 2 and the new title is "A(3)".
                                count = 1 + (Integer.parseInt(head.substring(head.indexOf("(") + 1, head.indexOf(")"))));
                                break;
                            }
                        }
                        title = item.getBaseClassificationId() + "(" + count + ")";
                        heading.add(title);
                    }
                }
                titles.addAll(heading);
            }
        }
        return titles;
    }

    void getResourceItems() {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Quotes are stripped from the self link because it may carry JSON string quotes.
        Call<List<JsonObject>> result = apiInterface.getResourceItemsOfPlanItems(workPackage.getSelf().replace("\"", ""), AppConstants.activeRoleId);
        result.enqueue(new Callback<List<JsonObject>>() {
            @Override
            public void onResponse(Call<List<JsonObject>> call, Response<List<JsonObject>> response) {

                if (response.body() != null) {
                    List<JsonObject> resourceItemArrayList = response.body();
                    ArrayList<ResourceItem> resourceItems = new ArrayList<>();

                    for (JsonObject item : resourceItemArrayList) {
                        ResourceItem resourceItem = new Gson().fromJson(item.get("object"), ResourceItem.class);
                        JsonObject linkObject = (JsonObject) item.get("links");
                        // Calling toString on a JSON string element keeps its quotes, so the
                        // stored self link is quoted.
                        String self = linkObject.get("self").toString();
                        resourceItem.setSelf(self);
                        resourceItems.add(resourceItem);
                    }
                    if (resourceItemArrayList.size() > 0) {
                        mPagerAdapter.setTitles(getTitlesFromResourceItemList(resourceItems));
                        mPagerAdapter.setResourceItems(resourceItems);
                        mPager.setAdapter(mPagerAdapter);
                        slidingTabLayout.setViewPager(mPager);
                    }
                }
            }

            @Override
            public void onFailure(Call<List<JsonObject>> call, Throwable t) {
                // A failure is only shown when the network is unavailable. Other failures leave
                // the tabs as they are.
                if (!UtilityFunctions.isNetworkAvailable(WorkPackageOverviewActivity.this))
                    UtilityFunctions.showNetworkErrorSnackBar(WorkPackageOverviewActivity.this, mPager.getRootView());
            }
        });
    }

    // ----- Start - Pager Adapter Class -----
    class NavigationAdapter extends FragmentPagerAdapter {


        private final WorkPackage workPackage;
        Context context;
        private ArrayList<String> titles;
        private ArrayList<Fragment> fragments = new ArrayList<>();
        private ArrayList<ResourceItem> resourceItems;

        public NavigationAdapter(Context context, FragmentManager fm, WorkPackage workPackage) {
            super(fm);
            this.context = context;
            titles = new ArrayList<>();
            titles.add(context.getString(R.string.overview));
            // The worksteps tab exists only when the count is above zero, so the positions of the
            // later tabs shift by one.
            if (workPackage.getWorkstepsCount() > 0)
                titles.add(context.getString(R.string.worksteps) + " (" + workPackage.getWorkstepsCount() + ")");
            titles.add(context.getString(R.string.title_documents) + " (" + workPackage.getDocumentsCount() + ")");
            titles.add(context.getString(R.string.title_activity_folder));
            titles.add(context.getString(R.string.title_hyperlink) + " (" + workPackage.getLinksCount() + ")");
            titles.add(getString(R.string.components) + " (" + workPackage.getTaggedItemCount() + ")");
            titles.add(context.getString(R.string.title_model));
            this.workPackage = workPackage;
            initializeFragments();
        }

        public void setTitles(ArrayList<String> titles) {
            // New titles are inserted at index 3 of the current list, and the fragments are
            // rebuilt to match. Earlier inserts are not removed, so each call adds tabs again.
            this.titles.addAll(3, titles);
            initializeFragments();
        }

        /**
         * Picks a fragment for each title by a case-insensitive contains on the tab label, so
         * titles with a "(n)" suffix still match. The first matching label wins, so the order of
         * the checks matters.
         */
        private void initializeFragments() {
            if (fragments != null && !fragments.isEmpty())
                fragments.clear();
            for (String title : titles) {
                if (title.toString().toLowerCase().contains(context.getString(R.string.overview).toLowerCase())) {
                    fragments.add(NewWorkPackageOverViewFragment.newInstance(workPackage, routings, calenders));
                } else if (title.toString().toLowerCase().contains(context.getString(R.string.worksteps).toLowerCase())) {
                    fragments.add(WorkStepListFragment.newInstance(workPackage));
                } else if (title.toString().toLowerCase().contains(context.getString(R.string.title_documents).toLowerCase())) {
                    fragments.add(DocumentsListFragment.newInstance(workPackage));
                } else if (title.toString().toLowerCase().contains(context.getString(R.string.title_activity_folder).toLowerCase())) {
                    fragments.add(FolderDocumentsListFragment.newInstance(workPackage));
                } else if (title.toString().toLowerCase().contains(context.getString(R.string.title_hyperlink).toLowerCase())) {
                    fragments.add(LinksFragment.newInstance(workPackage));
                } else if (title.toString().toLowerCase().contains(context.getString(R.string.components).toLowerCase())) {
                    fragments.add(TaggedItemsFragment.newInstance(workPackage.getSelf()));
                } else if (title.toString().toLowerCase().contains(context.getString(R.string.title_model).toLowerCase())) {
                    // The project prefix is removed from the self link before it is passed as a
                    // query parameter.
                    fragments.add(ModelFragment.newInstance("?workpackageSelfLink=" + (workPackage.getSelf().replace("/tenant/projects/" + AppConstants.projectId, ""))));
                } else {
                    fragments.add(new ResourceItemStepFragment());
                }
            }
        }


        public void setResourceItems(ArrayList<ResourceItem> resourceItems) {
            this.resourceItems = resourceItems;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            // Resource item pages get their arguments each time they are requested. The
            // classification is the title text before "(", so "Pipe(3)" gives "Pipe".
            if (fragment != null && fragment instanceof ResourceItemStepFragment) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("selfLink", workPackage.getSelf());
                bundle.putParcelableArrayList("resourceItems", resourceItems);
                bundle.putString("itemClassification", titles.get(position).substring(0, titles.get(position).indexOf("(")));
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and recreate every page when the
            // adapter is set again, so inserted tabs and rebuilt fragments appear.
            return POSITION_NONE;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the overview fragment at index 0.
        Fragment fragment = mPagerAdapter.fragments.get(0);
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(String routingId) {
        // A null or empty id leaves the status untouched. The new status is pushed to the overview
        // fragment through its static handler.
        if (routingId != null && !routingId.equalsIgnoreCase("")) {
            workPackage.setRoutingStatusID(routingId);
            Handler mHandler = NewWorkPackageOverViewFragment.routingStatusHandler;
            if (mHandler != null) {
                Message message = mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("status", routingId);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }
        // The dialog is dismissed on both success and error, because both menu actions show it
        // before the request.
        mProgressDialog.dismissDialog();
    }

    @Override
    public void onErrorGettingData(String message) {
        mProgressDialog.dismissDialog();
    }

    /**
     * Method to open Popup menu on calling.
     *
     * @param imageView
     */
    public void openPopUp(ImageView imageView, WorkPackage workPackage) {
        PopupMenu popup = new PopupMenu(this, imageView);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_wp_overview_overflow, popup.getMenu());
        // Both read-state items start hidden, and at most one is shown below, depending on the
        // routing status.
        popup.getMenu().findItem(R.id.mark_as_read).setVisible(false);
        popup.getMenu().findItem(R.id.mark_as_unread).setVisible(false);

        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem menuItem = popup.getMenu().getItem(i);
            SpannableString spanString = new SpannableString(popup.getMenu().getItem(i).getTitle().toString());
            // Every menu title is given a black span covering its full length.
            spanString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanString.length(), 0); //fix the color to black
            menuItem.setTitle(spanString);
        }
        if (workPackage.getRoutingStatusID() != null) {
            String routingRead = getlebelForRearUnread(workPackage.getRoutingStatusID());
            if (routingRead.equalsIgnoreCase("read")) {
                popup.getMenu().findItem(R.id.mark_as_read).setVisible(true);
            } else if (routingRead.equalsIgnoreCase("unread")) {
                popup.getMenu().findItem(R.id.mark_as_unread).setVisible(true);
            }
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            public boolean onMenuItemClick(MenuItem item) {
                WpUpdateStatusController updateStatusController = new WpUpdateStatusController(WorkPackageOverviewActivity.this, WorkPackageOverviewActivity.this);

                if (item.getItemId() == R.id.action_create_issue) {
                    AddItemActivity.startActivity(WorkPackageOverviewActivity.this, WorkPackageOverviewActivity.this.workPackage);
                }
                if (item.getItemId() == R.id.mark_as_read) {
                    mProgressDialog.showDialog();
                    // Both read-state actions send the same request with the logged-in user's
                    // routing link.
                    updateStatusController.updateStatus(WorkPackageOverviewActivity.this.workPackage, WorkPackageOverviewActivity.this.workPackage.getRoutingSelfLinkLoggedInUser());
                }
                if (item.getItemId() == R.id.mark_as_unread) {
                    mProgressDialog.showDialog();
                    updateStatusController.updateStatus(WorkPackageOverviewActivity.this.workPackage, WorkPackageOverviewActivity.this.workPackage.getRoutingSelfLinkLoggedInUser());
                }

                return true;
            }
        });
        popup.show();
    }


    /**
     * "New" and "Modified" give "read", so "mark as read" is offered. Any other non-empty status
     * gives "unread". Null or empty gives "", and neither item is shown.
     */
    public String getlebelForRearUnread(String routingStatusID) {
        if (routingStatusID != null && !routingStatusID.equalsIgnoreCase("")) {
            if (routingStatusID.equalsIgnoreCase("New") || routingStatusID.equalsIgnoreCase("Modified")) {
                return "read";
            } else {
                return "unread";
            }
        }
        return "";
    }
}
