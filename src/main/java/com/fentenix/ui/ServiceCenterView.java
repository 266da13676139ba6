/*
 * Reuses AboutView's page and swaps in only the service title and text resource names.
 */
package com.fentenix.ui;

import android.app.Activity;

/**
 * The service centre page: the title bar with back, and where to turn with a payment problem.
 */
public class ServiceCenterView extends AboutView {

    public ServiceCenterView(Activity activity) {
        super(activity, "aipay_service", "aipay_service_text");
    }
}
