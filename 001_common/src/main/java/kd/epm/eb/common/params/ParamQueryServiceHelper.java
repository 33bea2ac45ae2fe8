/*
 * Every read goes through getString, which runs one query and keeps the first row of the most
 * recently modified settings; the typed getters then convert that text. Child getters parse the
 * stored text as a JSON object and take one key, turning numbers in a list into Long before any
 * string, Long or boolean conversion.
 */
package kd.epm.eb.common.params;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.StringUtils;

/**
 * 参数查询：按模型读取参数设置（t_epbs_param_set，参数由 t_epbs_preset_param 的编码 ParamEnum 名称标识）。
 * <p>
 * 参数值以文本保存：布尔为 "1"/"0"，数值为数字文本，JSON 类参数为 JSON 对象，其下的子参数以键名读取。
 * 模型 0 存平台级参数。未设置的参数：布尔为 false，整数为 0，其他为 null。
 * </p>
 */
public class ParamQueryServiceHelper {

    private static final String SQL = "select s.fparams from t_epbs_param_set s"
            + " inner join t_epbs_preset_param p on p.fid = s.fid"
            + " where p.fnumber = ? and s.fmodelid = ? order by s.fmodifytime desc";

    /**
     * The newest stored value of the parameter for the model, or null.
     */
    public static String getString(Long modelId, ParamEnum param) {
        // A null model id falls back to 0, the platform-level row. The parameter is matched by the
        // enum constant's name.
        Object[] params = {param.name(), modelId == null ? 0L : modelId};
        // The query sorts by modify time descending and reads only the first row, so older rows
        // for the same model and parameter are ignored.
        return DB.query(BgBaseConstant.epm, SQL, params, rs -> rs.next() ? rs.getString(1) : null);
    }

    public static boolean getBoolean(Long modelId, ParamEnum param) {
        return toBoolean(getString(modelId, param));
    }

    public static int getInt(Long modelId, ParamEnum param) {
        String value = getString(modelId, param);
        // Blank text gives 0. Otherwise the trimmed text must be an integer, or parseInt throws
        // NumberFormatException.
        return StringUtils.isEmpty(value) ? 0 : Integer.parseInt(value.trim());
    }

    /**
     * A child of a JSON parameter; numbers in a list come back as Long (ids).
     */
    public static Object getChildValue(Long modelId, ParamEnum param, String key) {
        String value = getString(modelId, param);
        if (StringUtils.isEmpty(value)) {
            return null;
        }
        // Stored text that is not a JSON object makes parseObject throw. A missing key gives null.
        Object child = JSON.parseObject(value).get(key);
        if (child instanceof List) {
            List<Object> values = new ArrayList<>(((List<?>) child).size());
            for (Object item : (List<?>) child) {
                // A stored [3, 7] becomes a list of the Longs 3 and 7. Items that are not numbers
                // are kept unchanged.
                values.add(item instanceof Number ? (Object) ((Number) item).longValue() : item);
            }
            return values;
        }
        return child;
    }

    public static String getChildString(Long modelId, ParamEnum param, String key) {
        Object child = getChildValue(modelId, param, key);
        // A list child turns into its bracketed text, for example "[3, 7]".
        return child == null ? null : String.valueOf(child);
    }

    public static Long getChildLong(Long modelId, ParamEnum param, String key) {
        String child = getChildString(modelId, param, key);
        // Only a scalar child parses. The bracketed text of a list child would make Long.valueOf
        // throw NumberFormatException.
        return StringUtils.isEmpty(child) ? null : Long.valueOf(child.trim());
    }

    public static boolean getChildBoolean(Long modelId, ParamEnum param, String key) {
        return toBoolean(getChildString(modelId, param, key));
    }

    private static boolean toBoolean(String value) {
        // Accepts "1", or "true" in any case. Null, "0" and any other text read as false.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }
}
