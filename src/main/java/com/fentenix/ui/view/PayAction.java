/*
 * Takes no arguments and returns nothing, so anything the action needs must be captured when it is
 * created.
 */
package com.fentenix.ui.view;

/**
 * 确认后执行的支付动作
 */
public interface PayAction {
	void execute();
}
