/*
 * Wraps one named RMS record store. Each public operation opens the store, creating it if absent,
 * and closes it in a finally block, so the store field is set only during a call. Failures are
 * printed and swallowed, so callers see 0, null or no change instead of exceptions. Record ids are
 * treated as running from 1 up to the record count. The string helpers convert through the packet
 * reader and writer before delegating.
 */
package com.b.a.store;

import com.b.a.io.PacketReader;
import com.b.a.io.PacketWriter;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 存储管理类
 * 
 */
public final class RecordStoreManager {
	private RecordStore store;
	private String storeName;

	public RecordStoreManager(String storeName) {
		// An empty name is rejected with the same NullPointerException as null.
		if (storeName == null || storeName.length() <= 0) {
			throw new NullPointerException("MRmsManager rmsName is NULL");
		}
		this.storeName = storeName;
	}

	private void openStore() throws RecordStoreException {
		if (store != null) {
			return;
		}
		store = RecordStore.openRecordStore(storeName, true);
	}

	public final void closeStore() {
		if (store != null) {
			try {
				store.closeRecordStore();
				// Cleared only after a successful close, so a failed close leaves the handle for
				// openStore to reuse.
				store = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 获取Record数量
	 * 
	 * @return int
	 */
	public final int getRecordCount() {
		int size = 0;
		try {
			openStore();
			size = store.getNumRecords();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				closeStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return size;
	}

	/**
	 * 添加记录
	 * 
	 * @param data
	 *            记录内容
	 */
	public final void addRecord(byte[] data) {
		if (data == null) {
			// Null is stored as an empty record rather than skipped.
			data = new byte[0];
		}
		try {
			openStore();
			store.addRecord(data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				closeStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void addString(String value) {
		addRecord(PacketWriter.toUtf8Bytes(value));
	}

	public final void setString(int recordId, String value) {
		setRecord(recordId, PacketWriter.toUtf8Bytes(value));
	}

	/**
	 * 添加（更新）记录
	 * @param recordId 记录ID
	 * @param data 记录内容
	 */
	public final void setRecord(int recordId, byte[] data) {
		try {
			if (data == null) {
				data = new byte[0];
			}
			int realLen = data.length;
			if (recordId <= 0 || realLen < 0) {
				return;
			}
			try {
				openStore();
				int size = store.getNumRecords();
				// Overwrites an existing id or appends exactly at count + 1; with 3 records, id 2
				// is overwritten, id 4 appended and id 6 ignored.
				if (size >= recordId) {
					if (realLen > data.length) {
						realLen = data.length;
					}
					store.setRecord(recordId, data, 0, realLen);
				} else if (recordId == size + 1) {
					store.addRecord(data, 0, realLen);
				}
			} finally {
				try {
					closeStore();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取记录内容
	 * 
	 * @param recordId
	 *            Needed.
	 * @return Null if fails.
	 */
	public final byte[] getRecord(int recordId) {
		// Ids start at 1, so 0 and negatives return null without opening the store.
		if (recordId <= 0) {
			return null;
		}
		byte[] data = null;
		try {
			openStore();
			int size = store.getNumRecords();
			if (size >= recordId) {
				data = store.getRecord(recordId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				closeStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	public final String getString(int recordId) {
		byte[] buf = getRecord(recordId);
		String value = null;
		if (buf != null) {
			value = PacketReader.bytesToString(buf);
		}
		return value;
	}

	public final byte[] getRecordQuietly(int recordId) {
		byte[] data = null;
		try {
			openStore();
			int size = store.getNumRecords();
			// Unlike getRecord there is no lower bound check: an id of 0 passes the size test, and
			// the InvalidRecordIDException from RecordStore.getRecord is caught, giving null.
			if (size >= recordId) {
				data = store.getRecord(recordId);
			}
		} catch (final RecordStoreNotOpenException e) {
			e.printStackTrace();
		} catch (final InvalidRecordIDException e) {
			e.printStackTrace();
		} catch (final RecordStoreException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				closeStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}
}
