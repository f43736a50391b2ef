package com.mivorio.dev137436.app238723;

/**
 * Keeps the last characters appended to it, up to a fixed capacity; older ones drop out.
 */
final class CharRingBuffer {
    private final char[] chars;
    // Where the next character goes, and how many are held.
    private int next;
    private int count;

    /**
     * Capacity must be at least 1; with 0 the first append fails on the array store.
     */
    CharRingBuffer(int capacity) {
        chars = new char[capacity];
    }

    void append(char c) {
        chars[next] = c;
        // Wraps to 0 at capacity. With capacity 4, after 5 appends next is 1 and count stays 4.
        next = (next + 1) % chars.length;
        if (count < chars.length)
            count++;
    }

    /**
     * @return True if the characters held end with the given text.
     */
    boolean endsWith(String text) {
        int n = text.length();
        if (n > count)
            return false;
        for (int i = 0; i < n; i++) {
            // Adding chars.length keeps the index non-negative before the modulo. With capacity 4,
            // next 1 and n 2, i=0 reads slot 3 and i=1 reads slot 0.
            int at = (next - n + i + chars.length) % chars.length;
            if (chars[at] != text.charAt(i))
                return false;
        }
        return true;
    }

    /**
     * @return The characters held, oldest first.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(count);
        // This is the oldest slot; when the buffer is full it equals next.
        int start = (next - count + chars.length) % chars.length;
        for (int i = 0; i < count; i++)
            sb.append(chars[(start + i) % chars.length]);
        return sb.toString();
    }
}
