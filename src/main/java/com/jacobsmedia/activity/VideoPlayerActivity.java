/*
 * Builds a screen for one video from intent extras. Both listeners are attached before the video
 * gets its URI and starts, so the end and any error are always caught. Each way out sets its own
 * result and then finishes: the video ending, an error, or the optional button.
 */
package com.jacobsmedia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.VideoView;

import edu.utexas.android.kut.R;

/**
 * Plays the video of the intent's data full screen and returns when it ends. An ad video
 * (IS_DFP_AD) has no playback controls. BUTTON_TEXT names a button that returns result 1.
 */
public class VideoPlayerActivity extends Activity {

    public static final int RESULT_BUTTON = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        VideoView videoView = findViewById(R.id.videoPlayerVideo);
        // The flag defaults to false, so the controller (pause and seek) is added unless the extra
        // marks an ad.
        if (!getIntent().getBooleanExtra("com.jacobsmedia.IS_DFP_AD", false)) {
            videoView.setMediaController(new MediaController(this));
        }
        videoView.setOnCompletionListener(player -> {
            setResult(RESULT_OK);
            finish();
        });
        // Returning true marks the error as handled, so VideoView shows no error dialog of its
        // own. No result is set, so the caller sees RESULT_CANCELED.
        videoView.setOnErrorListener((player, what, extra) -> {
            finish();
            return true;
        });

        Button button = findViewById(R.id.videoPlayerButton);
        String buttonText = getIntent().getStringExtra("com.jacobsmedia.BUTTON_TEXT");
        // Both a missing extra (null) and empty text remove the button from the layout, so no
        // RESULT_BUTTON can come back.
        if (TextUtils.isEmpty(buttonText)) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(buttonText);
            button.setOnClickListener(v -> {
                setResult(RESULT_BUTTON);
                finish();
            });
        }

        videoView.setVideoURI(getIntent().getData());
        videoView.start();
    }
}
