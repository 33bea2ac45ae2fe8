/*
 * Declares no fields, so serializing it writes only the class with its fixed serialVersionUID.
 */
package kd.epm.eb.common.pojo;

import java.io.Serializable;

/**
 * 公式片段在编辑页上的展示样式；公式对象（FormulaPojo）只保存并带回它。
 */
public class StylePojo implements Serializable {
    private static final long serialVersionUID = 1L;
}
