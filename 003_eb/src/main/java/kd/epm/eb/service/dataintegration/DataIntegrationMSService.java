package kd.epm.eb.service.dataintegration;

/**
 * 数据集成微服务：按体系编码与方案编码执行启用的集成方案，入参与返回均为JSON（返回MsResult）。
 */
public interface DataIntegrationMSService {

    /**
     * 执行数据集成（输入）方案：把外部系统的数据取入方案的数据集（多维数据库）。
     */
    String executeInTask(String json);

    /**
     * 执行数据集成（输出）方案：把数据集（多维数据库）的数据送到外部系统。
     */
    String executeOutTask(String json);
}
