/*
 * Shows a short toast with a view's label on long press, above the view or, near the top of the
 * screen, below it. The setup overloads differ only in the text source: content description,
 * string resource or fixed text.
 */
package com.zenneto.lib.materialintro.util;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

public class CheatSheet {

    private static final int ESTIMATED_TOAST_HEIGHT_DIPS = 48;

    public static void setup(View view) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                return CheatSheet.showCheatSheet(view, view.getContentDescription());
            }
        });
    }

    public static void setup(View view, final int textResId) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                return CheatSheet.showCheatSheet(view, view.getContext().getString(textResId));
            }
        });
    }

    public static void setup(View view, final CharSequence text) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                return CheatSheet.showCheatSheet(view, text);
            }
        });
    }

    public static void remove(View view) {
        view.setOnLongClickListener(null);
    }

    private static boolean showCheatSheet(View view, CharSequence text) {
        // Returning false when there is no text leaves the long press unconsumed.
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        int[] screenPos = new int[2];
        Rect displayFrame = new Rect();
        view.getLocationOnScreen(screenPos);
        view.getWindowVisibleDisplayFrame(displayFrame);

        Context context = view.getContext();
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        int viewCenterX = screenPos[0] + viewWidth / 2;
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        // The toast height is estimated from 48 dp; at density 2.0 that is 96 pixels.
        int toastHeight = (int) (ESTIMATED_TOAST_HEIGHT_DIPS * context.getResources().getDisplayMetrics().density);

        Toast cheatSheet = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        // A view whose top is within one toast height of the screen top gets the toast below it,
        // for example a top of 50 with a height of 96.
        boolean showBelow = screenPos[1] < toastHeight;
        if (showBelow) {
            // With CENTER_HORIZONTAL the x offset counts from the screen center, so a view
            // centered at 300 on a 1080-wide screen gives 300 - 540 = -240; y is measured from the
            // visible frame's top, hence the subtraction of displayFrame.top.
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2,
                    screenPos[1] - displayFrame.top + viewHeight);
        } else {
            cheatSheet.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewCenterX - screenWidth / 2,
                    screenPos[1] - displayFrame.top - toastHeight);
        }
        cheatSheet.show();
        return true;
    }
}
