/*
 * Encodes a MetricPercentage for MapDB as an int entry count followed by each key in modified
 * UTF-8 and its float value, and decodes the same layout back into a new instance. For example,
 * {"a"=0.5} takes 4 + 3 + 4 = 11 bytes.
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

public class MetricPercentageSerializer
	implements Serializer<MetricPercentage>, Serializable
{
	
	private static final long serialVersionUID = 2659625735502075064L;

	@Override
	public MetricPercentage deserialize(DataInput in, int available)
		throws IOException
	{
		int total = in.readInt();
        Map<String, Float> result = new HashMap<>(total);
        for (int i = 0; i < total; i++)
        {
            String key = in.readUTF();
            float value = in.readFloat();
            result.put(key, value);
        }
		return new MetricPercentage(result);
	}

	@Override
	public void serialize(DataOutput out, MetricPercentage data)
		throws IOException
	{
		out.writeInt(data.getPercentage().size());
		for (var entry : data.getPercentage().entrySet())
		{
			String key = entry.getKey();
			// Null or empty keys are written as an empty string.
			if (StringUtils.isNullOrEmpty(key))
				key = ""; //$NON-NLS-1$
			out.writeUTF(key);
			out.writeFloat(entry.getValue());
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
