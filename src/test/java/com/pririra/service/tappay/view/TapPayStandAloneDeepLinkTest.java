package com.pririra.service.tappay.view;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TapPayStandAloneDeepLinkTest {

    @Test
    public void browserDeepLinkOpensTheStandAlonePaymentScreen() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kosaf://tappay?returnUrl=https://pay.example/result"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(TapPayStandAloneActivity.class.getName(), info.activityInfo.name);
    }
}
