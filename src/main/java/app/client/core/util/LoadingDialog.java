/*
 * An untitled dialog whose whole content is one ImageView showing the given drawable resource, and
 * it cannot be cancelled by the user.
 */
package app.client.core.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

/**
 * A dialog showing a loading image while a request runs.
 */
public class LoadingDialog extends Dialog
{

    public LoadingDialog(Context context, int drawable)
    {
        super(context);
        // requestWindowFeature must come before setContentView, or Android throws because content
        // was already added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ImageView image = new ImageView(context);
        image.setImageResource(drawable);
        setContentView(image);
        // Back and outside touches do not close it, so the code that shows it must also dismiss
        // it.
        setCancelable(false);
    }
}
