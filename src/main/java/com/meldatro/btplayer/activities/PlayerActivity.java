/*
 * Plays one downloaded module inside a full-screen WebView and syncs its tracking afterwards.
 * onCreate loads a bundled launcher page chosen by the module's standard type, and once that page
 * finishes it injects the course, module and user ids plus the local entry page path read from the
 * module's imsmanifest.xml. Loading about:blank, which the exit menu action and a PDF hand-off to
 * ResourceActivity both do, destroys the WebView and runs synchronize. synchronize pushes tracking
 * and, when exitAfterSync is set, returns to ModulesActivity through exitPlayer with the
 * completion-dialog extras. The back key does nothing, so the exit action is the way out.
 */
package com.meldatro.btplayer.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.helpers.ScormHelper;
import com.meldatro.btplayer.helpers.SnackbarHelper;
import com.meldatro.btplayer.helpers.UIHelper;
import com.meldatro.btplayer.helpers.WebserviceHelper;
import com.meldatro.btplayer.interfaces.PlayerInterface;
import com.meldatro.btplayer.interfaces.WebserviceCallback;
import com.meldatro.btplayer.managers.CourseManager;
import com.meldatro.btplayer.managers.ModuleManager;
import com.meldatro.btplayer.managers.UserManager;
import com.meldatro.btplayer.models.Course;
import com.meldatro.btplayer.models.Module;
import com.meldatro.btplayer.models.User;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PlayerActivity extends BaseActivity {
    private WebView mWebView;
    /**
     * True after the launcher page loads and false after a PDF link is handed off; synchronize
     * returns to the module list only while it is true.
     */
    private boolean exitAfterSync;
    private boolean displayCompletedDialog;
    /**
     * The success status of a test module's tracking, or ScormHelper.STATUS_UNKNOWN; set only when
     * the course is found complete, and passed on to ModulesActivity.
     */
    private String completeDialogTestStatus;
    private int courseId;
    private int moduleId;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mDisplayNavigationView = false;
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.player_activity, mContentFrameLayout);

        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        Intent intent = getIntent();
        moduleId = intent.getIntExtra("moduleId", 0);
        final Module mod = ModuleManager.getById(moduleId);
        final Course courseModel = CourseManager.getById(mod.getCourseId());
        courseId = mod.getCourseId();

        final User user = UserManager.getUser(this);
        final String courseCode = courseModel.getCode();
        final String moduleCode = mod.getCode();
        this.setTitle(mod.getTitle().replace("?", "'"));
        // A standard type of "scorm12" selects the launcher with 12 in its name; every other type
        // gets the other launcher.
        final String launcherPath = mod.getStandardType().equals("scorm12") ? "file:///android_asset/smartlmsplayer/launcheroffline12.html" : "file:///android_asset/smartlmsplayer/launcheroffline.html";

        // Fallback entry page, kept when the manifest is missing, cannot be parsed or has no
        // resource element.
        String launcherIndex = "index_lms.html";

        try {
            File fXmlFile = new File(getFilesDir().getPath()+"/"+courseModel.getCode()+"/"+mod.getCode()+"/imsmanifest.xml");
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fXmlFile);
            doc.getDocumentElement().normalize();
            Element rootElement = doc.getDocumentElement();
            System.out.println(rootElement.getNodeName());

            // Only the first resource element's href is used; for example, "start.html" makes the
            // entry page start.html in the module's folder under the files directory.
            Element resource = (Element) doc.getElementsByTagName("resource").item(0);
            launcherIndex = resource.getAttribute("href");
        } catch (Exception e) {}

        final String modulePath = getFilesDir().getPath()+"/"+courseCode+"/"+moduleCode+"/" + launcherIndex;

        mWebView = findViewById(R.id.webview);
        mWebView.addJavascriptInterface(new PlayerInterface(this, this, mWebView), "Android");
        mWebView.setInitialScale(1);
        mWebView.clearHistory();
        mWebView.clearFormData();
        mWebView.clearCache(true);

        // Settings
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setUseWideViewPort(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(false);

        // Reset so the completed dialog is requested only if synchronize finds the course complete
        // during this visit.
        displayCompletedDialog = false;

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The launcher URL finishes first; the init call receives the course, module and
                // user ids, the quoted entry path, true and 'android', and launchPlayer runs after
                // it.
                if (url.equals(launcherPath)) {
                    exitAfterSync = true;
                    view.loadUrl("javascript:initSmartLMSPlayer(" + courseModel.getId() + "," + mod.getId() + "," + user.getId() + ", '" + modulePath + "', true, 'android')");
                    view.loadUrl("javascript:launchPlayer()");
                } else if (url.contains(".pdf")) {
                    exitAfterSync = false;
                    view.loadUrl("about:blank");
                    Intent intent = new Intent(mContext, ResourceActivity.class);
                    intent.putExtra("moduleId", moduleId);
                    intent.putExtra("resourcePath", url);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                } else if (url.equals("about:blank")) {
                    mWebView.destroy();
                    synchronize();
                }
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.loadUrl(launcherPath);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_exit) {
            // Posted to the UI thread; the about:blank finish it causes is what triggers the
            // destroy and the sync.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl("about:blank");
                }
            });

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.player_activity_action, menu);
        UIHelper.tintMenuItem(menu, getResources().getColor(R.color.colorBlue));

        return true;
    }

    @Override
    public void onBackPressed() {}

    public void synchronize() {
        // Online, this course's tracking is pushed and the dialog is decided from the refreshed
        // local data. Offline, nothing is pushed, and the same decision is made only when
        // exitAfterSync is set.
        if (WebserviceHelper.isCallable(mContext)) {
            final ProgressDialog progressDialog = ProgressDialog.show(mContext, null, getString(R.string.player_synchronization), true);
            List<Integer> syncCourses = new ArrayList<>();
            syncCourses.add(courseId);
            User user = UserManager.getUser(mContext);
            WebserviceHelper.tracking(mContext, user, syncCourses, new WebserviceCallback() {
                @Override
                public void onSuccess() {
                    Course courseModel = CourseManager.getById(courseId);
                    Module module = ModuleManager.getById(moduleId);

                    // Completion status 1 marks the course complete; a test module with tracking
                    // reports its success status, and any other module reports STATUS_UNKNOWN.
                    if (courseModel.getCompletionStatus() == 1) {
                        displayCompletedDialog = true;
                        completeDialogTestStatus = ScormHelper.STATUS_UNKNOWN;
                        if (module.isTest() && module.getTracking() != null) {
                            completeDialogTestStatus = module.getTracking().getSuccessStatus();
                        }
                    }
                    progressDialog.dismiss();
                    if (exitAfterSync) {
                        exitPlayer();
                    }
                }

                @Override
                public void onFailure(String error) {
                    progressDialog.dismiss();
                    SnackbarHelper.showError(mContentFrameLayout, error);
                    if (exitAfterSync) {
                        exitPlayer();
                    }
                }
            });
        } else if (exitAfterSync) {
            Course courseModel = CourseManager.getById(courseId);
            Module module = ModuleManager.getById(moduleId);

            if (courseModel.getCompletionStatus() == 1) {
                displayCompletedDialog = true;
                completeDialogTestStatus = ScormHelper.STATUS_UNKNOWN;
                if (module.isTest() && module.getTracking() != null) {
                    completeDialogTestStatus = module.getTracking().getSuccessStatus();
                }
            }
            exitPlayer();
        }
    }

    private void exitPlayer() {
        Intent intent = new Intent(mContext, ModulesActivity.class);
        intent.putExtra("courseId", courseId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Clears the activities above any ModulesActivity already in the task, including this
        // player, so the list comes back with the extras that drive its completed dialog.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("displayCompletedDialog", displayCompletedDialog);
        intent.putExtra("completeDialogTestStatus", completeDialogTestStatus);
        startActivity(intent);
    }
}
