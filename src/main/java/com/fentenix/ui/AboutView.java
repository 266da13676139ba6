/*
 * Builds a simple text page from the shared aipay_text_page layout, with a title bar whose back
 * button pops the page off PayPageHost.
 */
package com.fentenix.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.fastpay.resource.ResourceHelper;
import com.fentenix.ui.dialog.TitleBar;

/**
 * The about page: the title bar with back, and a short text about the cashier. The service
 * centre page is the same page with its own title and text.
 */
public class AboutView extends RelativeLayout {

    public AboutView(Activity activity) {
        this(activity, "aipay_about", "aipay_about_text");
    }

    /**
     * Package-private so that ServiceCenterView can pass its own title and text; both are resource
     * names looked up at runtime through ResourceHelper.
     */
    AboutView(Activity activity, String title, String text) {
        super(activity);
        // Inflating into this view itself lets the findViewById calls below reach the title bar
        // and the text view.
        LayoutInflater.from(activity).inflate(ResourceHelper.getLayoutId(activity, "aipay_text_page"), this);
        TitleBar titleBar = new TitleBar(activity,
                                         findViewById(ResourceHelper.getId(activity, "v_titlebar_aipay")));
        titleBar.setTitle(ResourceHelper.getStringId(activity, title));
        titleBar.setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayPageHost.getInstance().pop();
            }
        });
        ((TextView) findViewById(ResourceHelper.getId(activity, "tv_text_aipay")))
                .setText(ResourceHelper.getStringId(activity, text));
    }
}
