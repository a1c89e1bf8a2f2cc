package com.dalralio.bookmanager.active;

/**
 * Identifies a held book by path and size; equal keys have the same path and size.
 */
final class CoverKey {
	final StorageCoverManager owner;
	final String path;
	final long size;

	CoverKey(final StorageCoverManager owner, final String path, final long size) {
		this.owner = owner;
		this.path = path;
		this.size = size;
	}

	@Override
	public final boolean equals(Object other) {
		if (!(other instanceof CoverKey)) {
			return false;
		}
		CoverKey key = (CoverKey) other;
		return size == key.size && (path == null ? key.path == null : path.equals(key.path));
	}

	@Override
	public final int hashCode() {
		return (path == null ? 0 : path.hashCode()) * 31 + (int) (size ^ (size >>> 32));
	}
}
