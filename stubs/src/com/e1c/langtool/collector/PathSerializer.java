package com.e1c.langtool.collector;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;

import org.eclipse.core.runtime.IPath;
import org.mapdb.Serializer;

/**
 * Stand-in for the IDE's MapDB serializer of paths: a path is stored as its portable string.
 */
public class PathSerializer implements Serializer<IPath>, Serializable {

	private static final long serialVersionUID = 1L;

	@Override
	public void serialize(DataOutput out, IPath value) throws IOException {
		out.writeUTF(value.toPortableString());
	}

	@Override
	public IPath deserialize(DataInput in, int available) throws IOException {
		return IPath.fromPortableString(in.readUTF());
	}

	@Override
	public int fixedSize() {
		return -1;
	}
}
