package org.dralarix.util;

public interface Serializable {
	public byte[] serialize();
	public void unserialize(byte[] bytes);
}
