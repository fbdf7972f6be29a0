/*
 * Builds a six-digit payment-password pad as a plain view rather than a Dialog. Callers show
 * getRootView themselves and receive the result through Callback. init inflates item_paypassword
 * and lets xUtils inject the annotated fields and click handlers into this object, so those fields
 * are null until it returns. Each key press goes from onClick or onDelLongClick to handleKey,
 * which edits the password list and calls refreshBoxes to copy it into the six box views.
 */
package com.talnetra.luoyang.tianxia.teacherapp.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnLongClick;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.base.KeyboardEnum.ActionEnum;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class PayPasswordDialog {
	private View rootView;

	/**
	 * Digits entered so far, one string per key; handleKey caps the list at six.
	 */
	private ArrayList<String> password = new ArrayList<>();

	@ViewInject(R.id.pay_keyboard_del)
	private ImageView deleteButton;
	@ViewInject(R.id.pay_keyboard_zero)
	private TextView zeroButton;
	@ViewInject(R.id.pay_keyboard_one)
	private TextView oneButton;
	@ViewInject(R.id.pay_keyboard_two)
	private TextView twoButton;
	@ViewInject(R.id.pay_keyboard_three)
	private TextView threeButton;
	@ViewInject(R.id.pay_keyboard_four)
	private TextView fourButton;
	@ViewInject(R.id.pay_keyboard_five)
	private TextView fiveButton;
	@ViewInject(R.id.pay_keyboard_sex)
	private TextView sixButton;
	@ViewInject(R.id.pay_keyboard_seven)
	private TextView sevenButton;
	@ViewInject(R.id.pay_keyboard_eight)
	private TextView eightButton;
	@ViewInject(R.id.pay_keyboard_nine)
	private TextView nineButton;
	@ViewInject(R.id.pay_cancel)
	private TextView cancelButton;
	@ViewInject(R.id.pay_sure)
	private TextView sureButton;
	@ViewInject(R.id.pay_box1)
	private TextView box1;
	@ViewInject(R.id.pay_box2)
	private TextView box2;
	@ViewInject(R.id.pay_box3)
	private TextView box3;
	@ViewInject(R.id.pay_box4)
	private TextView box4;
	@ViewInject(R.id.pay_box5)
	private TextView box5;
	@ViewInject(R.id.pay_box6)
	private TextView box6;
	@ViewInject(R.id.pay_title)
	private TextView titleView;
	@ViewInject(R.id.pay_content)
	private TextView contentView;

	private Callback callback;
	private Context context;

	public PayPasswordDialog(String content, Context context, Callback callback) {
		init(content, context, callback);
	}
	
	public static PayPasswordDialog create(String content, Context context,
			Callback callback){
		return new PayPasswordDialog(content, context, callback);
	}

	/**
	 * Calling init again inflates a fresh view and rebinds the fields, but keeps any digits
	 * already held in password.
	 */
	public void init(String content, Context context, Callback callback) {
		this.callback = callback;
		this.context = context;
		rootView = LayoutInflater.from(context).inflate(
				R.layout.item_paypassword, null);
		ViewUtils.inject(this, rootView);
		// The amount is only displayed, wrapped in fixed text: an amount of 50 reads 提现金额：50元.
		contentView.setText("提现金额："+content+"元");
	}

	@OnClick({ R.id.pay_keyboard_zero, R.id.pay_keyboard_one,
			R.id.pay_keyboard_two, R.id.pay_keyboard_three,
			R.id.pay_keyboard_four, R.id.pay_keyboard_five,
			R.id.pay_keyboard_sex, R.id.pay_keyboard_seven,
			R.id.pay_keyboard_eight, R.id.pay_keyboard_nine,
			R.id.pay_keyboard_del, R.id.pay_cancel, R.id.pay_sure })
	private void onClick(View view) {
		// Clicks arrive for all thirteen ids listed above and are matched by identity against the
		// injected views; a view that matches none is ignored.
		if (view == zeroButton) {
			handleKey(KeyboardEnum.zero);
		} else if (view == oneButton) {
			handleKey(KeyboardEnum.one);
		} else if (view == twoButton) {
			handleKey(KeyboardEnum.two);
		} else if (view == threeButton) {
			handleKey(KeyboardEnum.three);
		} else if (view == fourButton) {
			handleKey(KeyboardEnum.four);
		} else if (view == fiveButton) {
			handleKey(KeyboardEnum.five);
		} else if (view == sixButton) {
			handleKey(KeyboardEnum.sex);
		} else if (view == sevenButton) {
			handleKey(KeyboardEnum.seven);
		} else if (view == eightButton) {
			handleKey(KeyboardEnum.eight);
		} else if (view == nineButton) {
			handleKey(KeyboardEnum.nine);
		} else if (view == cancelButton) {
			handleKey(KeyboardEnum.cancel);
		} else if (view == sureButton) {
			handleKey(KeyboardEnum.sure);
		} else if (view == deleteButton) {
			handleKey(KeyboardEnum.del);
		}
	}

	/**
	 * A long press on delete goes to handleKey as longdel; returning false leaves the press
	 * unconsumed.
	 */
	@OnLongClick(R.id.pay_keyboard_del)
	public boolean onDelLongClick(View v) {
		handleKey(KeyboardEnum.longdel);
		return false;
	}

	/**
	 * 处理按钮事件。数字键时加入到password然后放入到每一个小textview上显示。
	 */
	private void handleKey(KeyboardEnum key) {
		// Each key's action type picks the branch; a key whose type matches none of the five does
		// nothing.
		if (key.getType() == ActionEnum.add) {
			// Digits beyond the sixth are dropped without notice.
			if (password.size() < 6) {
				password.add(key.getValue());
				refreshBoxes();
			}
		} else if (key.getType() == ActionEnum.delete) {
			// Delete on an empty password does nothing.
			if (password.size() > 0) {
				password.remove(password.size() - 1);
				refreshBoxes();
			}
		} else if (key.getType() == ActionEnum.cancel) {
			// callback must be non-null here and in the confirm branch, since both call it
			// directly.
			callback.onCancel();
		} else if (key.getType() == ActionEnum.sure) {
			// Confirm with fewer than six digits only shows a toast and keeps the entry; with six,
			// the digits are joined in order, so keys 1, 2, 3, 4, 5, 6 give 123456.
			if (password.size() < 6) {
				Toast.makeText(context, "支付密码必须6位", Toast.LENGTH_SHORT).show();
			} else {
				String pass = "";
				for (int i = 0; i < password.size(); i++) {
					pass += password.get(i);
				}
				callback.onComplete(pass);
			}
		} else if (key.getType() == ActionEnum.longClick) {
			// The long-press action empties the whole entry at once.
			password.clear();
			refreshBoxes();
		}

	}

	/**
	 * 根据password的大小刷新boxs
	 */
	private void refreshBoxes() {
		// Box n shows the nth digit once that many digits have been entered and is blanked
		// otherwise; with three digits, boxes 1 to 3 show them and boxes 4 to 6 are cleared. The
		// list never exceeds six, so no branch handles larger sizes.
		if (password.size() == 0) {
			box1.setText("");
			box2.setText("");
			box3.setText("");
			box4.setText("");
			box5.setText("");
			box6.setText("");
		} else if (password.size() == 1) {
			box1.setText(password.get(0));
			box2.setText("");
			box3.setText("");
			box4.setText("");
			box5.setText("");
			box6.setText("");
		} else if (password.size() == 2) {
			box1.setText(password.get(0));
			box2.setText(password.get(1));
			box3.setText("");
			box4.setText("");
			box5.setText("");
			box6.setText("");
		} else if (password.size() == 3) {
			box1.setText(password.get(0));
			box2.setText(password.get(1));
			box3.setText(password.get(2));
			box4.setText("");
			box5.setText("");
			box6.setText("");
		} else if (password.size() == 4) {
			box1.setText(password.get(0));
			box2.setText(password.get(1));
			box3.setText(password.get(2));
			box4.setText(password.get(3));
			box5.setText("");
			box6.setText("");
		} else if (password.size() == 5) {
			box1.setText(password.get(0));
			box2.setText(password.get(1));
			box3.setText(password.get(2));
			box4.setText(password.get(3));
			box5.setText(password.get(4));
			box6.setText("");
		} else if (password.size() == 6) {
			box1.setText(password.get(0));
			box2.setText(password.get(1));
			box3.setText(password.get(2));
			box4.setText(password.get(3));
			box5.setText(password.get(4));
			box6.setText(password.get(5));
		}
	}

	/**
	 * This is the view the fields and handlers were bound to, and callers place it in their own
	 * container.
	 */
	public View getRootView() {
		return rootView;
	}

	/**
	 * onComplete receives the six joined digits, while onCancel carries no data; clearing or
	 * closing the pad is left to the caller.
	 */
	public interface Callback {
		void onComplete(String password);

		void onCancel();
	}
}
