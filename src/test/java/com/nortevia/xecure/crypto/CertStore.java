package com.nortevia.xecure.crypto;

import android.content.Context;

import com.nortevia.xecure.core.CoreWrapper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Puts certificates into the native stand-in's store (media 1401) in this test's files folder: the signer
 * certificate with its key encrypted under a given password, the other certificate with its encrypted key file,
 * or an expired record. Both are self-signed (RSA 2048, valid 2020 to 2119); their keys carry a VID random value.
 */
public class CertStore {
    public static final String SIGNER = "cn=Signer,ou=Test,c=KR";
    public static final String OTHER = "cn=Other,ou=Test,c=KR";
    /** The password of SIGNER_KEY_FILE (as the cert-share server hands the key on) and of OTHER_KEY_FILE. */
    public static final String SIGNER_SHARED_PASSWORD = "import1234!";
    public static final String OTHER_PASSWORD = "other-pass2@";
    private static final String SIGNER_DER = "MIIDOzCCAiOgAwIBAgIIMJbpV098XwowDQYJKoZIhvcNAQELBQAwLTELMAkGA1UEBhMCS1IxDTALBgNVBAsMBFRlc3QxDzANBgNV"
            + "BAMMBlNpZ25lcjAiGA8yMDIwMDEwMTAwMDAwMFoYDzIxMTkxMjMxMDAwMDAwWjAtMQswCQYDVQQGEwJLUjENMAsGA1UECwwEVGVz"
            + "dDEPMA0GA1UEAwwGU2lnbmVyMIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAuvOhc3KsbDtHewk8W10sGqjZpakmAjpa"
            + "NqwaY7wjUYZqHI0pFKMqohS7OmgcanJcwiN2UIgyMYeVDYoOL+tu/HN4ix5h0FFOi3ccbRxT0mxo6v+uvJq7Ke/bfhcfUkxcTbom"
            + "+y2tZxOQgTkhYt8wCz9EM8EkyFR5ADrvwvjR8vBcCoJDDhcwB03RhF3ca+DjxlxHmlLTiRRs8TiDsndtwM3XZqqXjf2FCWh3XAzD"
            + "KV3EuXmjGixIyxGz63uL5D/W9lvbz8ldmAobHwDHJpzloH3iDNgdjoFmNAvqJ+I6WEGq1OguKU60d+/GqxicHJ6ERBXqxv1E0mbA"
            + "YCJiZLW0iwIDAQABo1swWTBXBgNVHREEUDBOoEwGCSqDGoyaRAoBAaA/MD0MBlNpZ25lcjAzMDEwDQYJYIZIAWUDBAIBBQAEIAl4"
            + "u4hhPvkZbI3JWM44CIkYPyfqjfX6f/VrtBomSPBbMA0GCSqGSIb3DQEBCwUAA4IBAQCcOmEuCHKrWDTjfMc32I5qSJ8O7Khg889p"
            + "VDWY7zc21eh4wo2dcps+flwkGxfAp1Feg8p/fcurHI8ZFaKiVTJiKZuR2pWqdII8juBhnBp7/cYZoZSWRomG+n8AqfbggMDuU5dH"
            + "ZaNTcRH6c8hH10yLmr5lWx55F9zF66pn8sDLG0+CHR6qI/vADclz5UM+S4Q/P0FX0fvBGGBpzGM7EDJ86jg7uarZ/Ey34OvJugXt"
            + "LhDJrZkAeks1JICLASouAKEk2SrqODYACWAzDt0JHPl4g+N0HGaGCby2ndGAOoxAJA+1t1Jygqj4ssO3+/Y0DuNIpSfyVwCPSFDP"
            + "76UikToA";
    /** The signer's key as a plain PKCS#8 file, which an import with a password encrypts under it. */
    private static final String SIGNER_KEY = "MIIE5gIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQC686FzcqxsO0d7CTxbXSwaqNmlqSYCOlo2rBpjvCNRhmocjSkU"
            + "oyqiFLs6aBxqclzCI3ZQiDIxh5UNig4v6278c3iLHmHQUU6LdxxtHFPSbGjq/668mrsp79t+Fx9STFxNuib7La1nE5CBOSFi3zAL"
            + "P0QzwSTIVHkAOu/C+NHy8FwKgkMOFzAHTdGEXdxr4OPGXEeaUtOJFGzxOIOyd23AzddmqpeN/YUJaHdcDMMpXcS5eaMaLEjLEbPr"
            + "e4vkP9b2W9vPyV2YChsfAMcmnOWgfeIM2B2OgWY0C+on4jpYQarU6C4pTrR378arGJwcnoREFerG/UTSZsBgImJktbSLAgMBAAEC"
            + "ggEAHiQkfhlZcj5hHmrqnRevAiysoS2zGpMviKFZGduzMrQsodDNHu4q8/nKsTZ9ilieMDteb8py6T22Ss9czTNfRVAVTxIFbCbd"
            + "C9WW3YKT2G5bwLObXP4cuedZfdaa2VPFYqS7dINfRynw14dkpMJeG8TF/rV09DV7qA1YgENJ5NRpKJA61Z5uB5X+Rb4YrkuUh3/N"
            + "uzvh7BTypUBKhVd230uqJ4r3JeF+xiACH48uPr5XTFqUp3oPYSGw/A5CHjbFsUU1vulBeiqtO+trPeqUg7DdoDmgh2lTViGpJGNs"
            + "njrNZRuMbCnKctz3175OI98uUPz8gsZRHuDoQBFmouD1XQKBgQD0FFL3drvZ81Bh3d5Y1AbPgeNdZRj3ctFMuHF7wJRkWTsK5v+r"
            + "9YvJ1IwW2QQxHcNe7upv0hiq40tep6+80Fp55uqTrERU9r9wFjrAYdD6RWUHfFPMuwJ1OZv3DylNPHhrKPHw4uTHNJpMkvr1XByY"
            + "Np0gi8Peo5xtBYYnuVTltwKBgQDEFQzcffq11PavFRZTJbbW4Ai1SMy5RIufm/cskh3sI3umYOk28vtbMvO8MKRTopd2ANmMcsL8"
            + "DDp/K3LrUgtMl5ZsYJU8r7Y7YDzqKs5S3E0ifv5iPL40E1LnxthoGotZvEbmCkD7ezXZmdnCLJHofrtQEOjf/mfiDAa3MBxHzQKB"
            + "gQDwqv2n7paJ8MXIykmM0vwoLg3vsFju3XMNMC0N9jUbwXRbaqyddU+x4neDq9bbS1qyR+g3/DTAg8B0g+nfxp3/5zZUCB+Um3zm"
            + "W7Twr0KtFDHrMKc8jwV8ayKjeHqkIsUl/MibWk51MiQW7zKvLnUvjWJfjhDDfhYm1bSThMX2fwKBgE3Gd7qBsc8r8MkTmS5T2Ek0"
            + "xd96R9H40VT23TztnDbNAD/HUtn72R2cgTcVKCkQZfllbuUZpCOrigxlJIkYmui/e+fzC17t51931dGgNwSA44uaSbaXl246d/j9"
            + "U1s/pCRs3MZkLNBTV9G/B7PQT/OjSRMCEgy+8V+lG4jP6XfFAoGAX/5n5jgAZ3xM+jXC4WlVTclXI8NZF70YSeJF0sxAuEcGauIg"
            + "BTb+LafnUPYJTwr1G0NTso61oq1tb8ZG7FeNCOuf/b2JFNpVVH5mEWrW7hVjS9s8GSde62w4YlJp1qPfdbhJQxrGJWj6nJ+APJjt"
            + "6u1POh9UYdPXOzot7NI+S1egJzAlBgoqgxqMmkQKAQEDMRcDFQBYlXinPtkFz/KQMAlOpk+hc7xOsQ==";
    /** The signer's key as an encrypted PKCS#8 file (SIGNER_SHARED_PASSWORD). */
    private static final String SIGNER_KEY_FILE = "MIIFTTBXBgkqhkiG9w0BBQ0wSjApBgkqhkiG9w0BBQwwHAQIdRGBHoUC1YACAggAMAwGCCqGSIb3DQIJBQAwHQYJYIZIAWUDBAEq"
            + "BBB6k3g9/fRCvvnug5543ChbBIIE8GKz0M/ZD2qEyLTnvUcUkcYTMn8QSRvtjfYnlfRrxOi/AjNJq5Y0AaPg1t2wIOZuZQAoawu4"
            + "VWbs75FD1vkzvMY8LnK9oggh67xmrwDHjvghbmkw9OWtQTRlox5OBBB69H0woU2sNb3UsIqKpxzlfZnqkfow3oZX1JhLp0oWagQK"
            + "20keKtm9KGhM9CnqijUnvxrCj47s8YUp9Aj2B3Z47cOqeFsQFdcgp2+W7D4/3TY8kCg/NCiGyMUQKU9RL4N53kKnGGgQ/5EdPagk"
            + "Pu1Dz1kXZ8vO26J0nZZSxJQNeWA+mZm7q0gJTLBPsEEMwqw/sIkJkCqI3lCF3aaJdMHqB0ZrToDnygvpqG18qhncBqTtxf/wny3k"
            + "+0hiidZ7r6us+zSBCUFw5zTpxXFMuGxakBOrvDMkMC7P5DjxW79GBNWdrNpXy9O8adwhFRhtHWjrogLUjuMvdA2ax6e/1okb0aJq"
            + "3VQY1c3wGXzY3bJTbuRNcnpiZHz5MQIifSaSjyPPE+8BRXbeFZpEPDzSLBbNLMDsHzrtajEtvH1GhXTa+iKEMeKJEg1Y2T6NLuGZ"
            + "rLd0fUk4PWneJPug6ZfC4Sk/92+HbJguLka2jtsa9w4JqkVbbGXuAxS7TyctnG/jQ5JA+thOe4ynZEC0LaVzuDe1Pxany2l+6ea9"
            + "Bv3Yf29fL7QiSC/+G+ZdTTTKOn/ZtdUueWWPRv5cdgdCednPw7sfa4SDN/ByXB/dOt2B7Ii3F3ab3ITVWt+SNQ398rJbm8ZNOCtv"
            + "gpiEN0cU37GcDW1ruwqQW4dh7aPhDl57f2lD3t0uzNqOndBmLF1/3l2X0qf2pWBi2Cw/GqSzjS+gelp4GEn7usOuvoVVM9N6bgR2"
            + "yjK/LjkUrXAJuYUlojkM+luZQA3dU0eFl2jnSvy+XPc/H2f3bLUPT+0EDVx8wJGze4z2Dm8tfWPm+OcDaq8RLgWHWXLbKZiHF45d"
            + "QIKlCpV1UOVlV0WcHp4KwkjOED2pgKcCKC95sGVowtBlgCq6B83zrnqciEyr1VaoCEJKcq7a7bCr7TWCV2mQ4nr7487UyWvbolYm"
            + "hShuBGXgiToIaBtlTps+mbvhiN1xjki9tqECxsf1ASbmH7g+piz4SlfY11SG9UFGPZIOrU1uMpbgZSi/mUaMVT9QGQ/L2VbRpvF1"
            + "YOC63CNUuL2g/7Ukceucp3YsUsOvGMJaoh6OmSCimDLIBNIq7W9yXAz0i64e8EOIsacdPxMMzpJ2bP5vw/eOlBaPdKrk67Asq4ab"
            + "Gv4fjMczmS99rK9iMVvBnmP4hGPeMRA1JpPerFpL9q9CppmvdJ7J4ipBp/KJQTdv9witrh/EsvOnBn4kLvTJQWRlXS1NRbkHcO93"
            + "OF4yu5ZeyV7blozluSQCVRYZgO1UCzKF3Z1XdaGjq5nrMumrAsoC+jwMFhwypBjdcqn4V9NVfVjuc0puqXEx91kkThXS30pOEsLD"
            + "MNBWBKFovYi1qQai6d5rXyO92V4p003dQAptHe0+ycRsv09ml3OXPkwg1/8mEhY51BbIPjO3CxNgcKjcTdxzJHUsxoGT/KBpOzUB"
            + "2AteagYPEyy+9pNiAFSgORQWiJLEy5bVQk5kzsyukwVOSJs5ZD89RHjvfeihXEQzAo838qD6ct3qVqVHImbY0aPvqoDg0LiPMGRx"
            + "dHXVlF5yRvogT1w=";
    private static final String OTHER_DER = "MIIDODCCAiCgAwIBAgIIF9chJF1YztEwDQYJKoZIhvcNAQELBQAwLDELMAkGA1UEBhMCS1IxDTALBgNVBAsMBFRlc3QxDjAMBgNV"
            + "BAMMBU90aGVyMCIYDzIwMjAwMTAxMDAwMDAwWhgPMjExOTEyMzEwMDAwMDBaMCwxCzAJBgNVBAYTAktSMQ0wCwYDVQQLDARUZXN0"
            + "MQ4wDAYDVQQDDAVPdGhlcjCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAPL6I9bnxm5lqRh0cgrfaj9UKtM2zTDGrnuF"
            + "BTRHnRZeAo7VE2QH+fwka1Cu63txfNhwXA2sUTm7hrLZ0N6ehvmPoKZN6d6ytcemjjw9WIuit9Ghz8ahgHsnphAv8AWj/N8WaysX"
            + "DxlXYbGpTFiyvyLlAr+2nDlVSkOqx8gsQSnGVu5BmF5QvFkjXcLqrErEC84r3YjutQ+pqupma87u2+hsU/QZZYEcJv74LSFOEH9p"
            + "GwdvtioWxea8B3muP71nzNVoE5TWVpvcdSD1GSLCXlfCfU3a/5VlKFBPcpIyl30ObGbVobHjhctxLjQ5Tve77AenXE2fa/Lfz2VH"
            + "CKCWsN8CAwEAAaNaMFgwVgYDVR0RBE8wTaBLBgkqgxqMmkQKAQGgPjA8DAVPdGhlcjAzMDEwDQYJYIZIAWUDBAIBBQAEIDwbkSBI"
            + "3N+MUsnSvp2K8FbQi+jInjjsmXOcPuFdq8QnMA0GCSqGSIb3DQEBCwUAA4IBAQBJ5Xqbc/5JGLWyGO8RKAufMRFbmBa0lLp4zaPG"
            + "eiN8MGCzAoJTghKhU/JnU67hIr7xr08qG7t3Fd0msRUjdEaIb5DVDUnheIa+7jxIzZs0OcWkNl0QDptrLGvDacgJn8ELRC2FMhUG"
            + "+wxKR3eZSK5WFaYis3K0RhNpnqUzwgiSyojtJIWacVve7xwowBOBhV/lVErgEQrQFrDWPcLNgHIwrbQ5kpbUoUKUsztSH5aBdidw"
            + "OeALjhCJT8mZWeBaispaGgy1BETLkWeuSysT/Uj+MF3663KDEJX8Eo68O17CnjPmf5e9G8ipwwAibWn8zvUgmzpm+rxq49zc/Uu0"
            + "LmWW";
    private static final String OTHER_KEY_FILE = "MIIFTTBXBgkqhkiG9w0BBQ0wSjApBgkqhkiG9w0BBQwwHAQI/LtKjI8bIGECAggAMAwGCCqGSIb3DQIJBQAwHQYJYIZIAWUDBAEq"
            + "BBB/aMca9QZ3xVRH+9+kzxjjBIIE8AyY4UzzRdfSqKme0AmYnCB7VwuRVa9U3QmSh+bV2SJja1qsZHQhpsLMT8f87hJcBX69CDJU"
            + "/ZCHAMzBQupRkdhTLVFYkjfKFIOqZlxjiqff/GWMlb3pOEKWvI6bLvtNDAnmNLL4rI3Mnn7ob+oniDaifVZCVPZ8cFOjFoCYGCov"
            + "kz4K6iWaeXcxaviTn1gbIVaSWtHRnlrRLQdtG/9Cy3dHk8HWX3DWmEMRwQHdQIm8RLUHbRxGEGt0NTso9ptSxKT3QRHQhK9D0iB0"
            + "HBPpb8wfWKl8XOZ2MuwekIkl/DnZN27feCi7o5o7lbNNrK2aK0bFnum2jey/RtbvIW41CMFe/+DMeGwGMjFXLpTA0mNkpbt5Q+oN"
            + "4B5fLlzQ6bc1Q1C47L5gT5nGfAF+H6ousoWNu6Nm7cpuTbAT6yEnc+mRv5fgeE+sx3H2Us3oPAinZ0skU3sL5lKVbEY7XcC8a0I/"
            + "ODUiCXdU6ks7nP9wOgLcM7Mdkpp8TwYVYBOqns32gqY8djStGuLGaQ85TAOPF+akReuXCsPVIcyulgeTlYeAzTgN0gLZPizk9W7L"
            + "TEgtU3X/jN/UhqG5f3R7bGeYErt6RQFophdsNPlkiY8o9kO65LWkmU2I49dtjPy8d00QhhOvYY/XDbimrkWQEYOb6b+X5Tj/4XbF"
            + "BYIInffkKRiOj4SCchC6g9LhxB8RVlwVjk9YKdqiF+634EOwEuPk6CkkgdDhOevmaX4rEo0n7wKcf+0Yu6ycEdrJbVRI/ULeZ4oj"
            + "4yitaSCLywhOpczyli5NDtxdE4KsQEHu5C/xGYyBas6wAgr6MY94CufWGCJsDSABjch2AnKQFFa71y8icbkuUsqt4tmRmHPQcMiC"
            + "t7vDXUtALCbcoc1S9++qaxnyIwYkUdMJe6fOLqEdMvdpi1a2fJ70K1kbkt/PttzkanJHvdYOj+RGafadGz/jBvzytrcixTSR1Wbw"
            + "HTm/6/Twv7pQc3H47AZmKvrbaAUFsK5e1EquazK3ZayD+3DlccxOin1aIXJdstZb7NKWcPJ5eB0l51IrsmqiYJDJ4PPCCFCvXGYP"
            + "TBhb6bwcra7kdBjuihaZJWutvo54fk5hSrME1TsVnv265Pl4Hqpk7Ws2mNP1IyyaJnCwSpLxUsuDuKW5d3IFT5KUFZFW6Htd/rgL"
            + "lnFLj2LuPbgek8LT/D06LGInLjTOPHImvbfqTJ3No8SxguBkpXBHFbee78L8IUBORdDVavuecKPLG0/7+gZ6F7hFLUxqY2ysPpFp"
            + "Rl5I5PKkQqAz27WMBkOAcm+2jW/lG3fcFmE4euSYW6/q3WVtmhD+G1wMTYWwDp4J2oeEB4gi56in03EsZNnOAVubUSNei25z28v8"
            + "e6F83GWp1NTpDunvLluz3G+h9HMS95N14lqZTk1cph0j4WasHWTTIFm/cs0ezhW3jgkIDH6cMxXRQidtU5i0h67wFkIW1SGpOVmZ"
            + "E5aZpJgxJ7YpqU5rtTwo5Iia4aOuE0QhhRedr0pcAyR3uUYrCdW5IYRUiq6M6zuUri0QXFwoGEW6Ig55hKeNTyLJMsoRrM+sXM11"
            + "25wX8vz021qGmaJdEuixmijTMP83RaPh2QhJIreP0zX+dMM9dU4U0caxg4HCIFeopn465coqGafz/9oLoFU9Egq62UXy18taiZ+A"
            + "NK/lGNuGXV47t8o=";

    public static String signerDer() {
        return SIGNER_DER;
    }

    public static String signerKeyFile() {
        return SIGNER_KEY_FILE;
    }

    private static File store() {
        Context app = RuntimeEnvironment.getApplication();
        CoreWrapper.init(app.getFilesDir().getPath(), app.getFileStreamPath("res").getPath(), "");
        return new File(app.getFilesDir(), "cert/1401");
    }

    private static String file(String base64, String suffix) throws IOException {
        File file = File.createTempFile("cert", suffix);
        Files.write(file.toPath(), Base64.getDecoder().decode(base64));
        return file.getPath();
    }

    public static String importSigner(String password) throws IOException {
        store();
        if (CertMgr.getInstance().importCertificateWithDer(1401, null, file(SIGNER_DER, ".der"), file(SIGNER_KEY, ".key"), password, null, 0) != 0) {
            throw new IOException("import failed: " + CoreWrapper.lastErrMsg());
        }
        return SIGNER;
    }

    /** The other certificate, imported as the import screen does (its encrypted key file, no password). */
    public static String importOther() throws IOException {
        store();
        if (CertMgr.getInstance().importCert(1401, null, null, null, file(OTHER_DER, ".der"), file(OTHER_KEY_FILE, ".key"), null, null) != 0) {
            throw new IOException("import failed: " + CoreWrapper.lastErrMsg());
        }
        return OTHER;
    }

    public static void putExpired(String cn) throws IOException {
        File dir = store();
        dir.mkdirs();
        String record = "cn=" + cn + ",c=KR$cn=TestCA,c=KR$01$2019-01-01 00:00:00$2020-01-01 00:00:00$1.2.3$\n";
        Files.write(new File(dir, cn + ".cert").toPath(), record.getBytes(StandardCharsets.UTF_8));
    }

    public static int count() {
        String[] names = store().list((dir, name) -> name.endsWith(".cert"));
        return names == null ? 0 : names.length;
    }
}
