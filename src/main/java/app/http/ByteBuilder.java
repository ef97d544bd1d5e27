/*
 * Collects bytes in a growable list of boxed Byte values and supports search, slicing and
 * splitting over them. indexOf is the search primitive: contains and split build on it. split and
 * endsWith cut pieces out through slice, which always copies them into a fresh builder. The Range
 * values used here carry a start and a length, held in its start and end fields.
 */
package app.http;

import bytes.ByteArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ByteBuilder implements Cloneable {

    public final ArrayList<Byte> bytes = new ArrayList<>();
    public static final byte[] CRLF = "\r\n".getBytes();
    public static final byte[] DOUBLE_CRLF = "\r\n\r\n".getBytes();



    public synchronized void appendByte(byte aByte) {
        this.bytes.add(aByte);
    }


    public synchronized void appendBytes(byte[] bytes) {

        if (bytes == null)
            return;
        for(byte b : bytes) {
            this.bytes.add(b);
        }
    }


    public synchronized boolean contains(byte[] marker)  {
        return indexOf(marker) != Range.EMPTY;
    }


    @Override
    public synchronized Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the copy shares this bytes list, and appends
        // through either builder show up in both.
        return super.clone();
    }


    public synchronized boolean endsWith(byte[] bytes) {
        if(bytes.length > size())
            return false;
        // Compares only the last bytes.length bytes: with 10 stored bytes and a 4-byte pattern,
        // start is 6 and the slice covers indices 6 to 9.
        int start = size() - bytes.length;
        return Arrays.equals(bytes, slice(new Range(start, bytes.length)).toByteArray());
    }


    public synchronized byte[] toByteArray(){
        List<Byte> list = bytes;
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            bytes[i] = list.get(i);
        }
        return bytes;
    }


    public synchronized int size() {
        return bytes.size();
    }


    public synchronized Range indexOf(byte[] bytes) {

        Range notFound = Range.EMPTY;

        // An empty pattern becomes an empty list, which Collections.indexOfSubList finds at index
        // 0, so the result is Range(0, 0) rather than EMPTY.
        List<Byte> subList = bytes.length == 0
                        ? Collections.emptyList()
                        : new ByteArrayList(bytes, 0, bytes.length);


        int index = Collections.indexOfSubList(this.bytes, subList);
        if(index < 0)
            return notFound;
        else
            return new Range(index, bytes.length);

    }


    public synchronized ArrayList<ByteBuilder>  split(byte[] pattern) {

        ArrayList<ByteBuilder> result = new ArrayList<>();

        Range range = indexOf(pattern);

        if(range == Range.EMPTY) {
            // With no match, the result holds this builder itself, not a copy.
            result.add(this);
            return result;
        }

        result.add(slice(new Range(0, range.start)));

        // Resumes just past the match, at start plus length: splitting a\r\nb on CRLF finds
        // Range(1, 2), keeps a, resumes at 3, and the recursion yields b; a trailing pattern
        // leaves a final empty builder.
        int start = range.start + range.end;

        range = new Range(start, size() - start);

        result.addAll(slice(range).split(pattern));

        return result;
    }


    //[i, j)
    public synchronized ByteBuilder range(int i, int j) {
        // Turns the half-open [i, j) into a start and a length, so range(2, 5) becomes Range(2,
        // 3).
        return slice(new Range(i, j - i));
    }

    //[i, j)
    public synchronized ByteBuilder slice(Range range) {

        long i = range.start, j = range.start + range.end;

        // A start below zero or an end past the stored bytes raises IllegalArgumentException.
        if(i < 0 || j > bytes.size())
            throw new IllegalArgumentException();

        List<Byte> list = bytes.subList((int)i, (int)j);
        byte[] bytes = new byte[list.size()];
        for (int k = 0; k < list.size(); k++) {
            bytes[k] = list.get(k);
        }
        ByteBuilder byteBuilder = new ByteBuilder();
        byteBuilder.appendBytes(bytes);

        return byteBuilder;
    }


    @Override
    public synchronized String toString() {
        return new String(this.toByteArray());
    }


}
