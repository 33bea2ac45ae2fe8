/*
 * Maps search navigation outcomes to localized tip messages: ENT for no match found, PRE for when
 * the selection is already the first item, and NEXT for when it is already the last item.
 */
package kd.epm.eb.common.pojo.serch;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

public enum SearchType {
    ENT(getENT()),PRE(getPRE()),NEXT(getNEXT());

    SearchType(MultiLangEnumBridge errorTip){
        this.errorTip = errorTip;
    }
    private MultiLangEnumBridge errorTip;

    /**
     * Loads the text through the bridge on every call; the enum stores only the bridge.
     */
    public String getErrorTip() {
        return errorTip.loadKDString();
    }

    /**
     * Returns the no-match text whichever constant it is called on, so PRE.getEmptyTip() equals
     * ENT.getErrorTip().
     */
    public String getEmptyTip(){
        return ENT.getErrorTip();
    }

    private static MultiLangEnumBridge getENT() {
        return new MultiLangEnumBridge("未找到匹配项。", "SearchType_1", "epm-eb-common");
    }


    private static MultiLangEnumBridge getPRE() {
        return new MultiLangEnumBridge("当前选中的是第一条内容。", "SearchType_2", "epm-eb-common");
    }

    private static MultiLangEnumBridge getNEXT() {
        return new MultiLangEnumBridge("当前选中的是最后一条记录。", "SearchType_3", "epm-eb-common");
    }
}
