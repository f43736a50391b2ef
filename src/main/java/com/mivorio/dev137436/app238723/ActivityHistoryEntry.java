/*
 * Holds one history record in final fields: a component, a long time and a float weight. equals
 * and hashCode both use all three values, so two entries with the same values compare equal and
 * hash alike.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;

import java.math.BigDecimal;

public final class ActivityHistoryEntry
{
	public final ComponentName component;
	public final long time;
	public final float weight;

	public ActivityHistoryEntry(ComponentName component, long time, float weight)
	{
		this.component = component;
		this.time = time;
		this.weight = weight;
	}

	/**
	 * The string is parsed with ComponentName.unflattenFromString. A string it cannot parse leaves
	 * component null, which equals and hashCode both allow for.
	 */
	public ActivityHistoryEntry(String componentName, long time, float weight)
	{
		this(ComponentName.unflattenFromString(componentName), time, weight);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}

		if (obj == null)
		{
			return false;
		}

		if (getClass() != obj.getClass())
		{
			return false;
		}

		ActivityHistoryEntry other = (ActivityHistoryEntry) obj;
		if (this.component == null)
		{
			if (other.component != null)
			{
				return false;
			}
		}
		else if (!this.component.equals(other.component))
		{
			return false;
		}

		if (this.time != other.time)
		{
			return false;
		}

		// Weights are compared by bit pattern, so NaN equals NaN while 0.0f and -0.0f differ,
		// which keeps equals consistent with hashCode.
		if (Float.floatToIntBits(this.weight) != Float.floatToIntBits(other.weight))
		{
			return false;
		}

		return true;
	}

	@Override
	public int hashCode()
	{
		int hash = 1;
		hash = hash * 31 + ((this.component == null) ? 0 : this.component.hashCode());
		// Folds the high and low 32 bits of time together, the same mix Long.hashCode uses.
		hash = hash * 31 + (int) (this.time ^ (this.time >>> 32));
		hash = hash * 31 + Float.floatToIntBits(this.weight);
		return hash;
	}

	@Override
	public String toString()
	{
		final StringBuilder buffer = new StringBuilder();
		buffer.append("[");
		buffer.append("; activity:").append(this.component);
		buffer.append("; time:").append(this.time);
		// BigDecimal prints the exact binary value of the float, e.g. 0.1f shows as
		// 0.100000001490116119384765625.
		buffer.append("; weight:").append(new BigDecimal(this.weight));
		buffer.append("]");
		return buffer.toString();
	}
}
