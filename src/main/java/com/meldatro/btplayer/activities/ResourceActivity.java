package com.meldatro.btplayer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.helpers.UIHelper;
import com.meldatro.btplayer.managers.ModuleManager;

public class ResourceActivity extends BaseActivity {

    private int moduleId;
    private String resourcePath;
    private String moduleName;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Allow back button and hiding navigationview. Display a menu instead
        mDisplayBackButton = true;
        mDisplayNavigationView = false;

        super.onCreate(savedInstanceState);

        getLayoutInflater().inflate(R.layout.resource_activity, mContentFrameLayout);

        // Hide the status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        builder.detectFileUriExposure();

        // Get back the resource path contained in the intent
        Intent intent = getIntent();

        moduleId = intent.getIntExtra("moduleId", 0);
        resourcePath = intent.getStringExtra("resourcePath");

        moduleName = ModuleManager.getById(moduleId).getTitle();

        // Replace the special character
        moduleName = moduleName.replace("?", "'");

        // Display the module title as activity tile
        setTitle(moduleName);

        // Init a new Webview
        mWebView = (WebView) findViewById(R.id.webview);

        // Set the initial scale
        mWebView.setInitialScale(1);

        WebSettings settings = mWebView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);

        // Use a wide viewport
        settings.setUseWideViewPort(true);

        // Enable DOM storage
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        if (resourcePath.contains("http")) {
            // Display the PDF file with the online viewer if it's an online file
            mWebView.loadUrl("https://docs.google.com/viewer?url=" + Uri.encode(resourcePath));
        }
        else {
            // Use an HTML5 viewer if it's a local file
            mWebView.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(resourcePath));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Handles the share button
            case R.id.action_share:
                // Allow sharing file using other applications
                Intent intent = new Intent();
                intent.setType("application/pdf");

                intent.putExtra(Intent.EXTRA_SUBJECT, moduleName);
                intent.setAction(Intent.ACTION_SEND);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(resourcePath));

                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(intent, getString(R.string.action_share)));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.resource_activity_action, menu);

        // Color the menu items
        UIHelper.tintMenuItem(menu, getResources().getColor(R.color.colorBlue));

        return true;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(mContext, PlayerActivity.class);
        intent.putExtra("moduleId", moduleId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);
    }
}
