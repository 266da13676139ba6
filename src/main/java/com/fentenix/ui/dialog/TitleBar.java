/*
 * Wraps the four views of a title bar inside a given layout, looking each id up by name through
 * ResourceHelper. The title shows either as text or as an image, with each setter hiding the other
 * view, and the side buttons become visible only once a listener is attached.
 */
package com.fentenix.ui.dialog;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentenix.fastpay.resource.ResourceHelper;

public final class TitleBar {

    private final TextView titleText;
    private final ImageView titleImage;
    private final ImageView leftButton;
    private final ImageView rightButton;

    /**
     * Each id is resolved once here, and the same views are reused by every setter.
     */
    public TitleBar(Context context, View view) {
        titleText = (TextView) view.findViewById(ResourceHelper.getId(context,
                "tv_title_aipay"));
        titleImage = (ImageView) view.findViewById(ResourceHelper.getId(
                context, "iv_title_aipay"));
        leftButton = (ImageView) view.findViewById(ResourceHelper.getId(
                context, "iv_leftbutton_aipay"));
        rightButton = (ImageView) view.findViewById(ResourceHelper.getId(
                context, "iv_rightbutton_aipay"));
    }

    public void setTitle(int resid) {
        titleText.setText(resid);
        titleText.setVisibility(View.VISIBLE);
        titleImage.setVisibility(View.GONE);
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        titleImage.setVisibility(View.GONE);
    }

    /**
     * Keeps whatever text was set, so a later setTitle call switches back to the text title.
     */
    public void showImageTitle() {
        titleText.setVisibility(View.GONE);
        titleImage.setVisibility(View.VISIBLE);
    }

    public void setLeftButton(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
        leftButton.setVisibility(View.VISIBLE);
    }

    /**
     * resImage is an image resource id, applied before the button is shown.
     */
    public void setRightButton(int resImage, OnClickListener listener) {
        rightButton.setImageResource(resImage);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(listener);
    }
}
