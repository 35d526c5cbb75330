/*
 * Hosts the app's main screen: a navigation drawer whose entries carry link strings, a content
 * frame that shows the fragment routed to each link, and an action bar whose title follows the
 * connected remote device. Menu clicks and other callers build an Intent and pass it to navigate,
 * which either runs handleIntent at once or defers it to onDrawerClosed when the drawer must close
 * first. handleIntent either sends non-app links to other apps or picks a page from the first path
 * segment and swaps fragments. Remote config values set the ad flags and decide whether the rating
 * entry appears in the menu. The consent flow and a local broadcast receiver run alongside this.
 */
package com.norlenex.tv.view;

import adapter.DrawerAdapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.codemybrainsout.ratingdialog.RatingDialog;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import model.DrawerItem;

import app.remote.AdConfig;
import app.remote.RemoteInitializer;

import settings.SettingsStore;

import remote.ui.FeedbackFragment;
import remote.ui.RemoteFragment;
import ui.SettingsFragment;
import ui.ShareFragment;
import ui.TermsFragment;

import util.DeviceUtils;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class HomeTelec extends AppCompatActivity {

    /**
     * Maps each in-app link to the fragment class shown for it. findRoute walks the entries in
     * insertion order and keeps the last match. The Note and App links have no entry here, so
     * routing them falls back to the Home fragment class.
     */
    public static final Map<String, Class<?>> routes = Collections
            .synchronizedMap(new LinkedHashMap<String, Class<?>>());

    static {

        routes.put("mdPhilips://Home", RemoteFragment.class);
        routes.put("mdPhilips://Reglages", SettingsFragment.class);
        routes.put("mdPhilips://Suggestion", FeedbackFragment.class);        
        routes.put("mdPhilips://Share", ShareFragment.class);
        routes.put("mdPhilips://Cgu", TermsFragment.class);

    }

    /**
     * Set to the activity in onCreate and never cleared in the shown code.
     */
    private static HomeTelec instance;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private DrawerAdapter menuAdapter;
    /**
     * Link waiting for the drawer to finish closing; onDrawerClosed handles it unless it equals
     * currentIntent.
     */
    private Intent pendingIntent;
    /**
     * Last intent handled through navigate or onDrawerClosed, so a drawer closing again does not
     * reload the same page.
     */
    private Intent currentIntent;
    private Intent homeIntent;
    private ConsentInformation consentInformation;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Set by initAds from the "rate" key and read by buildMenuItems, so it only changes the menu
     * once setupDrawerList runs again.
     */
    private Boolean rateEnabled = false;

    /**
     * Registered in onCreate for the two remote actions below and unregistered in onDestroy, so it
     * only updates the title while the activity exists.
     */
    private final BroadcastReceiver remoteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Matches by substring, so any action containing this text counts as initialization;
            // the title is left unchanged if no device is set.
            if (action.contains("com.remote.universal.REMOTE_INITIALIZED")) {

                RemoteInitializer remote = RemoteInitializer.INSTANCE;

                if (remote.getDevice() != null) {
                    setActionBarTitle(remote.getDevice().getFriendlyName());
                }

            }

            else if (action.contains("com.remote.universal.REMOTE_CLEARED")) {
                setActionBarTitle(getString(R.string.Not_connected));
            }
        }

    };

    /**
     * Holds the routed key after showFragment, but selectMenuItem stores the raw link it was
     * given.
     */
    private String currentTarget = "";

    private synchronized void navigateTo(String target) {
        showFragment(target, true);
    }

    private synchronized void showFragment(String target, boolean addToBackStack) {
        currentTarget = findRoute(target);
        if (getSupportFragmentManager().findFragmentByTag(target) == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), routes.get(currentTarget).getName());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, target).commit();
        }
    }

    /**
     * Copies remote config flags into AdConfig and loads an interstitial. Runs once with default
     * or cached values right away and again after a fetch completes, so ads are configured even
     * offline.
     */
    private void initAds() {
        AdConfig.Companion.setPreloadEnabled(remoteConfig.getBoolean("inter_home"));
        AdConfig.Companion.setInAppEnabled(remoteConfig.getBoolean("inter_back"));
        AdConfig.Companion.setSplashEnabled(remoteConfig.getBoolean("inter_select"));
        AdConfig.Companion.setAdsAllowed(remoteConfig.getBoolean("inter_open"));
        AdConfig.Companion.setAdDelay(remoteConfig.getDouble("inter_delay"));
        AdConfig.Companion.setBannerEnabled(remoteConfig.getBoolean("native"));
        rateEnabled = remoteConfig.getBoolean("rate");

        AdConfig.Companion.loadInterstitial(HomeTelec.this);
    }

    private void showSearchPrompt() {
        new MaterialTapTargetPrompt.Builder(this).setPrimaryText(getString(R.string.Screen_Search_Title)).setSecondaryText(getString(R.string.No_device_connexion_message))
                .setMaxTextWidth(R.dimen.max_prompt_width).setTarget(R.id.action_refresh).setIcon(R.drawable.search).show();
    }

    /**
     * The completion listener is bound to this activity. After the fetch it reapplies the ad flags
     * and rebuilds the drawer list, so a changed "rate" flag adds or removes the rating entry. Any
     * exception from the rebuild is only logged.
     */
    private void initRemoteConfig() {

        remoteConfig.fetchAndActivate().addOnCompleteListener(
                this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        initAds();

                        try {
                            setupDrawerList();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        initAds();
    }

    /**
     * Entry order here is the drawer order. The rating entry sits fourth only when rateEnabled is
     * true, so positions after it shift by one between the two cases.
     */
    private List<DrawerItem> buildMenuItems() {

        List<DrawerItem> items = new ArrayList<>();

        items.add(new DrawerItem(getString(R.string.menuTelec), "mdPhilips://Home", R.drawable.ic_menu_home));
        items.add(new DrawerItem(getString(R.string.menuParam), "mdPhilips://Reglages", R.drawable.ic_menu_manage));
        items.add(new DrawerItem(getString(R.string.menuSuggestion), "mdPhilips://Suggestion", R.drawable.ic_menu_find));
        if (rateEnabled) {
            items.add(new DrawerItem(getString(R.string.menuNote), "mdPhilips://Note", R.drawable.ratewhite));
        }
        items.add(new DrawerItem(getString(R.string.menuPartage), "mdPhilips://Share", R.drawable.ic_menu_share));
        items.add(new DrawerItem(getString(R.string.cgu), "mdPhilips://Cgu", R.drawable.info));

        return items;
    }

    /**
     * Assumes the theme supplies an action bar, because getSupportActionBar is used without a null
     * check here.
     */
    private void setupActionBar() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bkg));

        setActionBarTitle(getString(R.string.Not_connected));
    }

    /**
     * Asks the consent SDK for updated status, with the under-age tag set to false, and shows the
     * form only if one is available. A failed update is ignored, so the app continues without a
     * form.
     */
    private void requestConsent() {

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        if (consentInformation.isConsentFormAvailable()) {
                            showConsentForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError error) {

                    }
                });
    }

    /**
     * The open callback does nothing. Deferred navigation runs only once the close animation ends,
     * so the fragment swap does not happen while the drawer is still sliding.
     */
    private void setupDrawer() {

        drawerLayout = findViewById(R.id.drawer_layout);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name) {
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // pendingIntent is not cleared here; comparing it with currentIntent stops a later
                // close from handling the same intent twice.
                if (pendingIntent != null
                        && (currentIntent == null || !pendingIntent.equals(currentIntent))) {

                    handleIntent(pendingIntent);
                    currentIntent = pendingIntent;
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Needs setupDrawer to have run first, because openHome calls navigate, which reads
     * drawerLayout. Each call creates a new adapter and homeIntent and shows the home page again,
     * which also happens after a remote config fetch.
     */
    private void setupDrawerList() {

        ListView drawerList = findViewById(R.id.left_drawer_list);
        menuAdapter = new DrawerAdapter(this, buildMenuItems());
        drawerList.setAdapter(menuAdapter);

        homeIntent = new Intent().setData(Uri.parse("mdPhilips://Home")).putExtra("title", getString(R.string.menuTelec));
        openHome();

        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position maps through the adapter built by buildMenuItems. With the rating
                // entry present, position 3 is Note; without it, position 3 is Share.
                DrawerAdapter adapter = (DrawerAdapter) parent.getAdapter();
                DrawerItem menuItem = adapter.getMenuItem(position);

                Intent intent = new Intent();
                intent.setData(Uri.parse(menuItem.getLink()));
                intent.putExtra("store", menuItem.getStore());
                intent.putExtra("title", menuItem.getTitle());

                // The rating link opens the rating dialog directly with threshold 4 and never goes
                // through navigate, so the selection and subtitle stay unchanged.
                if(menuItem.getLink().equals("mdPhilips://Note")) {
                    new RatingDialog.Builder(HomeTelec.this)
                            .threshold(4)
                            .build()
                            .show();
                } else {
                    openIntent(intent);
                }
            }
        });
    }

    /**
     * The prompt is posted to the content frame so it runs after the current layout pass, once the
     * refresh target can be found. The flag is written false right after posting, so the hint is
     * attempted only once per install.
     */
    private void showFirstRunHint() {

        SharedPreferences prefs = getSharedPreferences("code.json", MODE_PRIVATE);
        if (prefs.getBoolean("firstrun", true)) {
            findViewById(R.id.content_frame).post(new Runnable() {
                @Override
                public void run() {
                    showSearchPrompt();
                }
            });
            prefs.edit().putBoolean("firstrun", false).apply();
        }
    }

    /**
     * Called on every onCreate; the rating library receives threshold 4 and session 3 and decides
     * whether the dialog actually appears.
     */
    private void showRatingDialog() {

        new RatingDialog.Builder(this)
                .threshold(4)
                .session(3)
                .build()
                .show();
    }

    /**
     * The form is shown only while status is REQUIRED. Dismissing it calls this method again,
     * which reloads the form and shows it only if consent is still required, so the loop stops
     * once the status changes. Load failures are ignored.
     */
    public void showConsentForm() {
        UserMessagingPlatform.loadConsentForm(this, new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
            @Override
            public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                    consentForm.show(HomeTelec.this, new ConsentForm.OnConsentFormDismissedListener() {
                        @Override
                        public void onConsentFormDismissed(FormError formError) {
                            showConsentForm();
                        }
                    });
                }
            }
        }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
            @Override
            public void onConsentFormLoadFailure(FormError loadError) {
            }
        });
    }

    /**
     * Does nothing before the adapter exists or when no drawer entry has this link, so only links
     * in the menu change the highlight and currentTarget.
     */
    public synchronized void selectMenuItem(String target) {

        if (menuAdapter == null) {
            return;
        }

        DrawerItem item = menuAdapter.findByLink(target);
        if (item == null) {
            return;
        }

        currentTarget = target;
        menuAdapter.setSelectedLink(target);
        menuAdapter.notifyDataSetChanged();
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setPendingIntent(Intent intent) {
        pendingIntent = intent;
    }

    /**
     * The title shows the device, and the subtitle shows the page. The subtitle prefers the drawer
     * entry's title over the supplied one.
     */
    public void updateTitle(String target, String title) {

        selectMenuItem(target);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(resolveTitle(target, title));
        }
    }

    public void openIntent(Intent intent) {

        navigate(intent, intent.getDataString());
    }

    /**
     * With the drawer open, the intent is stored and the drawer closed, and onDrawerClosed handles
     * it later. Otherwise any pending intent is dropped and this one runs at once. The title
     * update always runs, even for an intent with no data.
     */
    public void navigate(Intent intent, String uri) {

        if (intent.getDataString() != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                setPendingIntent(intent);
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                setPendingIntent(null);
                handleIntent(intent);
                currentIntent = intent;
            }
        }

        updateTitle(uri, intent.getStringExtra("title"));
    }

    /**
     * Built lazily so callers before setupDrawerList still get a home intent; setupDrawerList
     * later replaces it with a new one.
     */
    public Intent getHomeIntent() {

        if (homeIntent == null) {
            homeIntent = new Intent().setData(Uri.parse("mdPhilips://Home")).putExtra("title", getString(R.string.menuTelec));
        }
        return homeIntent;
    }

    public String resolveTitle(String target, String defaultTitle) {

        if (menuAdapter == null) {
            return defaultTitle;
        }

        DrawerItem item = menuAdapter.findByLink(target);
        if (item == null) {
            return defaultTitle;
        }

        return item.getTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Tablets and televisions are locked to landscape and all other devices to portrait.
        if (DeviceUtils.isTablet(this) || DeviceUtils.isTelevision(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Must come before the setup calls below, because they look up the drawer, list and
        // content views from this layout.
        setContentView(R.layout.global);
        requestConsent();

        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetched values are reused for at least 3600 seconds before a new network fetch. The XML
        // defaults apply until then.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        initRemoteConfig();

        IntentFilter filter = new IntentFilter("com.remote.universal.REMOTE_INITIALIZED");
        filter.addAction("com.remote.universal.REMOTE_CLEARED");

        LocalBroadcastManager.getInstance(this).registerReceiver(remoteReceiver, filter);
        instance = this;

        // Order matters: the action bar and drawer must exist before setupDrawerList, whose
        // openHome calls navigate.
        setupActionBar();
        setupDrawer();
        setupDrawerList();

        showRatingDialog();
        showFirstRunHint();
    }

    @Override
    protected void onDestroy() {

        // An IllegalArgumentException from either call is only logged, so super.onDestroy still
        // runs.
        try {
            RemoteInitializer.INSTANCE.reset(this);

            LocalBroadcastManager.getInstance(this).unregisterReceiver(remoteReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // Back is consumed on key down and handled on key up in onKeyUp, which finishes the
            // activity instead of popping fragments.
            case KeyEvent.KEYCODE_BACK:
                return true;
            // The menu key toggles the drawer, giving remotes and TVs without touch a way to open
            // it.
            case KeyEvent.KEYCODE_MENU:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home button is handled; every other item returns false without calling the
        // superclass.
        switch (item.getItemId()) {

            case android.R.id.home:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawers();
                } else {
                    drawerLayout.openDrawer(GravityCompat.START);
                }
                return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dialogs owned by the remote initializer are dismissed whenever the activity leaves the
        // foreground.
        RemoteInitializer.INSTANCE.dismissDialogs();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncs the drawer toggle icon with the drawer state restored during creation; the null
        // check covers a toggle that was never built.
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the remote is initialized again each time the screen returns,
        // using whether a brand is already stored.
        boolean brandKnown = SettingsStore.getInstance(this).isBrandKnown();

        RemoteInitializer.INSTANCE.initRemote(this, brandKnown);
    }

    public String findRoute(String path) {

        String route = "";
        Iterator<Map.Entry<String, Class<?>>> iterator = routes.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Class<?>> r = iterator.next();
            if (r.getKey().contains(path)) {
                route = r.getKey();
            }
        }

        if (route == "") {
            route = "mdPhilips://Home";
        }

        return route;
    }

    public void goHome() {

        // Depends on homeIntent, which setupDrawerList assigns.
        handleIntent(homeIntent);
    }

    public void openHome() {

        navigate(getHomeIntent(), getHomeIntent().getDataString());
    }

    public void handleIntent(Intent intent) {

        String dataString = intent.getDataString();
        String[] params = dataString.replace("mdPhilips://", "").split("/");
        String scheme = intent.getScheme();
        String page = "";
        // A link with another scheme leaves the app. It opens in a matching app if one exists;
        // otherwise the store page for the item's "store" extra opens. The drawer is closed and no
        // page changes.
        if ("mdPhilips".equals(scheme) == false) {
            if (canResolveUri(intent.getDataString())) {
                intent.setAction(Intent.ACTION_VIEW);
                startActivity(intent);
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + intent.getStringExtra("store"))));
            }
            drawerLayout.closeDrawers();
            return;
        }

        if (params.length >= 1) {
            page = params[0].toLowerCase(Locale.getDefault());
        }

        // Selection and subtitle are updated before the fragment swap, using the full link.
        updateTitle(intent.getDataString(), intent.getStringExtra("title"));

        if ("home".equals(page)) {

            navigateTo("mdPhilips://Home");

        } else if ("reglages".equals(page)) {

            navigateTo("mdPhilips://Reglages");

        }else if ("app".equals(page)) {

            navigateTo("mdPhilips://App");

        } else if ("share".equals(page)) {

            navigateTo("mdPhilips://Share");

        } else if ("note".equals(page)) {
            // The rating page opens the market link only when some activity can handle it;
            // otherwise nothing happens.
            String mktLink = getString(R.string.market_link);
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mktLink));
            if (marketIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(marketIntent);
            }

        } else if ("suggestion".equals(page)) {
            navigateTo("mdPhilips://Suggestion");

        } else if ("cgu".equals(page)) {
            navigateTo("mdPhilips://Cgu");

        } else {

            // An unknown page restarts through the home intent. Comparing by reference sends
            // homeIntent itself straight to the Home fragment, so handleIntent cannot call itself
            // again through goHome.
            if (intent != homeIntent) {
                goHome();
            } else {
                navigateTo("mdPhilips://Home");
            }
        }
    }

    /**
     * True when at least one activity declared for the default category can view this URI.
     */
    public boolean canResolveUri(String intentUri) {
        Intent resolveIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUri));
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(
                resolveIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }
}
