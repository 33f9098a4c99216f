/*
 * Computes the standard CRC-32 of a whole byte array: the table for the reflected polynomial is
 * built on first use, then bytes are folded in from all ones and the result inverted.
 */
package unnamed;

public final class Checksum {
	public long[] crcTable = new long[256];
	public boolean tableReady = false;

	private void buildCrcTable() {
		for(int i = 0; i < 256; ++i) {
			long value = (long)i;

			for(int n = 0; n < 8; ++n) {
				if ((value & 1L) != 0L) {
					value = 0xedb88320L ^ value >> 1;
				} else {
					value >>= 1;
				}
			}

			this.crcTable[i] = value;
		}

		this.tableReady = true;
	}

	private long updateCrc(long crc, byte[] data, int len) {
		long result = crc;
		if (!this.tableReady) {
			buildCrcTable();
		}

		for(int i = 0; i < len; ++i) {
			// Masking with 255 drops the sign extension of negative bytes, so the table index
			// stays within 0..255.
			result = this.crcTable[((int)result ^ data[i]) & 255] ^ result >> 8;
		}

		return result;
	}

	public final int checksum(byte[] data) {
		return (int)(this.updateCrc(4294967295L, data, data.length) ^ 4294967295L);
	}
}
