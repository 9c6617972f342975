package com.quavifen.api;

import android.os.Handler;
import android.os.Looper;

import com.quavifen.api.http.Client;

/**
 * Client of the waiting queue (traffic gate). BEGIN asks the queue server for an entry ticket
 * and, while the server says to wait, checks again every TTL seconds; each step is reported to
 * the two listeners on the main thread. END gives the entry back, ALIVE tells the server that the
 * entry is still in use.
 */
public class Quavifen {

    public interface Listener {
        void quavifenMessage(Quavifen quavifen, EvnetCode code);
    }

    public enum EvnetCode {
        Success(200, Kind.SUCCESS),
        Continue(201, Kind.CONTINUE),
        ContinueInterval(202, Kind.CONTINUE),
        Bypass(300, Kind.SUCCESS),
        Block(301, Kind.BLOCKING),
        IpBlock(302, Kind.BLOCKING),
        ErrorBypass(303, Kind.SUCCESS),
        ExpressNumber(304, Kind.SUCCESS),
        UserStop(400, Kind.STOP),
        ErrorService(500, Kind.ERROR),
        ErrorSystem(501, Kind.ERROR),
        NotUsed(502, Kind.SUCCESS);

        private enum Kind { SUCCESS, CONTINUE, BLOCKING, STOP, ERROR }

        private final int value_;
        private final Kind kind_;

        EvnetCode(int value, Kind kind) {
            value_ = value;
            kind_ = kind;
        }

        public int value() { return value_; }
        public boolean isSuccess() { return kind_ == Kind.SUCCESS; }
        public boolean isContinue() { return kind_ == Kind.CONTINUE; }
        public boolean isBlocking() { return kind_ == Kind.BLOCKING; }
        public boolean isStop() { return kind_ == Kind.STOP; }

        /** An unknown value is a system error. */
        public static EvnetCode toEnum(int value) {
            for (EvnetCode code : values()) {
                if (code.value_ == value) return code;
            }
            return ErrorSystem;
        }
    }

    private static final int TIMEOUT_SECONDS = 10;
    private static Quavifen current_ = null;

    private final Property property_;
    private final Listener uiListener_;
    private final Listener callback_;
    private final ContinueData continueData_ = new ContinueData();
    private final Handler main_ = new Handler(Looper.getMainLooper());
    private volatile Response response_ = new Response();
    private volatile boolean running_ = true;

    private Quavifen(Property property, Listener uiListener, Listener callback) {
        property_ = property;
        uiListener_ = uiListener;
        callback_ = callback;
    }

    /**
     * Starts queueing for the service and action with the default Property's server; a queue
     * already running is stopped first.
     */
    public static Quavifen BEGIN(String serviceID, String actionID, Listener uiListener, Listener callback) {
        synchronized (Quavifen.class) {
            if (current_ != null) current_.running_ = false;
            current_ = new Quavifen(Property.getDefault().with(serviceID, actionID), uiListener, callback);
        }
        Quavifen quavifen = current_;
        new Thread(quavifen::run, "Quavifen").start();
        return quavifen;
    }

    /** Gives the entry back to the server and stops checking. */
    public static void END() {
        Quavifen quavifen;
        synchronized (Quavifen.class) {
            quavifen = current_;
            current_ = null;
        }
        if (quavifen == null) return;
        quavifen.running_ = false;
        quavifen.sendInBackground("complete");
    }

    /** Tells the server that the entry is still in use, so it is not taken back. */
    public static void ALIVE() {
        Quavifen quavifen = current_;
        if (quavifen != null) quavifen.sendInBackground("alive");
    }

    /** The user stops waiting: checking ends and the listeners get UserStop. */
    public void StopContinue() {
        running_ = false;
        post(EvnetCode.UserStop);
    }

    public Response getResponse() { return response_; }
    public ContinueData getContinueData() { return continueData_; }
    public Property getProperty() { return property_; }

    private void run() {
        String opcode = "getTicket";
        while (running_) {
            EvnetCode code;
            try {
                response_ = Response.parse(send(opcode));
                code = EvnetCode.toEnum(response_.getCode());
            } catch (NumberFormatException e) {
                code = EvnetCode.ErrorSystem;
            } catch (Exception e) {
                // The queue server cannot be reached: the user is let through rather than locked out.
                DLog.d("queue server error: " + e);
                code = EvnetCode.ErrorBypass;
            }
            if (!running_) return;
            if (!code.isContinue()) {
                running_ = false;
                post(code);
                return;
            }
            continueData_.update(response_);
            post(code);
            opcode = "chkEnter";
            for (int i = 1; i < Math.max(1, response_.getTTL()) && running_; i++) {
                sleepSecond();
                continueData_.tick();
                post(EvnetCode.ContinueInterval);
            }
            sleepSecond();
        }
    }

    private String send(String opcode) throws Exception {
        Client client = new Client();
        client.setURL(property_.getUrl());
        client.addParam("opcode", opcode);
        client.addParam("sid", property_.getServiceID());
        client.addParam("aid", property_.getActionID());
        client.addParam("key", response_.getKey());
        client.setTimeout(TIMEOUT_SECONDS);
        String text = client.execute();
        DLog.d(opcode + " -> " + text);
        return text;
    }

    private void sendInBackground(String opcode) {
        new Thread(() -> {
            try {
                send(opcode);
            } catch (Exception e) {
                DLog.d(opcode + " failed: " + e);
            }
        }, "Quavifen-" + opcode).start();
    }

    private void post(EvnetCode code) {
        main_.post(() -> {
            if (uiListener_ != null) uiListener_.quavifenMessage(this, code);
            if (callback_ != null) callback_.quavifenMessage(this, code);
        });
    }

    private static void sleepSecond() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
