/*
 * Checks that ColorParser.parseColor turns hex colour strings into packed ARGB ints and throws
 * IllegalArgumentException on malformed input.
 */
package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** ColorParser: "#rrggbb" and "#aarrggbb" parse; anything else throws IllegalArgumentException. */
public class ColorParserTest {

    @Test
    public void parsesOpaqueAndAlphaColours() {
        // Six digits get an opaque alpha byte of 0xff placed on top.
        assertEquals(0xffbebebe, ColorParser.parseColor("#bebebe"));
        // Eight digits put alpha first, and hex case is ignored.
        assertEquals(0x801020Ff, ColorParser.parseColor("#801020fF"));
    }

    @Test
    public void rejectsBadInput() {
        for (String bad : new String[] {null, "#bebeb", "bebebe0", "#gggggg"}) {
            try {
                ColorParser.parseColor(bad);
                fail("parsed " + bad);
            } catch (IllegalArgumentException expected) {
                // the screens keep their default colour
            }
        }
    }
}
