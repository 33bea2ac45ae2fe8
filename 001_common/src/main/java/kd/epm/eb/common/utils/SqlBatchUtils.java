/*
 * Runs SQL against the epm route in batches and probes database tables. An instance collects
 * parameter rows for one statement. addBatch flushes them through executeBatch once 100 rows are
 * queued, and the caller must call executeBatch at the end to send whatever is left. The static
 * executeBatch and batchQuery split a flat parameter list into fixed-size chunks and pad the last
 * chunk with noFindId, so every statement gets exactly batchSize values. Other helpers save
 * DynamicObject lists page by page, and check whether a table exists, holds data or has a column.
 */
package kd.epm.eb.common.utils;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.constant.BgBaseConstant;

/**
 * sql语句的批量执行
 * 1、addBatch(Object[] param)  批量发送，并且达到自动封口
 * 2、addBatch(Object[] param, boolean autoExecute) 批量发送，并且达到自动封口
 * 3、executeBatch()  提交封口
 * 
 * 4、executeBatch(String sql, List<Object> sqlParams, int batchSize)  批量分页发送
 * 5、batchQuery(SqlBuilder) 拼接后的sql 批量查询
 * 6、batchQuery(String sql, List<Object> sqlParams, int batchSize)  批量分页查询
 */
public class SqlBatchUtils {

	public final static Log log = LogFactory.getLog(SqlBatchUtils.class);
	
	/**
	 * Fills the unused placeholders of the last chunk in the static executeBatch and batchQuery.
	 */
	public static final Long noFindId = 0L;
	public static final String noFind = "#";
	
	/**
	 * 批量保存：默认分页大小
	 */
	public static final int DEFAULT_PAGE_SIZE = 100000;
	
	/** batch sql */
    private final String sql;

    /** batch params */
    private List<Object[]> params = new ArrayList<>();

    /** 批量提交的记录数 */
    public static final int BATCH_SIZE = 100;
    /** 最大批量大小 */
    public static final int MAX_BATCH_SIZE = 1000;

    public static SqlBatchUtils getInstance(String sql) {
        return new SqlBatchUtils(sql);
    }
    
    public static SqlBatchUtils getInstance() {
        return new SqlBatchUtils();
    }
    
    /**
     * Leaves sql null, and the instance executeBatch passes this field as the statement, so
     * instance batching needs the one-argument constructor.
     */
    public SqlBatchUtils() {
    	this(null);
    }
    
    public SqlBatchUtils(String sql) {
        this.sql = sql;
    }
	
	
	/**
	 * 分页保存，默认100000条
	 * @param reportList
	 * @param entryKey
	 */
	public static void pagingSave(List<DynamicObject> reportList, String entryKey) {
		pagingSave(reportList, entryKey, -1);
	}
	
	
	
	/**
	 * 分页保存
	 * @param reportList
	 * @param entryKey
	 * @param pageSize
	 */
	public static void pagingSave(List<DynamicObject> reportList, String entryKey, int pageSize) {

		// Built only to obtain the entity type passed to SaveServiceHelper.save; this object
		// itself is never saved.
		DynamicObject dynamicObject = BusinessDataServiceHelper.newDynamicObject(entryKey);

		int PAGE_SIZE = DEFAULT_PAGE_SIZE;
		// A page size below 1 falls back to DEFAULT_PAGE_SIZE, so the value assigned just above is
		// always replaced.
		if(pageSize  < 1 ) {
			pageSize = DEFAULT_PAGE_SIZE;
		}
		PAGE_SIZE = pageSize;

		int page = 0;
		int thisPageSize = PAGE_SIZE;
		if(!reportList.isEmpty()) {
			// Example with 250 objects and page size 100: pages [0,100), [100,200) and [200,250)
			// are saved. page then becomes 250, thisPageSize works out to 0 and the loop stops.
			while (page <= reportList.size() && thisPageSize > 0) {
				thisPageSize = PAGE_SIZE;
				if (thisPageSize > reportList.size() - page) {
					thisPageSize = reportList.size() - page;
				}

				if (thisPageSize > 0) {
					// 不更新修改时间
					OperateOption option = OperateOption.create();
					option.setVariableValue("orm_commitPkSnapshot", "true");
					option.setVariableValue("orm_removeDataCache", "true");
					option.setVariableValue("updateModifyDate", "false");
					SaveServiceHelper.save(dynamicObject.getDynamicObjectType(),
							reportList.subList(page, page + thisPageSize).toArray(new DynamicObject[] {}), option);
				}

				page += thisPageSize;
			}
		}
	}
    
    
    /**
     * sql语句批量添加，默认尽自动执行达到 BATCH_SIZE个数
     * @param param
     */
    public void addBatch(Object[] param) {
        addBatch(param, true);
    }

    /**
     * sql语句批量添加
     * @param param 参数
     * @param autoExecute 是否自动执行达到 BATCH_SIZE个数
     * @return 返回值
     */
    public int[] addBatch(Object[] param, boolean autoExecute) {
    	int[] re = null;
        // A null param adds nothing, but it can still trigger the flush check below.
        if(param != null) {
        	params.add(param);
        }

        // With autoExecute false, rows keep piling up past BATCH_SIZE until executeBatch is
        // called. The result is null unless a flush happened in this call.
        if (autoExecute && params.size() >= BATCH_SIZE) {
            re = executeBatch();
        }
        return re;
    }

    /**
     * 批量提交
     * 用于addBatch(Object[] param)的执行封口
     * @return
     */
    public int[] executeBatch() {
    	// Returns null when nothing is queued. The clear runs after DB.executeBatch returns, so if
    	// that call throws, the rows stay queued.
    	int[] re = null;
        if (!params.isEmpty()) {
        	re = DB.executeBatch(BgBaseConstant.epm, sql, params);
        	params.clear();
        }
        return re;
    }
    
    /**
	 * 按batchSize分批执行，最后一批不足时以0补齐参数
	 * @param sql
	 * @param sqlParams
	 * @param batchSize
	 */
	public static void executeBatch(String sql, List<Object> sqlParams, int batchSize) {
		
		if(StringUtils.isEmpty(sql) || sqlParams == null || sqlParams.isEmpty()) {
			return;
		}
		
		int size = sqlParams.size();
		// count is the ceiling of size / batchSize; for example 250 params with batchSize 100 give
		// 3 chunks. batchSize must be positive, because this overload applies no default.
		int count = ((size - 1) / batchSize) + 1;
		
		int sqlParamsIndex = 0;
		List<Object> _sqlParams = Lists.newArrayListWithCapacity(batchSize);
		int sqlParamBatchIndex = 0;
		for (int batchIndex = 0; batchIndex < count; batchIndex++) {
			
			_sqlParams.clear();
			// The third chunk in the example takes params 200..249 followed by 50 noFindId values.
			// The SQL must therefore hold exactly batchSize placeholders, for example from
			// buildInSql(preSql, batchSize).
			while (sqlParamBatchIndex < batchSize) {
				if(sqlParamsIndex < size) {
					_sqlParams.add(sqlParams.get(sqlParamsIndex));
				}else {
					_sqlParams.add(noFindId);
				}
				sqlParamBatchIndex++;
				sqlParamsIndex++;
			}
			
			//执行
			DB.execute(BgBaseConstant.epm, sql, _sqlParams.toArray());
			// Only the per-chunk counter is reset; sqlParamsIndex carries on from where the
			// previous chunk stopped.
			sqlParamBatchIndex = 0;
		}   		
	}
    	
	/**
	 * 批量查询, 多个sql可拼接成一个sqlBuilder来查
	 * @param sqlBuilder
	 * @return
	 */
	public static Collection<Map<String, Object>> batchQuery(SqlBuilder sqlBuilder) {
		Collection<Map<String, Object>> result = new LinkedList<>();
		if(sqlBuilder == null) {
			return result;
		}
		// The DataSet is closed by try-with-resources. A null builder returns an empty LinkedList
		// without querying.
		try (DataSet ds = DB.queryDataSet("batchQuery", BgBaseConstant.epm, sqlBuilder)) {
			result = CommonServiceHelper.transDataSet(ds);
		} 
		return result;
	}
	

	
	/**
	 * 批量分页查询，默认为1000条
	 * @param sql
	 * @param sqlParams
	 * @return
	 */
	public static List<Map<String, Object>> batchQuery(String sql, List<Object> sqlParams) {
		// Passing 0 makes the full overload use MAX_BATCH_SIZE, which is 1000 params per query.
		return batchQuery(sql, sqlParams, 0);
	}
	
	/**
	 * 批量分页查询
	 * @param sql
	 * @param sqlParams
	 * @param batchSize
	 * @return
	 */
	public static List<Map<String, Object>> batchQuery(String sql, List<Object> sqlParams, int batchSize) {
		List<Map<String, Object>> result = Lists.newLinkedList();

		if(sql == null || sqlParams == null || sqlParams.isEmpty()) {
			// Empty input gives an immutable empty list, while a query result comes back as a
			// mutable LinkedList.
			return Collections.emptyList();
		}
		
		// A null route makes the consumer overload use the epm route; each row is converted to a
		// map and appended in query order.
		batchQuery(sql, null, sqlParams, batchSize, (rowMeta, row) -> result.add(CommonServiceHelper.transDataSetRow(rowMeta, row)));
		
		return result;
	}
	
	
	/**
	 * 批量查询
	 * @param sql
	 * @param route
	 * @param sqlParams
	 * @param batchSize
	 * @param rowConsumer
	 */
	public static void batchQuery(String sql, DBRoute route, List<Object> sqlParams, int batchSize, BiConsumer<RowMeta, Row> rowConsumer) {

		if(sql == null || sqlParams == null || sqlParams.isEmpty()) {
			return;
		}

		//分页
		if(batchSize <= 0 ) {
			batchSize = MAX_BATCH_SIZE;
		}
		
		if(route == null) {
			route = BgBaseConstant.epm;
		}
		
		int size = sqlParams.size();
		int count = ((size - 1) / batchSize) + 1;
		
		int sqlParamsIndex = 0;
		List<Object> _sqlParams = Lists.newArrayListWithCapacity(batchSize);
		int sqlParamBatchIndex = 0;
		for (int batchIndex = 0; batchIndex < count; batchIndex++) {
			
			_sqlParams.clear();
			while (sqlParamBatchIndex < batchSize) {
				if(sqlParamsIndex < size) {
					_sqlParams.add(sqlParams.get(sqlParamsIndex));
				}else {
					_sqlParams.add(noFindId);
				}
				sqlParamBatchIndex++;
				sqlParamsIndex++;
			}
			
			//查询
			try (DataSet ds = DB.queryDataSet("batchQuery", route, sql, _sqlParams.toArray())) {
				RowMeta rowMeta = ds.getRowMeta();
				for (Row row : ds) {
					rowConsumer.accept(rowMeta, row);
				}
			} 
			
			sqlParamBatchIndex = 0;
		}
	}

	/**
	 * 根据模板默认的route 判断是否存在table表名
	 * @param tableName 表名
	 * @return
	 */
	public static boolean hasTable(String tableName) {
		return hasTable(BgBaseConstant.epm, tableName);
	}
	
	public static boolean hasTable(DBRoute dbRoute, String tableName) {
		if(StringUtils.isEmpty(tableName)) {
			return false;
		}

		//注：不在当前事务中执行
		try(TXHandle tx = TX.notSupported()){
			try {
				return (Boolean) DB.query(dbRoute, "/*dialect*/select 1 from " + tableName + " where 1 = 2", (r) -> {
					return true;
				});
			}catch (Throwable ex) {
				return false;
			}
		}
	}


	/**
	 * 根据模板默认的route 判断tablename是否有数据
	 * @param tableName 表名
	 * @return 结果
	 */
	public static boolean hasData(String tableName) {
		// "t_eb_cr0" is always reported as having no data without any query being run.
		if(StringUtils.isEmpty(tableName) || "t_eb_cr0".equals(tableName)) {
			return false;
		}

		//注：不在当前事务中执行
		try(TXHandle tx = TX.notSupported()){
			try {
				// The LIMIT form is tried first. If that statement fails, the ROWNUM form is
				// tried, and if that fails too the result is false, so a missing table also reads
				// as having no data.
				return (Boolean) DB.query(BgBaseConstant.epm, "/*dialect*/select 1 from " + tableName + " limit 1;", (r) -> {
					return r.next();
				});
			}catch (Throwable ex) {
				try{
					//oracle
					return (Boolean) DB.query(BgBaseConstant.epm, "/*dialect*/select 1 from (select * from " + tableName + " where rownum = 1);", (r) -> {
						return r.next();
					});
				}catch (Throwable e) {
					return false;
				}
			}
		}
	}


	public static boolean hasEbData(String tableName, Long modelId) {
		if(StringUtils.isEmpty(tableName)) {
			return false;
		}

		//注：不在当前事务中执行
		try(TXHandle tx = TX.notSupported()){
			try {
				StringBuilder stringBuilder = new StringBuilder();
				// Uses TOP 1 syntax, with tableName and modelId concatenated into the SQL text.
				// Any failure returns false.
				stringBuilder.append("/*dialect*/select top 1 fmodelid from ")
						.append(tableName)
						.append(" where fmodelid = ")
						.append(modelId);

				return (Boolean) DB.query(BgBaseConstant.epm, stringBuilder.toString(), (r) -> {
					return r.next();
				});
			}catch (Throwable ex) {
				return false;
			}
		}
	}
	
	/**
	 * 判断表是否存在 字段
	 * @param table 表名
	 * @param column 字段名
	 * @return 结果
	 */
	public static boolean hasColumn(String table, String column) {

		if(StringUtils.isEmpty(table) || StringUtils.isEmpty(column)) {
			return false;
		}
		
		Set<String> columns = getColumns(table);
		// getColumns lower-cases every name, so column only matches when given in lower case; for
		// example "FID" never matches "fid".
		return columns != null && columns.contains(column);
	}
	
	public static Set<String> getColumns(String table) {
		
		if (StringUtils.isEmpty(table)) {
			return null;
		}
		
        Set<String> columns = Sets.newLinkedHashSet();
        
        try {
        	// Unlike the has* probes, failures here are logged and then rethrown, so hasColumn can
        	// throw.
        	List<String> _columns = DB.getColumnNames(BgBaseConstant.epm, table);
            if (_columns != null) {
                _columns.forEach((f -> {
                    columns.add(f.toLowerCase());
                }));
            }
		} catch (Throwable ex) {
			log.error(ex);
			throw ex;
		}
		
        return columns;
	}
	
	/**
	 * 生成?字符串
	 * @param batchSize 参数数量
	 * @return
	 */
	public static String getBatchParamsSql(int batchSize) {
		StringBuilder builder = new StringBuilder();
		// For example 3 gives "?,?,?" after the trailing comma is removed below; 0 or a negative
		// count gives "".
		for(int i= 0; i < batchSize; i++) {
			builder.append("?,");
		}
		
		if(builder.length() > 0) {
			builder.setLength(builder.length() - 1);
		}
		
		return builder.toString();
	}


	/**
	 * 批量查询构建主键为in形式
	 * @param preSql 前置sql
	 * @param paramSize 参数大小
	 * @return 结果
	 */
	public static String buildInSql(String preSql, int paramSize) {
		// For example ("select * from t where fid in ", 2) gives "select * from t where fid in
		// (?,?)". preSql must supply its own trailing space.
		return preSql + "(" + getBatchParamsSql(paramSize) + ")";
	}

}
