package com.eltenor.appiron.suite.result;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.eltenor.appiron.suite.result.exception.AppIronSuiteResultException;
import com.eltenor.appiron.suite.result.info.ClientInfo;
import com.eltenor.appiron.suite.service.exception.SuiteServiceException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class AppIronSuiteResultTest {
    private static final String CLIENT = "{\"app\":\"com.mo.kosaf\",\"appName\":\"kosaf\",\"appVer\":\"1.0-1\",\"model\":\"m\",\"osVer\":\"15\",\"deviceId\":\"a1b2\"}";
    private static final String MODULES = "{\"suite\":\"1.6.4\",\"core\":\"2.16.4\",\"policyData\":3}";

    private static String signedResult(String detection, long exp) throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        long now = System.currentTimeMillis() / 1000;
        String payload = "{\"iat\":" + now + ",\"exp\":" + exp + ",\"clientInfo\":" + CLIENT
                + ",\"moduleVersion\":" + MODULES + ",\"result\":" + detection + "}";
        String signed = url.encodeToString("{\"type\":\"JWT\",\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8))
                + "." + url.encodeToString(payload.getBytes(StandardCharsets.UTF_8));
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(keys.getPrivate());
        sig.update(signed.getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("result", 0).put("token", signed + "." + url.encodeToString(sig.sign()))
                .put("timeStamp", now * 1000)
                .put("publicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded())).toString();
    }

    @Test
    public void signedDetectionIsParsed() throws Exception {
        long exp = System.currentTimeMillis() / 1000 + 600;
        AppIronSuiteResult clean = new AppIronSuiteResult(signedResult("{\"processCode\":0,\"appIntegrity\":0,\"osList\":[]}", exp));
        assertFalse(clean.isDetected());
        assertEquals("a1b2", clean.getClientInfo().getSsaid());
        assertEquals(3, clean.getModuleInfo().getPolicyDataVersion());

        AppIronSuiteResult found = new AppIronSuiteResult(signedResult(
                "{\"processCode\":0,\"emulatorList\":[\"qemu\"],\"hookedClassList\":{\"detectedList\":[\"a.B\"]}}", exp));
        assertTrue(found.isDetected());
        assertEquals("qemu", found.getDetectResult().getEmulatorList().get(0));
        assertEquals("a.B", found.getDetectResult().getHookedClassList().get(0));
        // a hook found in a result that carries no processCode is still reported
        assertTrue(new AppIronSuiteResult(signedResult("{\"hookedNativeList\":{\"detectedList\":[\"libx.so\"]}}", exp)).isDetected());
    }

    @Test
    public void expiredTokenIsRefusedUnlessOmitted() throws Exception {
        String expired = signedResult("{\"isMock\":1}", System.currentTimeMillis() / 1000 - 60);
        try {
            new AppIronSuiteResult(expired);
            fail();
        } catch (AppIronSuiteResultException e) {
            assertEquals(AppIronSuiteResultException.ERROR_VERIFY_FAIL_EXPIRED_TOKEN, e.getErrorCode());
        }
        try {
            new AppIronSuiteResult(expired, false);
            fail();
        } catch (AppIronSuiteResultException e) {
            assertEquals(AppIronSuiteResultException.ERROR_VERIFY_FAIL_EXPIRED_TOKEN, e.getErrorCode());
        }
        assertTrue(new AppIronSuiteResult(expired, true).isDetected());
    }

    @Test
    public void errorResultCarriesClientInfoAndNoDetection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "c3d4");
        String json = new SuiteServiceException(10409, "license not found").toSuiteResult(context);

        AppIronSuiteResult result = new AppIronSuiteResult(json);
        assertEquals(10409, result.getResultCode());
        assertFalse(result.isDetected());
        assertEquals("c3d4", result.getClientInfo().getSsaid());
        assertEquals("c3d4", new ClientInfo(new JSONObject(json).getJSONObject("clientInfo").toString()).getSsaid());
    }
}
