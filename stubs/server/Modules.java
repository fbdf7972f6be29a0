// Stand-in for the backend API: the modules (m=...) the app calls, reading and changing ApiServer's state.
package server;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Handles one request per instance: run() calls call(), which switches on m, reads parameters
 * through str, need, num, date and hm, and finds the caller's teacher with me(). Any Fail becomes
 * a res/msg reply, and for list modules run() adds an empty list under the key that module
 * normally returns.
 */
class Modules {
	static final Set<String> SELECT = Set.of("del_class", "del_simulate", "book_exam");
	static final Set<String> LIST = Set.of("teacher", "class_list", "simulate", "simulate_list", "my_student",
			"bank_card_list", "teacher_comment", "get_income");
	static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
	static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Random RANDOM = new Random();
	final ApiServer s;
	final String m;
	final Map<String, String> p;

	Modules(ApiServer s, String m, Map<String, String> p) {
		this.s = s;
		this.m = m;
		this.p = p;
	}

	static class Fail extends RuntimeException {
		final String res;

		Fail(String res, String msg) {
			super(msg, null, false, false);
			this.res = res;
		}
	}

	Map<String, Object> run(Data.Upload file) {
		try {
			return call(file);
		} catch (Fail f) {
			Map<String, Object> r = ok(f.res, f.getMessage());
			if (LIST.contains(m)) r.put("list", List.of());
			if (m.equals("today_class")) r.put("class_list", List.of());
			if (m.equals("today_simulate")) r.put("simulate_list", List.of());
			if (m.equals("get_salary") && str("date").isEmpty()) r.put("salsry", List.of());
			if (m.equals("find_student")) r.put("info", List.of(map("nickname", "", "pic", "")));
			return r;
		}
	}

	Map<String, Object> call(Data.Upload file) {
		Data.Teacher t;
		switch (m) {
			case "login": {
				need("phone", "password");
				t = s.teacher(str("phone"));
				if (t == null || !t.password.equalsIgnoreCase(str("password"))) throw new Fail("1005", "账号或密码错误");
				// Each login adds a new random token to tokens without removing older ones, so the
				// seed's ident_code values stay valid alongside it.
				String code = UUID.randomUUID().toString().replace("-", "");
				s.tokens.put(code, t.phone);
				return map("res", "1001", "msg", "登录成功", "ident_code", code, "info", List.of(info(t)));
			}
			case "userinfo":
				return map("res", "1001", "msg", "请求成功", "info", List.of(info(me())));
			case "update": {
				need("password");
				if (!str("ident_code").isEmpty()) {
					need("old_password");
					t = me();
					if (!t.password.equalsIgnoreCase(str("old_password"))) throw new Fail("1008", "原密码错误");
				} else {
					need("phone", "code");
					t = s.teacher(str("phone"));
					if (t == null) throw new Fail("1006", "该手机号未注册");
					checkCode(t.phone);
				}
				t.password = str("password");
				return ok("1001", "密码修改成功");
			}
			case "logout":
				s.tokens.remove(str("ident_code"));
				return ok("1001", "退出成功");
			case "app":
				return map("res", "1001", "msg", "请求成功", "app",
						List.of(map("version", s.appVersion, "url", ApiServer.HOST + "/download/" + s.appFile)));
			case "feedback": {
				need("content");
				Data.Feedback f = new Data.Feedback();
				f.content = str("content");
				f.phone = str("phone");
				f.type = str("type");
				f.time = now();
				s.feedback.add(f);
				return ok("1001", "提交成功");
			}
			case "bug": {
				if (file == null) throw new Fail("1005", "缺少必须参数");
				file.ident_code = str("ident_code");
				file.time = now();
				s.uploads.add(file);
				return ok("1001", "上传成功");
			}
			case "message": {
				need("phone");
				int len = 4 + RANDOM.nextInt(3), base = (int) Math.pow(10, len - 1);
				String code = String.valueOf(base + RANDOM.nextInt(9 * base));
				s.smsCodes.put(str("phone"), code);
				// No text message is sent: the code is only printed here and kept in smsCodes,
				// where ApiServer.smsCode() can read it for checkCode().
				System.out.println("[sms] code " + code + " sent to " + str("phone"));
				return ok("1001", "验证码已发送");
			}
			case "teacher":
			case "simulate": {
				t = me();
				Map<String, int[]> days = new TreeMap<>();
				for (Data.Slot x : slots(t, null)) {
					int[] d = days.computeIfAbsent(x.date, k -> new int[2]);
					d[0] += booked(x);
					d[1] += capacity(x);
				}
				List<Object> list = new ArrayList<>();
				days.forEach((day, d) -> list.add(map("day", day, "real_num", "" + d[0], "total_num", "" + d[1])));
				return map("res", "1001", "msg", "请求成功", "list", list);
			}
			case "class_list":
			case "simulate_list": {
				need("ident_code", "date");
				t = me();
				List<Object> list = new ArrayList<>();
				for (Data.Slot x : slots(t, date("date").toString())) {
					Map<String, Object> r = map("id", x.id, "start_time", full(x, x.start_time), "end_time", full(x, x.end_time),
							"num", "" + capacity(x), "book_num", "" + booked(x));
					if (x instanceof Data.Lesson) {
						List<Object> pics = new ArrayList<>();
						for (Data.Booking b : ((Data.Lesson) x).bookings) pics.add(map("pic", ApiServer.pic(s.student(b.stid).pic)));
						r.put("student", pics);
					}
					list.add(r);
				}
				return map("res", "1001", "msg", "请求成功", "list", list);
			}
			case "set_class":
			case "set_simulate": {
				boolean cls = m.equals("set_class");
				need("ident_code", "start_date", "end_date", "start_time", "end_time", "price");
				if (cls) need("num");
				t = me();
				LocalDate a = date("start_date"), b = date("end_date");
				String st = hm("start_time"), et = hm("end_time");
				if (a.isAfter(b)) throw new Fail("1005", "开始日期不能晚于结束日期");
				if (b.isAfter(a.plusDays(366))) throw new Fail("1005", "日期范围太长");
				int price = num("price", -1), n = cls ? num("num", -1) : 0;
				if (cls && (n < 1 || n > 8)) throw new Fail("1005", "人数应在1到8人之间");
				checkSpan(st, et, cls);
				for (LocalDate d = a; !d.isAfter(b); d = d.plusDays(1)) {
					Data.Slot c = clash(t, d.toString(), st, et, "");
					if (c == null) continue;
					if (!cls) throw new Fail("1005", "包车卡时间设置有冲突");
					return map("res", "1005", "msg", "课程时间设置有冲突", "class_time", c.date,
							"start_time", full(c, c.start_time), "end_time", full(c, c.end_time));
				}
				for (LocalDate d = a; !d.isAfter(b); d = d.plusDays(1)) {
					Data.Slot x;
					if (cls) {
						Data.Lesson l = new Data.Lesson();
						l.num = n;
						l.price = price;
						s.lessons.add(l);
						x = l;
					} else {
						Data.Session ss = new Data.Session();
						ss.price = price;
						ss.old_price = num("old_price", price);
						ss.times1 = num("times1", 0);
						ss.times2 = num("times2", 0);
						s.sessions.add(ss);
						x = ss;
					}
					x.id = "" + s.nextId++;
					x.teacher = t.phone;
					x.date = d.toString();
					x.start_time = st;
					x.end_time = et;
				}
				return ok("1001", cls ? "课程设置成功" : "包车卡设置成功");
			}
			case "update_class": {
				need("ident_code", "class_id", "class_date", "start_time", "end_time", "num", "price");
				t = me();
				Data.Lesson l = (Data.Lesson) slot(t, str("class_id"));
				LocalDate d = date("class_date");
				String st = hm("start_time"), et = hm("end_time");
				int n = num("num", -1), price = num("price", -1);
				if (n < 1 || n > 8) throw new Fail("1005", "人数应在1到8人之间");
				if (n < l.bookings.size()) throw new Fail("1005", "人数不能少于已预约人数");
				checkSpan(st, et, true);
				if (clash(t, d.toString(), st, et, l.id) != null) throw new Fail("1005", "课程时间设置有冲突");
				l.date = d.toString();
				l.start_time = st;
				l.end_time = et;
				l.num = n;
				l.price = price;
				return ok("1001", "课程修改成功");
			}
			case "update_simulate": {
				need("ident_code", "csid", "start_time", "end_time", "price");
				t = me();
				Data.Session x = (Data.Session) slot(t, str("csid"));
				String st = hm("start_time"), et = hm("end_time");
				int price = num("price", -1);
				checkSpan(st, et, false);
				if (minutes(et) - minutes(st) < 15 * booked(x)) throw new Fail("1005", "圈数库存不能少于已售圈数");
				if (clash(t, x.date, st, et, x.id) != null) throw new Fail("1005", "包车卡时间设置有冲突");
				x.start_time = st;
				x.end_time = et;
				x.price = price;
				x.old_price = num("old_price", x.old_price);
				x.times1 = num("times1", x.times1);
				x.times2 = num("times2", x.times2);
				return ok("1001", "包车卡修改成功");
			}
			case "del_class":
			case "del_simulate": {
				boolean cls = m.equals("del_class");
				need("ident_code", cls ? "class_id" : "csid");
				t = me();
				Data.Slot x = slot(t, str(cls ? "class_id" : "csid"));
				if (booked(x) > 0) throw new Fail("1005", cls ? "已有学员预约，不能删除" : "已有学员购买，不能删除");
				(cls ? s.lessons : s.sessions).remove(x);
				return ok("1001", "课程删除成功");
			}
			case "today_class": {
				t = me();
				List<Object> list = new ArrayList<>();
				for (Data.Slot x : slots(t, LocalDate.now().toString())) {
					Data.Lesson l = (Data.Lesson) x;
					List<Object> sts = new ArrayList<>();
					for (Data.Booking b : l.bookings) {
						Data.Student st = s.student(b.stid);
						sts.add(map("id", st.id, "name", st.name, "num", "" + st.num, "phone", st.phone,
								"pic", ApiServer.pic(st.pic), "status", b.status));
					}
					list.add(map("id", l.id, "class_time", l.date, "start_time", full(l, l.start_time),
							"end_time", full(l, l.end_time), "num", "" + l.num, "book_num", "" + l.bookings.size(), "student", sts));
				}
				return map("res", "1001", "msg", "请求成功", "class_list", list);
			}
			case "sign_in": {
				need("ident_code", "tcpid", "stid");
				t = me();
				Data.Lesson l = (Data.Lesson) slot(t, str("tcpid"));
				for (Data.Booking b : l.bookings) {
					if (!b.stid.equals(str("stid"))) continue;
					if (b.status.equals("2")) throw new Fail("1007", "该学员已签到");
					b.status = "2";
					Data.Student st = s.student(b.stid);
					st.num++;
					st.last_time = LocalDateTime.now().format(MINUTES);
					return ok("1001", "签到成功");
				}
				throw new Fail("1006", "该学员未预约此课程");
			}
			case "my_student": {
				t = me();
				List<Object> list = new ArrayList<>();
				if (num("page", 0) == 0) {
					for (Data.Student st : s.students) {
						if (st.teacher.equals(t.phone)) list.add(map("stid", st.id, "name", st.name, "student_pic",
								ApiServer.pic(st.pic), "phone", st.phone, "num", "" + st.num, "last_time", st.last_time, "status", st.status));
					}
				}
				return map("res", "1001", "msg", "请求成功", "list", list);
			}
			case "book_exam": {
				need("ident_code", "stids");
				t = me();
				List<Data.Student> chosen = new ArrayList<>();
				for (String id : str("stids").split(",")) {
					Data.Student st = s.student(id.trim());
					if (st == null || !st.teacher.equals(t.phone)) throw new Fail("1006", "学员不存在");
					if (!st.status.isEmpty()) throw new Fail("1007", "学员" + st.name + "已预约");
					chosen.add(st);
				}
				for (Data.Student st : chosen) st.status = "待审核";
				return ok("1001", "预约成功");
			}
			case "find_student": {
				need("ident_code", "phone");
				me();
				Map<String, Object> one = map("nickname", "", "pic", "");
				for (Data.Student st : s.students) {
					if (st.phone.equals(str("phone"))) one = map("nickname", st.nickname, "pic", ApiServer.pic(st.pic));
				}
				return map("res", "1001", "msg", "请求成功", "info", List.of(one));
			}
			case "today_simulate": {
				t = me();
				List<Object> list = new ArrayList<>();
				for (Data.Slot x : slots(t, LocalDate.now().toString())) {
					List<Object> sts = new ArrayList<>();
					for (Data.Order o : s.orders) {
						if (o.session.equals(x.id)) sts.add(map("code", o.order_sn, "id", o.stid, "phone", o.phone, "status", o.status,
								"times1", "" + o.times1, "times2", "" + o.times2, "times", "" + (o.times1 + o.times2), "money", "" + o.money));
					}
					list.add(map("id", x.id, "start_time", full(x, x.start_time), "end_time", full(x, x.end_time), "student", sts));
				}
				return map("res", "1001", "msg", "请求成功", "simulate_list", list);
			}
			case "validate_order_sn": {
				need("ident_code", "order_sn");
				t = me();
				for (Data.Order o : s.orders) {
					Data.Session x = s.session(o.session);
					if (!o.order_sn.equals(str("order_sn")) || !x.teacher.equals(t.phone)) continue;
					if (o.status.equals("2")) throw new Fail("1007", "订单已失效");
					if (LocalDate.parse(x.date).isBefore(LocalDate.now())) throw new Fail("1008", "订单已过期");
					o.status = "2";
					t.balance += o.money;
					return ok("1001", "验证成功");
				}
				throw new Fail("1006", "订单号不存在");
			}
			case "get_salary": {
				t = me();
				List<Object> list = new ArrayList<>();
				for (Data.Salary a : t.salary) {
					int in = a.base_salary + a.zs_salary + a.jg_salary + a.my_salary + a.safe_salary;
					int out = a.repair_fee + a.oil_fee + a.tjmewdb_fee + a.other_fee;
					if (a.date.equals(str("date"))) {
						return map("res", "1001", "msg", "请求成功", "date", a.date, "income", "" + in, "deduct", "" + out,
								"base_salary", "" + a.base_salary, "zs_salary", "" + a.zs_salary, "jg_salary", "" + a.jg_salary,
								"my_salary", "" + a.my_salary, "safe_salary", "" + a.safe_salary, "repair_fee", "" + a.repair_fee,
								"oil_fee", "" + a.oil_fee, "tjmewdb_fee", "" + a.tjmewdb_fee, "other_fee", "" + a.other_fee);
					}
					list.add(map("date", a.date, "income", "" + in, "deduct", "" + out));
				}
				if (!str("date").isEmpty()) throw new Fail("1006", "没有该月的工资数据");
				return map("res", "1001", "msg", "请求成功", "salsry", list);
			}
			case "teacher_comment": {
				t = me();
				List<Object> list = new ArrayList<>();
				for (Data.Comment c : t.comments) {
					Data.Student st = s.student(c.stid);
					list.add(0, map("student_name", st == null ? "" : st.name, "student_pic", st == null ? "" : ApiServer.pic(st.pic),
							"content", c.content, "score", "" + c.score, "add_time", c.add_time));
				}
				return map("res", "1001", "msg", "请求成功", "list", list);
			}
			case "get_income": {
				t = me();
				List<Data.Order> done = new ArrayList<>();
				for (Data.Order o : s.orders) {
					if (o.status.equals("2") && s.session(o.session).teacher.equals(t.phone)) done.add(o);
				}
				done.sort(Comparator.comparing((Data.Order o) -> o.book_time).reversed());
				List<Object> list = new ArrayList<>();
				for (Data.Order o : done) {
					list.add(map("pay_fee", "" + o.money, "phone", o.phone, "book_time", o.book_time, "order_sn", o.order_sn));
				}
				return map("res", "1001", "msg", "请求成功", "money", "" + t.balance, "list", list);
			}
			case "bank_card_list": {
				t = me();
				Data.Card c = t.card;
				return map("res", "1001", "msg", "请求成功", "list", List.of(c == null ? map("id", "", "card", "", "bank", "")
						: map("id", c.id, "card", c.card, "bank", c.bank)));
			}
			case "binding_bank_card": {
				need("ident_code", "card", "bank");
				t = me();
				if (t.card != null) throw new Fail("1006", "暂仅支持绑定一张银行卡");
				if (!str("card").matches("\\d{12,19}")) throw new Fail("1005", "银行卡号有误");
				t.card = new Data.Card();
				t.card.id = "" + s.nextId++;
				t.card.card = str("card");
				t.card.bank = str("bank");
				return ok("1001", "绑定成功");
			}
			case "forget_pay_password": {
				need("ident_code", "code", "password");
				t = me();
				String card = str("bank_card");
				if (!card.isEmpty() && (t.card == null || !t.card.card.equals(card))) throw new Fail("1006", "银行卡号不正确");
				checkCode(t.phone);
				t.pay_password = str("password");
				return ok("1001", "支付密码设置成功");
			}
			case "update_pay_password": {
				need("ident_code", "old_password", "password");
				t = me();
				if (t.pay_password.isEmpty()) throw new Fail("1007", "未设置支付密码");
				if (!t.pay_password.equalsIgnoreCase(str("old_password"))) throw new Fail("1008", "原支付密码错误");
				t.pay_password = str("password");
				return ok("1001", "支付密码修改成功");
			}
			case "get_gomoney": {
				need("ident_code", "pay_password", "tmoney");
				t = me();
				if (t.card == null) throw new Fail("1006", "未绑定银行卡");
				if (!t.card.card.equals(str("bankcard"))) throw new Fail("1006", "银行卡不正确");
				if (t.pay_password.isEmpty()) throw new Fail("1007", "未设置支付密码");
				if (!t.pay_password.equalsIgnoreCase(str("pay_password"))) throw new Fail("1008", "支付密码错误");
				int amount = num("tmoney", 0);
				if (amount <= 0) throw new Fail("1009", "提现金额有误");
				if (amount > t.balance) throw new Fail("10010", "余额不足");
				t.balance -= amount;
				Data.Withdrawal w = new Data.Withdrawal();
				w.teacher = t.phone;
				w.bankcard = t.card.card;
				w.tmoney = amount;
				w.time = now();
				s.withdrawals.add(w);
				return ok("1001", "提现申请已提交");
			}
			default:
				throw new Fail("1005", "模块不存在");
		}
	}

	String str(String k) {
		String v = p.get(k);
		return v == null ? "" : v.trim();
	}

	void need(String... keys) {
		for (String k : keys) {
			if (str(k).isEmpty()) throw new Fail("1005", SELECT.contains(m) ? "缺少必选参数" : "缺少必须参数");
		}
	}

	Data.Teacher me() {
		need("ident_code");
		Data.Teacher t = s.teacher(s.tokens.get(str("ident_code")));
		if (t == null) throw new Fail("1002", "登录状态已过期");
		return t;
	}

	void checkCode(String phone) {
		if (!str("code").equals(s.smsCodes.get(phone))) throw new Fail("1005", "验证码错误");
		s.smsCodes.remove(phone);
	}

	int num(String k, int absent) {
		if (str(k).isEmpty() && absent >= 0) return absent;
		try {
			int n = Integer.parseInt(str(k));
			if (n >= 0) return n;
		} catch (NumberFormatException ignored) {
		}
		throw new Fail("1005", "数据有误");
	}

	LocalDate date(String k) {
		try {
			String[] a = str(k).split("-");
			return LocalDate.of(Integer.parseInt(a[0]), Integer.parseInt(a[1]), Integer.parseInt(a[2].replaceAll("\\D.*", "")));
		} catch (RuntimeException e) {
			throw new Fail("1005", "日期格式有误");
		}
	}

	String hm(String k) {
		try {
			String[] a = str(k).split(":");
			int h = Integer.parseInt(a[0].trim()), mi = Integer.parseInt(a[1].trim());
			if (h < 24 && mi < 60) return String.format("%02d:%02d", h, mi);
		} catch (RuntimeException ignored) {
		}
		throw new Fail("1005", "时间格式有误");
	}

	static int minutes(String hm) {
		return Integer.parseInt(hm.substring(0, 2)) * 60 + Integer.parseInt(hm.substring(3));
	}

	static void checkSpan(String st, String et, boolean cls) {
		if (st.compareTo(et) >= 0) throw new Fail("1005", "结束时间必须晚于开始时间");
		if (!cls && minutes(et) - minutes(st) < 15) throw new Fail("1005", "时间段太短");
	}

	/** The teacher's classes (subject 2 modules) or sessions (subject 3 modules), of one date or all, by time. */
	List<Data.Slot> slots(Data.Teacher t, String date) {
		List<Data.Slot> out = new ArrayList<>();
		boolean cls = Set.of("teacher", "class_list", "set_class", "update_class", "del_class", "today_class", "sign_in").contains(m);
		for (Data.Slot x : cls ? s.lessons : s.sessions) {
			if (x.teacher.equals(t.phone) && (date == null || x.date.equals(date))) out.add(x);
		}
		out.sort(Comparator.comparing((Data.Slot x) -> x.date + x.start_time));
		return out;
	}

	Data.Slot slot(Data.Teacher t, String id) {
		for (Data.Slot x : slots(t, null)) if (x.id.equals(id)) return x;
		throw new Fail("1006", m.contains("simulate") ? "未找到该包车卡" : "未找到该课程");
	}

	Data.Slot clash(Data.Teacher t, String date, String st, String et, String except) {
		for (Data.Slot x : slots(t, date)) {
			if (!x.id.equals(except) && st.compareTo(x.end_time) < 0 && x.start_time.compareTo(et) < 0) return x;
		}
		return null;
	}

	int capacity(Data.Slot x) {
		return x instanceof Data.Lesson ? ((Data.Lesson) x).num : (minutes(x.end_time) - minutes(x.start_time)) / 15;
	}

	int booked(Data.Slot x) {
		if (x instanceof Data.Lesson) return ((Data.Lesson) x).bookings.size();
		int n = 0;
		for (Data.Order o : s.orders) if (o.session.equals(x.id)) n += o.times1 + o.times2;
		return n;
	}

	static String full(Data.Slot x, String hm) {
		return x.date + " " + hm + ":00";
	}

	static String now() {
		return LocalDateTime.now().format(SECONDS);
	}

	static Map<String, Object> info(Data.Teacher t) {
		return map("name", t.name, "pic", ApiServer.pic(t.pic), "gender", t.gender, "phone", t.phone, "sid", t.sid,
				"school_name", t.school_name, "subject", t.subject, "ispay_password", t.pay_password.isEmpty() ? "no" : "yes");
	}

	static Map<String, Object> ok(String res, String msg) {
		return map("res", res, "msg", msg);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> r = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
		return r;
	}
}
