/*
 * Plays a campaign video on a SurfaceView over a hidden web page, and shows the page once playback
 * completes, is skipped or cannot be rebuilt after an error. The player is only created in
 * surfaceCreated, once a surface exists. The completion, error and lifecycle callbacks move the
 * shared state field between playing, paused and finished. Each start launches a ProgressTask that
 * polls the player every 250 ms off the UI thread. Its ticks reach updateProgress, which sets the
 * countdown, the progress bar and the close button. The page can call replay, which goes through
 * the handler so the restart runs on the UI thread.
 */
package ly.persona.sdk;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import ly.persona.sdk.ErrorEvents;

public class CampaignVideoActivity extends CampaignPlayableActivity {

    /**
     * Lifecycle states: INIT until the first player starts, PLAYING, PAUSED only after onPause
     * stopped a playing player, FINISHED after completion, skip or a failed rebuild of the player.
     */
    private static final int STATE_INIT = 1;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_FINISHED = 5;

    private MediaPlayer player;
    private ImageView soundButton;
    /**
     * Playback position in milliseconds, saved by onPause; surfaceCreated and the error listener
     * seek to it, and it stays 0 unless a pause stored one.
     */
    private int pausedTime;
    private int state;
    private RelativeLayout videoContainer;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    /**
     * Tracks whether the player's volume is 1 or 0; only the sound button changes it.
     */
    private boolean volumeOn = true;

    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
            // The video's size and proportions are only known once the player reports them, so the
            // surface is refit here.
            adjustVideoSize();
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            DebugLog.debug("Completion!  state =" + state);
            videoContainer.setVisibility(View.GONE);
            if (webView != null) {
                webView.setVisibility(View.VISIBLE);
            }

            // skipPlayback reports and sets FINISHED itself, so this check keeps a skipped video
            // from being reported twice; after a replay the state is PLAYING again, so a second
            // completion reports again.
            if (state != STATE_FINISHED) {
                reportFinished();
            }

            state = STATE_FINISHED;
        }
    };

    /**
     * Rebuilds the player on the same surface and resumes from pausedTime, which is 0 unless
     * onPause stored a position. When no player can be rebuilt, the page is shown.
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            try {
                DebugLog.debug(String.format("Media player Type(%s%s)", what, extra));
                // The failed player is released before a new one is built on the stored
                // surfaceHolder; player is nulled first, so if createPlayer throws, the check
                // below sees null and shows the page.
                player.release();
                player = null;
                DebugLog.debug("media player " + mp);

                videoContainer.setVisibility(View.VISIBLE);
                if (webView != null) {
                    webView.setVisibility(View.GONE);
                }

                player = createPlayer(surfaceHolder);
                if (player != null) {
                    player.setOnCompletionListener(completionListener);
                    player.setOnErrorListener(errorListener);
                    player.start();
                    // The rebuilt player starts and then seeks, so after an error playback
                    // restarts from 0 unless onPause had stored a position.
                    player.seekTo(pausedTime);

                    state = STATE_PLAYING;
                    startProgressTask();

                    DebugLog.debug("Resuming media player at:" + pausedTime);

                    updateProgress();
                }
            } catch (Throwable e) {
                // Exceptions are only printed; if one comes after a new player was assigned,
                // player stays non-null and the fallback below is not taken.
                e.printStackTrace();
            }
            if (player == null) {
                // No player could be rebuilt, so the page is shown as after completion.
                videoContainer.setVisibility(View.GONE);
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
                state = STATE_FINISHED;
            }

            return true; // We have handled the error. Otherwise the completion listener
            // will be called.
        }
    };

    /**
     * Callers need a non-null player; the polling task's call is wrapped in a catch. Positions are
     * cut to whole seconds. A non-rewarded campaign counts 5 seconds down with a bar of max 5, set
     * in surfaceCreated: at 3.4 s currentPos is 3, so the timer shows 2 and progress is 2. A
     * rewarded campaign counts the whole video in milliseconds: with duration 30000 and position
     * 12500 the timer shows 30 - 12 = 18 and progress is 30000 - 12500 = 17500.
     */
    private void updateProgress() {
        if (player.isPlaying()) {
            final int duration = player.getDuration() / 1000;
            final int currentPos = player.getCurrentPosition() / 1000;
            if (getCampaign().isNotRewarded()) {
                // The visibility checks make each toggle happen once; the second branch hides the
                // button again when the position drops below 5 s, as after a replay seeks back to
                // the start.
                if (currentPos >= 5 && closeButton.getVisibility() == View.GONE) {
                    showCloseButton(true);
                    timerText.setVisibility(View.GONE);
                } else if (currentPos < 5 && closeButton.getVisibility() == View.VISIBLE) {
                    showCloseButton(false);
                    timerText.setVisibility(View.VISIBLE);
                }
                // Past 5 s the timer and bar are left as they are.
                if (currentPos <= 5) {
                    final int time = 5 - currentPos;
                    timerText.setText(String.valueOf(time));
                    progressView.setProgress(time);
                }
            } else {
                timerText.setText(String.valueOf(duration - currentPos));
                progressView.setProgress(progressView.getMax() - player.getCurrentPosition());
            }

        }
    }

    private View.OnClickListener soundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Taps are ignored unless the player is playing, so volumeOn and the icon only change
            // together with the player's volume.
            if (player != null) {
                if (player.isPlaying()) {
                    if (volumeOn) {
                        player.setVolume(0, 0);
                        volumeOn = false;
                        soundButton.setImageResource(DrawableIds.sound_off);
                    } else {
                        player.setVolume(1, 1);
                        volumeOn = true;
                        soundButton.setImageResource(DrawableIds.sound_on);
                    }
                }
            }

        }
    };

    /**
     * Created with the activity on the UI thread, so messages from replay, which the page calls on
     * a WebView thread, are handled on the UI thread. Only a finished video with a live player is
     * restarted; any other message is dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if ((player != null) && (state == STATE_FINISHED)) {
                webView.setVisibility(View.GONE);
                videoContainer.setVisibility(View.VISIBLE);
                try {
                    player.start();
                    // Playback restarts near the start, not at pausedTime.
                    player.seekTo(1);
                    startProgressTask();
                    state = STATE_PLAYING;
                } catch (Throwable e) {
                    AdManager.getInstance().restClient.reportError(e, "Error with media player");
                    getCampaign().handleError(ErrorEvents.createError(2, e));
                }
            }
        }
    };

    @Override
    protected void addContent(RelativeLayout content, Bundle savedInstanceState) {
        // buildVideoLayout must run before setupSurfaceCallbacks, which reads the surfaceView it
        // assigns; the player is only created later, when the surface exists.
        prepareWindow();
        state = STATE_INIT;
        buildVideoLayout(content);
        createWebView(content);
        setupSurfaceCallbacks();
        getCampaign().onAdShowing(getCampaign().getImpressionId());
    }

    @Override
    protected void createWebView(RelativeLayout contentView) {
        super.createWebView(contentView);
        // The page stays hidden while the video plays; completion, skip or a failed rebuild make
        // it visible.
        webView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void loadContent() {
        loadPage();
    }

    @Override
    public void onBackPressed() {
        // Back skips only while the close button shows and the video is playing or paused, and
        // closes the activity once finished; otherwise it does nothing, since super is not called.
        // In PAUSED, skipPlayback finds the player not playing and also does nothing.
        if (closeButton.getVisibility() == View.VISIBLE && (state == STATE_PLAYING || state == STATE_PAUSED))
            skipPlayback();
        else if (state == STATE_FINISHED)
            finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rotation changes the screen proportions, so the surface is refit.
        adjustVideoSize();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Only a playing player is paused; otherwise state is left as it was, so a finished
            // video stays FINISHED and onResume does nothing.
            if (player != null && player.isPlaying()) {
                player.pause();
                pausedTime = player.getCurrentPosition();
                DebugLog.debug("onPause pausedTime: " + pausedTime);

                state = STATE_PAUSED;
            }
        } catch (Throwable e) {
            AdManager.getInstance().restClient.reportError(e, "Error on media player pausing");
            getCampaign().handleError(ErrorEvents.createError(2, e));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a PAUSED video resumes; a paused MediaPlayer keeps its position, so no seek is
        // needed.
        if (player != null && state == STATE_PAUSED) {
            try {
                resumePlayback();
            } catch (Throwable e) {
                AdManager.getInstance().restClient.reportError(e, "Error on media player resuming");
                getCampaign().handleError(ErrorEvents.createError(2, e));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field also ends the polling loop, which checks player for null.
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Each call starts a new task; a task stops polling once the player is no longer playing, so
     * every start needs a new one.
     */
    protected void startProgressTask() {
        //AsyncTasks should run on the UI thread
        new ProgressTask().execute(new String[0]);
    }

    protected MediaPlayer createPlayer(SurfaceHolder holder) {
        // MediaPlayer.create returns a prepared player bound to the holder, or null when creation
        // fails; callers check for null.
        return MediaPlayer.create(this, getCampaign().getVideoUri(), holder);
    }

    protected void resumePlayback() {
        // Shows the video, restarts the player without seeking, starts a fresh polling task and
        // updates the timer at once instead of waiting for the first tick.
        videoContainer.setVisibility(View.VISIBLE);
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        if (player != null) {
            player.start();

            state = STATE_PLAYING;
            startProgressTask();

            DebugLog.debug("onResume pausedTime: " + pausedTime);

            updateProgress();
        }
    }

    private void buildVideoLayout(RelativeLayout content) {
        videoContainer = new RelativeLayout(getApplicationContext());
        // The container fills the screen; the surface spans its width and is centered, and
        // adjustVideoSize later sets its exact size.
        videoContainer.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        surfaceView = new SurfaceView(getApplicationContext());
        final RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        videoContainer.addView(surfaceView, videoParams);

        soundButton = new ImageView(getApplicationContext());

        RelativeLayout.LayoutParams soundButtonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        soundButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        soundButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The sound button sits at the bottom right, 20 px from both edges.
        soundButtonParams.setMargins(0, 0, 20, 20);

        soundButton.setImageResource(DrawableIds.sound_on);
        soundButton.setOnClickListener(soundClickListener);

        videoContainer.addView(soundButton, soundButtonParams);

        addControls(videoContainer);
        // The close button starts hidden; updateProgress shows it after 5 s for non-rewarded
        // campaigns.
        showCloseButton(false);

        content.addView(videoContainer);
    }

    private void setupSurfaceCallbacks() {
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // The holder is saved for the error listener's rebuild, and the display is
                // reattached because surfaceDestroyed detaches it.
                surfaceHolder = holder;
                if (player != null) {
                    player.setDisplay(surfaceHolder);
                }

                DebugLog.debug("surfaceChanged!");

            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    DebugLog.debug("surfaceCreated");

                    surfaceHolder = holder;
                    if (getCampaign().getVideoUri() != null) {
                        // A paused player gets its listeners and screen-on flag again, a finished
                        // video shows the page, and only with no player is a new one created; a
                        // player that is already playing is left alone.
                        if (state == STATE_PAUSED && player != null) {
                            player.setOnCompletionListener(completionListener);
                            player.setOnErrorListener(errorListener);
                            player.setScreenOnWhilePlaying(true);
                        } else if (state == STATE_FINISHED) {
                            //video is finished, show the web page
                            videoContainer.setVisibility(View.GONE);
                            webView.setVisibility(View.VISIBLE);
                        } else if (player == null) {
                            player = createPlayer(surfaceHolder);
                            if (player != null) {
                                player.setOnErrorListener(errorListener);
                                player.setOnVideoSizeChangedListener(videoSizeListener);

                                DebugLog.debug("media player " + String.valueOf(player));

                                player.setOnCompletionListener(completionListener);
                                player.start();
                                // pausedTime is 0 on first show, and reportVideoStarted is only
                                // sent for a start from 0.
                                player.seekTo(pausedTime);

                                if (getCampaign().isNotRewarded()) {
                                    // Non-rewarded campaigns get a 5-second countdown, rewarded
                                    // ones a bar over the whole duration in milliseconds; either
                                    // starts full.
                                    progressView.setMax(5);
                                } else {
                                    progressView.setMax(player.getDuration());
                                }
                                progressView.setProgress(progressView.getMax());

                                state = STATE_PLAYING;
                                startProgressTask();

                                if (pausedTime == 0) {
                                    reportVideoStarted();
                                }
                            }
                        }
                    } else {
                        // A campaign without a video URI reports an error and closes.
                        getCampaign().handleError(ErrorEvents.createError(2, "video file is missed"));
                        finish();
                    }

                } catch (Throwable e) {
                    // Any failure while setting up playback reports an error and closes the
                    // activity.
                    getCampaign().handleError(ErrorEvents.createError(2, e));

                    finish();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (player != null) {
                    // The player stays alive but stops rendering to the destroyed surface;
                    // surfaceChanged reattaches it.
                    player.setDisplay(null);
                }
                DebugLog.debug("surfaceDestroyed");
            }
        });
    }

    private void adjustVideoSize() {
        if (player != null) {
            int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
            int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
            float screenProportion = (float) screenWidth / (float) screenHeight;

            int videoWidth = player.getVideoWidth();
            int videoHeight = player.getVideoHeight();
            float videoProportion = (float) videoWidth / (float) videoHeight;

            int deviceOrientation = SdkInfo.getOrientation(this);
            // A square video counts as landscape.
            int videoOrientation = videoHeight > videoWidth ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;

            ViewGroup.LayoutParams viewLayoutParams = surfaceView.getLayoutParams();

            // When the orientations match, the surface takes the whole screen, since
            // screenProportion times screenHeight equals screenWidth, and screenWidth over
            // screenProportion equals screenHeight.
            if (deviceOrientation == videoOrientation) {
                if (videoOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    viewLayoutParams.height = screenHeight;
                    viewLayoutParams.width = (int) (screenProportion * (float) screenHeight);
                } else {
                    viewLayoutParams.width = screenWidth;
                    viewLayoutParams.height = (int) ((float) screenWidth / screenProportion);
                }
            } else {
                // Mismatched orientations keep the video's proportion inside the screen: with a
                // 1080x1920 screen (0.5625) reported as portrait and a 1280x720 video (about
                // 1.778), this branch sets width 1080 and height 1080 / 1.778 = 607.
                if (videoProportion > screenProportion) {
                    viewLayoutParams.width = screenWidth;
                    viewLayoutParams.height = (int) ((float) screenWidth / videoProportion);
                } else {
                    viewLayoutParams.width = (int) (videoProportion * (float) screenHeight);
                    viewLayoutParams.height = screenHeight;
                }
            }
            surfaceView.setLayoutParams(viewLayoutParams);
        }
    }

    @Override
    protected void skipPlayback() {
        // Only a playing video can be skipped; a paused or finished one is left alone.
        if (player != null && player.isPlaying()) {
            // Paused, not stopped, so that a replay can start it again.
            player.pause();

            DebugLog.debug("SKIP!  state =" + state);
            videoContainer.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            state = STATE_FINISHED;
            reportFinished();
        }
    }

    @Override
    @JavascriptInterface
    public void replay() {
        // The message content is unused; handleMessage only checks player and state.
        handler.sendEmptyMessage(1);
    }

    @Override
    @JavascriptInterface
    public void reportFinished() {
        // Also callable from the page; sends the finish event for the current impression.
        getCampaign().onAdFinished(getCampaign().getImpressionId());
    }

    /**
     * Raw AsyncTask: execute and publishProgress pass String[] arrays, so the casts to String[] in
     * doInBackground and onProgressUpdate hold.
     */
    private class ProgressTask extends AsyncTask {

        protected String pollPlayback(String... data) {
            if (player != null && player.isPlaying()) {
                try {
                    // Publishes a tick every 250 ms while the player exists, plays and has not
                    // passed its duration; it reads the player field from the background thread,
                    // and the loop ends when onDestroy nulls it or any call throws.
                    while (player != null && player.getCurrentPosition() <= player.getDuration() && player.isPlaying()) {
                        publishProgress(new String[0]);
                        Thread.sleep(250);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        protected void reportProgress(String... data) {
            super.onProgressUpdate(data);
            try {
                // Runs on the UI thread; a failed update is reported and swallowed.
                updateProgress();
            } catch (Throwable e) {
                AdManager.getInstance().restClient.reportError(e, "Error with timer of video");
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return pollPlayback((String[]) params);
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Runs on the UI thread before polling starts; each start re-hides the close button
            // for non-rewarded campaigns until 5 s pass again.
            if (getCampaign().isNotRewarded()) {
                showCloseButton(false);
            }
            timerText.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            reportProgress((String[]) values);
        }

    }
}
