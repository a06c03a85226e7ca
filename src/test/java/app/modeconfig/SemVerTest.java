/*
 * Checks that SemVer.parse orders versions by major, minor and patch while ignoring pre-release
 * and build suffixes, trims surrounding spaces, and rejects a version with only two parts.
 */
package app.modeconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SemVerTest {
    @Test
    public void parsesAndOrdersByMajorMinorPatch() {
        SemVer app = SemVer.parse("0.12.34");
        // 0.12.35 beats 0.12.34 on patch alone; the -beta and +7 suffixes play no part.
        assertTrue(SemVer.parse("0.12.35-beta+7").isHigherThan(app));
        assertTrue(SemVer.parse("0.9.99").isLowerThan(app));
        assertTrue(SemVer.parse("0.12.34+build").isSameAs(app));
        // Surrounding spaces are trimmed, and toString gives back the three numbers.
        assertEquals("1.0.0", SemVer.parse(" 1.0.0 ").toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsAVersionWithoutThreeParts() {
        SemVer.parse("1.2");
    }
}
