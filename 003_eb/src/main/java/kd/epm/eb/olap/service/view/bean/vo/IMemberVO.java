/*
 * Gives the minimum view of a member row: its row index and its member number.
 */
package kd.epm.eb.olap.service.view.bean.vo;

/**
 * 待保存的一个维度成员（一行）
 */
public interface IMemberVO {

    /** 行号：校验结果按它记错误 */
    int getRowIndex();

    String getNumber();
}
