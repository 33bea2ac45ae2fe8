/*
 * Holds one rule member combination shown on a page: its data set, dimension-to-member mappings,
 * display names and the raw values collected for it. getValue folds the raw values into one value
 * on first use and caches the result in value. setValue presets or clears that cache. Values added
 * after a non-null result is cached are not reflected until value is set back to null.
 */
package kd.epm.eb.common.rule.showbizrule;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.enums.AggType;
import kd.epm.eb.common.enums.RealDataType;
import kd.epm.eb.common.utils.convert.Convert;

/**
 * 页面展示使用的bizrule业务对象
 */
public class ReportShowBizRuleMemberBo implements Serializable{

	private static final long serialVersionUID = 1571068451058750883L;

	private boolean left;
	private Long dataSetId;
	private String[] dimensionNums;
	private String memberKey;
	private Map<String, String> dimNumberToMemberNumber;
	/**
	 * Defaults to true, so tracing back is allowed unless a caller turns it off.
	 */
	private boolean canTraceBack = true;
	/**
	 * Besides describing the combination, this map supplies the divisor for AVGINCLUDEEMPTY
	 * averaging in getValue.
	 */
	private Map<String, Set<String>> dimToMemMap;
	private Object originValueObject;//原始值
	private String name;
	private String accountName;
	private String refFunctionKey;

	public String getAccountName() {
		return accountName;
	}
	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}
	public boolean isLeft() {
		return left;
	}
	public void setLeft(boolean left) {
		this.left = left;
	}
	
	public Long getDataSetId() {
		return dataSetId;
	}
	public void setDataSetId(Long dataSetId) {
		this.dataSetId = dataSetId;
	}
	public String getMemberKey() {
		return memberKey;
	}
	public void setMemberKey(String memberKey) {
		this.memberKey = memberKey;
	}
	public Map<String, String> getDimNumberToMemberNumber() {
		return dimNumberToMemberNumber;
	}
	public void setDimNumberToMemberNumber(Map<String, String> dimNumberToMemberNumber) {
		this.dimNumberToMemberNumber = dimNumberToMemberNumber;
	}
	public boolean isCanTraceBack() {
		return canTraceBack;
	}
	public void setCanTraceBack(boolean canTraceBack) {
		this.canTraceBack = canTraceBack;
	}
	public Map<String, Set<String>> getDimToMemMap() {
		return dimToMemMap;
	}
	public void setDimToMemMap(Map<String, Set<String>> dimToMemMap) {
		this.dimToMemMap = dimToMemMap;
	}

	/**
	 * Cached aggregate of values, computed lazily by getValue.
	 */
	private Object value;
	/**
	 * Raw values in the order they were added; addValue appends strings here.
	 */
	private List<Object> values = new LinkedList<>();

	private AggType aggType;

	private RealDataType dataType;

	/**
	 * Returns null whenever no raw values exist, even if value was preset. For the BigDecimal data
	 * type, a null aggType or SUM adds the values, and AVG divides the sum by the number of
	 * values. AVGINCLUDEEMPTY divides by the product of member-set sizes, MAX and MIN keep the
	 * extreme, and needAlgoCalc types take the first value. Any other data type takes the first
	 * raw value unconverted. If no branch matches, value stays null and is recomputed on the next
	 * call.
	 */
	public Object getValue() {
		if (values.isEmpty()) {
			return null;
		}
		if (value == null) {
			if (RealDataType.BigDecimal == dataType) {
				BigDecimal newValue = null;
				if (aggType == null || AggType.SUM == aggType) {
					for (Object listValue : values) {
						if (newValue == null) {
							newValue = Convert.toBigDecimal(listValue);
						} else {
							newValue = newValue.add(Convert.toBigDecimal(listValue));
						}
					}
				} else if (AggType.AVG == aggType) {
					for (Object listValue : values) {
						if (newValue == null) {
							newValue = Convert.toBigDecimal(listValue);
						} else {
							newValue = newValue.add(Convert.toBigDecimal(listValue));
						}
					}
					if (newValue != null) {
						// The sum is scaled to 10 places first because divide(divisor,
						// roundingMode) keeps the dividend's scale. Rounding mode 4 is HALF_UP.
						// For example, values 1 and 2 sum to 3.0000000000, which divided by 2
						// gives 1.5000000000.
						newValue = newValue.setScale(10, BigDecimal.ROUND_HALF_UP);
						newValue = newValue.divide(BigDecimal.valueOf(values.size()), 4);
					}
				}else if (AggType.AVGINCLUDEEMPTY == aggType) {
					for (Object listValue : values) {
						if (newValue == null) {
							newValue = Convert.toBigDecimal(listValue);
						} else {
							newValue = newValue.add(Convert.toBigDecimal(listValue));
						}
					}
					if (newValue != null) {
						//除以组合数量-包含分母为空
						int count = 1;
						for (Map.Entry<String, Set<String>> entry : this.getDimToMemMap().entrySet()) {
							count *= entry.getValue().size();
						}

						newValue = newValue.setScale(10, BigDecimal.ROUND_HALF_UP);
						newValue = newValue.divide(BigDecimal.valueOf(count), 4);
					}
				} else if (AggType.MAX == aggType) {
					for (Object listValue : values) {
						if (newValue == null) {
							newValue = Convert.toBigDecimal(listValue);
						} else {
							BigDecimal second = Convert.toBigDecimal(listValue);
							if (second.compareTo(newValue) > 0) {
								newValue = second;
							}
						}
					}
				} else if (AggType.MIN == aggType) {
					for (Object listValue : values) {
						if (newValue == null) {
							newValue = Convert.toBigDecimal(listValue);
						} else {
							BigDecimal second = Convert.toBigDecimal(listValue);
							if (second.compareTo(newValue) < 0) {
								newValue = second;
							}
						}
					}
				}else if(AggType.needAlgoCalc(aggType)){
					newValue = Convert.toBigDecimal(values.get(0));//多个数取第一个值
				}
				value = newValue;
			} else {
				// Non-decimal data is not aggregated; only the first collected value is shown.
				value = values.get(0);
			}
		}
		return value;
	}
	
	

	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Appending does not reset a cached value.
	 */
	public void addValue(String value) {
		values.add(value);
	}

	public List<Object> getValues() {
		return values;
	}

	/**
	 * Replacing the list with an empty one makes getValue return null.
	 */
	public void setValues(List<Object> values) {
		this.values = values;
	}
	public Object getOriginValueObject() {
		return originValueObject;
	}

	public void setOriginValueObject(Object originValueObject) {
		this.originValueObject = originValueObject;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String[] getDimensionNums() {
		return dimensionNums;
	}

	public void setDimensionNums(String[] dimensionNums) {
		this.dimensionNums = dimensionNums;
	}

	public void setAggType(AggType aggType) {
		this.aggType = aggType;
	}

	public AggType getAggType() {
		return aggType;
	}

	public void setDataType(RealDataType dataType) {
		this.dataType = dataType;
	}

	public RealDataType getDataType() {
		return dataType;
	}

	public String getRefFunctionKey() {
		return refFunctionKey;
	}

	public void setRefFunctionKey(String refFunctionKey) {
		this.refFunctionKey = refFunctionKey;
	}
}
