/*
 * Converts between OLAP query results, flat row arrays and BGCell objects. In the row layout used
 * here, index 0 holds the cell value and indexes 1..n hold member numbers in the order of the
 * dimension list, except ofDistinct, whose rows carry members only. toArray writes this layout and
 * the Object[] factories read it back.
 */
package kd.epm.eb.common.olapdao;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.epm.eb.algo.olap.Cell;
import kd.epm.eb.algo.olap.MdxResult;
import kd.epm.eb.algo.olap.Member;
import kd.epm.eb.algo.olap.OlapElement;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.utils.ObjectCache;
import kd.epm.eb.common.utils.StringUtils;

public class BGCells {

	/**
	 * Prepares three lookups once and then converts each result cell: dimension short number to
	 * full number, the ordered dimension numbers, and each fixed member keyed by dimension number.
	 * Collectors.toMap throws IllegalStateException if two dimensions share a short number or two
	 * fixed members share a dimension.
	 */
	public static List<BGCell> of(MdxResult rst, List<FixMember> fixMembers, List<Dimension> dimensionList) {
		List<BGCell> list = Lists.newArrayList();
		Iterator<Cell> ite = rst.getCellIterator();
		Map<String, String> shortMap = dimensionList.stream().collect(Collectors.toMap(Dimension::getShortNumber, Dimension::getNumber));
		List<String> dims = dimensionList.stream().map(Dimension::getNumber).collect(Collectors.toList());
		Map<String, String> fixMemberCollect = fixMembers.stream().collect(Collectors.toMap(k->k.getDimNumber(), v->v.getMemberNumber()));
		while(ite.hasNext()){
			Cell cell = ite.next();
			list.add(of(cell, fixMemberCollect, shortMap, dims));
		}
		return list;
	}

	/**
	 * Keys each context member by full dimension number, translating the dimension name through
	 * shortMap; a repeated dimension keeps the later member. Each dimension in dims then takes the
	 * cell's member, or the fixed member when that is empty. For example, dims [Entity, Year], a
	 * cell holding only Entity=E1 and a fixed Year=Y1 give {Entity=E1, Year=Y1}.
	 */
	public static BGCell of(Cell cell, Map<String, String> fixMembers, Map<String, String> shortMap,  List<String> dims) {
		Member[] members = cell.getMemberContext();
		Map<String, String> mdxCellCollect = Stream.of(cell.getMemberContext()).collect(Collectors
				.toMap((k) -> shortMap.get(k.getDimension().getName()), OlapElement::getName, (n1,n2)->n2));
		
		Map<String, String> memberMap =  Maps.newHashMapWithExpectedSize(members.length);;
		for (String dim : dims) {
			String number = mdxCellCollect.get(dim);
			if (StringUtils.isEmpty(number)) {
				number = fixMembers.get(dim);
			}
			memberMap.put(dim, number);
		}

		return new BGCell(memberMap, cell.getValue());
	}

	/**
	 * Writes the value at index 0 and each write dimension's member at index i + 1; a dimension
	 * missing from the map gives null.
	 */
	public static Object[] toArray(BGCell cell, List<String> writeDims) {
		Object[] values = new Object[writeDims.size() + 1];
		values[0] = cell.getValue();
		Map<String, String> memberMap = cell.getMemberMap();
		for (int i = 0; i < writeDims.size(); i++) {
			String dimNumber = writeDims.get(i);
			values[i + 1] = memberMap.get(dimNumber);
		}
		return values;
	}

	/**
	 * Reverse of toArray; each member slot is converted with toString, so a null member entry
	 * throws NullPointerException.
	 */
	public static BGCell of(Object[] row, List<String> selectDims) {
		Map<String, String> memberMap = Maps.newHashMapWithExpectedSize(selectDims.size());
		Object value = row[0];
		for (int i = 0; i < selectDims.size(); i++) {
			String dimNumber = selectDims.get(i);
			memberMap.put(dimNumber, row[i + 1].toString());
		}
		return new BGCell(memberMap, value);
	}
	
	/**
	 * Maps each raw member through memberCache.valueOf before storing it. The linked map keeps the
	 * selectDims order, so getKey(null) on the result follows that order.
	 */
	public static BGCell of(Object[] row, List<String> selectDims, ObjectCache memberCache) {
		Map<String, String> memberMap = Maps.newLinkedHashMapWithExpectedSize(selectDims.size());
		Object value = row[0];
		for (int i = 0; i < selectDims.size(); i++) {
			String dimNumber = selectDims.get(i);
			memberMap.put(dimNumber, memberCache.valueOf(row[i + 1].toString()));
		}
		return new BGCell(memberMap, value);
	}

	/**
	 * Rows here have no value slot: members start at index 0, and the cell's value is null.
	 */
	public static BGCell ofDistinct(Object[] row, List<String> selectDims) {
		Map<String, String> memberMap = Maps.newHashMapWithExpectedSize(selectDims.size());
		for (int i = 0; i < selectDims.size(); i++) {
			String dimNumber = selectDims.get(i);
			memberMap.put(dimNumber, row[i].toString());
		}
		return new BGCell(memberMap,null);
	}
}
