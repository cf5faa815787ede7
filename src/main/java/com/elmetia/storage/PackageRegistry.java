/*
 * Maintains a small binary registry in which every byte is bitwise inverted before storage. The
 * decoded layout is an int count followed by records, each holding a UTF package name, a boolean
 * flag and a UTF app name. registerPackage loads the file and scans the records. It either turns
 * logging on for a matching record or rewrites the file with the current package appended, using
 * writeRecords and invertBytes. The outcome is kept in the static logOn flag that isLogOn reports.
 */
package com.elmetia.storage;

import android.content.Context;
import android.os.Environment;

import com.lanvotec.util.KTLog;
import com.lanvotec.util.SysUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Keeps a shared file on external storage, "elmetia/d", listing each package that has run; a
 * matching record with its log flag set turns logging on for this process.
 */
public class PackageRegistry {

	public static final void registerPackage(Context context) {
		// Nothing happens unless external storage is mounted, and logOn then stays false.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String dirPath = Environment.getExternalStorageDirectory() + "/elmetia";
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String filePath = dirPath + "/" + "d";
			File f = new File(filePath);
			String pkgname = SysUtils.getPackageName(context);
			try {
				if (f.exists()) {
					InputStream is = new FileInputStream(f);
					byte[] bs = new byte[is.available()];
					is.read(bs);
					is.close();
					// Inverting again restores the written bytes, since ~~b equals b.
					bs = invertBytes(bs);
					DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bs));
					int count = dis.readInt();
					ArrayList<PackageRecord> plist = new ArrayList<PackageRecord>();
					boolean writeNewPkgRecord = true;
					// The loop stops at the first match, so plist may hold only part of the file.
					// The list is written back only when no match was found, and in that case it
					// holds every record.
					for (int i = 0; i < count; i++) {
						PackageRecord pr = new PackageRecord();
						plist.add(pr);
						pr.read(dis);
						if (pkgname.equals(pr.packageName)) {
							writeNewPkgRecord = false;
							if (pr.logEnabled) {
								logOn = true;
								KTLog.setLogOn(true);
							}
							break;
						}
					}
					if (writeNewPkgRecord) {
						// writeRecords appends this package with its flag left false, so a record
						// added here never turns logging on.
						writeRecords(context, plist);
					}
				} else {
					writeRecords(context, null);
				}
			} catch (Exception e) {
				// Any read or write failure, such as a truncated file raising EOFException, is
				// only printed. The file is left as it was, and logOn keeps its value.
				e.printStackTrace();
			}
		}
	}

	private static final void writeRecords(Context context, ArrayList<PackageRecord> records)
			throws IOException {
		String dirPath = Environment.getExternalStorageDirectory() + "/elmetia";
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		String filePath = dirPath + "/" + "d";
		if (records == null) {
			records = new ArrayList<PackageRecord>();
		}
		// A new record keeps logEnabled at its default of false.
		PackageRecord pr = new PackageRecord();
		pr.packageName = SysUtils.getPackageName(context);
		pr.appName = SysUtils.getAppName(context);
		records.add(pr);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		int count = records.size();
		dos.writeInt(count);
		for (int i = 0; i < count; i++) {
			PackageRecord record = records.get(i);
			record.write(dos);
		}
		dos.close();
		byte[] outBytes = bos.toByteArray();
		outBytes = invertBytes(outBytes);
		OutputStream os = new FileOutputStream(filePath);
		os.write(outBytes, 0, outBytes.length);
		os.close();
	}

	/**
	 * The same function encodes and decodes. For example, byte 0x00 becomes 0xFF and 0x41 becomes
	 * 0xBE, and applying it twice returns the input; an empty array gives an empty array.
	 */
	private static final byte[] invertBytes(byte[] pos) {
		int len = pos.length;
		byte[] neg = new byte[len];
		for (int i = 0; i < len; i++) {
			neg[i] = (byte) (~pos[i]);
		}
		return neg;
	}

	private static boolean logOn = false;

	public static boolean isLogOn() {
		return logOn;
	}

	static class PackageRecord {
		String packageName;
		boolean logEnabled;
		String appName;

		void write(DataOutputStream dos) throws UnsupportedEncodingException, IOException {
			// The field order here must match read below, or every later record in the file is
			// misparsed.
			dos.writeUTF(packageName);
			dos.writeBoolean(logEnabled);
			dos.writeUTF(appName);
		}

		void read(DataInputStream dis) throws IOException {
			packageName = dis.readUTF();
			logEnabled = dis.readBoolean();
			appName = dis.readUTF();
		}
	}
}
