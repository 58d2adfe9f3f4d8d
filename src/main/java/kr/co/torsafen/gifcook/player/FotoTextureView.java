/*
 * Shows decoded video in a TextureView and fits it inside the view at its own aspect ratio,
 * letterboxed and rotated about the view centre. setVideoSize records the media size and rotation,
 * then calls updateTransform. updateTransform builds a Matrix that rotates first and scales
 * second, then applies it with setTransform. Calling updateTransform again after the view changes
 * size refits the content.
 */
package kr.co.torsafen.gifcook.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.TextureView;

public class FotoTextureView extends TextureView {
    private int rotation;
    private int mediaWidth;
    private int mediaHeight;

    public FotoTextureView(Context context) {
        super(context);
    }

    public FotoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FotoTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FotoTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void updateTransform() {
        // Skipped until a positive media size is known, so the ratio never comes from a zero
        // dimension.
        if (mediaWidth > 0 && mediaHeight > 0) {
            int viewWidth = this.getWidth();
            int viewHeight = this.getHeight();

            Matrix matrix = new Matrix();

            // At 90 or 270 degrees the media's axes swap, so the ratio becomes width over height
            // instead of height over width.
            boolean isRotated = rotation%180 != 0;
            double ratio;
            if (isRotated)
                ratio = (double) mediaWidth / (double) mediaHeight;
            else
                ratio = (double) mediaHeight / (double) mediaWidth;
            int videoWidth;
            int videoHeight;

            // For a 1080x1920 view and 1920x1080 media with no rotation, the ratio is 0.5625. 1080
            // * 0.5625 = 607 is less than 1920, so the content is 1080x607 with bars above and
            // below.
            if (viewHeight > (int) (viewWidth * ratio)) {
                videoWidth = viewWidth;
                videoHeight = (int) (viewWidth * ratio);
            } else {
                videoWidth = (int) (viewHeight / ratio);
                videoHeight = viewHeight;
            }

            float x0 = viewWidth / 2f;
            float y0 = viewHeight / 2f;

            // Rotation is applied before scaling, around the view centre, so the scale below acts
            // on the already rotated content.
            if (rotation > 0)
                matrix.postRotate(rotation, x0, y0);

            // After a quarter turn the content's width lies along the view's height, so each scale
            // divides by the opposite view dimension.
            if (isRotated) {
                matrix.postScale((float) (videoWidth) / viewHeight, (float) (videoHeight) / viewWidth, x0, y0);
            } else {
                matrix.postScale((float) (videoWidth) / viewWidth, (float) (videoHeight) / viewHeight, x0, y0);
            }

            this.setTransform(matrix);
        }
    }

    public void setVideoSize(final int width, final int height, final int rotation) {
        mediaWidth = width;
        mediaHeight = height;
        // Reduced modulo 360, so 450 is stored as 90.
        this.rotation = rotation%360;
        updateTransform();
    }
}
