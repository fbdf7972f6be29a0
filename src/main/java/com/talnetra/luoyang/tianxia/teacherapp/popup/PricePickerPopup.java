package com.talnetra.luoyang.tianxia.teacherapp.popup;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.talnetra.luoyang.tianxia.teacherapp.R;

/**
 * Price of a simulate session: the original price (原价) and the current one (现价), opened on the given values. Its
 * confirm button (R.id.price_queren) stores them in prefs "price" as yuanjia and xianjia, then passes the click to
 * the caller's listener.
 */
public class PricePickerPopup extends BasePopup {

	public PricePickerPopup(final Activity context, String yuanjia, String xianjia, final View.OnClickListener listener) {
		super(context, R.layout.popup_price_picker);
		final EditText original = (EditText) getContentView().findViewById(R.id.price_yuanjia);
		final EditText current = (EditText) getContentView().findViewById(R.id.price_xianjia);
		original.setText(yuanjia);
		current.setText(xianjia);
		getContentView().findViewById(R.id.price_queren).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.getSharedPreferences("price", Activity.MODE_PRIVATE).edit()
						.putString("yuanjia", original.getText().toString().trim())
						.putString("xianjia", current.getText().toString().trim())
						.commit();
				listener.onClick(v);
			}
		});
	}
}
