/*
 * Builds the backgrounds for the payment keypad: a translucent dim fill that sits behind the
 * keypad panel, and two-state button backgrounds. The digit and function methods each make a
 * rounded top-to-bottom gradient for the normal look. Each pairs it with a fresh blue pressed
 * gradient and passes both to createStateList, so every button gets its own drawable instances.
 */
package com.fentenix.fastpay.keypad;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;

import com.fentenix.fastpay.util.DensityUtil;

public final class KeyboardDrawables
{
  /**
   * Shared by the full-screen container and the popup window, and tints everything behind the
   * keypad panel.
   */
  static ColorDrawable createDimDrawable()
  {
    return new ColorDrawable(Color.parseColor("#55000000"));
  }

  private static Drawable createPressedDrawable(Activity ac)
  {
    int[] colors = { Color.parseColor("#5cace5"), Color.parseColor("#2881bc"), Color.parseColor("#1473b1") };
    GradientDrawable d = new GradientDrawable(Orientation.TOP_BOTTOM, colors);
    d.setShape(GradientDrawable.RECTANGLE);
    d.setCornerRadius(DensityUtil.dpToPx(5,ac));
    return d;
  }

  public static StateListDrawable createDigitButtonBackground(Activity ac)
  {
    int[] colors = { Color.parseColor("#e4edf4"), Color.parseColor("#c1cad7") };
    GradientDrawable d = new GradientDrawable(Orientation.TOP_BOTTOM, colors);
    d.setShape(GradientDrawable.RECTANGLE);
    d.setCornerRadius(DensityUtil.dpToPx(5,ac));
    return createStateList(d, createPressedDrawable(ac));
  }

  public static StateListDrawable createFunctionButtonBackground(Activity ac)
  {
    int[] colors = { Color.parseColor("#b5c6d6"), Color.parseColor("#7b929d"), Color.parseColor("#95a8b6") };
    GradientDrawable d = new GradientDrawable(Orientation.TOP_BOTTOM, colors);
    d.setShape(GradientDrawable.RECTANGLE);
    d.setCornerRadius(DensityUtil.dpToPx(5,ac));
    return createStateList(d, createPressedDrawable(ac));
  }

  /**
   * Entries are matched in the order they are added and the first match wins, so the empty state
   * set, which matches any state, must stay last. For a button in {pressed, enabled}, the first
   * entry fails because focused is missing and the second matches, giving the pressed drawable. A
   * button that is only enabled falls through to the normal drawable.
   */
  private static StateListDrawable createStateList(Drawable normal, Drawable pressed)
  {
    StateListDrawable stateList = new StateListDrawable();
    stateList.addState(new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, pressed);
    stateList.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, pressed);
    stateList.addState(new int[] { android.R.attr.state_focused }, pressed);
    stateList.addState(new int[] { android.R.attr.state_pressed }, pressed);
    stateList.addState(new int[] { android.R.attr.state_enabled }, normal);
    stateList.addState(new int[0], normal);
    return stateList;
  }
}
