/*
 * Receives a loaded captcha bitmap together with privacy HTML, or an error message.
 */
package com.dalbelia.metrovalencia.card;

import android.graphics.Bitmap;

public interface BitmapCallback
{
    void onImageLoaded(Bitmap captcha, String privacyHtml);
    void onError(String error);
}
