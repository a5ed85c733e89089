package com.dalbelia.metrovalencia;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalbelia.metrovalencia.card.ItemGroup;
import com.dalbelia.metrovalencia.card.MetroApi;
import com.dalbelia.metrovalencia.card.Station;
import com.dalbelia.metrovalencia.card.StationCallback;
import com.dalbelia.metrovalencia.card.UserStore;

import java.util.ArrayList;

/**
 * The {@link RechargeMVActivity} recharges the card given by the "card_id" extra.
 * <p>
 * When no stored user owns the card, or the recharge reports an unregistered
 * card or user, {@link LoginRegisterMVActivity} is opened for result.
 */
public class RechargeMVActivity extends AppCompatActivity implements StationCallback {
	private MaterialDialog dialog;

	/**
	 * Sets the content view.
	 * If a card ID arrives in the Intent, the user data is read and,
	 * if that user is not in the store, the action is delegated to
	 * {@link LoginRegisterMVActivity}. Finishes if no card ID is given.
	 * @see #processCardId(String)
	 */
	@Override
	protected void onCreate( final Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_recharge_mv);

		final Intent rechargeMVIntent = this.getIntent();
		// Without a "card_id" extra there is nothing to recharge.
		if ( null == rechargeMVIntent || !rechargeMVIntent.hasExtra("card_id") ) {
			this.finish();
		} else {
			processCardId(this.getIntent().getStringExtra("card_id"));
		}
	}

	/**
	 * Cancels all pending requests.
	 */
	@Override
	public void onDestroy() {
        super.onDestroy();
		MetroApi.cancelRequests();
	}
	
	private void processCardId(String cardId) {
		// The card ID and the fixed operator name form the key used to look up the owning user.
		Station station = new Station(cardId, "Metrovalencia");
		ItemGroup user = UserStore.findUser(this, station.id, station.name);
		if (null != user) {// recharge automatically
            // The reference is kept so dismissProgressDialog can close this dialog when the
            // recharge reports back.
            this.dialog = new MaterialDialog.Builder(this)
                    .b()
                    .f()
                    .a(new RechargeCancelListener(this))
                    .g();
			MetroApi.rechargeCard(station, user, this, this);
		} else {// user is not in normal user database				
			// An empty reason means no recharge has been attempted yet.
			this.openLoginForResult(cardId, "");
		}
    }

	
	@Override
	public boolean onCreateOptionsMenu( final Menu menu ) {
		return true;
	}

	/**
	 * Consumes the Settings action.
	 * @return the superclass result for any other item.
	 */
	@Override
	public boolean onOptionsItemSelected( final MenuItem item ) {
		final int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Certificate errors abort the load instead of proceeding. A finished load closes the progress
	 * dialog.
	 */
	private class RechargeWebViewClient extends WebViewClient {

        @Override
        public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (null != handler) {
                handler.cancel();
            }
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
			dismissProgressDialog();
		}
    }

	private void dismissProgressDialog() {
		// The field holds whichever dialog was shown last, either the progress dialog or an error
		// dialog. Failures while dismissing are ignored.
		if (null != this.dialog) {	// recharge dialog
			try {
				this.dialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

    /**
     * Shows the given HTML content in a WebView; the progress dialog
     * is dismissed once the page has loaded.
     * @param htmlContent the HTML content to load in the WebView
     */
    @Override
	public final  void onRechargePage(final String htmlContent) {
		WebView rechargeWebView = (WebView) findViewById(R.id.rechargemv_webview);
		rechargeWebView.setWebViewClient(new RechargeWebViewClient());
		
		WebSettings webSettings = rechargeWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// The base URL lets relative resources in the returned HTML resolve against the site.
		rechargeWebView.loadDataWithBaseURL("https://www.metrovalencia.es", htmlContent, "text/html", "UTF-8", null);
	}

	/**
	 * Displays a dialog with an error message. Removes an invalid card from its
	 * user, and opens a login form if the card or user is not registered.
	 * @param station the station used to recharge this card
	 * @param user the user owning the card
	 * @param msg the error name reported by the recharge
	 * @see #dismissProgressDialog() 
	 * @see #showErrorDialog(String) 
	 */
	@Override
	public final void onRechargeError(Station station, ItemGroup user, String msg) {
		// This must happen before showErrorDialog replaces the field, or the progress dialog could
		// no longer be dismissed.
		this.dismissProgressDialog();
		switch (msg) {
			case "ConnectionError": {
				this.showErrorDialog(this.getString(R.string.connection_error));
				break;
			}
			case "InvalidCardError": {
				this.showErrorDialog(this.getString(R.string.not_valid_card));
				//deleteCardFromUser
                String cardId = station.id;
                // The user's card list is changed in place, and then saved or the user is deleted.
                ArrayList<String> userCardIds = user.items;
                for (int i=0; i < userCardIds.size(); i++) {
                    String userCardId = userCardIds.get(i);
                    if (userCardId.equals(cardId)){
                        userCardIds.remove(i);
                    }
                }
                // A user left with no cards is removed from the store entirely.
                if (userCardIds.size() <= 0) {
                    UserStore.deleteUser(this, user);
				} else {
                    UserStore.updateUser(this, user);
                }
				break;
			}
			case "InvalidUserError":
			case "UnregisteredCardError":
			case "UnregisteredUserError": {
				// The error name is passed to the login screen as its "reason" extra.
				this.openLoginForResult(station.id,msg);
				break;
			}
			case "RechargeNotPossibleError": {
				this.showErrorDialog(this.getString(R.string.recharge_not_possible_error));
				break;
			}
			case "ParsingError": {
				this.showErrorDialog(this.getString(R.string.internal_error));
				break;
			}
			default: {
				this.showErrorDialog(this.getString(R.string.internal_error));
				break;
			}
		}
	}

	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent data ) {				
		// Request code 1 is the login screen. On success the recharge is retried with the card ID
		// from the original Intent. A cancelled login closes this screen.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Intent rechargeMVIntent = this.getIntent();
			if ( null == rechargeMVIntent || !rechargeMVIntent.hasExtra("card_id") ) {
				this.finish();
			} else {
				processCardId(this.getIntent().getStringExtra("card_id"));
			}
		} else {
			this.finish();
		}			
	}

	private void openLoginForResult(String cardId, String msg) {
		Intent iopen = new Intent(this, LoginRegisterMVActivity.class);
		iopen.putExtra("card_id", cardId);
		iopen.putExtra("reason", msg);
        this.startActivityForResult(iopen, 1);
	}

	private void showErrorDialog(String msg) {
        // This dialog replaces any dialog reference held before.
        this.dialog = new MaterialDialog.Builder(this)
				.a(R.string.recharge_error)
				.e()
				.b(msg)
                .a(new RechargeDismissListener(this))
				.g();
	}
	
}
