/*
 * Parses a result JSON or a bare JWT, checks the JWT signature against a public key, and exposes
 * the claims the token carries. For result code 0, parseSuiteResult builds the inner Token. The
 * Token constructor decodes the header and payload and calls parseJWT to fill date, expDate,
 * clientInfo, moduleInfo and detectResult. The constructor then verifies against the key embedded
 * in the JSON and checks expiry. The two-string constructors skip the JSON and verify the token
 * against PEM keys read from one file or from every entry in a folder. Any other result code in
 * the JSON keeps only the error details and builds no token.
 */
package com.eltenor.appiron.suite.result;

import com.eltenor.appiron.suite.result.exception.AppIronSuiteResultException;
import com.eltenor.appiron.suite.result.info.ClientInfo;
import com.eltenor.appiron.suite.result.info.DetectResult;
import com.eltenor.appiron.suite.result.info.ModuleInfo;
import com.eltenor.appiron.suite.result.util.ReadFile;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are filled entirely during construction, so any field that a given path does not set
 * stays null or 0 for the getters.
 */
public class AppIronSuiteResult {

    private int resultCode;

    private ClientInfo clientInfo;

    /**
     * Both values are in seconds. date comes from the JWT iat claim or, for an error result, from
     * timeStamp divided by 1000. expDate comes from exp and is compared with the current time by
     * checkExpDate.
     */
    private long date;
    private long expDate;

    private ModuleInfo moduleInfo;

    private long timeStamp;
    /**
     * Decoded from the result JSON's publicKey field and used by the no-argument Token.verify. It
     * stays null in the file and folder constructors.
     */
    private PublicKey publicKey;
    private String publicKeyString;
    private String errorMessage;
    private String jwt;
    private DetectResult detectResult;

    public long getDate() {
        return date;
    }

    public long getExpDate() {
        return expDate;
    }

    /**
     * False when no JWT payload was parsed, as for a non-zero result code.
     */
    public boolean isDetected() {
        return detectResult != null && detectResult.isDetected();
    }

    /**
     * Null only when the result JSON carries a non-zero code. The JSON constructors dereference it
     * only when resultCode is 0.
     */
    public Token token;



    /**
     * The signature is checked before expiry, so a token that is both badly signed and expired
     * reports ERROR_VERIFY_FAIL, not expiry.
     */
    public AppIronSuiteResult(String resultJson) throws AppIronSuiteResultException {
        parseSuiteResult(resultJson);

        if(resultCode == 0)
        {
            token.verify();
            token.checkExpDate();
        }
    }

    /**
     * omitExpired true skips only the expiry check; the signature is still verified.
     */
    public AppIronSuiteResult(String resultJson, boolean omitExpired) throws AppIronSuiteResultException {
        parseSuiteResult(resultJson);

        if(resultCode == 0) {
            token.verify();

            if (!omitExpired) {
                token.checkExpDate();
            }
        }
    }

    /**
     * A regular file is treated as one PEM key. Anything else, including a path that does not
     * exist, goes to processByFolder, which throws ERROR_VERIFY_FAIL_BY_FOLDER when it can list no
     * entries. resultCode stays 0 and the outer jwt field stays null here, so getToken returns
     * null.
     */
    public AppIronSuiteResult(String token, String file) throws AppIronSuiteResultException, IOException {
        this.token = new Token(token);

        if(new File(file).isFile()){

            this.token.processByFile(file);
        }
        else {

            this.token.processByFolder(file);
        }

        this.token.checkExpDate();
    }

    /**
     * Same flow as the two-argument form; omitCheckExpToken true skips only the expiry check.
     */
    public AppIronSuiteResult(String token, String file, boolean omitCheckExpToken) throws AppIronSuiteResultException, IOException {
        this.token = new Token(token);
        if(new File(file).isFile()){
            this.token.processByFile(file);
        }
        else {
            this.token.processByFolder(file);
        }
        if(!omitCheckExpToken) {
            this.token.checkExpDate();
        }
    }

    public DetectResult getDetectResult() {
        return detectResult;
    }

    /**
     * Builds {"fileResult":[{"file":...,"status":...}]} from a folder run, where status is "0" for
     * a key that verified and the failure text otherwise. The index i lines up across the three
     * lists because processByFolder adds one entry per listed file in listing order. Without a
     * folder run the lists are null and the array is empty.
     */
    public String getResultJson() {
        JSONObject obj = new JSONObject();
        JSONArray nList = new JSONArray();
        JSONObject n = null;

        for(int i=0; token != null && token.getPubKeyStringList() != null && i< token.getPubKeyStringList().size(); i++) {
            n = new JSONObject();
            try {
                n.put("file", token.getPemFiles()[i]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                n.put("status", token.getStatusList().get(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            nList.put(n);
        }

        try {
            obj.put("fileResult", nList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Code 0 requires token, timeStamp and publicKey. The Token must be built before the
     * KeyFactory because the JWT header decides keyAlg (RSA or EC). Any other code requires
     * clientInfo, timeStamp and errorMessage, with moduleVersion optional. A missing or mistyped
     * field becomes ERROR_INVALID_RESULT_DATA.
     */
    private void parseSuiteResult(String suiteResult) throws AppIronSuiteResultException {
        try {
            JSONObject obj = new JSONObject(suiteResult);

            this.resultCode = obj.getInt("result");
            if(resultCode == 0) {
                jwt = obj.getString("token");
                timeStamp = obj.getLong("timeStamp");
                publicKeyString = obj.getString("publicKey");

                token = new Token(jwt);

                KeyFactory keyFactory = KeyFactory.getInstance(token.keyAlg);

                // Uses the standard Base64 alphabet, unlike the URL-safe decoder used for the JWT
                // parts. The decoded bytes must be an X.509 SubjectPublicKeyInfo encoding.
                byte[] pubKeyBuffer = Base64.getDecoder().decode(publicKeyString);
                X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKeyBuffer);

                publicKey = keyFactory.generatePublic(keySpec);

            }
            else{
                JSONObject clientInfo = obj.getJSONObject("clientInfo");
                this.clientInfo = new ClientInfo(clientInfo);
                try {
                    JSONObject moduleVersion = obj.getJSONObject("moduleVersion");
                    this.moduleInfo = new ModuleInfo(moduleVersion);
                } catch (JSONException e) {
                    this.moduleInfo = null;
                }
                timeStamp = obj.getLong("timeStamp");
                // Divides by 1000 so date is in the same unit as iat; for example, timeStamp 5000
                // gives date 5.
                date = timeStamp / 1000L;
                errorMessage = obj.getString("errorMessage");
            }
        } catch (JSONException e) {
            throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_INVALID_RESULT_DATA);
        } catch (NoSuchAlgorithmException e) {
            throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_INVALID_RESULT_DATA);
        } catch (InvalidKeySpecException e) {
            throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_INVALID_PUBLIC_KEY_SPEC);
        }
    }

    /**
     * Requires iat, exp, clientInfo, moduleVersion and result in the payload. A missing one leaves
     * the Token constructor as an unchecked RuntimeException, not an AppIronSuiteResultException.
     */
    private void parseJWT(String payload) {
        try {
            JSONObject obj = new JSONObject(payload);
            this.date = obj.getLong("iat");
            this.expDate = obj.getLong("exp");

            JSONObject clientInfo = obj.getJSONObject("clientInfo");
            this.clientInfo = new ClientInfo(clientInfo);

            JSONObject moduleInfo = obj.getJSONObject("moduleVersion");
            this.moduleInfo = new ModuleInfo(moduleInfo);

            JSONObject detectResult = obj.getJSONObject("result");
            this.detectResult = new DetectResult(detectResult);

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    public ModuleInfo getModuleInfo() {
        return moduleInfo;
    }
    /**
     * Returns the JWT only when the object was built from result JSON.
     */
    public String getToken(){
        return jwt;
    }

    /**
     * Holds the decoded JWT parts and the algorithm names picked from its header. As an inner
     * class, it writes the outer object's claim fields during construction and reads the outer
     * publicKey in verify().
     */
    private class Token {
        public String jwt;
        public String header;
        public String payload;
        public byte[] sign;
        public String keyAlg;
        public String signAlg;

        /**
         * Filled only by processByFolder, one entry per listed file, in listing order.
         */
        List<String> pubKeyStringList;
        List<String > statusList;
        File[] pemFiles;

        private static final String VERIFY_OK = "0";

        /**
         * Requires exactly three dot-separated parts. String.split drops trailing empty strings,
         * so "a.b." yields two parts and is rejected. The header is checked before the payload is
         * decoded, and parseJWT runs last. A Token that constructs successfully therefore has
         * keyAlg, signAlg and the outer claims set.
         */
        private Token(String jwtString) throws AppIronSuiteResultException {
            this.jwt = jwtString;

            // split header, payload, signature
            String [] ss = this.jwt.split("\\.");
            if(ss.length != 3) { throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_INVALID_JWT); }

            Base64.Decoder decoder = Base64.getUrlDecoder();
            this.header = new String(decoder.decode(ss[0]));
            if(this.checkHeader(this.header) == false) { throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_VERIFY_FAIL_UNSUPPORTED_JWT_ALGORITHM); }

            this.payload = new String(decoder.decode(ss[1]));
            this.sign = decoder.decode(ss[2]);

            AppIronSuiteResult.this.parseJWT(this.payload);
        }

        /**
         * Accepts only a header whose "type" member is "JWT" and whose alg is RS256 or ES256, and
         * sets the matching KeyFactory and Signature names. A missing member or a header that is
         * not JSON returns false.
         */
        private boolean checkHeader(String header) {
            try {
                JSONObject headerObj = new JSONObject(header);
                if(headerObj.getString("type").compareTo("JWT") != 0)
                    return false;

                if(headerObj.getString("alg").compareTo("RS256") == 0) {
                    keyAlg = "RSA";
                    signAlg = "SHA256withRSA";
                    return true;
                }
                else if(headerObj.getString("alg").compareTo("ES256") == 0) {
                    keyAlg = "EC";
                    signAlg = "SHA256withECDSA";
                    return true;
                }
                return false;

            } catch (JSONException e) {

            }
            return false;
        }

        /**
         * Decodes a standard Base64 X.509 key string with the KeyFactory for the header's
         * algorithm, so the key type must match the token's alg.
         */
        public void verify(String publicKeyString) throws AppIronSuiteResultException {
            KeyFactory keyFactory = null;
            try {
                keyFactory = KeyFactory.getInstance(keyAlg);
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            }

            byte[] pubKeyBuffer = null;

            try{
                pubKeyBuffer = Base64.getDecoder().decode(publicKeyString);
            }catch (IllegalArgumentException illegalArgumentException){
            throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_INVALID_ARGUMENT);
        }
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(pubKeyBuffer);
            PublicKey publicKey = null;
            try {
                publicKey = keyFactory.generatePublic(keySpec);
            } catch (InvalidKeySpecException e) {
                throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_VERIFY_FAIL_INVALID_PUBLIC_KEY_SPEC);
            }
            verify(publicKey);
        }

        public void verify(PublicKey publicKey) throws AppIronSuiteResultException {
            // The signed input is everything before the last dot, the encoded header and payload;
            // for example, "h.p.s" gives "h.p". getBytes uses the platform default charset.
            String signedData = jwt.substring(0, jwt.lastIndexOf('.'));
            byte[] sd = signedData.getBytes();

            try {
                Signature sig = Signature.getInstance(signAlg);
                sig.initVerify(publicKey);

                sig.update(sd);
                if (!sig.verify(this.sign)) {
                    throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_VERIFY_FAIL);
                }
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException(e);
            } catch (InvalidKeyException e) {
                throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_VERIFY_FAIL_INVALID_PUBLIC_KEY);
            } catch (SignatureException e) {
                throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_VERIFY_FAIL_NOT_INIT_SIGNATURE);
            }
        }

        /**
         * Relies on publicKey having been set by parseSuiteResult.
         */
        public void verify() throws AppIronSuiteResultException {
            verify(AppIronSuiteResult.this.publicKey);
        }

        /**
         * Reads every listed entry first, then tries each key and records a status for each. Any
         * exception from reading a file propagates and ends the call before verification starts.
         * listFiles returns null for a non-directory or an I/O error, and the resulting empty
         * array leads to ERROR_VERIFY_FAIL_BY_FOLDER.
         */
        public void processByFolder(String path) throws IOException, AppIronSuiteResultException {
            pemFiles = new File(path).listFiles();
            if (pemFiles == null) {
                pemFiles = new File[0];
            }
            pubKeyStringList = new ArrayList<>();
            statusList = new ArrayList<>();

            for(int n =0; n<pemFiles.length; n++){
                pubKeyStringList.add((new ReadFile().readPublicKeyPemFile(pemFiles[n].toString())));
            }

            for (int n = 0; n < pubKeyStringList.size(); n++) {
                try {
                    verify(pubKeyStringList.get(n));
                    statusList.add(VERIFY_OK);
                } catch (Exception e) {
                    // The status holds the formatted "[code] ..." text for AppIron exceptions.
                    // Other exception types are recorded with their class prefixed.
                    if(e instanceof AppIronSuiteResultException){
                        statusList.add(e.getMessage());
                    }
                    else statusList.add(e.getClass() + " :: " + e.getMessage());
                }
            }
            // succeeds if any public key in the folder verifies the token
            for(int n = 0; n < statusList.size(); n++){
                if(statusList.get(n).equals(VERIFY_OK))
                    return;
            }
            throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_VERIFY_FAIL_BY_FOLDER);
        }

        /**
         * Verifies against exactly one PEM key. Any failure is thrown directly rather than
         * collected as a status.
         */
        public void processByFile(String file) throws IOException, AppIronSuiteResultException {
            File pemFile = new File(file);
            verify(new ReadFile().readPublicKeyPemFile(pemFile.toString()));
        }

        /**
         * Compares whole seconds using truncating division, so a token passes through the second
         * equal to exp. For example, exp 100 passes at 100.9 seconds and fails from 101.
         */
        public void checkExpDate() throws AppIronSuiteResultException {
            if(System.currentTimeMillis()/1000 > AppIronSuiteResult.this.getExpDate()) {
                throw new AppIronSuiteResultException(AppIronSuiteResultException.ERROR_VERIFY_FAIL_EXPIRED_TOKEN);
            }
        }

        @Override
        public String toString() {
            return this.jwt;
        }

        public File[] getPemFiles() {
            return this.pemFiles;
        }

        public List<String> getPubKeyStringList() {
            return this.pubKeyStringList;
        }

        public List<String> getStatusList() {
            return this.statusList;
        }
    }
}
