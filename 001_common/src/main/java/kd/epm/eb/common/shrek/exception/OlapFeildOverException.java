/*
 * A KDBizException subclass with only a message constructor, so details travel in the message
 * text.
 */
package kd.epm.eb.common.shrek.exception;

import kd.bos.exception.KDBizException;

/**
 * 写入多维数据时字段超出存储限制（如文本超过600字符）。
 */
public class OlapFeildOverException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public OlapFeildOverException(String message) {
        super(message);
    }
}
