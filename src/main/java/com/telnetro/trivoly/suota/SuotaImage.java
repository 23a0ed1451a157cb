package com.telnetro.trivoly.suota;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A firmware image as sent over SUOTA: the file's bytes followed by one check byte (the XOR of
 * all of them), cut into blocks of blockSize bytes, each sent as chunks of at most 20 bytes. A null
 * stream gives an image holding only the check byte.
 */
public class SuotaImage {
    private static final int CHUNK_SIZE = 20;
    private final byte[] bytes;
    private int blockSize = 240;

    public SuotaImage(InputStream stream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte crc = 0;
        if (stream != null) {
            byte[] buffer = new byte[1024];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            stream.close();
        }
        for (byte b : out.toByteArray()) {
            crc ^= b;
        }
        out.write(crc);
        bytes = out.toByteArray();
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public int getNumberOfBlocks() {
        return (bytes.length + blockSize - 1) / blockSize;
    }

    public int getBlockLength(int block) {
        return Math.min(blockSize, bytes.length - block * blockSize);
    }

    /**
     * The chunks of one block, in sending order.
     */
    public byte[][] getBlock(int block) {
        int start = block * blockSize;
        int length = getBlockLength(block);
        byte[][] chunks = new byte[(length + CHUNK_SIZE - 1) / CHUNK_SIZE][];
        for (int i = 0; i < chunks.length; i++) {
            int from = start + i * CHUNK_SIZE;
            chunks[i] = Arrays.copyOfRange(bytes, from, Math.min(from + CHUNK_SIZE, start + length));
        }
        return chunks;
    }
}
