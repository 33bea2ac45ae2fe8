/*
 * Builds the text shown when budget control blocks or warns a document. getControlMessage picks a
 * title by message type, loads the document type's template, and appends one line per cause
 * produced by fill. fill replaces {key} placeholders with values from the cause's balance map,
 * plus a joined list of the user-defined dimensions. isSysDimension decides which dimensions are
 * system ones and so are left out of that list.
 */
package kd.epm.eb.control.utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.epm.eb.common.constant.BgControlConstant;
import kd.epm.eb.common.enums.ControlMessageTypeEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.resource.ControlException;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.control.face.IResultCause;
import kd.epm.eb.control.impl.ControlSetting;

/**
 * 预算控制工具。
 */
public class BgControlUtils {

    /**
     * Group 1 captures the non-empty text between an opening brace and the first closing brace
     * after it.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]+)}");

    private BgControlUtils() {
    }

    /**
     * 控制提示信息：消息类型的标题，其后每个原因一行。行的内容按单据类型控制设置的提示模板（未设置时用
     * BgControlConstant.DEFAULT_MESSAGE_CONTENT）以该预算单元的成员替换占位符（{entity.number}、{userdefineddim.all}…），
     * showBeyondMessage 为真时行末加超额金额。
     */
    public static String getControlMessage(List<IResultCause> causes, String entityNumber, Boolean showBeyondMessage, String typeNumber) {
        ControlMessageTypeEnum type = ControlMessageTypeEnum.getByNumber(typeNumber);
        // The setting is loaded on every call; a missing setting or an empty message falls back to
        // the default template.
        ControlSetting setting = ControlSetting.load(entityNumber);
        String template = setting != null && StringUtils.isNotEmpty(setting.getMessage()) ? setting.getMessage()
                : BgControlConstant.DEFAULT_MESSAGE_CONTENT;
        // An unknown type number gives an empty title, but the cause lines are still added.
        StringBuilder message = new StringBuilder(type == null ? "" : type.getTitle());
        DecimalFormat format = new DecimalFormat(BgControlConstant.DECIMAL_FORMAT);
        for (IResultCause cause : causes) {
            message.append(BgControlConstant.NEW_LINE_MARK);
            message.append(fill(template, cause));
            // Boolean.TRUE.equals treats null as false, so no amount is added unless the flag is
            // true.
            if (Boolean.TRUE.equals(showBeyondMessage)) {
                message.append(ControlException.beyondBalanceValueMessage(format.format(cause.getBeyondAmount())));
            }
        }
        return message.toString();
    }

    private static String fill(String template, IResultCause cause) {
        Map<String, Object> values = cause.getBalance().toMap();
        List<String> userDefined = new ArrayList<>(4);
        for (String dim : cause.getBalance().getMembers().keySet()) {
            if (!isSysDimension(dim)) {
                // Keys are lower-cased, so a dimension "Project" reads "project.number" and
                // "project.name" from the balance map.
                String key = dim.toLowerCase();
                userDefined.add(values.get(key + ".number") + " - " + values.get(key + ".name"));
            }
        }
        values.put(BgControlConstant.USER_DEFINED_DIM_ALL, String.join(BgControlConstant.SEP_COMMA_MARK_CHS, userDefined));
        Matcher m = PLACEHOLDER.matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = values.get(m.group(1));
            // quoteReplacement makes $ and \ in member names literal, and an unknown placeholder
            // becomes empty text.
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        // Adds the template text that follows the last placeholder.
        m.appendTail(sb);
        return sb.toString();
    }

    private static boolean isSysDimension(String number) {
        for (SysDimensionEnum dim : SysDimensionEnum.values()) {
            if (dim.getNumber().equals(number)) {
                return true;
            }
        }
        return false;
    }
}
