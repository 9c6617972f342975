package app.callflow;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.pririra.util.PririRaLog;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class DeviceStateChecker {
  public boolean canDrawOverlay(Context context) {
    if (context == null) {
      return false;
    }
    PririRaLog.d(
        StringDecoder.decode(
            ""),
        StringDecoder.decode(
            ""));

    return Settings.canDrawOverlays(context);
  }

  public boolean hasCellularNetwork(Context context) {
    if (context == null) {
      return false;
    }
    PririRaLog.d(
        StringDecoder.decode(
            ""),
        StringDecoder.decode(
            ""));

    TelephonyManager telephonyManager =
        (TelephonyManager)
            context.getSystemService(
                StringDecoder.decode(
                    ""));

    if (telephonyManager != null) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        return telephonyManager.getDataNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN;
      } else {
        return telephonyManager.getNetworkType() != TelephonyManager.NETWORK_TYPE_UNKNOWN;
      }
    }

    return false;
  }
  public boolean hasInternetCapability(Context context) {
    if (context == null) {
      return false;
    }
    PririRaLog.d(
        StringDecoder.decode(
            ""),
        StringDecoder.decode(
            ""));

    ConnectivityManager connectivityManager =
        (ConnectivityManager)
            context.getSystemService(
                StringDecoder.decode(
                    ""));

    if (connectivityManager != null) {
      NetworkCapabilities caps =
          connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

      if (caps != null) {
        if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
          return true;
        }
      }

      caps =
          connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

      if (caps != null) {
        if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
          return true;
        }
      }
    }

    return false;
  }
  public boolean hasRequiredPermissions(Context context) {
    if (context == null) {
      return false;
    }
    PririRaLog.d(
        StringDecoder.decode(
            ""),
        StringDecoder.decode(
            ""));

    boolean hasAllPermissions = false;

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
        && context
                .getApplicationContext()
                .getApplicationInfo()
                .targetSdkVersion
            >= Build.VERSION_CODES.R) {
      if (context.checkSelfPermission(
              StringDecoder.decode(
                  ""))
          == PackageManager.PERMISSION_GRANTED
          && context.checkSelfPermission(
              StringDecoder.decode(
                  ""))
          == PackageManager.PERMISSION_GRANTED) {
        hasAllPermissions = true;
      }
    } else {
      if (context.checkSelfPermission(
              StringDecoder.decode(
                  ""))
          == PackageManager.PERMISSION_GRANTED) {
        hasAllPermissions = true;
      }
    }

    if (context.checkSelfPermission(
            StringDecoder.decode(
                ""))
        == PackageManager.PERMISSION_GRANTED) {
      return true;
    }

    return hasAllPermissions;
  }

  public boolean hasSignature(Context context, String appSignature) {
    PririRaLog.d(
        StringDecoder.decode(
            ""),
        StringDecoder.decode(
            "")
            + appSignature);

    if (context == null) {
      return false;
    }

    if (StringUtil.isBlank(appSignature)) {
      return true;
    }
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        SigningInfo signingInfo =
            context
                .getPackageManager()
                .getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES)
                .signingInfo;
        if (signingInfo.hasMultipleSigners()) {
          for (Signature signature : signingInfo.getApkContentsSigners()) {
            String signatureHex = digestHex(signature);
            PririRaLog.d(
                StringDecoder.decode(
                    ""),
                StringDecoder.decode(
                    "")
                    + signatureHex);
            if (!StringUtil.isBlank(appSignature) && appSignature.equals(signatureHex)) {
              return true;
            }
          }
        } else {

          for (Signature signature : signingInfo.getSigningCertificateHistory()) {
            String signatureHex = digestHex(signature);
            PririRaLog.d(
                StringDecoder.decode(
                    ""),
                StringDecoder.decode(
                    "")
                    + signatureHex);
            if (!StringUtil.isBlank(appSignature) && appSignature.equals(signatureHex)) {
              return true;
            }
          }
        }
      } else {
        for (Signature signature :
            context
                .getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
                .signatures) {
          String signatureHex = digestHex(signature);
          PririRaLog.d(
              StringDecoder.decode(
                  ""),
              StringDecoder.decode(
                  "")
                  + signatureHex);
          if (!StringUtil.isBlank(appSignature) && appSignature.equals(signatureHex)) {
            return true;
          }
        }
      }
    } catch (Exception e) {
      PririRaLog.printStackTrace(e);
    }
    return false;
  }
  public boolean isSimReady(Context context) {
    if (context == null) {
      return false;
    }
    PririRaLog.d(
        StringDecoder.decode(
            ""),
        StringDecoder.decode(
            ""));

    TelephonyManager telephonyManager =
        (TelephonyManager)
            context.getSystemService(
                StringDecoder.decode(
                    ""));

    return telephonyManager != null
        && telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
  }

  public boolean isIdentityChanged(Context context) {
    if (context == null) {
      return false;
    }
    PririRaLog.d(
        StringDecoder.decode(
            ""),
        StringDecoder.decode(
            ""));

    PaymentPrefs prefs = PaymentPrefs.getInstance();
    prefs.initialize(context);
    PreferenceStore preferenceStore = PreferenceStore.getInstance();
    preferenceStore.open(context);

    String currentCarrierId = null;

    if (prefs.isComplete()) {
      currentCarrierId = prefs.getNetwork();
    }

    if (preferenceStore.hasAllFields()) {
      currentCarrierId = preferenceStore.readQuaternary();
    }

    return !StringDecoder.decode("")
        .equals(currentCarrierId);
  }

  public boolean isTrialExpired(Context context) {
    if (context == null) {
      return false;
    }
    PririRaLog.d(
        StringDecoder.decode(
            ""),
        StringDecoder.decode(
            ""));

    AppConfig appConfig = AppConfig.getInstance();
    appConfig.init(context);

    if (StringUtil.isBlank(appConfig.getSavedValue())) {
      return true;
    }

    final long intervalMinutes = appConfig.getIntValue();
    if (intervalMinutes <= 0) {
      return true;
    }

    String sharedPrefName =
        context.getApplicationContext().getPackageName()
            + StringDecoder.decode(
                "")
            + StringDecoder.decode(
                "");
    SharedPreferences prefs = context.getSharedPreferences(sharedPrefName, 0);

    final long installTime =
        prefs.getLong(
            StringDecoder.decode(
                ""),
            0);

    if (installTime <= 0) {
      return true;
    }

    final long expireTime =
        installTime + intervalMinutes * 60000L;

    boolean isExpired = false;

    final long now = System.currentTimeMillis();

    try {
      SimpleDateFormat formatter =
          new SimpleDateFormat(
              StringDecoder.decode(
                  ""),
              Locale.KOREA);

      String expireTimeStr =
          formatter.format(
              prefs.getLong(
                  StringDecoder.decode(
                      ""),
                  0));
      PririRaLog.i(
          StringDecoder.decode(
              ""),
          StringDecoder.decode(
              "")
              + expireTimeStr);

      String nowStr = formatter.format(now);
      PririRaLog.i(
          StringDecoder.decode(
              ""),
          StringDecoder.decode(
              "")
              + nowStr);

    } catch (Exception e) {
      PririRaLog.printStackTrace(e);
    }

    if (now > expireTime) {
      isExpired = true;
    }

    return isExpired;
  }

  public boolean isOutsideServiceWindow(Context context) {
    if (context == null) {
      return false;
    }
    PririRaLog.d(
        StringDecoder.decode(
            ""),
        StringDecoder.decode(
            ""));

    AppConfig appConfig = AppConfig.getInstance();
    appConfig.init(context);

    if (StringUtil.isBlank(appConfig.getSavedValue())) {
      return true;
    }

    String sharedPrefName =
        context.getApplicationContext().getPackageName()
            + StringDecoder.decode(
                "")
            + StringDecoder.decode(
                "");
    SharedPreferences prefs = context.getSharedPreferences(sharedPrefName, 0);

    final long installTime =
        prefs.getLong(
            StringDecoder.decode(
                ""),
            0);

    final long now = System.currentTimeMillis();

    boolean isOutside = false;

    try {
      SimpleDateFormat formatter =
          new SimpleDateFormat(
              StringDecoder.decode(
                  ""),
              Locale.KOREA);

      String nowStr = formatter.format(now);
      PririRaLog.i(
          StringDecoder.decode(
              ""),
          StringDecoder.decode(
              "")
              + nowStr);

      String installTimeStr = formatter.format(installTime);
      PririRaLog.i(
          StringDecoder.decode(
              ""),
          StringDecoder.decode(
              "")
              + installTimeStr);

      JSONArray arrField = appConfig.getArrayField();

      String serviceEndTime = appConfig.getRawString();

      if (arrField == null) {
        if (StringUtil.isBlank(serviceEndTime)) {
          return true;
        }

        if (installTime <= 0) {
          return false;
        }

        String[] parts =
            new SimpleDateFormat(
                    StringDecoder.decode(
                        ""),
                    Locale.KOREA)
                .format(installTime)
                .split(StringDecoder.decode(""));

        int year = Integer.parseInt(parts[0]);
        int month = Integer.parseInt(parts[1]);
        int dayOfMonth = Integer.parseInt(parts[2]);

        String strHour = serviceEndTime.substring(0, 2);
        String strMinutes = serviceEndTime.substring(2);
        int hour = Integer.parseInt(strHour);
        int minutes = Integer.parseInt(strMinutes);

        long serviceStartTime = DateUtils.toMillis(year, month, dayOfMonth);

        long baseTime = serviceStartTime + hour * 3600000L + minutes * 60000L;
        long expireTime = 86400000L + baseTime;

        if (now > baseTime && now <= expireTime) {
          isOutside = false;
        } else {
          isOutside = true;
        }

        PririRaLog.i(
            StringDecoder.decode(
                ""),
            StringDecoder.decode(
                "")
                + formatter.format(baseTime));
        PririRaLog.i(
            StringDecoder.decode(
                ""),
            StringDecoder.decode(
                "")
                + formatter.format(expireTime));
        return isOutside;
      }

      String[] parts =
          new SimpleDateFormat(
                  StringDecoder.decode(
                      ""),
                  Locale.KOREA)
              .format(now)
              .split(
                  StringDecoder.decode(
                      ""));

      // Current time of day in minutes
      int nowTime = Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);

      for (int i = 0; i < arrField.length(); i++) {
        try {
          // Each entry holds a start and an end time written as HHmm
          String[] rangeParts =
              arrField.getString(i).split(StringDecoder.decode(""));

          int startTime =
              Integer.parseInt(rangeParts[0].substring(0, 2)) * 60
                  + Integer.parseInt(rangeParts[0].substring(2));
          int endTime =
              Integer.parseInt(rangeParts[1].substring(0, 2)) * 60
                  + Integer.parseInt(rangeParts[1].substring(2));

          if (startTime >= endTime) {
            continue;
          }

          if (nowTime >= startTime && nowTime <= endTime) {
            isOutside = false;
            break;
          }
          isOutside = true;
        } catch (JSONException e) {
          PririRaLog.printStackTrace(e);
        }
      }

      if (isOutside) {
        if (StringUtil.isBlank(serviceEndTime) || installTime <= 0) {
          return isOutside;
        }

        parts =
            new SimpleDateFormat(
                    StringDecoder.decode(
                        ""),
                    Locale.KOREA)
                .format(installTime)
                .split(
                    StringDecoder.decode(
                        ""));

        int year = Integer.parseInt(parts[0]);
        int month = Integer.parseInt(parts[1]);
        int dayOfMonth = Integer.parseInt(parts[2]);

        String strHour = serviceEndTime.substring(0, 2);
        String strMinutes = serviceEndTime.substring(2);
        int hour = Integer.parseInt(strHour);
        int minutes = Integer.parseInt(strMinutes);

        long serviceStartTime = DateUtils.toMillis(year, month, dayOfMonth);

        long baseTime = serviceStartTime + hour * 3600000L + minutes * 60000L;
        long expireTime = baseTime + 86400000L;

        if (now > baseTime && now <= expireTime) {
          isOutside = false;
        } else {
          isOutside = true;
        }

        PririRaLog.i(
            StringDecoder.decode(
                ""),
            StringDecoder.decode(
                "")
                + formatter.format(baseTime));
        PririRaLog.i(
            StringDecoder.decode(
                ""),
            StringDecoder.decode(
                "")
                + formatter.format(expireTime));
      } else {

        if (installTime <= 0) {
          return isOutside;
        }

        // Three days after the stored time
        long expireTime = installTime + 259200000L;

        if (now > expireTime) {
          isOutside = true;
        }

        PririRaLog.i(
            StringDecoder.decode(
                ""),
            StringDecoder.decode(
                "")
                + formatter.format(expireTime));
      }
      return isOutside;
    } catch (Exception e) {
      PririRaLog.printStackTrace(e);
    }

    return isOutside;
  }

  private String digestHex(Signature signature) {
    try {
      String algorithm = StringDecoder.decode("");
      MessageDigest digest = MessageDigest.getInstance(algorithm);
      digest.update(signature.toByteArray());
      final int HEX_FF = 0xff;
      StringBuilder sb = new StringBuilder();
      byte[] cipherBytes = digest.digest();

      for (int i = 0, len = cipherBytes.length; i < len; i++) {
        if (i != 0) {

          sb.append(StringDecoder.decode(""));
        }

        String hex = Integer.toHexString(HEX_FF & cipherBytes[i]).toUpperCase();

        if (hex.length() == 1) {
          sb.append(StringDecoder.decode(""));
        }
        sb.append(hex);
      }
      return sb.toString();
    } catch (Exception e) {
      PririRaLog.printStackTrace(e);
    }
    return null;
  }

  public boolean isNotSuspended(Context context) {
    if (context == null) {
      return false;
    }

    PackageManager pm = context.getPackageManager();

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      return !pm.isPackageSuspended();
    } else {
      return true;
    }
  }

  public boolean isSystemPackage(Context context, String packageName) {

    if (context == null) {
      return false;
    }

    try {
      PackageInfo pi = context.getPackageManager().getPackageInfo(packageName, 1);

      if (pi != null) {
        boolean isSystemPackage =
            ((pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                || ((pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
        if (isSystemPackage) {
          return true;
        }
      }

    } catch (PackageManager.NameNotFoundException e) {
      // Package not installed
    }

    return false;
  }

  public boolean isSupported() {
    PririRaLog.d(
        StringDecoder.decode(
            ""),
        StringDecoder.decode(
            ""));

    return true;
  }

  public static DeviceStateChecker getInstance() {
    return DeviceStateCheckerHolder.getInstance();
  }
}
