/*
 * Callback for a dialog's OK key, either bare or carrying a message object.
 */
package com.dalretra.book.c000000553203.listeners;

public interface OnDialogOKListner {

	public void onOKKeyDown();

	public void onOKKeyDown(Object msg);

}
