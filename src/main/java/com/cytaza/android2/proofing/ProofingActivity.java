/*
 * Builds a centered message and one stop button in code; the button sends the disable action to
 * ProofingService and then closes the screen.
 */
package com.cytaza.android2.proofing;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytaza.android2.R;
import com.cytaza.android2.utils.DpsActivity;

/**
 * The screen the proofing notification opens. It says the device is ready to proof and lets the
 * user stop proofing, which ends ProofingService and its notification.
 */
public class ProofingActivity extends DpsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final TextView message = new TextView(this);
        message.setText(R.string.ready_to_proof);

        final Button stopButton = new Button(this);
        stopButton.setText(R.string.stop_proofing);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes through startService with an action string, so the service gets
                // it as a start command; the activity finishes at once without waiting for the
                // service to act on it.
                startService(new Intent(ProofingActivity.this, ProofingService.class).setAction("dps.action.DISABLE_PROOFING"));
                finish();
            }
        });

        final LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.addView(message);
        root.addView(stopButton);
        setContentView(root);
    }
}
