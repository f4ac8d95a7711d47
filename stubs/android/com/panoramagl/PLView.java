// Stand-in for PanoramaGL's PLView, written from this project's callers
// (Detail360ViewPanoramicActivity). It is an Activity keeping the panorama, the camera settings
// and the listener, drawn without GL: the front face fills a plain view and each hotspot is a
// clickable image placed by its yaw and pitch within the camera's ranges (the view shows the
// whole reachable range at once); a click tells the listener, unless the view is blocked.
package com.panoramagl;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.panoramagl.enumeration.PLCubeFaceOrientation;
import com.panoramagl.hotspots.PLHotspot;
import com.panoramagl.ios.structs.CGPoint;
import com.panoramagl.structs.PLPosition;

import javax.microedition.khronos.opengles.GL10;

public class PLView extends Activity implements PLIView {

    private final PLCamera camera = new PLCamera();
    private PLViewEventListener listener;
    private PLIPanorama panorama;
    private boolean blocked;
    private int minDistanceToEnableDrawing = 8;
    private PanoramaLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layout = new PanoramaLayout(this);
        setContentView(layout);
    }

    /** Called once a GL context exists; the stand-in has none, so it is never called. */
    protected void onGLContextCreated(GL10 gl) {
    }

    /** There is no GL context in the stand-in. */
    public GL10 getCurrentGL() {
        return null;
    }

    public PLCamera getCamera() {
        return camera;
    }

    public void setListener(PLViewEventListener listener) {
        this.listener = listener;
    }

    /** While blocked, hotspot clicks are not passed on. */
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public int getMinDistanceToEnableDrawing() {
        return minDistanceToEnableDrawing;
    }

    public void setMinDistanceToEnableDrawing(int distance) {
        minDistanceToEnableDrawing = distance;
    }

    /** Puts the view back to its start; the plain view never turns, so nothing moves. */
    public void reset() {
        layout.requestLayout();
    }

    /** Shows the panorama: its front face and a clickable view for each hotspot. */
    public void setPanorama(PLIPanorama panorama) {
        this.panorama = panorama;
        layout.removeAllViews();
        // PLCubicPanorama is the only panorama there is.
        PLCubicPanorama cubic = (PLCubicPanorama) panorama;
        ImageView face = new ImageView(this);
        face.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Only the front face is shown; the other five are kept but never drawn, unlike the
        // library's GL cube.
        PLImage front = cubic.faces.get(PLCubeFaceOrientation.PLCubeFaceOrientationFront);
        if (front != null) {
            face.setImageBitmap(front.getBitmap());
        }
        layout.addView(face);
        for (final PLHotspot hotspot : cubic.hotspots) {
            final ImageView marker = new ImageView(this);
            marker.setScaleType(ImageView.ScaleType.FIT_CENTER);
            marker.setImageBitmap(hotspot.getImage().getBitmap());
            marker.setTag(hotspot);
            marker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!blocked && listener != null) {
                        listener.onDidClickHotspot(PLView.this, hotspot,
                                new CGPoint(v.getLeft() + v.getWidth() / 2.0f, v.getTop() + v.getHeight() / 2.0f),
                                positionOf(hotspot));
                    }
                }
            });
            layout.addView(marker);
        }
    }

    /** Lets go of the panorama and its views. */
    public void clear() {
        panorama = null;
        layout.removeAllViews();
    }

    /** The hotspot's direction as a point on the unit sphere (y up, z ahead). */
    private static PLPosition positionOf(PLHotspot hotspot) {
        double pitch = Math.toRadians(hotspot.getAtv());
        double yaw = Math.toRadians(hotspot.getAth());
        return new PLPosition((float) (Math.cos(pitch) * Math.sin(yaw)), (float) Math.sin(pitch),
                (float) (Math.cos(pitch) * Math.cos(yaw)));
    }

    /** The face fills the view; each hotspot's marker is centred at its place in the ranges. */
    private class PanoramaLayout extends ViewGroup {

        PanoramaLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
            setMeasuredDimension(width, height);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                PLHotspot hotspot = (PLHotspot) child.getTag();
                int childWidth = hotspot == null ? width : Math.round(hotspot.getWidth() * width);
                int childHeight = hotspot == null ? height : Math.round(hotspot.getHeight() * width);
                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                PLHotspot hotspot = (PLHotspot) child.getTag();
                if (hotspot == null) {
                    child.layout(0, 0, width, height);
                    continue;
                }
                float x = fraction(hotspot.getAth(), camera.yawMin, camera.yawMax);
                // Reverse rotation mirrors the markers' places here; the library applies it to the
                // drag direction instead.
                if (camera.reverseRotation) {
                    x = 1 - x;
                }
                float y = 1 - fraction(hotspot.getAtv(), camera.pitchMin, camera.pitchMax);
                int left = Math.round(x * width) - child.getMeasuredWidth() / 2;
                int top = Math.round(y * height) - child.getMeasuredHeight() / 2;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }

        /** Where value lies between min and max, from 0 to 1. */
        private float fraction(float value, float min, float max) {
            return Math.max(0, Math.min(1, (value - min) / (max - min)));
        }
    }
}
