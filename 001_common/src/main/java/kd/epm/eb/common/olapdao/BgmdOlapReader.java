/*
 * Presents an OLAP data reader as an iterator of row arrays, with the value at index 0 and members
 * after it in selectDims order. Each row read passes through the registered value converters in
 * order. For each dimension in functionVirtualMap, a row whose member matches a source member is
 * also copied with the mapped member and queued. Once the reader is exhausted, hasNext switches to
 * replaying the queued rows. Because hasNext advances the underlying reader, callers must call it
 * exactly once before each next.
 */
package kd.epm.eb.common.olapdao;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.dataSources.OlapDataReader;
import kd.epm.eb.common.olapdao.valueConverter.ValueConverter;
import kd.epm.eb.common.params.ParamEnum;
import kd.epm.eb.common.params.ParamQueryServiceHelper;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;

public class BgmdOlapReader implements AutoCloseable, Iterator {

    private OlapConnection conn = null;
    protected OlapDataReader reader = null;
    protected List<ValueConverter> valueConverters;
    /**
     * Holds derived rows produced during reading; they are returned only after the reader reports
     * no more rows.
     */
    private List<Object[]> cacheList = Lists.newArrayList();
    private Iterator<Object[]> cacheIterator = Collections.emptyIterator();
    /**
     * Switches to true once the reader is exhausted and never switches back.
     */
    private boolean useCache = false;
    private boolean singleCalc = false;
    private List<String> selectDims = Lists.newArrayList();
    private Map<String, Map<String, String>> functionVirtualMap = Maps.newHashMap();
    /**
     * Lets callers that own the connection keep it open after this reader closes.
     */
    private boolean isCloseConn = true;
    private Map<String, Set<String>> leftMembers = Maps.newHashMap();
    //是否开启预算多维数据查询限制
    private boolean dataLimit = true;
    /**
     * Counts only rows taken from the reader, because replayed cached rows return before the count
     * is increased.
     */
    private int currDataCnt = 0;
    //预算多维数据查询限制
    private int maxDataLimit = 1000000;

    public BgmdOlapReader(OlapConnection conn, OlapDataReader reader, boolean isCloseConn, boolean dataLimit) {
        this(conn, reader, dataLimit);
        this.dataLimit = dataLimit;
        this.isCloseConn = isCloseConn;
        if (this.dataLimit)
            this.maxDataLimit = ParamQueryServiceHelper.getInt(0L, ParamEnum.BG078);
    }

    public BgmdOlapReader(OlapConnection conn, OlapDataReader reader, boolean dataLimit) {
        this.conn = conn;
        this.reader = reader;
        this.dataLimit = dataLimit;
        if (this.dataLimit)
            this.maxDataLimit = ParamQueryServiceHelper.getInt(0L, ParamEnum.BG078);
    }

    @Override
    public void close() {
        ShrekOlapUtils.close(reader);
        if (isCloseConn)
            ShrekOlapUtils.close(conn);
    }

    @Override
    public boolean hasNext() {
        boolean next = false;
        if (reader != null && !useCache) {
            next = reader.next();
            if (!next) {
                useCache = true;
                cacheIterator = cacheList.iterator();
            }
        }
        if (useCache) {
            next = cacheIterator.hasNext();
        }
        return next;
    }

    /**
     * Converters run in registration order, each receiving the previous converter's output.
     */
    public void registerValueConverter(ValueConverter valueConverter) {
        if (valueConverters == null) {
            valueConverters = new LinkedList<>();
        }
        valueConverters.add(valueConverter);
    }

    @Override
    public Object[] next() {

        if (useCache) {
            return cacheIterator.next();
        }

        Object[] values = null;
        if (reader != null) {
            values = new Object[reader.getFieldCount()];
            reader.getValues(values);
        }
        if (valueConverters != null && values != null) {
            for (ValueConverter valueConverter : valueConverters) {
                values = valueConverter.convert(values);
            }
        }
        boolean useSrcValue = false;
        if (values != null && functionVirtualMap != null && !functionVirtualMap.isEmpty()) {
            for(Map.Entry<String, Map<String, String>> entry : functionVirtualMap.entrySet()) {
                String dimNumber = entry.getKey();
                Map<String, String> memberMapping = entry.getValue();
                // The offset of one skips slot 0, which holds the value. For example, with
                // selectDims [Entity, Account] and mapping {Account: {A1 to V1}}, row [10, E1, A1]
                // queues [10, E1, V1] and returns itself unchanged.
                int index = selectDims.indexOf(dimNumber) + 1;
                for (Map.Entry<String, String> memEntry : memberMapping.entrySet()) {
                    String srcMem = memEntry.getKey();
                    String fvmMem = memEntry.getValue();
                    if (srcMem.equals(values[index])) {
                        // Copies the row before substituting the member so the row returned now
                        // keeps its source member.
                        Object[] newArr = new Object[values.length];
                        System.arraycopy(values, 0, newArr, 0, values.length);
                        newArr[index] = fvmMem;
                        cacheList.add(newArr);
                        useSrcValue = true;
                    }
                }
            }
        }
        // 单独计算时，成员全部在叶子范围内的行清空取值
        if (useSrcValue && singleCalc) {
            boolean isLeafScope = true;
            if (!leftMembers.isEmpty()) {
                for (Map.Entry<String, Set<String>> entry : leftMembers.entrySet()) {
                    String dimNumber = entry.getKey();
                    Set<String> members = entry.getValue();
                    int index = selectDims.indexOf(dimNumber) + 1;
                    String member = (String)values[index];
                    if (!members.contains(member)) {
                        isLeafScope = false;
                        break;
                    }
                }
                if (isLeafScope) {
                    values[0] = null;
                }
            }
        }

        //超出查询限制时报错
        currDataCnt++;
        // Throws KDBizException on the first reader row beyond the limit; rows already returned
        // have been handed to the caller.
        if(dataLimit && currDataCnt > maxDataLimit){
            throw new KDBizException(ResManager.loadResFormat("数据量超过预算多维数据查询限制【%1】。", "BgmdOlapReader_0", "epm-eb-common", maxDataLimit));
        }
        return values;
    }

    @Override
    public void forEachRemaining(Consumer action) {
        // Blocked so rows are consumed only through hasNext and next, which drive the reader and
        // the replay of queued rows.
        throw new UnsupportedOperationException("forEachRemaining");
    }

    public List<String> getSelectDims() {
        return selectDims;
    }

    public void setSelectDims(List<String> selectDims) {
        this.selectDims = selectDims;
    }

    public Map<String, Map<String, String>> getFunctionVirtualMap() {
        return functionVirtualMap;
    }

    public void setFunctionVirtualMap(Map<String, Map<String, String>> functionVirtualMap) {
        this.functionVirtualMap = functionVirtualMap;
    }

    public boolean isSingleCalc() {
        return singleCalc;
    }

    public void setSingleCalc(boolean singleCalc) {
        this.singleCalc = singleCalc;
    }

    public Map<String, Set<String>> getLeftMembers() {
        return leftMembers;
    }

    public void setLeftMembers(Map<String, Set<String>> leftMembers) {
        this.leftMembers = leftMembers;
    }

}
