/*
 * Holds the coach's profile as five strings with getters and setters and no checks; any field
 * never set stays null, so readers must handle null.
 */
package com.talnetra.luoyang.tianxia.teacherapp.model;

/**
 * The coach's profile data (资料): the fields of login's info and of m=userinfo.
 */
public class ZiliaoModel {
	private String name;
	private String pic;
	private String gender;
	private String phone;
	private String schoolName;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
}
