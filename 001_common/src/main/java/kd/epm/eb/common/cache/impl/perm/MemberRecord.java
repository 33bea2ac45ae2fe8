/*
 * Plain mutable record for one member entry of a permission row: a member flag, an id, a view id
 * and a sort value.
 */
package kd.epm.eb.common.cache.impl.perm;

public class MemberRecord implements Cloneable
{
	private boolean member;

	private Long id;

	private Long viewId;

	private int sortVal;

	public boolean isMember()
	{
		return member;
	}

	public void setMember(boolean member)
	{
		this.member = member;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public int getSortVal()
	{
		return sortVal;
	}

	public void setSortVal(int sortVal)
	{
		this.sortVal = sortVal;
	}

	public Long getViewId()
	{
		return viewId;
	}

	public void setViewId(Long viewId)
	{
		this.viewId = viewId;
	}

	/**
	 * super.clone copies all four fields, and the Long fields point to immutable boxes, so a clone
	 * shares nothing changeable with its source.
	 */
	@Override
	protected MemberRecord clone()
	{
		try
		{
			MemberRecord record = (MemberRecord)super.clone();
			return record;
		}
		catch (CloneNotSupportedException ex)
		{
			throw new InternalError(ex);
		}
	}
}
