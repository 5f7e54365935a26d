/*
 * Hosts one WebView that opens the URL passed in the launch extras, or restores its history after
 * a configuration change. Back presses step back through page history and never close the screen.
 * A long press on back asks for confirmation, then clears the cache and cookies, returns RESULT_OK
 * and finishes. Pop-up windows opened by page script appear in a Dialog, and their first
 * navigation is sent to the main WebView. Camera and microphone requests from the page are granted
 * only when the app already holds the matching Android permission; otherwise that permission is
 * asked for and the page reloads if it is granted.
 */
package com.dordetec.m7citizensecurity.java;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dordetec.m7citizensecurity.R;

import java.util.ArrayList;
import java.util.List;

public class WebNavigationActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate; the permission callback, back handling and pop-up client all
     * dereference it, so they rely on onCreate having run first.
     */
    private WebView webView = null;
    /**
     * Non-null only while a full-screen view from the page is showing; onShowCustomView uses it to
     * refuse a second one.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private int originalSystemUiVisibility;
    // Register the permissions callback
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                // Reloading makes the page repeat its media request, which now passes the check in
                // onPermissionRequest; on denial nothing happens and the page keeps whatever was
                // granted before.
                if (isGranted) {
                    webView.reload();
                }
            });

    /**
     * Empty until the first page finishes loading, then holds the URL of the most recent finished
     * load.
     */
    private String currentUrl = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();

        // A missing bundle or missing key reads as false, so capture is blocked only when
        // agentMode is explicitly true.
        if (bundle != null && bundle.getBoolean("agentMode")) {
            Funciones.blockScreenCapture(getWindow());
        }

        setContentView(R.layout.web_navigation_activity);
        Funciones.setinsetsMargin(findViewById(R.id.webNavigationLayout));
        // The callback is always enabled and never hands the event on, so the system back gesture
        // cannot finish this activity.
        OnBackPressedListener();
        webView = findViewById(R.id.webViewBck);
        // Settings and clients are installed before any load, so the first page already gets the
        // changed user agent and the JavaScript interface.
        configureWebViewSettings(this, webView);

        // Restored state takes priority over the extras, so a rotation does not reload the
        // starting URL and lose history.
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            if (bundle != null) {
                String url = bundle.getString("url");
                // A missing or empty url leaves a blank WebView open; the activity finishes only
                // when there are no extras at all.
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
            } else finish();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    /**
     * Hook the physical back button held down (long press)
     *
     * @param keyCode The keycode of the key pressed.
     * @param event   The KeyEvent object containing full information about the event.
     * @return True if the event was handled, otherwise false.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, @NonNull KeyEvent event) {
        // Ask the user to confirm leaving the web view when back is long-pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmAndExit();
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }


    private void OnBackPressedListener() {
        // The back button navigates back in the WebView history, if there is any
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        });
    }

    private void confirmAndExit() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.returnToApp)
                .setTitle(R.string.app_name)
                .setPositiveButton(R.string.action_si, (dialog, i) -> {
                    // Clearing comes before finish, and RESULT_OK is set only on Yes; No leaves
                    // the page and result untouched.
                    clearWebViewData();
                    setResult(RESULT_OK);
                    finish();
                }).setNegativeButton(R.string.action_no, (dialog, i) -> {
                    //nothing
                }).create().show();
    }

    private void goBack() {
        // At the start of history this is a no-op, so a plain back press on the first page does
        // nothing.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    private void setWebSettings(WebSettings webSettings) {
        // Preferences for the WebView
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // These two settings route window.open and target=_blank through onCreateWindow below
        // instead of the current page.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        String originalUserAgent = webSettings.getUserAgentString();
        // Appends a marker token to the stock agent, for example "<stock agent>
        // M7AndroidAppWebView", so servers can tell requests from this screen apart.
        String p7b2bUserAgent = originalUserAgent + " M7AndroidAppWebView";
        webSettings.setUserAgentString(p7b2bUserAgent);
    }

    private void configureWebViewSettings(Activity act, WebView webView) {

        WebSettings webSettings = webView.getSettings();
        setWebSettings(webSettings);

        // Disable remote debugging
        WebView.setWebContentsDebuggingEnabled(false);

        // Set the JavaScript interface, WebViewClient and WebChromeClient
        webView.addJavascriptInterface(new BoaWebAppInterface(this), "Android");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Get the current URL
                currentUrl = url;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog,
                                          boolean isUserGesture, Message resultMsg) {
                // The pop-up WebView gets the same settings and user agent, but not the "Android"
                // JavaScript interface or the page-finished tracking.
                WebView newWebView = new WebView(view.getContext());
                WebSettings newWebSettings = newWebView.getSettings();
                setWebSettings(newWebSettings);

                Dialog dialog = new Dialog(view.getContext());
                dialog.setContentView(newWebView);
                dialog.show();
                // Sharing this chrome client means nested pop-ups, permission requests and
                // full-screen video in the pop-up go through the same handlers.
                newWebView.setWebChromeClient(this);
                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // The pop-up never shows a page of its own: the navigation it attempts
                        // closes the dialog and loads in the main WebView, and returning true
                        // stops the pop-up from loading it.
                        dialog.dismiss();
                        webView.loadUrl(request.getUrl().toString());
                        return true;
                    }
                });
                // Passing the new WebView back through the transport and sending the message
                // completes window creation; returning true tells WebView a window was made.
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Only video and audio capture are handled; other resource types are left out of
                // the grant. For example, if the page asks for both and only CAMERA is held, just
                // video is granted and RECORD_AUDIO is requested.
                List<String> grantedPermissions = new ArrayList<>();
                for (String permission : request.getResources()) {
                    switch (permission) {
                        case PermissionRequest.RESOURCE_VIDEO_CAPTURE:
                            if (ContextCompat.checkSelfPermission(act, android.Manifest.permission.CAMERA)
                                    == PackageManager.PERMISSION_GRANTED) {
                                grantedPermissions.add(permission);
                            } else {
                                requestPermissionLauncher.launch(android.Manifest.permission.CAMERA);
                            }
                            break;
                        case PermissionRequest.RESOURCE_AUDIO_CAPTURE:
                            if (ContextCompat.checkSelfPermission(act, android.Manifest.permission.RECORD_AUDIO)
                                    == PackageManager.PERMISSION_GRANTED) {
                                grantedPermissions.add(permission);
                            } else {
                                requestPermissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO);
                            }
                            break;
                    }
                }
                request.grant(grantedPermissions.toArray(new String[0])); // Conceder el permiso al WebView
            }

            // Method to show custom full-screen view
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // A second full-screen request while one is showing is turned down at once through
                // its callback, leaving the current one in place.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }
                customView = view;
                // The current system UI flags are saved before the immersive flags replace them,
                // so onHideCustomView can put them back.
                originalSystemUiVisibility = act.getWindow().getDecorView().getSystemUiVisibility();
                customViewCallback = callback;
                ((FrameLayout) act.getWindow().getDecorView()).addView(customView, new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }

            // Method to hide the custom full-screen view
            @Override
            public void onHideCustomView() {
                ((FrameLayout) act.getWindow().getDecorView()).removeView(customView);
                // Resetting to null lets the next onShowCustomView be accepted; the saved flags
                // are restored before the page is told the view closed.
                customView = null;
                act.getWindow().getDecorView().setSystemUiVisibility(originalSystemUiVisibility);
                customViewCallback.onCustomViewHidden();
            }
        });
    }

    /**
     * Returns the last finished URL, or empty text before any page has finished loading.
     */
    public String getCurrentUrl(){
        return currentUrl;
    }


    private void clearWebViewData() {
        // Clear cache
        webView.clearCache(true);

        // Clear cookies
        CookieManager cookieManager = CookieManager.getInstance();
        // Removes every cookie in the app-wide WebView cookie store, not just this site's; the
        // null callback means the result is not awaited, and flush writes the removal to storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
