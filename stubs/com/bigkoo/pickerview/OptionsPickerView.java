// Replacement for PickerView 3.x's OptionsPickerView: a dialog with three linked option lists; the submit text reports the chosen indexes.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String submitText = "确定";
        private String cancelText = "取消";
        private int subCalSize = 17;
        private int titleBgColor = 0xFFF5F5F5;
        private int bgColor = Color.WHITE;
        private int submitColor = 0xFF057DFF;
        private int cancelColor = 0xFF057DFF;
        private int contentTextSize = 18;
        private final int[] select = new int[3];
        private boolean outSideCancelable = true;
        private boolean linkage = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSubmitText(String text) { submitText = text; return this; }

        public Builder setCancelText(String text) { cancelText = text; return this; }

        public Builder setSubCalSize(int size) { subCalSize = size; return this; }

        public Builder setTitleBgColor(int color) { titleBgColor = color; return this; }

        public Builder setBgColor(int color) { bgColor = color; return this; }

        public Builder setSubmitColor(int color) { submitColor = color; return this; }

        public Builder setCancelColor(int color) { cancelColor = color; return this; }

        public Builder setContentTextSize(int size) { contentTextSize = size; return this; }

        public Builder setSelectOptions(int o1, int o2, int o3) {
            select[0] = o1;
            select[1] = o2;
            select[2] = o3;
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) { outSideCancelable = cancelable; return this; }

        public Builder setLinkage(boolean linkage) { this.linkage = linkage; return this; }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder b;
    private final ListView[] wheels = new ListView[3];
    private final int[] selected;
    private List<T> items1;
    private List<List<T>> items2;
    private List<List<List<T>>> items3;

    private OptionsPickerView(Builder builder) {
        b = builder;
        selected = builder.select.clone();
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        items1 = options1;
        items2 = options2;
        items3 = options3;
    }

    public void show() {
        Context c = b.context;
        final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(c);
        bar.setBackgroundColor(b.titleBgColor);
        TextView cancel = button(c, b.cancelText, b.cancelColor, "cancel");
        TextView submit = button(c, b.submitText, b.submitColor, "submit");
        bar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar);
        LinearLayout lists = new LinearLayout(c);
        lists.setBackgroundColor(b.bgColor);
        int height = (int) (220 * c.getResources().getDisplayMetrics().density);
        // Three tappable ListView columns stand in for the library's scrolling wheels. All three
        // always show, and a level with no items shows as an empty column, whereas the library
        // hides a wheel it has no options for.
        for (int i = 0; i < 3; i++) {
            final int column = i;
            wheels[i] = new ListView(c);
            wheels[i].setTag("options" + (i + 1));
            wheels[i].setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // A choice counts only once an item is tapped, not by scrolling. Tapping resets the
            // later columns to their first item and refills them.
            wheels[i].setOnItemClickListener((AdapterView<?> p, View v, int pos, long id) -> select(column, pos));
            lists.addView(wheels[i], new LinearLayout.LayoutParams(0, height, 1));
        }
        root.addView(lists);
        fill(0);
        cancel.setOnClickListener(v -> dialog.dismiss());
        submit.setOnClickListener(v -> {
            dialog.dismiss();
            b.listener.onOptionsSelect(selected[0], selected[1], selected[2], v);
        });
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(b.outSideCancelable);
        Window w = dialog.getWindow();
        w.setGravity(Gravity.BOTTOM);
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    private TextView button(Context c, String text, int color, String tag) {
        TextView t = new TextView(c);
        t.setText(text);
        t.setTextColor(color);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.subCalSize);
        t.setPadding(40, 30, 40, 30);
        t.setTag(tag);
        return t;
    }

    private void select(int column, int pos) {
        selected[column] = pos;
        for (int i = column + 1; i < 3; i++) selected[i] = 0;
        fill(column + 1);
    }

    private void fill(int from) {
        int i1 = b.linkage ? selected[0] : 0;
        int i2 = b.linkage ? selected[1] : 0;
        List<?>[] columns = {items1, at(items2, i1), at(at(items3, i1), i2)};
        for (int i = from; i < 3; i++) {
            List<String> texts = new ArrayList<>();
            // Items are shown as String.valueOf, which is their toString. The library instead
            // shows getPickerViewText for items that implement IPickerViewData.
            for (Object o : columns[i]) texts.add(String.valueOf(o));
            wheels[i].setAdapter(new ArrayAdapter<String>(b.context, android.R.layout.simple_list_item_single_choice, texts) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView t = (TextView) super.getView(position, convertView, parent);
                    t.setTextSize(TypedValue.COMPLEX_UNIT_SP, b.contentTextSize);
                    return t;
                }
            });
            if (selected[i] < texts.size()) wheels[i].setItemChecked(selected[i], true);
        }
    }

    private static <E> List<E> at(List<List<E>> lists, int index) {
        return lists != null && index < lists.size() ? lists.get(index) : Collections.<E>emptyList();
    }
}
