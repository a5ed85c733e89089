/*
 * Tests the sign-up screen and the feed screen. A RecordingClient is installed before each test.
 * Each test reads the last call it recorded (URL, params, handler) and invokes that handler itself
 * with canned HTML or image bytes, so the activity's response paths run without a network. Native
 * graphics mode lets a real PNG be encoded for the captcha and decoded by the screen.
 */
package com.dalbelia.metrovalencia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbelia.metrovalencia.card.RecordingClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignUpAndFeedTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RecordingClient client;

    @Before
    public void setUp() {
        // Installed fresh per test so client.last() only sees calls made in that test.
        client = RecordingClient.install();
    }

    /**
     * The activity reports success and every sign-up failure through an alert dialog, so the
     * newest dialog's message is what the tests compare.
     */
    private String shownMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void signUpShowsTheCaptchaAndSendsTheForm() {
        NewMVUserActivity activity = Robolectric.buildActivity(NewMVUserActivity.class).setup().get();
        // Creating the activity already issues the first request, for the registration page.
        assertEquals("https://www.fgv.es/secure/mimetrovalencia_metro.php?reg", client.last().url);
        ((TextHttpResponseHandler) client.last().handler).onSuccess(200, null, "<div class=\"privacidad\"><b>Tus datos</b> son tuyos</div>");
        // Once the page handler has run, the newest recorded call is the captcha image request; a
        // 60x20 PNG is encoded here as its body.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ((AsyncHttpResponseHandler) client.last().handler).onSuccess(200, null, png.toByteArray());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.new_user_captcha)).getDrawable()).getBitmap();
        // Width 60 shows the bytes were decoded into the bitmap on screen, and the privacy text
        // keeps only the words, without the b tag.
        assertEquals(60, shown.getWidth());
        assertEquals("Tus datos son tuyos", ((TextView) activity.findViewById(R.id.new_user_privacy)).getText().toString());

        ((TextView) activity.findViewById(R.id.new_user_email)).setText("ana@example.com");
        ((TextView) activity.findViewById(R.id.new_user_password)).setText("pw1");
        ((TextView) activity.findViewById(R.id.new_user_code)).setText("X7K2");
        ((CheckBox) activity.findViewById(R.id.new_user_panelist)).setChecked(false);
        // The click handler takes a null view; the fields set above become form parameters, with
        // the unchecked panelist box sent as off and the password repeated for password_confirmar.
        activity.onSubmitClick(null);
        RecordingClient.Call submit = client.last();
        assertEquals("https://www.fgv.es/secure/mimetrovalencia_metro.php?endreg", submit.url);
        for (String param : new String[]{"email=ana@example.com", "password=pw1", "password_confirmar=pw1", "verificacion=X7K2", "panelista=off"}) {
            assertTrue(submit.params, submit.params.contains(param));
        }
        ((TextHttpResponseHandler) submit.handler).onSuccess(200, null, "<span id=\"spanMessageAccept\">OK</span>");
        assertEquals(context.getString(R.string.new_user_created), shownMessage());
        // The activity finishes only after the success dialog is dismissed and the looper runs
        // what that dismissal posted.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void signUpErrorsHaveTheirMessages() {
        NewMVUserActivity activity = Robolectric.buildActivity(NewMVUserActivity.class).setup().get();
        // Even an empty form records a request, and its handler is reused below for several
        // replies.
        activity.onSubmitClick(null);
        TextHttpResponseHandler result = (TextHttpResponseHandler) client.last().handler;
        // The error span's text picks the message: the captcha mismatch and the already-registered
        // phrases each map to their own string, any other body to internal_error, and a transport
        // failure to connection_error.
        result.onSuccess(200, null, "<span class=\"error\">Los caracteres no coinciden con la imagen</span>");
        assertEquals(context.getString(R.string.captcha_error), shownMessage());
        result.onSuccess(200, null, "<span class=\"error\">El email ya est\u00e1 registrado</span>");
        assertEquals(context.getString(R.string.already_registered_user_error), shownMessage());
        result.onSuccess(200, null, "<p>otra cosa</p>");
        assertEquals(context.getString(R.string.internal_error), shownMessage());
        result.onFailure(0, null, (String) null, new Exception());
        assertEquals(context.getString(R.string.connection_error), shownMessage());
    }

    @Test
    public void feedBackKeyGoesBackInsideTheWebView() {
        MvTwitterActivity activity = Robolectric.buildActivity(MvTwitterActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.twitter_webview);
        // The feed URL is loaded during setup.
        assertEquals(MvTwitterActivity.FEED_URL, shadowOf(web).getLastLoadedUrl());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(web).setCanGoBack(false);
        TwitterBackKeyListener listener = new TwitterBackKeyListener(activity);
        // While the WebView cannot go back, the key is left unconsumed so the activity handles
        // back itself.
        assertFalse(listener.onKey(web, KeyEvent.KEYCODE_BACK, back));
        shadowOf(web).setCanGoBack(true);
        assertTrue(listener.onKey(web, KeyEvent.KEYCODE_BACK, back));
        listener.onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // goBack ran once across the second DOWN and the UP, so only one of those two events
        // triggers it.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }
}
