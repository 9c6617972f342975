package app.callflow;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririra.service.callquest.CallQuestPayloadData;

public class CallQuestPayloadCreator implements Parcelable.Creator<CallQuestPayloadData> {
    @Override
    public CallQuestPayloadData createFromParcel(Parcel source) {
        return new CallQuestPayloadData(source);
    }

    @Override
    public CallQuestPayloadData[] newArray(int size) {
        return new CallQuestPayloadData[size];
    }
}
