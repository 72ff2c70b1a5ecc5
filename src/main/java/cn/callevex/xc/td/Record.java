/*
 * Saves and loads the player's progress and the pay-point record as two files in the app's private
 * storage through data streams. readDB and writeDB must visit highScore, rankLock, clearDeck,
 * shopNum, openAll and seasonLock in the same order, since the file holds no names. A missing file
 * leaves the in-memory defaults; an I/O error is printed and stops reading there, keeping the
 * values already read.
 */
package cn.callevex.xc.td;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The player's progress in the app's private storage. Each array is kept as its length and its
 * values, so a record of other sizes is read as far as it fits.
 */
public final class Record {
	private static final String DB_NAME = "record.dat";
	private static final String SMS_NAME = "pay.dat";

	static void readDB() {
		DataInputStream in = null;
		try {
			in = new DataInputStream(GCanvas.context.openFileInput(DB_NAME));
			readInts(in, Rank.highScore);
			readBools(in, Rank.rankLock);
			readBools(in, Rank.clearDeck);
			readInts(in, Rank.shopNum);
			Rank.openAll = in.readBoolean();
			readBools(in, Engine.seasonLock);
		} catch (FileNotFoundException e) {
			// no record yet: the defaults stand
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
		}
	}

	static void writeDB() {
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(GCanvas.context.openFileOutput(DB_NAME, Context.MODE_PRIVATE));
			writeInts(out, Rank.highScore);
			writeBools(out, Rank.rankLock);
			writeBools(out, Rank.clearDeck);
			writeInts(out, Rank.shopNum);
			out.writeBoolean(Rank.openAll);
			writeBools(out, Engine.seasonLock);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	static void readSmsDB() {
		DataInputStream in = null;
		try {
			in = new DataInputStream(GCanvas.context.openFileInput(SMS_NAME));
			// len comes from the file: bytes beyond PPData's 8 are read and dropped, and a shorter
			// record leaves the rest untouched.
			int len = in.readInt();
			for (int i = 0; i < len; i++) {
				byte b = in.readByte();
				if (i < Message.PPData.length)
					Message.PPData[i] = b;
			}
		} catch (FileNotFoundException e) {
			// no pay-point record yet
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(in);
		}
	}

	static void writeSmsDB() {
		DataOutputStream out = null;
		try {
			out = new DataOutputStream(GCanvas.context.openFileOutput(SMS_NAME, Context.MODE_PRIVATE));
			out.writeInt(Message.PPData.length);
			out.write(Message.PPData);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(out);
		}
	}

	/**
	 * Removes only the progress file; pay.dat stays.
	 */
	static void deleteFile() {
		GCanvas.context.deleteFile(DB_NAME);
	}

	/**
	 * Reads every stored value even when the count exceeds dat, discarding the extras so the next
	 * array starts at the right place; a stored count of 5 read into a 3-long array keeps the
	 * first 3 and skips 2.
	 */
	private static void readInts(DataInputStream in, int[] dat) throws IOException {
		int len = in.readInt();
		for (int i = 0; i < len; i++) {
			int v = in.readInt();
			if (i < dat.length)
				dat[i] = v;
		}
	}

	private static void readBools(DataInputStream in, boolean[] dat) throws IOException {
		int len = in.readInt();
		for (int i = 0; i < len; i++) {
			boolean v = in.readBoolean();
			if (i < dat.length)
				dat[i] = v;
		}
	}

	private static void writeInts(DataOutputStream out, int[] dat) throws IOException {
		out.writeInt(dat.length);
		for (int i = 0; i < dat.length; i++)
			out.writeInt(dat[i]);
	}

	private static void writeBools(DataOutputStream out, boolean[] dat) throws IOException {
		out.writeInt(dat.length);
		for (int i = 0; i < dat.length; i++)
			out.writeBoolean(dat[i]);
	}

	/**
	 * Skips null, which is what it gets when the open failed, and prints a close error instead of
	 * throwing it.
	 */
	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
