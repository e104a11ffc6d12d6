/*
 * Each constructor builds its own content, so only the matching methods work. setText needs the
 * theme constructor, because tv_text stays null in the guide one. The guide needs at least one
 * drawable id.
 */
package com.teltetra.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorribex.gdxq.activity.R;

/**
 * Two dialogs: with a theme, a toast-like box showing one text (setText); with drawable ids, the
 * first-run guide that shows the images one after another, each tap going to the next and the
 * tap on the last one closing it.
 */
public class CustomDialog extends Dialog {
    private TextView tv_text;
    private int[] images;
    private int index = 0;

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.custom_dialog);
        tv_text = (TextView) findViewById(R.id.dialog_text);
    }

    public CustomDialog(Context context, int[] drawableIds) {
        super(context, R.style.guid_dialog);
        images = drawableIds;
        final ImageView iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // images[0] is read at once, so an empty array throws here.
        iv.setImageResource(images[0]);
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Example with three images: the first two taps show images 1 and 2, and the third
                // makes index 3 and dismisses.
                index++;
                if (index < images.length)
                    iv.setImageResource(images[index]);
                else
                    dismiss();
            }
        });
        setContentView(iv, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setText(String msg) {
        tv_text.setText(msg);
    }
}
