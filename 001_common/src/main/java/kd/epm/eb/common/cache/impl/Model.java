/*
 * Caches one model's dimensions in three indexes: an ordered list, a map by id and a map by
 * number. It also lazily builds per-dataset and per-business-model entries that hold dimension
 * numbers and view lookups. buildDimensions fills the indexes from the epm_dimension query and can
 * reuse existing Dimension objects. checkDimensionVersion compares a shared check timestamp from
 * CubeUtils with this instance's own and rebuilds only the dimensions whose stored version
 * differs. Each dataset entry copies its view maps from its business-model entry, so invalidating
 * business models also clears datasets. Share members and per-language dimension names are loaded
 * separately on demand.
 */
package kd.epm.eb.common.cache.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.BusModel;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.model.BizModel;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.utils.BusinessModelServiceHelper;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.CubeUtils;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.JSONUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.QFBuilder;

import org.apache.commons.collections4.CollectionUtils;
import org.jetbrains.annotations.NotNull;

/**
 * 模型对象
 */
public class Model extends BaseCache {

	private static final Log log = LogFactory.getLog(Model.class);
	private static final long serialVersionUID = -860952831984613278L;

	/**
	 * checkDimensionVersion sets this back to false on each of its return paths.
	 */
	private boolean checkVersion = false;

	public void setCheckVersion(boolean checkVersion) {
		this.checkVersion = checkVersion;
	}

	public boolean isCheckVersion() {
		return this.checkVersion;
	}

	/**
	 * Last dimension-check timestamp this instance has adopted; 0 means none. It is compared with
	 * the shared value in checkDimensionVersion.
	 */
	private Long checkVersionTime = 0L;

	public Long getCheckVersionTime() {
		return checkVersionTime;
	}

	public void setCheckVersionTime(Long checkVersionTime) {
		this.checkVersionTime = checkVersionTime;
	}

	/**
	 * Filled from the "number" column in of(DynamicObject), while the model number itself comes
	 * from "shownumber".
	 */
	private String cubeNumber = null;

	public final void setCubeNumber(String cubeNumber) {
		this.cubeNumber = cubeNumber;
	}

	public final String getCubeNumber() {
		return cubeNumber;
	}

	private Long version = 0L;
	private Date createTime;

	/**
	 * Also stamps createTime with the current time, so createTime marks when a version was last
	 * set; of(BizModel) never calls this, leaving createTime null there.
	 */
	public void setVersion(Long version) {
		this.version = version;
		this.createTime = new Date();
	}

	public Long getVersion() {
		return version;
	}

	public Date getCreateTime() {
		return createTime;
	}

	private String reportType = "";

	public void setReportType(String reportType) {
		this.reportType = reportType;
	}

	public String getReportType() {
		return reportType;
	}

	private Long dataSourceId = null;

	public void setDataSourceId(Long dataSourceId) {
		this.dataSourceId = dataSourceId;
	}

	public Long getDataSourceId() {
		return dataSourceId;
	}

	private Long creator = null;

	public void setCreator(Long creator) {
		this.creator = creator;
	}

	public Long getCreator() {
		return creator;
	}

	private Long levelLong;

	public Long getLevelLong() {
		return levelLong;
	}

	public void setLevelLong(Long levelLong) {
		this.levelLong = levelLong;
	}

	/**
	 * Ordered by dseq then number when filled by buildDimensions; that method replaces the list
	 * reference rather than editing it.
	 */
	private List<Dimension> dimensions = new ArrayList<Dimension>();

	public List<Dimension> getDimension() {
		return Collections.unmodifiableList(dimensions);
	}

	/**
	 * Lazy per-dataset cache; when createDataSet returns null, ConcurrentHashMap stores no entry,
	 * so an unknown dataset is looked up again on every call.
	 */
	private final Map<Long, Dataset> datasetMap = new ConcurrentHashMap<>();

	public Dataset getDataset(@NotNull Long datasetId) {
		if (IDUtils.isNull(datasetId)) {
			return null;
		}
		// The mapping function reaches busModelMap through getBusModel but never writes to
		// datasetMap itself.
		return datasetMap.computeIfAbsent(datasetId, v -> createDataSet(datasetId));
	}

	private final Map<Long, BusModel> busModelMap = new ConcurrentHashMap<>();

	public BusModel getBusModel(@NotNull Long busModelId) {
		if (IDUtils.isNull(busModelId)) {
			return null;
		}
		return busModelMap.computeIfAbsent(busModelId, v -> createBusModel(busModelId));
	}

	/**
	 * Collects the numbers of the dimensions the business model references (empty if the helper
	 * returns null) plus four view lookups keyed by dimension number.
	 */
	private BusModel createBusModel(Long busModelId) {
		final BusModel busModel = new BusModel(busModelId);
		List<Dimension> dimensionList = BusinessModelServiceHelper.getRefDim(busModelId, getDimension());
		// 获取维度-视图
		Map<String, Long> viewMap = BusinessModelServiceHelper.getViewIds(busModelId);
		// 获取维度-视图(包括基础维度，聚合方案生成基础维度视图)
		Map<String, Long> includeBaseViewMap = BusinessModelServiceHelper.getViewIds(busModelId, true);
		// 获取维度-视图组
		Map<String, Long> viewGroupMap = BusinessModelServiceHelper.getViewGroupIds(busModelId);
		// 获取维度-视图组对应视图
		Map<String, List<Long>> viewGroupViewsMap = BusinessModelServiceHelper
				.getViewGroupViewIdsByBusinessModel(busModelId);

		List<String> dimNumbers = new ArrayList<>(16);
		if (dimensionList != null) {
			for (Dimension d : dimensionList) {
				dimNumbers.add(d.getNumber());
			}
		}
		busModel.setDimensionList(dimNumbers);
		busModel.setViewMap(viewMap);
		busModel.setIncludeBaseViewMap(includeBaseViewMap);
		busModel.setViewGroupViewsMap(viewGroupViewsMap);
		busModel.setViewGroupMap(viewGroupMap);
		return busModel;
	}

	/**
	 * Returns null when the dataset cannot be loaded or has no business model, so neither case is
	 * cached. Otherwise it takes its view maps from the business-model entry, or empty maps if
	 * that entry is null.
	 */
	private Dataset createDataSet(Long datasetId) {
		Dataset dataset = Dataset.of(DatasetServiceHelper.loadDatasets(datasetId));
		if (dataset == null) {
			return null;
		}
		// 获取模型
		DynamicObject busModelObj = DatasetServiceHelper.getBusModelObjByDataset(datasetId);
		if (busModelObj == null) {
			return null;
		}
		long busModelId = busModelObj.getLong("id");
		dataset.setBusModelId(busModelId);
		List<Dimension> dimensionList = DatasetServiceHelper.getRefDim(datasetId, getDimension());
		List<String> numbers = new ArrayList<>(16);
		dimensionList.forEach(f -> numbers.add(f.getNumber()));
		dataset.setDimensionList(numbers);
		// 获取数据集立方体编码
		dataset.setCubeNumber(ShrekOlapUtils.getCubeNumber(dataset));

		// Resolving the business model here populates busModelMap as a side effect, which is why
		// reBuilderByBusModel must also drop datasets.
		BusModel busModel = getBusModel(busModelId);

		if (busModel == null) {
			dataset.setViewMap(Collections.emptyMap());
			dataset.setIncludeBaseViewMap(Collections.emptyMap());
			dataset.setViewGroupViewsMap(Collections.emptyMap());
			dataset.setViewGroupMap(Collections.emptyMap());
		} else {
			dataset.setViewMap(busModel.getViewMap());
			dataset.setIncludeBaseViewMap(busModel.getIncludeBaseViewMap());
			dataset.setViewGroupViewsMap(busModel.getViewGroupViewsMap());
			dataset.setViewGroupMap(busModel.getViewGroupMap());
		}

		return dataset;
	}

	/**
	 * A null or 0 id falls back to every model dimension, while an unknown dataset yields an empty
	 * list. A dataset dimension number missing from dimensionNumMap becomes a null element.
	 */
	public List<Dimension> getDimensionByDataset(@NotNull Long datasetId) {
		if (datasetId == null || datasetId == 0) {
			log.error("budget-olap-log : warring:datasetId");
			return getDimension();
		}
		Dataset dataset = getDataset(datasetId);
		if (dataset == null) {
			log.error("budget-olap-log : " + String.format("warring:datasetId=%s, dimensionSize = 0", datasetId));
			return Collections.emptyList();
		}
		return getDimensionList(dataset.getDimensionList());
	}

	/**
	 * Keeps the input order and size; an unknown number adds a null rather than being skipped,
	 * unlike the String[] overload.
	 */
	public List<Dimension> getDimensionList(Collection<String> dimNumbers) {
		List<Dimension> list = new ArrayList<>(16);
		if (dimNumbers == null || dimNumbers.isEmpty()) {
			return list;
		}
		dimNumbers.forEach(f -> list.add(getDimension(f)));
		return list;
	}

	public Map<String, Long> getViewsByDataSet(@NotNull Long dataSetId) {
		Dataset dataset = getDataset(dataSetId);
		if (dataset == null) {
			return Collections.emptyMap();
		}
		return dataset.getViewMap();
	}

	public Map<String, Long> getViewGroupsByDataSet(@NotNull Long dataSetId) {
		Dataset dataset = getDataset(dataSetId);
		if (dataset == null) {
			return Collections.emptyMap();
		}
		return dataset.getViewGroupMap();
	}

	public Map<String, List<Long>> getViewGroupViewsByDataSet(@NotNull Long dataSetId) {
		Dataset dataset = getDataset(dataSetId);
		if (dataset == null) {
			return Collections.emptyMap();
		}
		return dataset.getViewGroupViewsMap();
	}

	/**
	 * Null when the dataset is unknown or has no view for that dimension number.
	 */
	public Long getViewByDataSetAndDimNumber(@NotNull Long dataSetId, String dimNumber) {
		return getViewsByDataSet(dataSetId).get(dimNumber);
	}

	/**
	 * Reads the same view-group-to-views map as getViewGroupViewsByDataSet, keyed by dimension
	 * number.
	 */
	public List<Long> getViewsByDataSetAndDimNumber(@NotNull Long dataSetId, String dimNumber) {
		return getViewsByDataSetAndViewGroup(dataSetId).get(dimNumber);
	}

	public Map<String, List<Long>> getViewsByDataSetAndViewGroup(@NotNull Long dataSetId) {
		Dataset dataset = getDataset(dataSetId);
		if (dataset == null) {
			return Collections.emptyMap();
		}
		return dataset.getViewGroupViewsMap();
	}

	public String getDataSetNumberByDataSet(@NotNull Long dataSetId) {
		Dataset dataset = getDataset(dataSetId);
		if (dataset == null) {
			return null;
		}
		return dataset.getNumber();
	}

	/**
	 * Same lookups as the dataset variants but against the business-model cache; each returns null
	 * for an unknown id or number.
	 */
	public Long getViewByBusModelAndDimNumber(@NotNull Long busModelId, String dimNumber) {
		return getViewsByBusModel(busModelId).get(dimNumber);
	}

	public Long getViewGroupByBusModelAndDimNumber(@NotNull Long busModelId, String dimNumber) {
		return getViewGroupsByBusModel(busModelId).get(dimNumber);
	}

	public Long getViewGroupByDataSetAndDimNumber(@NotNull Long dataSetId, String dimNumber) {
		return getViewGroupsByDataSet(dataSetId).get(dimNumber);
	}

	public List<Long> getViewsByBusModelAndDimNumber(@NotNull Long busModelId, String dimNumber) {
		return getViewsByBusModelAndViewGroup(busModelId).get(dimNumber);
	}

	public Map<String, List<Long>> getViewsByBusModelAndViewGroup(@NotNull Long busModelId) {
		BusModel busModel = getBusModel(busModelId);
		if (busModel == null) {
			return Collections.emptyMap();
		}
		return busModel.getViewGroupViewsMap();
	}

	public Map<String, Long> getViewsByDataSetIncludeBase(@NotNull Long dataSetId) {
		Dataset dataset = getDataset(dataSetId);
		if (dataset == null) {
			return Collections.emptyMap();
		}
		return dataset.getIncludeBaseViewMap();
	}

	public Long getBusModelByDataSet(@NotNull Long dataSetId) {
		Dataset dataset = getDataset(dataSetId);
		if (dataset == null) {
			return null;
		}
		return dataset.getBusModelId();
	}

	/**
	 * Builds a fresh read-only list in the business model's order; numbers absent from
	 * dimensionNumMap appear as null elements.
	 */
	public List<Dimension> getDimensionByBusModel(@NotNull Long busModelId) {
		BusModel busModel = getBusModel(busModelId);
		if (busModel == null) {
			return Collections.emptyList();
		}
		List<String> dimensionNumbers = busModel.getDimensionList();
		List<Dimension> dimensionList = new ArrayList<Dimension>(10);
		if (dimensionNumbers != null) {
			for (String d : dimensionNumbers) {
				dimensionList.add(Model.this.getDimension(d));
			}
		}
		return Collections.unmodifiableList(dimensionList);
	}

	public Map<String, Long> getViewsByBusModel(@NotNull Long busModelId) {
		BusModel busModel = getBusModel(busModelId);
		if (busModel == null) {
			return Collections.emptyMap();
		}
		return busModel.getViewMap();
	}

	public Map<String, Long> getViewGroupsByBusModel(@NotNull Long busModelId) {
		BusModel busModel = getBusModel(busModelId);
		if (busModel == null) {
			return Collections.emptyMap();
		}
		return busModel.getViewGroupMap();
	}

	public Map<String, List<Long>> getViewGroupViewsByBusModel(@NotNull Long busModelId) {
		BusModel busModel = getBusModel(busModelId);
		if (busModel == null) {
			return Collections.emptyMap();
		}
		return busModel.getViewGroupViewsMap();
	}

	public Map<String, Long> getViewsByBusModelIncludeBase(@NotNull Long busModelId) {
		BusModel busModel = getBusModel(busModelId);
		if (busModel == null) {
			return Collections.emptyMap();
		}
		return busModel.getIncludeBaseViewMap();
	}

	/**
	 * 返回指定维度对象
	 */
	public List<Dimension> getDimensionList(String[] dimNumbers) {
		// Unknown numbers are skipped here, so the result can be shorter than the input array.
		if (dimNumbers == null || dimNumbers.length == 0) {
			return new ArrayList<>();
		}
		Dimension dimension = null;
		List<Dimension> dimensions = Lists.newArrayListWithCapacity(dimNumbers.length);
		for (String dimNumber : dimNumbers) {
			dimension = dimensionNumMap.get(dimNumber);
			if (dimension != null) {
				dimensions.add(dimension);
			}
		}
		return dimensions;
	}

	/**
	 * Number index; buildDimensions swaps in a new map instead of clearing this one, and reuse
	 * decisions read the old one.
	 */
	private Map<String, Dimension> dimensionNumMap = new ConcurrentHashMap<String, Dimension>();

	/**
	 * Id index kept in insertion order; getDimension(Long) and initLang read it through the
	 * unmodifiable view.
	 */
	private Map<Long, Dimension> dimensionMap = new LinkedHashMap<>();

	public Map<Long, Dimension> getDimensions() {
		return Collections.unmodifiableMap(dimensionMap);
	}

	/**
	 * Collectors.toMap builds an unordered map and throws IllegalStateException if two dimensions
	 * share an id.
	 */
	public Map<Long, Dimension> getDimensions(Long datasetId) {
		List<Dimension> dimensions = this.getDimensionByDataset(datasetId);
		return dimensions.stream().collect(Collectors.toMap(BaseCache::getId, dimension -> dimension));
	}

	public Map<Long, Dimension> getDimensionsByBusModel(Long busModelId) {
		List<Dimension> dimensions = this.getDimensionByBusModel(busModelId);
		return dimensions.stream().collect(Collectors.toMap(BaseCache::getId, dimension -> dimension));
	}

	/**
	 * Writes to all three indexes; adding the same dimension twice duplicates it in the list while
	 * the maps just overwrite.
	 */
	public void add(Dimension dimension) {
		if (dimension == null) {
			return;
		}
		this.dimensions.add(dimension);
		this.dimensionMap.put(dimension.getId(), dimension);
		this.dimensionNumMap.put(dimension.getNumber(), dimension);
	}

	public Dimension getDimension(@NotNull String dimensionNumber) {
		return dimensionNumMap.get(dimensionNumber);
	}

	public Dimension getDimension(Long dimensionId) {
		return this.getDimensions().get(dimensionId);
	}

	/**
	 * 返回指定维度对象
	 */
	public Map<String, Dimension> getDimensionMapByNum(String[] dimNumbers) {
		// With no numbers requested, every dimension is keyed by number in list order. Otherwise
		// keys follow the request order, and unknown numbers map to null.
		Map<String, Dimension> _dimensionMap = null;
		if (dimNumbers == null || dimNumbers.length == 0) {
			_dimensionMap = Maps.newLinkedHashMapWithExpectedSize(getDimension().size());
			for (Dimension dimension : this.getDimension()) {
				_dimensionMap.put(dimension.getNumber(), dimension);
			}
		} else {
			_dimensionMap = Maps.newLinkedHashMapWithExpectedSize(dimNumbers.length);
			for (String dimNumber : dimNumbers) {
				_dimensionMap.put(dimNumber, dimensionNumMap.get(dimNumber));
			}
		}
		return _dimensionMap;
	}

	public String[] getDimensionNums() {
		List<String> dimensionNums = new ArrayList<>(this.getDimension().size());
		for (Dimension dimension : this.getDimension()) {
			dimensionNums.add(dimension.getNumber());
		}
		return dimensionNums.toArray(new String[dimensionNums.size()]);
	}

	public Set<String> getDimensionNumSet() {
		Set<String> dimensionNums = new HashSet<>(this.getDimension().size());
		for (Dimension dimension : this.getDimension()) {
			dimensionNums.add(dimension.getNumber());
		}
		return dimensionNums;
	}

	/**
	 * True if either the Account or the ChangeType dimension is present and reports aggregation.
	 */
	public boolean isHasAgg() {
		Dimension account = this.getDimension(SysDimensionEnum.Account.getNumber());
		Dimension changeType = this.getDimension(SysDimensionEnum.ChangeType.getNumber());
		return (account != null && account.isHasAgg()) || (changeType != null && changeType.isHasAgg());
	}

	private void reBuilder() {
		// Clearing first empties dimensionNumMap, so the following buildDimensions finds nothing
		// to reuse and recreates every Dimension.
		this.clear();
		buildDimensions(null);
		buildShareMembers();
	}

	private void clear() {
		this.dimensions.clear();
		this.dimensionMap.clear();
		this.dimensionNumMap.clear();
		this.busModelMap.clear();
		this.datasetMap.clear();
		// baseViewToAnalyzeViewMap is reset only here, not by the per-dataset or
		// per-business-model invalidation.
		this.baseViewToAnalyzeViewMap.clear();
	}

	/**
	 * A null or 0 id drops every business model. Datasets are always all cleared, because each one
	 * copied views from its business model and there is no index from business model to dataset.
	 */
	public void reBuilderByBusModel(Long busModelId) {
		if (busModelId == null || busModelId == 0) {
			busModelMap.clear();
		} else {
			busModelMap.remove(busModelId);
		}
		this.datasetMap.clear();
	}

	/**
	 * A null or 0 id drops every cached dataset; business-model entries are kept.
	 */
	public void reBuilderByDataset(Long datasetId) {
		if (datasetId == null || datasetId == 0) {
			datasetMap.clear();
		} else {
			datasetMap.remove(datasetId);
		}
	}

	// 维度成员共享对照关系
	private Map<Long, Map<Long, List<Member>>> shareMembers = new LinkedHashMap<>();

	public Map<Long, Map<Long, List<Member>>> getShareMembers() {
		return shareMembers;
	}

	/**
	 * Memoised on the first isModelByEB call; a later setReportType does not refresh it, unlike
	 * isModelByNewEB, which recomputes each time.
	 */
	private Boolean isEb = null;

	public boolean isModelByEB() {
		if (isEb == null) {
			isEb = ApplicationTypeEnum.isEB(ApplicationTypeEnum.getEnumByIndex(getReportType()));
		}
		return isEb;
	}

	public boolean isModelByNewEB() {
		ApplicationTypeEnum app = ApplicationTypeEnum.getEnumByIndex(getReportType());
		if (app != null) {
			return ApplicationTypeEnum.BG == app;
		}
		return false;
	}

	public boolean isModelByBGMD() {
		return ApplicationTypeEnum.isBGMD(this.getReportType());
	}

	/**
	 * Leaves checkVersionTime at 0, so the first checkDimensionVersion depends only on the shared
	 * timestamp.
	 */
	public static Model of(DynamicObject object) {
		if (object == null) {
			throw new KDBizException("model object is null.");
		}
		Model model = new Model();
		model.setId(object.getLong("id"));
		model.setName(object.getString("name"));
		model.setNumber(object.getString("shownumber"));
		model.setCubeNumber(object.getString("number"));
		model.setVersion(object.getLong("version"));
		model.setReportType(object.getString("reportType"));
		model.setDataSourceId(object.getLong("datasource.id"));

		return model;
	}

	/**
	 * Version stays 0 and createTime null here, while checkVersionTime is seeded from the shared
	 * cache at construction.
	 */
	public static Model of(BizModel bizModel) {
		if (bizModel == null) {
			throw new KDBizException("model object is null.");
		}
		Model model = new Model();
		model.setId(bizModel.getId());
		model.setName(bizModel.getName());
		model.setNumber(bizModel.getNumber());
		model.setCubeNumber(bizModel.getCubeNumber());
		model.setReportType(bizModel.getReportType());
		model.setDataSourceId(bizModel.getDataSourceId());
		model.setCheckVersionTime(CubeUtils.getCheckDimensionVersionTime(bizModel.getId()));

		return model;
	}

	/**
	 * 检查基础资料是否有变更
	 */
	public void checkDimensionVersion() {

		log.debug("Model-Get-CheckDimension");

		// Example outcomes (shared/own): 0/0 stops; 3/5 publishes 5 and stops; 5/5 stops; 7/5
		// scans dimensions and adopts 7. For 0/5, 5 is published, the scan runs, and the instance
		// ends by adopting the fetched 0.
		Long checkDimTime = CubeUtils.getCheckDimensionVersionTime(getId());
		// 缓存中没有校验时间
		if (checkDimTime.longValue() == 0L) {
			// 如果Model的检查版本时间等于0
			if (getCheckVersionTime().longValue() == 0L) {
				setCheckVersion(false);
				return;
			}
			// Model对象有时间，将Model对象的时间放到缓存
			CubeUtils.setCheckDimensionVersionTime(getId(), getCheckVersionTime());
		} else {
			// 如果Model的检查版本时间大于从缓存中获取的时间
			if (getCheckVersionTime().compareTo(checkDimTime) > 0) {
				CubeUtils.setCheckDimensionVersionTime(getId(), getCheckVersionTime());
				// 不操作
				setCheckVersion(false);
				return;
			} else if (getCheckVersionTime().compareTo(checkDimTime) == 0) {
				// 如果Model的检查版本时间等于从缓存中获取的时间
				// 不操作
				setCheckVersion(false);
				// 时间版本相同，无需进行操作
				return;
			}
			// 进入下面逻辑的是Model的时间小于缓存中的时间，需要进行操作
		}

		log.debug("Model-CheckDimension");

		Dimension dimension;
		// 版本变化的维度编码
		Set<String> changed = new HashSet<>(10);
		// Only reached when the shared timestamp is newer than this instance's, or when no shared
		// timestamp existed but this instance had one.
		if (dimensions != null) {
			for (Iterator<Dimension> dimsIterator = dimensions.iterator(); dimsIterator.hasNext();) {
				dimension = dimsIterator.next();
				// Both versions go through String.valueOf, so a null on either side compares as
				// the text "null". A dimension whose own version is null always counts as changed.
				if (dimension.getVersion() != null && String.valueOf(dimension.getVersion())
						.equals(String.valueOf(CubeUtils.getDimensionVersionNo(dimension.getId())))) {
					continue;
				}
				changed.add(dimension.getNumber());
			}
			if (!changed.isEmpty()) {
				LogStats stats = new LogStats("budget-data-log : ");
				stats.addInfo("changed-dimension. modelId = " + getId() + ", changed = " + JSONUtils.toString(changed));
				log.info(stats.toString());
				// Only the changed numbers get fresh objects; every other known dimension keeps
				// its existing instance.
				this.buildDimensions(changed);
			}
		}
		// Adopting the shared timestamp makes the next call with the same shared value return
		// early without scanning.
		setCheckVersionTime(checkDimTime);
		setCheckVersion(false);
	}

	/**
	 * 构建维度，changed 中的维度重新创建，其余沿用已有维度对象
	 */
	public void buildDimensions(Set<String> changed) {

		// With no id the method returns before any query, and the current indexes stay as they
		// were.
		if (getId() == null || getId() == 0l) {
			return;
		}

		Dimension dimension = null;
		QFBuilder builder = new QFBuilder();
		builder.add(new QFilter("model", "=", getId()));
		String dimEntityKey = "epm_dimension";
		List<Dimension> _dimensions = new ArrayList<>();
		Map<Long, Dimension> _dimensionMap = new LinkedHashMap<>();
		// New indexes are filled first and swapped in at the end, so the reuse check below still
		// sees the previous dimensionNumMap.
		Map<String, Dimension> _dimensionNumMap = new ConcurrentHashMap<String, Dimension>();

		DynamicObjectCollection objects = QueryServiceHelper.query(dimEntityKey,
				"id, name, number, shortnumber, dseq, fieldmapped, membermodel, issysdimension, version",
				builder.toArrays(), "dseq, number");
		if (objects != null && !objects.isEmpty()) {
			for (DynamicObject obj : objects) {
				dimension = new Dimension();
				dimension.setModel(this);
				dimension.setId(obj.getLong("id"));
				dimension.setName(obj.getString("name"));
				dimension.setNumber(obj.getString("number"));
				dimension.setShortNumber(obj.getString("shortnumber"));
				dimension.setFieldMapped(obj.getString("fieldmapped"));
				dimension.setMemberModel(obj.getString("membermodel"));
				dimension.setSeq(obj.getInt("dseq"));
				dimension.setPreset(obj.getBoolean("issysdimension"));
				dimension.setVersion(obj.getLong("version"));

				// The shared version number is written for every row, including rows whose
				// previous object is reused below with its old version field.
				CubeUtils.setDimensionVersionNo(dimension.getId(), dimension.getVersion());
				if (changed != null && changed.contains(dimension.getNumber())) {
					// do nothing
				} else {
					// When the number is not in changed and already known, the freshly built
					// object is discarded for the existing one. With changed null, every known
					// dimension is reused and only new numbers get new objects.
					if (dimensionNumMap.get(dimension.getNumber()) != null) {
						dimension = this.dimensionNumMap.get(dimension.getNumber());
					}
				}
				_dimensions.add(dimension);
				_dimensionMap.put(dimension.getId(), dimension);
				_dimensionNumMap.put(dimension.getNumber(), dimension);
			}
		}

		this.dimensions = _dimensions;
		this.dimensionMap = _dimensionMap;
		this.dimensionNumMap = _dimensionNumMap;
		// View setup runs after the swap because both helpers look up dimensions through
		// this.dimensionMap.
		initDefaultViewOnDim();
		initAllViewOnDim();
	}

	/**
	 * Skipped for EB models. For others, each view row with source "1" becomes its dimension's
	 * default view, and the last such row wins if a dimension has several.
	 */
	private void initDefaultViewOnDim() {
		// 预算的默认视图，从视图定义中获取
		if (isModelByEB()) {
			return;
		}
		QFBuilder qfBuilder = new QFBuilder("model", "=", getId());
		qfBuilder.add("source", "=", "1");
		DynamicObjectCollection objects = QueryServiceHelper.query("eb_dimensionview", "id,dimension,source",
				qfBuilder.toArray());
		if (CollectionUtils.isEmpty(objects)) {
			return;
		}
		objects.forEach(object -> {
			Long dimId = object.getLong("dimension");
			Long viewId = object.getLong("id");
			final Dimension dimension = this.dimensionMap.get(dimId);
			// Rows for dimensions not in the index, empty view ids and dimensions listed in
			// View.NoViewDimNums are ignored.
			if (dimension != null && IDUtils.isNotEmptyLong(viewId) && !View.NoViewDimNums.contains(dimension.getNumber())) {
				dimension.setDefaultViewId(viewId);
			}
		});
	}

	/**
	 * Skipped for EB models. Otherwise every view row of the model, whatever its source, is
	 * appended to its dimension's view list.
	 */
	private void initAllViewOnDim() {
		if (isModelByEB()) {
			return;
		}
		QFBuilder qfBuilder = new QFBuilder("model", "=", getId());
		DynamicObjectCollection objects = QueryServiceHelper.query("eb_dimensionview", "id,dimension,source",
				qfBuilder.toArray());
		if (CollectionUtils.isEmpty(objects)) {
			return;
		}
		objects.forEach(object -> {
			Long dimId = object.getLong("dimension");
			Long viewId = object.getLong("id");
			final Dimension dimension = this.dimensionMap.get(dimId);
			if (dimension != null && IDUtils.isNotEmptyLong(viewId) && !View.NoViewDimNums.contains(dimension.getNumber())) {
				dimension.getViewList().add(viewId);
			}
		});
	}

	/**
	 * 维度成员共享
	 */
	public void buildShareMembers() {
		// Cleared before the EB check, so a non-EB model ends with an empty map.
		this.getShareMembers().clear();

		if (!isModelByEB()) {
			return;
		}
		QFBuilder builder = new QFBuilder();
		builder.add("model", "=", getId());
		Map<Object, DynamicObject> shareMembers = BusinessDataServiceHelper.loadFromCache("eb_dimsharemember",
				"id, number, name, longnumber, level, memberid, parent, dimension", builder.toArrays());
		if (shareMembers == null) {
			return;
		}
		Map<Long, List<Member>> shareMemberMap = null;
		List<Member> members = null;
		Member shareMember = null;
		for (DynamicObject share : shareMembers.values()) {
			shareMember = new Member();
			// The member id comes from memberid, not from the share row's own id, so one member
			// can appear under several parents.
			shareMember.setId(share.getLong("memberid"));
			shareMember.setName(share.getString("name"));
			shareMember.setNumber(share.getString("number"));
			shareMember.setLongNumber(share.getString("longnumber"));
			shareMember.setLevel(share.getInt("level"));

			// Grouped first by the row's dimension id, then by its parent id, creating each level
			// on first use.
			shareMemberMap = getShareMembers().computeIfAbsent(share.getLong("dimension.id"), f -> Maps.newLinkedHashMap());
			members = shareMemberMap.computeIfAbsent(share.getLong("parent"), f -> Lists.newArrayList());
			members.add(shareMember);
		}
	}

	/**
	 * Lazy cache from base view id to analysis view ids, filled on first request through
	 * computeIfAbsent.
	 */
	private Map<Long, List<Long>> baseViewToAnalyzeViewMap =  new ConcurrentHashMap<>();

	public List<Long> getAnalyzeViewIdByBaseViewId(@NotNull Long baseViewId) {
		return baseViewToAnalyzeViewMap.computeIfAbsent(baseViewId, k-> DatasetServiceHelper.getAnalyzeViewIdByBaseViewId(baseViewId));
	}

	private Lang lang = null;

	public void setLang(Lang lang) {
		this.lang = lang;
	}

	public Lang getLang() {
		return lang;
	}

	/**
	 * Languages whose dimension names have been requested; clear does not reset this set.
	 */
	private Set<Lang> langs = Sets.newHashSetWithExpectedSize(16);

	protected Set<Lang> getLangs() {
		return langs;
	}

	/**
	 * Synchronized so one language is loaded once. The language is marked before the query, so a
	 * failing query is only logged and is not retried later.
	 */
	public synchronized void initLang(Lang lang) {
		if (lang == null || getLangs().contains(lang)) {
			return;
		}
		if (getLangs().add(lang)) {
			LogStats stats = new LogStats("member-log:");
			stats.addInfo("begin-init-model:" + getNumber() + ",lang:" + lang);
			QFBuilder builder = new QFBuilder();
			builder.add("model", "=", getId());
			try {
				DynamicObjectCollection dimensions = QueryServiceHelper.query("epm_dimension", "id,name",
						builder.toArray());
				Dimension dimension = null;
				for (DynamicObject _dimension : dimensions) {
					// Names are applied only to dimensions already in the id index; rows for
					// unknown ids are skipped.
					dimension = getDimensions().get(_dimension.getLong("id"));
					if (dimension != null) {
						dimension.addName(lang, _dimension.getString("name"));
					}
				}
			} catch (Throwable ex) {
				log.error(CommonServiceHelper.getStackTraceStr(ex));
			} finally {
				stats.add("end-init-lang.");
				log.info(stats.toString());
			}
		}

	}
}
