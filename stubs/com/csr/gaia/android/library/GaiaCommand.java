// Stand-in for CSR's com.csr.gaia.android.library.GaiaCommand (CSR GAIA Android library): one GAIA packet,
// a command sent to the device or an acknowledgement from it. An acknowledgement's first payload byte is
// its status; the bytes after it are the answer.
package com.csr.gaia.android.library;

public class GaiaCommand {
	private final int mCommandId;
	private final boolean bAcknowledgement;
	private final byte[] mPayload;

	public GaiaCommand(int commandId, boolean acknowledgement, byte[] payload) {
		mCommandId = commandId;
		bAcknowledgement = acknowledgement;
		mPayload = payload == null ? new byte[0] : payload;
	}

	/** The command id (for an acknowledgement, the id of the command it answers). */
	public int getCommand() {
		return mCommandId;
	}

	public boolean isAcknowledgement() {
		return bAcknowledgement;
	}

	public Gaia.Status getStatus() {
		if (!bAcknowledgement || mPayload.length == 0) return null;
		return Gaia.Status.valueOf(mPayload[0] & 0xff);
	}

	public byte getByte(int index) {
		return mPayload[index];
	}

	public byte[] getPayload() {
		return mPayload;
	}
}
