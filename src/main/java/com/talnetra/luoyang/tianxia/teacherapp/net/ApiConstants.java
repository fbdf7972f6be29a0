/*
 * Holds string constants only: two base URLs that share one host and index.php script but differ
 * by a teacher directory, plus short lowercase names for account, class, simulation, student and
 * payment requests. Every member is public static final, so callers read the values directly
 * without creating an instance.
 */
package com.talnetra.luoyang.tianxia.teacherapp.net;

/**
 * Api path constants
 */
public class ApiConstants {
	/**
	 * Same host and script name as apiUrl with a teacher directory inserted, so changing the host
	 * means editing both constants.
	 */
	public static final String teacherApiUrl = "https://www.api-host.example/api/teacher/index.php";

	public static final String apiUrl = "https://www.api-host.example/api/index.php";

	public static final String appModule = "app";

	public static final String logout = "logout";

	public static final String teacherModule = "teacher";

	public static final String login = "login";

	public static final String reportBug = "bug";

	public static final String register = "register";

    public static final String update = "update";

    public static final String avatar = "avatar";

    /**
     * Holds the same string as avatar, so code using either constant gets an equal value.
     */
    public static final String avatarEndpoint = "avatar";

    public static final String userInfo = "userinfo";

    /**
     * Values are lowercase with underscores while the Java field names are camelCase; only the
     * value reaches whatever reads these constants.
     */
    public static final String selectCurrentTime = "sel_current_time";

	public static final String teacherComment = "teacher_comment";

    public static final String setClass = "set_class";

    public static final String updateClass = "update_class";

    public static final String deleteClass = "del_class";

    public static final String setSimulate = "set_simulate";

    public static final String updateSimulate = "update_simulate";

    public static final String deleteSimulate = "del_simulate";

    public static final String feedback = "feedback";

    public static final String todayClass = "today_class";

    public static final String classList = "class_list";

    public static final String simulateList = "simulate_list";

    public static final String myStudent = "my_student";

    public static final String signIn = "sign_in";//签到

    public static final String findStudent = "find_student";//找人

    public static final String bookExam = "book_exam";//约考

    /**
     * getSalary and getIncome hold different strings, so using one in place of the other changes
     * the value used.
     */
    public static final String getSalary = "get_salary";//获取薪水

    public static final String simulate = "simulate";//模拟板

    public static final String todaySimulate = "today_simulate";//模拟板
    public static final String validateOrderSn = "validate_order_sn";
    public static final String getIncome= "get_income";

    //支付相关API
    public static final String bindBankCard = "binding_bank_card";//绑定银行
    public static final String bankCardList = "bank_card_list";//查看银行卡
    public static final String forgetPayPassword = "forget_pay_password";//忘记密码
    public static final String getGomoney= "get_gomoney";//提钱
    public static final String updatePayPassword= "update_pay_password";//更新密码
}
