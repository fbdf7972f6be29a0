package com.talnetra.luoyang.tianxia.teacherapp.model;

/**
 * The common head of an API reply ({"res": ..., "msg": ...}), read by Gson; callers compare res.
 */
public class ResponseModel {
	private String res;

	public String getRes() {
		return res;
	}
}
