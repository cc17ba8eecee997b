/*
 * Screenless activity that asks for the microphone permission at run time and closes itself once
 * the answer is in, or at once when there is nothing to ask.
 */
package com.drarelin.DrareLinWatch.flickey;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

public class PermissionVoice extends Activity {
    /**
     * Request code that ties the callback below to this request.
     */
    final int MY_PERMISSIONS_REQUEST_RECORD_AUDIO=1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Before API 23, permissions are granted at install time, so there is nothing to request
        // and the activity closes, as it does when the permission is already granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            super.onResume();
            finish();
            return;
        }

        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            // The system dialog is shown over this activity, which stays open until
            // onRequestPermissionsResult finishes it.
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, MY_PERMISSIONS_REQUEST_RECORD_AUDIO);
        } else finish();
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_RECORD_AUDIO: {
                // Finishes on grant and on denial alike; the outcome is neither stored nor sent
                // anywhere from here.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    finish();

                } else {
                    finish();
                }
                return;
            }
        }
    }

}
