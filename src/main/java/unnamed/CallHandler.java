/*
 * Callback fed by CallChannel.setCallHandler; each call is answered through its Reply.
 */
package unnamed;

/**
 * Receives the decoded method calls of a CallChannel: call.first is the method, call.second its
 * arguments.
 */
public interface CallHandler {

    void onMethodCall(PairHolder call, Reply reply);
}
