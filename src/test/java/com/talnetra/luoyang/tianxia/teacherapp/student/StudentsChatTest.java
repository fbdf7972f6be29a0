/*
 * Drives the coach's third tab. The students page "one" lists students and opens a chat. The
 * conversations page "two" lists chat conversations newest first, named from the students, with
 * open, long-press delete and pull to refresh. Messages go into the chat manager through send and
 * fromStudent before a page loads, so each test sets who wrote last. openTab reaches a page
 * through the tab fragment's LocalActivityManager, and rows, names and pullDown idle the main
 * looper before asserting.
 */
package com.talnetra.luoyang.tianxia.teacherapp.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.talnetra.luoyang.tianxia.teacherapp.AppTestBase;
import com.talnetra.luoyang.tianxia.teacherapp.MainActivity;
import com.talnetra.luoyang.tianxia.teacherapp.R;
import com.talnetra.luoyang.tianxia.teacherapp.huanxin.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Set;

/** The third tab of a subject "2" coach: my students, the chat with one, and the list of conversations. */
public class StudentsChatTest extends AppTestBase {
	/**
	 * The coach's phone is both the app login and the chat user id that students' messages are
	 * sent to.
	 */
	static final String COACH = "13800000002";
	/**
	 * Kept so openTab logs in only when the test has not done so already.
	 */
	MainActivity main;

	/** Logs the coach in (which signs in to the chat stand-in too) and opens the third tab; returns its page. */
	private Activity openTab(String page) {
		if (main == null) main = login();
		// The more button switches to the third tab; idling lets its fragment attach before it is
		// looked up.
		main.findViewById(R.id.more).performClick();
		idle();
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
		// position 2 is the third tab's fragment.
		Object tabs = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.content + ":2");
		// The tab hosts its pages as child activities in a private LocalActivityManager field,
		// looked up by page id.
		return ((LocalActivityManager) ReflectionHelpers.getField(tabs, "activityManager")).getActivity(page);
	}

	private MainActivity login() {
		server.appVersion = 14;
		return login(COACH, "123456");
	}

	private static void idle() {
		// Runs main-looper tasks that fall due in the next 100 ms, which is short of the 2-second
		// refresh delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Waits for the page's list to show rows, and returns it. */
	private static ListView rows(Activity page, int id) {
		ListView list = (ListView) page.findViewById(id);
		// Child 0 is the list header, so more than one child means at least one data row is laid
		// out.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() > 1);
		idle();
		return list;
	}

	private static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows match on any text they contain; on a miss the error lists every text in the
			// list.
			if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
		}
		throw new AssertionError(text + " not in " + texts(list));
	}

	/** A message from the given student to the coach; the chat then signs in as the coach again. */
	private static void fromStudent(String phone, String text) throws Exception {
		// The chat manager has one signed-in user, so logging in as the student makes the next
		// send come from that student.
		EMChatManager chat = EMChatManager.getInstance();
		chat.login(phone, "pw", null);
		send(COACH, text);
		// Signing back in as the coach is needed, or later sends and conversation lookups would
		// run as the student.
		chat.login(COACH, "CHAT_PASSWORD", null);
	}

	private static void send(String to, String text) throws Exception {
		EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
		m.addBody(new TextMessageBody(text));
		m.setReceipt(to);
		EMChatManager.getInstance().sendMessage(m);
	}

	/** Drags the list down in steps (a row takes the first ones), as a pull to refresh, and waits out its 2-second delay. */
	private static void pullDown(ListView list) {
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Moves y from 40 to 400 in steps of 30, thirteen moves each stamped t + y ms, a steady
		// 390 px drag from the touch at 10.
		for (int y = 40; y <= 400; y += 30) list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** The names shown in the conversation rows, top down. */
	private static List<String> names(ListView list) {
		idle();
		List<String> out = new java.util.ArrayList<>();
		// Starts at 1 to skip the header; rows without a tv_name view are left out.
		for (int i = 1; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_name);
			if (name != null) out.add(name.getText().toString());
		}
		return out;
	}

	private static String lastText(String user) {
		List<EMMessage> all = EMChatManager.getInstance().getConversation(user).getAllMessages();
		// Null when the conversation has no messages; otherwise the newest message's body is read
		// as text.
		return all.isEmpty() ? null : ((TextMessageBody) all.get(all.size() - 1).getBody()).getMessage();
	}

	@Test
	public void studentsListedAndATapOpensTheChatWhereAMessageIsSent() throws Exception {
		Activity page = openTab("one");
		ListView list = rows(page, R.id.mystudent_list);
		List<String> shown = texts(list);
		assertTrue(shown.toString(), shown.containsAll(List.of("王小明", "李小红", "陈大力", "刘芳", "签到2次")));
		assertTrue(shown.contains(server.students.get(2).last_time));
		// meixuesheng is the empty-list hint; it stays hidden once rows load.
		assertFalse(page.findViewById(R.id.meixuesheng).isShown());
		screenshot(main, "students-list");

		View li = row(list, "李小红");
		list.performItemClick(li, list.getPositionForView(li), 0);
		// Robolectric records the intent without launching it, so the chat is built from that
		// intent below.
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("13900000002", intent.getStringExtra("userId"));
		assertEquals("李小红", intent.getStringExtra("userNick"));

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		assertTrue(texts(chat.getWindow().getDecorView()).contains("李小红"));
		EditText input = (EditText) chat.findViewById(R.id.chat_input);
		input.setText("明天八点练车");
		chat.findViewById(R.id.chat_send).performClick();
		idle();
		assertTrue(texts(chat.findViewById(R.id.chat_list)).contains("明天八点练车"));
		assertEquals("", input.getText().toString());
		assertEquals("明天八点练车", lastText("13900000002"));
		screenshot(chat, "students-chat");

		// Input of spaces alone is not sent: the conversation and the chat list each still hold
		// one message.
		input.setText("   ");
		chat.findViewById(R.id.chat_send).performClick();
		idle();
		assertEquals(1, EMChatManager.getInstance().getConversation("13900000002").getMsgCount());
		assertEquals(1, ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getCount());
	}

	@Test
	public void conversationsNewestFirstMatchedToStudentsOpenAndDelete() throws Exception {
		// The three conversations are made in this order, so the 0003 student wrote last and the
		// coach's own message to 0001 is the oldest.
		main = login();
		send("13900000001", "请准时到场");
		fromStudent("13900000004", "下周能约课吗");
		fromStudent("13900000003", "教练明天有课吗");
		Activity page = openTab("two");
		main.findViewById(R.id.title_ask).performClick();
		ListView list = rows(page, R.id.list);
		EMMessage last = EMChatManager.getInstance().getConversation("13900000003").getLastMessage();
		// The top row is the newest: unread count, the chat library's timestamp for its last
		// message, the nickname and the text.
		assertEquals(List.of("1", DateUtils.getTimestampString(new Date(last.getMsgTime())), "大力", "教练明天有课吗"),
				texts(list.getChildAt(1)));
		assertTrue(texts(list.getChildAt(2)).containsAll(List.of("1", "芳芳", "下周能约课吗")));
		assertTrue(texts(list.getChildAt(3)).containsAll(List.of("小明", "请准时到场")));
		// The coach's own last message leaves the 0001 row without an unread count.
		assertFalse(texts(list.getChildAt(3)).contains("1"));
		assertFalse(page.findViewById(R.id.meirenliao).isShown());
		screenshot(main, "students-conversations");

		list.getChildAt(2).findViewById(R.id.re_parent).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("13900000004", intent.getStringExtra("userId"));
		assertEquals("芳芳", intent.getStringExtra("userNick"));

		// A long press asks whether to delete; tv_content2 confirms, which closes the dialog and
		// removes the 0001 conversation from the chat manager.
		list.getChildAt(3).findViewById(R.id.re_parent).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("是否删除此会话及聊天？"));
		dialog.getWindow().findViewById(R.id.tv_content2).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(Set.of("13900000003", "13900000004"), EMChatManager.getInstance().getAllConversations().keySet());
	}

	@Test
	public void pulledConversationsHideTheHintFollowNewRepliesAndADeletedOneLeavesAtOnce() throws Exception {
		main = login();
		Activity page = openTab("two");
		main.findViewById(R.id.title_ask).performClick();
		assertTrue(page.findViewById(R.id.meirenliao).isShown());
		send("13900000001", "请准时到场");
		send("13900000004", "明天练车");
		// The 0001 student replies last, so after the pull that conversation sorts above 0004.
		fromStudent("13900000001", "好的");
		ListView list = (ListView) page.findViewById(R.id.list);
		pullDown(list);
		waitFor(() -> names(list).equals(List.of("小明", "芳芳")));
		assertFalse(page.findViewById(R.id.meirenliao).isShown());
		fromStudent("13900000004", "我下周有空");
		pullDown(list);
		waitFor(() -> names(list).equals(List.of("芳芳", "小明")));

		list.getChildAt(1).findViewById(R.id.re_parent).performLongClick();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_content2).performClick();
		// The deleted row leaves the list at once, without a reload, and the next pull does not
		// bring it back.
		assertEquals(List.of("小明"), names(list));
		list.getChildAt(1).findViewById(R.id.re_parent).performClick();
		assertEquals("13900000001", shadowOf(page).getNextStartedActivity().getStringExtra("userId"));
		pullDown(list);
		waitFor(() -> names(list).equals(List.of("小明")));
	}

	@Test
	public void aLongPressOnlyAsksToDeleteAndReloadsKeepRowsMatchedEvenWhenLookupsFail() throws Exception {
		main = login();
		fromStudent("13900000002", "你好");
		fromStudent("13900000004", "下周能约课吗");
		send("13900000001", "请准时到场");
		Activity page = openTab("two");
		main.findViewById(R.id.title_ask).performClick();
		ListView list = rows(page, R.id.list);
		View row = list.getChildAt(1).findViewById(R.id.re_parent);
		long t = android.os.SystemClock.uptimeMillis();
		// A touch held for 1 s passes the long-press timeout; the dialog must open and the release
		// must not also open a chat.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		idle();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(null, shadowOf(page).getNextStartedActivity());
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_content2).performClick();
		assertEquals(List.of("芳芳", "咨询（13900000002）"), names(list));

		pullDown(list);
		waitFor(() -> names(list).equals(List.of("芳芳", "咨询（13900000002）")));
		// With the server stopped the name lookup fails, so both rows fall back to the phone form,
		// keep their order, and a network-error toast shows.
		server.stop();
		pullDown(list);
		waitFor(() -> names(list).equals(List.of("咨询（13900000004）", "咨询（13900000002）")));
		assertEquals("网络错误！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theConversationsScreenShowsEachLoadOnceAndTheNewOnesWhenItComesBack() throws Exception {
		main = login();
		send("13900000001", "请准时到场");
		fromStudent("13900000004", "下周能约课吗");
		ActivityController<AskActivity> screen = Robolectric.buildActivity(AskActivity.class).setup();
		ListView list = rows(screen.get(), R.id.list);
		// Sleeping lets any second load land first, so the exact match below would catch a row
		// shown twice.
		Thread.sleep(500);
		waitFor(() -> names(list).equals(List.of("芳芳", "小明")));
		list.getChildAt(1).findViewById(R.id.re_parent).performLongClick();
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_content2).performClick();
		assertEquals(List.of("小明"), names(list));

		fromStudent("13900000003", "教练明天有课吗");
		// Leaving and returning reloads: the new 0003 conversation comes on top and the deleted
		// 0004 one stays gone.
		screen.pause().stop().restart().start().resume();
		waitFor(() -> names(list).equals(List.of("大力", "小明")));
	}

	@Test
	public void aSingleConversationWithANamelessStudentShowsItsPhoneAndCancelKeepsIt() throws Exception {
		main = login();
		fromStudent("13900000002", "你好");
		Activity page = openTab("two");
		ListView list = rows(page, R.id.list);
		// A count of 2 is the header plus the one conversation.
		assertEquals(2, list.getCount());
		assertTrue(texts(list.getChildAt(1)).contains("咨询（13900000002）"));

		list.getChildAt(1).findViewById(R.id.re_parent).performLongClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// tv_content3 cancels: the dialog closes and the conversation is kept.
		dialog.getWindow().findViewById(R.id.tv_content3).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(EMChatManager.getInstance().getAllConversations().containsKey("13900000002"));

		list.getChildAt(1).findViewById(R.id.re_parent).performClick();
		ChatActivity chat = startNext(page);
		assertEquals("学员13900000002", ((TextView) chat.findViewById(R.id.chat_title)).getText().toString());
		assertTrue(texts(chat.findViewById(R.id.chat_list)).contains("你好"));
		// signed out of the chat: the message fails, says so, and is kept as failed
		EMChatManager.getInstance().logout(null);
		((EditText) chat.findViewById(R.id.chat_input)).setText("在吗");
		chat.findViewById(R.id.chat_send).performClick();
		idle();
		assertEquals("发送失败", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(chat.findViewById(R.id.chat_list)).contains("在吗"));
		// The failed message sits at adapter position 1, after the received one, with FAIL status.
		assertEquals(EMMessage.Status.FAIL, ((EMMessage) ((ListView) chat.findViewById(R.id.chat_list)).getAdapter().getItem(1)).status);
	}

	@Test
	public void studentsExpiredLoginAndNetworkErrorShowTheirTextsAndKeepTheEmptyHint() throws Exception {
		main = login();
		// Clearing the server's tokens makes the students request fail as an expired login; the
		// loading view hides and the empty hint shows.
		server.tokens.clear();
		Activity page = openTab("one");
		waitFor(() -> "登录状态已过期".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(page.findViewById(R.id.meixuesheng).isShown());
		assertFalse(page.findViewById(R.id.donghuaRelative).isShown());

		server.stop();
		// A pull with the server stopped fails as a network error, and the empty hint stays shown.
		pullDown((ListView) page.findViewById(R.id.mystudent_list));
		waitFor(() -> "网络错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(page.findViewById(R.id.meixuesheng).isShown());
	}
}
