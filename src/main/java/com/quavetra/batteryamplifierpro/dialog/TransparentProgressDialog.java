/*
 * Builds a spinner out of a plain Dialog. The constructor drops the title, clears the window
 * background and makes a single ImageView the whole content. show() then starts a rotation on that
 * view each time the dialog appears.
 */
package com.quavetra.batteryamplifierpro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A dialog with a transparent window and no title that shows one image, turning while the dialog
 * is shown.
 */
public class TransparentProgressDialog extends Dialog {

    private ImageView iv;

    public TransparentProgressDialog(Context context, int resourceIdOfImage) {
        super(context);
        // A window feature must be requested before content is set, so this call has to stay ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        iv = new ImageView(context);
        iv.setImageResource(resourceIdOfImage);
        setContentView(iv);
    }

    @Override
    public void show() {
        super.show();
        // One turn a second about the image's centre, repeated until the dialog is dismissed.
        RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setDuration(1000);
        // startAnimation replaces any animation left on the view, so showing the dialog again does
        // not stack turns.
        iv.startAnimation(anim);
    }
}
