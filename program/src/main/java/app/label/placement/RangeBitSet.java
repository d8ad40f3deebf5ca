/*
 * Answers bit queries by scanning indices from 0 or start up to size(), so the cost grows with
 * capacity. nextSetBit gives -1 when no set bit is found, and range set and clear treat end as
 * exclusive.
 */
package app.label.placement;

import java.util.BitSet;

// Range operations implemented bit by bit on top of the single-bit methods
class RangeBitSet extends BitSet
{
	public RangeBitSet()
	{
	}

	public RangeBitSet(int num)
	{
		super(num);
	}

	public int nextSetBit(int start)
	{
		int end = size();

		for(int i = start; i < end; ++i)
		{
			if(get(i))
			{
				return i;
			}
		}

		return - 1;
	}

	public int cardinality()
	{
		int result = 0;
		int end = size();

		for(int i = 0; i < end; ++i)
		{
			if(get(i))
			{
				result++;
			}
		}

		return result;
	}

	public void clear(int start, int end)
	{
		// A start at or past end leaves every bit unchanged.
		for(; start < end; ++start)
		{
			this.clear(start);
		}
	}

	public void set(int start, int end)
	{
		for(int i = start; i < end; ++i)
		{
			set(i);
		}
	}
}
