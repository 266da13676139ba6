package com.fentenix.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentenix.fastpay.resource.ResourceHelper;
import com.fentenix.ui.dialog.TitleBar;

/**
 * The service centre page: the title bar with back, and where to turn with a payment problem.
 */
public class ServiceCenterView extends RelativeLayout {

    public ServiceCenterView(Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(ResourceHelper.getLayoutId(activity, "aipay_text_page"), this);
        TitleBar titleBar = new TitleBar(activity,
                                         findViewById(ResourceHelper.getId(activity, "v_titlebar_aipay")));
        titleBar.setTitle(ResourceHelper.getStringId(activity, "aipay_service"));
        titleBar.setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayPageHost.showCurrent().pop();
            }
        });
        ((TextView) findViewById(ResourceHelper.getId(activity, "tv_text_aipay")))
                .setText(ResourceHelper.getStringId(activity, "aipay_service_text"));
    }
}
