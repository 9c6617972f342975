/*
 * Detects APK or ZIP archives whose central directory lists the same entry name more than once. It
 * finds the end-of-central-directory record near the file end and takes the directory's start
 * offset from it. It then walks each directory header in sequence collecting names, and compares
 * the name count with the count of distinct names.
 */
package com.belnelor.engine.database;

import com.belnelor.engine.EngineModule;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;

public final class MasterKeyDetector extends EngineModule
{
  // Searches backwards for the end-of-central-directory record and returns the central directory offset.
  private static int findCentralDirectoryOffset(File filePath)
    throws IOException
  {
    RandomAccessFile raf = new RandomAccessFile(filePath, "r");
    int len = (int)filePath.length();

    int position = 0;

    // Each step reads the 22-byte fixed part of the record ending at position i, moving back one
    // byte at a time; if no signature matches, position stays 0, which detectMasterKey treats as
    // an unusable file.
    for (int i = len; i > 22; i--)
    {
      byte[] buffer = new byte[22];
      raf.seek(i - 22);
      raf.read(buffer, 0, buffer.length);

      int signature = readLeInt(buffer, 0);
      if (signature == 101010256)
      {
        // Offset 16 of this record holds the central directory's start offset in the file, which
        // becomes the returned position.
        int cdirSize = readLeInt(buffer, 16);

        position = cdirSize;

        break;
      }
    }

    raf.close();

    return position;
  }

  private static int readLeInt(byte[] bytes, int offset)
  {
    int r = 0;

    // Masking after each shift drops the sign extension of negative bytes; bytes {0x01, 0x02,
    // 0x00, 0x00} give 0x0201, that is 513.
    r |= bytes[(offset + 3)] << 24 & 0xFF000000;
    r |= bytes[(offset + 2)] << 16 & 0xFF0000;
    r |= bytes[(offset + 1)] << 8 & 0xFF00;
    r |= bytes[offset] & 0xFF;

    return r;
  }

  // Duplicate entry names in the central directory indicate the Master Key exploit.
  public static String detectMasterKey(String f_name)
    throws Exception
  {
    File f = new File(f_name);
    if (!f.exists()) {
      throw new IOException("File Not Found Exception");
    }

    if ((!f.getName().endsWith(".apk")) && (!f.getName().endsWith(".zip"))) {
      throw new IOException("Not Available File Extension");
    }

    int position = findCentralDirectoryOffset(f);
    if (position == 0) {
      throw new IOException("Not Available Format");
    }

    InputStream inputStream = new FileInputStream(f);
    try {
    inputStream.skip(position);

    byte[] buffer = new byte[512];

    ArrayList fileEntries = new ArrayList();

    long skippedBytes = 1L;

    // Runs until a header signature fails to match or the 12-byte skip moves zero bytes, as at the
    // end of the stream.
    while (skippedBytes > 0L)
    {
      // The first 34 bytes of a header reach through the three length fields at offsets 28, 30 and
      // 32; skipping 12 more lands on the name at byte 46.
      inputStream.read(buffer, 0, 34);

      int signature = readLeInt(buffer, 0);
      if (signature != 33639248) {
        break;
      }
      int filenameLen = readLeShort(buffer, 28);
      int extraLen = readLeShort(buffer, 30);
      int commentLen = readLeShort(buffer, 32);

      skippedBytes = inputStream.skip(12L);

      // Name lengths come from 16-bit fields, but the buffer starts at 512 bytes, so it grows
      // when a longer name appears.
      if (filenameLen > buffer.length) {
        buffer = new byte[filenameLen];
      }
      inputStream.read(buffer, 0, filenameLen);
      fileEntries.add(new String(buffer, 0, filenameLen));

      inputStream.skip(extraLen + commentLen);
    }

    inputStream.close();

    int orgSize = fileEntries.size();

    HashSet distinctEntries = new HashSet(fileEntries);

    int distinctSize = distinctEntries.size();

    // For example, two entries both named classes.dex give a list of 2 but a set of 1, so the
    // exploit name is returned; otherwise null.
    if (distinctSize < orgSize) {
      return "Exploit/Android.MasterKey.A";
    }

    return null;
    } finally {
      inputStream.close();
    }
  }

  private static int readLeShort(byte[] bytes, int offset)
  {
    int r = 0;

    r |= bytes[(offset + 1)] << 8 & 0xFF00;
    r |= bytes[offset] & 0xFF;

    return r;
  }
}
