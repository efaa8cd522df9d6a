/*
 * Stand-in for the Zoomy library (com.ablanco.zoomy), which no registry here serves. It is a small
 * replacement written for this app from its one call, new Zoomy.Builder(activity).target(view)
 * .register(): the target view is scaled by a two-finger pinch and springs back when the fingers
 * are lifted.
 */
package com.ablanco.zoomy;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Scales the registered view itself about the pinch focus and animates it back to 1x when the
 * touch ends, whereas Zoomy zooms a copy drawn above the activity's content.
 */
public final class Zoomy {
    private Zoomy() {
    }

    public static class Builder {
        private final Activity activity;
        private View target;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder target(View target) {
            this.target = target;
            return this;
        }

        /** Lets the target be pinched: between 1x and 4x while two fingers are down. */
        public void register() {
            final View view = target;
            final ScaleGestureDetector detector = new ScaleGestureDetector(activity,
                    new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                        @Override
                        public boolean onScale(ScaleGestureDetector gesture) {
                            float scale = Math.max(1f, Math.min(4f, view.getScaleX() * gesture.getScaleFactor()));
                            view.setPivotX(gesture.getFocusX());
                            view.setPivotY(gesture.getFocusY());
                            view.setScaleX(scale);
                            view.setScaleY(scale);
                            return true;
                        }
                    });
            view.setOnTouchListener((v, event) -> {
                detector.onTouchEvent(event);
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.animate().scaleX(1f).scaleY(1f).start();
                }
                return event.getPointerCount() > 1 || detector.isInProgress();
            });
        }
    }
}
