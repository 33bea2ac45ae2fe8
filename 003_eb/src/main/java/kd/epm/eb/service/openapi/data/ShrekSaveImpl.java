/*
 * Saves cells into a model's cube: two verify passes fill one ApiObject, then a BgmdShrekDao
 * writer receives one BGCell per data row, tagged with the business model id. The increment flag
 * is copied into the write option when save starts, so setIncrement must be called before save. An
 * instance keeps the flag across calls to save, and a new instance starts with it false.
 */
package kd.epm.eb.service.openapi.data;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.BgmdOlapWriter;
import kd.epm.eb.common.olapdao.BgmdShrekDao;
import kd.epm.eb.common.olapdao.OlapWriteOption;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.service.openapi.ApiObject;
import kd.epm.eb.service.openapi.impl.AbstractImpl;

/**
 * 开放接口：保存多维数据。
 */
public class ShrekSaveImpl extends AbstractImpl {

    /**
     * Read only when save builds its OlapWriteOption; changing it during a save has no effect on
     * that save.
     */
    private boolean increment = false;

    public static ShrekSaveImpl get(LogStats stats) {
        return new ShrekSaveImpl(stats);
    }

    private ShrekSaveImpl(LogStats stats) {
        super(stats);
    }

    /**
     * 增量保存：写入值与单元格已有值相加，而不是替换。
     */
    public ShrekSaveImpl setIncrement(boolean increment) {
        this.increment = increment;
        return this;
    }

    /**
     * params：modelNumber 体系编码，busModelNumber 业务模型编码（可由数据集得出），datasetNumber 数据集编码，
     * dimensions 维度编码（须与数据集的维度一致），data 为 [[数值, 按 dimensions 顺序的明细成员编码...]...]，
     * 可选 userNumber（按其写入权限校验）。全部行校验通过后一次写入；写入锁定范围的数据时报错，不写入。
     */
    public void save(Map<String, Object> params) {
        // The first pass resolves the model and business model; the second pass receives that
        // ApiObject and adds the dataset, dimensions and rows to it, so the two calls cannot be
        // swapped.
        ApiObject apiObject = verify(params, new String[]{"modelNumber", "busModelNumber"}, Type.ADDNEW, false);
        verify(params, new String[]{"datasetNumber", "dimensions", "shrekSaveData"}, apiObject, Type.ADDNEW, true);
        getStats().addInfo("end-verify.");

        IModelCacheHelper modelCache = getModelCache(apiObject.model.getLong("id"));
        Model model = modelCache.getModelobj();
        String cubeNumber = apiObject.getCubeNumber(model);
        List<String> writeDims = Arrays.asList(apiObject.dimensions);
        OlapWriteOption writeOption = new OlapWriteOption().setIncrement(increment);
        // try-with-resources closes the writer even if a row throws while being added.
        try (BgmdOlapWriter writer = BgmdShrekDao.getInstance().save(modelCache, cubeNumber, writeDims, null, writeOption)) {
            for (Object[] values : apiObject.saveData) {
                // Sized to the dimension count because each row gives exactly one member per
                // dimension.
                Map<String, String> memberMap = new HashMap<>(writeDims.size());
                for (int i = 0; i < writeDims.size(); i++) {
                    // Column 0 holds the value, so dimension i reads column i + 1: dims [Entity,
                    // Account] with row [5, "E1", "A1"] give {Entity=E1, Account=A1} and value 5.
                    // A row shorter than dims + 1 throws ArrayIndexOutOfBoundsException, and a
                    // null member throws NullPointerException.
                    memberMap.put(writeDims.get(i), values[i + 1].toString());
                }
                writer.addValue(new BGCell(memberMap, values[0]), apiObject.busModelId);
            }
        }
        // Counts the rows handed to the writer, not the cells that end up stored.
        getStats().addInfo("end-save.size=" + apiObject.saveData.size());
    }
}
