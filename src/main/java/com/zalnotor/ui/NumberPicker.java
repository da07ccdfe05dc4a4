/*
 * A horizontal widget that inflates its own layout with a value text and two buttons. setRange
 * fixes the inclusive range and optional labels and resets to the start; the buttons step by one
 * through changeCurrent, which refuses steps past either end and notifies the listener, while
 * setCurrent clamps silently. Every change redraws the text through updateView.
 */
package com.zalnotor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltefen.es.R;

/**
 * Shows the label of its current value between an increment and a decrement button. Each step
 * stays within the range and tells the listener the old and the new value.
 */
public class NumberPicker extends LinearLayout {

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	private TextView textValue;
	/**
	 * Both ends are inclusive; before setRange both are 0, so the buttons do nothing.
	 */
	private int start;
	private int end;
	private int current;
	private String[] labels;
	private OnChangedListener listener;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);
		textValue = (TextView) findViewById(R.id.number_picker_value);
		findViewById(R.id.increment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCurrent(current + 1);
			}
		});
		findViewById(R.id.decrement).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeCurrent(current - 1);
			}
		});
	}

	/**
	 * labels holds one entry per value from start to end, or is null to show the numbers.
	 */
	public void setRange(int start, int end, String[] labels) {
		this.start = start;
		this.end = end;
		this.labels = labels;
		// Resets to start without calling the listener.
		current = start;
		updateView();
	}

	/**
	 * Sets the value without telling the listener. A value outside the range goes to its nearest
	 * end.
	 */
	public void setCurrent(int current) {
		this.current = Math.max(start, Math.min(end, current));
		updateView();
	}

	public void setOnChangeListener(OnChangedListener listener) {
		this.listener = listener;
	}

	private void changeCurrent(int newValue) {
		// At either end the click is ignored, with no callback.
		if (newValue < start || newValue > end) {
			return;
		}
		int oldValue = current;
		current = newValue;
		updateView();
		// The listener runs after the text already shows the new value.
		if (listener != null) {
			listener.onChanged(this, oldValue, current);
		}
	}

	private void updateView() {
		try {
			// Example: range 5 to 7 with labels {"a","b","c"} shows "b" for 6. A shorter labels
			// array throws here; the exception is printed and the old text stays.
			textValue.setText(labels == null ? String.valueOf(current) : labels[current - start]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
