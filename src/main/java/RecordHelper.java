import javax.microedition.rms.RecordStore;

/**
 * Reads and writes whole records of a record store ("mapInfor" holds the game's records 1-7).
 */
public final class RecordHelper {

	/**
	 * Returns record id of store, or null when it cannot be read. With from and to both 0 the
	 * whole record is returned, otherwise the bytes from..to inclusive.
	 */
	public static byte[] readRecord(String store, int id, int from, int to) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(store, false);
			byte[] data = rs.getRecord(id);
			if (from == 0 && to == 0) {
				return data;
			}
			byte[] part = new byte[to - from + 1];
			System.arraycopy(data, from, part, 0, part.length);
			return part;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(rs);
		}
	}

	/**
	 * Replaces record id of store with data.
	 */
	public static void writeRecord(String store, int id, byte[] data) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(store, true);
			rs.setRecord(id, data, 0, data.length);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(rs);
		}
	}

	/**
	 * Number of records in store, 0 when the store does not exist.
	 */
	public static int getRecordCount(String store) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(store, false);
			return rs.getNumRecords();
		} catch (Exception e) {
			return 0;
		} finally {
			close(rs);
		}
	}

	/**
	 * Deletes store; a store that does not exist is ignored.
	 */
	public static void deleteRecordStore(String store) {
		try {
			RecordStore.deleteRecordStore(store);
		} catch (Exception e) {
			GraphicsUtil.log("no record store " + store);
		}
	}

	private static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
