/*
 * Holds the string keys that the open API services use to read request parameter maps and to name
 * entity fields in queries and results, plus one integer limit. The services import these
 * statically, so changing a value changes the wire name that callers must send.
 */
package kd.epm.eb.service.openapi;

public final class ApiConstant {

	/**
	 * Result-map keys for the success flag and the error list.
	 */
	public static final String SUCCESS = "success";
	public static final String ERRORS = "errors";

	public static final String USER_Number = "userNumber";

	/**
	 * Request key for the model code. DimensionRelationServiceImpl matches its value against the
	 * model's shownumber field.
	 */
	public static final String MODEL_Number = "modelNumber";

	/**
	 * Request keys read by the relation member query: the target dimension, the business model and
	 * the optional period.
	 */
	public static final String DIMENSION_NUMBER = "dimNumber";
	public static final String BUS_MODEL_NUMBER = "busModelNumber";
	public static final String DATASET_NUMBER = "datasetNumber";
	public static final String VIEW_NUMBER = "viewNumber";
	public static final String CURRENCY_NUMBER = "currencyNumber";
	public static final String PERIOD_NUMBER = "periodNumber";

	/**
	 * 关系方案编码
	 */
	public static final String RELATION_NUMBERS = "relationNumbers";

	public static final String METRIC_NUMBER = "metricNumber";

	/**
	 * map中子维dimension
	 */
	public static final String DIMENSION = "dimension";

	/**
	 * map中维度dimensions
	 */
	public static final String DIMENSIONS = "dimensions";

	/**
	 * map中成员members
	 */
	public static final String MEMBERS = "members";
	/**
	 * shrekSaveData
	 */
	public static final String SHREK_SAVE_DATA = "shrekSaveData";

	/**
	 * 增量保存标识
	 */
	public static final String SHREK_SAVE_INCREMENT = "increment";

	/**
	 * shrekQueryData
	 */
	public static final String SHREK_QUERY_DATA = "shrekQueryData";

	/**
	 * data
	 */
	public static final String SHREK_DATA = "data";

	/**
	 * PROP and PROP_NAME wrap a property key to form a compound field path. For a key x this gives
	 * "prop." + x + ".name" = "prop.x.name".
	 */
	public static final String PROP = "prop.";
	public static final String PROP_NAME = ".name";

	/**
	 * Entity field names used in select lists and DynamicObject getters. For example, "id" is both
	 * selected and read back when resolving a model or business model.
	 */
	public static final String FIELD_ID = "id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_NUMBER = "number";
	public static final String FIELD_SIMPLE_NAME = "simplename";
	public static final String FIELD_AGG_TYPE = "aggoprt";
	public static final String FIELD_PARENT = "parent";
	public static final String FIELD_LONGNUMBER = "longnumber";
	public static final String FIELD_LEVEL = "level";
	public static final String FIELD_DESCRIPTION = "description";
	public static final String FIELD_CURRENCY = "currency";
	public static final String FIELD_IS_LEAF = "isleaf";
	public static final String FIELD_DATASET  = "dataset";
	public static final String FIELD_DISABLE  = "disable";
	/**
	 * An integer limit of 50000 shared by the open API code.
	 */
	public static final int MAX_SIZE = 50000;
}
