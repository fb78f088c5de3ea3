/*
 * Plain mutable holders for card data: static nested classes with public fields and no behaviour,
 * which callers fill and read directly.
 */
package com.cyletra.eid.sdk.data.eiduai;

import java.util.Arrays;

/**
 * UAI相关数据
 */

public class CardDataUtil {
    public static class FileRecord {
        public short status1;
        public short status2;
        /**
         * The byte arrays are final with fixed lengths of 2, 8 and 38, so callers copy bytes into
         * them rather than replace them, and writing past those lengths throws
         * ArrayIndexOutOfBoundsException.
         */
        public final byte[] reserved = new byte[2];
        public final byte[] serialNumber = new byte[8];
        public short fileId;
        public final byte[] payload = new byte[38];
        public short offset;
        public short length;
        public short flags;
        public int tag;
        public int index;
        public int size;

        public FileRecord() {
            Arrays.fill(reserved, (byte) 0);
            Arrays.fill(serialNumber, (byte) 0);
            fileId = 0;
            offset = 0;
            length = 0;
            flags = 0;
            tag = 0;
            index = 0;
            size = 0;
        }
    }

    public static class FlaggedCount {
        public boolean flagged;
        public int count;
    }

    public static class IntRange {
        public int lower = 0;
        public int upper = 0;
    }
}
