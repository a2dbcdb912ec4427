/*
 * Builds an option dialog. The Builder collects a title and (text, listener) pairs, and create()
 * inflates a layout, adds one row per pair in the order added, and returns a centred dialog 80% of
 * the screen wide. Clicking a row dismisses the dialog first and then runs that row's listener, if
 * it has one. Make every setTitle and addItem call before create(), because later additions don't
 * reach a dialog that already exists.
 */
package com.evbevan.www.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evbevan.www.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项对话框: a title over a list of items. Tapping an item closes the dialog and then runs that
 * item's listener.
 */
public class CustomDialog extends Dialog {

	public interface ItemClickListener {
		public void onClick();
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		/**
		 * names and listeners are parallel lists: addItem appends to both, so index i of one
		 * matches index i of the other, which create() relies on when pairing rows with listeners.
		 */
		private List<String> names = new ArrayList<String>();
		private List<ItemClickListener> listeners = new ArrayList<ItemClickListener>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder addItem(String name, ItemClickListener listener) {
			names.add(name);
			listeners.add(listener);
			return this;
		}

		public CustomDialog create() {
			final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
			LayoutInflater inflater = LayoutInflater.from(context);
			View layout = inflater.inflate(R.layout.dialog_custom_items, null);
			TextView titleView = (TextView) layout.findViewById(R.id.custom_dialog_title);
			// A null title, for example when setTitle was never called, hides the title view
			// instead of showing empty text.
			if (title == null) {
				titleView.setVisibility(View.GONE);
			} else {
				titleView.setText(title);
			}
			LinearLayout items = (LinearLayout) layout.findViewById(R.id.custom_dialog_items);
			for (int i = 0; i < names.size(); i++) {
				TextView item = (TextView) inflater.inflate(R.layout.dialog_custom_item, items, false);
				item.setText(names.get(i));
				final ItemClickListener listener = listeners.get(i);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (listener != null) {
							listener.onClick();
						}
					}
				});
				items.addView(item);
			}
			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(true);
			dialog.getWindow().setGravity(Gravity.CENTER);
			// The width is 80% of the screen width in pixels, truncated, so a 1080 px wide screen
			// gives 864 px; the height follows the content.
			dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			return dialog;
		}
	}
}
