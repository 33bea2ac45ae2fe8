package kd.epm.eb.service.olap;

import java.util.List;
import java.util.Map;

/**
 * 多维数据开放服务：按维度成员查询、保存多维数据。
 */
public interface ShrekService {

    /**
     * 查询多维数据：params 含 modelNumber、datasetNumber，data 为 {维度编码: [成员编码...]} 的查询范围。
     *
     * @return 每行为 [数值, 各维度成员编码...]，维度顺序为数据集的维度顺序
     */
    List<Object[]> queryData(Map<String, Object> params);

    /**
     * 保存多维数据：params 含 modelNumber、busModelNumber、datasetNumber、dimensions（维度编码顺序），
     * data 为 [[数值, 各维度成员编码...]...]，写入值替换已有值。
     */
    void saveData(Map<String, Object> params);

    /**
     * 同 saveData，写入值与已有值相加。
     */
    void saveIncrementData(Map<String, Object> params);
}
