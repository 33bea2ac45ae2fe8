/*
 * Answers a multidimensional data query: verify turns the request map into an ApiObject, the
 * model's cube number is resolved from the cached model, and a BgmdShrekDao reader streams every
 * matching row into a list that is returned whole. The LogStats handed to get records one entry
 * when verification ends and one when the query ends.
 */
package kd.epm.eb.service.openapi.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.olapdao.BgmdOlapReader;
import kd.epm.eb.common.olapdao.BgmdShrekDao;
import kd.epm.eb.common.olapdao.OlapReadOption;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.service.openapi.ApiObject;
import kd.epm.eb.service.openapi.impl.AbstractImpl;

/**
 * 开放接口：查询多维数据。
 */
public class ShrekQueryImpl extends AbstractImpl {

    public static ShrekQueryImpl get(LogStats stats) {
        return new ShrekQueryImpl(stats);
    }

    private ShrekQueryImpl(LogStats stats) {
        super(stats);
    }

    /**
     * params：modelNumber 体系编码，datasetNumber 数据集编码（EB 体系不需要），data 查询范围 {维度编码: [成员编码...]}，
     * 可选 userNumber（按其读取权限校验）与 perm（false 时不校验权限）。范围只限定给出的维度，其余维度取全部成员；
     * 给出非明细成员时返回其下数据的合计。
     *
     * @return 有值的单元格，每行为 [数值, 数据集各维度的成员编码...]，维度顺序同数据集
     */
    public List<Object[]> query(Map<String, Object> params) {
        // verify builds the ApiObject whose model, dimensions and filters drive everything below,
        // so nothing after this line reads params directly.
        ApiObject apiObject = verify(params, new String[]{"modelNumber", "datasetNumber", "shrekQueryData"}, Type.QUERY, true);
        getStats().addInfo("end-verify.");

        IModelCacheHelper modelCache = getModelCache(apiObject.model.getLong("id"));
        Model model = modelCache.getModelobj();
        String cubeNumber = apiObject.getCubeNumber(model);
        List<String> selectDims = Arrays.asList(apiObject.dimensions);
        // 16 is only the starting capacity; the list grows with the reader, and an empty result
        // returns an empty list rather than null.
        List<Object[]> rows = new ArrayList<>(16);
        // try-with-resources closes the reader even when next throws, in which case the rows
        // gathered so far are dropped with the exception.
        try (BgmdOlapReader reader = BgmdShrekDao.getInstance().read(model, cubeNumber, apiObject.filters, selectDims, new OlapReadOption())) {
            while (reader.hasNext()) {
                rows.add(reader.next());
            }
        }
        // The logged size is the number of rows returned, which lets a caller's stats show an
        // empty result as size=0.
        getStats().addInfo("end-query.size=" + rows.size());
        return rows;
    }
}
