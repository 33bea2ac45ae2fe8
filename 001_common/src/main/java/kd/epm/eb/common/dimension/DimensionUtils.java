/*
 * Answers display and editing questions about dimensions by looking up a dimension number or
 * member tree model name in fixed sets that are filled once when the class loads. Each check is a
 * plain set membership test, so the caller must pass the same kind of key that the matching set
 * holds. A null or unknown key gives false.
 */
package kd.epm.eb.common.dimension;

import java.util.HashSet;
import java.util.Set;

import kd.epm.eb.common.enums.SysDimensionEnum;

public final class DimensionUtils {

	/**
	 * Mixes dimension numbers such as "Account" with member tree model names, so hasDisable
	 * matches either kind of key.
	 */
	private static final Set<String> DISABLE_DIMS = new HashSet<>();

	private static final Set<String> SIMPLE_NAME_DIMS = new HashSet<>();

	private static final Set<String> SHOW_DIM_MODEL = new HashSet<>();

	/**
	 * Holds both the dimension numbers and the member tree model names for Entity and Account,
	 * plus the user-defined member tree model.
	 */
	private static final Set<String> SHOW_LONG_NAME_DIMS = new HashSet<>();

    /**
     * 带期间含义的维度编码
     */
    private static final Set<String> PERIOD_DIMS = new HashSet<>();

	static {
		DISABLE_DIMS.add("Account");
		DISABLE_DIMS.add("DataType");
		DISABLE_DIMS.add("Version");
		DISABLE_DIMS.add("Metric");
		DISABLE_DIMS.add("Entity");
		DISABLE_DIMS.add("InternalCompany");

        // 系统维度模型
        DISABLE_DIMS.add(SysDimensionEnum.Entity.getMemberTreemodel());
        DISABLE_DIMS.add(SysDimensionEnum.Account.getMemberTreemodel());
        DISABLE_DIMS.add(SysDimensionEnum.DataType.getMemberTreemodel());
        DISABLE_DIMS.add(SysDimensionEnum.Version.getMemberTreemodel());
        DISABLE_DIMS.add(SysDimensionEnum.Metric.getMemberTreemodel());
        DISABLE_DIMS.add(SysDimensionEnum.InternalCompany.getMemberTreemodel());
        DISABLE_DIMS.add("epm_userdefinedmembertree");

		SIMPLE_NAME_DIMS.add(SysDimensionEnum.Entity.getMemberTreemodel());
		SIMPLE_NAME_DIMS.add(SysDimensionEnum.Account.getMemberTreemodel());
		SIMPLE_NAME_DIMS.add("epm_userdefinedmembertree");

		// 是否显示（编码:名称）
		SHOW_DIM_MODEL.add(SysDimensionEnum.Entity.getMemberTreemodel());
		// ChangeType appears only in this set, so its member tree passes isShowShowNumber but is
		// neither disabled nor given a long name.
		SHOW_DIM_MODEL.add(SysDimensionEnum.ChangeType.getMemberTreemodel());
		SHOW_DIM_MODEL.add(SysDimensionEnum.InternalCompany.getMemberTreemodel());
		SHOW_DIM_MODEL.add("epm_userdefinedmembertree");

		// 显示长名称
		SHOW_LONG_NAME_DIMS.add(SysDimensionEnum.Entity.getNumber());
		SHOW_LONG_NAME_DIMS.add(SysDimensionEnum.Account.getNumber());
		SHOW_LONG_NAME_DIMS.add(SysDimensionEnum.Entity.getMemberTreemodel());
		SHOW_LONG_NAME_DIMS.add(SysDimensionEnum.Account.getMemberTreemodel());
		SHOW_LONG_NAME_DIMS.add("epm_userdefinedmembertree");

        PERIOD_DIMS.add(SysDimensionEnum.BudgetPeriod.getNumber());
        PERIOD_DIMS.add(SysDimensionEnum.Year.getNumber());
        PERIOD_DIMS.add(SysDimensionEnum.Period.getNumber());
	}

	public static boolean hasDisable(String memberModel) {
		return DISABLE_DIMS.contains(memberModel);
	}
	
	public static boolean hasSimpleName(String memberModel) {
		return SIMPLE_NAME_DIMS.contains(memberModel);
	}

	/**
	 * True only for the Entity, ChangeType and InternalCompany member tree models and the
	 * user-defined member tree model.
	 */
	public static boolean isShowShowNumber(String memberTreeModel) {
		return SHOW_DIM_MODEL.contains(memberTreeModel);
	}

	public static boolean hasShowLongName(String memberTreeModel) {
		return SHOW_LONG_NAME_DIMS.contains(memberTreeModel);
	}

    /**
     * Matches dimension numbers, not tree models: true only for BudgetPeriod, Year and Period.
     */
    public static boolean isPeriodNumber(String dimensionNumber) {return PERIOD_DIMS.contains(dimensionNumber);}

}
