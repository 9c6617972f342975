package app.callflow;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.service.callquest.visualLink.VLView;
import com.pririra.util.PririRaLog;

public class VisualLinkLauncher {
    private final Context context;
    private final CallQuestPayloadData payload;
    private final String sessionKey;
    private static final String extraLinkType = StringDecoder.decode("");
    private static final String extraNoticeKey = StringDecoder.decode("");
    private static final String extraTitleKey = StringDecoder.decode("");
    private static final String extraBodyKey = StringDecoder.decode("");

    private String launchTextLink(String packageName, String uri, String fallback, boolean silent, int requestCode) {
        Intent intent = new Intent(context, VLView.class);
        intent.putExtra(VLView.vibrateExtraKey, true);
        intent.putExtra(VLView.typeExtraKey, VLView.TYPE_APP);
        intent.putExtra(VLView.packageExtraKey, packageName);
        intent.putExtra(VLView.dataUriExtraKey, uri);
        intent.putExtra(VLView.fallbackUrlExtraKey, fallback);
        intent.putExtra(VLView.silentExtraKey, silent);
        intent.putExtra(VLView.requestCodeExtraKey, requestCode);
        intent.putExtra(VLView.callIdExtraKey, sessionKey);

        if (Build.VERSION.SDK_INT >= 33) {
            intent.putExtra(VLView.payloadExtraKey, payload);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable(StringDecoder.decode(""), payload);
            intent.putExtra(VLView.payloadExtraKey, bundle);
        }

        intent.addFlags(1015021568);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
            return StringDecoder.decode("");
        }

        return StringDecoder.decode("");
    }

    private void alertVibrate(long duration) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = new Intent(context, VLView.class);
            intent.putExtra(VLView.vibrateExtraKey, true);
            intent.addFlags(1015021568);

            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                PririRaLog.printStackTrace(e);
            }

        } else if (context != null) {
            Vibrator vibrator = (Vibrator) context.getSystemService(StringDecoder.decode(""));
            try {
                vibrator.vibrate(VibrationEffect.createOneShot(duration, -1));
            } catch (Exception e) {
                PririRaLog.printStackTrace(e);
            }
        }
    }

    private String launchNotice(String url, boolean silent, int requestCode) {
        Intent intent = new Intent(context, VLView.class);
        intent.putExtra(VLView.vibrateExtraKey, true);
        intent.putExtra(VLView.typeExtraKey, VLView.TYPE_URL);
        intent.putExtra(VLView.urlExtraKey, url);
        intent.putExtra(VLView.silentExtraKey, silent);
        intent.putExtra(VLView.requestCodeExtraKey, requestCode);
        intent.putExtra(VLView.callIdExtraKey, sessionKey);

        if (Build.VERSION.SDK_INT >= 33) {
            intent.putExtra(VLView.payloadExtraKey, payload);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable(StringDecoder.decode(""), payload);
            intent.putExtra(VLView.payloadExtraKey, bundle);
        }

        intent.addFlags(1015021568);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
            return StringDecoder.decode("");
        }

        return StringDecoder.decode("");
    }

    private String launchDetailLink(String packageName, String className, String uri, String fallback, boolean silent, int requestCode) {
        Intent intent = new Intent(context, VLView.class);
        intent.putExtra(VLView.vibrateExtraKey, true);
        intent.putExtra(VLView.typeExtraKey, VLView.TYPE_APP);
        intent.putExtra(VLView.packageExtraKey, packageName);
        intent.putExtra(VLView.classNameExtraKey, className);
        intent.putExtra(VLView.dataUriExtraKey, uri);
        intent.putExtra(VLView.fallbackUrlExtraKey, fallback);
        intent.putExtra(VLView.silentExtraKey, silent);
        intent.putExtra(VLView.requestCodeExtraKey, requestCode);
        intent.putExtra(VLView.callIdExtraKey, sessionKey);

        if (Build.VERSION.SDK_INT >= 33) {
            intent.putExtra(VLView.payloadExtraKey, payload);
        } else {
            Bundle bundle = new Bundle();
            bundle.putParcelable(StringDecoder.decode(""), payload);
            intent.putExtra(VLView.payloadExtraKey, bundle);
        }

        intent.addFlags(1015021568);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            PririRaLog.printStackTrace(e);
            return StringDecoder.decode("");
        }

        return StringDecoder.decode("");
    }

    public VisualLinkLauncher(Context context, CallQuestPayloadData payload, String sessionKey) {
        this.context = context;
        this.payload = payload;
        if (StringUtil.isEmpty(sessionKey)) {
            this.sessionKey = StringDecoder.decode("");
        } else {
            this.sessionKey = sessionKey;
        }
    }

    public String showTextLink(String packageName, String uri, String fallback, boolean silent, int requestCode) {
        return launchTextLink(packageName, uri, fallback, silent, requestCode);
    }

    public String showNotice(String url, boolean silent, int requestCode) {
        return launchNotice(url, silent, requestCode);
    }

    public String showDetailLink(String packageName, String className, String uri, String fallback, boolean silent, int requestCode) {
        return launchDetailLink(packageName, className, uri, fallback, silent, requestCode);
    }
}
