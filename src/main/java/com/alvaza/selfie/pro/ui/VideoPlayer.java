/*
 * Wraps an IjkMediaPlayer in a small state machine that ignores calls not allowed in the current
 * state. Callers run initPlayer, then setVideoPath and setSurface2, then prepare. onPrepared
 * starts playback at once and then notifies the optional listener. pause, resume and stop move
 * between the started, paused and stopped states, and release tears the player down, so initPlayer
 * must run again before reuse.
 */
package com.alvaza.selfie.pro.ui;

import android.view.Surface;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayer implements IMediaPlayer.OnPreparedListener {

    protected IMediaPlayer player;

    /**
     * 播放器未可用
     */
    private final static int STATE_IDLE = 0;
    /**
     * 播放器准备中
     */
    private final static int STATE_PREPARING = 1;
    /**
     * 播放器准备完， 可以播放了
     */
    private final static int STATE_PREPARED = 2;
    /**
     * 播放器播放中
     */
    private final static int STATE_STARTED = 3;
    /**
     * 播放器暂停
     */
    private final static int STATE_PAUSED = 4;
    /**
     * 播放器停止
     */
    private final static int STATE_STOPPED = 5;

    /**
     * 播放器状态
     */
    private int state = STATE_IDLE;
    private IMediaPlayer.OnPreparedListener preparedListener;

    /**
     * Resets the state to idle for the new player; the info listener returns false for every
     * event.
     */
    public void initPlayer() {
        state = STATE_IDLE;
        player = new IjkMediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                return false;
            }
        });
    }

    public void setSurface2(Surface surface2) {
        if (getPlayer() != null) {
            getPlayer().setSurface(surface2);
        }
    }

    public void setVideoPath(String videoPath) {
        try {
            player.setDataSource(videoPath);
        } catch (IOException e) {
            // Converts the checked IOException into an unchecked one that names the path.
            throw new IllegalArgumentException("cannot open " + videoPath, e);
        }
    }

    public IMediaPlayer getPlayer() {
        return player;
    }

    public void prepare() {
        // Accepted only from idle or stopped, so a second prepare while preparing is ignored.
        // Looping is turned on for every prepared source.
        if (player != null && (state == STATE_IDLE || state == STATE_STOPPED)) {
            player.prepareAsync();
            player.setLooping(true);
            state = STATE_PREPARING;
        }
    }

    public void stop() {
        if (player != null && (state == STATE_STARTED || state == STATE_PAUSED)) {
            player.stop();
            state = STATE_STOPPED;
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()
                && state == STATE_STARTED) {
            player.pause();
            state = STATE_PAUSED;
        }
    }

    private void start() {
        if (player != null && (state == STATE_PREPARED || state == STATE_PAUSED)) {
            player.start();
            state = STATE_STARTED;
        }
    }

    public void setPreparedListener(IMediaPlayer.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        state = STATE_PREPARED;
        start();
        if (preparedListener != null) {
            preparedListener.onPrepared(mp);
        }
    }

    /**
     * Restarts only from paused or prepared; from started or stopped it does nothing.
     */
    public void resume() {
        start();
    }

    public void release() {
        stop();

        if (player != null) {
            player.setSurface(null);
            player.release();
        }

        // The state is left as it was; initPlayer resets it to idle for the next player.
        player = null;
    }

}
