/*
 * Shows a dialog with a numeric keypad for entering a six-digit payment password, builds its whole
 * view tree in code, and reports the result through a PasswordListener. The constructor copies an
 * ABI-specific library out of assets into the app's files directory, calls NativeJni, reads the
 * orientation and picks a 4x3 or 2x6 digit grid. onCreate then lays out the title, six dot
 * indicators and twelve keys from that choice. Key presses funnel through onClick, which grows or
 * trims the password string and calls refreshPasswordDots to keep the dots and the confirm key in
 * step.
 */
package com.calmeto.safekeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Every key and the close button use this object as their click listener, so onClick tells them
 * apart by identity and by label text.
 */
public final class PasswordKeyboardDialog extends Dialog implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Stays true unless the configuration orientation is landscape, so an undefined or square
	 * orientation gets the 4x3 portrait grid.
	 */
	private boolean portrait = true;
	private Context context;
	private boolean showDots;
	/**
	 * Digit for each grid cell, indexed [row][col] in the same order onCreate creates buttons; the
	 * cells that hold delete or confirm are never read as digits.
	 */
	private int[][] keyNumbers;
	private ImageView[] dotViews;
	/**
	 * Filled in row-major order, so slot = row * columns + col; in both layouts the confirm key
	 * lands in slot 11 (3*3+2 or 1*6+5), the last one, which refreshPasswordDots relies on.
	 */
	private Button[] keyButtons;
	private Button closeButton;
	private View contentView;
	private Window window;
	/**
	 * Plain digits typed so far, at most dotViews.length (six) characters; cleared again after
	 * confirm.
	 */
	private String password;
	/**
	 * Only matters when showDots is set: it stays true until the first delete press, which clears
	 * the whole password.
	 */
	private boolean deleteArmed;
	/**
	 * Next free keyButtons slot while onCreate builds the grid; it reaches 12 after the loops and
	 * is not reset.
	 */
	private int buttonCount = 0;
	/**
	 * Where onCreate tests one of these ids and finds -1, it builds the matching drawable or color
	 * in code instead of loading a resource.
	 */
	private int iconResId = -1;
	private int topBackgroundResId = -1;
	private int bottomBackgroundResId = -1;
	private int rowBackgroundResId = -1;
	private int dotImageResId = -1;
	private int keyBackgroundResId = -1;
	private int deleteBackgroundResId = -1;
	private int confirmBackgroundResId = -1;
	private int closeBackgroundResId = -1;
	private int keyTextColorResId = -1;
	private int deleteTextColorResId = -1;
	private int confirmBackgroundOverrideResId = -1;
	/**
	 * Sixty times the square root of two, about 84.85 px.
	 */
	private static final float GRADIENT_RADIUS = (float) (Math.sqrt(2) * 60);
	/**
	 * setCornerRadii takes x/y radius pairs for top-left, top-right, bottom-right and bottom-left;
	 * this array rounds all four by 10 px, and the next two round only the top pair or only the
	 * bottom pair.
	 */
	private static final float[] ROUNDED_ALL_CORNERS = { 10f, 10f, 10f, 10f, 10f, 10f, 10f, 10f };
	private static final float[] ROUNDED_TOP_CORNERS = { 10f, 10f, 10f, 10f, 0f, 0f, 0f, 0f };
	private static final float[] ROUNDED_BOTTOM_CORNERS = { 0f, 0f, 0f, 0f, 10f, 10f, 10f, 10f };
	/**
	 * Color rows for ordinary keys: getRegularGradient takes row 0 as the outer rim and rows index
	 * and index+1 for the inner layers, so indexes 1, 3 and 5 read rows 1-2, 3-4 and 5-6.
	 */
	private static final int[][] KEY_COLORS = {
		{ -9145468, -10856084 },
		{ -1, -3553073 },
		{ -1250066, -1579030, -2105373, -2500131, -2763302 },
		{ -6316374, -8224366 },
		{ -9079675, -8882297, -8684918, -7566438, -6908509 },
		{ -1250066, -1184273 },
		{ -2829095, -2565923, -2039581, -1579030, -1250066 }
	};
	/**
	 * Same layout for the confirm key; only indexes 1 and 3 are used here, reading rows 1-2 and
	 * 3-4.
	 */
	private static final int[][] CONFIRM_KEY_COLORS = {
		{ -13398838, -16489562 },
		{ -5184773, -16416319 },
		{ -11223308, -12208915, -13785629, -15559464, -16544815 },
		{ -7944215, -14970933 },
		{ -16610607, -15690793, -13982494, -12143122, -11091979 }
	};
	private PasswordListener listener;

	/**
	 * 将 assets 中对应 CPU 架构的库复制到应用文件目录（已存在则跳过）
	 */
	private void loadNativeLibrary() {
		// A file with this name being present ends the method; its size and contents are not
		// checked.
		String[] files = context.getFilesDir().list();
		for (int index = 0; index < files.length; index++) {
			if (files[index].equals("safekeyboard.so")) {
				return;
			}
		}
		InputStream input = null;
		OutputStream output = null;
		try {
			// Opening the output creates the file before the asset is read, so it exists even if
			// the copy below fails, and later calls then skip copying.
			output = context.openFileOutput("safekeyboard.so", Context.MODE_PRIVATE);
			// The ABI is matched by substring in this order: x86_64 matches x86, while arm64-v8a
			// matches none of the three tests and falls back to armeabi.
			String abi = Build.CPU_ABI;
			input = context.getAssets().open("so/"
					+ (abi.contains("mips") ? "mips"
							: abi.contains("x86") ? "x86"
									: abi.contains("armeabi-v7a") ? "armeabi-v7a" : "armeabi")
					+ "/safekeyboard.lib");
			// Copies in 1 KB chunks until read returns -1 at the end of the stream.
			byte[] buffer = new byte[1024];
			int length = 0;
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed here whether or not the copy finished.
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 创建安全键盘对话框
	 * 
	 * @param _context
	 * @param showDots
	 *            是否显示密码圆点
	 */
	public PasswordKeyboardDialog(Context _context, boolean showDots) {
		super(_context);
		context = _context;
		window = getWindow();
		// The six dot views and twelve key slots are allocated here but filled only in onCreate.
		password = "";
		deleteArmed = true;
		dotViews = new ImageView[6];
		keyButtons = new Button[12];
		this.showDots = showDots;
		// The library copy into the files directory happens before NativeJni.init is called.
		loadNativeLibrary();
		NativeJni.init(context);
		// Decides the grid shape used both here and in onCreate.
		int orientation = _context.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			portrait = false;
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			portrait = true;
		}
		NativeJni.getRandomKey();
		// 0 marks the delete and confirm positions as well as the 0 key
		if (portrait) {
			// Portrait: row 3 holds delete at col 0, the 0 key at col 1 and confirm at col 2.
			keyNumbers = new int[][] { { 1, 2, 3 },
					{ 4, 5, 6 },
					{ 7, 8, 9 },
					{ 0, 0, 0 } };
		} else {
			// Landscape: delete sits at row 0 col 5, the 0 key at row 1 col 4 and confirm at row 1
			// col 5.
			keyNumbers = new int[][] {
					{ 1, 2, 3, 4, 5, 0 },
					{ 6, 7, 8, 9, 0, 0 } };
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before any content is set, so it precedes setContentView; the
		// transparent window background lets the rounded panel corners show.
		window.requestFeature(Window.FEATURE_NO_TITLE);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		// When contentView is non-null it replaces the whole built layout, and closeButton,
		// dotViews and keyButtons stay unset.
		if (contentView == null) {
			// Outmost layer
			LinearLayout layerOut = new LinearLayout(context);
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
			LinearLayout.LayoutParams layoutOutParams = new LinearLayout.LayoutParams(-1, -1);
			layerOut.setOrientation(LinearLayout.VERTICAL);
			layerOut.setLayoutParams(layoutOutParams);
			// Outer layer
			LinearLayout layer3 = new LinearLayout(context);
			LinearLayout.LayoutParams layer3Params = new LinearLayout.LayoutParams(-1, -2);
			if (topBackgroundResId != -1) {
				layer3.setBackgroundResource(topBackgroundResId);
			} else {
				// Built-in top panel: a lighter gradient over a darker one, inset 1 px at left,
				// top and right but 0 at the bottom, giving a rim that is open toward the keypad
				// below.
				GradientDrawable topRoundedGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						new int[] { -5000253, -6118734 });
				topRoundedGradient.setShape(GradientDrawable.RECTANGLE);
				topRoundedGradient.setGradientRadius(GRADIENT_RADIUS);
				topRoundedGradient.setCornerRadii(ROUNDED_TOP_CORNERS);
				GradientDrawable innerTopRoundedGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						new int[] { -328966, -1184273 });
				innerTopRoundedGradient.setShape(GradientDrawable.RECTANGLE);
				innerTopRoundedGradient.setGradientRadius(GRADIENT_RADIUS);
				innerTopRoundedGradient.setCornerRadii(ROUNDED_TOP_CORNERS);
				LayerDrawable layer3Gradient = new LayerDrawable(new Drawable[] { topRoundedGradient,
						innerTopRoundedGradient });
				layer3Gradient.setLayerInset(1, 1, 1, 1, 0);
				layer3.setBackgroundDrawable(layer3Gradient);
			}
			layer3.setOrientation(LinearLayout.VERTICAL);
			layerOut.addView(layer3, layer3Params);

			// Top title area
			RelativeLayout titleContainer = new RelativeLayout(context);
			LinearLayout.LayoutParams titleContainerParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			titleContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
			layer3.addView(titleContainer, titleContainerParams);
			// Title contents
			LinearLayout layer2 = new LinearLayout(context);
			RelativeLayout.LayoutParams titleContentsParams = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only portrait centers the title contents; in landscape they stay at the top-left so
			// the dots can follow the title in the same row.
			if (portrait) {
				titleContentsParams.addRule(
						RelativeLayout.CENTER_IN_PARENT,
						RelativeLayout.TRUE);
			}
			titleContainer.addView(layer2, titleContentsParams);
			ImageView logoImage = new ImageView(context);
			if (iconResId != -1) {
				logoImage.setImageResource(iconResId);
			} else {
				// With no icon resource the image view is kept but disabled.
				logoImage.setEnabled(false);
			}
			LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			logoParams.gravity = Gravity.CENTER_VERTICAL;
			logoParams.topMargin = dpToPx(portrait ? 5f : 5f);
			layer2.addView(logoImage, logoParams);
			TextView titleText = new TextView(context);
			titleText.setText("请输入您的支付密码"); // 支付密码
			titleText.setTextColor(Color.parseColor("#747384"));
			titleText.setTextSize(18);

			LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			titleTextParams.gravity = Gravity.CENTER_VERTICAL;
			titleTextParams.leftMargin = dpToPx(10f);
			logoParams.gravity = Gravity.CENTER_VERTICAL;
			titleTextParams.topMargin = dpToPx(portrait ? 5f : 5f);
			layer2.addView(titleText, titleTextParams);

			// 关闭按钮
			closeButton = new Button(context);
			if (closeBackgroundResId != -1) {
				closeButton.setBackgroundResource(closeBackgroundResId);
			} else {
				// Without a resource the close background is decoded from in-memory image bytes,
				// which needs the dialog's context to be an Activity.
				closeButton.setBackgroundDrawable(getPNGBitmapDrawable(context,
						NormalButtonImages.IMAGE,
						PressedButtonImages.IMAGE));
			}
			closeButton.setOnClickListener(this);
			// The variable is reused for a new 30 dp square pinned to the top-right corner of
			// titleContainer.
			titleContentsParams = new RelativeLayout.LayoutParams(
					dpToPx(30), dpToPx(30));
			titleContentsParams.rightMargin = dpToPx(5);
			titleContentsParams.topMargin = dpToPx(5);
			titleContentsParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			titleContentsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
			titleContainer.addView(closeButton, titleContentsParams);

			// 密码圆点区域
			LinearLayout pinContainer = new LinearLayout(context);
			pinContainer.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams pinContainerParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Portrait stacks the dots under the title in layer3; landscape adds them to layer2 so
			// icon, title and dots share one horizontal row.
			if (portrait) {
				pinContainerParams.gravity = Gravity.CENTER_HORIZONTAL;
				pinContainerParams.topMargin = dpToPx(15f);
				pinContainerParams.bottomMargin = dpToPx(15f);
				layer3.addView(pinContainer, pinContainerParams);
			} else {
				pinContainerParams.topMargin = dpToPx(15f);
				pinContainerParams.bottomMargin = dpToPx(15f);
				pinContainerParams.gravity = Gravity.CENTER_VERTICAL;
				layer2.addView(pinContainer, pinContainerParams);

			}
			// Each of the six slots is a 30 dp framed box with a 15 dp dot centered inside; the
			// dot, not the box, is what refreshPasswordDots toggles.
			for (int index = 0; index < dotViews.length; index++) {
				RelativeLayout keyCircle = new RelativeLayout(context);
				if (rowBackgroundResId != -1) {
					keyCircle.setBackgroundResource(rowBackgroundResId);
				} else {
					GradientDrawable outerKeyGradient = new GradientDrawable(
							GradientDrawable.Orientation.TOP_BOTTOM,
							new int[] { -5000253, -6118734 });
					outerKeyGradient.setShape(GradientDrawable.RECTANGLE);
					outerKeyGradient.setGradientRadius(GRADIENT_RADIUS);
					outerKeyGradient.setCornerRadii(ROUNDED_ALL_CORNERS);
					GradientDrawable middleKeyGradient = new GradientDrawable(
							GradientDrawable.Orientation.TOP_BOTTOM,
							new int[] { -2171166, -657930 });
					middleKeyGradient.setShape(GradientDrawable.RECTANGLE);
					middleKeyGradient.setGradientRadius(GRADIENT_RADIUS);
					middleKeyGradient.setCornerRadii(ROUNDED_ALL_CORNERS);

					GradientDrawable innerKeyGradient = new GradientDrawable(
							GradientDrawable.Orientation.TOP_BOTTOM,
							new int[] { -1, -1 });
					innerKeyGradient.setShape(GradientDrawable.RECTANGLE);
					innerKeyGradient.setGradientRadius(GRADIENT_RADIUS);
					innerKeyGradient.setCornerRadii(ROUNDED_ALL_CORNERS);
					LayerDrawable keyCircleGradient = new LayerDrawable(new Drawable[] {
							outerKeyGradient, middleKeyGradient, innerKeyGradient });
					// Middle layer sits 1 px inside the rim; the white inner layer is inset 3, 6,
					// 3, 3 px, deeper at the top.
					keyCircleGradient.setLayerInset(1, 1, 1, 1, 1);
					keyCircleGradient.setLayerInset(2, 3, 6, 3, 3);
					keyCircle.setBackgroundDrawable(keyCircleGradient);
				}
				LinearLayout.LayoutParams circleMargins = new LinearLayout.LayoutParams(dpToPx(30), dpToPx(30));
				circleMargins.leftMargin = dpToPx(5);
				circleMargins.rightMargin = dpToPx(5);
				pinContainer.addView(keyCircle, circleMargins);
				// Shading circle
				dotViews[index] = new ImageView(context);
				if (dotImageResId != -1) {
					dotViews[index].setImageResource(dotImageResId);
				} else {
					GradientDrawable dotGradient = new GradientDrawable(
							GradientDrawable.Orientation.TOP_BOTTOM,
							new int[] { 0xFF444444, 0xFF444444 });
					dotGradient.setShape(GradientDrawable.OVAL);
					dotViews[index].setImageDrawable(dotGradient);
				}
				// With showDots every dot starts visible while password is still empty; without it
				// all start hidden.
				dotViews[index].setVisibility(showDots ? View.VISIBLE : View.INVISIBLE);
				RelativeLayout.LayoutParams dotParams = new RelativeLayout.LayoutParams(dpToPx(15), dpToPx(15));
				dotParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				keyCircle.addView(dotViews[index], dotParams);
			}

			// 键盘区域
			LinearLayout middleLayer = new LinearLayout(context);
			LinearLayout.LayoutParams middleParams = new LinearLayout.LayoutParams(-1, -2);
			if (bottomBackgroundResId != -1) {
				middleLayer.setBackgroundResource(bottomBackgroundResId);
			} else {
				// Built-in keypad panel: a flat inner fill inset 1 px inside a gradient rim,
				// rounded only at the bottom to meet the top panel.
				GradientDrawable middleOuterRim = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						new int[] { -9145468, -10856084 });
				middleOuterRim.setShape(GradientDrawable.RECTANGLE);
				middleOuterRim.setGradientRadius(GRADIENT_RADIUS);
				middleOuterRim.setCornerRadii(ROUNDED_BOTTOM_CORNERS);
				GradientDrawable middleInnerrim = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
						new int[] { -6316373, -6316373 });
				middleInnerrim.setShape(GradientDrawable.RECTANGLE);
				middleInnerrim.setGradientRadius(GRADIENT_RADIUS);
				middleInnerrim.setCornerRadii(ROUNDED_BOTTOM_CORNERS);
				LayerDrawable secureModeGradient = new LayerDrawable(new Drawable[] { middleOuterRim,
						middleInnerrim });
				secureModeGradient.setLayerInset(1, 1, 1, 1, 1);
				middleLayer.setBackgroundDrawable(secureModeGradient);
			}
			middleLayer.setOrientation(LinearLayout.VERTICAL);
			layerOut.addView(middleLayer, middleParams);

			// Four rows of three keys in portrait, two rows of six in landscape, twelve buttons
			// either way.
			for (int row = 0; row < (portrait ? 4 : 2); row++) {
				LinearLayout keyRow = new LinearLayout(context);
				// Outer edges get 5 dp and inner edges 2 dp, so adjacent rows sit 2 + 2 = 4 dp
				// apart.
				if (row == 0) {
					keyRow.setPadding(dpToPx(5), dpToPx(5), dpToPx(5), dpToPx(2));
				} else if (portrait ? (row == 3) : (row == 1)) {
					keyRow.setPadding(dpToPx(5), dpToPx(2), dpToPx(5), dpToPx(5));
				} else {
					keyRow.setPadding(dpToPx(5), dpToPx(2), dpToPx(5), dpToPx(2));
				}

				LinearLayout.LayoutParams middleLeftParams = new LinearLayout.LayoutParams(-1, -2);
				// Each row gets an equal weight, so spare height in the keypad panel is shared
				// evenly between rows.
				middleLeftParams.weight = 1.0f;
				keyRow.setOrientation(LinearLayout.HORIZONTAL);
				for (int col = 0; col < (portrait ? 3 : 6); col++) {
					RelativeLayout keyWrapper = new RelativeLayout(context);
					keyWrapper.setPadding(dpToPx(5), 0, dpToPx(5), 0);

					LinearLayout.LayoutParams btnContainerParams = new LinearLayout.LayoutParams(-1, -2);
					// Equal weights give every key wrapper in a row the same width.
					btnContainerParams.weight = 1.0f;
					keyRow.addView(keyWrapper, btnContainerParams);
					keyButtons[buttonCount] = new Button(context);
					// The view id equals the slot index, 0 to 11.
					keyButtons[buttonCount].setId(buttonCount);
					keyButtons[buttonCount].setOnClickListener(this);
					RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(-1, -1);
					// Delete goes at portrait row 3 col 0 (slot 9) or landscape row 0 col 5 (slot
					// 5).
					if (portrait ? (row == 3 && col == 0) : (row == 0 && col == 5)) {
						keyButtons[buttonCount].setText("删除");
						keyButtons[buttonCount].setTextSize(20.0f);
						if (deleteTextColorResId != -1) {
							keyButtons[buttonCount]
									.setTextColor(context.getResources().getColorStateList(deleteTextColorResId));
						} else {
							keyButtons[buttonCount].setTextColor(getCustomColor());
						}
						if (deleteBackgroundResId != -1) {
							keyButtons[buttonCount].setBackgroundResource(deleteBackgroundResId);
						} else {
							keyButtons[buttonCount].setBackgroundDrawable(getKeyBackground());
						}
					} else if (portrait ? (row == 3 && col == 2) : (row == 1 && col == 5)) {
						keyButtons[buttonCount].setText("确认");
						keyButtons[buttonCount].setTextSize(20.0f);
						keyButtons[buttonCount].setTextColor(Color.WHITE);
						// Confirm starts disabled; only refreshPasswordDots enables it, once the
						// sixth dot is visible.
						keyButtons[buttonCount].setEnabled(false);
						if (confirmBackgroundOverrideResId != -1) {
							keyButtons[buttonCount].setBackgroundResource(confirmBackgroundResId);
						} else {
							// StateListDrawable picks the first entry whose states match, so
							// pressed is listed before enabled; the disabled entry uses KEY_COLORS
							// rows 5-6, the same look as a disabled plain key.
							StateListDrawable confirmRecess = new StateListDrawable();
							confirmRecess.addState(
									new int[] { android.R.attr.state_pressed },
									getRegularGradient(CONFIRM_KEY_COLORS, 3));
							confirmRecess.addState(
									new int[] { android.R.attr.state_enabled },
									getRegularGradient(CONFIRM_KEY_COLORS, 1));
							confirmRecess.addState(
									new int[] { -android.R.attr.state_enabled },
									getRegularGradient(KEY_COLORS, 5));
							keyButtons[buttonCount].setBackgroundDrawable(confirmRecess);
						}
					} else {
						// Appending "" turns the digit into the label, which onClick later appends
						// to password as text.
						keyButtons[buttonCount].setText(keyNumbers[row][col] + "");
						keyButtons[buttonCount].setTextSize(20.0f);
						if (keyTextColorResId != -1) {
							keyButtons[buttonCount]
									.setTextColor(context.getResources().getColorStateList(keyTextColorResId));
						} else {
							keyButtons[buttonCount].setTextColor(getCustomColor());
						}
						if (keyTextColorResId != -1) {
							keyButtons[buttonCount].setBackgroundResource(keyBackgroundResId);
						} else {
							keyButtons[buttonCount].setBackgroundDrawable(getKeyBackground());
						}
					}

					btnParams.addRule(RelativeLayout.CENTER_IN_PARENT,
							RelativeLayout.TRUE);
					keyWrapper.addView(keyButtons[buttonCount], btnParams);
					buttonCount++;
				}
				middleLayer.addView(keyRow, middleLeftParams);
			}

			setContentView(layerOut);
		} else {
			setContentView(contentView);
		}
		if (portrait) {
			// Window height is 55% of the display height in portrait and 45% in landscape, applied
			// after the content is set.
			setWindowHeight(0.55);
		} else {
			setWindowHeight(0.45);
		}
	}

	/**
	 * 设置安全键盘布局大小
	 */
	private void setWindowHeight(double where) {
		// Example: on a 1080 x 1920 portrait display with fraction 0.55, height = (int)(1920 *
		// 0.55) = 1056 px and width = (int)(1080 * 0.85) = 918 px.
		Display display = window.getWindowManager().getDefaultDisplay();
		LayoutParams params = window.getAttributes();
		params.height = (int) (display.getHeight() * where);
		params.width = (int) (display.getWidth() * 0.85);
		window.setAttributes(params);
	}

	/**
	 * 转化尺寸
	 * 
	 * @param value
	 *            DP
	 * @return 手机实际像素
	 */
	private int dpToPx(float value) {
		float densityID = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel for positive values: at
		// density 1.5, 5 dp gives 7.5 + 0.5 = 8 px; at density 2.0, 15 dp gives 30.5, cut to 30.
		return (int) (value * densityID + 0.5f);
	}

	@Override
	public void cancel() {
		super.cancel();
		if (listener != null) {
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true marks the touch as consumed, so any view this is attached to as a touch
		// listener gets no further touch handling.
		return true;
	}

	@Override
	public void onClick(View view) {
		// Every view that uses this listener is a Button, so the cast holds; the close button is
		// matched by identity, the others by their label text.
		Button button = (Button) view;
		if (view == closeButton) {
			dismiss();
			if (listener != null) {
			}
		} else if (button.getText().toString().equals("确认")) {
			// Reachable only while confirm is enabled, which takes six digits; the plain string
			// goes to NativeJni.encrypt, and the listener gets the returned string plus the plain
			// length, 6.
			String encrypted = NativeJni.encrypt(password);
			listener.onPasswordEntered(encrypted, password.length());
			// The digits are cleared and the dots and confirm key are reset before the dialog
			// closes.
			password = "";
			refreshPasswordDots(0);
			dismiss();
		} else if (button.getText().toString().equals("删除")) {
			// With showDots, all six dots start visible. The first delete hides them and clears
			// password. Later presses, or any press when showDots is false, drop one digit.
			// Deleting from an empty password does nothing.
			if (deleteArmed && showDots) {
				// Example with showDots: after typing 1 and 2, the first delete clears both
				// digits, not only the 2, because typing leaves deleteArmed true.
				password = "";
				refreshPasswordDots(0);
				deleteArmed = false;
			} else if (!deleteArmed || !showDots) {
				if (password.length() > 0) {
					password = password.substring(0, password.length() - 1);
					refreshPasswordDots(password.length());
				}

			}
		} else {
			// Digits beyond the sixth are ignored, keeping password.length() at most 6.
			if (password.length() < dotViews.length) {
				// Example: password "12" plus key 3 gives "123" and three visible dots.
				password = password + button.getText().toString();
				refreshPasswordDots(password.length());
			}
		}
	}

	/**
	 * 刷新密码圆点显示数量
	 * 
	 * @param length
	 */
	private void refreshPasswordDots(int length) {
		// Shows dots 0 to length-1 and hides the rest: length 3 gives three visible and three
		// hidden.
		for (int index = 0; index < dotViews.length; index++) {
			if (index < length) {
				dotViews[index].setVisibility(View.VISIBLE);
			} else {
				dotViews[index].setVisibility(View.INVISIBLE);
			}
		}
		// Confirm, in the last slot, is enabled exactly when the sixth dot is visible, that is at
		// length 6; this test must come after the loop that sets visibility.
		if (dotViews[dotViews.length - 1].getVisibility() == View.VISIBLE) {
			keyButtons[keyButtons.length - 1].setEnabled(true);
		} else {
			keyButtons[keyButtons.length - 1].setEnabled(false);
		}
	}

	/**
	 * 设置密码回调接口
	 * 
	 * @param passwordListener
	 */
	public final void setPasswordListener(PasswordListener passwordListener) {
		// onClick calls onPasswordEntered on confirm without a null check, so the listener has to
		// be set before six digits can be entered and confirmed.
		listener = passwordListener;
	}

	/*****************
	 * 私有方法
	 ******************/
	/**
	 * 由 PNG 数据生成关闭按钮的状态背景
	 * 
	 * @param context
	 * @param normalImage
	 *            普通状态图片
	 * @param pressedImage
	 *            按下状态图片
	 * @return
	 */
	private static StateListDrawable getPNGBitmapDrawable(Context context, byte normalImage[],
			byte pressedImage[]) {
		// The cast requires the context passed in to be an Activity, else a ClassCastException is
		// thrown.
		Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		Options options = new Options();
		options.inTargetDensity = metrics.densityDpi;
		Bitmap inputBitmap = BitmapFactory.decodeByteArray(normalImage, 0, normalImage.length, options);
		BitmapDrawable normalDrawable = new BitmapDrawable(inputBitmap);
		inputBitmap = BitmapFactory.decodeByteArray(pressedImage, 0, pressedImage.length, options);
		BitmapDrawable pressedDrawable = new BitmapDrawable(inputBitmap);

		StateListDrawable btnStateDrawable = new StateListDrawable();
		// Pressed is listed first so it wins over enabled while the button is held; no entry
		// covers the disabled state.
		btnStateDrawable.addState(
				new int[] { android.R.attr.state_pressed },
				pressedDrawable);
		btnStateDrawable.addState(
				new int[] { android.R.attr.state_enabled },
				normalDrawable);
		return btnStateDrawable;
	}

	/**
	 * Stacks three rounded rectangles: layer 0 uses row 0, layer 1 row index inset 1 px, layer 2
	 * row index+1 inset 2, 4, 2, 3 px, so index+1 must stay inside the array.
	 */
	private static LayerDrawable getRegularGradient(int[][] keyColors, int index) {
		GradientDrawable outerKeyGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				keyColors[0]);
		outerKeyGradient.setShape(GradientDrawable.RECTANGLE);
		outerKeyGradient.setGradientRadius(GRADIENT_RADIUS);
		outerKeyGradient.setCornerRadii(ROUNDED_ALL_CORNERS);
		GradientDrawable innerKeyGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				keyColors[index]);
		innerKeyGradient.setShape(GradientDrawable.RECTANGLE);
		innerKeyGradient.setGradientRadius(GRADIENT_RADIUS);
		innerKeyGradient.setCornerRadii(ROUNDED_ALL_CORNERS);
		GradientDrawable deleteKeyGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
				keyColors[index + 1]);
		deleteKeyGradient.setShape(GradientDrawable.RECTANGLE);
		deleteKeyGradient.setGradientRadius(GRADIENT_RADIUS);
		deleteKeyGradient.setCornerRadii(ROUNDED_ALL_CORNERS);
		LayerDrawable keyGradient = new LayerDrawable(
				new Drawable[] { outerKeyGradient, innerKeyGradient, deleteKeyGradient });
		keyGradient.setLayerInset(1, 1, 1, 1, 1);
		keyGradient.setLayerInset(2, 2, 4, 2, 3);
		return keyGradient;
	}

	private static ColorStateList getCustomColor() {
		// Pressed text is white while enabled and disabled text both use KEY_COLORS[0][0];
		// ColorStateList takes the first matching state set, so pressed must stay first.
		int[][] states = new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[] { android.R.attr.state_enabled },
				new int[] { -android.R.attr.state_enabled } };

		return new ColorStateList(states, new int[] {
				Color.WHITE,
				KEY_COLORS[0][0],
				KEY_COLORS[0][0] });
	}

	private static StateListDrawable getKeyBackground() {
		// Plain keys: pressed uses KEY_COLORS rows 3-4, enabled rows 1-2, disabled rows 5-6; a new
		// drawable is built on every call, so each key gets its own instance.
		StateListDrawable keyStateDrawable = new StateListDrawable();
		keyStateDrawable.addState(new int[] {
				android.R.attr.state_pressed }, getRegularGradient(KEY_COLORS, 3));
		keyStateDrawable.addState(new int[] {
				android.R.attr.state_enabled }, getRegularGradient(KEY_COLORS, 1));
		keyStateDrawable.addState(new int[] {
				-android.R.attr.state_enabled }, getRegularGradient(KEY_COLORS, 5));
		return keyStateDrawable;
	}
}
