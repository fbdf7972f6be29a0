/*
 * Plain bean with no logic shared by two schedule lists that fill separate groups of fields per
 * the class comment, so an object built by one list leaves the other group null. The adapter for
 * each list must read only the group its fragment sets.
 */
package com.talnetra.luoyang.tianxia.teacherapp.model;

/**
 * One course slot of a schedule day. ScheduleFragment (class_list) fills classId, startTime, endTime, num,
 * bookNum and studentPics for CourseAdapter; ScheduleFragment2 (simulate_list) fills subject = id, phone = start
 * time, email = end time, address = num, avatar = book_num for PurchaseStatusAdapter.
 */
public class TeacherInfo {
	private String classId;
	private String startTime;
	private String endTime;
	private String num;
	private String bookNum;
	/**
	 * The setter stores the caller's array and the getter returns that same reference, so changes
	 * to the array are seen by every holder.
	 */
	private String[] studentPics;
	/**
	 * From here on the names are reused for simulate_list values: phone and email hold times and
	 * avatar holds a count, not contact data.
	 */
	private String subject;
	private String phone;
	private String email;
	private String address;
	private String avatar;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getBookNum() {
		return bookNum;
	}

	public void setBookNum(String bookNum) {
		this.bookNum = bookNum;
	}

	public String[] getStudentPics() {
		return studentPics;
	}

	public void setStudentPics(String[] studentPics) {
		this.studentPics = studentPics;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
