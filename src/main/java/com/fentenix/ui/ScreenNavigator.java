/*
 * Keeps a stack of ViewHolder screens, shown one at a time in a container. Subclasses push the
 * current screen before replacing it, and back and pop restore the top entry. popAll returns to
 * the bottom entry, and whenever the screen to show is null, the subclass's render draws the base
 * content.
 */
package com.fentenix.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.fentenix.ui.view.ViewHolder;

import java.util.Stack;

public abstract class ScreenNavigator {
    public Activity activity;
    protected ViewGroup container;
    protected ViewHolder currentScreen;
    private Stack<ViewHolder> pageStack = new Stack<ViewHolder>();

    protected ScreenNavigator(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
    }

    protected abstract void render();

    /**
     * Returns false and changes nothing on an empty stack, where pop would throw
     * EmptyStackException.
     */
    protected boolean back() {
        if (pageStack.isEmpty()) {
            return false;
        }
        currentScreen = pageStack.pop();
        showCurrent();
        return true;
    }

    /**
     * Leaves the bottom entry current; with an empty stack the current screen is just shown again.
     */
    public final void popAll() {
        while (!pageStack.isEmpty()) {
            currentScreen = pageStack.pop();
        }
        showCurrent();
    }

    private void showCurrent() {
        if (currentScreen == null) {
            render();
            return;
        }
        container.removeAllViews();
        container.addView(currentScreen.view);
        currentScreen.notifyListener();
    }

    /**
     * A null current screen is pushed too, and restoring it later leads to render.
     */
    protected final void pushCurrent() {
        pageStack.push(currentScreen);
    }

    public final void pop() {
        currentScreen = pageStack.pop();
        showCurrent();
    }

	public final View currentView() {
		return currentScreen.view;
	}
    
}
