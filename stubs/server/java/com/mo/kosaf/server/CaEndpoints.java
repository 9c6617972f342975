/*
 * Stand-in for the certification authority that the Xecure core's CMP calls reach (issue, reissue,
 * renew, revoke; part of AppServer, the app server stand-in; the real CA can't be had). The messages
 * are the stand-in's own, form-encoded, binary values in Base64url:
 *   POST /ca/issue, /ca/reissue  ref, code, csr   a PKCS#10 request for the key pair the core made,
 *                                                 under a reference number and authorisation code the
 *                                                 registration step enrolled (enrol); answers the
 *                                                 certificate (DER). Each code pair serves once;
 *                                                 reissue also revokes what the subject held before.
 *   POST /ca/renew   serial, csr, sig             sig: the current key's SHA256withRSA signature of
 *                                                 the csr; answers a certificate for the same subject.
 *   POST /ca/revoke  serial, reason, sig          sig: the key's signature of "revoke <serial> <reason>";
 *                                                 marks the certificate revoked.
 * Serials are in hex. A request whose signature does not verify, an unknown or used code pair, or a
 * revoked certificate answers 403. Certificates are valid for a year; the CA signs with its own RSA
 * key (self-signed CA certificate), made at first use.
 */
package com.mo.kosaf.server;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CaEndpoints implements AppServer.Endpoints {
    static final String CA_NAME = "cn=Stand-in CA,o=Stand-in,c=KR";
    private static final long YEAR = 365L * 86400 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** An enrolled code pair: the subject it is for, whether it served. */
    private record Enrolment(String code, String subject, boolean used) {
    }

    /** What the CA issued: subject, public key, revocation reason (null while valid). */
    public record Issued(String subject, PublicKey key, Integer revoked) {
    }

    private final Map<String, Enrolment> enrolled = new ConcurrentHashMap<>();
    private final Map<BigInteger, Issued> issued = new ConcurrentHashMap<>();
    private KeyPair caKey;

    @Override
    public void register(AppServer server) {
        server.handle("/ca/issue", request -> issue(request, false));
        server.handle("/ca/reissue", request -> issue(request, true));
        server.handle("/ca/renew", this::renew);
        server.handle("/ca/revoke", this::revoke);
    }

    /** The registration step: a subject may get a certificate with this reference number and code. */
    public void enrol(String ref, String code, String subject) {
        enrolled.put(ref, new Enrolment(code, subject, false));
    }

    /** The certificate of serial (hex) as the CA keeps it, or null. */
    public Issued issued(String serial) {
        return issued.get(new BigInteger(serial, 16));
    }

    private AppServer.Reply issue(AppServer.Request request, boolean reissue) throws GeneralSecurityException {
        Map<String, String> params = request.params();
        Enrolment enrolment = enrolled.get(params.getOrDefault("ref", ""));
        if (enrolment == null || enrolment.used() || !enrolment.code().equals(params.get("code"))) {
            return AppServer.Reply.text(403, "unknown reference number or authorisation code");
        }
        PublicKey key = requestKey(decode(params.get("csr")));
        if (key == null) return AppServer.Reply.text(403, "bad certificate request");
        enrolled.put(params.get("ref"), new Enrolment(enrolment.code(), enrolment.subject(), true));
        if (reissue) {
            issued.replaceAll((serial, held) -> held.subject().equals(enrolment.subject()) && held.revoked() == null
                    ? new Issued(held.subject(), held.key(), 4) : held);
        }
        return certificate(enrolment.subject(), key);
    }

    private AppServer.Reply renew(AppServer.Request request) throws GeneralSecurityException {
        Map<String, String> params = request.params();
        Issued current = held(params.get("serial"));
        byte[] csr = decode(params.get("csr"));
        PublicKey key = requestKey(csr);
        if (current == null || key == null || !verify(current.key(), csr, params.get("sig"))) {
            return AppServer.Reply.text(403, "renewal refused");
        }
        return certificate(current.subject(), key);
    }

    private AppServer.Reply revoke(AppServer.Request request) throws GeneralSecurityException {
        Map<String, String> params = request.params();
        String serial = params.getOrDefault("serial", "");
        Issued current = held(serial);
        int reason = Integer.parseInt(params.getOrDefault("reason", "0"));
        byte[] signed = ("revoke " + serial + " " + reason).getBytes(StandardCharsets.UTF_8);
        if (current == null || !verify(current.key(), signed, params.get("sig"))) {
            return AppServer.Reply.text(403, "revocation refused");
        }
        issued.put(new BigInteger(serial, 16), new Issued(current.subject(), current.key(), reason));
        return AppServer.Reply.text(200, "revoked");
    }

    /** The valid certificate of serial (hex), or null. */
    private Issued held(String serial) {
        Issued current = serial == null || serial.isEmpty() ? null : issued(serial);
        return current == null || current.revoked() != null ? null : current;
    }

    /** The public key of a PKCS#10 request whose signature verifies with it, or null. */
    private static PublicKey requestKey(byte[] der) {
        try {
            CertificationRequest csr = CertificationRequest.getInstance(der);
            PublicKey key = publicKey(csr.getCertificationRequestInfo().getSubjectPublicKeyInfo());
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(key);
            signature.update(csr.getCertificationRequestInfo().getEncoded(ASN1Encoding.DER));
            return signature.verify(csr.getSignature().getOctets()) ? key : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static PublicKey publicKey(SubjectPublicKeyInfo info) throws Exception {
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(info.getEncoded(ASN1Encoding.DER)));
    }

    private static boolean verify(PublicKey key, byte[] data, String signature) throws GeneralSecurityException {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(key);
        verifier.update(data);
        try {
            return verifier.verify(decode(signature));
        } catch (IllegalArgumentException | java.security.SignatureException e) {
            return false;
        }
    }

    private synchronized AppServer.Reply certificate(String subject, PublicKey key) throws GeneralSecurityException {
        if (caKey == null) caKey = newKey();
        BigInteger serial = new BigInteger(63, RANDOM).add(BigInteger.ONE);
        byte[] der = certificate(CA_NAME, caKey.getPrivate(), subject, key, serial, YEAR);
        issued.put(serial, new Issued(subject, key, null));
        return AppServer.Reply.text(200, Base64.getUrlEncoder().withoutPadding().encodeToString(der));
    }

    static KeyPair newKey() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /**
     * An X.509 v3 certificate (DER) for subject's key, signed SHA256withRSA by signer under issuer's
     * name, valid from now for validity ms. Names are written "cn=...,o=...,c=..." (last RDN first).
     */
    static byte[] certificate(String issuer, PrivateKey signer, String subject, PublicKey key, BigInteger serial, long validity)
            throws GeneralSecurityException {
        try {
            AlgorithmIdentifier algorithm = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
            V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
            long now = System.currentTimeMillis() / 1000 * 1000;
            tbs.setSerialNumber(new ASN1Integer(serial));
            tbs.setSignature(algorithm);
            tbs.setIssuer(new X500Name(RFC4519Style.INSTANCE, issuer));
            tbs.setStartDate(new Time(new Date(now)));
            tbs.setEndDate(new Time(new Date(now + validity)));
            tbs.setSubject(new X500Name(RFC4519Style.INSTANCE, subject));
            tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
            TBSCertificate body = tbs.generateTBSCertificate();
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(signer);
            signature.update(body.getEncoded(ASN1Encoding.DER));
            ASN1EncodableVector certificate = new ASN1EncodableVector();
            certificate.add(body);
            certificate.add(algorithm);
            certificate.add(new DERBitString(signature.sign()));
            return new DERSequence(certificate).getEncoded(ASN1Encoding.DER);
        } catch (java.io.IOException e) {
            throw new GeneralSecurityException(e);
        }
    }

    static byte[] decode(String base64url) {
        return Base64.getUrlDecoder().decode(base64url == null ? "" : base64url);
    }
}
