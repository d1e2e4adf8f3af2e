/*
 * Encodes MetricValues with the same layout as the percentage serializer but with int values: an
 * int count, then each key in modified UTF-8 followed by its int. For example, {"ab"=3} takes 4 +
 * 4 + 4 = 12 bytes, and deserialize reads exactly count pairs back into a new instance.
 */
package com.e1c.langtool.internal.stat.db;

import com.e1c.langtool.common.StringUtils;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.mapdb.Serializer;

public class MetricValuesSerializer
	implements Serializer<MetricValues>, Serializable
{
	private static final long serialVersionUID = -3342800361032291312L;
	
	@Override
	public MetricValues deserialize(DataInput in, int available)
		throws IOException
	{
		int total = in.readInt();
        Map<String, Integer> result = new HashMap<>(total);
        for (int i = 0; i < total; i++)
        {
            String key = in.readUTF();
            int value = in.readInt();
            result.put(key, value);
        }
		return new MetricValues(result);
	}
	
	@Override
	public void serialize(DataOutput out, MetricValues data)
		throws IOException
	{
		Map<String, Integer> values = data.getValues();
		int total = values.size();
		out.writeInt(total);
		
		for (var entry : values.entrySet())
		{
			String key = entry.getKey();
			// Null or empty keys are written as an empty string.
			if (StringUtils.isNullOrEmpty(key))
				key = ""; //$NON-NLS-1$
			out.writeUTF(key);
			out.writeInt(entry.getValue());
		}
	}
	
	/**
	 * -1 marks the encoded size as variable.
	 */
	public int fixedSize()
	{
		return -1;
	}
	
}
