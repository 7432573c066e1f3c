package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

/**
 * Stand-in for ijkplayer (a native video renderer, not rebuilt): it decodes nothing and draws
 * nothing, but keeps the player's states. prepareAsync reports onPrepared on the main looper;
 * start, pause and stop keep the playing state; release ends it.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    private OnPreparedListener preparedListener;
    private boolean playing;
    private boolean released;

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setDataSource(String path) {
    }

    @Override
    public void prepareAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!released && preparedListener != null) {
                    preparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public void setLooping(boolean looping) {
    }

    @Override
    public void start() {
        playing = !released;
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public void stop() {
        playing = false;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void release() {
        released = true;
        playing = false;
    }
}
