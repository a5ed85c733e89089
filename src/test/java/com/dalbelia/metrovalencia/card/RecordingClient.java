/*
 * Replaces MetroApi.client with an AsyncHttpClient subclass whose Context-taking get and post
 * overloads append a Call and return without sending anything. Calls keep their arrival order, so
 * last() is the most recent request. Params are flattened through RequestParams.toString(), so
 * tests search them with contains.
 */
package com.dalbelia.metrovalencia.card;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: takes MetroApi's place of the HTTP client and records each request instead of
 * sending it, so a test can check what was asked and answer through the real handler.
 */
public final class RecordingClient extends AsyncHttpClient {

    /**
     * Snapshot of one request; the handler is kept so a test can later feed a response to it.
     */
    public static final class Call {
        public final String method;
        public final String url;
        public final String params;
        public final ResponseHandlerInterface handler;

        Call(String method, String url, RequestParams params, ResponseHandlerInterface handler) {
            this.method = method;
            this.url = url;
            // A null params becomes "", so contains checks never meet a null.
            this.params = params == null ? "" : params.toString();
            this.handler = handler;
        }
    }

    /**
     * Never cleared; each install() starts with a new, empty list.
     */
    public final List<Call> calls = new ArrayList<>();

    /** Puts a new recording client in MetroApi and returns it. */
    public static RecordingClient install() {
        RecordingClient client = new RecordingClient();
        // The field is static, so this client stays in MetroApi until something replaces it.
        MetroApi.client = client;
        return client;
    }

    public Call last() {
        // Throws IndexOutOfBoundsException when nothing has been recorded.
        return calls.get(calls.size() - 1);
    }

    @Override
    public RequestHandle get(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        calls.add(new Call("GET", url, params, handler));
        // Callers get null instead of a request handle.
        return null;
    }

    @Override
    public RequestHandle post(Context context, String url, RequestParams params, ResponseHandlerInterface handler) {
        calls.add(new Call("POST", url, params, handler));
        return null;
    }
}
