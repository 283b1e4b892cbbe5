/*
 * A ViewGroup that lays out text labels left to right and wraps them onto new lines with an 8 dp
 * gap in both directions. setLabels rebuilds the children, and every label starts unselected. A
 * click flips the label's selected state, restyles it through showState, and reports the change to
 * the listener. onMeasure and onLayout apply the same wrapping rule, so the measured height
 * matches where the labels are actually placed.
 */
package com.garnetix.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 标签控件：标签自动换行排列，可多选，点击切换选中状态
 */
public class LabelsView extends ViewGroup implements View.OnClickListener {

    /**
     * data is the label's text, and position is its index among the children.
     */
    public interface OnLabelSelectChangeListener {
        void onLabelSelectChange(TextView label, Object data, boolean isSelect, int position);
    }

    private OnLabelSelectChangeListener mListener;
    /**
     * Spacing between labels on a line and between lines, in pixels.
     */
    private final int mGap;

    public LabelsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = dp(8);
    }

    /**
     * Replaces every existing label. A fresh TextView is unselected, so showState gives it the
     * grey style.
     */
    public void setLabels(List<String> labels) {
        removeAllViews();
        for (String text : labels) {
            TextView label = new TextView(getContext());
            label.setText(text);
            label.setPadding(dp(12), dp(6), dp(12), dp(6));
            label.setOnClickListener(this);
            showState(label);
            addView(label);
        }
    }

    public void setOnLabelSelectChangeListener(OnLabelSelectChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        TextView label = (TextView) v;
        // The state is flipped before restyling and before notifying, so the listener receives the
        // new value.
        label.setSelected(!label.isSelected());
        showState(label);
        if (mListener != null) {
            mListener.onLabelSelectChange(label, label.getText().toString(), label.isSelected(), indexOfChild(label));
        }
    }

    /**
     * A new rounded background is created on each call. Border and text share one colour: blue
     * when selected, grey otherwise.
     */
    private void showState(TextView label) {
        int color = label.isSelected() ? Color.parseColor("#1488ff") : Color.parseColor("#999999");
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(dp(4));
        background.setStroke(dp(1), color);
        label.setBackground(background);
        label.setTextColor(color);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: at density 1.5, dp(1) is 1.5 + 0.5 = 2 and dp(8) is 12.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an unspecified spec whose size is 0, every label after the first wraps onto its own
        // line.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x > 0 test keeps a label wider than the row on a line by itself instead of
            // leaving an empty line above it.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + mGap;
                lineHeight = 0;
            }
            x += child.getMeasuredWidth() + mGap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
            // x already includes a trailing gap, so the gap is subtracted. Labels 100 and 60 wide
            // with an 8 px gap measure 168, not 176.
            width = Math.max(width, x - mGap);
        }
        // resolveSize honours EXACTLY and AT_MOST specs, so the wrapped size applies only where
        // the parent allows it.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(y + lineHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The row width comes from the final bounds, which match the measured width under the
        // usual exact layout.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = 0, lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += lineHeight + mGap;
                lineHeight = 0;
            }
            child.layout(getPaddingLeft() + x, getPaddingTop() + y, getPaddingLeft() + x + child.getMeasuredWidth(), getPaddingTop() + y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + mGap;
            lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
        }
    }
}
