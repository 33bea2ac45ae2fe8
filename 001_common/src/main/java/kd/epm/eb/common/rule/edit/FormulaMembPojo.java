/*
 * Serializable type with no fields; only its serialVersionUID is declared.
 */
package kd.epm.eb.common.rule.edit;

import java.io.Serializable;

/**
 * 函数参数中主维度以外的特殊成员；公式对象（FormulaPojo）只保存并带回它。
 */
public class FormulaMembPojo implements Serializable {
    private static final long serialVersionUID = 1L;
}
