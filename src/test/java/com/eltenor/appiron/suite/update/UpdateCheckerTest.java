package com.eltenor.appiron.suite.update;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;

import com.eltenor.appiron.suite.service.module.SuiteFile;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private static final byte[] CORE_V2 = "core module 2".getBytes(StandardCharsets.UTF_8);
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<Integer> results = new ArrayList<>();
    private HttpServer server;
    private String coreHash;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            if (path.endsWith("/index")) {
                body = "7".getBytes(StandardCharsets.UTF_8);
            } else if (path.endsWith("/version")) {
                body = ("{\"baseurl\":\"\",\"core\":{\"version\":\"2\",\"link\":\"core\",\"hash\":\"" + coreHash + "\"}}")
                        .getBytes(StandardCharsets.UTF_8);
            } else {
                body = CORE_V2;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void packageWith(String entry) throws Exception {
        File apk = new File(context.getCacheDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write("core module 1".getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        context.getApplicationInfo().sourceDir = apk.getPath();
    }

    private int update() throws Exception {
        UpdateChecker checker = UpdateChecker.getAppIronChecker(context, "license", 3000,
                "http://127.0.0.1:" + server.getAddress().getPort());
        checker.setUpdateCheckerCallBack(results::add);
        checker.run();
        return results.get(results.size() - 1);
    }

    private int savedIndex() {
        return context.getSharedPreferences("appiron_suite_pref", Context.MODE_PRIVATE).getInt("suite_update_index", 0);
    }

    @Test
    public void updateReportsInitRefusedByTheEngineAndSavesNothing() throws Exception {
        String abi = Build.SUPPORTED_ABIS[0];
        packageWith("assets/appiron_suite_files/" + abi + "/dtm-asc-" + abi.replace("-", "_") + ".1");
        coreHash = SuiteFile.bytesToHex(MessageDigest.getInstance("SHA-256").digest(CORE_V2));
        assertEquals(-100, update());
        assertEquals(0, savedIndex());
    }
}
