// Stand-in for Leonids (com.plattysoft.leonids, served by no registry; its R is made by aapt from the app's res):
// a one-shot particle burst drawn over a parent view of the activity. Each particle takes one of the given
// drawables, leaves the centre of the emitter view at a random speed and angle from the set ranges, accelerates,
// spins and scales as set, fades out at the end of its life, and the overlay is removed when all are gone.
package com.plattysoft.leonids;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private final Activity activity;
    private final int maxParticles;
    private final int[] drawableResIds;
    private final long timeToLive;
    private final ViewGroup parentView;
    private final Random random = new Random();

    private float minScale = 1f;
    private float maxScale = 1f;
    private float minSpeed;
    private float maxSpeed;
    private int minAngle;
    private int maxAngle;
    private float acceleration;
    private int accelerationAngle;
    private float minRotationSpeed;
    private float maxRotationSpeed;
    private long fadeOutDuration;
    private Interpolator fadeOutInterpolator = new LinearInterpolator();

    /** drawableResIds: each particle takes one of these at random; speeds are in px per ms. */
    public ParticleSystem(Activity activity, int maxParticles, int[] drawableResIds, long timeToLive, int parentViewId) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.drawableResIds = drawableResIds;
        this.timeToLive = timeToLive;
        this.parentView = (ViewGroup) activity.findViewById(parentViewId);
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
        return this;
    }

    /** Angles in degrees, 0 pointing right and 90 down. */
    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.minSpeed = speedMin;
        this.maxSpeed = speedMax;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    /** acceleration in px per ms², towards angle (degrees). */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        this.acceleration = acceleration;
        this.accelerationAngle = angle;
        return this;
    }

    /** Degrees per second. */
    public ParticleSystem setRotationSpeedRange(float minRotationSpeed, float maxRotationSpeed) {
        this.minRotationSpeed = minRotationSpeed;
        this.maxRotationSpeed = maxRotationSpeed;
        return this;
    }

    public ParticleSystem setFadeOut(long duration, Interpolator interpolator) {
        this.fadeOutDuration = duration;
        this.fadeOutInterpolator = interpolator;
        return this;
    }

    /** Emits numParticles (at most the system's maximum) from the centre of emitter, all at once. */
    public void oneShot(View emitter, int numParticles) {
        if (parentView == null || drawableResIds.length == 0) {
            return;
        }
        int[] parentLocation = new int[2];
        int[] emitterLocation = new int[2];
        parentView.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(emitterLocation);
        float x = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        float y = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;

        List<Particle> particles = new ArrayList<>();
        for (int i = 0; i < Math.min(numParticles, maxParticles); i++) {
            Drawable drawable = activity.getResources()
                    .getDrawable(drawableResIds[random.nextInt(drawableResIds.length)], activity.getTheme()).mutate();
            double angle = Math.toRadians(minAngle + random.nextFloat() * (maxAngle - minAngle));
            float speed = minSpeed + random.nextFloat() * (maxSpeed - minSpeed);
            particles.add(new Particle(drawable, x, y, (float) (speed * Math.cos(angle)), (float) (speed * Math.sin(angle)),
                    minScale + random.nextFloat() * (maxScale - minScale),
                    minRotationSpeed + random.nextFloat() * (maxRotationSpeed - minRotationSpeed)));
        }
        ParticleField field = new ParticleField(activity, particles);
        parentView.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ValueAnimator animator = ValueAnimator.ofFloat(0f, timeToLive);
        animator.setDuration(timeToLive);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> field.update((Float) animation.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                parentView.removeView(field);
            }
        });
        animator.start();
    }

    private static final class Particle {
        final Drawable drawable;
        final float startX;
        final float startY;
        final float speedX;
        final float speedY;
        final float scale;
        final float rotationSpeed;

        Particle(Drawable drawable, float startX, float startY, float speedX, float speedY, float scale,
                float rotationSpeed) {
            this.drawable = drawable;
            this.startX = startX;
            this.startY = startY;
            this.speedX = speedX;
            this.speedY = speedY;
            this.scale = scale;
            this.rotationSpeed = rotationSpeed;
        }
    }

    private final class ParticleField extends View {
        private final List<Particle> particles;
        private float time;

        ParticleField(Context context, List<Particle> particles) {
            super(context);
            this.particles = particles;
        }

        void update(float time) {
            this.time = time;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            double accelerationAngle = Math.toRadians(ParticleSystem.this.accelerationAngle);
            float ax = (float) (acceleration * Math.cos(accelerationAngle));
            float ay = (float) (acceleration * Math.sin(accelerationAngle));
            int alpha = 255;
            long fadeStart = timeToLive - fadeOutDuration;
            if (fadeOutDuration > 0 && time > fadeStart) {
                alpha = (int) (255 * (1f - fadeOutInterpolator.getInterpolation((time - fadeStart) / fadeOutDuration)));
            }
            for (Particle particle : particles) {
                float px = particle.startX + particle.speedX * time + ax * time * time / 2f;
                float py = particle.startY + particle.speedY * time + ay * time * time / 2f;
                int halfWidth = (int) (particle.drawable.getIntrinsicWidth() * particle.scale / 2);
                int halfHeight = (int) (particle.drawable.getIntrinsicHeight() * particle.scale / 2);
                canvas.save();
                canvas.rotate(particle.rotationSpeed * time / 1000f, px, py);
                particle.drawable.setBounds((int) px - halfWidth, (int) py - halfHeight, (int) px + halfWidth,
                        (int) py + halfHeight);
                particle.drawable.setAlpha(Math.max(0, alpha));
                particle.drawable.draw(canvas);
                canvas.restore();
            }
        }
    }
}
