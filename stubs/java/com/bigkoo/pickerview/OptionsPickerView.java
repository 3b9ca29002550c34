// Stand-in for Android-PickerView's OptionsPickerView (com.bigkoo.pickerview), not served by Maven Central:
// a small working replacement written for this project, showing the options as a list dialog.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    private final Context context;
    private final OnOptionsSelectListener listener;
    private List<?> items = Collections.emptyList();

    private OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPicker(List<?> items) {
        this.items = items;
    }

    public void show() {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        new AlertDialog.Builder(context).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calls back on an item tap with a null view and 0 for levels two and three; the
                // library calls back from its confirm button, passing that view.
                listener.onOptionsSelect(which, 0, 0, null);
            }
        }).show();
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(context, listener);
        }
    }
}
