/*
 * Parses a PLY header, then reads vertex records in order into arrays sized by the caller,
 * tracking the x and y bounds. The header pass records the format plus each vertex property's type
 * and name, in order. The body pass reads one value per property for each vertex, as little-endian
 * binary through readBinary or as text, and picks out x, y and colours by position. readLine reads
 * raw bytes from the same stream, so binary data after the header stays aligned.
 */
package com.lorrabex.scan.utils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取ply点云(ascii 或 binary_little_endian): 顶点的x、y和颜色
 */
public class PlyLib {

    /**
     * 把前 x.length 个顶点的 x、y 和 red/green/blue 读入数组
     *
     * @return {最大x, 最小x, 最大y, 最小y}
     */
    public static float[] readPly(String path, float[] x, float[] y, int[] rgb) throws IOException {
        // try-with-resources closes the file on both return and exception.
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            boolean binary = false;
            List<String> types = new ArrayList<>();
            List<String> names = new ArrayList<>();
            boolean inVertex = false;
            String line;
            // readLine throws at end of stream, so a file with no end_header fails instead of
            // looping forever.
            while (!(line = readLine(in)).equals("end_header")) {
                String[] parts = line.trim().split("\\s+");
                if (parts[0].equals("format")) {
                    if (parts[1].equals("binary_little_endian")) {
                        binary = true;
                    } else if (!parts[1].equals("ascii")) {
                        throw new IOException("unsupported ply format " + parts[1]);
                    }
                } else if (parts[0].equals("element")) {
                    // Only properties between an "element vertex" line and the next element line
                    // are kept, so properties of other elements do not mix in.
                    inVertex = parts[1].equals("vertex");
                } else if (parts[0].equals("property") && inVertex) {
                    types.add(parts[1]);
                    // The name is always the last token on the line.
                    names.add(parts[parts.length - 1]);
                }
            }
            int ix = names.indexOf("x");
            int iy = names.indexOf("y");
            // A missing colour channel has index -1 and is written as 0 below; x and y must exist.
            int[] ic = {names.indexOf("red"), names.indexOf("green"), names.indexOf("blue")};
            // Bounds start at opposite extremes, so the first vertex sets all four.
            float[] bounds = {-Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE};
            double[] values = new double[names.size()];
            // Eight bytes fit the largest supported type, double, and little endian matches
            // binary_little_endian.
            ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN);
            // Reads exactly x.length vertices, whatever count the header gives, starting right
            // after end_header, so vertex must be the first element. y must be at least as long,
            // and rgb three times as long.
            for (int i = 0; i < x.length; i++) {
                if (binary) {
                    for (int p = 0; p < values.length; p++) {
                        values[p] = readBinary(in, types.get(p), buffer);
                    }
                } else {
                    String[] parts = readLine(in).trim().split("\\s+");
                    for (int p = 0; p < values.length; p++) {
                        // Extra tokens beyond the property count are ignored.
                        values[p] = Double.parseDouble(parts[p]);
                    }
                }
                x[i] = (float) values[ix];
                y[i] = (float) values[iy];
                for (int c = 0; c < 3; c++) {
                    // Colours are interleaved: vertex 2 fills rgb[6], rgb[7] and rgb[8].
                    rgb[i * 3 + c] = ic[c] < 0 ? 0 : (int) values[ic[c]];
                }
                bounds[0] = Math.max(bounds[0], x[i]);
                bounds[1] = Math.min(bounds[1], x[i]);
                bounds[2] = Math.max(bounds[2], y[i]);
                bounds[3] = Math.min(bounds[3], y[i]);
            }
            return bounds;
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // Bytes become chars one by one with no charset decoding; '\r' is dropped so CRLF headers
        // also work.
        while ((c = in.read()) != '\n') {
            if (c < 0) {
                throw new IOException("unexpected end of ply");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static double readBinary(DataInputStream in, String type, ByteBuffer buffer) throws IOException {
        int size;
        switch (type) {
            case "char": case "int8": case "uchar": case "uint8":
                size = 1;
                break;
            case "short": case "int16": case "ushort": case "uint16":
                size = 2;
                break;
            case "double": case "float64":
                size = 8;
                break;
            default:
                // Any type not listed, such as float or float32, takes 4 bytes and is decoded as a
                // float.
                size = 4;
        }
        buffer.clear();
        // readFully throws EOFException if the file ends partway through a value.
        in.readFully(buffer.array(), 0, size);
        switch (type) {
            case "char": case "int8":
                return buffer.get(0);
            case "uchar": case "uint8":
                // Masking gives the unsigned value: byte 0xFF reads as -1 signed but 255 as uchar.
                return buffer.get(0) & 0xff;
            case "short": case "int16":
                return buffer.getShort(0);
            case "ushort": case "uint16":
                return buffer.getShort(0) & 0xffff;
            case "int": case "int32":
                return buffer.getInt(0);
            case "uint": case "uint32":
                // The long mask keeps uint32 values above 2^31 positive; 0xFFFFFFFF becomes
                // 4294967295.
                return buffer.getInt(0) & 0xffffffffL;
            case "double": case "float64":
                return buffer.getDouble(0);
            default:
                return buffer.getFloat(0);
        }
    }
}
