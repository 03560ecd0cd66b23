/*
 * Plays one video from the URL passed in the launching intent under "intent_video_url", using an
 * ExoPlayer shown in a PlayerView. A progress bar stays up until playback is ready, and a message
 * replaces the player when the video cannot play. onCreate checks the URL and calls
 * initializePlayer, which builds the player, a progressive media source and a state listener, then
 * starts playback. onStop pauses playback and sets isStopped, and onResume restarts it only when
 * that flag is set. releasePlayer frees the player on back press and on destroy.
 */
package com.galterel.yudu.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.galterel.yudu.R;
import com.galterel.yudu.core.AppContext;
import com.galterel.yudu.core.BaseActivity;
import com.galterel.yudu.widgets.CustomTextView;

public class PostVideoActivity extends BaseActivity {

    private PlayerView mSimpleExoPlayerView;
    private ProgressBar mProgressBar;
    private CustomTextView mCantPlayTextView;
    private String mVideoUrl;
    private boolean isStopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_video);
        // When the app-wide flag is not set, onCreate returns before any view or player is set up,
        // which is why the lifecycle methods below check for null.
        if (!AppContext.get().mFlagSetFromActivity) {
            return;
        }
        mSimpleExoPlayerView = (PlayerView) findViewById(R.id.id_player_view);
        mProgressBar = (ProgressBar) findViewById(R.id.id_progressbar);
        mCantPlayTextView = (CustomTextView) findViewById(R.id.id_cant_play_textview);

        if (getIntent().getExtras() != null) {
            // If the key is missing, the default empty string is returned; the next check treats
            // that the same as no URL and shows the error view instead of building a player.
            mVideoUrl = getIntent().getExtras().getString("intent_video_url", "");
        }
        if (mVideoUrl == null || mVideoUrl.isEmpty()) {
            showError();
            return;
        }

        mCantPlayTextView.setVisibility(View.GONE);
        initializePlayer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isStopped limits auto-resume to coming back after onStop; on the first onResume after
        // creation, initializePlayer has already started playback.
        if (isStopped && mSimpleExoPlayerView != null && mSimpleExoPlayerView.getPlayer() != null) {
            mSimpleExoPlayerView.getPlayer().setPlayWhenReady(true);
        }
        isStopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSimpleExoPlayerView != null && mSimpleExoPlayerView.getPlayer() != null) {
            mSimpleExoPlayerView.getPlayer().setPlayWhenReady(false);
        }
        isStopped = true;
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Releasing the player before the default back handling stops playback as soon as the
        // screen is left; onDestroy also calls releasePlayer.
        releasePlayer();
        super.onBackPressed();
    }

    private void initializePlayer() {
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        ExoTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();
        TrackSelector trackSelector =
                new DefaultTrackSelector(videoTrackSelectionFactory);
        final SimpleExoPlayer player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).build();
        mSimpleExoPlayerView.setPlayer(player);

        String userAgent = Util.getUserAgent(this, "Yudu");
        // Requests carry a user agent built from this context and the "Yudu" token; passing null
        // attaches no transfer listener.
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, userAgent, null);

        ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // ProgressiveMediaSource handles progressive files read straight from the URL, not HLS or
        // DASH manifests.
        MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(Uri.parse(mVideoUrl)));

        player.prepare(videoSource);

        player.addListener(new Player.EventListener() {
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // READY hides the spinner. ENDED seeks back to 0 and pauses, so the video rests on
                // its start and playing it again begins from the first frame.
                if (playbackState == Player.STATE_READY) {
                    mProgressBar.setVisibility(View.GONE);
                } else if (playbackState == Player.STATE_ENDED) {
                    player.seekTo(0);
                    player.setPlayWhenReady(false);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Any playback error, such as an unreachable URL or an unsupported format, swaps
                // the player for the can't-play message.
                showError();
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }
        });
        // Playback begins on its own once enough data has buffered for the player to reach READY.
        player.setPlayWhenReady(true);
    }

    private void releasePlayer() {
        // The player is read back from the view rather than kept in a field; the null checks cover
        // the error path and the early return in onCreate, where no player was attached.
        if (mSimpleExoPlayerView!=null && mSimpleExoPlayerView.getPlayer() != null) {
            mSimpleExoPlayerView.getPlayer().stop();
            mSimpleExoPlayerView.getPlayer().setPlayWhenReady(false);
            mSimpleExoPlayerView.getPlayer().release();
        }
    }

    /**
     * Hides both the progress bar and the player view and shows the message; it is called from
     * onCreate when there is no URL and from onPlayerError.
     */
    private void showError() {
        mProgressBar.setVisibility(View.GONE);
        mCantPlayTextView.setVisibility(View.VISIBLE);
        mSimpleExoPlayerView.setVisibility(View.GONE);
    }
}
