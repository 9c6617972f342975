package app.callflow;

import android.content.Context;

import com.pririra.network.dto.RequestFeedbackData;
import com.pririra.service.callquest.CallQuestPayloadData;
import com.pririra.service.visualars.textview.TVPayloadData;
import com.pririra.service.visualars.webview.WVPayloadData;

/**
 * Entry points for each service family to submit feedback.
 */
public class FeedbackReporter {

    /**
     * Sends feedback for a WebView event.
     *
     * @param appContext app context ({@code null} is ignored)
     * @param request    pre-populated feedback request ({@code null} is ignored)
     * @param payloadData WebView payload data ({@code null} is ignored)
     */
    public static void reportWebView(final Context appContext,
                              final RequestFeedbackData request,
                              final WVPayloadData payloadData) {
        if (appContext != null && payloadData != null && request != null) {
            final FeedbackSender sender = new FeedbackSender(appContext, request);
            sender.sendWebViewFeedback(payloadData);
        }
    }

    /**
     * Sends feedback for a CallQuest event with an IPE order.
     *
     * @param appContext app context ({@code null} is ignored)
     * @param errorCode error code ({@code null} / empty is ignored)
     * @param exception exception message
     * @param serviceClass service class name (if empty, a default service class is used)
     * @param payloadData CallQuest payload data ({@code null} is ignored)
     * @param ipeOrder IPE order number (negative = no order)
     */
    public static void reportCallQuestWithCode(final Context appContext,
                                        final String errorCode,
                                        final String exception,
                                        String serviceClass,
                                        final CallQuestPayloadData payloadData,
                                        final int ipeOrder) {
        if (appContext == null || payloadData == null || StringUtil.isEmpty(errorCode)) {
            return;
        }
        // If serviceClass is empty, populate with default value
        if (StringUtil.isEmpty(serviceClass)) {
            serviceClass = StringDecoder.decode("");
        }
        final RequestFeedbackData request = new RequestFeedbackData(appContext);
        request.setServiceClass(serviceClass);
        request.setFeedbackCode(errorCode);
        request.setOccuredException(exception);
        if (ipeOrder >= 0) {
            request.setIPEOrder(ipeOrder);
        }

        final FeedbackSender sender = new FeedbackSender(appContext, request);
        sender.sendCallQuestFeedback(payloadData);
    }

    /**
     * Sends a general error report to the WebView service.
     *
     * @param appContext app context ({@code null} is ignored)
     * @param errorCode error code ({@code null} / empty is ignored)
     * @param exception exception message
     * @param payloadData payload data ({@code null} is ignored)
     */
    public static void reportWebViewError(final Context appContext,
                                   final String errorCode,
                                   final String exception,
                                   final WVPayloadData payloadData) {
        if (appContext == null || payloadData == null || StringUtil.isEmpty(errorCode)) {
            return;
        }
        final RequestFeedbackData request = new RequestFeedbackData(appContext);
        request.setServiceClass(StringDecoder.decode(""));
        request.setFeedbackCode(errorCode);
        request.setOccuredException(exception);

        final FeedbackSender sender = new FeedbackSender(appContext, request);
        sender.sendWebViewFeedback(payloadData);
    }

    /**
     * Sends a general error report to the CallQuest service (without an IPE order).
     *
     * @param appContext app context ({@code null} is ignored)
     * @param errorCode error code ({@code null} / empty is ignored)
     * @param exception exception message
     * @param payloadData payload data ({@code null} is ignored)
     */
    public static void reportCallQuestError(final Context appContext,
                                     final String errorCode,
                                     final String exception,
                                     final CallQuestPayloadData payloadData) {
        // Delegate to reportCallQuestWithCode with null service class and -1 (no IPE order)
        reportCallQuestWithCode(appContext, errorCode, exception, null, payloadData, -1);
    }

    /**
     * Sends feedback without payload data.
     *
     * @param appContext app context ({@code null} is ignored)
     * @param errorCode error code ({@code null} / empty is ignored)
     * @param exception exception message ({@code null} / empty is ignored)
     * @param serviceClass service class name (if empty, a default service class is used)
     */
    public static void reportFeedback(final Context appContext,
                               final String errorCode,
                               final String exception,
                               String serviceClass) {
        if (appContext == null || StringUtil.isEmpty(errorCode) || StringUtil.isEmpty(exception)) {
            return;
        }
        // If serviceClass is empty, populate with default value
        if (StringUtil.isEmpty(serviceClass)) {
            serviceClass = StringDecoder.decode("");
        }
        final RequestFeedbackData request = new RequestFeedbackData(appContext);
        request.setFeedbackCode(errorCode);
        request.setServiceClass(serviceClass);
        request.setOccuredException(exception);

        final FeedbackSender sender = new FeedbackSender(appContext, request);
        sender.sendFeedback();
    }

    /**
     * Sends feedback for a TextView service event.
     *
     * @param appContext app context ({@code null} is ignored)
     * @param request    pre-populated feedback request ({@code null} is ignored)
     * @param payloadData TextView payload data ({@code null} is ignored)
     */
    public static void reportTextView(final Context appContext,
                               final RequestFeedbackData request,
                               final TVPayloadData payloadData) {
        if (appContext != null && payloadData != null && request != null) {
            final FeedbackSender sender = new FeedbackSender(appContext, request);
            sender.sendTextViewFeedback(payloadData);
        }
    }

    /**
     * Sends feedback for a CallQuest event with an explicit service class.
     *
     * @param appContext app context ({@code null} is ignored)
     * @param errorCode error code ({@code null} / empty is ignored)
     * @param exception exception message
     * @param serviceClass service class name (if empty, a default service class is used)
     * @param payloadData CallQuest payload data ({@code null} is ignored)
     */
    public static void reportCallQuestWithService(final Context appContext,
                                           final String errorCode,
                                           final String exception,
                                           final String serviceClass,
                                           final CallQuestPayloadData payloadData) {
        // Delegate to reportCallQuestWithCode with -1 (no IPE order)
        reportCallQuestWithCode(appContext, errorCode, exception, serviceClass, payloadData, -1);
    }

    /**
     * Sends a general error report to the TextView service.
     *
     * @param appContext app context ({@code null} is ignored)
     * @param errorCode error code ({@code null} / empty is ignored)
     * @param exception exception message
     * @param payloadData payload data ({@code null} is ignored)
     */
    public static void reportTextViewError(final Context appContext,
                                    final String errorCode,
                                    final String exception,
                                    final TVPayloadData payloadData) {
        if (appContext == null || payloadData == null || StringUtil.isEmpty(errorCode)) {
            return;
        }
        final RequestFeedbackData request = new RequestFeedbackData(appContext);
        request.setServiceClass(StringDecoder.decode(""));
        request.setFeedbackCode(errorCode);
        request.setOccuredException(exception);

        final FeedbackSender sender = new FeedbackSender(appContext, request);
        sender.sendTextViewFeedback(payloadData);
    }

    /**
     * Sends feedback for a CallQuest event.
     *
     * @param appContext app context ({@code null} is ignored)
     * @param request    pre-populated feedback request ({@code null} is ignored)
     * @param payloadData CallQuest payload data ({@code null} is ignored)
     */
    public static void reportCallQuestData(final Context appContext,
                                    final RequestFeedbackData request,
                                    final CallQuestPayloadData payloadData) {
        if (appContext != null && payloadData != null && request != null) {
            final FeedbackSender sender = new FeedbackSender(appContext, request);
            sender.sendCallQuestFeedback(payloadData);
        }
    }
}
