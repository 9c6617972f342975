package app.callflow;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririra.service.visualars.webview.WVPayloadData;

// ========== Payload Data Creator ==========
public class WVPayloadDataCreator implements Parcelable.Creator<WVPayloadData> {
    @Override
    public WVPayloadData createFromParcel(Parcel source) {
        return new WVPayloadData(source);
    }

    @Override
    public WVPayloadData[] newArray(int size) {
        return new WVPayloadData[size];
    }
}
