/*
 * Holds one permission row: a byte permission value, a row id, the row's member records and a
 * lazily created list of indexes of related rows.
 */
package kd.epm.eb.common.cache.impl.perm;

import java.util.ArrayList;
import java.util.List;

public class RowRecord
{
	private byte permVal;
	
	private List<MemberRecord> memberRecords = new ArrayList<>(16);

	private List<Integer> refRowsIndex; // 指向其他的数据 其他数据动了，那么相应的指向的行 也要动

	private Long rowId;
	
	public List<Integer> getRefRowsIndex()
	{
		return refRowsIndex;
	}
	
	/**
	 * The list is created on the first call, so getRefRowsIndex returns null for a row that never
	 * had an index added.
	 */
	public void addRefRowIndex(int index) 
	{
		if (refRowsIndex == null) 
		{
			refRowsIndex = new ArrayList<>(16);
		}
		refRowsIndex.add(index);
	}

	public byte getPermVal()
	{
		return permVal;
	}

	public void setPermVal(byte permVal)
	{
		this.permVal = permVal;
	}

	public List<MemberRecord> getMemberRecords()
	{
		return memberRecords;
	}

	public Long getRowId()
	{
		return rowId;
	}

	public void setRowId(Long rowId)
	{
		this.rowId = rowId;
	}

	/**
	 * Copies the permission value and row id and clones each member record, so editing the copy's
	 * records leaves this row's records untouched; refRowsIndex is not carried over and stays null
	 * in the copy.
	 */
	public RowRecord copy()
	{
		RowRecord newRecord = new RowRecord();
		newRecord.setPermVal(this.permVal);
		newRecord.setRowId(rowId);
		List<MemberRecord> _memberRecords = new ArrayList<>(this.memberRecords.size());
		for (MemberRecord mr: this.memberRecords)
		{
			_memberRecords.add(mr.clone());
		}
		newRecord.memberRecords = _memberRecords;
		return newRecord; 
	}
}
