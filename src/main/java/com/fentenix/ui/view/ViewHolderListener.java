/*
 * A single hook with no arguments; the holder decides when refresh runs.
 */
package com.fentenix.ui.view;

/**
 * A screen held by a ViewHolder; it is told when it shows again after the screen above it closes.
 */
public interface ViewHolderListener {
	void refresh();
}
