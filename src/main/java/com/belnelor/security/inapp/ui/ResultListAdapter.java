/*
 * Supplies rows to IxScanResultActivity from a raw list of IxScanResult items. Each row shows an
 * app label, the diagnosis name and, for target type 1, a 50 by 50 pixel copy of the package icon.
 * View ids and string prefixes are resolved by name on every getView call. Each returned view is
 * kept as a weak reference so recycle can pass it to ZipModel.recycleView. setResult only swaps
 * the list reference, and the activity calls notifyDataSetChanged afterwards.
 */
package com.belnelor.security.inapp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelor.log.FileLogger;
import com.belnelor.log.PackageUtil;
import com.belnelor.log.ZipModel;
import com.belnelor.engine.service.IxScanResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ResultListAdapter extends BaseAdapter {

  /**
   * Must be an Activity, because getView casts it to get a layout inflater.
   */
  private final Context ctx;
  private final int layout;
  /**
   * Weak references do not keep row views alive. One is added on every getView call, reused views
   * included, so the same view can appear more than once.
   */
  private final List<WeakReference> mRecycleList = new ArrayList<>();
  private ArrayList result;

  ResultListAdapter(Context context, int rowLayout, ArrayList list) {
    this.ctx = context;
    this.result = list;
    this.layout = rowLayout;
  }

  @Override
  public int getCount() {
    // A null list, as left once the results have emptied, counts as no rows.
    if (result != null) {
      return result.size();
    } else {
      return 0;
    }
  }

  @Override
  public Object getItem(int position) {
    // Expects a non-null list and a position within it.
    return result.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so ids change whenever the list changes.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    FileLogger.getInstance().writeLog("IxScanResultActivity$Adapter :: getView.");

    View view = convertView;
    if (view == null) {
      // Inflates only when no recycled view is supplied.
      view = ((Activity) ctx).getLayoutInflater().inflate(layout, parent, false);
    }

    int appNameId = ctx.getResources().getIdentifier("appname", "id", ctx.getPackageName());
    int malwareNameId = ctx.getResources().getIdentifier("virusname", "id", ctx.getPackageName());
    int iconId = ctx.getResources().getIdentifier("iconItem", "id", ctx.getPackageName());
    int appTitleId =
        ctx.getResources().getIdentifier("zix_scanresult_app", "string", ctx.getPackageName());
    String appTitle = appTitleId == 0 ? null : ctx.getString(appTitleId);
    int diagTitleId =
        ctx.getResources().getIdentifier("zix_scanresult_diag", "string", ctx.getPackageName());
    String diagTitle = diagTitleId == 0 ? null : ctx.getString(diagTitleId);

    // When any id or prefix is missing, the method returns null without filling the row.
    if (appNameId == 0 || malwareNameId == 0 || iconId == 0 || TextUtils.isEmpty(
        appTitle) ||
        TextUtils.isEmpty(diagTitle)) {
      return null;
    }

    TextView appname = view.findViewById(appNameId);
    // Row text is the prefix followed by the app label PackageUtil gives for the target package
    // name.
    appname.setText(
        String.format("%s%s", appTitle,
            PackageUtil.getAppLabel(ctx, ((IxScanResult) result.get(position)).getTgtName())));

    TextView virusname = view.findViewById(malwareNameId);
    virusname.setText(String.format("%s%s", diagTitle,
        ((IxScanResult) result.get(position)).getDiagName()));

    ImageView iconImg = view.findViewById(iconId);
    // Cleared first so a reused view does not keep a previous row's icon.
    iconImg.setImageDrawable(null);

    // Only type 1 targets get a package icon. Other rows show no icon.
    if (1 == ((IxScanResult) result.get(position)).getTgtType()) {

      PackageUtil mPkgUtil = new PackageUtil();

      Drawable appIcon =
          mPkgUtil.getAppIcon(ctx, ((IxScanResult) result.get(position)).getTgtName());

      if (appIcon != null) {
        // Detaching the callback unlinks the drawable from any view it was attached to.
        appIcon.setCallback(null);
        Drawable resizeBitmap = resizeICon(appIcon);
        if (resizeBitmap != null) {
          resizeBitmap.setCallback(null);
          iconImg.setImageDrawable(resizeBitmap);
        } else {
          FileLogger.getInstance().writeLog(
              "IxScanResultActivity$Adapter :: resize bitmap drawable is null.");
        }
      } else {
        FileLogger.getInstance()
            .writeLog("IxScanResultActivity$Adapter :: icon drawable is null.");
      }
    }

    mRecycleList.add(new WeakReference(view));

    return view;
  }

  private Drawable resizeICon(Drawable icon) {

    try {
      // The cast throws for drawables that are not BitmapDrawable, and the catch below turns that
      // into null.
      Bitmap bm = ((BitmapDrawable) icon).getBitmap();

      if (bm == null) {
        FileLogger.getInstance()
            .writeLog("IxScanResultActivity$Adapter :: failed to create BitmapDrawable.");
        return null;
      }

      // The size is fixed in pixels rather than density-independent units; false selects
      // unfiltered scaling.
      Bitmap resizeBitmap = Bitmap.createScaledBitmap(bm, 50, 50, false);
      @SuppressWarnings("deprecation")
      BitmapDrawable BMPicon = new BitmapDrawable(ctx.getResources(), resizeBitmap);

      return BMPicon;
    } catch (Exception e) {
      return null;
    }
  }

  public void recycle() {
    for (WeakReference ref : mRecycleList) {
      // Views that have been collected yield null, which is passed to recycleView as is.
      ZipModel.recycleView((View) ref.get());
    }
  }

  public void setResult(ArrayList newResult) {
    result = newResult;
  }
}
