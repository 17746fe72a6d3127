/*
 * Checks that PacketData decode reads back what toString wrote, that the string constructor
 * accepts an empty value, and what BasicPrediction extrapolates.
 */
package smart_grid.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void decodeGivesBackWhatToStringMade() {
        PacketData d = new PacketData("register_customer", 3);
        d.addData("ip", "127.0.0.1");
        d.addData("port", "50001");

        PacketData decoded = PacketData.decode(d.toString());
        assertEquals("register_customer", decoded.getOperation());
        assertEquals(3, decoded.getMapId());
        assertEquals("127.0.0.1", decoded.get("ip"));
        assertEquals(50001, decoded.getI("port"));
        // A timestamp is present without being added, so it comes back positive.
        assertTrue(decoded.getL("timestamp") > 0);
    }

    @Test
    void constructorReadsASegmentWithAnEmptyValue() {
        PacketData d = new PacketData(new PacketData().toString());
        assertEquals("", d.getOperation());
        assertTrue(d.getL("timestamp") > 0);
    }

    @Test
    void extrapolationWeighsTheLastTwoValuesAndCountsANegativeOneAsZero() {
        Pair<Double, Double> lastValues = new Pair<Double, Double>(0.0, 0.0);
        BasicPrediction.addNewValue(lastValues, -5.0);
        // The -5 was stored as 0, so the last two values are 0 and 10, and extrapolation must give
        // 8.
        BasicPrediction.addNewValue(lastValues, 10.0);
        assertEquals(8.0, BasicPrediction.extrapolation(lastValues), 1e-9);
    }
}
