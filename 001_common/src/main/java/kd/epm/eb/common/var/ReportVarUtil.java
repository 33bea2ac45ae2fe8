/*
 * Reads the dimension variables of a model and resolves a variable into member numbers.
 * queryAllVariable loads variables straight from eb_variable. getRealDimByVar tries three sources
 * in order (the caller's assignments, the caller's rows, then the model's cached variables) and
 * throws when none gives a value. The shared splitter turns comma text into an ordered,
 * deduplicated set of trimmed numbers.
 */
package kd.epm.eb.common.var;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.dao.variable.VariableCacheService;
import kd.epm.eb.common.dao.variable.VariableDto;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 维度变量（eb_variable：编码、名称、维度、值）。变量的值是成员编码，多个以逗号分隔。
 */
public class ReportVarUtil {

    /**
     * Entity name used by queryAllVariable.
     */
    public static final String ENTITY = "eb_variable";

    /**
     * All variables of the model, keyed by variable number.
     */
    public static Map<String, VariableDto> queryAllVariable(Long modelId) {
        Map<String, VariableDto> variables = new LinkedHashMap<>();
        // Rows are sorted by number, and the LinkedHashMap keeps that order; a repeated number
        // keeps its last row.
        DynamicObjectCollection rows = QueryServiceHelper.query(ENTITY, "number, dimension.number, value",
                new QFilter("model", "=", modelId).toArray(), "number");
        for (DynamicObject row : rows) {
            VariableDto variable = new VariableDto();
            variable.setNumber(row.getString("number"));
            variable.setDimensionNumber(row.getString("dimension.number"));
            variable.setValues(splitValue(row.getString("value")));
            variables.put(variable.getNumber(), variable);
        }
        return variables;
    }

    /**
     * The member numbers a dimension variable stands for: the value assigned in varValues
     * (dimension number -> variable number -> member numbers) first, then the value of the
     * variable's row in varList (rows with number and value), then the variable's own value in the
     * model. A variable with none of these throws the given message.
     */
    public static Set<String> getRealDimByVar(Long modelId, String varNumber, String dimNumber,
                                              Map<String, Map<String, Set<String>>> varValues, String message,
                                              DynamicObjectCollection varList) {
        if (varValues != null) {
            Map<String, Set<String>> dimValues = varValues.get(dimNumber);
            Set<String> assigned = dimValues == null ? null : dimValues.get(varNumber);
            // An empty assigned set counts as no assignment and falls through to the next source.
            if (assigned != null && !assigned.isEmpty()) {
                return assigned;
            }
        }
        if (varList != null) {
            for (DynamicObject row : varList) {
                // Rows are matched on number only, not dimension, and the first matching row with
                // a non-empty value wins. varNumber must not be null.
                if (varNumber.equals(row.getString("number"))) {
                    Set<String> values = splitValue(row.getString("value"));
                    if (!values.isEmpty()) {
                        return values;
                    }
                }
            }
        }
        if (modelId != null) {
            // Read from the local cache of the model's variables, not from the database.
            VariableDto variable = VariableCacheService.getInstance().listVariableFromLocalCache(modelId)
                    .getVariableDtoMap().get(varNumber);
            // Here the variable's dimension must equal dimNumber, unlike in the row lookup.
            if (variable != null && dimNumber.equals(variable.getDimensionNumber()) && !variable.getValues().isEmpty()) {
                return variable.getValues();
            }
        }
        // Reached when all three sources are empty or absent, including when modelId is null.
        throw new KDBizException(message);
    }

    private static Set<String> splitValue(String value) {
        Set<String> values = new LinkedHashSet<>();
        if (StringUtils.isNotEmpty(value)) {
            // Example: " a, b,,a " gives {a, b}. Blank parts are skipped, and a repeated number is
            // kept once in first-seen order.
            for (String number : value.split(",")) {
                if (StringUtils.isNotEmpty(number.trim())) {
                    values.add(number.trim());
                }
            }
        }
        return values;
    }
}
