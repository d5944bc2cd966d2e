/*
 * Gates app start: initialises Realm, makes sure every permission in the list is granted, then
 * routes to authentication or the dashboard depending on whether a stored user exists. checkUser()
 * asks for the first missing permission and stops. onRequestPermissionsResult() calls it again
 * after a grant, so permissions are requested one at a time, in list order, until none is missing.
 * A denial ends in a dialog that exits the process.
 */
package com.meldatro.btplayer.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.meldatro.btplayer.R;
import com.meldatro.btplayer.items.PermissionItem;
import com.meldatro.btplayer.managers.UserManager;
import com.meldatro.btplayer.models.User;

import io.realm.Realm;

import java.util.ArrayList;

public class SplashscreenActivity extends BaseActivity {
	// Request
	private final int PERMISSION_REQUEST_INTERNET = 1;

	// private
	private ArrayList<PermissionItem> permissions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mDisplayActionBar = false;
		mDisplayNavigationView = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen_activity);

		// Realm
		Realm.init(mContext);

		// Permissions
		permissions = new ArrayList<>();
		// Each entry pairs a permission with the request code used to ask for it. Adding entries
		// extends the one-at-a-time chain in checkUser().
		permissions.add(new PermissionItem(Manifest.permission.INTERNET,PERMISSION_REQUEST_INTERNET));

		// Check user
		checkUser();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Each request carries a single permission, so only the first result is checked. An empty
		// result array, as when the request is interrupted, counts as a denial; requestCode is not
		// consulted.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			checkUser();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(getString(R.string.splashscreen_permission));
			builder.setIcon(R.mipmap.ic_launcher);
			builder.setMessage(getString(R.string.splashscreen_permission_desc));
			// The dialog cannot be cancelled, so the only way out is OK, which terminates the
			// process.
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					System.exit(0);
				}
			});
			builder.show();
		}
	}

	private void checkUser() {
		for (int i = 0; i < permissions.size(); i++) {
			PermissionItem permission = permissions.get(i);
			if (ContextCompat.checkSelfPermission(mContext, permission.getPermission()) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(SplashscreenActivity.this, new String[] { permission.getPermission() }, permission.getRequest());
				// Returning here keeps only one permission dialog pending; the result callback
				// resumes the loop.
				return;
			}
		}

		// Reached only when every listed permission is granted. The user lookup runs off the main
		// thread on the shared thread pool instead of AsyncTask's default serial executor.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				User user = UserManager.getUser(mContext);
				// With no stored user, sign-in is needed; otherwise the dashboard opens directly.
				if (user == null) {
					// Authentification activity
					Intent intent = new Intent(mContext, AuthenticationActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				} else {
					// Dashboard activity
					Intent intent = new Intent(mContext, DashboardActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
				}
				return null;
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}
}
