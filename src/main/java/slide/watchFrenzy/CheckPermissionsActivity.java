/*
 * Launch screen that checks runtime permissions before opening MobileActivity. onCreate stores the
 * app name and launch intent in Globals, then checks the permission list. On API 23+, missing
 * permissions lead to an explanation dialog and then a system request, and the result callback
 * checks again. Once nothing is missing, or below API 23, MobileActivity starts and this activity
 * finishes.
 */
package slide.watchFrenzy;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class CheckPermissionsActivity extends Activity {

    /**
     * m_permissions is the required list. m_missingPermissions is rebuilt on each check and is
     * exactly what RequestPermissions asks for.
     */
    private ArrayList<String> m_missingPermissions, m_permissions;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Globals.AppName = getResources().getString(R.string.app_name);
        Globals.LaunchIntent = getIntent();
        setContentView(R.layout.check_permissions);
        m_permissions = new ArrayList<>();
        m_permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When the check succeeds, StartApp has already finished the activity. The tap listener is
        // installed only when something is missing, so a user who cancelled the dialog can tap to
        // try again.
        if (CheckPermissionGranted(true) == false) {
            View v = findViewById(R.id.m_rlMain);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckPermissionGranted(true);
                }
            });
        }
    }

    /**
     * Only Globals.LaunchIntent is updated; getIntent still returns the original intent.
     */
    public void onNewIntent(Intent intent) {
        Globals.LaunchIntent = intent;
    }

    /**
     * Returns true only when StartApp ran. Every caller passes true, so the rationale dialog
     * always comes before the system request.
     */
    private boolean CheckPermissionGranted(boolean showRequest) {
        boolean retNo = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            m_missingPermissions = new ArrayList<>();
            for (int i = 0; i < m_permissions.size(); i++) {
                if (checkSelfPermission(m_permissions.get(i)) != PackageManager.PERMISSION_GRANTED) {
                    m_missingPermissions.add(m_permissions.get(i));
                }
            }
            if (m_missingPermissions.size() == 0) {
                retNo = StartApp();
            } else {
                Log.d("dd", "cp1 missing permissions " + m_missingPermissions);
                if (showRequest) {
                    // The rationale text passes through ReplaceText, and each "|" becomes a blank
                    // line. Cancel makes no request and leaves the screen waiting for a tap.
                    String msg = getResources().getString(R.string.permission_rationale);
                    msg = SlideUtil.ReplaceText(this, msg);
                    new AlertDialog.Builder(this)
                            .setMessage(msg.replace("|", "\n\n"))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    RequestPermissions();
                                }
                            })
                            .setNegativeButton("Cancel", null)
                            .create()
                            .show();
                } else {
                    RequestPermissions();
                }
            }
        } else {
            retNo = StartApp();
        }
        return retNo;
    }

    private void RequestPermissions() {
        // Request code 1 is not checked when the result arrives.
        ActivityCompat.requestPermissions(this, SlideUtil.ToStringArray(m_missingPermissions, false), 1);
    }

    private boolean StartApp() {
        Intent intent = new Intent();
        intent.setClass(this, MobileActivity.class);
        startActivity(intent);
        finish();
        return true;
    }

    /**
     * Every result, granted or denied, triggers a new check. A denial therefore shows the
     * rationale dialog again, while a full grant starts the app.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CheckPermissionGranted(true);
    }
}
