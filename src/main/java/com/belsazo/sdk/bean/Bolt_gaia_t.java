package com.belsazo.sdk.bean;

/**
 * Payload of the headset's LED display command (GAIA command 0x06E0): cmd 5 shows the text in
 * data, cmd 9 shows the emoji whose index is data[0]; flag picks the animation, anim_count how
 * often it runs, color_format how the colours in data are coded.
 *
 * toBytes() packs the fields in declaration order, little-endian and without padding:
 * cmd (4 bytes), flag (1), color_format (4), anim_count (1), then the bytes of data. The GAIA
 * frame carries the payload length, so data has no length field of its own.
 */
public class Bolt_gaia_t {

	public int cmd;
	public byte flag;
	public int color_format;
	public byte anim_count;
	/** Starts as one zero byte, so an emoji index can be written to data[0] directly. */
	public byte[] data = new byte[1];

	public Bolt_gaia_t() {

	}

	public byte[] toBytes() {
		// A null data packs as no payload, leaving just the 10-byte header.
		int iDataLen = data == null ? 0 : data.length;
		// The header is 10 bytes: cmd 4, flag 1, color_format 4, anim_count 1. For example, a
		// 3-byte data gives 13 bytes in all.
		byte[] bytes = new byte[10 + iDataLen];
		int i = 0;
		bytes[i++] = (byte) (cmd & 0xff);
		bytes[i++] = (byte) ((cmd >> 8) & 0xff);
		bytes[i++] = (byte) ((cmd >> 16) & 0xff);
		bytes[i++] = (byte) ((cmd >> 24) & 0xff);
		bytes[i++] = flag;
		bytes[i++] = (byte) (color_format & 0xff);
		bytes[i++] = (byte) ((color_format >> 8) & 0xff);
		bytes[i++] = (byte) ((color_format >> 16) & 0xff);
		bytes[i++] = (byte) ((color_format >> 24) & 0xff);
		bytes[i++] = anim_count;
		if (iDataLen > 0) {
			System.arraycopy(data, 0, bytes, i, iDataLen);
		}
		return bytes;
	}
}
