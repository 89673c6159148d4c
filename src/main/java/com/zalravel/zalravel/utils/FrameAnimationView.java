/*
 * Plays a frame-by-frame animation in a full-size ImageView by posting a runnable on a Handler.
 * Each run decodes the current frame into the previous frame's bitmap when it can, advances the
 * index modulo the frame count, and posts itself again after the frame duration minus the decode
 * time. A FramesDataSource supplies the count, resource ids, durations, whether the animation is
 * one-shot, and a stop hook. FrameResourceSource resolves drawable names from a format pattern,
 * counts as one-shot only when given a finish listener, and reports the request code to that
 * listener on stop.
 */
package com.zalravel.zalravel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class FrameAnimationView extends FrameLayout {

    private static final String logTag = FrameAnimationView.class.getSimpleName();

    private final ImageView imageView;
    private FramesDataSource framesSource;

    private BitmapFactory.Options options;
    private boolean running;
    private int currentFrame;

    /**
     * new Handler() binds to the looper of the thread that constructs the view, so frames run on
     * that thread.
     */
    private final Handler handler;
    private final FrameRunnable frameRunnable;

    /**
     * Constructor
     * @param context the context
     * @param attrs the attributes
     */
    public FrameAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        imageView = new ImageView(context);
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        handler = new Handler();
        frameRunnable = new FrameRunnable();
    }

    /**
     * Must be called before start(): run and stop read framesSource without a null check.
     */
    public void setFramesDataSource(FramesDataSource framesSource) {
        this.framesSource = framesSource;
    }
    public void setFramesDataSource(FramesDataSource framesSource,ImageView.ScaleType scaleType) {
        this.framesSource = framesSource;
        this.imageView.setScaleType(scaleType);
        imageView.setAdjustViewBounds(true);
    }

    /**
     * Every start begins at frame 0; a call while running is ignored.
     */
    public void start() {
        if (running) {
            return;
        }

        currentFrame = 0;
        running = true;
        handler.post(frameRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps posted frames from touching a detached view. It also calls the
        // source's stop, which for a one-shot source notifies the finish listener even if the last
        // frame was never shown.
        stop();
        super.onDetachedFromWindow();
    }

    public void stop() {
        if (!running) {
            return;
        }

        handler.removeCallbacks(frameRunnable);
        running = false;
        framesSource.stop();
    }

    private long getFrameDuration(int frameIndex) {
        return framesSource.getFrameDurationInMillis(getContext(), frameIndex);
    }

    /**
     * The options are rebuilt only when the bitmap to reuse changes. inBitmap makes the decoder
     * write into that bitmap's memory, and inMutable is required for that reuse.
     */
    private BitmapFactory.Options getBitmapOptions(Bitmap inBitmap) {
        if (options == null || options.inBitmap != inBitmap) {
            options = new BitmapFactory.Options();
            options.inBitmap = inBitmap;
            options.inMutable = true;
            options.inSampleSize = 1;
        }
        return options;
    }

    private int nextFrameResourceId() {
        int frameResource = framesSource.getFrameResourceId(getContext(), currentFrame);
        // With 3 frames the index goes 0, 1, 2, 0; a count of 0 throws ArithmeticException.
        currentFrame = (currentFrame + 1) % framesSource.getFramesCount();
        return frameResource;
    }

    /**
     * Checked after the index has advanced: back at 0 means the last frame has just been shown.
     * Only one-shot sources ever finish; looping sources run until stop().
     */
    private boolean isAnimationFinished() {
        return (framesSource.isOneShot() &&
                currentFrame == 0);
    }

    private class FrameRunnable implements Runnable {

        public void run() {
            long startingTime = System.currentTimeMillis();

            // Copied before nextFrameResourceId advances currentFrame, so the duration and log use
            // the frame being shown.
            int localFrame = currentFrame;
            long frameDuration = getFrameDuration(localFrame);
            showFrame(localFrame, nextFrameResourceId());

            long taskDuration = System.currentTimeMillis() - startingTime;
            // For a 50 ms frame that took 12 ms to decode, the next run comes 38 ms later; a
            // decode longer than the frame gives 0. The repost happens before the finish check,
            // and stop() then removes it.
            handler.postDelayed(this, Math.max(frameDuration - taskDuration, 0));

            // For a one-shot source with 3 frames this is true right after frame 2 is shown.
            if (isAnimationFinished()) {
                stop();
            }
        }

        private void showFrame(int frameIndex, int frameId) {
            Bitmap bitmap = null;

            Drawable drawable = imageView.getDrawable();
            // The first frame, or any frame after a non-bitmap drawable, has nothing to reuse and
            // goes straight to setImageResource.
            if (drawable != null && drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                Bitmap decodeInBitmap = bitmapDrawable.getBitmap();

                try {
                    bitmap = BitmapFactory.decodeResource(getResources(), frameId,
                            getBitmapOptions(decodeInBitmap));
                } catch (Exception e) {
                    // On any decode exception bitmap stays null, and the frame is loaded normally
                    // below.
                    Log.e(logTag, "Failed to load bitmap for " + frameId + " (frameIndex " + frameIndex + ")", e);
                }
            }

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(frameId);
            }
        }
    }

    /**
     * frameIndex runs from 0 to getFramesCount() - 1.
     */
    public interface FramesDataSource {

        public int getFramesCount();
        public int getFrameResourceId(Context context, int frameIndex);
        public int getFrameDurationInMillis(Context context, int frameIndex);
        public boolean isOneShot();
        public void stop();
    }

    public interface FrameFinishListener{

        public void animationFinishRequest(int requestCode);
    }

    public static class FrameResourceSource implements FramesDataSource{

        /**
         * 50 ms per frame unless the five-argument constructor sets another duration; it is the
         * same for every frame.
         */
        private  int frameDurationMillis = 50;
        private final int framesCount;
        private final String namePattern;
        private FrameFinishListener finishListener;
        private  int requestCode;

        /**
         * With no finish listener the source loops until stop() is called on the view.
         */
        public FrameResourceSource(String namePattern, int frameCount) {
            this.namePattern = namePattern;
            this.framesCount = frameCount;
            this.finishListener= null;
        }


        public FrameResourceSource(String namePattern, int frameCount, int requestCode, FrameFinishListener finishListener) {
            this.namePattern = namePattern;
            this.framesCount = frameCount;
            this.requestCode = requestCode;
            this.finishListener= finishListener;
        }

        public FrameResourceSource(String namePattern, int frameCount,int requestCode,FrameFinishListener finishListener,int frameDurationMillis) {
           this(namePattern,frameCount,requestCode,finishListener);
            this.frameDurationMillis =  frameDurationMillis;
        }

        @Override
        public int getFramesCount() {
            return framesCount;
        }

        @Override
        public boolean isOneShot() {
            return finishListener!=null;
        }

        @Override
        public int getFrameResourceId(Context context, int frameIndex) {
            // For example, the pattern "frame_%d" at index 3 gives "frame_3". getIdentifier
            // returns 0 when no drawable has that name.
            String frameName = String.format(namePattern, frameIndex);
            return context.getResources().getIdentifier(frameName, "drawable", context.getApplicationInfo().packageName);
        }




        @Override
        public int getFrameDurationInMillis(Context context, int frameIndex) {
            return frameDurationMillis;
        }

        @Override
        public void stop() {
            // Called on every stop of the view, whether the last frame was reached or stop() was
            // called early.
            if(finishListener!=null){
                finishListener.animationFinishRequest(requestCode);
            }
        }
    }
}
