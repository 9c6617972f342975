package app.callflow;

import android.os.Message;

import com.pririra.util.PririRaLog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class TokenCompleteListener implements OnCompleteListener<String> {
    public final FirebaseTokenThread owner;

    public TokenCompleteListener(FirebaseTokenThread firebaseTokenThread) {
        this.owner = firebaseTokenThread;
    }

    @Override
    public void onComplete(Task<String> task) {
        if (task.isSuccessful()) {
            String result = task.getResult();
            if (StringUtil.isEmpty(result)) {
                PririRaLog.d(StringDecoder.decode(""), StringDecoder.decode(""));
                return;
            }
            Message message = new Message();
            if (FirebaseTokenThread.getTag(this.owner) == null) {
                PreferenceStore instance = PreferenceStore.getInstance();
                instance.open(FirebaseTokenThread.getContext(this.owner));
                instance.saveName(result);
                instance.commit();
                message.what = 2000;
            } else {
                message.what = 1000;
            }
            message.obj = result;
            FirebaseTokenThread.getHandler(this.owner).sendMessage(message);
        }
    }
}
