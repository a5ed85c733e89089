/*
 * Second step after CaptchaPageHandler: decodes the image bytes into a Bitmap and passes it, with
 * the privacy HTML the page step extracted, to that handler's BitmapCallback. An empty body is
 * reported as "ParsingError" and a transport failure as "ConnectionError".
 */
package com.dalbelia.metrovalencia.card;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

final class CaptchaImageHandler extends AsyncHttpResponseHandler {
    /**
     * Only its listener field is read here.
     */
    final CaptchaPageHandler parent;
    final String privacyHtml;

    CaptchaImageHandler(final CaptchaPageHandler parent, final String privacyHtml) {
        super();
        this.parent = parent;
        this.privacyHtml = privacyHtml;
    }

    @Override
    public final void onSuccess(final int statusCode, final Header[] headers, final byte[] responseBody) {
        // Only a zero-length body is screened. For other bytes, decodeByteArray returns null when
        // it cannot decode them, and that value is passed on as is.
        if (responseBody.length > 0) {
            final Bitmap bitmap = BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
            parent.listener.onImageLoaded(bitmap, privacyHtml);
        } else {
            parent.listener.onError("ParsingError");
        }
    }

    @Override
    public final void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
        parent.listener.onError("ConnectionError");
    }
}
