/*
 * Holds the values of one open-API request after verification, with each request number kept
 * beside the record or id it resolved to. The helper methods derive the cube, the member entity
 * and the member table from those resolved records. Fields are public and mutable and the object
 * makes no checks of its own, so callers must fill model, the dataset maps and dimension before
 * using the helpers.
 */
package kd.epm.eb.service.openapi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.model.BizModel;
import kd.epm.eb.common.permission.pojo.UserInfo;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;

/**
 * 开放接口一次请求校验后的对象：AbstractImpl.verify 按校验项逐个填入，各接口实现再取用。
 */
public class ApiObject {

	/** 请求中的用户编码，及按编码找到的用户（权限按此用户判断） */
	public String userNumber;
	public UserInfo user;

	/** 体系（epm_model） */
	public String modelNumber;
	public DynamicObject model;

	/** 业务模型（eb_businessmodel） */
	public String busModelNumber;
	public DynamicObject busModel;
	public Long busModelId;

	/** 数据集：编码 -> 数据集、ID -> 数据集（eb_dataset） */
	public String datasetNumber;
	/**
	 * Keyed by dataset number. getCubeNumber reads the entry for datasetNumber, so that number
	 * must be a key here on non-EB models.
	 */
	public final Map<String, DynamicObject> datasetMap = new HashMap<>(4);
	public final Map<Long, DynamicObject> datasetIdMap = new HashMap<>(4);

	/** 维度（epm_dimension） */
	public String dimNumber;
	public DynamicObject dimension;

	/** 视图（eb_dimensionview） */
	public String viewNumber;
	public DynamicObject view;

	/** 请求中的维度成员，每个成员一个 Map（number、name、parent、prop.xxx ...） */
	public List<Map<String, Object>> members;

	/** 数据保存/查询：维度编码（顺序同数据中的成员） */
	public String[] dimensions;

	/** 数据保存：每行 [度量值, 成员编码...] */
	public List<Object[]> saveData;

	/** 数据查询：维度编码 -> 成员编码范围 */
	public Map<String, Set<String>> filters;

	/** 币种：请求的币种编码、体系的币种编码 -> ID、默认币种ID */
	public String currencyNumber;
	public Map<String, Long> currencys;
	public Long defaultCurrencyId;

	/**
	 * 是否预算（EB）体系：这类体系没有业务模型、数据集与视图
	 */
	public boolean hasEbModel() {
		return BizModel.isEBByModel(model);
	}

	/**
	 * 多维数据所在的立方体：预算（EB）体系为体系的立方体，否则为请求中数据集的立方体
	 */
	public String getCubeNumber(Model modelObj) {
		// The EB decision is read from the resolved model record, so model must be set before this
		// call. Otherwise the cube comes from the dataset stored under datasetNumber, loaded again
		// by its id.
		if (hasEbModel()) {
			return modelObj.getCubeNumber();
		}
		return ShrekOlapUtils.getCubeNumber(DatasetServiceHelper.getInstance().getDataSet(datasetMap.get(datasetNumber).getLong("id")));
	}

	/**
	 * 维度的成员实体（如 epm_entitymembertree）
	 */
	public String getMemberModel() {
		// Returns null when no dimension was resolved, and getMemberTable then passes that null on
		// to the enum lookup.
		return dimension == null ? null : dimension.getString("membermodel");
	}

	/**
	 * 维度的成员表：预置维度取其成员表，其余（自定义维度）为 t_eb_structofdefined
	 */
	public String getMemberTable() {
		SysDimensionEnum dimEnum = SysDimensionEnum.getEnumByMemberTreemodel(getMemberModel());
		return dimEnum != null ? dimEnum.getMemberTreetable() : "t_eb_structofdefined";
	}
}
