/*
 * Shows the root certificate subject RDN passed in the intent, next to the string
 * CertMgr.verifyRootCaCert returns for it, which is shown in the hash field.
 */
package com.nortevia.xecure.crypto;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.mo.kosaf.R;

/**
 * 선택된 루트 인증서를 검증하는 화면 
 *         해시값과 subject dn을 출력함 
 */
public class XecureSmartVerifyRoot extends Activity {
	public static final String mSubjectRDNKey = "verify_root_cert_subject_rdn_key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xecure_smart_cert_verify_root);
		
		Intent intent = getIntent();
		String rdn = intent.getStringExtra(mSubjectRDNKey);
		// Verification runs synchronously in onCreate, before the views are filled.
		String hash = verifyRootCert(rdn);
		
		TextView rdnView = (TextView) findViewById(R.id.cert_subject_rdn);
		rdnView.setText(rdn);
		TextView hashView = (TextView) findViewById(R.id.hash_value);
		hashView.setText(hash);
	}
	
	private String verifyRootCert(String rdn){
		CertMgr certMgr = CertMgr.getInstance();
		// The arguments 1 and 14 are fixed; the RDN is passed as received, null if the extra is
		// missing.
		return certMgr.verifyRootCaCert(1, 14, rdn);
	}
}
