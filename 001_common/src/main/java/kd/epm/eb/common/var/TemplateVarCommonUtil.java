package kd.epm.eb.common.var;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 模板与规则中的维度变量
 */
public class TemplateVarCommonUtil {

    /**
     * Whether the number is the number of a variable of that dimension in the model.
     */
    public static boolean checkIsVar(String number, String dimNumber, Long modelId) {
        // An empty number or dimension number returns false without querying. A null modelId is
        // not checked here and still reaches the query.
        if (StringUtils.isEmpty(number) || StringUtils.isEmpty(dimNumber)) {
            return false;
        }
        // All three conditions must match, so the same variable number under another dimension or
        // model does not count.
        QFilter filter = new QFilter("number", "=", number).and("dimension.number", "=", dimNumber).and("model", "=", modelId);
        return QueryServiceHelper.exists(ReportVarUtil.ENTITY, filter.toArray());
    }
}
