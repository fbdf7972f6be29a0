package com.talnetra.luoyang.tianxia.teacherapp.popup;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.talnetra.luoyang.tianxia.teacherapp.R;

/**
 * Discount rule of a simulate session, 满 man 送 song (laps), or 不优惠, opened on the given values. Its confirm
 * button (R.id.youhui_queren) stores them in prefs "youhui" as man, song and isCheck (true = no discount, with no
 * amounts), then passes the click to the caller's listener.
 */
public class DiscountPickerPopup extends BasePopup {

	public DiscountPickerPopup(final Activity context, String man, String song, boolean noDiscount,
			final View.OnClickListener listener) {
		super(context, R.layout.popup_discount_picker);
		final EditText manText = (EditText) getContentView().findViewById(R.id.youhui_man);
		final EditText songText = (EditText) getContentView().findViewById(R.id.youhui_song);
		final CheckBox none = (CheckBox) getContentView().findViewById(R.id.youhui_none);
		manText.setText(man);
		songText.setText(song);
		none.setChecked(noDiscount);
		getContentView().findViewById(R.id.youhui_queren).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With 不优惠 ticked no amounts are stored, so the caller sends 0 and 0.
				context.getSharedPreferences("youhui", Activity.MODE_PRIVATE).edit()
						.putString("man", none.isChecked() ? "" : manText.getText().toString().trim())
						.putString("song", none.isChecked() ? "" : songText.getText().toString().trim())
						.putBoolean("isCheck", none.isChecked())
						.commit();
				listener.onClick(v);
			}
		});
	}
}
