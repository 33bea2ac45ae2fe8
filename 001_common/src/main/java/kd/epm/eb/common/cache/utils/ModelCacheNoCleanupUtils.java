/*
 * Finds the ids of models exempt from cache cleanup. It reads a comma-separated list of model
 * numbers from the t_eb_param row whose fnumber is INIT_MODEL_NUMBER, then looks those numbers up
 * in t_eb_model's fshownumber column. Both queries go through the epm route, and the second runs
 * only when the first yields numbers.
 */
package kd.epm.eb.common.cache.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.StringUtils;

public class ModelCacheNoCleanupUtils {

    /**
     * Bound as the query parameter, not pasted into the SQL text.
     */
    private static final String INIT_MODEL_NUMBER = "INIT_MODEL_NUMBER";

    /**
     * 无需缓存清理的模型id
     *
     */
    public static List<Long> queryNoCleanup() {
        List<Long>    modelIds     = new ArrayList<>(10);
        Set<String>   modelNumbers = new HashSet<>(16);
        try(DataSet   paramDs      = DB.queryDataSet("queryInitParam", BgBaseConstant.epm,
                "select fvalue from t_eb_param where fnumber = ?", new Object[] { INIT_MODEL_NUMBER}
        )) {
            // Only the first matching parameter row is read; a missing row or an empty value
            // leaves the set empty and the result an empty list.
            if (paramDs != null && paramDs.hasNext()) {
                String numbers = paramDs.next().getString(0);
                if (StringUtils.isNotEmpty(numbers)) {
                    // 逗号分隔的模型编码集合
                    modelNumbers.addAll( Arrays.asList(numbers.split(",")));
                }
            }
        }

        // Skipping the query here avoids building an IN clause with no values.
        if (!modelNumbers.isEmpty() ) {
            SqlBuilder sql = new SqlBuilder();
            sql.append("select fid from t_eb_model", new Object[0]);
            sql.appendIn(" where fshownumber", modelNumbers.toArray());
            try(DataSet modelDs = DB.queryDataSet("queryParamModel", BgBaseConstant.epm,sql)) {
                while (modelDs != null && modelDs.hasNext()) {
                    modelIds.add(modelDs.next().getLong(0));
                }
            }
        }
        return modelIds;
    }
}
