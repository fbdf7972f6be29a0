/*
 * Holds one comment as EstimationActivity parses it from a teacher_comment list item: name, photo
 * address, content and add time as strings, and the score as a double.
 */
package com.talnetra.luoyang.tianxia.teacherapp.model;

/**
 * A student's comment on the coach, shown by EvaluationAdapter.
 */
public class Comment {
	private String studentName;
	/**
	 * Zero when the item has no numeric score, because the parser reads it with optDouble and
	 * default 0.
	 */
	private double score;
	private String addTime;
	private String content;
	private String studentPic;

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStudentPic() {
		return studentPic;
	}

	public void setStudentPic(String studentPic) {
		this.studentPic = studentPic;
	}
}
