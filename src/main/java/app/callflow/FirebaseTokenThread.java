package app.callflow;

import android.content.Context;
import android.os.Handler;

import com.pririra.util.PririRaLog;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseTokenThread extends Thread {
    private static final String FIRST_TEXT = StringDecoder.decode("");
    private static final String SECOND_TEXT = StringDecoder.decode("");
    private static final String THIRD_TEXT = StringDecoder.decode("");
    private static final String FOURTH_TEXT = StringDecoder.decode("");
    private static final String FIFTH_TEXT = StringDecoder.decode("");
    private static final String SIXTH_TEXT = StringDecoder.decode("");

    private Context context = null;
    private Handler handler = null;
    private String tag = null;

    public static FirebaseTokenThread getInstance() {
        return SharedInstance.getInstance();
    }

    @Override
    public void run() {
        requestToken();
    }

    public void requestToken() {
        if(context != null) {
            FirebaseApp firebaseApp = null;
            try {
                firebaseApp = FirebaseApp.getInstance(StringDecoder.decode(""));
            }
            catch(Exception e1) {
                // The named app does not exist yet, so build it from explicit options
                try {
                    FirebaseOptions firebaseOption = new FirebaseOptions.Builder()
                            .setProjectId(StringDecoder.decode(""))
                            .setApplicationId(StringDecoder.decode(""))
                            .setApiKey(StringDecoder.decode(""))
                            .setDatabaseUrl(StringDecoder.decode(""))
                            .setStorageBucket(StringDecoder.decode(""))
                            .build();
                    firebaseApp = FirebaseApp.initializeApp(this.context, firebaseOption, StringDecoder.decode(""));
                }
                catch(Exception e2) {
                    PririRaLog.printStackTrace(e2);
                    FeedbackReporter.reportFeedback(this.context, StringDecoder.decode(""), StringDecoder.decode("") + e2.getMessage(), StringDecoder.decode(""));
                    return;
                }
            }

            FirebaseMessaging firebaseMessaging = firebaseApp.get(FirebaseMessaging.class);
            firebaseMessaging.getToken().addOnCompleteListener(new TokenCompleteListener(this));
        }
    }

    public void setup(Context context, String tag, Handler handler) {
        if(context != null) {
            this.context = context;
            this.tag = tag;
            this.handler = handler;
            PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode("") + this.tag);
        }
    }

    public static Context getContext(FirebaseTokenThread thread) {
        return thread.context;
    }

    public static Handler getHandler(FirebaseTokenThread thread) {
        return thread.handler;
    }

    public static String getTag(FirebaseTokenThread thread) {
        return thread.tag;
    }
}
