package com.belnelor.engine.updater;

import static com.belnelor.EngineTestSupport.resetEngine;
import static com.belnelor.EngineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;

import com.belnelor.engine.database2.LogDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Test
    public void updateWithoutServerAddressEndsAsFailureAndLogsNoSuccess() throws Exception {
        resetEngine();
        Application app = RuntimeEnvironment.getApplication();
        List<Object> results = new ArrayList<>();
        ICallbackUpdater callback = new ICallbackUpdater() {
            public void onActionStarted() { }
            public void onActionFinished(boolean succeed, UpdateManager.UpdateResult result) { results.add(succeed); results.add(result); }
            public void onActionFinished(boolean succeed, String message) { }
            public void onActionProgress(int progress, String message) { }
        };
        UpdateManager.getInstance(app).requestUpdate(callback);
        waitFor(() -> !results.isEmpty());

        assertEquals(false, results.get(0));
        assertEquals(UpdateManager.UpdateResult.SERVER_IS_NOT_AVAILABLE, results.get(1));
        // The finished update no longer counts as running: the same caller may ask again.
        UpdateManager.getInstance(app).requestUpdate(callback);
        waitFor(() -> results.size() == 4);
        assertEquals(UpdateManager.UpdateResult.SERVER_IS_NOT_AVAILABLE, results.get(3));
        Cursor events = LogDatabase.getInstance(app).getReadableDatabase().rawQuery("SELECT count(*) FROM event", null);
        events.moveToFirst();
        assertEquals(0, events.getInt(0));
        events.close();
    }
}
