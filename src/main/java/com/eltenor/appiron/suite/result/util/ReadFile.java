package com.eltenor.appiron.suite.result.util;

import com.eltenor.appiron.suite.result.exception.AppIronSuiteResultException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a public key PEM file and returns its base64 body.
 */
public class ReadFile {
    private static final String BEGIN = "-----BEGIN PUBLIC KEY-----";
    private static final String END = "-----END PUBLIC KEY-----";

    public String readPublicKeyPemFile(String path) throws IOException, AppIronSuiteResultException {
        StringBuilder body = new StringBuilder();
        boolean begun = false;
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.equals(BEGIN)) {
                    begun = true;
                } else if (line.equals(END) && begun) {
                    return body.toString();
                } else if (begun) {
                    body.append(line);
                }
            }
        }
        throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_INVALID_PUBLIC_PEM_FILE);
    }
}
