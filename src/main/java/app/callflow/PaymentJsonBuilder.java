package app.callflow;

import com.pririra.util.PririRaLog;

import org.json.JSONObject;

public class PaymentJsonBuilder {

	private static String buildPayload(final PaymentPrefs prefs, final PreferenceStore cardData, final String uniqueId, final boolean platformEnabled, final boolean appToAppEnabled, final boolean dismissOnTouch,
			final boolean toastEnabled, final boolean collapseOnBackground, final boolean blockToastWhileActiveRide, final boolean hideOfferImages, final String source, final String actionTitle, String actionIconUri) {
		if (prefs == null) {
			return null;
		}
		
		if (StringUtil.isEmpty(uniqueId)) {
			return null;
		}
		final JSONObject json = new JSONObject();

		try {
			PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + prefs.getSessionId());
			PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + prefs.getSdkVersion());
			PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + prefs.getDeviceId());
			PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + prefs.getMerchantName());
			PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + prefs.getToken());

			json.put(StringDecoder.decode(""), StringDecoder.decode(""));

			String encCardNo = CryptoUtil.encrypt(prefs.getCardNumber(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false);
			json.put(StringDecoder.decode(""), encCardNo);

			String encSessionId = CryptoUtil.encrypt(prefs.getSessionId(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false);
			json.put(StringDecoder.decode(""), encSessionId);

			String encSdkVer = CryptoUtil.encrypt(prefs.getSdkVersion(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false);
			json.put(StringDecoder.decode(""), encSdkVer);

			String merchantId = prefs.getMerchantId();
			json.put(StringDecoder.decode(""), merchantId);

			json.put(StringDecoder.decode(""), prefs.getLocale());

			String encDeviceId = CryptoUtil.encrypt(prefs.getDeviceId(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false);
			json.put(StringDecoder.decode(""), encDeviceId);

			json.put(StringDecoder.decode(""), uniqueId);
			json.put(StringDecoder.decode(""), prefs.getSecret());

			String phoneNumber = prefs.getPhoneNumber();

			if (!StringUtil.isEmpty(phoneNumber)) {
				PririRaLog.i(StringDecoder.decode(""),
						StringDecoder.decode("") + phoneNumber);
				String encPhoneNumber = CryptoUtil.encrypt(phoneNumber, StringDecoder.decode(""), StringDecoder.decode(""),
						StringDecoder.decode(""), false);
				json.put(StringDecoder.decode(""), encPhoneNumber);
			}

			String encMerchantName = CryptoUtil.encrypt(prefs.getMerchantName(), StringDecoder.decode(""), StringDecoder
					.decode(""), StringDecoder.decode(""), false);
			json.put(StringDecoder.decode(""), encMerchantName);

			String encToken = CryptoUtil.encrypt(prefs.getToken(), StringDecoder.decode(""), StringDecoder.decode(""),
					StringDecoder.decode(""), false);
			json.put(StringDecoder.decode(""), encToken);

			if (!StringUtil.isEmpty(source)) { 
				json.put(StringDecoder.decode(""), source);
			}
			
			json.put(StringDecoder.decode(""), actionTitle);
			
			String type = StringDecoder.decode("");
			if (platformEnabled) {
				type = StringDecoder.decode("");
			}
			json.put(StringDecoder.decode(""), type);
			
			String webAction = StringDecoder.decode("");
			if (dismissOnTouch) {
				webAction = StringDecoder.decode("");
			}
			json.put(StringDecoder.decode(""), webAction);
			
			String enableOverlay = prefs.enableOverlay();
			if (StringUtil.isEmpty(enableOverlay) || enableOverlay.length() > 1) {
				enableOverlay = StringDecoder.decode("");
			}
			json.put(StringDecoder.decode(""), enableOverlay);
			
			if (cardData.hasAllFields()) {
				json.put(StringDecoder.decode(""), cardData.readQuaternary());
				json.put(StringDecoder.decode(""), cardData.readTertiary());
				String encPrimary = CryptoUtil.encrypt(cardData.readPrimary(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), false);
				json.put(StringDecoder.decode(""), encPrimary);
			}
			
			String autoDismiss = StringDecoder.decode("");
			if (toastEnabled) {
				autoDismiss = StringDecoder.decode("");
			}
			json.put(StringDecoder.decode(""), autoDismiss);
			
			String showToast = StringDecoder.decode("");
			if (collapseOnBackground) {
				showToast = StringDecoder.decode("");
			}
			json.put(StringDecoder.decode(""), showToast);
			
			String fullScreenMode = StringDecoder.decode("");
			if (blockToastWhileActiveRide) {
				fullScreenMode = StringDecoder.decode("");
			}
			json.put(StringDecoder.decode(""), fullScreenMode);
			
			String hideImages = StringDecoder.decode("");
			if (appToAppEnabled) {
				hideImages = StringDecoder.decode("");
			}
			json.put(StringDecoder.decode(""), hideImages);
			
			String idleOnly = StringDecoder.decode("");
			if (hideOfferImages) {
				idleOnly = StringDecoder.decode("");
			}
			json.put(StringDecoder.decode(""), idleOnly);
			
			if (!StringUtil.isEmpty(actionIconUri)) {
				json.put(StringDecoder.decode(""), actionIconUri);
			}
			
			PririRaLog.i(StringDecoder.decode(""), StringDecoder.decode("") + json);

			String payload = CryptoUtil.encrypt(json.toString(), StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), true);

			return payload;
		} catch (Exception e) {
		}
		return null;
	}
    
	public static String buildPayloadForType(Constants2 type, PaymentPrefs prefs, PreferenceStore cardData,
			final String uniqueId, final boolean platformEnabled, final boolean appToAppEnabled,
			final boolean dismissOnTouch, final boolean toastEnabled, final boolean collapseOnBackground,
			final boolean blockToastWhileActiveRide, final boolean hideOfferImages, final String source,
			final String actionTitle, final String actionIconUri) {
		if (type == Constants2.TYPE_E) {
			return buildPayload(prefs, cardData, uniqueId, platformEnabled, appToAppEnabled, dismissOnTouch,
					toastEnabled, collapseOnBackground, blockToastWhileActiveRide, hideOfferImages, source,
					actionTitle, actionIconUri);
		}
		return null;
	}
}
