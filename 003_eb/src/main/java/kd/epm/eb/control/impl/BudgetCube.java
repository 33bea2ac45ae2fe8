/*
 * Assigns budget cells to the cube that holds them and trims each cell to that cube's dimensions,
 * so a caller can read each cube once per group.
 */
package kd.epm.eb.control.impl;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * 预算单元格所在的立方体（预算控制与调整单共用）：预算（EB）体系为体系的立方体，含体系的全部维度；其余体系为单元格科目成员所属
 * 数据集的立方体，只含该数据集的维度（同 BgmdShrekDao.queryCommandInfo、ApiObject.getCubeNumber）。
 */
public final class BudgetCube {

    private BudgetCube() {
    }

    /**
     * 单元格按所在立方体分组：立方体编码 -> 单元格键 -> 成员（只留立方体有的维度，次序不变）
     */
    public static <K> Map<String, Map<K, Map<String, String>>> group(IModelCacheHelper helper, Map<K, Map<String, String>> cells) {
        Model model = helper.getModelobj();
        String account = SysDimensionEnum.Account.getNumber();
        Map<String, Map<K, Map<String, String>>> groups = new LinkedHashMap<>(4);
        cells.forEach((key, members) -> {
            String cubeNumber;
            Map<String, Dimension> dimensions;
            // An EB model uses one cube for every cell; otherwise the cell's account member
            // decides the dataset, so each cell must carry an account member.
            if (model.isModelByEB()) {
                cubeNumber = model.getCubeNumber();
                dimensions = helper.getDimensionMap();
            } else {
                Long datasetId = helper.getMember(account, 0L, members.get(account)).getDatasetId();
                cubeNumber = model.getDataset(datasetId).getCubeNumber();
                dimensions = helper.getDimensionMap(datasetId);
            }
            Map<String, String> inCube = new LinkedHashMap<>(members);
            // Dimensions the cube lacks are dropped; the LinkedHashMap copy keeps the rest in
            // order and leaves the caller's map untouched.
            inCube.keySet().retainAll(dimensions.keySet());
            // Cells that share a cube land in one inner map under their own keys, and cubes appear
            // in the order they are first met.
            groups.computeIfAbsent(cubeNumber, k -> new LinkedHashMap<>(8)).put(key, inCube);
        });
        return groups;
    }
}
