// Stand-in for the backend API: the records it keeps in memory (seeded from seed.json, changed by the modules).
package server;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain records that Gson fills from seed.json; the day fields are offsets from today, which
 * ApiServer.resolve() turns into dates on each start.
 */
public class Data {
	public static class Teacher {
		public String phone, password, name, gender, sid, school_name, subject, pic, ident_code, pay_password = "";
		public int balance;
		public Card card;
		public List<Salary> salary = new ArrayList<>();
		public List<Comment> comments = new ArrayList<>();
	}

	public static class Card {
		public String id, card, bank;
	}

	public static class Student {
		public String id, name, nickname = "", phone, pic, teacher = "", last_time = "", status = "";
		public int num, day;
	}

	public static class Slot {
		public String id, teacher, date, start_time, end_time;
		public int day;
	}

	public static class Lesson extends Slot {
		public int num, price;
		public List<Booking> bookings = new ArrayList<>();
	}

	public static class Booking {
		public String stid, status = "1";
	}

	public static class Session extends Slot {
		public int price, old_price, times1, times2;
	}

	public static class Order {
		public String order_sn, session, stid, phone, status = "1", book_time;
		public int times1, times2, money;
	}

	public static class Salary {
		public String date;
		public int base_salary, zs_salary, jg_salary, my_salary, safe_salary, repair_fee, oil_fee, tjmewdb_fee, other_fee;
	}

	public static class Comment {
		public String stid = "", content, add_time;
		public int score, day;
	}

	public static class Feedback {
		public String content, phone, type, time;
	}

	public static class Upload {
		public String name, ident_code, time;
		public byte[] bytes;
	}

	public static class Withdrawal {
		public String teacher, bankcard, time;
		public int tmoney;
	}
}
