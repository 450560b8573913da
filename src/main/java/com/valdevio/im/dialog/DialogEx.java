/*
 * Provides three builders that inflate custom layouts into a DialogEx with the aleartdialog style.
 * AlertBuilder gives a title, a message and optional OK and cancel buttons; SelectBuilder gives a
 * tappable list; InputBuilder gives a text field with OK and cancel. Each builder only records
 * settings in fields and reads them in create, so setters must come before create, and each create
 * builds a new dialog. Clicks call the supplied listener, if any, before dismissing. The exception
 * is AlertBuilder in mustCallBack mode, where the OK listener moves to the dismiss event.
 */
package com.valdevio.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valdevio.im.R;
import com.valdevio.im.dataFramework.model.KeyValueItem;
import com.valdevio.im.widget.TipsCountEditText;

import java.util.List;

public class DialogEx extends Dialog {
    public DialogEx(Context context, int theme) {
        super(context, theme);
    }

    public DialogEx(Context context) {
        super(context);
    }

    public static class AlertBuilder {
        private Context context;
        private String title;
        private String message;
        private DialogInterface.OnClickListener oklistener;
        private DialogInterface.OnClickListener cancelListener;
        private boolean showOkBtn = false;
        private boolean showCancelBtn = false;
        private String OkBtnText = null;
        private String CancelBtnText = null;
        /**
         * When true, the OK listener is called from the dismiss listener instead of from the OK
         * button, so it runs on every dismiss.
         */
        private boolean mustCallBack; //必须回调

        public AlertBuilder(Context context) {
            this.context = context;
        }

        /**
         * An empty message keeps whatever text the layout gives the content view.
         */
        public AlertBuilder setContent(String title, String message, boolean mustCallBack) {
            this.title = title;
            this.message = message;
            this.mustCallBack = mustCallBack;
            return this;
        }

        /**
         * A null or empty btnText keeps the layout's button label. A null listener still shows the
         * button, which then only dismisses.
         */
        public AlertBuilder setOkBtn(String btnText, DialogInterface.OnClickListener listener) {
            this.showOkBtn = true;
            this.OkBtnText = btnText;
            this.oklistener = listener;
            return this;
        }

        /**
         * Same rules as setOkBtn: null or empty text keeps the layout label, and a null listener
         * only dismisses.
         */
        public AlertBuilder setCandelBtn(String btnText, DialogInterface.OnClickListener listener) {
            this.showCancelBtn = true;
            this.CancelBtnText = btnText;
            this.cancelListener = listener;
            return this;
        }

        public DialogEx create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Final so the click and dismiss listeners below can pass it to the callbacks and
            // dismiss it.
            final DialogEx dialog = new DialogEx(context, R.style.aleartdialog);
            View layout = inflater.inflate(R.layout.dialog_alert, null);
            // With cancelable false, neither the back key nor an outside touch closes the dialog;
            // only the buttons or a dismiss call from code do.
            dialog.setCancelable(false);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the title
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);

            // set the content
            TextView tv_content = (TextView) layout.findViewById(R.id.dialog_content);
            if (!TextUtils.isEmpty(message)) {
                tv_content.setText(message);
            }
            Button btn_ok = ((Button) layout.findViewById(R.id.dialog_ok));
            if (this.showOkBtn) {
                if (!TextUtils.isEmpty(this.OkBtnText)) {
                    btn_ok.setText(this.OkBtnText);
                }
                btn_ok.setVisibility(View.VISIBLE);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With mustCallBack the dismiss listener below calls it, once. The listener
                        // receives which=0 for OK and 1 for cancel, not the
                        // DialogInterface.BUTTON_* constants.
                        if (oklistener != null && !mustCallBack) {
                            oklistener.onClick(dialog, 0);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                // GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
                btn_ok.setVisibility(View.GONE);
            }

            Button btn_cancel = ((Button) layout.findViewById(R.id.dialog_cancel));
            if (this.showCancelBtn) {
                if (!TextUtils.isEmpty(this.CancelBtnText)) {
                    btn_cancel.setText(this.CancelBtnText);
                }
                btn_cancel.setVisibility(View.VISIBLE);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Example: with mustCallBack true and both buttons shown, pressing cancel
                        // calls cancelListener with 1, and the dismiss that follows then calls
                        // oklistener with 0.
                        if (cancelListener != null) {
                            cancelListener.onClick(dialog, 1);
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                btn_cancel.setVisibility(View.GONE);
            }

            dialog.setContentView(layout);

            // Registered only in mustCallBack mode, so without it a dismiss from outside the
            // buttons runs no callback.
            if(this.mustCallBack) {   //必须回调，默认传递确定事件
                dialog.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (oklistener != null) {
                            oklistener.onClick(dialog, 0);
                        }
                    }
                });
            }
            return dialog;
        }
    }

    public static class SelectBuilder {
        private Context context;
        private String title;
        private String message;
        private List<KeyValueItem> items;
        private AdapterView.OnItemClickListener onItemClickListener;

        public SelectBuilder(Context context) {
            this.context = context;
        }

        public SelectBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * ArrayAdapter shows each KeyValueItem's toString in dialog_list_item_text, and the click
         * listener receives the position in this same list.
         */
        public SelectBuilder setItems(List<KeyValueItem> items, AdapterView.OnItemClickListener onItemClickListener) {
            this.items = items;
            this.onItemClickListener = onItemClickListener;
            return this;
        }

        public DialogEx create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Unlike the alert and input dialogs, this one keeps the default cancelable behaviour,
            // so the back key closes it without calling the item listener.
            final DialogEx dialog = new DialogEx(context, R.style.aleartdialog);
            View layout = inflater.inflate(R.layout.dialog_select, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the title
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);

            // set the list
            ListView listView = (ListView)layout.findViewById(R.id.dialog_list);
            ArrayAdapter adapter = new ArrayAdapter(context, R.layout.dialog_list_item, R.id.dialog_list_item_text, items);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The listener runs before dismiss, so the list views it receives are still
                    // attached.
                    if(onItemClickListener != null) {
                        onItemClickListener.onItemClick(parent, view, position, id);
                    }
                    dialog.dismiss();
                }
            });

            dialog.setContentView(layout);
            return dialog;
        }
    }

    public static class InputBuilder {
        private Context context;
        private String title;
        private String message;
        private OnActionListener onActionListener;
        /**
         * A value of 0 or less means create sets no limit on the TipsCountEditText.
         */
        private int inputMaxCount = 0;

        public InputBuilder(Context context) {
            this.context = context;
        }

        public InputBuilder setContent(String title, String message, OnActionListener listener) {
            this.title = title;
            this.message = message;
            this.onActionListener = listener;
            return this;
        }

        public InputBuilder setInputMaxCount(int maxCount) {
            this.inputMaxCount = maxCount;

            return this;
        }

        public DialogEx create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final DialogEx dialog = new DialogEx(context, R.style.aleartdialog);
            View layout = inflater.inflate(R.layout.dialog_input, null);
            dialog.setCancelable(false);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // set the title
            ((TextView) layout.findViewById(R.id.dialog_title)).setText(title);

            // set the content
            TipsCountEditText tv_content = (TipsCountEditText) layout.findViewById(R.id.dialog_content);
            // Here message prefills the editable field, while in AlertBuilder it is read-only
            // text.
            if (!TextUtils.isEmpty(message)) {
                tv_content.setText(message);
            }
            if (this.inputMaxCount > 0) {
                tv_content.setMaxCount(this.inputMaxCount);
            }

            Button btn_ok = ((Button) layout.findViewById(R.id.dialog_ok));
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onActionListener != null) {
                        // Passes the text exactly as typed, without trimming; an empty field gives
                        // an empty string.
                        onActionListener.onOkClick(tv_content.getText().toString());
                    }
                    dialog.dismiss();
                }
            });
            // Both buttons here are always shown and wired; with no listener they only dismiss.
            Button btn_cancel = ((Button) layout.findViewById(R.id.dialog_cancel));

            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(onActionListener != null) {
                        onActionListener.onCancelClick();
                    }
                    dialog.dismiss();
                }
            });

            dialog.setContentView(layout);

            return dialog;
        }

        /**
         * The matching method runs once per button press, and the dialog is dismissed right after
         * it.
         */
        public interface OnActionListener {
            /** 当点击确定时 */
            public void onOkClick(String content);

            /** 当点击取消时 */
            public void onCancelClick();
        }
    }
}
