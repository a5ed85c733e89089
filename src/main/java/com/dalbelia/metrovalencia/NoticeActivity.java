/*
 * Downloads two pages from the operator's site in a background task and shows them in a WebView as
 * one HTML document. The HTML joins a service-warning div from the first page with the "main"
 * element of the schedule page. onCreate shows a progress dialog, gives it a key listener that
 * holds the task, and then starts the task. onPostExecute dismisses the dialog and either renders
 * the HTML or shows the error text as a toast. The task fills in the same PageUrls object it was
 * built with, putting error text in query and the combined HTML in fragment.
 */
package com.dalbelia.metrovalencia;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.dalbelia.metrovalencia.card.PageUrls;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class NoticeActivity extends AppCompatActivity {

    /**
     * Package-private so the inner NoticeTask can dismiss it when the download ends.
     */
    ProgressDialog progressDialog;
    private Context context;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notice);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        context = this;
        PageUrls notice = new PageUrls();
        NoticeTask noticeTask = new NoticeTask(notice);
        // Indeterminate and not cancelable, so the back key does not dismiss it by itself; key
        // events go to the listener set on the next line.
        progressDialog = ProgressDialog.show(context, "", this.getString(R.string.loading)+"...",
                true, false);
        progressDialog.setOnKeyListener(new NoticeKeyListener(this, noticeTask));
        noticeTask.execute();

    }

    @Override
    protected void onDestroy() {
        // The dialog goes with the screen; a task that ends later finds it already dismissed.
        progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret;
        switch (item.getItemId()) {
            case android.R.id.home:
                NavUtils.navigateUpFromSameTask(this);
                ret = true;
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Non-static inner class, because it uses the activity's progressDialog, context and
     * findViewById.
     */
    final class NoticeTask extends AsyncTask<Void, Void, PageUrls> {

        private PageUrls notice;

        public NoticeTask(PageUrls notice) {
            this.notice = notice;
        }

        @Override
        protected final PageUrls doInBackground ( final Void ... params ) {
            return fetchPage();
        }

        @Override
        protected final void onPostExecute(final PageUrls result ) {
            // fetchPage returns null only when the task was cancelled, and then the screen is left
            // unchanged.
            if(result != null) {
                progressDialog.dismiss();
                // An empty query means no error was recorded; any other text is the error message
                // and is shown as a toast.
                if (result.query.equals("")) {
                    WebView warningWebView = (WebView) findViewById(R.id.warning_webview);
                    WebSettings webSettings = warningWebView.getSettings();
                    webSettings.setBuiltInZoomControls(true);
                    // The base URL lets relative links and images in the fragment resolve against
                    // the site.
                    warningWebView.loadDataWithBaseURL("http://www.metrovalencia.es",
                            result.fragment,
                            "text/html", "UTF-8", null);
                } else {
                    Toast.makeText(context,result.query, Toast.LENGTH_SHORT).show();
                }
            }
        }


        private PageUrls fetchPage() {
            Element warnings, schedules;
            int i;
            PageUrls result = notice;
            try {
                // The first request waits at most 10000 ms, which is 10 seconds.
                Connection.Response response = Jsoup.connect(result.pageUrl).timeout(10000).execute();
                // Integer division keeps only the status class, so 200 and 204 give 2 and pass,
                // while 404 gives 4 and is reported as "Error 404".
                if (response.statusCode()/ 100 != 2) {
                    result.query = "Error "+response.statusCode();
                } else {
                    String warningText;
                    Document page1 = response.parse();
                    Elements divs = page1.getElementsByTag("div");
                    warnings = null;
                    // Each div whose markup mentions either warning image replaces the last one
                    // found. Nested divs all contain the image, so the one that comes last in
                    // document order wins.
                    for (i = 0; i < divs.size(); i++) {
                        warningText = divs.get(i).outerHtml();
                        if (warningText.contains("notice.gif") ) warnings = divs.get(i);
                        if (warningText.contains("aviso.gif") ) warnings = divs.get(i);
                    }

                    // The schedule page is fetched only after the warning page succeeded; its own
                    // status is checked the same way.
                    response = Jsoup.connect(result.scheduleUrl).execute();
                    if (response.statusCode()/ 100 != 2) {
                        result.query ="Error "+response.statusCode();
                    } else {
                        Document page2 = response.parse();
                        schedules = page2.getElementById("main");

                        // A new empty Document collects the warning block, if one was found,
                        // followed by the schedule block; page.html() then serializes both in that
                        // order.
                        Document page = new Document("");
                        if (warnings != null) page.appendChild(warnings);
                        page.appendChild(schedules);

                        result.fragment = page.html();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.query = e.toString();
            }

            // The check runs after the downloads, so a cancel during them does not stop the work
            // but the result is dropped by returning null.
            if ( isCancelled() ) {
                cancel(true);
                return null;
            }
            return notice;
        }


    }



}
