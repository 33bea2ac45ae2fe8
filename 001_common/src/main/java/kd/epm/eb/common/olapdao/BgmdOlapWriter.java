/*
 * Wraps one OLAP data writer for a save. addValue reshapes each cell's value to suit its metric's
 * data type, then hands the writer an array laid out by writeDims. It also counts every write and
 * every null value. close must be called once at the end. It flushes, clears the save-data
 * context, closes the writer and connection, logs the counts with the current user, and passes the
 * collected null cells to a delete log on a background thread.
 */
package kd.epm.eb.common.olapdao;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.dataSources.OlapConnection;
import kd.bos.olap.dataSources.OlapDataWriter;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.constant.BgConstant;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.shrek.exception.OlapFeildOverException;
import kd.epm.eb.common.shrek.util.ShrekOlapUtils;
import kd.epm.eb.common.thread.EpmThreadPools;
import kd.epm.eb.common.utils.ConvertUtils;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.MetricUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.common.utils.param.BgParamUtils;

import org.apache.commons.collections4.CollectionUtils;

public final class BgmdOlapWriter implements AutoCloseable {

    private static final Log log= LogFactory.getLog(BgmdOlapWriter.class);


    private OlapConnection conn;
    private OlapDataWriter writer;

    /**
     * Dimension numbers in the order BGCells.toArray lays out each cell's values; every call to
     * addValue uses the same list.
     */
    private List<String> writeDims;
    private IModelCacheHelper modelCache;

    private static final BigDecimal MAX_VALUE = BgConstant.MAX_VALUE;
    private static final BigDecimal MIN_VALUE = BgConstant.MIN_VALUE;
    /**
     * Most decimal places kept; a value such as 1.0000000000000005, with 16 places, is rounded
     * HALF_UP to 1.000000000000001.
     */
    private static final int OLAP_DATA_SCALA=15;
    private static final int REMOVE_LOG_SIZE = 5;

    /**
     * Counters reported by close: updateSize counts every cell handed to the writer, removeSize
     * only those whose value was null.
     */
    private long updateSize= 0;
    private long removeSize= 0;

    /**
     * Null-valued cells kept for the delete log; filled only while
     * BgParamUtils.isWriteDataOperationLog() is on, and the expected size is just the starting
     * capacity, not a cap.
     */
    private List<BGCell> removes = Lists.newArrayListWithExpectedSize(REMOVE_LOG_SIZE);

    public BgmdOlapWriter(OlapConnection conn, OlapDataWriter writer, List<String> writeDims, IModelCacheHelper modelCache) {
        this.conn = conn;
        this.writer = writer;
        this.writeDims = writeDims;
        this.modelCache = modelCache;
    }

    /**
     * Changes the cell's value in place, writes it and returns true. busModelByDataSet is used
     * only to turn member numbers into names for the error message. A non-numeric metric whose
     * text is over 600 characters throws OlapFeildOverException before anything is written.
     */
    public boolean addValue(BGCell cell,Long busModelByDataSet) {
        //NULL 过滤
        Object  measureValue = cell.getValue();

        //文本长度过滤
        if(measureValue != null){
            String metricNumber = cell.getMemberMap().get(SysDimensionEnum.Metric.getNumber());
            // The metric member is looked up with a null view, so the cell's member map must carry
            // a Metric entry that resolves here.
            Member metric = modelCache.getMember(SysDimensionEnum.Metric.getNumber(),null, metricNumber);
            if(MetricUtils.isNumeric(metric.getDatatype())){
                // 数字 转成BigDecimal
                if(!(measureValue instanceof Number)){
                    // Non-Number values of numeric metrics, strings for example, are replaced by
                    // what ConvertUtils.toDecimal returns.
                    cell.setValue(ConvertUtils.toDecimal(measureValue));
                }
            }else{
                String strVal;
                if(measureValue instanceof String){
                    strVal = (String) measureValue;
                }else{
                    strVal = measureValue.toString();
                }
                //超过规定文本长度
                if(strVal.length()>600){
                    // Each dimension is listed as name:member, falling back to the raw key or raw
                    // member number when the dimension or member can't be found; the last comma is
                    // cut off before formatting.
                    StringBuilder msg = new StringBuilder();
                    for (Map.Entry<String, String> entry : cell.getMemberMap().entrySet()) {
                        Dimension dimension = modelCache.getDimension(entry.getKey());
                        if(dimension == null){
                            msg.append(entry.getKey()).append(":").append(entry.getValue()).append(",");
                            continue;
                        }
                        // 根据业务模型
                        Member member = modelCache.getMemberByAnyView(busModelByDataSet,dimension.getNumber(), entry.getValue());
                        if(member == null){
                            msg.append(dimension.getName()).append(":").append(entry.getValue()).append(",");
                            continue;
                        }
                        msg.append(dimension.getName()).append(":").append(member.getName()).append(",");
                    }
                    throw new OlapFeildOverException(ResManager.loadResFormat("文本超过600字符，超出存储限制。目标维度组合（%1）。", "CubeData_12", "epm-eb-olap",msg.substring(0,msg.length()-1)));
                }else{
                    // Text values that are not strings are stored as their toString form.
                    cell.setValue(strVal);
                }
            }
        }

        // These checks act on measureValue, the value the cell held on entry.
        if(measureValue instanceof BigDecimal) {
            BigDecimal decimalValue = (BigDecimal)measureValue;
            //先检查小数范围是否合法
            if(decimalValue.scale()>OLAP_DATA_SCALA) {
                cell.setValue(decimalValue.setScale(OLAP_DATA_SCALA, RoundingMode.HALF_UP));
            }

            //检查数值是否合法
            if(decimalValue.compareTo(MAX_VALUE) > 0) {
                cell.setValue(MAX_VALUE);
            }
            else if(decimalValue.compareTo(MIN_VALUE) < 0) {
                cell.setValue(MIN_VALUE);
            }
        }

        // A null value is still passed to the writer as the cell's removal, and is counted apart
        // as well.
        if(measureValue == null){
            removeSize ++;
            if(BgParamUtils.isWriteDataOperationLog()){
                removes.add(cell);
            }
        }
        writer.setValues(BGCells.toArray(cell,this.writeDims));
        updateSize++;
        return true;
    }

    @Override
    public void close() {
        // Flushing first lets buffered values reach OLAP before the context is cleared and the
        // writer and connection are closed.
        writer.flush();
        OlapContext.clearSaveDataContext();
        ShrekOlapUtils.close(writer, conn);
        LogStats stats = new LogStats("budget-shrek-log : ");
        stats.addInfo("saveData.user:"+ UserUtils.getUserName()+"; userId:"+UserUtils.getUserId());
        stats.addInfo("all-update-size="+updateSize);
        stats.addInfo("remove-size="+removeSize);
        if(CollectionUtils.isNotEmpty(removes)){
            // The delete log runs on a shared pool thread, possibly after close returns, and reads
            // this writer's model cache and removes list.
            EpmThreadPools.CommPools.execute(()-> DeleteOlapDataLog.getInstance().log(this.modelCache,removes));
        }
        log.info(stats.toString());
    }
}
