/*
 * Shows a one-to-one chat with a student and sends text messages to them. onCreate reads the
 * peer's chat id and nickname from the intent, loads that conversation from the chat manager,
 * marks it read and binds its message list to MessageAdapter. sendText appends each sent message
 * to the same list and refreshes, so the adapter and the sender share one list. The header avatar
 * comes from the image address stored under stuPic.
 */
package com.talnetra.luoyang.tianxia.teacherapp.huanxin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.lidroid.xutils.BitmapUtils;
import com.talnetra.luoyang.tianxia.teacherapp.R;

import java.util.Date;
import java.util.List;

/**
 * 与一名学员聊天：extras userId（学员手机号，聊天账号）、userNick（标题）；头像在 stuPic 配置中
 */
public class ChatActivity extends Activity {
	ImageView backButton, avatarView;
	TextView titleText;
	ListView listView;
	EditText inputEdit;
	Button sendButton;
	String userId, userNick;
	/**
	 * Backs MessageAdapter and is appended to directly by sendText, so it must stay the same list
	 * object for the adapter to see new messages.
	 */
	List<EMMessage> messages;
	MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		userId = getIntent().getStringExtra("userId");
		userNick = getIntent().getStringExtra("userNick");
		backButton = (ImageView) findViewById(R.id.chat_back);
		avatarView = (ImageView) findViewById(R.id.chat_avatar);
		titleText = (TextView) findViewById(R.id.chat_title);
		listView = (ListView) findViewById(R.id.chat_list);
		inputEdit = (EditText) findViewById(R.id.chat_input);
		sendButton = (Button) findViewById(R.id.chat_send);
		titleText.setText(userNick);
		// The preference holds an image address; the empty default skips the avatar load and
		// leaves the view as laid out.
		String pic = getSharedPreferences("stuPic", MODE_PRIVATE).getString("stuPic", "");
		if (pic != null && !pic.equals("")) {
			new BitmapUtils(this).display(avatarView, pic);
		}
		EMConversation conversation = EMChatManager.getInstance().getConversation(userId);
		conversation.markAllMessagesAsRead();
		messages = conversation.getAllMessages();
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		// Scrolls to the newest message so the chat opens at its end.
		listView.setSelection(messages.size() - 1);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText(inputEdit.getText().toString());
			}
		});
	}

	private void sendText(String text) {
		// Blank or whitespace-only input is ignored and the field keeps its text.
		if (text.trim().equals("")) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		// Addresses the message to the student's chat account taken from the intent.
		message.setReceipt(userId);
		try {
			EMChatManager.getInstance().sendMessage(message);
		} catch (EaseMobException e) {
			Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
		}
		inputEdit.setText("");
		messages.add(message);
		adapter.notifyDataSetChanged();
		listView.setSelection(messages.size() - 1);
	}

	/**
	 * Reuses convertView when given, so each row is inflated once and refilled on every call.
	 */
	class MessageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The platform two-line row: text1 carries sender, time and state, text2 carries the
			// body.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			EMMessage message = messages.get(position);
			// Own messages get a fixed label, received ones the student's nickname; a FAIL status
			// adds a marker after the timestamp.
			String who = message.direct == EMMessage.Direct.SEND ? "我" : userNick;
			String state = message.status == EMMessage.Status.FAIL ? "  发送失败" : "";
			((TextView) view.findViewById(android.R.id.text1))
					.setText(who + "  " + DateUtils.getTimestampString(new Date(message.getMsgTime())) + state);
			// Non-text bodies show an empty second line.
			String text = message.getBody() instanceof TextMessageBody
					? ((TextMessageBody) message.getBody()).getMessage() : "";
			((TextView) view.findViewById(android.R.id.text2)).setText(SmileUtils.getSmiledText(ChatActivity.this, text));
			return view;
		}
	}
}
