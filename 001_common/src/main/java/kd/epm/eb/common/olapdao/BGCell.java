/*
 * Represents one multidimensional data cell: a map from dimension number to member number, the
 * cell value, an optional previous value and an update time. Keys are built by joining the member
 * numbers with '!' in a given dimension order. getKey2 and getMemberKey cache their first result,
 * so later calls return it regardless of the argument passed or later changes to the member map.
 */
package kd.epm.eb.common.olapdao;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.cache.impl.Dimension;

public class BGCell implements Serializable {
    private static final long serialVersionUID = -7015733594649375323L;
    private Map<String, String> memberMap;
    private Object value;
    private Object oldValue;
    private long updateTime;

    public BGCell() {
    }

    public BGCell(Map<String, String> memberMap) {
        this.memberMap = memberMap;
    }

    public BGCell(Map<String, String> memberMap, Object value) {
        this.memberMap = memberMap;
        this.value = value;
    }

    /**
     * Cache used only by getKey2; setMemberMap does not clear it.
     */
    private String key = null;

    /**
     * Joins each dimension's member with '!' and drops the trailing separator. For example,
     * dimNumbers [Entity, Account] over {Entity=E1, Account=A1} gives "E1!A1". A dimension absent
     * from the map contributes "null". With null dimNumbers the map's own iteration order is used,
     * and a null map gives "".
     */
    public String getKey(List<String> dimNumbers) {
        StringBuilder sb = new StringBuilder();
        if (memberMap != null) {
            if (dimNumbers != null) {
                for (String dimNumber : dimNumbers) {
                    sb.append(memberMap.get(dimNumber)).append('!');
                }
            } else {
                for (Map.Entry<String, String> entry : memberMap.entrySet()) {
                    sb.append(entry.getValue()).append('!');
                }
            }
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Cached array laid out like BGCells.toArray: slot 0 is left null for the value, and slots
     * 1..n hold members in dimension-list order.
     */
    private Object memberKey[];

    /**
     * Built on the first call only, and memberMap must be non-null then. With two dimensions it
     * yields [null, member1, member2].
     */
    public Object[] getMemberKey(List<Dimension> dimensionList) {
        if (memberKey == null) {
            memberKey = new Object[dimensionList.size() + 1];

            for (int i = 0; i < dimensionList.size(); i++) {
                Dimension dimension = dimensionList.get(i);
                memberKey[i + 1] = memberMap.get(dimension.getNumber());
            }
        }
        return memberKey;
    }

    /**
     * Same join as getKey but keyed by Dimension objects; the result is computed once and then
     * reused.
     */
    public String getKey2(List<Dimension> dimensionList) {
        if (key == null) {
            StringBuilder sb = new StringBuilder();
            if (memberMap != null) {
                if (dimensionList != null) {
                    for (Dimension dimNumber : dimensionList) {
                        sb.append(memberMap.get(dimNumber.getNumber())).append('!');
                    }
                } else {
                    for (Map.Entry<String, String> entry : memberMap.entrySet()) {
                        sb.append(entry.getValue()).append('!');
                    }
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            key = sb.toString();
        }
        return key;
    }

    public Map<String, String> getMemberMap() {
        return memberMap;
    }

    public void setMemberMap(Map<String, String> memberMap) {
        this.memberMap = memberMap;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public void setOldValue(Object oldValue) {
        this.oldValue = oldValue;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Returns members in the order of the requested dimension numbers, with null for any dimension
     * not in the map; memberMap must be non-null.
     */
    public String[] getMeta(String... dimensions) {
        int index = 0;
        String[] metas = new String[dimensions.length];
        for (String dimension : dimensions) {
            metas[index++] =  memberMap.get(dimension);
        }
        return metas;
    }

    @Override
    public String toString() {
        return "BGCell{" +
                "value=" + value +
                ", memberMap=" + memberMap +
                '}';
    }
}
