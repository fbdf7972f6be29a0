package com.talnetra.luoyang.tianxia.teacherapp.base;

/**
 * The keys of the pay-password keyboard (PayPasswordDialog): each key's action and, for digits, its digit.
 */
public enum KeyboardEnum {
	zero(ActionEnum.add, "0"), one(ActionEnum.add, "1"), two(ActionEnum.add, "2"), three(ActionEnum.add, "3"),
	four(ActionEnum.add, "4"), five(ActionEnum.add, "5"), sex(ActionEnum.add, "6"), seven(ActionEnum.add, "7"),
	eight(ActionEnum.add, "8"), nine(ActionEnum.add, "9"),
	del(ActionEnum.delete, ""), longdel(ActionEnum.longClick, ""), cancel(ActionEnum.cancel, ""), sure(ActionEnum.sure, "");

	/** What a key does: add a digit, delete one, clear all (long click), cancel or confirm. */
	public enum ActionEnum {
		add, delete, longClick, cancel, sure
	}

	private final ActionEnum type;
	private final String value;

	KeyboardEnum(ActionEnum type, String value) {
		this.type = type;
		this.value = value;
	}

	public ActionEnum getType() {
		return type;
	}

	/** The digit of a digit key, "" for the others. */
	public String getValue() {
		return value;
	}
}
