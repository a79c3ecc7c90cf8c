/*
 * Builds a bottom sheet dialog. builder inflates the layout, wires the cancel row and creates the
 * dialog. Each addSheetItem appends a centred text row whose click reports the row's position and
 * closes the sheet. builder must run before any other method, because the dialog and the content
 * layout are created there.
 */
package com.belnebex.androidqushuiyin.widgets.iosdialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnebex.androidqushuiyin.R;

//底部弹出的选项菜单
public class ActionSheetDialog {
    private final Context context;
    private Dialog dialog;
    private LinearLayout lLayout_content;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        // The cancel row only dismisses; it reports nothing to any item listener.
        view.findViewById(R.id.txt_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Pinned to the bottom of the screen and stretched to full width; the height follows the
        // content.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    //which 从 1 开始
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
        // The index is fixed when the item is added, from the number of rows already in the
        // content layout, so the third item added reports 3.
        final int which = lLayout_content.getChildCount() + 1;
        TextView textView = new TextView(context);
        textView.setText(strItem);
        textView.setTextSize(18);
        textView.setGravity(Gravity.CENTER);
        // The enum's text is a #RRGGBB string that Color.parseColor turns into a colour int.
        textView.setTextColor(Color.parseColor(color.getName()));
        // A 48 dp row height, truncated to whole pixels: at density 2.75 that is 132 px.
        int height = (int) (48 * context.getResources().getDisplayMetrics().density);
        textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        textView.setOnClickListener(v -> {
            // The listener runs before the dismiss; with a null listener the click just closes the
            // sheet.
            if (listener != null) {
                listener.onClick(which);
            }
            dialog.dismiss();
        });
        lLayout_content.addView(textView);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }

    public enum SheetItemColor {
        Blue("#037BFF"), Red("#FD4A2E"), Green("#1AAD19");

        private final String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
