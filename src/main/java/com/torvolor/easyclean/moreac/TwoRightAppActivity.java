/*
 * Lists the user-installed apps found by MagService, each row with an uninstall button. onCreate
 * binds MagService and registers a receiver for package removals. Once the service connects,
 * setListener delivers the app list on the main thread, either at once or after the scan, and the
 * list is wrapped in an AppAdapter. Tapping a row's button only opens the system uninstall screen.
 * The row goes away when the removal broadcast arrives and removeApp drops that entry; the screen
 * closes once the list is empty.
 */
package com.torvolor.easyclean.moreac;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvolor.easyclean.R;
import com.torvolor.easyclean.base.BaseListActivity;
import com.torvolor.easyclean.callback.ApkListCallback;
import com.torvolor.easyclean.model.ApkInfo;
import com.torvolor.easyclean.servce.MagService;
import com.garrinix.noxiukou.ads.nativead.NativeAdManager;

import java.util.Iterator;
import java.util.List;

public class TwoRightAppActivity extends BaseListActivity {
    private AppAdapter adapter;
    /**
     * The same list object is handed to AppAdapter, and it is the list MagService passes in its
     * callback. Removals here therefore change what the adapter shows and the service's list as
     * well.
     */
    private List<ApkInfo> appList;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_right_app);
        RelativeLayout container = findViewById(R.id.lv_top);
        NativeAdManager.getInstance().showAd(this, container);
        Intent intent = new Intent(this, MagService.class);
        // BIND_AUTO_CREATE creates MagService if it is not running, which starts its package scan;
        // onServiceConnected follows asynchronously.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // Package removal broadcasts carry a package: data URI, and a filter without this scheme
        // would not match them.
        packageFilter.addDataScheme("package");
        registerReceiver(packageReceiver, packageFilter);
        findViewById(R.id.app_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Connection callbacks arrive on the main thread only after onCreate returns, so listView
        // is set before onApkListLoaded uses it.
        listView = this.findViewById(R.id.app_list);
    }

    ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MagService magService = ((MagService.LocalBinder) service).getService();
            magService.setListener(new ApkListCallback() {
                @Override
                public void onApkListLoaded(List<ApkInfo> list) {
                    appList = list;
                    // With a null list no adapter is created, and removeApp then returns early
                    // because appList stays null.
                    if (appList != null) {
                        adapter = new AppAdapter(appList, TwoRightAppActivity.this);
                        listView.setAdapter(adapter);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the bindService and registerReceiver calls in onCreate.
        unbindService(serviceConnection);
        unregisterReceiver(packageReceiver);
    }
    /**
     * Opens the system uninstall confirmation, e.g. "package:" + "com.example.app" gives the URI
     * package:com.example.app. The actual removal is reported later through the broadcast, not
     * here.
     */
    public static void uninstallPackage(Context context, String packageName) {
        Uri uri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Intent.ACTION_DELETE, uri);
        context.startActivity(intent);
    }

    private BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // EXTRA_REPLACING is true when the package is being updated rather than uninstalled;
            // those broadcasts are skipped so updated apps stay listed.
            if (action.equals(Intent.ACTION_PACKAGE_REMOVED) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // For the data URI package:com.example.app, the scheme-specific part is
                // com.example.app.
                String packageName = intent.getData().getSchemeSpecificPart();
                removeApp(packageName);
            }
        }
    };

    /**
     * Removes the first entry whose package name matches and then stops; with no match the list is
     * left unchanged. adapter is non-null whenever appList holds items, because onApkListLoaded
     * creates it right after assigning a non-null list.
     */
    private void removeApp(String packageName) {
        if (appList == null || appList.isEmpty()) return;
        Iterator<ApkInfo> iterator = appList.iterator();
        while (iterator.hasNext()) {
            ApkInfo apkInfo = iterator.next();
            if (packageName.equals(apkInfo.getPackageName())) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                if (appList.isEmpty()) finish();
                break;
            }
        }
    }


    /**
     * Keeps a reference to the caller's list rather than a copy, so entries removed by removeApp
     * vanish after notifyDataSetChanged.
     */
    class AppAdapter extends BaseAdapter {
    private List<ApkInfo> items;
    private Context context;

    public AppAdapter(List<ApkInfo> items, Context context) {
        this.context = context;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder holder;
        // Row views are recycled. A view is inflated only when none is offered, and its child
        // lookups are cached in a ViewHolder stored as the tag, which reused views read back.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_list, parent, false);
            holder.iconView = view.findViewById(R.id.item_icon);
            holder.nameView = view.findViewById(R.id.item_name);
            holder.uninstallView = view.findViewById(R.id.item_uninstall);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final ApkInfo apkInfo = items.get(position);
        holder.iconView.setImageDrawable(apkInfo.getIcon());
        holder.nameView.setText(apkInfo.getLabel());
        final String packageName = apkInfo.getPackageName();
        // The listener is replaced on every bind, so a recycled row's button targets the package
        // now at this position, captured in the final packageName.
        holder.uninstallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uninstallPackage(context, packageName);
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView uninstallView;
    }
}
}
