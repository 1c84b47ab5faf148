/*
 * Lists launcher apps through AppAdapter and lets the user switch a single all-apps entry, search
 * the list and open password setup. The state lives in static lists on Constants that other
 * components share. listResolverInfoApp caches the sorted launcher entries and listAllApp their
 * package names. WHITE_LIST and WHITE_LIST_ORIGINAL hold the chosen packages, and the latter is
 * persisted as a ';'-joined string. onCreate loads this state, then
 * GetListApplicationPackageManager fills or reuses the cache and binds the adapter. Leaving the
 * screen starts AppLockService if it is not already running.
 */
package com.cymevel.appslock;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.d.appslock.R;
import com.cymevel.appslock.adapter.AppAdapter;
import com.cymevel.appslock.service.AppLockService;
import com.cymevel.appslock.service.DeviceAdminSimpleReceiver;
import com.cymevel.appslock.utils.CommonFunctions;
import com.cymevel.appslock.utils.CommonUtils;
import com.cymevel.appslock.utils.Constants;
import com.cymevel.appslock.utils.SharedPreferencesUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MainActivity extends Activity {

    private ListView listview;
    private AppAdapter adapter;
    /**
     * Starts as the activity, but onCreate replaces it with the application context, which every
     * later adapter, preference and intent call uses.
     */
    private Context context = this;
    private ImageView imgSearch;
    private boolean isSearch = true;
    private EditText editSearch;
    private Button btnOnOffAll, btnChangePassword;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        context = getApplicationContext();
        setContentView(R.layout.main_layout);

        btnOnOffAll = (Button) findViewById(R.id.all_on_off_button);
        imgSearch = (ImageView) findViewById(R.id.search_img);
        editSearch = (EditText) findViewById(R.id.search_edit);
        btnChangePassword = (Button) findViewById(R.id.change_password_btn);
        // CommonUtils.allPackage is a marker entry in WHITE_LIST standing for all apps at once;
        // the toggle button's on/off image mirrors whether it is present.
        if (Constants.WHITE_LIST.contains(CommonUtils.allPackage)) {
            btnOnOffAll.setBackgroundResource(R.drawable.on);
        } else {
            btnOnOffAll.setBackgroundResource(R.drawable.off);
        }

        // This app's own package is added to WHITE_LIST only, not to WHITE_LIST_ORIGINAL, so this
        // step alone does not put it in the saved string.
        if (!Constants.WHITE_LIST.contains(context.getPackageName()))
            Constants.WHITE_LIST.add(context.getPackageName());
        CommonFunctions.getAllApplication(context);
        CommonFunctions.getActivePackagesRunning(context);

        listview = (ListView) findViewById(R.id.resolve_info_listview);

        GetListApplicationPackageManager();

        btnOnOffAll.setOnClickListener(btnOnOffAllOnClick);
        btnChangePassword.setOnClickListener(btnChangePasswordOnClick);
        imgSearch.setOnClickListener(btnImgSearchOnClick);

        editSearch.addTextChangedListener(editSearchTextChange);
    }

    /**
     * Reuses the static launcher list when it is already filled, rebuilding listAllApp only if
     * that is empty; otherwise it queries the package manager and sorts. Defaults are applied only
     * on the query path, and only while the saved whitelist equals
     * CommonUtils.START_APP_PACKAGE_NAME, the default passed to the lookup, so a saved list is
     * left alone.
     */
    private void GetListApplicationPackageManager() {
        String whiteList = SharedPreferencesUtility.getStringPreferences(CommonUtils.KEY_WHITE_LIST,
                CommonUtils.START_APP_PACKAGE_NAME, getApplicationContext());

        if (Constants.listResolverInfoApp != null && Constants.listResolverInfoApp.size() > 0) {
            if (Constants.listAllApp.size() <= 0) {
                for (ResolveInfo resolve : Constants.listResolverInfoApp) {
                    String packageName = resolve.activityInfo.applicationInfo.packageName;
                    if (Constants.listAllApp.contains(packageName) == false)
                        Constants.listAllApp.add(packageName);
                }
            }
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Only activities matching ACTION_MAIN with CATEGORY_LAUNCHER are listed, so apps
            // without a launcher entry do not appear.
            Constants.listResolverInfoApp = getPackageManager().queryIntentActivities(intent,
                    0);

            // Sorted by visible label ignoring case, e.g. 'camera' before 'Maps'; loadLabel runs
            // on every comparison rather than once per entry.
            Collections.sort(Constants.listResolverInfoApp, new Comparator<ResolveInfo>() {
                @Override
                public int compare(ResolveInfo p1, ResolveInfo p2) {
                    String strPackage1 = p1.loadLabel(getPackageManager()).toString();
                    String strPackage2 = p2.loadLabel(getPackageManager()).toString();

                    return strPackage1.compareToIgnoreCase(strPackage2);
                }
            });
            // First-run defaults: every launcher package and the home-screen packages go into both
            // whitelist lists, and the contains checks keep each package once even when it has
            // several launcher activities.
            if (whiteList.equals(CommonUtils.START_APP_PACKAGE_NAME)) {
                for (ResolveInfo resolve : Constants.listResolverInfoApp) {
                    String packageName = resolve.activityInfo.applicationInfo.packageName;
                    if (Constants.WHITE_LIST.contains(packageName) == false) {
                        Constants.WHITE_LIST.add(packageName);
                        Constants.WHITE_LIST_ORIGINAL.add(packageName);
                    }
                    if (Constants.listAllApp.contains(packageName) == false)
                        Constants.listAllApp.add(packageName);
                }
                for (String item : CommonFunctions.getHomePackageName(context)) {
                    if (Constants.WHITE_LIST.contains(item) == false) {
                        Constants.WHITE_LIST.add(item);
                        Constants.WHITE_LIST_ORIGINAL.add(item);
                    }
                }
            }
        }
        // The adapter receives the shared cached list itself, not a copy made here.
        adapter = new AppAdapter(getPackageManager(), Constants.listResolverInfoApp, context);
        listview.setAdapter(adapter);
    }

    private OnClickListener btnOnOffAllOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Removing or adding allPackage in both lists and then rewriting the saved ';'-joined
            // WHITE_LIST_ORIGINAL keeps memory and storage in step; notifyDataSetChanged redraws
            // the rows currently bound.
            if (Constants.WHITE_LIST.contains(CommonUtils.allPackage)) {
                Constants.WHITE_LIST.remove(CommonUtils.allPackage);
                if (Constants.WHITE_LIST_ORIGINAL.contains(CommonUtils.allPackage))
                    Constants.WHITE_LIST_ORIGINAL.remove(CommonUtils.allPackage);
                SharedPreferencesUtility.savePreferences(CommonUtils.KEY_WHITE_LIST,
                        CommonFunctions.ConvertArrayListToString(";", Constants.WHITE_LIST_ORIGINAL), context);
                btnOnOffAll.setBackgroundResource(R.drawable.off);
            } else {
                btnOnOffAll.setBackgroundResource(R.drawable.on);
                Constants.WHITE_LIST.add(CommonUtils.allPackage);
                Constants.WHITE_LIST_ORIGINAL.add(CommonUtils.allPackage);
                SharedPreferencesUtility.savePreferences(CommonUtils.KEY_WHITE_LIST,
                        CommonFunctions.ConvertArrayListToString(";", Constants.WHITE_LIST_ORIGINAL), context);
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Matches running services by fully qualified class name; Integer.MAX_VALUE keeps the scan
     * from being cut short by a count limit.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void checkDeviceAdmin() {
        DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName comName = new ComponentName(context, DeviceAdminSimpleReceiver.class);

        boolean active = devicePolicyManager.isAdminActive(comName);

        // The system prompt is launched only when the receiver is not yet an active admin,
        // carrying the explanation string and request code 1.
        if (!active) {
            Intent i = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            i.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, comName);
            i.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.explaining));
            startActivityForResult(i, 1);
        }
    }

    private OnClickListener btnChangePasswordOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, SetPasswordPatternActivity.class);
            startActivity(intent);
        }
    };

    private OnClickListener btnImgSearchOnClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // isSearch is true while the field is hidden; hiding clears the text, which fires the
            // TextWatcher and restores the full list because every label contains the empty
            // string.
            if (isSearch) {
                editSearch.setVisibility(View.VISIBLE);
                isSearch = false;
            } else {
                editSearch.setText("");
                editSearch.setVisibility(View.GONE);
                isSearch = true;
            }
        }
    };
    private TextWatcher editSearchTextChange = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            loadFilterApplication();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Case-insensitive substring filter over the cached launcher list: typing 'ma' keeps 'Maps'
     * and 'Gmail'. A new adapter is built on each keystroke, so adapter always refers to the list
     * currently shown.
     */
    private void loadFilterApplication() {
        List<ResolveInfo> mAppsFilter = new ArrayList<ResolveInfo>();
        String word = editSearch.getText().toString().toLowerCase();
        for (ResolveInfo application : Constants.listResolverInfoApp) {
            if (application.loadLabel(getPackageManager()).toString().toLowerCase().contains(word)) {
                mAppsFilter.add(application);
            }
        }
        adapter = new AppAdapter(getPackageManager(), mAppsFilter, context);
        listview.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {

        // Starts the lock service here as well, so it is started when the screen is destroyed
        // without going through back.
        if (isMyServiceRunning(AppLockService.class) == false) {
            Intent serviceIntent = new Intent(getApplicationContext(), AppLockService.class);
            startService(serviceIntent);
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open search box; the setText after hiding clears the filter through
        // the TextWatcher.
        if (editSearch.getVisibility() == View.VISIBLE) {
            editSearch.setVisibility(View.GONE);
            editSearch.setText("");
        } else {
            // Otherwise the shared isBackMain flag is set, the service is started if absent and
            // device admin is requested before super finishes the activity.
            Constants.isBackMain = true;

            if (isMyServiceRunning(AppLockService.class) == false) {
                Intent serviceIntent = new Intent(getApplicationContext(), AppLockService.class);
                startService(serviceIntent);
            }

            checkDeviceAdmin();
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
