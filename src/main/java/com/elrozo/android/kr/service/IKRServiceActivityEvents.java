package com.elrozo.android.kr.service;

import android.content.Intent;

/**
 * The game hands its activity's events to the services that implement this.
 */
public interface IKRServiceActivityEvents {
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onNewIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    /**
     * Returns true when the service handled the back press.
     */
    boolean onBackPressed();
}
