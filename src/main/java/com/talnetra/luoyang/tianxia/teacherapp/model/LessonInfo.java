/*
 * Seven string fields with plain getters and setters and no logic. The field names do not match
 * the data stored, so fill and read rows by the mapping in the class comment, not by name.
 */
package com.talnetra.luoyang.tianxia.teacherapp.model;

/**
 * A student row. YuyueListActivity and MyStudentActivity store: title = name, price = student_pic,
 * teacherName = status, remark = stid, startTime = last_time, place = num, status = phone.
 */
public class LessonInfo {
	private String title;
	private String price;
	private String teacherName;
	private String remark;
	private String startTime;
	private String place;
	private String status;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	/**
	 * A caller wanting the student's state must read getTeacherName; this getter returns what the
	 * lists store here.
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
