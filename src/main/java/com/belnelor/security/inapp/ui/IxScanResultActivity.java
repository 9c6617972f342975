/*
 * Lists the entries returned by MalwareLogManager.getValidEntries and lets the user uninstall the
 * listed packages one at a time, or all of them in sequence. loadScanResults builds IxScanResult
 * items and finishes the activity once none remain. onResume and a package-removed receiver both
 * call refreshResults, which drops entries whose package is gone and updates the count and the
 * adapter. Delete-all queues type 1 targets in pendingUninstalls and starts the first uninstall;
 * each onActivityResult then starts the next one. onDestroy unregisters the receiver, recycles the
 * row views and resets the log file.
 */
package com.belnelor.security.inapp.ui;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import com.belnelor.core.exception.ProtectionException;
import com.belnelor.log.FileLogger;
import com.belnelor.log.ScanResult;
import com.belnelor.log.ZipModel;
import com.belnelor.engine.database.EngineManager;
import com.belnelor.engine.database2.MalwareLogManager;
import com.belnelor.engine.service.IxScanResult;
import com.belnelor.security.inapp.IxSecureManagerHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class IxScanResultActivity extends ListActivity implements View.OnClickListener {

  private ResultListAdapter adapter;
  private Button countButton;
  /**
   * Raw list of IxScanResult objects shared with the adapter; it is null once the list has
   * emptied.
   */
  private ArrayList scanResults;
  /**
   * Prefix written before the entry count; it must be non-empty for the screen to open.
   */
  private String countFormat;
  private UninstallAPKReceiver uninstallReceiver;

  /**
   * Maps each package name to whether its uninstall has been started; insertion order sets the
   * order of uninstalls.
   */
  private final LinkedHashMap<String, Boolean> pendingUninstalls = new LinkedHashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);

    FileLogger.getInstance().writeLog("IxScanResultActivity :: onCreate.");

    int contentViewId =
        getResources().getIdentifier("zix_activity_scanresult", "layout", getPackageName());
    int resultViewId = getResources().getIdentifier("tv_find_num", "id", getPackageName());
    int deleteBtnId = getResources().getIdentifier("all_delete_btn", "id", getPackageName());
    int countFormatId =
        getResources().getIdentifier("zix_scanresult_malware_count", "string", getPackageName());
    // Null when the string resource is absent, and the TextUtils.isEmpty check below treats that
    // as missing.
    countFormat = countFormatId == 0 ? null : getString(countFormatId);

    // Any missing layout, view id or count text ends the activity before setContentView, so the
    // view fields stay null.
    if (contentViewId == 0 || resultViewId == 0 || deleteBtnId == 0 || TextUtils.isEmpty(
        countFormat)) {

      FileLogger.getInstance().writeLog("IxScanResultActivity :: String Resource not found.");

      try {
        throw new ProtectionException("String Resource not found.");
      } catch (ProtectionException e) {
        e.printStackTrace();
        finish();
        return;
      }
    }

    setContentView(contentViewId);

    countButton = findViewById(resultViewId);
    Button deleteAllButton = findViewById(deleteBtnId);
    deleteAllButton.setOnClickListener(this);

    initListAdapter();

    // ACTION_PACKAGE_REMOVED broadcasts carry package: data URIs, so the filter matches them only
    // with this data scheme.
    IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
    filter.addDataScheme("package");
    uninstallReceiver = new UninstallAPKReceiver();
    registerReceiver(uninstallReceiver, filter);
  }

  private void initListAdapter() {

    // loadScanResults may call finish and return null, in which case the adapter reports zero
    // rows.
    scanResults = loadScanResults();

    FileLogger.getInstance().writeLog("IxScanResultActivity :: failed to create BitmapDrawable.");

    int listRowId = getResources().getIdentifier("zix_result_row", "layout", getPackageName());
    if (listRowId == 0) {
      finish();
      return;
    }

    adapter = new ResultListAdapter(this, listRowId, scanResults);
    setListAdapter(adapter);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    // Reloads entries from the log manager and installs a fresh adapter when the activity receives
    // a new intent.
    initListAdapter();
    super.onNewIntent(intent);
  }

  @Override
  public void onResume() {

    super.onResume();

    FileLogger.getInstance().writeLog("IxScanResultActivity :: onResume.");

    // A null result means loadScanResults has already called finish.
    ArrayList result = loadScanResults();
    if (result == null) {
      scanResults = null;
      FileLogger.getInstance().writeLog("IxScanResultActivity :: no more malware on list.");
    } else {
      scanResults = result;
      // The adapter receives the new list first; refreshResults then prunes that same list in
      // place and notifies the adapter.
      adapter.setResult(scanResults);
      refreshResults();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {

    super.onDestroy();

    FileLogger.getInstance().writeLog("IxScanResultActivity :: onDestroy.");

    // Called on every destroy, including after an early finish in onCreate.
    IxSecureManagerHelper.getInstance().notifyRemainMalware(this);

    // Set to null so the receiver is unregistered only once.
    if (uninstallReceiver != null) {
      unregisterReceiver(uninstallReceiver);
      uninstallReceiver = null;
    }

    if (adapter != null) {
      // Recycles each row view the adapter handed out, then the whole decor view tree.
      adapter.recycle();
    }
    ZipModel.recycleView(getWindow().getDecorView());

    System.gc();

    FileLogger.getInstance().resetLogFile();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // Only delete-all fills the map, so results from single-row uninstalls end here.
    if (pendingUninstalls.isEmpty()) {
      return;
    }

    // Start uninstalling the next package that has not been requested yet.
    for (String pkg : pendingUninstalls.keySet()) {
      // Example: with a, b and c queued and a already started, the first result starts b and the
      // next starts c; once every entry is true, further results start nothing.
      if (Boolean.TRUE.equals(pendingUninstalls.get(pkg))) continue;
      pendingUninstalls.put(pkg, true);
      ScanResult.uninstallPackage(this, pkg);
      break;
    }
  }

  @Override
  public void onClick(View view) {

    int allDeleteBtnId = getResources().getIdentifier("all_delete_btn", "id", getPackageName());
    // The id is resolved by name on every click, matching the one the listener was attached to in
    // onCreate.
    if (view.getId() == allDeleteBtnId) {
      // Clearing first makes each delete-all press rebuild the queue from the current list.
      pendingUninstalls.clear();
      if (!scanResults.isEmpty()) {

        IxScanResult res;
        for (Object result : scanResults) {
          res = (IxScanResult) result;
          // Only target type 1 entries are queued; all other entries stay in the list untouched.
          if (1 == res.getTgtType()) {
            pendingUninstalls.put(res.getTgtName(), false);
          }
        }

        if (!pendingUninstalls.isEmpty()) {
          // Marks and starts only the first queued package; onActivityResult starts the rest one
          // at a time.
          for (String pkg : pendingUninstalls.keySet()) {
            pendingUninstalls.put(pkg, true);
            ScanResult.uninstallPackage(this, pkg);
            break;
          }
        }
      }
    }
  }

  @Override
  public void onListItemClick(ListView listView, View view, int position, long id) {

    // A row tap uninstalls only that package; the row goes away later, when the package-removed
    // receiver refreshes the list.
    String tgtName = ((IxScanResult) scanResults.get(position)).getTgtName();
    if (!TextUtils.isEmpty(tgtName)) {
      ScanResult.uninstallPackage(this, tgtName);
    }
  }

  private ArrayList loadScanResults() {
    ArrayList results = new ArrayList<>();
    MalwareLogManager mgr = MalwareLogManager.getInstance(this);
    List<ScanResult> list = mgr.getValidEntries();
    if (list != null && !list.isEmpty()) {
      for (ScanResult item : list) {
        results.add(
            new IxScanResult(item.getPackageName(), item.getDiagnosisName(), item.getCategory()));
        FileLogger.getInstance()
            .writeLog("IxScanResultActivity :: malware -> " + item.getPackageName());
      }
    }
    // An empty log also cancels the scan notification and finishes the activity, and the caller
    // receives null.
    if (results.isEmpty()) {
      results = null;
      scanResults = null;

      FileLogger.getInstance().writeLog("IxScanResultActivity :: no more malware on list.");

      EngineManager.cancelScanNotification(getApplicationContext());

      finish();
    }
    return results;
  }

  private void refreshResults() {
    if (scanResults != null && scanResults.size() > 0) {
      // Each target is looked up in PackageManager, and a lookup that throws removes the entry.
      // Decrementing i re-checks the slot the next entry shifted into: with [a, b, c] and b
      // removed, i=1 drops b, i becomes 0, and the loop then checks c at index 1.
      for (int i = 0; i < scanResults.size(); i++) {
        PackageManager pm = getApplicationContext().getPackageManager();
        PackageInfo ai = null;
        try {
          ai = pm.getPackageInfo(((IxScanResult) scanResults.get(i)).getTgtName(),
              PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
        }
        if (ai == null) {
          scanResults.remove(i);
          i--;
        }
      }
    }

    // When nothing is left, the scan notification is cancelled and the activity finishes.
    if (scanResults == null || scanResults.isEmpty()) {

      FileLogger.getInstance().writeLog("IxScanResultActivity :: no more malware on list.");

      EngineManager.cancelScanNotification(getApplicationContext());

      finish();
    }

    // Count text is countFormat followed by the number, so a prefix "Found: " with 3 entries gives
    // "Found: 3".
    countButton.setText(String.format(Locale.getDefault(), "%s%d",
        countFormat, scanResults.size()));

    adapter.notifyDataSetChanged();
  }

  public class UninstallAPKReceiver extends BroadcastReceiver {

    /**
     * Holds the enclosing activity so onReceive can read its list and refresh it.
     */
    private IxScanResultActivity scanActivity;

    public UninstallAPKReceiver() {
      scanActivity = IxScanResultActivity.this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Broadcasts are ignored once the list has been set to null.
      if (scanActivity.scanResults != null && Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
        scanActivity.refreshResults();
      }
    }
  }
}
