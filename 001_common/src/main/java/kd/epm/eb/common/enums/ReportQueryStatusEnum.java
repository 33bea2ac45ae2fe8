/*
 * Maps report query status keys such as lab_submitted to numeric status codes and to localized
 * labels that carry a count. Each constant stores its key, its code, its label already rendered
 * with a count of 0, and the name of the static formatter that renders that label. Lookups between
 * keys, codes and constants are linear scans of values(). getMessage finds a constant by key, then
 * calls its formatter by reflection to put the caller's count into the label.
 */
package kd.epm.eb.common.enums;

import java.lang.reflect.Method;

import kd.bos.dataentity.resource.ResManager;

public enum ReportQueryStatusEnum {
	/**
	 * The third argument is evaluated once, at class initialisation, with a count of 0 and is kept
	 * as the fallback label. The fourth argument must match the name of a static method below that
	 * takes one Object, since getMessage looks it up by that string, so renaming a formatter means
	 * updating the string here too.
	 */
	ALL("lab_all","-1", getAllMessage(0),"getAllMessage"),
	NOTPREPARED("lab_notprepared","0",getNotPreparedMessage(0),"getNotPreparedMessage"),
	PREPARED("lab_prepared","7",getPreparedMessage(0),"getPreparedMessage"),
	SUBMITTED("lab_submitted","3",getSubmittedMessage(0),"getSubmittedMessage"),
	CHECKED("lab_checked","5",getCheckedMessage(0),"getCheckedMessage"),
	OVERDUE("lab_overdue","6",getOverdueMessage(0),"getOverdueMessage"),
	READONLY("lab_readonly","9",getReadOnlyMessage(0),"getReadOnlyMessage"),
	INCOMPLETE("lab_incomplete", "11", getIncomplete(0), "getIncomplete");
		
	private String key;
	private String number;
	private String message;
	private String methodName;
	ReportQueryStatusEnum(String key,String number,String message,String  methodName) {
		this.key=key;
		this.number=number;
		this.message=message;
		this.methodName=methodName;
	}


	/**
	 * Each formatter passes num as the only argument for the %1 slot of its resource text. The
	 * parameter must stay typed Object, because getMessage asks for the exact signature (Object).
	 */
	public static String getAllMessage(Object num) {
		return ResManager.loadResFormat("全部(%1)", "ReportQueryStatusEnum_0", "epm-eb-common", new Object[] { num });
	}

	public static String getNotPreparedMessage(Object num) {
		return ResManager.loadResFormat("未编制(%1)", "ReportQueryStatusEnum_1", "epm-eb-common", new Object[] { num });
	}

	public static String getPreparedMessage(Object num) {
		return ResManager.loadResFormat("编制中(%1)", "ReportQueryStatusEnum_2", "epm-eb-common", new Object[] { num });
	}

	public static String getSubmittedMessage(Object num) {
		return ResManager.loadResFormat("已提交(%1)", "ReportQueryStatusEnum_3", "epm-eb-common", new Object[] { num });
	}

	public static String getCheckedMessage(Object num) {
		return ResManager.loadResFormat("已审核(%1)", "ReportQueryStatusEnum_4", "epm-eb-common", new Object[] { num });
	}

	public static String getOverdueMessage(Object num) {
		return ResManager.loadResFormat("已逾期(%1)", "ReportQueryStatusEnum_6", "epm-eb-common",
				new Object[] { num });

	}

	public static String getReadOnlyMessage(Object num) {
		return ResManager.loadResFormat("分析表(%1)", "ReportQueryStatusEnum_5", "epm-eb-common",
				new Object[] { num });
	}

	public static String getIncomplete(Object num) {
		return ResManager.loadResFormat("审核未通过(%1)", "ReportQueryStatusEnum_7", "epm-eb-common",
				new Object[] { num });
	}

	
	public static String getMessage(String key,Object num) {
		ReportQueryStatusEnum[] values=ReportQueryStatusEnum.values();
		for (ReportQueryStatusEnum e : values) {
			if (e.getKey().equals(key)) {
				Class<ReportQueryStatusEnum> enumClass=ReportQueryStatusEnum.class;
				try {
					// the message method is looked up by its name to fill in the count
					Method method=enumClass.getDeclaredMethod(e.methodName, Object.class);
					// The formatters are static, so invoke gets a null receiver, and its Object
					// result is cast back to String.
					String message=(String) method.invoke(null, num);
					return message;
				} catch (Exception e1) {
					// If the lookup or the call fails, the zero-count label built at class
					// initialisation is returned instead of an error.
					return e.getMessage();
				}
		
			}
		}
		// No constant has this key, so an empty string is returned. A null key also ends here,
		// because equals(null) is false for every constant.
		return "";
	}
	
	public static ReportQueryStatusEnum getEnumByKey(String key) {
		ReportQueryStatusEnum[] values=ReportQueryStatusEnum.values();
		for (ReportQueryStatusEnum e : values) {
			if (e.getKey().equals(key)) {
				return e;
			}
		}
		return null;
	}
	
	/**
	 * For example, lab_submitted gives "3". An unknown or null key gives null rather than
	 * throwing.
	 */
	public static String getNumberByKey(String key) {
		ReportQueryStatusEnum[] values=ReportQueryStatusEnum.values();
		for (ReportQueryStatusEnum e : values) {
			if (e.getKey().equals(key)) {
				return e.getNumber();
			}
		}
		return null;
	}
	
	/**
	 * The codes differ across constants, so at most one matches: "6" gives lab_overdue, and an
	 * unknown code gives null.
	 */
	public static String getKeyByNumber(String number) {
		ReportQueryStatusEnum[] values=ReportQueryStatusEnum.values();
		for (ReportQueryStatusEnum e : values) {
			if (e.getNumber().equals(number)) {
				return e.getKey();
			}
		}
		return null;
	}
	
	
	public String getKey() {
		return key;
	}

	public String getNumber() {
		return number;
	}

	public String getMessage() {
		return message;
	}
	public String getMethodName() {
		return methodName;
	}
	
}
