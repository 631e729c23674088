/*
 * Combines an image, a video and a sound button inflated from one layout; tapping the sound button
 * or the click overlay toggles mute. The video's MediaPlayer is captured when the VideoView
 * finishes preparing, and mute does nothing until then. muteState holds the flag that each tap
 * inverts.
 */
package ly.persona.sdk;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import ly.persona.sdk.MuteState;

public final class MediaView extends FrameLayout {

    private ImageView imageView;

    private VideoView videoView;

    private View videoContainer;

    private ImageView soundButton;

    private MediaPlayer mediaPlayer;

    private View clickView;

    private MuteState muteState = new MuteState();

    private OnClickListener muteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles from the stored flag, not from the player's actual volume.
            setVideoMuted(!muteState.isMuted());
        }
    };

    public MediaView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // Inflated with attachToRoot, so the layout's children are added under this view and found
        // by id there.
        View root = LayoutInflater.from(getContext()).inflate(LayoutIds.pn_media_layout, this, true);

        imageView = (ImageView) root.findViewById(ViewIds.pn_media_image_view);
        videoView = (VideoView) root.findViewById(ViewIds.pn_media_video_view);
        videoContainer = root.findViewById(ViewIds.pn_video_container);
        soundButton = (ImageView) root.findViewById(ViewIds.pn_media_sound_button);
        clickView = root.findViewById(ViewIds.pn_video_click_view);

        soundButton.setOnClickListener(muteListener);
        clickView.setOnClickListener(muteListener);
        // The player is kept once the video is prepared, so that mute sets its volume.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                mediaPlayer = player;
            }
        });
    }

    /**
     * Flag and icon only change after setVolume succeeds, so they stay in step with the player;
     * with no prepared player a tap has no effect.
     */
    private void setVideoMuted(final boolean muted) {
        if (mediaPlayer != null) {
            try {
                if (muted) {
                    mediaPlayer.setVolume(0, 0);
                    muteState.setMuted(true);
                    soundButton.setImageResource(DrawableIds.sound_off);
                } else {
                    mediaPlayer.setVolume(1, 1);
                    muteState.setMuted(false);
                    soundButton.setImageResource(DrawableIds.sound_on);
                }
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
    }

    public final void setVideoListener(final VideoListener videoListener) {
    }

    /**
     * Callers load the image and video through these views.
     */
    public ImageView getImageView() {
        return imageView;
    }

    public VideoView getVideoView() {
        return videoView;
    }

    public interface VideoListener {
    }
}
