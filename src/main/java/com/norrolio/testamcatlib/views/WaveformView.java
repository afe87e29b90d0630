package com.norrolio.testamcatlib.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norrolio.testamcatlib.R;
import com.norrolio.testamcatlib.callbacks.SilenceDetector;
import com.norrolio.testamcatlib.utils.CommonUtils;

/**
 * Draws the live waveform of a recording. The recorder hands each buffer of samples to a
 * {@link WaveFormThread}, which draws it and tells the silence detector whether the buffer was
 * silent.
 */
public class WaveformView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * A buffer whose root mean square stays below this (about -40 dB of full scale for 16-bit
     * samples) counts as silence.
     */
    private static final double SILENCE_RMS = 330;

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private volatile SilenceDetector silenceDetector;
    private volatile boolean surfaceReady;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveformView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wavePaint.setColor(CommonUtils.getColor(getResources(), R.color.shl_blue));
        wavePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        getHolder().addCallback(this);
    }

    /**
     * null stops the silence reports.
     */
    public void setSilenceDetector(SilenceDetector silenceDetector) {
        this.silenceDetector = silenceDetector;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    private void drawWave(short[] samples) {
        if (!surfaceReady || samples.length == 0) {
            return;
        }
        SurfaceHolder holder = getHolder();
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            float width = canvas.getWidth();
            float centerY = canvas.getHeight() / 2f;
            float step = width / samples.length;
            float lastX = 0;
            float lastY = centerY;
            for (int i = 0; i < samples.length; i++) {
                float x = i * step;
                float y = centerY - samples[i] * centerY / Short.MAX_VALUE;
                canvas.drawLine(lastX, lastY, x, y, wavePaint);
                lastX = x;
                lastY = y;
            }
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    private static boolean isSilence(short[] samples) {
        double sum = 0;
        for (short sample : samples) {
            sum += sample * sample;
        }
        return samples.length == 0 || Math.sqrt(sum / samples.length) < SILENCE_RMS;
    }

    /**
     * Runs while the recording goes on: waits for each buffer given to setAudioData, reports it
     * to the silence detector and draws it.
     */
    public class WaveFormThread extends Thread {

        private volatile boolean running = true;
        private short[] audioData;

        public WaveFormThread(SilenceDetector silenceDetector) {
            super("WaveFormThread");
            setSilenceDetector(silenceDetector);
        }

        public void setRunning(boolean running) {
            this.running = running;
            synchronized (this) {
                notifyAll();
            }
        }

        public void setAudioData(short[] audioData) {
            synchronized (this) {
                this.audioData = audioData;
                notifyAll();
            }
        }

        @Override
        public void run() {
            while (running) {
                short[] samples;
                synchronized (this) {
                    while (running && audioData == null) {
                        try {
                            wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    samples = audioData;
                    audioData = null;
                }
                if (samples == null) {
                    break;
                }
                SilenceDetector detector = silenceDetector;
                if (detector != null) {
                    detector.onSilenceDetected(isSilence(samples));
                }
                drawWave(samples);
            }
        }
    }
}
