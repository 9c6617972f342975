/*
 * Rebuilds CallQuestServiceData objects by passing the Parcel to that class's Parcel constructor,
 * and allocates typed arrays of the requested size for the Parcelable framework.
 */
package app.callflow;

import android.os.Parcel;
import android.os.Parcelable;

import com.pririra.service.callquest.CallQuestServiceData;

public class CallQuestServiceDataCreator implements Parcelable.Creator<CallQuestServiceData> {
    @Override
    public CallQuestServiceData createFromParcel(Parcel p) {
        return new CallQuestServiceData(p);
    }

    @Override
    public CallQuestServiceData[] newArray(int size) {
        return new CallQuestServiceData[size];
    }
}
