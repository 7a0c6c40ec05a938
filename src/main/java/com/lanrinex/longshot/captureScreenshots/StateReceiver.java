/*
 * Handles local broadcasts that carry broadcast_extra_state for SaveService and answers on the
 * broadcast_action_service_to_activity action. State 4 is answered with state 3, but only while
 * service.saving is true. State 5 is answered with state 2 and stops the service. Any other value
 * is ignored, including a missing extra, which is read as -1.
 */
package com.lanrinex.longshot.captureScreenshots;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

class StateReceiver extends BroadcastReceiver {
  final SaveService service;

  StateReceiver(SaveService service) {
    this.service = service;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    int state = intent.getIntExtra("broadcast_extra_state", -1);
    switch (state) {
      case 4:
        if (service.saving) {
          LocalBroadcastManager.getInstance(service.context)
              .sendBroadcast(
                  new Intent("broadcast_action_service_to_activity")
                      .putExtra("broadcast_extra_state", 3));
        }
        break;
      case 5:
        // A stopped save is over: the screens read it as one that failed.
        LocalBroadcastManager.getInstance(service.context)
            .sendBroadcast(
                new Intent("broadcast_action_service_to_activity")
                    .putExtra("broadcast_extra_state", 2));
        service.stopSelf();
        break;
    }
  }
}
