package com.mo.kosaf.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortevia.xecure.util.XDetailData;
import com.nortevia.xecure.util.XUtil;

import java.util.ArrayList;

/**
 * Rows of a certificate list: the subject's name, then issuer and expiry. Type-3 records hold
 * them at 2, 3 and 4; full records (type 0) at 7, 4 and 6.
 */
public class XDetailDataRowAdapter extends BaseAdapter {
    private final Activity mActivity;
    private final ArrayList<XDetailData> mItems;

    public XDetailDataRowAdapter(Activity activity, ArrayList<XDetailData> items) {
        mActivity = activity;
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public XDetailData getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(mActivity);
        XDetailData item = getItem(position);
        boolean full = item.getDataType() == XDetailData.TYPE_CERT;
        row.setText(XUtil.getCNFromRDN(item.getValue(full ? 7 : 2)) + "\n"
                + XUtil.getCNFromRDN(item.getValue(full ? 4 : 3)) + "  ~" + item.getValue(full ? 6 : 4));
        row.setPadding(24, 24, 24, 24);
        return row;
    }
}
