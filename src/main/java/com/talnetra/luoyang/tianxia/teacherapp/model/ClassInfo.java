package com.talnetra.luoyang.tianxia.teacherapp.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One class of today's sign-in list (DayListActivity, SignInAdapter): className = id, classId = class_time,
 * grade = start_time, teacher = num, time = end_time, location = book_num, students = the class's students.
 */
public class ClassInfo {
	private String className;
	private String classId;
	private String grade;
	private String teacher;
	private String time;
	private String location;
	private JSONArray students;

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public JSONArray getStudents() {
		return students;
	}

	public void setStudents(JSONArray students) {
		this.students = students;
	}

	/** The number of students whose status is "2" (signed in, as SignInAdapter shows them). */
	public String getStudentCount() {
		int count = 0;
		if (students != null) {
			for (int i = 0; i < students.length(); i++) {
				JSONObject student = students.optJSONObject(i);
				if (student != null && "2".equals(student.optString("status"))) {
					count++;
				}
			}
		}
		return String.valueOf(count);
	}
}
