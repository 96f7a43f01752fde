/*
 * Clears notification 12 and shows the history list by placing a new HistoryFragment into the
 * content container.
 */
package com.garbera;

import android.app.NotificationManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ResultActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancels any notification this app posted with id 12, so it disappears as soon as this
        // screen opens.
        notificationManager.cancel(12);
        setContentView(R.layout.fragment_content);
        setTitle(R.string.histories_fragment_title);
        HistoryFragment fm = new HistoryFragment();
        // The fragment replaces whatever is in R.id.content and is tagged with its simple class
        // name.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, fm, fm.getClass().getSimpleName()).commit();
    }
}
