/*
 * Static helpers used by the budgeting forms and services. They turn DataSet rows and
 * DynamicObjects into lower-cased maps and lists, and open modal error and confirm forms. They run
 * a keyword search over a tree whose JSON sits in the page cache, keeping the match list and
 * cursor under suffixed cache keys between calls. They load single records and fields, keep tree
 * parent and sequence columns up to date, split long log text, and build Cartesian products. The
 * tree search must run before the previous and next navigation, which reads the cache entries the
 * search leaves.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.TreeView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.constant.BgFormConstant;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.ShowTypeEnum;
import kd.epm.eb.common.pojo.SqlObj;

import org.jetbrains.annotations.NotNull;

public class CommonServiceHelper {

	/**
	 * Shared logger that the exception handlers write to.
	 */
	public static final Log log = LogFactory.getLog(CommonServiceHelper.class);

	/**
	 * Falls back to EB when the form was opened without an app id; otherwise the enum lookup
	 * decides, with the view passed along.
	 */
	public static ApplicationTypeEnum queryApp(final IFormView view) {
		ApplicationTypeEnum app = ApplicationTypeEnum.EB;
		FormShowParameter parent = view.getFormShowParameter();
		String appNumber = parent.getAppId();
		if (kd.bos.util.StringUtils.isEmpty(appNumber)) {
			return app;
		}
		return ApplicationTypeEnum.getEnumByNumber(appNumber, view);
	}

	/**
	 * Gives the same result as queryApp: EB for an empty app id, otherwise the enum lookup.
	 */
	public static ApplicationTypeEnum queryEBApp(final IFormView view) {
		FormShowParameter parent = view.getFormShowParameter();
		String appNumber = parent.getAppId();
		if (kd.bos.util.StringUtils.isEmpty(appNumber)) {
			return ApplicationTypeEnum.EB;
		}
		return ApplicationTypeEnum.getEnumByNumber(appNumber, view);
	}

	/**
	 * Reads the DataSet to its end, so the same set cannot be iterated again afterwards; a null or
	 * empty set gives an immutable empty list, so callers must not add to that result.
	 */
	public static List<Map<String, Object>> transDataSet(DataSet ds) {
		if (ds == null || ds.isEmpty()) {
			return Collections.emptyList();
		}
		List<Map<String, Object>> rst = new LinkedList<>();
		RowMeta rowMeta = ds.getRowMeta();
		final int fieldCount = rowMeta.getFieldCount();
		String[] metas = new String[fieldCount];

		// 强制key小写
		for (int index = 0; index < fieldCount; index++) {
			// Field names are lower-cased once here, so every row map uses the same keys as the
			// single-row helpers, whatever case the query used.
			metas[index] = rowMeta.getFieldName(index).toLowerCase();
		}

		while (ds.hasNext()) {
			rst.add(transDataSetRow(metas, ds.next()));

		}

		return rst;
	}

	/**
	 * Copies values by column position; metas must come from the same RowMeta as the row, or keys
	 * and values shift.
	 */
	private static Map<String, Object> transDataSetRow(final String[] metas, final Row row) {
		final int fieldCount = metas.length;
		Map<String, Object> rowMap = new LinkedHashMap<String, Object>(fieldCount);

		for (int index = 0; index < fieldCount; index++) {
			rowMap.put(metas[index], row.get(index));
		}
		return rowMap;
	}

	/**
	 * Public variant that lower-cases names on each call; insertion order follows column order
	 * because of the LinkedHashMap.
	 */
	public static Map<String, Object> transDataSetRow(final RowMeta rowMeta, final Row row) {
		final int fieldCount = rowMeta.getFieldCount();
		Map<String, Object> rowObjs = new LinkedHashMap<String, Object>(fieldCount);
		for (int index = 0; index < fieldCount; index++) {
			rowObjs.put(rowMeta.getFieldName(index).toLowerCase(), row.get(index));
		}
		return rowObjs;
	}

	/**
	 * Uses the field name exactly as given; each row adds one element, so a null column value
	 * still takes a place in the list.
	 */
	public static List<Object> transDataSetByField(DataSet ds, String field) {
		List<Object> rst = new LinkedList<>();
		if (ds == null || ds.isEmpty()) {
			return rst;
		}
		for (Row row : ds) {
			rst.add(row.get(field));
		}
		return rst;
	}

	/**
	 * Takes only the first row and then stops, leaving the DataSet one row further on; the result
	 * is null both for a null set and for a set with no rows.
	 */
	public static Map<String, Object> transDataMap(DataSet ds) {
		if (ds == null) {
			return null;
		}
		Map<String, Object> rst = null;
		final int count = ds.getRowMeta().getFieldCount();
		while (ds.hasNext()) {
			Row row = ds.next();
			rst = new HashMap<>(count);
			for (int index = 0; index < count; index++) {
				rst.put(ds.getRowMeta().getFieldName(index).toLowerCase(), row.get(index));
			}
			break;
		}
		return rst;
	}

	/**
	 * Maps a row the caller has already fetched, using the DataSet's metadata for lower-cased
	 * keys; the map is a HashMap, so column order is not kept.
	 */
	public static Map<String, Object> transDataMap(DataSet ds, Row row) {
		if (ds == null || row == null) {
			return null;
		}
		final int count = ds.getRowMeta().getFieldCount();

		Map<String, Object> rst = new HashMap<>(count);
		for (int index = 0; index < count; index++) {
			rst.put(ds.getRowMeta().getFieldName(index).toLowerCase(), row.get(index));
		}
		return rst;
	}

	/**
	 * Values are read by property index, not by name, so fields[i] must line up with the i-th
	 * property of the object's type.
	 */
	public static Map<String, Object> transDataMap(String[] fields, DynamicObject object) {
		if (fields == null || object == null) {
			return null;
		}

		final int count = fields.length;

		Map<String, Object> rst = new HashMap<>(count);
		for (int index = 0; index < count; index++) {
			rst.put(fields[index], object.get(index));
		}
		return rst;
	}

	/**
	 * 显示错误信息的表单（不关联任何实体）
	 * @param view 父view
	 * @param errorInfo 错误信息的内容
	 */
	public static void showErrorInfoForm(IFormView view, List<String> errorInfo, String caption) {
		FormShowParameter showParam = new FormShowParameter();
		showParam.setFormId("eb_errorinfo");

		showParam.setCustomParam("errorInfo", errorInfo);

		// A null or empty caption is replaced with the localized default title.
		if (caption == null || caption.equals("")) {
			caption = ResManager.loadKDString("错误列表", "CommonServiceHelper_0", "epm-eb-common");
		}
		showParam.setCaption(caption);
		showParam.getOpenStyle().setShowType(ShowType.Modal);
		view.showForm(showParam);

	}

	/**
	 * 显示错误信息的表单（不关联任何实体）
	 * 
	 * @param view 父view
	 * @param errorInfo 错误信息的内容
	 * @param caption 表单名
	 * @param title 界面当中显示的标题
	 */
	public static void showErrorInfoFormWithTitle(IFormView view, List<String> errorInfo, String caption, String title) {
		// Shows the list as a full (not simple) message with sequence numbers, through the
		// six-argument overload.
		showErrorInfoFormWithTitle(view, errorInfo, caption, title, false);
	}

	/**
	 * 显示错误信息的表单（不关联任何实体）
	 * 
	 * @param view 父view
	 * @param errorInfo 错误信息的内容
	 * @param caption 表单名
	 * @param title 界面当中显示的标题
	 * @param isSimpleMessage 是否以简单消息形式展示
	 */
	public static void showErrorInfoFormWithTitle(IFormView view, List<String> errorInfo, String caption, String title,
			boolean isSimpleMessage) {
		showErrorInfoFormWithTitle(view, errorInfo, caption, title, isSimpleMessage, true);
	}

	/**
	 * 显示错误信息的表单（不关联任何实体） 可选控制是否显示行号
	 *
	 * @param view
	 * @param errorInfo
	 * @param caption
	 * @param title
	 * @param isSimpleMessage
	 * @param showseq
	 */
	public static void showErrorInfoFormWithTitle(IFormView view, List<String> errorInfo, String caption, String title,
			boolean isSimpleMessage, boolean showseq) {
		// The custom params are read by the eb_errorinfo form; their keys must match what that
		// form expects.
		FormShowParameter showParam = new FormShowParameter();
		showParam.setFormId("eb_errorinfo");

		showParam.setCustomParam("errorInfo", errorInfo);
		showParam.setCustomParam("title", title);
		showParam.setCustomParam("simpleMessage", isSimpleMessage);
		showParam.setCustomParam("showseq", showseq);

		if (caption == null || caption.equals("")) {
			caption = ResManager.loadKDString("错误列表", "CommonServiceHelper_0", "epm-eb-common");
		}
		showParam.setCaption(caption);
		showParam.getOpenStyle().setShowType(ShowType.Modal);
		view.showForm(showParam);

	}

	// 返回值含义
	// 3--- 有匹配节点
	// 2--- 没有匹配节点
	// 1--- 入参节点名为null或是空串
	public static int searchTreeNode(IPageCache pageCache, TreeView treeView, String treeNodeRootCacheKey,
			String searchInfo) {

		// 删除之前的搜索结果
		CommonServiceHelper.cleanSearchCache(treeNodeRootCacheKey, pageCache);

		// 为null或是空串，没有结果
		if (searchInfo == null || searchInfo.toLowerCase().trim().equals("")) {
			// An empty or blank keyword clears the old search (done first above) and returns code
			// 1 without touching the tree view.
			return 1;
		}

		// Both the keyword and each node text are lower-cased, so matching is case-insensitive and
		// by substring.
		searchInfo = searchInfo.toLowerCase().trim();

		// The full tree must already be cached as JSON under treeNodeRootCacheKey; a fresh copy is
		// deserialized on each call.
		TreeNode treeRoot = (TreeNode) SerializationUtils.fromJsonString(pageCache.get(treeNodeRootCacheKey),
				TreeNode.class);

		List<String> matchedNodeIds = new ArrayList<String>();
		// Matches are collected depth-first in child order, and the root itself is never tested.
		searchTreeNodeIds(treeRoot, searchInfo, matchedNodeIds);

		if (!matchedNodeIds.isEmpty()) {
			int currentMatchedNodeIndex = 0;
			TreeNode node = treeRoot.getTreeNode(matchedNodeIds.get(currentMatchedNodeIndex), 20);
			// The colour is set on the deserialized copy only, which is never written back, so the
			// cached tree stays uncoloured and the next call highlights just its own node.
			node.setColor("blue");
			// The view is cleared and rebuilt from the copy so that the coloured node appears;
			// showNode then expands down to and selects it.
			treeView.deleteAllNodes();
			treeView.addNode(treeRoot);
			treeView.showNode(node.getId());
			// These three entries are the state that nextOrBeforeMatchNode reads; the cursor
			// starts at 0, the first match.
			pageCache.put(treeNodeRootCacheKey + "_currentMatchedIndex", String.valueOf(currentMatchedNodeIndex));
			pageCache.put(treeNodeRootCacheKey + "_matchedNodeIds", ObjectSerialUtil.toByteSerialized(matchedNodeIds));
			// 当前输入检索关键字
			pageCache.put(treeNodeRootCacheKey + "_info", searchInfo);
			return 3; // 有匹配节点
		} else {
			return 2;// 没有匹配节点
		}

	}

	/**
	 * 清除树形结构 上次搜索的属性
	 * 
	 * @param treeNodeRootCacheKey
	 * @param pageCache
	 */
	public static void cleanSearchCache(String treeNodeRootCacheKey, IPageCache pageCache) {
		// Removes the cursor, match list and keyword together, so a later navigation call sees no
		// search and returns 1.
		pageCache.remove(treeNodeRootCacheKey + "_currentMatchedIndex");

		pageCache.remove(treeNodeRootCacheKey + "_matchedNodeIds");

		pageCache.remove(treeNodeRootCacheKey + "_info");

	}

	/**
	 * 匹配到的上一个、下一个节点
	 * 
	 * @param pageCache
	 * @param treeView
	 * @param treeNodeRootCacheKey
	 * @param beforeOrNext true--上一个；false--下一个
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static int nextOrBeforeMatchNode(IPageCache pageCache, TreeView treeView, String treeNodeRootCacheKey,
			boolean beforeOrNext) {
		// With no keyword cached, either no search ran or the last one was blank, so navigation
		// reports code 1.
		if (pageCache.get(treeNodeRootCacheKey + "_info") == null) {
			return 1;
		}

		String idsStr = pageCache.get(treeNodeRootCacheKey + "_matchedNodeIds");
		// If the keyword is cached but the id list is not, nothing is changed and code 3 is still
		// returned.
		if (idsStr != null) {

			TreeNode treeRoot = (TreeNode) SerializationUtils.fromJsonString(pageCache.get(treeNodeRootCacheKey),
					TreeNode.class);

			List<String> matchedNodeIds = (List<String>) ObjectSerialUtil.deSerializedBytes(idsStr);

			int currentMatchedNodeIndex = 0;

			// true steps back and false steps forward; e.g. with cursor 2, true gives 1 and false
			// gives 3.
			if (beforeOrNext) {
				currentMatchedNodeIndex = Integer
						.parseInt(pageCache.get(treeNodeRootCacheKey + "_currentMatchedIndex")) - 1;
			} else {
				currentMatchedNodeIndex = Integer
						.parseInt(pageCache.get(treeNodeRootCacheKey + "_currentMatchedIndex")) + 1;
			}

			// Running past either end returns 2 and leaves the cached cursor as it was, so
			// repeated clicks at the end keep returning 2.
			if (currentMatchedNodeIndex >= matchedNodeIds.size() || currentMatchedNodeIndex < 0) {
				return 2; // 没有匹配节点
			}

			String nextNodeId = matchedNodeIds.get(currentMatchedNodeIndex);
			TreeNode node = treeRoot.getTreeNode(nextNodeId, 20);
			node.setColor("blue");
			treeView.deleteAllNodes();
			treeView.addNode(treeRoot);
			treeView.showNode(node.getId());

			// The new cursor is saved only after the node has been shown.
			pageCache.put(treeNodeRootCacheKey + "_currentMatchedIndex", String.valueOf(currentMatchedNodeIndex));
		}

		return 3; // 有匹配节点

	}

	/**
	 * Recurses through every level; matchedNodeIds is filled in place and searchInfo must already
	 * be lower-cased and trimmed.
	 */
	public static void searchTreeNodeIds(TreeNode node, String searchInfo, List<String> matchedNodeIds) {
		List<TreeNode> childs = node.getChildren();
		if (childs == null) {
			return;
		}
		childs.forEach(childNode -> {
			String text = childNode.getText().toLowerCase();
			if (text.contains(searchInfo)) {
				matchedNodeIds.add(childNode.getId());
			}
			searchTreeNodeIds(childNode, searchInfo, matchedNodeIds);
		});
	}

	/**
	 * Never returns null: a new object of the entity is always built, and it stays empty when no
	 * record matches prop = propVal. Otherwise only the fields listed in selectFields are copied
	 * into it.
	 */
	public static DynamicObject getDynamicObject(String entityKey, String prop, Object propVal, String selectFields) {
		QFBuilder qb = new QFBuilder();
		qb.add(prop, "=", propVal);
		DynamicObject obj = BusinessDataServiceHelper.loadSingle(entityKey, selectFields, qb.toArrays());
		ORM orm = ORM.create();
		DynamicObject modelDy = orm.newDynamicObject(entityKey);
		// The field list is split on commas as given, so the same names are used to read from the
		// loaded record and to write to the new one.
		String[] props = selectFields.split(",");
		if (obj == null) {
			return modelDy;
		}
		for (String propKey : props) {
			modelDy.set(propKey, obj.get(propKey));
		}
		return modelDy;
	}

	/**
	 * propStr holds comma-separated property names paired by position with propVals; a count
	 * mismatch returns null before any query runs.
	 */
	public static DynamicObject getDynamicObject(String entityKey, String selectFields, String propStr,
			Object... propVals) {
		String[] props = propStr.trim().split(",");
		if (props.length != propVals.length) {
			return null;
		}

		QFBuilder qfBuilder = new QFBuilder();
		for (int index = 0; index < props.length; index++) {
			// Adds one equality condition per name and value pair, e.g. "number,model" with
			// ("A01", 5L) gives number = A01 and model = 5.
			qfBuilder.add(props[index], "=", propVals[index]);
		}

		DynamicObject obj = QueryServiceHelper.queryOne(entityKey, selectFields, qfBuilder.toArrays());

		return obj;
	}

	/**
	 * The result is cast without a check, so a type mismatch only shows up as a ClassCastException
	 * where the caller assigns it; null is returned when no record matches or the pair counts
	 * differ.
	 */
	public static <T> T getValueFromDB(String entityKey, String selectField, String propStr, Object... propVals) {
		Object val = null;
		DynamicObject obj = getDynamicObject(entityKey, selectField, propStr, propVals);
		if (obj != null) {
			val = obj.get(selectField);
		}

		return (T) val;
	}

	/**
	 * Reads the dseq of every sibling under parentId, with any extra conditions added, and keeps
	 * the largest; no siblings gives 0, so a caller adding 1 starts at 1.
	 */
	public static int getMaxDseqOfSameLevel(final String entityKey, final Long parentId, final QFBuilder qfBuilder) {
		QFBuilder qb = new QFBuilder();
		qb.add("parent", "=", parentId);
		if (qfBuilder != null) {
			qb.add(qfBuilder.toList());
		}
		int maxDseq = 0;
		try (DataSet dataSet = QueryServiceHelper.queryDataSet("getMaxDseqOfSameLevel", entityKey, "dseq",
				qb.toArrays(), null);) {
			for (Row row : dataSet) {
				int dseq = row.getInteger("dseq");
				if (dseq > maxDseq) {
					maxDseq = dseq;
				}
			}
		}

		return maxDseq;
	}

	/**
	 * Queries the database for children, so it must be called after the child insert or delete has
	 * been saved, or isleaf will reflect the old state.
	 */
	public static void updateParentIsLeaf(final String entityKey, final Long parentId) {
		boolean hasChild = QueryServiceHelper.exists(entityKey, new QFilter[] { new QFilter("parent", "=", parentId) });
		DynamicObject parentObj = BusinessDataServiceHelper.loadSingle(parentId, entityKey, "isleaf");
		if (parentObj != null) {
			// isleaf is the opposite of hasChild, and the change is saved at once; a missing
			// parent record is skipped silently.
			parentObj.set("isleaf", !hasChild);
			SaveServiceHelper.update(parentObj);
		}
	}

	public static void showConfirmForm(List<String> errorInfo, AbstractFormPlugin plugin, String caption, String title,
			String callBackId) {
		FormShowParameter showParam = new FormShowParameter();
		showParam.setFormId("eb_confirmform");

		showParam.setCustomParam("errorInfo", errorInfo);
		showParam.setCustomParam("title", title);
		// The answer comes back through the plugin's close callback, tagged with callBackId so the
		// plugin can tell this dialog apart.
		showParam.setCloseCallBack(new CloseCallBack(plugin, callBackId));
		// Unlike the error form, no default caption is applied here when none is given.
		if (caption != null && !caption.equals("")) {
			showParam.setCaption(caption);
		}
		showParam.getOpenStyle().setShowType(ShowType.Modal);
		plugin.getView().showForm(showParam);
	}

	/**
	 * Copies in the collection's iteration order; null elements fail on unboxing, and a null
	 * collection gives null.
	 */
	public static int[] changeIntArrays(Collection<Integer> collection) {
		if (collection == null) {
			return null;
		}
		int[] newArrays = new int[collection.size()];
		int c = 0;
		for (int i : collection) {
			newArrays[c++] = i;
		}
		return newArrays;
	}

	/**
	 * 创建大小为rowCount的ArrayList 填充为下标[0->rowCount-1]
	 *
	 * @param rowCount
	 * @return
	 */
	public static List<Integer> buildIntArrays(int rowCount) {
		// For example, rowCount 3 gives [0, 1, 2]; zero or a negative count gives an empty list,
		// since the loop never runs.
		List<Integer> rowIndexs = new ArrayList<Integer>(rowCount);
		for (int i = 0; i < rowCount; i++) {
			rowIndexs.add(i);
		}
		return rowIndexs;

	}


	/**
	 * The supplier is only called when LogSignHelper allows logging for the group and sign, so
	 * costly log text is built only when needed.
	 */
	public static void handleLogBySign(Log log,String key, Supplier<String> logStrSupplier,String groupNum,String logSign) {
		if(!LogSignHelper.needLog(groupNum,logSign)) {
			return;
		}
		String logStr=logStrSupplier.get();
		handleLog(log,key,logStr);
	}
	
	public static void handleLog(Log log,String key,String logStr){
		handleLog(log,key,logStr,-1);
	}

	/**
	 * @param log 需要记录的log对象
	 * @param key 日志中内容的key
	 * @param logStr 记录的日志内容，主要内容
	 * @param cutLength 超过cutLength都被截为下个part值，小于等于0为默认
	 */
	public static void handleLog(Log log,String key,String logStr,int cutLength){

		if(logStr==null){
			return;
		}
		//实际分割逻辑日志的最大长度，默认（<=0）为8000
		final int singleLogLength = cutLength<=0?8000:cutLength;
		int i=0;
		int beginIndex=0;
		int endIndex=singleLogLength;
		int allLength=logStr.length();
		// For example, 20000 chars at 8000 gives part0 and part1 of 8000 each here, then part2 of
		// 4000 after the loop; 16000 chars gives two full parts and an empty part2.
		while(endIndex<=allLength) {
			String substring = logStr.substring(beginIndex, endIndex);
			log.info(key+":part"+i+":"+substring);
			beginIndex=endIndex;
			endIndex=endIndex+singleLogLength;
			i++;
		}
		endIndex=allLength;
		log.info(key+":part"+i+":"+logStr.substring(beginIndex, endIndex));
	}

	/**
	 * Holds the message and then one line per stack frame, separated by CRLF; causes are not
	 * included.
	 */
	public static String getStackTraceStr(Throwable e) {
		StackTraceElement[] arr = e.getStackTrace();
		StringBuilder sb = new StringBuilder();
		sb.append(e.getMessage()).append("\r\n");
		for (StackTraceElement ele : arr) {
			sb.append(ele.toString()).append("\r\n");
		}
		return sb.toString();
	}

	/**
	 * Only logs, with the key as the message when given or else the built trace text; no form is
	 * shown.
	 */
	public static void dealExceptionNoShowForm(IFormView formView, String exceptionKey, Throwable ex) {
		if (exceptionKey != null) {
			log.error(exceptionKey, ex);
		} else {
			log.error(getStackTraceStr(ex));
		}
	}

	/**
	 * A null plugin is ignored; otherwise the plugin's view is used.
	 */
	public static void dealException(AbstractFormPlugin formPlugin, String exceptionKey, Throwable ex) {
		if (formPlugin != null) {
			dealException(formPlugin.getView(), exceptionKey, ex);
		}
	}

	public static void dealException(IFormView formView, String exceptionKey, Throwable ex) {
		if (formView == null || ex == null) {
			return;
		}
		// Business exceptions are rethrown unchanged, without logging or the error form.
		if (ex instanceof KDBizException) {
			throw (KDBizException) ex;
		}

		if (exceptionKey != null) {
			log.error(exceptionKey, ex);
		} else {
			log.error(getStackTraceStr(ex));
		}

		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("epm_error");
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		StyleCss css = new StyleCss();
		css.setWidth("460px");
		css.setHeight("290px");
		showParameter.getOpenStyle().setInlineStyleCss(css);

		// The current request's trace id is passed to the epm_error form so the logged error can
		// be found.
		showParameter.setCustomParam("TRACE_ID", RequestContext.get().getTraceId());
		formView.showForm(showParameter);

	}

	/**
	 * 集合变为数组
	 *
	 * @param collection
	 * @return
	 */
	public static String[] changeStringArrays(Collection<String> collection) {
		// Keeps the collection's iteration order; null gives null and an empty collection gives an
		// empty array.
		if (collection == null) {
			return null;
		}
		String[] newStringArrays = new String[collection.size()];
		int c = 0;
		for (String s : collection) {
			newStringArrays[c++] = s;
		}
		return newStringArrays;
	}

	/**
	 * Keeps every segment, including the last, with duplicates merged by the set.
	 */
	public static Set<String> changeLongNumToSet(String longNumber) {
		Set<String> result = new HashSet<String>(16);
		changeLongNumToList(longNumber, result, true);
		return result;
	}

	/**
	 * 分割longnum，当第三个参数为true时代表都需要，否则不需要最后一个元素因为是自身
	 *
	 * @param longNumber
	 * @param collection
	 * @param containsSel
	 */
	public static void changeLongNumToList(String longNumber, Collection<String> collection, boolean containsSel) {
		if (kd.bos.util.StringUtils.isNotEmpty(longNumber)) {
			// Segments are separated by "!": "A!B!C" gives A, B, C with containsSel true and A, B
			// with false; trailing empty segments are dropped by split.
			String[] numbers = longNumber.split("!");
			if (containsSel) {
				for (String num : numbers) {
					collection.add(num);
				}
			} else {
				for (int i = 0; i < numbers.length - 1; i++) {
					collection.add(numbers[i]);
				}
			}
		}
	}

	/**
	 * Matches the exact class name, so a subclass of pluginClass is not found; null is returned
	 * when the view is null or no plugin matches.
	 */
	public static <T extends IFormPlugin> T getFormPlugin(IFormView formView, Class pluginClass) {
		IFormPlugin target = null;
		if (formView != null) {
			FormViewPluginProxy curproxy = (FormViewPluginProxy) formView.getService(FormViewPluginProxy.class);
			String className = pluginClass.getName();
			for (IFormPlugin plugin : curproxy.getPlugIns()) {
				String plugClassName = plugin.getClass().getName();
				if (className.equals(plugClassName)) {
					target = plugin;
					break;
				}
			}
		}
		return (T) target;
	}

	/**
	 * 计算笛卡尔积 <br />
	 * 
	 * @param stepCount 进行的序号
	 * @param dimMembNums 维度成员集合
	 * @return 返回每个维度的成员号
	 */
	public static List<String> getDescartes(int stepCount, List<List<String>> dimMembNums) {
		// Treats stepCount as a mixed-radix number whose first list is the lowest digit.
		List<String> result = new ArrayList<String>(dimMembNums.size());
		int count = 1;

		for (List<String> membNums : dimMembNums) {
			// For example, sizes [2, 3] and stepCount 4 give index 4/1%2 = 0 for the first list,
			// then 4/2%3 = 2 with count 2, so the result is [a0, b2] and count ends at 6.
			int index = stepCount / count;
			index = index % membNums.size();
			result.add(membNums.get(index));
			// 下个维度进行时计数规则，进一位
			count = count * membNums.size();
		}

		// Only a stepCount above the product gives null; a stepCount equal to the product wraps
		// around to the first combination.
		if (stepCount > count) { // 各维度成员数乘积 为总次数
			return null;
		}
		return result;
	}

	/**
	 * 计算笛卡尔积 <br />
	 * 
	 * @param items 多个维度的集合
	 * @param descartesConsumer 取消息函数，返回boolean值，true表示需要外部控制，false表示不需要
	 */
	public static <T> void buildDescartes(List<List<T>> items, Function<List<T>, Boolean> descartesConsumer) {
		// The same list instance is refilled for every combination and cleared afterwards, so the
		// consumer must copy it if it keeps it.
		List<T> result = new ArrayList<T>(items.size());

		int stepCount = 0;
		int count;
		while (true) {
			count = 1;
			for (List<T> itemList : items) {
				int index = stepCount / count;
				// An empty inner list makes this modulo divide by zero and throw
				// ArithmeticException.
				index = index % itemList.size();
				result.add(itemList.get(index));
				// 下个维度进行时计数规则，进一位
				count = count * itemList.size();

			}
			// Returning true from the consumer stops early; otherwise combinations run from step 0
			// to product - 1.
			if (descartesConsumer.apply(result)) {
				break;
			}
			result.clear();

			stepCount++;
			// count holds the full product here; for example, sizes [2, 3] give 6 calls. An empty
			// outer list gives one call with an empty list.
			if (stepCount >= count) { // 各维度成员数乘积 为总次数
				break;
			}

		}

	}

	/**
	 * 根据传入的展示类型来决定，org展示的类型 以为具体维度拼接是需要拼接引用类型或者视图的name字段 统一用此方法调整name
	 * @param number
	 * @param name
	 * @param showType
	 * @return
	 */
	public static String buildShowText(String number, String name, ShowTypeEnum showType) {
		// Nulls become empty strings, so NUMBER returns the number, NAME returns the name, and any
		// other type gives name(number), e.g. Sales(S01).
		if (number == null) {
			number = "";
		}
		if (name == null) {
			name = "";
		}
		if (showType == ShowTypeEnum.NUMBER) {
			return number;
		}
		if (showType == ShowTypeEnum.NAME) {
			return name;
		}
		return name + "(" + number + ")";
	}

	/**
	 * 使用dataset方式查询并处理结果
	 * 
	 * @param algoKey
	 * @param entryKey
	 * @param selFields
	 * @param qFilter
	 * @param rowConsumer
	 */
	public static void queryDataSet(String algoKey, String entryKey, String selFields, QFilter qFilter,
			Consumer<Row> rowConsumer) {
		// Wraps the single filter in a one-element list for the list overload.
		queryDataSet(algoKey, entryKey, selFields, Collections.singletonList(qFilter), rowConsumer);

	}

	public static void queryDataSet(String algoKey, String entryKey, String selFields, List<QFilter> qFilters,
			Consumer<Row> rowConsumer) {
		if (algoKey == null) {
			algoKey = "queryDataSet";
		}
		// The consumer runs while the DataSet is open; it is closed when the loop ends or throws.
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(algoKey, entryKey, selFields,
				qFilters.toArray(new QFilter[1]), null);) {
			for (Row row : dataSet) {
				rowConsumer.accept(row);
			}
		}
	}

	public static void queryDataSetByDB(String algoKey, String sql, Object[] params, Consumer<Row> rowConsumer) {
		if (algoKey == null) {
			algoKey = "queryDataSetByDB";
		}
		// Runs raw SQL on the route in BgFormConstant.DBROUTE with positional params; the DataSet
		// is closed after the loop.
		try (DataSet dataSet = DB.queryDataSet(algoKey, BgFormConstant.DBROUTE, sql, params)) {
			for (Row row : dataSet) {
				rowConsumer.accept(row);
			}
		}
	}

	public static void queryDataSetByDB(String algoKey, SqlObj sqlObj, Consumer<Row> rowConsumer) {
		queryDataSetByDB(algoKey, sqlObj.getSql(), sqlObj.getParamValues(), rowConsumer);
	}

	public static void executeEpmDB(SqlObj sqlObj) {
		executeEpmDB(sqlObj.getSql(), sqlObj.getParamValues());
	}

	/**
	 * Runs the statement on the same route the DB queries above use.
	 */
	public static void executeEpmDB(String sql, Object[] paramVal) {
		DB.execute(BgFormConstant.DBROUTE, sql, paramVal);
	}

	public static String getBizAppId4BGRP(IFormView formView, Long modelId) {
		String appId = NewEbAppUtil.getSpecialApp(formView);
		// When the special app equals BGRP's number, the result is that number either way, since
		// the inner branch assigns the same value; any other case uses the form's check-right app
		// id.
		if (StringUtils.isNotEmpty(appId) && ApplicationTypeEnum.BGRP.getAppnum().equals(appId)) {
			if (modelId != null && modelId != 0) {
				appId = ApplicationTypeEnum.BGRP.getAppnum();
			}
		} else {
			appId = formView.getFormShowParameter().getCheckRightAppId();
		}
		return appId;
	}

	/**
	 * 获取上一级的view
	 * @param view 当前view
	 * @return
	 */
	public static IFormView getParentView(@NotNull IFormView view) {
		// If getParentView throws KDException, the parent is looked up by its page id as a view
		// without plugins.
		try {
			return view.getParentView();
		} catch (KDException e) {
			return view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
		}
	}
}
